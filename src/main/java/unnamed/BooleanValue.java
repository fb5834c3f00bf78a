/*
 * Wraps a boolean as a Value, built from a boolean or from text that is true only when it equals
 * "true" ignoring case; getText gives "true" or "false" back.
 */
package unnamed;

//--------------------------------------------------
// Class BooleanValue
//--------------------------------------------------
public final class BooleanValue extends Value {

    public boolean value = false;

    public BooleanValue(String boolStr) {
        if (boolStr.toLowerCase().equals("true")) {
            this.value = true;
        } else {
            this.value = false;
        }
    }

    public BooleanValue(boolean value) {
        this.value = value;
    }

    public final String getText() {
        return new Boolean(this.value).toString();
    }

    /**
     * Accepts only true or false, in any case.
     */
    public final static boolean isBooleanText(String value) {
        if (value.toLowerCase().equals("true")
                || value.toLowerCase().equals("false"))
            return true;
        return false;
    }
}
