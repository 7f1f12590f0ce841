package app.ui2;

import app.ui.Range;

/** 
 * Holds a position that is kept within the range [0, length].
 * */
public final class ScrollModel implements Cursor 
{
    private int length;
    private int position;

    public ScrollModel() { setCount(0,true); }

    public final int getIndex() { return position; }

    public final int getCount() { return length; }

    /**
     * The position always stays within [0, length].
     */
    public final void setPosition(int n) { position = Range.clamp(n, 0, length); }

    public final void setCount(int n,boolean resetPosition) 
    {
	// A negative length is stored as zero.
	length = Math.max(0, n);
	// With resetPosition the position goes back to 0; otherwise it is clamped to the new length.
	if (resetPosition) { setPosition(0); } else { setPosition(position); }
    }

    
}
