/*
 * Abstract rectangle base holding position, size, an offset, a selected index and visibility
 * flags. The constructor starts offset at zero and both visible and active at true, while
 * setBounds and setPosition write the fields directly.
 */
package unnamed;

public abstract class Bounds2 {
    public int x;
    public int y;
    public int width;
    public int height;
    public int offset;
    public boolean visible;
    public boolean active;
    public int selectedIndex;
    public boolean hasEntries;

    public Bounds2() {
        this.offset = 0;
        this.visible = true;
        this.active = true;
    }

    public void setBounds(final int x, final int y, final int width, final int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public void setPosition(final int x, final int y) {
        this.x = x;
        this.y = y;
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }
}
