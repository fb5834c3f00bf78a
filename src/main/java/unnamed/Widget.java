package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A drawable UI piece with a type, depth, offset and visibility.
 */
public interface Widget {
    byte getType();

    int getHeight();

    int getDepth();

    void setOffset(int offsetX, int offsetY);

    void paint(Graphics g);

    boolean isVisible();

    void reset();

    void updateInView(Viewport viewport);

    Sprite2 getSprite();
}
