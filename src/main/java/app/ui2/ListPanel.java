package app.ui2;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import app.layout.GridLayout;
import app.layout.LayoutParams;
import app.ui.Dimension;
import app.ui.Point;
import app.ui.Range;
import app.ui.Rectangle;
import unnamed.LayoutHelper;

/**
 * Abstract base for vertical list UI components supporting selection and scrolling.
 */
public abstract class ListPanel extends ScrollContainer implements LayoutParams, Position {

    private boolean wasSelected;

    int selectedIndex;

    boolean active;

    private int separatorColor;
    private int pageStep;
    private int rowGap;

    ScrollAnimator ticker;
    Decoration selectionBackground;

    GridLayout layout;

    /**
     * Creates a new ListPanel with provided scroll bars.
     *
     * @param x the horizontal scroll bar.
     * @param y the vertical scroll bar.
     */
    public ListPanel(ScrollBar x, ScrollBar y) {
        super(x, y);

        setFocusable(true);
        getScrollBar(false).setVisible(true);

        rowGap = 1;

        active = true;

        // 0xFFFFFF means no separator lines are drawn
        separatorColor = 0xFFFFFF;

        ticker = new ScrollAnimator((byte) 2);
        layout = new GridLayout(this, 0, 0);
    }

    /**
     * Updates layout and resets scroll animations when layout changes.
     */
    protected final void onLayoutChanged() {
        ticker.cancel();

        super.onLayoutChanged();

        Rectangle rect = getClipBounds();

        layout.setExtent(rect.width);
    
        layout.setItemSize(rect.width, layout.getItemHeight());

        // pageStep is how many rows fit in the visible height; the page-up and page-down keys move
        // by one less than that.
        pageStep = layout.getLineStart(rect.height);

        fitView();
    }

    /**
     * Returns the total number of items available in the list.
     *
     * @return item count.
     */
    public abstract int getCount();

    /**
     * Paints an individual item in the list.
     *
     * @param g     the graphics context.
     * @param index the item index.
     * @param rect  the bounds of the item area.
     */
    protected abstract void paintRow(Graphics g, int index, Rectangle rect);

    /**
     * Called when the selected item is activated.
     */
    protected void onSelect() {
        notifyListeners(10, selectedIndex);
    }

    /**
     * Returns true if this list is horizontal.
     *
     * @return false for vertical lists.
     */
    public final boolean isHorizontal() {
        return false;
    }

    /**
     * Returns the gravity direction for the container.
     *
     * @return always 4.
     */
    public byte getGravity() {
        return 4;
    }

    /**
     * Always true for this list.
     *
     * @return true.
     */
    public final boolean isNoWrap() {
        return true;
    }

    /**
     * Activates or deactivates the selection state.
     *
     * @param active true to activate.
     * @return the previous state.
     */
    protected final boolean setActive(boolean active) {
        // The returned value is the state before the call, so setScrollPosition can save it and
        // restore it.
        if (this.active == active) {
            return this.active;
        }

        if (!active) {
            ticker.cancel();
        }

        this.active = active;

        // Repaints the selected row so its highlight follows the new active state.
        propagateDamageRect(getItemRect(selectedIndex));

        return !active;
    }

    /**
     * Handles hide notification and stops scroll animation.
     */
    protected final void hideNotify() {
        super.hideNotify();

        ticker.cancel();
    }

    /**
     * Calculates and returns the total size of the list content.
     *
     * @return the list's content size.
     */
    public final Dimension getContentSize() {
        layout.setFixedCount(getCount());

        return layout.getContentSize();
    }

    /**
     * Resets the scroll position and selected item.
     *
     * @param fitStartOnly if true, selects the top item; otherwise preserves or clamps current selection.
     */
    public final void reset(boolean fitStartOnly) {
        if (!isValid()) {
            return;
        }

        fitView();

        if (fitStartOnly) {
            selectedIndex = 0;
        } else {
            // With an empty list the range is 0 to -1; the resulting selectedIndex is left to
            // Range.clamp.
            selectedIndex = Range.clamp(selectedIndex, 0, getCount() - 1);
        }

        if (isShown()) {
            selectIndex(selectedIndex, (byte) 1);
        }

        repaintBounds();
    }

    /**
     * Updates the scroll position with the selection deactivated meanwhile.
     *
     * @param horizontal whether this is horizontal scroll.
     * @param adjust     whether to adjust the scroll.
     * @param ev         the event position.
     */
    protected final void setScrollPosition(boolean horizontal, byte adjust, int ev) {
        // Selection drawing is turned off while the scroll moves, then restored to its earlier
        // state.
        boolean was = setActive(false);

        super.setScrollPosition(horizontal, adjust, ev);

        setActive(was);
    }

    /**
     * Sets the index of the selected item.
     *
     * @param index  the index to select.
     * @param offset how to scroll the item into view (1 = nearest or centered, 2 = top, 4 = bottom).
     * @return true if the index was valid and selection was changed.
     */
    public final boolean selectIndex(int index, byte offset) {
        int nIndex;

        // Out-of-range indices are clamped first, so this check only fails when the list is empty.
        if (!Range.inRange(nIndex = Range.clamp(index, 0, getCount() - 1),
            0, getCount() - 1)) {
            return false;
        }

        ticker.cancel();

        int was = this.selectedIndex;

        this.selectedIndex = nIndex;

        // Both the old and new rows are repainted before any scroll.
        propagateDamageRect(getItemRect(was));

        Rectangle rect = getItemRect(selectedIndex);

        propagateDamageRect(rect);

        Rectangle outer = getClipBounds();

        int diff = 0;

        if (!outer.containsRect(rect)) {
            // If the item is fully visible there is no scroll at all, whatever the offset
            // argument.
            switch (offset) {
                case 2:
                    diff = rect.y - outer.y;
                    break;

                case 1:
                    if (rect.getBottom() <= outer.getBottom()) {
                        if (rect.y < outer.y) {
                            diff = rect.y - outer.y;
                        } else {
                            // An item fully above the bottom edge that is not visible is centred
                            // in the view.
                            diff = rect.getCenterY(true) - outer.getCenterY(true);
                        }

                        break;
                    }

                    // an item reaching below the view is aligned to the bottom
                case 4:
                    diff = rect.getBottom() - outer.getBottom();
                    break;
            }

            scrollBy(false, diff);
        }

        notifyEvent(7);

        return true;
    }

    /**
     * Returns the currently selected index.
     *
     * @return the selected item index.
     */
    public final int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Sets the skin drawn behind the selected row and its ticker.
     *
     * @param name the skin key.
     */
    public final void setSelectionSkin(String name) {
        if (selectionBackground == null) {
            selectionBackground = new Decoration(name);
        } else {
            selectionBackground.setImageName(name);
        }

        ticker.setBackgroundSkin(name);
        repaintBounds();
    }

    /**
     * Sets the color used to separate list items.
     *
     * @param argb the RGB color value.
     */
    public final void setSeparatorColor(int argb) {
        this.separatorColor = argb;

        // Separator color changes reset the selection only so that the list is repainted.
        reset(false);
    }

    /**
     * Returns the default size for the list.
     *
     * @return a dimension of zero width with the row gap as height.
     */
    public final Dimension getSize() {
        return new Dimension(0, rowGap);
    }

    /**
     * Computes the bounding rectangle of the item at the given index.
     *
     * @param index the index of the item.
     * @return the item's bounds.
     */
    public final Rectangle getItemRect(int index) {
        if (Range.inRange(index, 0, getCount() - 1)) {
            Rectangle rect;

            (rect = layout.getItemRect(index)).translateBy(getClipBounds().getTopLeft());
            return untranslateRect(rect);
        }

        return new Rectangle();
    }

    /**
     * Updates the selected state of the list.
     *
     * @param selected true if now selected.
     * @return true if changed.
     */
    public final boolean setSelectedState(boolean selected) {
        boolean was = super.setSelectedState(selected);

        reset(true);
        return was;
    }

    /**
     * Handles key press events.
     *
     * @param keyCode the key code.
     * @return true if handled.
     */
    public final boolean handleKeyPressed(int keyCode) {
        switch (keyCode) {
            case Canvas.FIRE:
                if (getCount() > 0) {
                    onSelect();
                }

                return true;

            case Canvas.UP:
                if (selectedIndex > 0) {
                    selectIndex(selectedIndex - 1, (byte) 2);
                } else {
                    // Up from the first item wraps to the last one and aligns it to the bottom.
                    selectIndex(getCount() - 1, (byte) 4);
                }

                return true;

            case Canvas.LEFT:
            case Canvas.RIGHT:
                return false;

            case Canvas.DOWN:
                if (selectedIndex < getCount() - 1) {
                    selectIndex(selectedIndex + 1, (byte) 4);
                } else {
                    // Down from the last item wraps to the first one and aligns it to the top.
                    selectIndex(0, (byte) 2);
                }

                return true;

            case Canvas.KEY_NUM1: // page up
                // Moves one item less than a page so the current row stays in view; selectIndex
                // clamps out-of-range results.
                selectIndex(selectedIndex - pageStep + 1, (byte) 2);
                return true;

            case Canvas.KEY_NUM7: // page down
                selectIndex(selectedIndex + pageStep - 1, (byte) 4);
                return true;

            case Canvas.KEY_NUM3: // first item
                selectIndex(0, (byte) 2);
                return true;

            case Canvas.KEY_NUM9: // last item
                selectIndex(getCount() - 1, (byte) 4);

                return true;
        }

        return super.handleKeyPressed(keyCode);
    }

    /**
     * Renders the visible list items to the graphics context.
     *
     * @param g   the graphics context.
     * @param dim the layout offset.
     */
    protected final void paintContent(Graphics g, Point dim) {
        super.paintContent(g, dim);

        if (getCount() <= 0) {
            return;
        }

        Rectangle lib = getClipBounds();
        Rectangle rect = new Rectangle();

        Point pt = translatePoint(lib.getTopCenter(false));
        pt.subtract(lib.getTopLeft());
        // Painting starts at the first item touching the top of the view instead of item 0.
        int index = layout.findItemAt(pt.x, pt.y, rect, false);

        lib.translateBy(dim);

        if (Range.inRange(index, 0, getCount() - 1)) {
            Rectangle old = LayoutHelper.clipOf(g);

            LayoutHelper.clipToRect(g, lib);
            // Clips to the intersection of the view and the caller's clip, so rows are not drawn
            // past either one.
            lib.intersect(old);

            rect = getItemRect(index);
            rect.translateBy(dim);

            // Rows are spaced by the item height plus the gap; separators sit in the one pixel
            // above each row.
            int height = layout.getItemHeight() + rowGap;

            if (separatorColor != 0xFFFFFF) {
                int left = lib.x;
                int right = lib.getRight();

                for (int y = rect.y - 1; y < lib.getBottom(); y += height) {
                    LayoutHelper.drawLine(g, left, y, right, y, separatorColor, 0);
                }
            }

            while ((index < getCount()) && (rect.y < lib.getBottom())) {
                paintRow(g, index, rect);

                index++;
                rect.translate(0, height);
            }

            LayoutHelper.setClipToRect(g, old);
        }

        ticker.paint(g);
    }

    /**
     * Selects the item under the pointer, remembering whether it was already selected.
     *
     * @param x the x-coordinate.
     * @param y the y-coordinate.
     * @return the result of the superclass handling.
     */
    public final Position pointerPressed(int x, int y) {
        Point ev = toLocalPoint(new Point(x, y));

        int index;

        if (Range.inRange(index = indexAt(ev.x, ev.y), 0, getCount() - 1)) {
            // Records whether the item was already selected before the tap, so pointerReleased can
            // activate it on release.
            wasSelected = (index == selectedIndex);
            selectIndex(index, (byte) 1);
        }

        return super.pointerPressed(x, y);
    }

    /**
     * Finds the index of the item located at a given coordinate.
     *
     * @param lx x-coordinate.
     * @param ly y-coordinate.
     * @return the index of the item, or -1 if none.
     */
    private int indexAt(int lx, int ly) {
        if (!getClipBounds().containsCoords(lx, ly)) {
            return -1;
        }

        Point tr;

        tr = translatePoint(new Point(lx, ly));

        tr.subtract(getClipBounds().getTopLeft());

        return layout.findItemAt(tr.x, tr.y, true);
    }

    /**
     * Finalizes an item interaction upon release inside the same item.
     *
     * @param x the x-coordinate.
     * @param y the y-coordinate.
     * @return true if handled.
     */
    public final boolean pointerReleased(int x, int y) {
        if (isPointerOver()) {
            Point ev = toLocalPoint(new Point(x, y));

            int index;

            // Activation needs the release on the same item, which must already have been selected
            // when the press began.
            if (Range.inRange(index = indexAt(ev.x, ev.y), 0, getCount() - 1)
                && (index == selectedIndex) && wasSelected) {
                onSelect();
                return true;
            }
        }

        return super.pointerReleased(x, y);
    }

    /**
     * Refreshes the selection when the list becomes visible.
     */
    protected final void showNotify() {
        super.showNotify();

        reset(false);
    }
}
