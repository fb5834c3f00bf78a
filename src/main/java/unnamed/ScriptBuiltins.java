/*
 * Built-in functions for a script interpreter. The constructor lists their names, and dispatch
 * maps a name's index to the method implementing it. Each method takes its arguments in order from
 * the Vector through ArgReader.next and casts them to the expected value types. It returns a new
 * result value, or null for the two print functions.
 */
package unnamed;

import java.util.Vector;

public final class ScriptBuiltins extends Action {
	public ScriptBuiltins() {
		// The order of these names gives the index passed to dispatch.
		super.names = new String[]{"print", "min", "max", "asize", "abs", "random", "mod", "println", "ssize", "probability", "getRand"};
	}

	public final Value dispatch(Vector args, int index) {
		switch(index) {
		case 0:
			return this.printArg(args);
		case 1:
			return this.minOf(args);
		case 2:
			return this.maxOf(args);
		case 3:
			return this.arraySize(args);
		case 4:
			return this.absValue(args);
		case 5:
			return randomRange(args);
		case 6:
			return this.modulo(args);
		case 7:
			return this.printlnArg(args);
		case 8:
			return this.stringSize(args);
		case 9:
			return this.chanceRoll(args);
		case 10:
			return this.randomFromArray(args);
		default:
			// Unknown indexes give null.
			return null;
		}
	}

	public final IntValue randomFromArray(Vector args) {
		// Every element must be an IntValue for the cast below to succeed; the ints are copied
		// into a plain array for randomElement.
		NestedArray array = (NestedArray)ArgReader.next(args);
		int[] values = new int[array.elements.length];

		for(int i = 0; i < values.length; ++i) {
			values[i] = ((IntValue)array.elements[i]).value;
		}

		return new IntValue(GameUtils.randomElement(values));
	}

	private final Value printArg(Vector args) {
		// No newline is added, and the argument must not be null.
		System.out.print(((Value)ArgReader.next(args)).getText());
		return null;
	}

	private final Value printlnArg(Vector args) {
		Value arg = (Value)ArgReader.next(args);
		String text;
		// A null argument or null text prints nothing.
		if((text = arg == null ? null : arg.getText()) != null) {
			System.out.println(text);
		}

		return null;
	}

	private final IntValue minOf(Vector args) {
		int first = ((IntValue)ArgReader.next(args)).value;
		int second = ((IntValue)ArgReader.next(args)).value;
		return new IntValue(first > second ? second : first);
	}

	private final IntValue maxOf(Vector args) {
		int first = ((IntValue)ArgReader.next(args)).value;
		int second = ((IntValue)ArgReader.next(args)).value;
		return new IntValue(first > second ? first : second);
	}

	private final IntValue arraySize(Vector args) {
		NestedArray array = (NestedArray)ArgReader.next(args);
		return new IntValue(array.elements.length);
	}

	private final IntValue absValue(Vector args) {
		int value = ((IntValue)ArgReader.next(args)).value;
		// Math.abs(Integer.MIN_VALUE) stays negative.
		return new IntValue(Math.abs(value));
	}

	// random(max) or random(min, max); a missing or zero second argument uses the single-bound form
	public static final Value randomRange(Vector args) {
		int first = ((IntValue)ArgReader.next(args)).value;
		Object secondArg;
		int second = (secondArg = ArgReader.next(args)) != null ? ((IntValue)secondArg).value : 0;
		// random(5) uses randomBelow(5), random(3, 8) uses randomRange(3, 8), and random(3, 0)
		// falls back to randomBelow(3).
		return new IntValue(second != 0 ? GameUtils.randomRange(first, second) : GameUtils.randomBelow(first));
	}

	private final IntValue modulo(Vector args) {
		int dividend = ((IntValue)ArgReader.next(args)).value;
		int divisor = ((IntValue)ArgReader.next(args)).value;
		// Java's % keeps the dividend's sign: mod(-7, 3) gives -1; a zero divisor throws
		// ArithmeticException.
		return new IntValue(dividend % divisor);
	}

	private final IntValue stringSize(Vector args) {
		// The argument's getText is measured, so a non-string value gives the length of its text
		// form.
		String text = ((Value)ArgReader.next(args)).getText();
		return new IntValue(text.length());
	}

	private final BooleanValue chanceRoll(Vector args) {
		int percent = ((IntValue)ArgReader.next(args)).value;
		// The percentage is passed unchanged to rollPercent and the outcome is wrapped as a
		// boolean value.
		return new BooleanValue(GameUtils.rollPercent(percent));
	}
}
