package unnamed;

/**
 * Shared display settings for one piece of text; name and description start as null.
 */
public abstract class TextItem {

    public int id;
    public int count;
    public String description = null;
    public int kind;
    public byte rank;
    public int color = 0x3D90EE;
    public String name = null;
}
