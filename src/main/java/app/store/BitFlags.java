package app.store;

/**
 * An {@code int}-wide flag register, plus static helpers for testing
 * and clearing bits in {@code byte} and {@code int} values.
 */
public class BitFlags {

	// Current flag bits
	private int flags;

	/**
	 * Returns the byte with the given {@code mask} bits turned off
	 * (AND NOT of {@code value} with {@code mask}).
	 */
	public static byte clearBits (byte value, byte mask) {
		// The byte operands widen to int before ~, so the upper bits of ~mask are set, and the
		// cast back to byte drops them without changing the result.
		return (byte) (value & ~mask);
	}

	/**
	 * Returns {@code true} if any bit of {@code mask} is set in {@code value}.
	 */
	public static boolean hasAnyBits (byte value, byte mask) {
		return (value & mask) != 0;
	}

	/**
	 * Returns {@code true} if any bit of {@code mask} is set in {@code value}.
	 */
	public static boolean hasAnyIntBits (int value, int mask) {
		return (value & mask) != 0;
	}

	/**
	 * Returns {@code true} if every bit of {@code mask} is set in {@code value}.
	 */
	public static boolean hasAllBits (byte value, byte mask) {
		// This is true for mask 0 whatever the value. A negative byte mask widens with its sign
		// bits set, and so does a negative value, so both sides compare in the same widened form.
		return (value & mask) == mask;
	}

	/**
	 * Returns {@code true} if every bit of {@code mask} is set in {@code value}.
	 */
	public static boolean hasAllIntBits (int value, int mask) {
		// With mask -1 this holds only when value is -1 as well. The registry relies on that when
		// it matches "all" with a mask of -1.
		return (value & mask) == mask;
	}

	/**
	 * Creates a flag set with every bit cleared.
	 */
	public BitFlags () {
		flags = 0;
	}

	/**
	 * Creates a flag set seeded with the bits of {@code bits}.
	 */
	public BitFlags (int bits) {
		flags = bits;
	}

	/**
	 * Returns {@code true} if any bit of {@code bits} is currently set.
	 */
	public final boolean hasFlag (int bits) {
		return (flags & bits) != 0;
	}

	/**
	 * Sets every bit of {@code bits} on the register.
	 */
	public final void setFlag (int bits) {
		flags |= bits;
	}

	/**
	 * Clears every bit of {@code bits} from the register.
	 */
	public final void clearFlag (int bits) {
		flags &= ~bits;
	}
}
