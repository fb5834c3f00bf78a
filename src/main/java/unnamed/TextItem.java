package unnamed;

/**
 * Shared display settings for one piece of text; text and hint start as null.
 */
public abstract class TextItem {

    public int align;
    public int anchor;
    public String hint = null;
    public int size;
    public byte style;
    public int textColor = 0x3D90EE;
    public String text = null;
}
