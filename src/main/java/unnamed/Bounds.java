/*
 * A Point extended with a width and height; setBox places the corner through Point.setOffset and
 * then stores the size, and the four-value constructor goes through setBox.
 */
package unnamed;

public final class Bounds extends Point {
    public int width;
    public int height;

    public Bounds() {
    }

    public Bounds(final int x, final int y, final int width, final int height) {
        this.setBox(x, y, width, height);
    }

    public final void setBox(final int x, final int y, final int width, final int height) {
        this.setOffset(x, y);
        this.width = width;
        this.height = height;
    }
}
