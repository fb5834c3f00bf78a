/*
 * Holds an int as a Value, built from an int or by parsing a decimal string, and gives it back as
 * decimal text.
 */
package unnamed;

public final class IntValue extends Value {
    public int value = 0;

    public IntValue(String integer) {
        this.value = Integer.parseInt(integer);
    }

    public IntValue(int value) {
        this.value = value;
    }

    public final String getText() {
        return Integer.toString(this.value);
    }
}
