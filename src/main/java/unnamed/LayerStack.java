/*
 * Keeps an ordered array of drawables and paints them in array order, so later entries are drawn
 * over earlier ones. add, insert and remove edit the array directly, while addEffect queues layers
 * in a side buffer that paint appends with add before drawing, so queued layers land on top. The
 * array may hold null slots past layerCount, and the loops here stop at layerCount.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class LayerStack
{

    // Layers in drawing order.
    private Drawable[] layers;

    // Number of valid entries currently in {@link #layers}.
    private int layerCount;

    // Camera scroll offset applied when rendering the layer stack.
    private int offsetX;
    private int offsetY;

    // Lazily created buffer for layers that are added on the next paint.
    private Vector pendingLayers;

    public LayerStack()
    {
        // Five starting slots, after which add grows the array one slot at a time.
        this.layers = new Drawable[5];
    }

    /**
     * Queued layers join the stack only on the next paint, so indexOf and remove do not see them
     * until then.
     */
    public final void addEffect(final Drawable layer) {
        if (this.pendingLayers == null) {
            this.pendingLayers = new Vector(5, 1);
        }

        this.pendingLayers.addElement(layer);
    }


    public final void add(final Drawable layer) {
        // When the array is full it is copied into one exactly one slot larger; for example, 5
        // layers grow to 6 slots.
        if (this.layerCount == this.layers.length) {
            final Drawable[] layers = new Drawable[this.layerCount + 1];
            System.arraycopy(this.layers, 0, layers, 0, this.layerCount);
            this.layers = layers;
        }
        this.layers[this.layerCount] = layer;
        ++this.layerCount;
    }

    public final void insert(final Drawable layer, final int index) {
        if (index > this.layerCount) {
            throw new IndexOutOfBoundsException(new StringBuffer().append("unable to insert layer at index [").append(index).append("] when the size is [").append(this.layerCount).append("].").toString());
        }
        // Removing first keeps a layer from being held twice. Example: with 3 layers and this
        // layer at 0, insert(layer, 3) passes the bound check, remove leaves 2 layers, and the
        // clamp below moves the index to 2, so the layer goes to the end.
        this.remove(layer);
        Drawable[] layers = this.layers;
        int layerCount;
        if (index > this.layerCount) {
            layerCount = this.layerCount;
        }
        else {
            layerCount = index;
        }
        // Growth here adds four slots, unlike add, which adds one.
        if (this.layerCount == layers.length || layerCount == layers.length) {
            final Drawable[] layers2 = new Drawable[this.layerCount + 4];
            System.arraycopy(this.layers, 0, layers2, 0, this.layerCount);
            layers = layers2;
        }
        // Shifts entries from the insertion point up by one, working from the top down so that
        // nothing is overwritten.
        for (int j = this.layerCount; j > layerCount; --j) {
            layers[j] = layers[j - 1];
        }
        layers[layerCount] = layer;
        this.layers = layers;
        ++this.layerCount;
    }

    /**
     * Matching uses equals, while remove matches by identity. A missing layer gives -1.
     */
    public final int indexOf(final Drawable layer) {
        for (int j = 0; j < this.layerCount; ++j) {
            if (this.layers[j].equals(layer)) {
                return j;
            }
        }
        return -1;
    }

    /**
     * Only the first entry identical to the argument is removed. Later entries move down one slot
     * and the freed last slot is nulled. A layer that is not present leaves the stack unchanged.
     */
    public final void remove(final Drawable drawable) {
        final Drawable[] layers = this.layers;
        boolean b = false;
        for (int i = 0; i < this.layerCount; ++i) {
            final Drawable drawable2 = layers[i];
            if (b) {
                layers[i] = layers[i + 1];
            }
            else if (drawable2 == drawable) {
                b = true;
                --this.layerCount;
                if (i != this.layerCount) {
                    layers[i] = layers[i + 1];
                }
            }
        }
        if (b) {
            layers[this.layerCount] = null;
        }
    }

    public final void paint(final Graphics g) {
        if (this.pendingLayers != null) {
            for (int i = 0; i < this.pendingLayers.size(); ++i) {
                this.add((Drawable)this.pendingLayers.elementAt(i));
            }
            this.pendingLayers.removeAllElements();
            this.pendingLayers = null;
        }

        // 画布坐标  游戏视图
        g.translate(-offsetX, -offsetY);

        for (int j = 0; j < layerCount; j++){
            Drawable d;

            // A layer whose isVisible returns true is taken out of the stack instead of being
            // drawn.
            if ((d = this.layers[j]).isVisible()) {
                // The next layer shifts into slot j, so j steps back to reach it.
                remove(d);
                j--;
            }else if (d.getZOrder() == 1 && ScriptRunner.screenEffect == 1) {
                    FrameRenderer.drawBackground(g);
                    d.draw(g);
            }
            else {
                    d.draw(g);
            }
        }

        g.translate(offsetX, offsetY);
    }
}
