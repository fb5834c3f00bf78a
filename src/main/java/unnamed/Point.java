/*
 * Mutable x, y pair: setOffset overwrites both, and moveBy adds to them.
 */
package unnamed;

public class Point {
    public int x;
    public int y;

    public final void setOffset(int offsetX, int offsetY) {
        this.x = offsetX;
        this.y = offsetY;
    }

    public final void moveBy(int dx, int dy) {
        this.x += dx;
        this.y += dy;
    }
}
