package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SpriteEvent implements Widget {
    public byte direction;
    private byte state = 1;
    private int savedPosition;
    public Sprite2 sprite;
    private boolean alive = true;
    public boolean visible = true;

    public final void setOffset(int offsetX, int offsetY) {
        this.sprite.setOffset(offsetX, offsetY);
    }

    public final void setPosition(int posX, int posY) {
        this.sprite.setPosition(posX, posY);
        this.savedPosition = this.sprite.posY;
    }

    public final int getDepth() {
        return this.savedPosition;
    }

    public final int getWidth() {
        return this.sprite.getBoundsWidth();
    }

    public final int getHeight2() {
        return this.sprite.getBoundsHeight();
    }

    public final int getHeight() {
        return this.state;
    }

    public final void setState(int state) {
        this.state = (byte) state;
    }

    public final void paint2(Graphics g) {
        this.savedPosition = this.sprite.posY;
        if (this.alive && this.visible) {
            this.sprite.playForward();
            this.sprite.paint2(g);
        }
    }

    private final int getTop() {
        return this.sprite.getBoundsLeft();
    }

    private final int getBottom() {
        return this.sprite.getBoundsTop();
    }

    public final void updateInView(Viewport v) {
        if (!this.alive) {
            this.visible = false;
        } else {
            int left = this.getTop();
            int top = this.getBottom();
            int width = this.getWidth();
            int height = this.getHeight2();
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
