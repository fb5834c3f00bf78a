package unnamed;

/**
 * choose receives two ints; showMessage receives a string array and a byte.
 */
public interface InputHandler {
    void confirm();

    void choose(int id, int source);

    void back();

    void showMessage(String[] texts, byte type);
}
