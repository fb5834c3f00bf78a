package unnamed;

/**
 * texts and scores start null; nothing here allocates them.
 */
public final class Dialog {

    public String[] texts;
    public int[] scores;

    public byte difficulty = 2;

    public int maxScore = 1000;

    public byte speed = 1;

}
