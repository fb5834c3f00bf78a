/*
 * Adapts a Sprite2 to the Widget interface so it can be painted and culled along with other scene
 * items. It caches the sprite's y as its depth and steps the animation each time it paints. It
 * decides visibility from the viewport in updateInView, and the sprite field must be assigned
 * before any method is called.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SpriteEvent implements Widget {
    /**
     * Returned by getType.
     */
    public byte direction;
    /**
     * Returned by getHeight; starts at 1.
     */
    private byte state = 1;
    /**
     * Last known sprite y, refreshed in setPosition and paint and returned as the depth.
     */
    private int savedY;
    public Sprite2 sprite;
    private boolean alive = true;
    public boolean visible = true;

    public final void setOffset(int offsetX, int offsetY) {
        this.sprite.setOffset(offsetX, offsetY);
    }

    public final void setPosition(int posX, int posY) {
        this.sprite.setPosition(posX, posY);
        this.savedY = this.sprite.posY;
    }

    public final int getDepth() {
        return this.savedY;
    }

    public final int getWidth() {
        return this.sprite.getBoundsWidth();
    }

    public final int getBoundsHeight() {
        return this.sprite.getBoundsHeight();
    }

    public final int getHeight() {
        return this.state;
    }

    public final void setState(int state) {
        this.state = (byte) state;
    }

    /**
     * Depth is refreshed before the visibility check, so a hidden event still keeps a current
     * depth.
     */
    public final void paint(Graphics g) {
        this.savedY = this.sprite.posY;
        if (this.alive && this.visible) {
            this.sprite.playForward();
            this.sprite.paint(g);
        }
    }

    private final int getLeft() {
        return this.sprite.getBoundsLeft();
    }

    private final int getTop() {
        return this.sprite.getBoundsTop();
    }

    /**
     * Visible only when the sprite's bounding rectangle overlaps the viewport bounds.
     */
    public final void updateInView(Viewport v) {
        if (!this.alive) {
            this.visible = false;
        } else {
            int left = this.getLeft();
            int top = this.getTop();
            int width = this.getWidth();
            int height = this.getBoundsHeight();
            this.visible = GameUtils.rectIntersects(v.bounds, left, top, width, height);
        }
    }

    public final byte getType() {
        return this.direction;
    }

    public final void reset() {
    }

    public final Sprite2 getSprite() {
        return this.sprite;
    }

    public final boolean isVisible() {
        return this.alive && this.visible;
    }
}
