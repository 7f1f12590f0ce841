/*
 * Breaks text into laid-out rows of items and paints them, either from one string with a single
 * character style or from a Paragraph of several sources. The create methods build a linked chain
 * of Items and measure each against slack, the width still free on the current row. They cut the
 * chain into ItemRow records that are aligned and added to this list, and the FlowLayout member
 * then computes the overall size. caretAt, hitTest, locate and offsetOfLine map between points,
 * rows and slot offsets, while paintAt and drawWithHighlight draw the rows from top to bottom,
 * skipping rows above the clip.
 */
package textflow;

import java.util.Enumeration;

import javax.microedition.lcdui.Graphics;

import app.layout.FlowLayout;
import app.layout.ItemList;
import app.layout.LayoutParams;
import app.ui.Dimension;
import app.ui.Point;
import app.ui.Range;
import app.ui.Rectangle;
import app.ui2.TitledPanel;
import text.TextNormalizer;
import unnamed.LayoutHelper;

public final class TextFlow extends ItemList implements LayoutParams, TitledPanel
{
    /**
     * Returned for null text; it is built with no rows, and every such caller gets the same
     * object.
     */
    private static TextFlow EMPTY = new TextFlow(Style.LEFT);
    /**
     * The layout is given this list in the constructor, so the rows added later are what it sizes.
     */
    private FlowLayout layout = new FlowLayout(this);
    /**
     * Supplies the margins, line spacing, alignment and direction read by every query and painting
     * method.
     */
    private Shaped format;
    /**
     * Set only at the end of the create methods and cleared by clear.
     */
    private boolean built;

    private TextFlow(Shaped fmt)
    {
        super((byte) 0);
        layout.setItems(this);
        format = fmt;
        built = false;
    }

    public final void clear()
    {
        // Removing the rows also marks the flow unbuilt, so isBuilt reports false afterwards.
        super.clear();
        built = false;
    }

    /**
     * Lays out at the full box width and paints at the top-left of the laid-out size as placed in
     * the box by Rectangle.alignSize; null text returns EMPTY without painting.
     */
    public static TextFlow layoutAndDrawAligned(Graphics g, String txt, Rectangle box, boolean rtl, byte align, TextStyle style, boolean complex, int units)
    {
        if (txt == null)
            return EMPTY;
        else {
            TextFlow tf = createWithFlag(txt, box.width, rtl, align, style, false);
            if (tf == null)
                return EMPTY;
            else {
                tf.paintAt(g, Rectangle.alignSize(box, tf.getLayout(), 2).getTopLeft());
                return tf;
            }
        }
    }

    /**
     * Wraps to the box width minus the padding but aligns the result within the whole box; passing
     * direction 0 makes createWithAlign detect it from the text, and pad.enabled selects complex
     * wrapping.
     */
    public static TextFlow layoutAndDrawWithPadding(Graphics g, String txt, Rectangle box, Spacing pad, byte align, TextStyle style)
    {
        if (txt == null)
            return EMPTY;
        else {
            Rectangle r = new Rectangle(box);
            r.shrinkEdges(pad.top, pad.right, pad.bottom, pad.left);
            TextFlow tf = createWithAlign(txt, r.width, (byte) 0, align, style, pad.enabled);
            tf.paintAt(g, Rectangle.alignSize(box, tf.getLayout(), pad.units).getTopLeft());
            return tf;
        }
    }

    public static TextFlow layoutAndDrawFlagged(Graphics g, String txt, Rectangle box, boolean rtl, byte align, TextStyle style, int units)
    {
        Rectangle r = new Rectangle(box);
        r.shrinkAll(1);
        // An alignment of 0 is replaced by one derived from the text's detected direction.
        return layoutAndDrawAligned(g, txt, box, rtl, align == 0 ? LayoutHelper.normalizeStyle(TextNormalizer.directionOf(txt)) : align,  style, false, 2);
    }

    public static TextFlow layoutAndDrawDefault(Graphics g, String txt, Rectangle box, TextStyle style, int units)
    {
        Rectangle r = new Rectangle(box);
        r.shrinkAll(1);
        // The alignment always comes from the direction detected in the text.
        return layoutAndDraw(g, txt, box, LayoutHelper.normalizeStyle(TextNormalizer.directionOf(txt)), style, false, 2);
    }

    public static TextFlow layoutAndDraw(Graphics g, String txt, Rectangle box, byte align, TextStyle style, boolean complex, int units)
    {
        if (txt == null)
            return EMPTY;
        else {
            TextFlow tf = createWithAlign(txt, box.width, (byte) 0, align, style, complex);
            if (tf == null)
                return EMPTY;
            else {
                tf.paintAt(g, Rectangle.alignSize(box, tf.getLayout(), units).getTopLeft());
                return tf;
            }
        }
    }

    /**
     * A direction of 0 is detected from the text; any value other than 1, given or detected,
     * selects right-to-left.
     */
    public static TextFlow createWithAlign(String txt, int w, byte direction, byte align, TextStyle style, boolean complex)
    {
        if (direction == 0)
            direction = TextNormalizer.directionOf(txt);
        return createWithFlag(txt, w, direction != 1, align, style, complex);
    }

    public static TextFlow createWithFlag(String txt, int w, boolean rtl, byte align, TextStyle style, boolean complex)
    {
        return createFromModel(txt, w, Style.of(rtl, align), style, complex);
    }

    /**
     * Builds the chain from one TextBlock and cuts it into rows. Each item is measured in a mode,
     * starting at 0, against slack and the font height. Placed items reduce slack, and a reported
     * line end closes the row. An item that does not fit either makes the loop retry it or take
     * back the previous item.
     */
    public static TextFlow createFromModel(String txt, int w, Shaped options, TextStyle style, boolean complex)
    {
        TextFlow flow = new TextFlow(options);
        TextBlock block = new TextBlock(txt, style);
        boolean r = options.isReversed();
        Item s = block.createItem(options.isReversed(), r);
        // Margins are taken off once here so rows fit the inner width; getLayout adds them back.
        int maxWidth = w - flow.getHorizontalInset();
        flow.layout.setExtent(maxWidth);
        // When the block yields no items, one row holding a spacer measured at the font height is
        // still added, so empty text keeps one line.
        if (s == null) {
            ItemRow line = new ItemRow(new Spacer(r));
            line.first.measure(maxWidth, 0, style.getFont().getHeight());
            line.layoutItems(options.isReversed(), options.getAlignment(), Math.max(0, maxWidth));
            flow.add(line);
        } else {
            Item spaceMark = null;
            Item last = null;
            boolean hardBreak = false;
            boolean breakNow = false;
            int slack;
            int measure = 0;
            boolean retry = false;
            // Without complex wrapping slack starts at a fixed 5000 instead of the real width, so
            // most items fit and rows end mainly where measure reports a line end.
            slack = !complex ? 5000 : maxWidth;
            while (s != null && !breakNow) {
                int result;
                /* 0: item does not fit, 1: item placed, 2 and 3: line ends after the item */
                switch (result = s.measure(slack, measure, style.getFont().getHeight())) {
                case 0:
                    // With nothing placed on the row yet, the same item is tried again in mode 1.
                    // Otherwise the last placed item is taken back, its width returned to slack,
                    // and re-measured in mode 2. Taking back spaceMark itself empties the row
                    // again.
                    switch (measure) {
                    case 0:
                    case 2:
                        if (spaceMark == null)
                            measure = 1;
                        else {
                            measure = 2;
                            s = last;
                            last = Item.findPrevious(spaceMark, last);
                            slack += s.itemWidth;
                            if (s == spaceMark)
                                spaceMark = null;
                        }
                        break;

                    // Failing in mode 1 sets breakNow, which ends the loop; the row-closing block
                    // below still runs once and the remaining items are not laid out.
                    case 1:
                        breakNow = true;
                        break;
                    }
                    break;

                // The item fits; the shared step below places it and moves on.
                case 1:
                    retry = true;
                    break;

                // The line ends after this item, so it stays on this row, the row closes below and
                // the next row measures in mode 0 again.
                case 2:
                case 3:
                    hardBreak = true;
                    retry = true;
                    measure = 0;
                }
                // spaceMark records the first item of the current row, slack shrinks by each
                // placed width and last trails s by one item.
                if (retry) {
                    if (spaceMark == null)
                        spaceMark = s;
                    slack -= s.itemWidth;
                    last = s;
                    s = s.next;
                    retry = false;
                }
                // A row closes on a reported line end, at the end of the chain, or when layout
                // stops.
                if (hardBreak || s == null || breakNow) {
                    // Rows not ended by a line end get a trailing spacer measured against the
                    // remaining slack.
                    if (!hardBreak) {
                        last = Item.setNext(last, new Spacer(r));
                        last.measure(slack, 0, style.getFont().getHeight());
                    }
                    // Cutting the chain after last leaves each ItemRow with only its own items.
                    Item.setNext(last, null);
                    // With spaceMark still null the row starts at last, which is then the trailing
                    // spacer.
                    ItemRow record = new ItemRow(spaceMark == null ? last : spaceMark);
                    // Alignments other than 8 and 16 are always applied as given; 8 and 16 are
                    // applied only on rows ended by a line end whose result is not 3, and other
                    // rows use 2 when reversed and 1 otherwise, with the width not clamped at 0.
                    if (hardBreak && result != 3 || options.getAlignment() != 8 && options.getAlignment() != 16) {
                        record.layoutItems(r, options.getAlignment(), Math.max(0, maxWidth));
                    }
                    else
                        record.layoutItems(r, r ? (byte) 2 : (byte) 1, maxWidth);
                    flow.add(record);
                    hardBreak = false;
                    spaceMark = null;
                    // Each new row starts again with the full slack.
                    slack = !complex ? 5000 : maxWidth;
                }
            }
        }
        flow.layout.getPreferredSize();
        flow.built = true;
        return flow;
    }

    /**
     * Uses the same row-cutting loop as createFromModel, with three differences. The chain joins
     * the items of every paragraph source. The height passed to measure follows the last placed
     * item instead of a font. A line end on a StyledSpacer can switch alignment and direction for
     * the following row.
     */
    public static TextFlow createFromParagraph(Paragraph paragraph, int maxlineWidth, boolean complex)
    {
        // A null paragraph gives null here, not EMPTY.
        if (paragraph == null)
            return null;
        else {
            Shaped options = paragraph.format;
            TextFlow flow = new TextFlow(options);
            boolean r = flow.isReversed();
            byte lineAlignment = options.getAlignment();
            byte nextAlignment = lineAlignment;
            boolean nextReversed = r;
            Enumeration e = paragraph.items();
            Item first = null;
            Item last = null;

            boolean reversed = r;
            while (e.hasMoreElements()) {
                // Sources that produce no item are skipped; a produced item may be a chain, so
                // last moves to its final link.
                Item item = ((Source)e.nextElement()).createItem(r, reversed);
                if (item != null) {
                    Item.setNext(last, item);
                    if (first == null)
                        first = item;
                    last = Item.getLast(item);
                    // Each source receives the direction of the previous item's last link, so
                    // direction carries across sources.
                    reversed = last.reversed;
                }
            }
            Item s = first;
            // Starts at 20 until an item is placed, then holds the height of the most recently
            // placed item for later measurements and the trailing spacer.
            int ascent = 20;
            int maxWidth = maxlineWidth - flow.getHorizontalInset();
            flow.layout.setExtent(maxWidth);
            if (s == null) {
                // An empty paragraph still yields one row, a spacer measured at height 20.
                ItemRow line = new ItemRow(new Spacer(reversed));
                line.first.measure(maxWidth, 0, 20);
                line.layoutItems(options.isReversed(), options.getAlignment(), Math.max(0, maxWidth));
                flow.add(line);
            } else {
                Item spaceMark = null;
                Item last2 = null;
                boolean hardBreak = false;
                boolean breakNow = false;
                int slack;
                int measure = 0;
                boolean retry = false;
                slack = !complex ? 5000 : maxWidth;
                while (s != null && !breakNow) {
                    int result;
                    /* 0: item does not fit, 1: item placed, 2 and 3: line ends after the item */
                    switch (result = s.measure(slack, measure, ascent)) {
                    case 0:
                        switch (measure) {
                        case 0:
                        case 2:
                            if (spaceMark == null)
                                measure = 1;
                            else {
                                measure = 2;
                                s = last2;
                                last2 = Item.findPrevious(spaceMark, last2);
                                slack += s.itemWidth;
                                if (s == spaceMark)
                                    spaceMark = null;
                            }
                            break;

                        case 1:
                            breakNow = true;
                            break;
                        }
                        break;

                    case 1:
                        retry = true;
                        break;

                    case 2:
                    case 3:
                        hardBreak = true;
                        retry = true;
                        measure = 0;
                        // A line end on a StyledSpacer takes the next row's alignment from its
                        // source's flag, with 0 falling back to the paragraph alignment, and the
                        // next row's direction from the spacer.
                        if (s instanceof StyledSpacer) {
                            Source spacerSrc = ((StyledSpacer)s).source;
                            byte flag = ((StyleSource)spacerSrc).flag;
                            nextAlignment = flag != 0 ? flag : options.getAlignment();
                            nextReversed = s.reversed;
                        }
                        break;
                    }
                    if (retry) {
                        if (spaceMark == null)
                            spaceMark = s;
                        slack -= s.itemWidth;
                        ascent = s.itemHeight;
                        last2 = s;
                        s = s.next;
                        retry = false;
                    }
                    if (hardBreak || s == null || breakNow) {
                        // No spacer is appended when the row already ends in one.
                        if (!hardBreak && !(last2 instanceof Spacer) ) {
                            last2 = Item.setNext(last2, new Spacer(r));
                            last2.measure(slack, 0, ascent);
                        }
                        Item.setNext(last2, null);
                        ItemRow record = new ItemRow(spaceMark == null ? last2 : spaceMark);
                        if (hardBreak && result != 3 || lineAlignment != 8 && lineAlignment != 16) {
                            record.layoutItems(r, lineAlignment, Math.max(0, maxWidth));
                        }
                        else
                            record.layoutItems(r, r ? (byte) 2 : (byte) 1, maxWidth);
                        // Switched only after layoutItems, so the current row keeps the old
                        // direction and alignment and the new ones start with the next row.
                        r = nextReversed;
                        lineAlignment = nextAlignment;
                        flow.add(record);
                        hardBreak = false;
                        spaceMark = null;
                        slack = !complex ? 5000 : maxWidth;
                    }
                }
            }
            flow.layout.getPreferredSize();
            flow.built = true;
            return flow;
        }
    }

    public final byte getGravity()
    {
        return format.getAlignment();
    }

    /**
     * Subtracts each item's slot count from offset until an item holds what is left; a remainder
     * equal to an item's count stays in that item, at its end. Example: items of 3 and 4 slots and
     * offset 5 give the second item with 2 left, and an offset past the row lands at the end of
     * the last item.
     */
    public final Placement caretAt(int lineIndex, int offset)
    {
        ItemRow row = (ItemRow)get(lineIndex);
        Item curr = row.first;
        int left = offset;
        while (curr != null) {
            if (left <= curr.getSlotCount())
                break;
            else {
                left -= curr.getSlotCount();
                if (curr.next == null) {
                    left = curr.getSlotCount();
                    break;
                }
            }
            curr = curr.next;
        }

        // A row without items yields a default Placement. The offset field is then set to the row
        // index and count to the requested row offset.
        Placement c = curr != null ? curr.getEndPlacement(left, curr.layoutRect) : new Placement();
        c.offset = lineIndex;
        c.count = offset;
        return c;
    }

    /**
     * Finds the row under the point, then the item whose layout box spans x measured from the left
     * margin, summing the slots of earlier items. When no box contains x, the first or last item
     * is chosen by direction, alignment and the side of the first item's box the point falls on.
     */
    public final Placement hitTest(Point p)
    {
        Rectangle bounds = new Rectangle();
        int lineIndex = layout.findItemAt(p.x, p.y, bounds, false);
        ItemRow row = (ItemRow)get(lineIndex);
        int offset = 0;
        Item curr = row.first;
        int hitX = p.x - format.getLeftMargin();
        Rectangle box;
        while (curr != null) {
            box = curr.layoutRect;
            if (Range.inRange(hitX, box.x, box.getRight())) { /* straight hit */
                break;
            }
            else if (curr.next == null) { /* no item hit: take the first or the last item */
                Item aim = row.first;
                if (format.isReversed()) {
                    if (format.getAlignment() != 1 ) {
                        if (hitX >= aim.layoutRect.getRight()) {
                            curr = row.first;
                        }
                        else
                            curr = Item.getLast(aim);
                    }
                    else {
                        if (hitX <= aim.layoutRect.x) {
                            curr = row.first;
                        }
                        else
                            curr = Item.getLast(aim);
                    }
                }
                else {
                    if (format.getAlignment() != 2) {
                        if (hitX <= aim.layoutRect.x) {
                            curr = row.first;
                        }
                        else
                            curr = Item.getLast(aim);
                    }
                    else {
                        if (hitX >= aim.layoutRect.getRight()) {
                            curr = row.first;
                        }
                        else
                            curr = Item.getLast(aim);
                    }
                }
                // The first item starts the line, so none of the skipped slots come before it.
                if (curr == row.first)
                    offset = 0;
                break;
            }
            // Slots of items passed over make offset the start of the next item within the row.
            offset += curr.getSlotCount();
            curr = curr.next;
            if (curr == null)
                break;
        }
        Placement c = curr != null ? curr.getStartPlacement(hitX, curr.layoutRect) : new Placement();
        c.offset = lineIndex;
        // The item-relative count from getStartPlacement is shifted by the preceding slots to
        // become row-relative.
        c.count += offset;
        return c;
    }

    /**
     * Returns the name of the source whose item lies under the point. Failing that, it returns the
     * name of any item on that row that is narrower than 15 and has an edge within 10 of x. A row
     * index outside 0..size()-1 gives null.
     */
    public final String getTextAt(Point p)
    {
        Point pointer = p;
        TextFlow tf = this;
        Rectangle bounds = new Rectangle();
        Source hit = null;
        int tlineIndex;
        if (Range.inRange(tlineIndex = tf.layout.findItemAt(pointer.x, pointer.y, bounds, true), 0, tf.size() - 1)) {
            ItemRow tline = (ItemRow)tf.get(tlineIndex);
            Item titem = tline.first;
            int thitX = pointer.x - tf.format.getLeftMargin();
            for (; titem != null; titem = titem.next) {
                if (Range.inRange(thitX, titem.layoutRect.x, titem.layoutRect.getRight())) {
                    hit = titem.source;
                    break;
                }
            }
        }
        Source src = hit;
        if (hit != null && src.getName() != null) {
            return src.getName();
        }

        /* no direct hit: accept a narrow item close to the point */
        Rectangle brect = new Rectangle();
        int lineIndex;
        if (Range.inRange(lineIndex = layout.findItemAt(p.x, p.y, brect, true), 0, size() - 1)) {
            ItemRow line = (ItemRow)get(lineIndex);
            Item item = line.first;
            int hitX = p.x - format.getLeftMargin();
            for (; item != null; item = item.next) {
                int distance = Math.min(Math.abs(hitX - item.layoutRect.x), Math.abs(hitX - item.layoutRect.getRight()));
                Source isrc;
                if (item.source != null && (isrc = item.source).getName() != null && distance  < 10 && item.layoutRect.width < 15)
                    return item.source.getName();
            }
        }
        return null;
    }

    public final Dimension getSize()
    {
        return new Dimension(0, format.getLineSpacing());
    }

    public final int hitIndex(Point p, Point pastEnd)
    {
        Rectangle bounds = new Rectangle();
        return layout.findItemAt(p.x, p.y, bounds, false);
    }

    /**
     * Turns a flow-wide slot offset into a row and an offset inside it, counting only items that
     * have a source. Example: rows with sourced items of 4 and 3 slots and offset 5 give
     * Location(1, 1). An offset past the end gives the last row and its total counted slots.
     */
    public final Location locate(int hitObjectOffset)
    {
        Enumeration e = items();
        boolean found = false;
        int countMoveable = 0;
        int row = 0;
        for (; !found && e.hasMoreElements(); ++row) {
            ItemRow line = (ItemRow)e.nextElement();
            Item item = line.first;
            countMoveable = 0;
            while (item != null) {
                if (item.source != null)
                    if (hitObjectOffset  < item.getSlotCount()) {
                        found = true;
                        countMoveable += hitObjectOffset;
                        break;
                    }
                    else {
                        hitObjectOffset -= item.getSlotCount();
                        countMoveable += item.getSlotCount();
                    }
                item = item.next;
            }
        }
        // The for step has already moved row one past the matching row, hence the -1.
        return new Location(-1 + row, countMoveable);
    }

    /**
     * Keeps the row's vertical extent from the layout and replaces the horizontal extent with the
     * content width between the margins.
     */
    public final Rectangle getLineBounds(int line)
    {
        Rectangle bounds = layout.getItemRect(line);
        bounds.x	= format.getLeftMargin();
        bounds.width = getLayout().width - format.getLeftMargin() - format.getRightMargin();
        return bounds;
    }

    /**
     * Adds the slot totals of every row before line to ofs. Example: rows of 4 and 3 slots give
     * offsetOfLine(1, 1) = 5.
     */
    public final int offsetOfLine(int line, int ofs)
    {
        int count = ofs;
        int i = 0;
        while (i < line) {
            count += ((ItemRow)get(i++)).getSlotCount();
        }
        return count;
    }

    /**
     * Width is that of the widest row; height is the whole content height including line spacing
     * as measured by the layout.
     */
    public final Dimension getPreferredWidth() /* without margins */
    {
        Dimension dim = new Dimension(0, getLayout().height);
        Enumeration e = items();
        while (e.hasMoreElements()) {
            ItemRow row = (ItemRow)e.nextElement();
            dim.width = Math.max(dim.width, row.getLayout().width);
        }
        return dim;
    }

    public final Dimension getLayout() /* including margins */
    {
        Dimension dim = layout.getContentSize();
        dim.addSize(format.getLeftMargin() + format.getRightMargin(), 0);
        return dim;
    }

    private int getHorizontalInset()
    {
        return format.getLeftMargin() + format.getRightMargin();
    }

    public final boolean isBuilt()
    {
        return built;
    }

    public final boolean isHorizontal()
    {
        return false;
    }

    public final boolean isNoWrap()
    {
        return true;
    }

    public final boolean isReversed()
    {
        return format.isReversed();
    }

    /**
     * Rows are drawn downward from start, with x moved right by the left margin, advancing by each
     * row's height plus the line spacing. Drawing begins at the first row whose bottom passes the
     * clip top and returns at the first row starting at or below the clip bottom.
     */
    public final void paintAt(Graphics g, Point start)
    {
        Enumeration e = items();
        Point itemLoc = new Point(start.x + format.getLeftMargin(), start.y);
        Rectangle clip = LayoutHelper.clipOf(g);
        boolean skipped = false;
        while (e.hasMoreElements()) {
            ItemRow line = (ItemRow)e.nextElement();
            /* lines above the clip are not painted */
            if (!skipped && line.getLayout().height > clip.y - itemLoc.y)
                skipped = true;
            if (skipped) {
                if (itemLoc.y >= clip.getBottom())
                    return;
                Point p = itemLoc;
                Graphics cg = g;
                ItemRow row = line;
                Item item = row.first;
                while (item != null) {
                    item.paint(cg, p);
                    item = item.next;
                }
            }
            itemLoc.translate(0, line.size.height + format.getLineSpacing());
        }
    }

    /**
     * Draws like paintAt but passes the span list to each item and consumes it by the item's slot
     * count, so the first span always matches the next item drawn. The list is used up as it goes
     * and cannot be reused for another pass.
     */
    public final void drawWithHighlight(Graphics g, Point start, SpanList spans)
    {
        Enumeration e = items();
        Point itemLoc = new Point(start.x + format.getLeftMargin(), start.y);
        Rectangle clip = LayoutHelper.clipOf(g);
        boolean skipped = false;
        while (e.hasMoreElements()) {
            ItemRow line = (ItemRow)e.nextElement();
            /* lines above the clip are not painted */
            if (!skipped && line.getLayout().height > clip.y - itemLoc.y)
                skipped = true;
            if (skipped) {
                if (itemLoc.y >= clip.getBottom())
                    return;
                SpanList live = spans;
                Point p = itemLoc;
                Graphics cg = g;
                ItemRow row = line;
                Item item = row.first;
                while (item != null) {
                    item.paint(cg, p, live);
                    live.consume(item.getSlotCount());
                    item = item.next;
                }
            }
            else
                spans.consume(line.getSlotCount());
            itemLoc.translate(0, line.size.height + format.getLineSpacing());
        }
    }
}
