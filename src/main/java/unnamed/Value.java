/*
 * Abstract base requiring each subclass to supply its text through getText.
 */
package unnamed;

public abstract class Value {
    public abstract String getText();
}
