package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Reads and evaluates the script language of the fight-stage scripts and the monster stat
 * formulas: int arithmetic (+ - * / %, unary minus, brackets), variables, "strings", true and
 * false, [a,b,..] arrays and calls name(a,b,..). A call goes to the builtins first, then to the
 * handler, whichever holds the name; the name's position in names is the index passed to
 * dispatch. A script is a row of such expressions, optionally separated by ';'.
 */
public final class ArgReader {
    private final ScriptBuiltins builtins = new ScriptBuiltins();
    private String script;
    private Action handler;
    /**
     * clear() sets this to null, so run or evaluate must supply a table before any bare name is
     * read.
     */
    private Hashtable variables;

    private String text;
    private int pos;

    public final void clear() {
        this.script = null;
        this.handler = null;
        this.variables = null;
    }

    public final void setScript(String script) {
        this.script = script;
    }

    public final void setHandler(Action handler) {
        this.handler = handler;
    }

    /**
     * Takes the variables and runs the script set by setScript through them, one expression
     * after another.
     */
    public final void run(Hashtable variables) {
        this.variables = variables;
        this.text = this.script;
        this.pos = 0;
        // peek skips blanks first, so trailing whitespace ends the loop. A lone ';' is stepped
        // over, so empty statements are allowed, and each expression's value is dropped.
        while (this.peek() != 0) {
            if (this.text.charAt(this.pos) == ';') {
                ++this.pos;
            } else {
                this.readSum();
            }
        }
    }

    public final Value evaluate(String expr, Hashtable variables) {
        this.variables = variables;
        this.text = expr;
        this.pos = 0;
        // Reads a single sum and ignores any text after it. For example, "1+2 3" returns 3.
        return this.readSum();
    }

    /**
     * Removes and returns the first of the call arguments, or null when none is left.
     */
    public static final Object next(Vector args) {
        if (args.size() == 0) {
            return null;
        }
        Object arg = args.elementAt(0);
        args.removeElementAt(0);
        return arg;
    }

    // skips blanks and returns the next character, or 0 at the end
    private final char peek() {
        while (this.pos < this.text.length() && this.text.charAt(this.pos) <= ' ') {
            ++this.pos;
        }
        return this.pos < this.text.length() ? this.text.charAt(this.pos) : 0;
    }

    private final Value readSum() {
        Value left = this.readProduct();
        char op;
        while ((op = this.peek()) == '+' || op == '-') {
            ++this.pos;
            // Both operands must be IntValue, or the cast throws. The loop folds to the left, so
            // 10-3-2 gives 5.
            int right = ((IntValue) this.readProduct()).value;
            left = new IntValue(op == '+' ? ((IntValue) left).value + right : ((IntValue) left).value - right);
        }
        return left;
    }

    private final Value readProduct() {
        Value left = this.readFactor();
        char op;
        while ((op = this.peek()) == '*' || op == '/' || op == '%') {
            ++this.pos;
            int a = ((IntValue) left).value;
            int b = ((IntValue) this.readFactor()).value;
            // Java int division truncates toward zero, so 7/2 is 3 and -7%2 is -1. A zero divisor
            // throws ArithmeticException.
            left = new IntValue(op == '*' ? a * b : (op == '/' ? a / b : a % b));
        }
        return left;
    }

    private final Value readFactor() {
        char c = this.peek();
        if (c == '-') {
            ++this.pos;
            // Minus is read as part of a factor, so it binds tighter than *: -2*3 is (-2)*3.
            return new IntValue(-((IntValue) this.readFactor()).value);
        }
        if (c == '(') {
            ++this.pos;
            Vector inner = this.readList(')');
            // Only the first value inside the brackets is kept, so "(1,2)" gives 1. "()" yields an
            // empty list, and elementAt(0) then throws.
            return (Value) inner.elementAt(0);
        }
        if (c == '"') {
            int start = ++this.pos;
            // There are no escapes, and the string ends at the next '"'. Without one, indexOf
            // gives -1 and substring throws.
            this.pos = this.text.indexOf('"', start) + 1;
            return new StringItem(this.text.substring(start, this.pos - 1));
        }
        if (c == '[') {
            ++this.pos;
            Vector items = this.readList(']');
            // Always one-dimensional, with one slot per item read.
            NestedArray array = new NestedArray(new int[]{items.size()});
            items.copyInto(array.elements);
            return array;
        }
        int start = this.pos;
        // A word is a run of letters, digits and '_' with no blanks inside it.
        while (this.pos < this.text.length() && ((c = this.text.charAt(this.pos)) == '_'
                || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9'))) {
            ++this.pos;
        }
        if (start == this.pos) {
            throw new RuntimeException(new StringBuffer().append("script: ").append(this.text).append(" @").append(start).toString());
        }
        String word = this.text.substring(start, this.pos);
        // A word that starts with a digit goes to IntValue whole, including any letters after the
        // digits.
        if (word.charAt(0) >= '0' && word.charAt(0) <= '9') {
            return new IntValue(word);
        }
        if (BooleanValue.isBooleanText(word)) {
            return new BooleanValue(word);
        }
        // Blanks may sit between a name and its '(' because peek skips them. Since true and false
        // are tested first, they are never calls.
        if (this.peek() == '(') {
            ++this.pos;
            return this.call(word, this.readList(')'));
        }
        // A name that is not set yields null.
        return (Value) this.variables.get(word);
    }

    // reads comma-separated expressions up to the closing character
    private final Vector readList(char close) {
        Vector items = new Vector();
        if (this.peek() == close) {
            ++this.pos;
            return items;
        }
        while (true) {
            items.addElement(this.readSum());
            char c = this.peek();
            // The position moves past the character before it is checked, so the offset pos - 1 in
            // the error points at it. The end of the text reads as 0 and also fails here.
            ++this.pos;
            if (c != ',') {
                if (c != close) {
                    throw new RuntimeException(new StringBuffer().append("script: ").append(this.text).append(" @").append(this.pos - 1).toString());
                }
                return items;
            }
        }
    }

    private final Value call(String name, Vector args) {
        // Builtins are searched first, so a builtin name hides a handler name of the same
        // spelling. A null handler is skipped.
        Action[] actions = new Action[]{this.builtins, this.handler};
        for (int a = 0; a < actions.length; ++a) {
            for (int i = 0; actions[a] != null && i < actions[a].names.length; ++i) {
                if (actions[a].names[i].equals(name)) {
                    return actions[a].dispatch(args, i);
                }
            }
        }
        throw new RuntimeException(new StringBuffer().append("script: no ").append(name).toString());
    }
}
