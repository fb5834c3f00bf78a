package unnamed;

/**
 * onTap receives two ints; onMessage receives a string array and a byte.
 */
public interface InputHandler {
    void begin();

    void onTap(int p0, int p1);

    void end();

    void onMessage(String[] p0, byte p1);
}
