package unnamed;

/**
 * texts and answers start null; nothing here allocates them.
 */
public final class Dialog {

    public String[] texts;
    public int[] answers;

    public byte phase = 2;

    public int delay = 1000;

    public byte type = 1;

}
