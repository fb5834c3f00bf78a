package unnamed;

/**
 * A mutable x/y offset. moveBy adds to the offset, and setOffset replaces it.
 */
public class Point {
    public int offsetX;
    public int offsetY;

    public final void setOffset(int offsetX, int offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public final void moveBy(int dx, int dy) {
        this.offsetX += dx;
        this.offsetY += dy;
    }
}
