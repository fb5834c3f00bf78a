/*
 * Value subtype holding one string, which getText returns unchanged.
 */
package unnamed;

public final class StringItem extends Value {
    public String text = null;

    public final String getText() {
        return this.text;
    }

    public StringItem(String text) {
        this.text = text;
    }
}
