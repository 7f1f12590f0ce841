package app.ui;

public final class Range {

	/** Test if the specified value in the range expressed by low and high attributes */
	public static boolean inRange(int x, int low, int high) {
		// Both bounds are inclusive, and the check assumes low <= high.
		return (x >= low) && (x <= high);
	}

	/** Clamp specified value to the range between low and high */
	public static int clamp(int x, int low, int high) {
		// If low > high, the result is always high.
		return Math.min(high, Math.max(x, low));
	}

	private int low, high;

	public Range() {
		this(0, 0);
	}

	public Range(Range source) {
		this(source.low, source.high);
	}

	private Range(int low, int high) {
		this.set(low, high);
	}

	final public int getLow() {
		return low;
	}

	final public int getHigh() {
		return high;
	}

	final public void clear() {
		set(0, 0);
	}

	/** Test if this range is the empty range */
	final public boolean isEmpty() {
		// A range where low equals high counts as empty, even though contains still accepts that
		// single value.
		return (low == high);
	}

	/** Test if the specified x contains in this nominal range */
	final public boolean contains(int x) {
		// Inclusive at both ends. Call normalize first if low may be greater than high.
		return inRange(x, low, high);
	}

	/** Swap low and high if they are out of order */
	final public void normalize() {
		// After this call, low <= high holds, as contains needs.
		if (low > high) {
			int t = low;
			low = high;
			high = t;
		}
	}

	/** Set only high */
	final public void setHigh(int high) {
		this.high = high;
	}

	/** Set the range by specified bounds */
	final public void set(int low, int high) {
		// No ordering is enforced here, so low may be greater than high until normalize is called.
		this.low = low;
		this.high = high;
	}

	/** Set low range */
	final public void setLow(int low) {
		this.low = low;
	}

}
