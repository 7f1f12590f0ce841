/*
 * Checks how FlowLayout places identical 10 by 10 items in an extent of 25. It covers the
 * rectangles returned for an index range or a single index, the content height, and which index a
 * point maps to. Each check runs with the horizontal flag off and on.
 */
package app.layout;

import static org.junit.Assert.assertEquals;

import app.ui.Dimension;
import app.ui.Point;
import app.ui2.TitledPanel;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import org.junit.Test;

/** Wrapping flow layouts of 10 by 10 cells in an extent of 25: rows (or columns) of three. */
public class FlowLayoutTest {

    /**
     * Each item reports a fixed 10 by 10 size and paints nothing, so placement depends only on the
     * size, the spacing and the extent.
     */
    private static FlowLayout layout(boolean horizontal, Dimension spacing, int count) {
        FlowLayout f = new FlowLayout(new DefaultLayoutParams(horizontal, spacing, (byte) 1, false, false));
        ItemList items = new ItemList();
        for (int i = 0; i < count; i++)
            items.add(new TitledPanel() {
                public Dimension getLayout() {
                    return new Dimension(10, 10);
                }

                public void paintAt(Graphics g, Point p) {
                }
            });
        f.setItems(items);
        f.setExtent(25);
        return f;
    }

    @Test
    public void itemRectsIncludeTheFirstAndTheLastRow() {
        FlowLayout f = layout(false, new Dimension(), 5);
        // Both ends of the range 0 to 4 are included, so five rectangles come back, covering the
        // first and the last row.
        Vector rects = f.getItemRects(0, 4);
        assertEquals(5, rects.size());
        assertEquals("(0,0,10,10)", rects.elementAt(0).toString());
        assertEquals("(10,10,10,10)", rects.elementAt(4).toString());
        // A range that starts mid-row begins at that item's own position, (10,0), not at the start
        // of its row.
        assertEquals("(10,0,10,10)", f.getItemRects(1, 3).elementAt(0).toString());
        assertEquals(20, f.getContentSize().height);
        Vector columns = layout(true, new Dimension(), 5).getItemRects(0, 4);
        assertEquals("(10,10,10,10)", columns.elementAt(4).toString());
    }

    @Test(timeout = 5000)
    public void itemRectOnTheLastRowAndAtAColumnStart() {
        assertEquals("(0,10,10,10)", layout(false, new Dimension(), 3).getItemRect(2).toString());
        assertEquals("(10,0,10,10)", layout(true, new Dimension(), 3).getItemRect(2).toString());
    }

    @Test
    public void hitTestReturnsTheNearestItemOfAnyRow() {
        FlowLayout rows = layout(false, new Dimension(1, 0), 7);
        assertEquals(0, rows.findItemAt(5, 5, false));
        assertEquals(3, rows.findItemAt(5, 15, false));
        // Point (27,15) lies right of the second row's cells, yet it still maps to item 5, the
        // nearest item on that row, rather than to no item.
        assertEquals(5, rows.findItemAt(27, 15, false));
        assertEquals(6, rows.findItemAt(5, 25, false));
        // With the flag set, the spacing moves to the other axis, and the transposed points give
        // the same indices.
        FlowLayout columns = layout(true, new Dimension(0, 1), 7);
        assertEquals(3, columns.findItemAt(15, 5, false));
        assertEquals(5, columns.findItemAt(15, 27, false));
        assertEquals(6, columns.findItemAt(25, 5, false));
    }
}
