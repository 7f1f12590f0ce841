/*
 * Keeps one ScrollModel per axis and routes each call to the model for the requested axis. Lengths
 * therefore never go below 0, and positions stay within [0, length].
 */
package app.ui2;

/**
 * Horizontal and vertical scroll models of a scroll container.
 */
public final class ScrollState
{
    private Cursor horizontalPosition;
    private Cursor	verticalPosition;

    public ScrollState() 
    {
	horizontalPosition = new ScrollModel(); 
        verticalPosition = new ScrollModel(); 
    }
    
    private Cursor getModel(boolean horizontal) 
    {
	if (horizontal) { return horizontalPosition; } else { return verticalPosition; }
    }

    public final int getLength(boolean horizontal) { return getModel(horizontal).getCount(); }

    public final int getPosition(boolean horizontal) { return getModel(horizontal).getIndex(); }

    public final void setLength(boolean horizontal,int extent,boolean resetPosition) 
    {
	getModel(horizontal).setCount(extent,resetPosition);
    }

    public final void setPosition(boolean horizontal,int position) 
    {
	getModel(horizontal).setPosition(position);
    }
}
