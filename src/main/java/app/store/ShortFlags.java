package app.store;

/**
 * A small {@code short} flag register. Only bit 0 is used; the
 * {@code index} arguments are not consulted.
 */
public final class ShortFlags {

	// Current flag bits
	private short bits = 0;

	/**
	 * Returns {@code true} if bit 0 is set.
	 */
	public final boolean isFlagSet (short index) {
		// The index argument is ignored, so every index reports the same single bit.
		return (bits & 1) > 0;
	}

	/**
	 * Sets bit 0.
	 */
	public final void setFlag (short index) {
		bits |= 1;
	}

	/**
	 * Clears all bits.
	 */
	public final void clearAll () {
		// x & ~x is always 0, so this clears every bit, not just bit 0.
		bits &= ~bits;
	}
}
