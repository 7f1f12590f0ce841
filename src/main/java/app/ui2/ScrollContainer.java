/*
 * Scrolls content of the size a subclass reports, keeping one position per axis in a ScrollState
 * and mirroring each position in a ScrollBar. A bar's scroll events arrive in onChildEvent and are
 * replayed through scrollTo. setScrollPosition writes the position back to the bar with the bar
 * registered in the ListenerRegistry, and onChildEvent ignores sources that the registry matches.
 * Keys, pointer drags and ScrollFling threads move the position through scrollBy and scrollTo.
 * Extents come from updateExtents as content size minus visible size.
 */
package app.ui2;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import app.event.AnimationListener;
import app.event.ChildEventListener;
import app.store.BitFlags;
import app.store.ListenerRegistry;
import app.ui.Dimension;
import app.ui.Padding;
import app.ui.Point;
import app.ui.Range;
import app.ui.Rectangle;

/** 
 * Label whose content can be scrolled horizontally and vertically with scroll bars,
 * keys, pointer drags and flings.
 * */
public abstract class ScrollContainer extends Label implements AnimationListener, ChildEventListener, Position
{
    /**
     * Shared by all containers: the thickness of owned bars and of the padding kept for them.
     */
    private static int  buttonSize = 5;

    private boolean	hasHorizontalBar;
    /**
     * True only for bars this container created; only owned bars are sized, padded for and painted
     * here, and setScrollBar clears the flag.
     */
    private boolean	ownsHorizontal;
    private boolean	ownsVertical;
    
    private boolean	navigable;
    
    /**
     * Pixels per small step, default 20; copied into both bars on every layout change.
     */
    private int		stepSize;
    /**
     * Screen coordinates of the previous pointer event, used for drag deltas.
     */
    private int		lastY;
    private int		lastX;
    
    private ScrollState	scrollState;
    
    /**
     * The running fling, if any; a new press cancels it and a fast release replaces it.
     */
    protected ScrollFling fling;
    
    private ScrollBar   horizontalBar;
    protected ScrollBar verticalBar;
    
    public ScrollContainer() { this(null, null); }

    /**
     * Missing bars are created here and marked as owned. Both bars start hidden, and this
     * container listens to both so their scroll events reach onChildEvent.
     */
    public ScrollContainer(ScrollBar horizontal, ScrollBar vertical)
    {
	ownsHorizontal = hasHorizontalBar = false;
	navigable       = true;
	ownsVertical    = false;
	stepSize        = 20;
	scrollState     = new ScrollState();
	
	if (horizontal == null) { horizontal = new ScrollBar(true); ownsHorizontal = true;  }
	if (vertical   == null) { vertical   = new ScrollBar(false);ownsVertical = true; }
	
	this.horizontalBar = horizontal; 
        horizontal.setVisible(false); 
        horizontal.addListener(this);
	this.verticalBar   = vertical;   
        vertical.setVisible(false);   
        vertical.addListener(this);
    }

    protected abstract Dimension getContentSize();
    
    protected void onLayoutChanged()
    {
	super.onLayoutChanged();

	verticalBar.setStepSmall(stepSize); 
        horizontalBar.setStepSmall(stepSize);
	
	Rectangle b = getClipBounds(); 
        // The page step is the visible size minus one; a clip height of 200 gives 199. This equals
        // getAxisMax, so a page in the bar matches a page in the container.
        verticalBar.setStepLarge(b.height - 1);
	horizontalBar.setStepLarge(b.width - 1);
	
	if (ownsHorizontal) { getScrollBar(true).setBounds(getScrollBarBounds(true)); }
	if (ownsVertical)   { getScrollBar(false).setBounds(getScrollBarBounds(false)); }
    }

    public static int getButtonSize() { return buttonSize; }

    public final int getOffsetX() { return getPosition(true); }
    public final int getOffsetY() { return getPosition(false); }

    /**
     * Space is kept for each owned, visible bar; for the vertical bar, isReversed chooses which
     * edge.
     */
    public final Padding getPadding() 
    {
	Padding p = super.getPadding();
	if (ownsHorizontal && horizontalBar.isVisible()) p.setMax(0, 0,  0, buttonSize);
	if (ownsVertical && verticalBar.isVisible()) 
        {
	    if (isReversed()) { p.setMax(buttonSize, 0, 0, 0); }
            else { p.setMax(0, 0, buttonSize, 0); }
	}
	return p;
    }

    /**
     * Visible length minus one, used as the page distance by scrollTo.
     */
    protected final int getAxisMax(boolean horizontal) 
    { 
        if (horizontal) { return getClipBounds().width - 1; } 
        else { return getClipBounds().height - 1; }
    }

    public final ScrollBar getScrollBar(boolean horizontal) 
    { 
        if (horizontal) { return horizontalBar; } else { return verticalBar; }
    }
    
    public final int getPosition(boolean horizontal) 
    { 
	return scrollState.getPosition(horizontal); 
    }

    /**
     * The strip is buttonSize thick. A vertical strip keeps the left edge when reversed and is
     * moved by getRight otherwise. For a bar this container does not own, the full bounds come
     * back unchanged.
     */
    private Rectangle getScrollBarBounds(boolean horizontal) 
    {
	Rectangle b = getBounds();
	if (horizontal && ownsHorizontal) 
        {
	    b.height = buttonSize;
	    b.y = b.getBottom() - buttonSize + 1;
	}
        else if (!horizontal && ownsVertical) 
        {
	    b.width = buttonSize;
	    if (!isReversed()) { b.x = b.getRight() - buttonSize + 1; }
	}
	return b;
    }

    /**
     * The extent length is also the largest position that scrollState allows.
     */
    public final int getMaxPosition(boolean horizontal) { return scrollState.getLength(horizontal); }

    /**
     * The bar's mode is forwarded, so paging or stepping in the bar is redone here with stepSize
     * or the visible size. Only mode 0 uses the bar's index directly.
     */
    public void onChildEvent(Component src, int event, int param)
    {
	if (ListenerRegistry.getInstance().hasListenerMatching(src, event)) return;
	switch (event)
        {
            case 3: if (src == verticalBar) { scrollTo(false, (byte) param, verticalBar.getIndex()); } break;
            case 4: if (src == horizontalBar) { scrollTo(true, (byte) param, horizontalBar.getIndex()); } break;
        }
    } 
    
    public void onAnimationEvent(Object src, int event) 
    {
	// When a vertical fling ends in a reversed container, the horizontal extent is measured again
	// and the position is shifted by the change in maximum. This keeps the same distance from the
	// far end: position 30 with maximum 100 becomes 70 when the maximum grows to 140.
	if (src == fling && event == 51 && isReversed() && !fling.horizontal) 
        {
	    int pos = getPosition(true);
	    int max = getMaxPosition(true);
	    updateExtents((byte) 2);
	    setPositionClamped(true, pos + getMaxPosition(true) - max);
	}
    }

    /**
     * UP and DOWN take small steps, and NUM1 and NUM7 page up and down. NUM3 jumps to the start
     * (mode 7) and NUM9 to the end (mode 6). LEFT and RIGHT page horizontally only when there is
     * horizontal room, and otherwise fall through to the superclass.
     */
    public boolean handleKeyPressed(int keyCode) 
    {
	switch (keyCode)
        {
            case Canvas.UP: scrollTo(false, (byte) 3, 0); return true;
	    case Canvas.LEFT: if (getMaxPosition(true) > 0) { scrollTo(true, (byte) 4, 0); return true; }
		break;
	    case Canvas.RIGHT: if (getMaxPosition(true) > 0) { scrollTo(true, (byte) 5, 0); return true; } 
		break;
            case Canvas.DOWN: scrollTo(false, (byte) 1, 0); return true;
            case Canvas.KEY_NUM1: scrollTo(false, (byte) 4, 0); return true;
            case Canvas.KEY_NUM3: scrollTo(false, (byte) 7, 0); return true;
            case Canvas.KEY_NUM7: scrollTo(false, (byte) 5, 0); return true;
            case Canvas.KEY_NUM9: scrollTo(false, (byte) 6, 0); return true;
	}
	return super.handleKeyPressed(keyCode);
    }

    public final boolean handleKeyRepeated(int keyCode) 
    {
	switch (keyCode) 
        {
	    case Canvas.UP:
	    case Canvas.LEFT:
	    case Canvas.RIGHT:
	    case Canvas.DOWN:
	    case Canvas.KEY_NUM1:
	    case Canvas.KEY_NUM3:
	    case Canvas.KEY_NUM7:
	    // A held key scrolls once more on each repeat.
	    case Canvas.KEY_NUM9: { handleKeyPressed(keyCode); return true; }
	}
	return super.handleKeyRepeated(keyCode);
    }

    protected void paintContent(Graphics g, Point parentOffset) 
    {
	super.paintContent(g, parentOffset);
	// The owned bars' bounds are local to this container, so they are painted at that place.
	Rectangle r;
	if (ownsHorizontal && horizontalBar.isVisible())  { (r = horizontalBar.getScreenBounds()).translateBy(parentOffset); horizontalBar.paintAt(g, r.getTopLeft()); }
	if (ownsVertical   && verticalBar.isVisible())    { (r = verticalBar.getScreenBounds()).translateBy(parentOffset); verticalBar.paintAt(g, r.getTopLeft()); }
    }

    // Scrolls vertically so that bounds becomes visible; with trickle, repeats in enclosing scroll containers
    public final void ensureVisible(Rectangle bounds, byte action, boolean trickle)
    {
	ScrollContainer c = this;
	boolean m = true;
	
	while (m) 
            {
	    m = false;
	    Rectangle itemBounds = c.getClipBounds();
	    if (bounds != null && itemBounds != null) 
            {
		int adjustY = 0;
		Rectangle itemCopy = new Rectangle(bounds);
		// Nothing scrolls when the target already lies vertically within the clip area.
		if (itemCopy.y < itemBounds.y || itemCopy.getBottom() > itemBounds.getBottom())
                {
		    int offsetX = c.getPosition(true);
		    int offsetY = c.getPosition(false);
		    switch (action)
                    {
			// Action 1 aligns the tops when the target sticks out above. When it sticks out below,
			// it falls through to action 4, which aligns the bottoms. Action 2 always aligns the
			// tops, and any other action leaves adjustY at 0.
			case 1: 
                            if (itemCopy.getBottom() <= itemBounds.getBottom()) 
                            {
				if (itemCopy.y < itemBounds.y) 
                                {
				    adjustY = itemCopy.y - itemBounds.y;
				}
                                else 
                                {
				    adjustY = itemCopy.getCenterY(true) - itemBounds.getCenterY(true);
				}
				break;
			    }
                        // Example: clip bottom 199 and a target from 180 to 219 give adjustY 20,
                        // so the view scrolls down 20 and the target moves to 160.
                        case 4:
                            adjustY = itemCopy.getBottom() - itemBounds.getBottom(); 
                            break;
			case 2: adjustY = itemCopy.y - itemBounds.y; 
                            break;
		    }
		    // scrollBy clamps the scroll, so the shift below uses the distance actually scrolled,
		    // not adjustY.
		    c.scrollBy(false, adjustY);
		    // The target bounds move against the scroll so that the enclosing container sees where
		    // they now are.
		    bounds.translate(offsetX - c.getPosition(true), offsetY - c.getPosition(false));
		}
		m = true;
		// bounds is changed in place, so the caller's rectangle ends up in the coordinates of the
		// last container reached. The loop stops at the first parent that is not a
		// ScrollContainer.
		if (m && trickle && c.parent != null && c.parent instanceof ScrollContainer)
                {
		    bounds.translateBy(c.getScreenBounds().getTopLeft());
		    c = (ScrollContainer) c.parent;
		}
                else break;
	    }
	}
    }

    /**
     * Uses the same mode numbers as ScrollBar.scrollBy, with stepSize as the small step and
     * getAxisMax as the page. The position is not clamped here; the ScrollModel clamps it.
     * ensureMode is passed to overrides of setScrollPosition, and the base version does not read
     * it.
     */
    protected final void scrollTo(boolean horizontal, byte mode, int param) 
    {
	int n = getPosition(horizontal);
        byte ensureMode = 0;
	switch (mode)
        {
	    case 1: n += stepSize; ensureMode = 4; break;
	    case 3: n -= stepSize; ensureMode = 2; break;
	    case 4: n -= getAxisMax(horizontal); ensureMode = 2; break;
	    case 5: n += getAxisMax(horizontal); ensureMode = 4; break;
	    case 6: n = getMaxPosition(horizontal); ensureMode = 5; break;
	    case 7: n = 0; ensureMode = 3; break;
	    case 0: n = param; ensureMode = 0; break;
	}
	setScrollPosition(horizontal, ensureMode, n);
	notifyListeners(horizontal ? 4 : 3, mode);
    }

    /**
     * The bar is updated only on a real change, and only while it is registered with -1, so its
     * own notification is ignored by onChildEvent.
     */
    protected void setScrollPosition(boolean horizontal, byte mode, int n) 
    {
	if (getPosition(horizontal) != n) 
        {
	    scrollState.setPosition(horizontal, n);
	    ListenerRegistry r = ListenerRegistry.getInstance();
	    r.addListener(getScrollBar(horizontal), -1);
	    getScrollBar(horizontal).setPosition(getPosition(horizontal));
	    ListenerRegistry.getInstance().removeListener(getScrollBar(horizontal));
	    repaintBounds();
	}
    }

    protected final void scrollBy(boolean horizontal, int offset) 
    {
	setPositionClamped(horizontal, getPosition(horizontal) + offset);
    }
    
    public static void setButtonSize(int size) { buttonSize = size; }
    
    public final void setScrollStep(int distance) { this.stepSize = distance; }
    
    /**
     * A supplied bar is not owned, so this container does not size, pad for or paint it. fitView
     * then pushes fresh extents to it.
     */
    public final void setScrollBar(boolean horizontal, ScrollBar scrollBar)
    {
	// The bar it replaces stops driving this container.
	getScrollBar(horizontal).removeListener(this);
	if (horizontal) { horizontalBar = scrollBar; ownsHorizontal = false; }
	else { verticalBar = scrollBar; ownsVertical = false; }
	if (!scrollBar.hasListener(this)) scrollBar.addListener(this);
	fitView();
    }
    
    /**
     * The length goes to both the state and the bar, using the same registry guard as
     * setScrollPosition, and the position is then clamped again.
     */
    public final void setExtent(boolean horizontal, int max, boolean resetPosition) 
    {
	scrollState.setLength(horizontal, max, resetPosition);
	ListenerRegistry r = ListenerRegistry.getInstance();
	r.addListener(getScrollBar(horizontal), -1);
	getScrollBar(horizontal).setCount(max, resetPosition);
	ListenerRegistry.getInstance().removeListener(getScrollBar(horizontal));
	setPositionClamped(horizontal, getPosition(horizontal));
    }
    
    public final void setExtents(int x, int y, boolean resetPosition) 
    {
	setExtent(true, x, resetPosition);
	setExtent(false, y, resetPosition);
    }
    
    private void setPositionClamped(boolean horizontal, int n) 
    {
	// Example: with maximum 300, a request of 350 becomes 300. scrollTo runs, and listeners hear
	// of it, only when the clamped value differs.
	n = Range.clamp(n, 0, getMaxPosition(horizontal));
	if (n != getPosition(horizontal)) scrollTo(horizontal, (byte) 0, n);
    }
    
    /**
     * There is one navigable flag, so this clears it for both axes.
     */
    public final void disableNavigation(boolean horizontal) { navigable = false; }

    public final void setNavigable(boolean navigable) { this.navigable = navigable; }

    public boolean isNavigable() { return navigable; }
    
    protected final boolean fitView() { return updateExtents((byte) 3); }
    
    // Sets the scroll extents from the content size; mode bit 2 is horizontal, bit 1 vertical
    private boolean updateExtents(byte mode)
    {
	if (!isValid()) return false;
	Rectangle b = getClipBounds();
	Dimension contentSize = getContentSize();
	if (BitFlags.hasAllIntBits(mode, 3)) { setExtents(contentSize.width - b.width, contentSize.height - b.height, false); } 
        else if (BitFlags.hasAnyBits(mode, (byte) 2)) { setExtent(true, contentSize.width - b.width, false); } 
        else if (BitFlags.hasAnyBits(mode, (byte) 1)) { setExtent(false, contentSize.height - b.height, false); }
	return true;
    }

    public Position pointerPressed(int x, int y)
    {
	// Any press stops a running fling, even one outside the clip area, which returns null.
	cancelFling();
	Point loc = toLocalPoint(new Point(x, y));
	if (getClipBounds().containsPoint(loc)) 
        {
	    lastX = x; 
            lastY = y;
	    return this;
	}
	return null;
    }
    
    public boolean pointerReleased(int x, int y)
    {
	if (!isPointerOver()) return false;
	if (isNavigable()) 
        {
	    // The fling axis is the one with the larger displacement since the press.
	    boolean horizontal = Math.abs(FocusManager.getPressX() - x) > Math.abs(FocusManager.getPressY() - y);
	    long last = FocusManager.getDragVelocity(horizontal);
	    if (Math.abs(last) > 2000) 
            {
		// Example: a drag velocity of 5000 starts a fling at 2000 with deceleration 30.
		fling = ScrollFling.create(this, horizontal, last * 2 / 5, 30, this);
		fling.start();
	    }
	}
	return true;
    }

    public boolean pointerDragged(int x, int y)
    {
	if (!isPointerOver()) return false;
	// The scroll moves by previous minus current, so content follows the pointer; moving up 10
	// pixels scrolls down 10. Each axis is clamped separately.
	scrollBy(true, lastX - x);
	scrollBy(false, lastY - y);
	lastX = x; 
        lastY = y;
	return true;
    }

    /**
     * ScrollFling.cancel waits for the fling thread to finish and sends event 51 before the
     * reference is cleared.
     */
    public final void cancelFling() 
    {
	if (fling != null) 
        {
	    fling.cancel();
	    fling = null;
	}
    }
}
