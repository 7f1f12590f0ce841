package app.layout;

import app.store.BitFlags;
import app.ui.Dimension;

public final class DefaultLayoutParams implements LayoutParams {
    /** Horizontal flag. */
    private static final int FLAG_HORIZONTAL = 0x1;

    /** No-wrap flag. */
    private static final int FLAG_NOWRAP = 0x2;

    /** Reverse flag. */
    private static final int FLAG_REVERSE = 0x4;

    /** Flag bitfield. */
    private int flags;

    /** Layout gravity. */
    private byte gravity;

    /** Layout size. */
    private Dimension size;

    /**
     * Creates horizontal, wrapping layout params with no spacing and gravity 4.
     */
    public DefaultLayoutParams() {
        // Same defaults as LayoutBase uses when it is given null params.
        this(true, new Dimension(), (byte) 4, false, false);
    }

    /**
     * Creates layout params with the specified values.
     *
     * @param horizontal true for horizontal layout, or false for vertical
     * @param size size to use between each item
     * @param gravity layout gravity
     * @param nowrap whether no-wrap mode is set
     * @param reverse not used; the reverse flag is never set
     */
    public DefaultLayoutParams(boolean horizontal, Dimension size, byte gravity,
                               boolean nowrap, boolean reverse) {
        // reverse is not folded into flags, so isReversed always returns false for this class.
        flags = (horizontal ? FLAG_HORIZONTAL : 0) | (nowrap ? FLAG_NOWRAP : 0);
        this.gravity = gravity;
        this.size = size;
    }

    /**
     * Creates vertical, forward-mode, no-wrap layout params with gravity 4.
     *
     * @param horizontal not used
     * @param size size to use between items in the line axis
     * @param gravity not used
     */
    public static DefaultLayoutParams createWithSize(boolean horizontal, int size, byte gravity) {
        // Every argument but size is overridden; size becomes the vertical spacing between lines.
        return new DefaultLayoutParams(false, new Dimension(0, size), (byte) 4, true, false);
    }

    /**
     * Returns the vertical/horizontal gravity value used for the layout.
     *
     * @return alignment value
     */
    public final byte getGravity() {
        return gravity;
    }

    /**
     * Returns the size of each row/gutter in the layout.
     *
     * @return layout spacing horizontally and vertically
     */
    public final Dimension getSize() {
        // Returns the stored Dimension itself, so changes to it affect the layout directly.
        return size;
    }

    /**
     * Returns true if the layout is horizontal (false if vertical).
     *
     * @return true if horizontal layout
     */
    public final boolean isHorizontal() {
        return BitFlags.hasAnyIntBits(flags, FLAG_HORIZONTAL);
    }

    /**
     * Returns true if the layout does not wrap items.
     *
     * @return true if no-wrap mode is set
     */
    public final boolean isNoWrap() {
        return BitFlags.hasAnyIntBits(flags, FLAG_NOWRAP);
    }

    /**
     * Returns true if the layout's items are reversed.
     *
     * @return true if items are reversed
     */
    public final boolean isReversed() {
        // FLAG_REVERSE is never set by either constructor, so this always returns false.
        return BitFlags.hasAnyIntBits(flags, FLAG_REVERSE);
    }
}
