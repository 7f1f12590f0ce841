/*
 * Keeps a scroll index in a ScrollModel, which holds it within [0, count]. The thumb's length and
 * offset are derived from the layout size and the count. A pointer press sets a drag mode. On the
 * thumb, later drags move the index in proportion to the pointer travel. Before or after the
 * thumb, the bar pages by the large step on the press and on each drag that stays past the thumb.
 * Every index change goes through scrollBy. It lets the model clamp the index, notifies listeners
 * with event 4 (horizontal) or 3 (vertical) plus the step mode, and damages the old and new thumb
 * areas.
 */
package app.ui2;

import javax.microedition.lcdui.Graphics;

import app.ui.Dimension;
import app.ui.Point;
import app.ui.Range;
import app.ui.Rectangle;

/** 
 * Scroll bar over a [0...Count] range. The thumb marks the current index; it can be dragged,
 * and pressing the bar before or after the thumb pages by the large step.
 * */
public final class ScrollBar extends Label implements Position, Cursor 
{
    /**
     * Starting minimum thumb length for every new bar.
     */
    private static int defaultThumbSize = 8;

    private boolean		dirty;
    private Decoration  thumb;
    private Decoration  pressedThumb;
    private Decoration  pressedTrack;
    private Cursor	model;
    private int		stepSmall;
    private int		stepLarge;
    /**
     * Limits for the computed thumb length; setThumbSkins fixes both to the thumb image's height
     * when it has one.
     */
    private int		maxThumb,minThumb;
    /**
     * 0 when idle, 1 while the thumb is held, 2 while the track before the thumb is pressed, 3
     * while the track after it is pressed; pointerReleased resets it to 0.
     */
    private int		dragMode;
    private int		anchor;
    /**
     * Pointer position relative to the thumb's corner at press time, so a drag measures movement
     * from where the thumb was grabbed.
     */
    private int		dragOffsetX;
    private int		dragOffsetY;
    
    public final int getIndex()
    {
	return model.getIndex();
    }
    
    public final int getCount()
    {
	return model.getCount();
    }

    public ScrollBar(boolean horizontal)
    {
	// The orientation is stored as pressedFlag in flags and read back by isHorizontal.
	if (horizontal) flags.setFlag(pressedFlag);
	
	pressedThumb  = null;
	thumb  = null;
	model	    = new ScrollModel();
	stepSmall   = 20;
	// With the default small step of 20, the page step starts at 40.
	stepLarge   = 2 * stepSmall;
	anchor	    = 0;
	minThumb    = defaultThumbSize;
	maxThumb    = 1000;
	dirty       = false;
    }
    
    // Bar area before (mode 2) or after (mode 3) the thumb while it is being pressed
    private Rectangle getBarBounds() 
    {
	Rectangle r = getBounds();
	// Any mode other than 2 or 3 returns the full bar bounds.
	if (dragMode == 2) 
        {
	    if (isHorizontal()) { r.width = getThumbBounds().x; } 
            else { r.height = getThumbBounds().y; }
	}
        else if (dragMode == 3) 
        { 
	    if (isHorizontal()) { r.x = getThumbBounds().getRight(); } 
            else { r.y = getThumbBounds().getBottom(); } 
	}
	return r;
    }

    /**
     * The thumb length is size*size/(size+count), clamped to [minThumb, maxThumb], and its offset
     * is index*(size-thumb)/count. Example: width 100, count 300, index 150 gives 10000/400 = 25
     * pixels, at offset 150*75/300 = 37. At index == count the thumb ends flush with the bar. A
     * count of 0 gives an empty rectangle at the origin.
     */
    public synchronized final Rectangle getThumbBounds()
    {
        Rectangle r = new Rectangle();
	if (getCount() > 0)
        {
	    Dimension b = getLayout();
	    if (isHorizontal() && b.width >= 0) 
            {
		int width = b.width;
		int innerWidth = width + getCount();
		int thumbSize = Range.clamp(width * width / innerWidth, minThumb, maxThumb);
		r.setBounds(0, 0, thumbSize, b.height);
		r.translate(0 + ((getIndex() * (width - thumbSize)) / getCount()), 0);
	    }
	    else if (b.height >= 0) 
            {
		int height = b.height;
		int innerHeight = height + getCount();
		int thumbSize = Range.clamp(height * height / innerHeight, minThumb, maxThumb);
		r.setBounds(0, 0, b.width, thumbSize);
		r.translate(0, 0 + ((getIndex() * (height - thumbSize)) / getCount()));
	    }
	}
	return r;
    }

    private boolean isHorizontal() 
    { 
	return flags.hasFlag(pressedFlag); 
    }

    /**
     * While the track is pressed (modes 2 and 3), the pressed-track skin is drawn over the part of
     * the bar being paged. The thumb uses the pressed skin only while held, if that skin is set.
     */
    protected final void paintContent(Graphics g, Point parentOffset) 
    {
	super.paintContent(g, parentOffset);
	if (pressedTrack != null && dragMode > 1) 
        {
	    Rectangle ib = getBarBounds();
	    ib.translateBy(parentOffset);
	    pressedTrack.paint(g, ib);
	}
	Rectangle b = getThumbBounds();
	b.translateBy(parentOffset);

	if (dragMode == 1 && pressedThumb != null) pressedThumb.paint(g, b);
	else if (thumb != null) thumb.paint(g, b);
    }

    /**
     * Modes: 1 and 3 move by plus or minus the small step, 4 and 5 by minus or plus the large
     * step, 6 goes to the count, 7 to 0, and 0 uses param; any other mode keeps the index. The
     * value returned is the requested index before the model clamps it.
     */
    private int scrollBy(byte mode,int param)
    {
	Rectangle a = getThumbBounds();
	int n = getIndex();

	switch (mode) 
        {
	    case 1: n += stepSmall; break;
	    case 3: n -= stepSmall; break;
	    case 4: n -= stepLarge; break;
	    case 5: n += stepLarge; break;
	    case 6: n = getCount(); break;
	    case 7: n = 0; break;
	    case 0: n = param; break;
	}
	model.setPosition(n);
	
	// ScrollContainer.onChildEvent reads these event codes and the mode to repeat the same move on
	// its own scroll state.
	notifyListeners(isHorizontal() ? 4 : 3, mode);
	// Both the old and the new thumb areas are damaged, so the thumb is erased at its old place
	// and drawn at the new one.
	propagateDamageRect(a);
	propagateDamageRect(getThumbBounds());
	return n;
    }

    private void offsetPosition(int offset) { setPosition(getIndex() + offset); }
    
    public final void setStepSmall(int step) { this.stepSmall = step; }
    
    public final void setStepLarge(int page) { this.stepLarge = page; }

    public final void setPosition(int index) 
    {
	// The comparison is made before clamping, so a request past the end still notifies even when
	// the clamped index stays the same.
	if (index != getIndex()) { scrollBy((byte)0, index); }
    }

    public final void setCount(int max,boolean resetPosition) 
    {
	int oldSize = getCount();
	if (max != oldSize) model.setCount(max,resetPosition);
	// Setting the current index again sends a notification and a repaint only if setCount changed
	// the stored index.
	setPosition(getIndex());
    }

    public final void setThumbSkins(String thumbSkin, String pressedSkin) 
    {
	// A null skin creates no decoration; an existing decoration is renamed, even to null.
	if (thumb == null) 
        {
	    if (thumbSkin != null) { thumb = new Decoration(thumbSkin); }
	}
        else 
        {
	    thumb.setImageName(thumbSkin);
	}
	if (pressedThumb == null)
        {
	    if (pressedSkin != null) { pressedThumb = new Decoration(pressedSkin); }
	}
        else 
        {
	    pressedThumb.setImageName(pressedSkin);
	}
	// When the thumb decoration has a drawable of nonzero height, the thumb is fixed at that
	// height, as both minimum and maximum.
	if (thumb != null && thumb.getDrawable() != null && 
            thumb.getDrawable().getHeight() != 0) 
        {
	    int th = thumb.getDrawable().getHeight();
	    setThumbSizeRange(th,th);
	}
	repaintBounds();
    }

    public final void setPressedTrackSkin(String skinKey) 
    {
	if (pressedTrack == null)
        {
	    if (skinKey != null) { pressedTrack = new Decoration(skinKey); }
	}
        else { pressedTrack.setImageName(skinKey); }
	repaintBounds();
    }
    
    // While the thumb is dragged the view is detached, so it only moves when the drag ends.
    public final void beginDrag(ScrollContainer view) { removeListener(view); }

    /**
     * The hasListener check keeps the view from being registered twice; the bar then jumps to the
     * view's current position.
     */
    public final void endDrag(ScrollContainer view)
    {
	if (!hasListener(view)) addListener(view);
	setPosition(view.getPosition(isHorizontal()));
    }

    public final void setThumbSizeRange(int min,int max) { this.minThumb=min; this.maxThumb=max; repaintBounds(); }

    /**
     * The press is converted to local coordinates. On the thumb it starts a drag (event 14);
     * before the thumb it pages back; otherwise it pages forward. Every branch returns this bar.
     */
    public final Position pointerPressed(int x,int y)
    {
	Point a = toLocalPoint(new Point(x, y));
	Rectangle b = getThumbBounds();
	if (b.containsPoint(a)) 
        {
	    notifyEvent(14); 
            dragMode = 1;
	    dragOffsetX = a.x - b.x; 
            dragOffsetY = a.y - b.y;
            propagateDamageRect(b);
	}
        else if ((isHorizontal() && a.x < b.x) || (!isHorizontal() && a.y < b.y)) 
        {
	    dragMode = 2;
            propagateDamageRect(getBarBounds());
	    // Pending repaints are flushed so the pressed track is drawn before the page step moves
	    // the thumb.
	    getRootContainer().serviceRepaints();
	    scrollBy((byte) 4, 0);
     	}
        else 
        {
	    dragMode = 3;
	    propagateDamageRect(getBarBounds());
	    getRootContainer().serviceRepaints();
	    scrollBy((byte) 5, 0);
	}
	return this;
    }

    public final boolean pointerReleased(int x, int y)
    {
	// Releases away from the bar are declined and leave dragMode unchanged.
	if (!isPointerOver()) return false;
	// Event 16 pairs with event 14 sent when the thumb was pressed.
	if (dragMode == 1) {
	    propagateDamageRect(getThumbBounds());
	    notifyEvent(16);
	}
        else if (dragMode != 0) 
            propagateDamageRect(getBarBounds());
	dragMode = 0;
	return true;
    }

    public final boolean pointerDragged(int x, int y) 
    {
      if (!isPointerOver()) return false;
      Point pos = toLocalPoint(new Point(x, y));
      // Example of a thumb drag: width 100, thumb 25, count 300 gives 75 pixels of travel. A
      // pointer 5 pixels past its grab point moves the index by 5*300/75 = 20. Integer division
      // drops any fraction.
      Rectangle b = getThumbBounds();
      if (isHorizontal()) 
      {
    int last = getLayout().width - b.width;
    switch (dragMode) 
    {
    case 1: 
        // The pointer movement is scaled from pixels of thumb travel to index units; a thumb that
        // fills the bar has no travel, and does not move.
        if (last > 0) offsetPosition((pos.x - b.x - dragOffsetX) * getCount() / last); break;
    case 2: 
        // Track paging repeats only while the pointer is still beyond the thumb in the paging
        // direction, so it stops once the thumb reaches the pointer.
        if (pos.x < b.x)     { scrollBy((byte) 4, 0); } break;
    case 3: 
        if (pos.x > b.getRight()) { scrollBy((byte) 5, 0); } break;
    }
      } 
      else {
    int last = getLayout().height - b.height;
    switch (dragMode) {
    case 1: if (last > 0) offsetPosition((pos.y - b.y - dragOffsetY) * getCount() / last); break;
    case 2: if (pos.y < b.y) { scrollBy((byte) 4, 0); } break;
    case 3: if (pos.y > b.getBottom()) { scrollBy((byte) 5, 0); } break;
    }
      }
      return true;
    }
}
