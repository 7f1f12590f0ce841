package app.layout;

import app.ui.Dimension;
import app.ui.Range;
import app.ui.Rectangle;
import unnamed.LayoutHelper;

import java.util.Vector;

/**
 * Layout class for grid-based layouts, with orientation-agnostic methods
 * that can be used with horizontal, vertical or non-wrapped orientations.
 */
public final class GridLayout extends LayoutBase {
    /** Width of an item. */
    private int itemWidth;

    /** Height of an item. */
    private int itemHeight;

    /**
     * Creates a GridLayout object using the given layout params and item size.
     * Unless setExtent() is also called, the getExtent() and getContentSize()
     * methods will not return valid values.
     *
     * @param layoutParams layout parameters, or null for default values
     * @param itemWidth width of items
     * @param itemHeight height of items
     */
    public GridLayout(LayoutParams layoutParams, int itemWidth, int itemHeight) {
        // Delegates null params to LayoutBase, which substitutes horizontal, wrapping defaults
        // with zero spacing.
        super(layoutParams);
        setItemSize(itemWidth, itemHeight);
    }

    /**
     * Returns the width and height of the content bounding box.
     *
     * @return content size
     */
    public final Dimension getContentSize() {
        Dimension contentSize;
        Dimension itemSpacing = layoutParams.getSize();
        // Spacing sits only between lines, so one gap is subtracted: 3 lines of width 20 with
        // spacing 5 give 3*25-5 = 70. With zero items this yields minus the spacing.
        int lineCount = getLineCount();
        if (layoutParams.isHorizontal()) {
            contentSize = new Dimension(
                    lineCount * (itemWidth + itemSpacing.width) - itemSpacing.width,
                    getExtent());
        } else {
            contentSize = new Dimension(getExtent(),
                    lineCount * (itemHeight + itemSpacing.height) - itemSpacing.height);
        }
        return contentSize;
    }

    /**
     * Returns the number of items per line.
     *
     * @return number of items per line
     */
    public final int getItemsPerLine() {
        int count;
        // In no-wrap mode every line holds one item, whatever the extent.
        if (layoutParams.isNoWrap()) {
            count = 1;
        } else if (layoutParams.isHorizontal()) {
            Dimension spacing = layoutParams.getSize();
            // Adding one spacing to the extent lets the last item on a line go without a trailing
            // gap: extent 100, height 30, spacing 5 gives 105/35 = 3.
            count = (getExtent() + spacing.height) / (itemHeight + spacing.height);
        } else {
            Dimension spacing = layoutParams.getSize();
            count = (getExtent() + spacing.width) / (itemWidth + spacing.width);
        }
        // A line holds at least one item, even when the extent is smaller than an item or unset.
        return Math.max(count, 1);
    }

    /**
     * Returns the number of content lines.
     *
     * @return number of lines
     */
    private int getLineCount() {
        int itemsPerLine = getItemsPerLine();
        // Ceiling division: 7 items at 3 per line give 2 full lines plus 1 partial, so 3.
        return getItemCount() / itemsPerLine + (getItemCount() % itemsPerLine > 0 ? 1 : 0);
    }

    /**
     * Returns the bounding box of an item.
     *
     * @param index index of item
     * @return item rectangle (empty rectangle if index is out of range)
     */
    public final Rectangle getItemRect(int index) {
        // With no items the range is 0..-1, so every index falls out and gets an empty rectangle.
        if (!Range.inRange(index, 0, getItemCount() - 1)) {
            return new Rectangle();
        }
        int itemsPerLine = getItemsPerLine();
        int lineCount = getLineCount();
        Dimension itemSpacing = layoutParams.getSize();
        Rectangle rect;
        if (!layoutParams.isHorizontal()) { // Vertical layout
            int line = index / itemsPerLine;
            // Keeps the line within the existing lines; lineCount is at least 1 here because the
            // index check passed.
            line = Range.clamp(line, 0, lineCount - 1);
            int y = line * (itemHeight + itemSpacing.height);
            if (layoutParams.isNoWrap() || itemsPerLine == 1) {
                rect = new Rectangle(0, y, itemWidth, itemHeight);
                // The free cross-axis space is passed to the gravity helper, floored at zero so an
                // item wider than the extent is never given negative room.
                LayoutHelper.setExtent(rect, Math.max(0, getExtent() - itemWidth), layoutParams.getGravity());
            } else { // Wrapped
                int indexOnLine = index % itemsPerLine;
                int firstInLine = line * itemsPerLine;
                // The last line may be partial: 7 items at 3 per line leave 1 item on line 2.
                int lineItemCount = Math.min(itemsPerLine, getItemCount() - firstInLine);
                if (layoutParams.isReversed()) {
                    // Mirrors the position only within this line's actual item count, so a short
                    // reversed line stays packed from the start.
                    indexOnLine = (lineItemCount - indexOnLine - 1);
                }
                rect = new Rectangle(indexOnLine * (itemWidth + itemSpacing.width), y,
                        itemWidth, itemHeight);
                // Line width without a trailing gap; the remainder of the extent is shared out by
                // gravity.
                int itemExtent = lineItemCount * (itemWidth + itemSpacing.width) - itemSpacing.width;
                LayoutHelper.distributeExtent(rect, lineItemCount, indexOnLine,
                        (getExtent() - itemExtent), layoutParams.getGravity());
            }
        } else { // Horizontal layout
            int x;
            int line = index / itemsPerLine;
            line = Range.clamp(line, 0, lineCount - 1);
            x = line * (itemWidth + itemSpacing.width);
            if (!layoutParams.isNoWrap()) {
                // Wrapped horizontal layouts produce an empty rectangle for every item.
                rect = new Rectangle(); // Wrapped horizontal layout is not laid out
            } else {
                rect = new Rectangle(x, 0, itemWidth, itemHeight);
                // Horizontal lines are columns, so the free space is along the height and the item
                // is offset by gravity.
                LayoutHelper.setOffset(rect, Math.max(0, getExtent() - itemHeight), layoutParams.getGravity());
            }
        }
        return rect;
    }

    /**
     * Returns index of the item at the given offsets in the container's
     * coordinate space, or -1 if there is no item at the offset.
     *
     * @param x X coordinate
     * @param y Y coordinate
     * @param itemRect used to store rectangle of item found, or null if not required
     * @param strictBounds if true, offset must lie within item bounds
     * @return index of item at offset, or -1 if not found
     */
    public final int findItemAt(int x, int y, Rectangle itemRect, boolean strictBounds) {
        int itemCount = getItemCount();
        // Guards getLineCount and the clamps below, which need at least one line.
        if (itemCount <= 0) {
            return -1;
        }
        int itemsPerLine = getItemsPerLine();
        int lineCount = getLineCount();
        Dimension spacing = layoutParams.getSize();
        Rectangle rect;
        if (!layoutParams.isHorizontal()) { // Vertical layout
            int y0;
            // Adding half the spacing rounds to the nearest line, so a point in the lower half of
            // a gap maps to the next line.
            int line = (y + (spacing.height >> 1)) / (itemHeight + spacing.height);
            line = Range.clamp(line, 0, lineCount - 1);
            y0 = line * (itemHeight + spacing.height);
            // If we have a single column, we just check for item at given row position i.e. within line
            if (layoutParams.isNoWrap() || itemsPerLine == 1) {
                rect = new Rectangle(0, y0, itemWidth, itemHeight);
                LayoutHelper.setExtent(rect, Math.max(0, getExtent() - itemWidth), layoutParams.getGravity());
                if (strictBounds && !rect.containsCoords(x, y)) {
                    return -1;
                }
                if (itemRect != null) {
                    itemRect.setRect(rect);
                }
                // One item per line here, so the line number is the item index.
                return line;
            } else { // Multicolumn layout
                int firstInLine = itemsPerLine * line;
                // Only the items actually on this line get rectangles, so the last partial line
                // has fewer candidates.
                int lineItemCount = Math.min(itemsPerLine, itemCount - firstInLine);
                // Create a list of rectangles for line and then check where offset lies
                int index;
                int x0 = 0;
                Vector rectList = new Vector(lineItemCount);
                // Inserting at the front stores the rectangles right to left, so list position
                // matches the reversed item order.
                if (layoutParams.isReversed()) {
                    for (index = 0; index < lineItemCount - 1; index++) {
                        rect = new Rectangle(x0, y0, itemWidth, itemHeight);
                        x0 += rect.width + spacing.width;
                        rectList.insertElementAt(rect, 0);
                    }
                    // Don't add horizontal spacing for last item
                    rect = new Rectangle(x0, y0, itemWidth, itemHeight);
                    // x0 ends as the packed line width; getExtent() - x0 is the space gravity
                    // distributes over all the rectangles.
                    x0 += rect.width;
                    rectList.insertElementAt(rect, 0);
                    LayoutHelper.setExtentAll(rectList, (getExtent() - x0), layoutParams.getGravity());
                } else {
                    for (index = 0; index < lineItemCount - 1; index++) {
                        rect = new Rectangle(x0, y0, itemWidth, itemHeight);
                        x0 += rect.width + spacing.width;
                        rectList.addElement(rect);
                    }
                    // Don't add horizontal spacing for last item
                    rect = new Rectangle(x0, y0, itemWidth, itemHeight);
                    x0 += rect.width;
                    rectList.addElement(rect);
                    LayoutHelper.setExtentAll(rectList, (getExtent() - x0), layoutParams.getGravity());
                }
                if (strictBounds) {
                    // Find first rect containing the given coordinates
                    for (index = 0; index < lineItemCount - 1; index++) {
                        if (((Rectangle) rectList.elementAt(index)).containsCoords(x, y)) {
                            break;
                        }
                    }
                    if (index >= lineItemCount) {
                        return -1;
                    }
                } else {
                    // Find rect X offset closest to given X
                    index = 0;
                    // Centres increase along the line, so the distance falls and then rises; the
                    // scan stops at the first increase.
                    int dist = Math.abs(x - ((Rectangle) rectList.elementAt(index)).getCenterX(true));
                    for (++index; index < lineItemCount; index++) {
                        int itemDist = Math.abs(x - ((Rectangle) rectList.elementAt(index)).getCenterX(true));
                        if (itemDist >= dist) {
                            break;
                        }
                        dist = itemDist;
                    }
                    // Steps back to the last rectangle whose distance still fell, which is the
                    // closest one.
                    --index;
                }
                // Stays within the line even if the search ran off either end.
                index = Range.clamp(index, 0, lineItemCount - 1);
                rect = (Rectangle) rectList.elementAt(index);
                if (!strictBounds || rect.containsCoords(x, y)) {
                    if (itemRect != null) {
                        itemRect.setRect(rect);
                    }
                    return (firstInLine + index);
                } else {
                    return -1;
                }
            }
        } else { // Horizontal layout
            int x0;
            int line = (x + (spacing.width >> 1)) / (itemWidth + spacing.width);
            line = Range.clamp(line, 0, lineCount - 1);
            x0 = line * (itemWidth + spacing.width);
            if (layoutParams.isNoWrap()) {
                rect = new Rectangle(x0, 0, itemWidth, itemHeight);
                LayoutHelper.setOffset(rect, Math.max(0, getExtent() - itemHeight), layoutParams.getGravity());
                if (strictBounds && !rect.containsCoords(x, y)) {
                    return -1;
                }
                if (itemRect != null) {
                    itemRect.setRect(rect);
                }
                return line;
            } else { // Wrapped
                // Wrapped horizontal layouts never report a hit.
                return -1;
            }
        }
    }

    /**
     * Returns a vector of Rectangle objects representing the
     * bounding rects for a range of items.
     *
     * @param firstItem item identifier of first item
     * @param lastItem item identifier of last item
     * @return vector of item rects in the specified range
     */
    public final Vector getItemRects(int firstItem, int lastItem) {
        int itemCount = getItemCount();
        firstItem = Range.clamp(firstItem, 0, itemCount - 1);
        lastItem = Range.clamp(lastItem, 0, itemCount - 1);
        int rectsRequired = lastItem - firstItem + 1;
        if (rectsRequired <= 0) {
            return null;
        }
        Rectangle rect;
        Vector rectList = new Vector(rectsRequired);
        int itemsPerLine = getItemsPerLine();
        int x;
        int y;
        Dimension spacing = layoutParams.getSize();
        if (!layoutParams.isHorizontal()) { // Vertical layout
            int line = firstItem / itemsPerLine;
            y = line * (itemHeight + spacing.height);
            int lastLine = lastItem / itemsPerLine;
            if (layoutParams.isNoWrap() || itemsPerLine == 1) {
                x = 0;
                rect = new Rectangle(x, y, itemWidth, itemHeight);
                LayoutHelper.setExtent(rect, (getExtent() - itemWidth), layoutParams.getGravity());
                rectList.addElement(rect);
                for (++line; line <= lastLine; line++) {
                    // The same rect object is moved and copies are stored, so each list entry
                    // keeps its own position.
                    rect.translate(0, itemHeight + spacing.height);
                    rectList.addElement(new Rectangle(rect));
                }
            } else { // Wrapped
                // Starts negative so the items before firstItem on its line are counted but
                // skipped.
                int indexInLine = -(firstItem % itemsPerLine);
                for (; ; ) {
                    // Create a list of rectangles for line then add those required
                    x = 0;
                    int lineItemCount = Math.min(itemsPerLine, itemCount - line * itemsPerLine);
                    Vector rs = new Vector(lineItemCount);
                    if (layoutParams.isReversed()) {
                        // Inserting at the front stores the rectangles right to left, as
                        // getItemRect and findItemAt place reversed items.
                        for (int i = lineItemCount - 1; i > 0; i--) {
                            rect = new Rectangle(x, y, itemWidth, itemHeight);
                            rs.insertElementAt(rect, 0);
                            x += rect.width + spacing.width;
                        }
                    } else {
                        for (int i = 0; i < lineItemCount - 1; i++) {
                            rect = new Rectangle(x, y, itemWidth, itemHeight);
                            rs.addElement(rect);
                            x += rect.width + spacing.width;
                        }
                    }
                    rect = new Rectangle(x, y, itemWidth, itemHeight);
                    rs.insertElementAt(rect, layoutParams.isReversed() ? 0 : rs.size());
                    x += rect.width;
                    LayoutHelper.setExtentAll(rs, (getExtent() - x), layoutParams.getGravity());
                    for (int i = 0; i < lineItemCount; i++) {
                        if (indexInLine >= 0 && indexInLine < rectsRequired) {
                            rectList.addElement(new Rectangle((Rectangle) rs.elementAt(i)));
                        }
                        ++indexInLine;
                    }
                    // The loop ends once the required count is reached; each pass moves on one
                    // line.
                    if (indexInLine >= rectsRequired) {
                        break;
                    }
                    y += itemHeight + spacing.height;
                    ++line;
                }
            }
        } else { // Horizontal layout
            int line = firstItem / itemsPerLine;
            x = line * (itemWidth + spacing.width);
            int lastLine = lastItem / itemsPerLine;
            if (layoutParams.isNoWrap()) {
                y = 0;
                rect = new Rectangle(x, y, itemWidth, itemHeight);
                LayoutHelper.setOffset(rect, (getExtent() - itemHeight), layoutParams.getGravity());
                rectList.addElement(rect);
                for (++line; line <= lastLine; line++) {
                    rect.translate(itemWidth + spacing.width, 0);
                    rectList.addElement(new Rectangle(rect));
                }
            }
        }
        return rectList;
    }

    //===============================================================
    // Layout-Specific Methods
    //===============================================================

    /**
     * Returns the height of an item.
     *
     * @return item height
     */
    public final int getItemHeight() {
        return itemHeight;
    }

    /**
     * Returns the index of the first item on the line at the given offset
     * along the line axis.
     *
     * @param offset offset along the line axis
     * @return line start item index
     */
    public final int getLineStart(int offset) {
        // Integer division gives the line containing the offset, spacing included in the line
        // pitch.
        int line = (offset / (!layoutParams.isHorizontal() ?
                (itemHeight + layoutParams.getSize().height) :
                (itemWidth + layoutParams.getSize().width)));
        return line * getItemsPerLine();
    }

    /**
     * Sets the size of items.
     *
     * @param itemWidth width of items
     * @param itemHeight height of items
     */
    public final void setItemSize(int itemWidth, int itemHeight) {
        // No checks are made: with zero size plus zero spacing, the line and item-per-line
        // divisions fail.
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
    }
}
