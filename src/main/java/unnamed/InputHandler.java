package unnamed;

/**
 * choose receives two ints; showMessage receives a string array and a byte.
 */
public interface InputHandler {
    void confirm();

    void choose(int p0, int p1);

    void back();

    void showMessage(String[] p0, byte p1);
}
