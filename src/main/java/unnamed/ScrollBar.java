/*
 * Draws a vertical scroll bar to the left of its x: a tiled track between up and down arrow
 * frames, two guide lines, and a thumb whose offset is proportional to a scroll value. layout must
 * run first, then setContentLength, then setScrollValue, because each one uses the previous one's
 * result (trackHeight, then stepSize).
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScrollBar extends Bounds2 {
    private int trackHeight;
    private int thumbOffset;
    private int stepSize;
    private int segmentCount;
    private SpriteAnimation arrows;
    private Image thumbImage;
    private Image pointImage;
    private Image barImage;
    private Image lineImage;
    private int lineCount;
    private int thumbX;
    private int trackY;

    public ScrollBar() {
        if (pointImage == null) {
            pointImage = GameUtils.loadImage("/res/ui/scrollPoint.png");
        }

        arrows = new SpriteAnimation(pointImage, 0, 2, 0);
        if (thumbImage == null) {
            thumbImage = GameUtils.loadImage("/res/ui/optionBar.png");
        }

        if (barImage == null) {
            barImage = GameUtils.loadImage("/res/ui/bar.png");
        }

        this.lineImage = GameUtils.loadImage("/res/ui/scrollLine.png");
        // The bar's width is taken from the arrow frame.
        width = arrows.getWidth();
    }

    public final void layout(int x, int y, int height) {
        this.x = x;
        this.y = y;
        // The track is the given height minus one arrow height at the top and one at the bottom.
        this.trackHeight = height - (this.arrows.getHeight() << 1);
        this.thumbX = this.x + (pointImage.getWidth() - thumbImage.getWidth() >> 1) - pointImage.getWidth();
        this.trackY = this.y + this.arrows.getHeight();
        // One extra tile covers any remainder. The clip in paintScroll cuts off whatever overhangs
        // the track.
        this.segmentCount = GameUtils.ceilDiv(this.trackHeight, this.barImage.getHeight()) + 1;
        this.lineCount = (height - this.pointImage.getHeight()) / this.lineImage.getHeight() + 1;
    }

    public final void setContentLength(int length) {
        // stepSize is the fixed-point number of pixels per step: the free travel divided by length
        // - 1, so the last value puts the thumb at the bottom. Example: track 100, thumb 20 and
        // length 5 give 80 / 4 = 20 px per step. length 1 divides by 1 instead of 0.
        this.stepSize = FixedPoint.div(FixedPoint.toFixed(this.trackHeight - this.thumbImage.getHeight()), FixedPoint.toFixed(length == 1 ? 1 : length - 1));
    }

    public final void setScrollValue(int value) {
        // Example: with a step of 20 px, value 4 places the thumb 80 px below the top of the
        // track.
        this.thumbOffset = FixedPoint.toInt(FixedPoint.mul(FixedPoint.toFixed(value), this.stepSize));
    }

    private final void paintScroll(Graphics g, int mode) {
        // Clips to the track column so the bar tiles cannot spill onto the arrows.
        g.setClip(this.x - this.pointImage.getWidth(), this.trackY, this.pointImage.getWidth(), this.trackHeight);

        int i;
        for (i = 0; i < this.segmentCount; ++i) {
            g.drawImage(this.barImage, this.x - this.pointImage.getWidth() + (this.pointImage.getWidth() - this.barImage.getWidth()) / 2, this.trackY + this.barImage.getHeight() * i, 20);
        }

        for (i = 0; i < this.lineCount; ++i) {
            g.drawImage(this.lineImage, this.x - this.pointImage.getWidth(), this.y + this.pointImage.getHeight() / 2 + i * this.lineImage.getHeight(), 20);
            g.drawImage(this.lineImage, this.x - this.lineImage.getWidth(), this.y + this.pointImage.getHeight() / 2 + i * this.lineImage.getHeight(), 20);
        }

        // The clip is widened to the bar's own bounds before the top arrow at y, the bottom arrow
        // below the track and the thumb are drawn.
        g.setClip(this.x, this.y, this.width, this.height);
        this.arrows.setPosition(this.x - this.arrows.getWidth(), this.y);
        this.arrows.setFrame(0);
        this.arrows.render(g);
        this.arrows.setPosition(this.x - this.arrows.getWidth(), this.y + this.trackHeight + this.arrows.getHeight());
        this.arrows.setFrame(1);
        this.arrows.render(g);
        g.drawImage(this.thumbImage, this.thumbX, this.trackY + this.thumbOffset, 20);
        GameUtils.resetClip(g);
    }

    public final boolean isVisible() {
        return this.visible;
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    public final void paint(Graphics g) {
        if (this.visible) {
            this.paintScroll(g, 0);
        }

    }
}
