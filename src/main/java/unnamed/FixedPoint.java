package unnamed;

/**
 * 20.12 fixed-point arithmetic (12 fraction bits, so squared map distances up to 724 px fit an int) for the bars, the scroll bar and the heading of moves.
 */
public final class FixedPoint {

    public static final int ONE = 1 << 12;

    /**
     * 3.14159 * 4096 = 12867.96, truncated to 12867.
     */
    public static final int PI = (int) (Math.PI * ONE);

    public static final int toFixed(int n) {
        // Overflows for n above 524287 (2^19 - 1).
        return n << 12;
    }

    /** Drops the fraction, towards zero, so that both signs of a move keep one length. */
    public static final int toInt(int fixed) {
        // Integer division, so -6144 (-1.5) gives -1, where >> 12 would give -2.
        return fixed / ONE;
    }

    public static final int mul(int a, int b) {
        // The long product holds all 24 fraction bits before the shift. For example, mul(12288,
        // 2048) = 6144, that is 3 * 0.5 = 1.5.
        return (int) ((long) a * b >> 12);
    }

    public static final int div(int a, int b) {
        // A b of 0 throws ArithmeticException.
        return (int) (((long) a << 12) / b);
    }

    public static final int sqrt(int fixed) {
        return (int) (Math.sqrt((double) fixed / ONE) * ONE);
    }

    /** The angle is in fixed-point radians. */
    public static final int sin(int angle) {
        return (int) (Math.sin((double) angle / ONE) * ONE);
    }

    public static final int cos(int angle) {
        return (int) (Math.cos((double) angle / ONE) * ONE);
    }
}
