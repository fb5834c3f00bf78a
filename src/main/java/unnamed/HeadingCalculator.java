/*
 * Computes a direction of travel from a start point to an end point, and the per-step x and y
 * offsets for moving along it. getSlopeIndex first stores dx and dy, then turns the slope into a
 * whole degree from 1 to 89 by searching tanTable. getQuadrant reads those stored deltas, so it
 * and updateTurn give meaningful results only after getSlopeIndex has run for the current points.
 * updateTurn converts a degree count into fixed-point cosine and sine scaled by steps, signs them
 * by quadrant and keeps them for getStepX and getStepY, which convert them back to whole numbers.
 */
package unnamed;

public final class HeadingCalculator {

    private int startX;
    private int startY;

    private int endX;
    private int endY;

    /**
     * Length of one move, taken from the width passed to setSize and used by updateTurn to scale
     * the cosine and sine.
     */
    private int steps;

    private int dx;
    private int dy;

    /**
     * Fixed-point per-step offsets, converted to int only when read through getStepX and getStepY.
     */
    private int stepX;
    private int stepY;

    // tangent of 1..89 degrees, scaled by 1000
    public static final int[] tanTable = new int[]{17, 34, 52, 69, 87, 105, 122, 140, 158, 176, 194, 212, 230, 249, 267, 286, 305, 324, 344, 363, 383, 404, 424, 445, 466, 487, 509, 531, 554, 577, 600, 624, 649, 674, 700, 726, 753, 781, 809, 839, 869, 900, 932, 965, 999, 1035, 1072, 1110, 1150, 1191, 1234, 1279, 1327, 1376, 1428, 1482, 1539, 1600, 1664, 1732, 1804, 1880, 1962, 2050, 2144, 2246, 2355, 2475, 2605, 2747, 2904, 3077, 3270, 3487, 3732, 4010, 4331, 4704, 5144, 5671, 6313, 7115, 8144, 9514, 11430, 14300, 19081, 28636, 57289};

    /**
     * Set to -5 or 5 by updateTurn only while it is still 0, so later calls leave the first chosen
     * direction unchanged.
     */
    public int turnDirection = 0;

    public final void setStart(int sx, int sy) {
        this.startX = sx;
        this.startY = sy;
    }

    /**
     * Euclidean length of (a, b): the squared sum is converted to fixed point, square-rooted there
     * and converted back, so (3, 4) gives 5.
     */
    public final static int magnitude(int a, int b) {
        return FixedPoint.toInt(FixedPoint.sqrt(FixedPoint.toFixed(a * a + b * b)));
    }

    public final void setEnd(int x, int y) {
        this.endX = x;
        this.endY = y;
    }

    public final void setSize(int w, int h) {
        this.steps = w;
    }

    public final int getSlopeIndex() {
        this.dx = this.endX - this.startX;
        this.dy = this.endY - this.startY;
        int index = 0;
        // A horizontal or vertical delta skips the table search and yields 2; the check also keeps
        // the division below from running with dx equal to 0.
        if (this.dx == 0 || this.dy == 0) {
            index = 2;
            return index;
        }
        int slope;
        // Slope is |dy / dx| scaled by 1000 with integer division, putting it on the same scale as
        // tanTable; anything steeper than the last entry is clamped to 89.
        if ((slope = Math.abs(dy * 1000 / dx)) > tanTable[88]) {
            return 89;
        }
        // Integer division can truncate a shallow ratio to 0, e.g. dx 2000 and dy 1 give 1000 /
        // 2000 = 0, which maps to 1 degree.
        if (slope <= 0) {
            return 1;
        }
        // Returns the degree of the first entry not below the slope (entry i is i + 1 degrees), so
        // the result is rounded up to the next whole degree.
        for (int i = 0; i < 89; i++) {
            if (tanTable[i] >= slope) {
                index = i + 1;
                return index;
            }
        }
        return index;
    }

    public final void updateTurn(int degrees) {
        // degrees to radians
        int radians = FixedPoint.div(FixedPoint.mul(FixedPoint.toFixed(degrees), FixedPoint.PI), FixedPoint.toFixed(180));
        // radians holds the angle in fixed point.
        int scaledCos = FixedPoint.mul(FixedPoint.toFixed(steps), FixedPoint.cos(radians));
        int scaledSin = FixedPoint.mul(FixedPoint.toFixed(steps), FixedPoint.sin(radians));
        if (scaledCos == 0 && scaledSin == 0) {
            stepY = 1;
        }
        // Signs come from the quadrant of the stored deltas: quadrant 0 negates x, 2 negates both,
        // 3 negates y and 1 keeps both, so dx 3 and dy -4 (quadrant 3) give (+cos, -sin).
        switch (this.getQuadrant()) {
            case 0:
                this.stepX = 0 - scaledCos;
                this.stepY = scaledSin;
                if (this.turnDirection == 0) {
                    this.turnDirection = -5;
                    return;
                }
                break;
            case 1:
                this.stepX = scaledCos;
                this.stepY = scaledSin;
                if (this.turnDirection == 0) {
                    this.turnDirection = 5;
                    return;
                }
                break;
            case 2:
                this.stepX = 0 - scaledCos;
                this.stepY = 0 - scaledSin;
                if (this.turnDirection == 0) {
                    this.turnDirection = -5;
                    return;
                }
                break;
            case 3:
                this.stepX = scaledCos;
                this.stepY = 0 - scaledSin;
                if (this.turnDirection == 0) {
                    this.turnDirection = 5;
                }
                break;
            default: 
                break;
        }
    }

    public final int getQuadrant() {
        // Axis-aligned and zero deltas are folded into quadrants: dx 0 with dy > 0 or dy 0, and dx
        // < 0 with dy 0, all give 0; dx 0 with dy < 0 gives 2; dx > 0 with dy 0 gives 1.
        if (this.dx == 0 && this.dy > 0) {
            return 0;
        } else if (this.dx == 0 && this.dy < 0) {
            return 2;
        } else if (this.dx < 0 && this.dy == 0) {
            return 0;
        } else if (this.dx > 0 && this.dy == 0) {
            return 1;
        } else if (this.dx == 0 && this.dy == 0) {
            return 0;
        } else if (this.dx < 0 && this.dy > 0) {
            return 0;
        } else if (this.dx > 0 && this.dy > 0) {
            return 1;
        } else if (this.dx < 0 && this.dy < 0) {
            return 2;
        } else if (this.dx > 0 && this.dy < 0) {
            return 3;
        } else {
            return -1;
        }
    }

    public final int getStepX() {
        return FixedPoint.toInt(this.stepX);
    }

    public final int getStepY() {
        return FixedPoint.toInt(this.stepY);
    }
}
