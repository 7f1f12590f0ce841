/*
 * Tests GridLayout's item rectangles, content size and hit lookup. Each grid is built by the
 * helper from the constructor values 10 and 20, a fixed item count and an extent. The expected
 * rectangles show these as each item's width and height.
 */
package app.layout;

import static org.junit.Assert.assertEquals;

import app.ui.Dimension;
import java.util.Vector;
import org.junit.Test;

public class GridLayoutTest {

    private static GridLayout grid(LayoutParams params, int count, int extent) {
        GridLayout g = new GridLayout(params, 10, 20);
        g.setFixedCount(count);
        g.setExtent(extent);
        return g;
    }

    @Test
    public void itemRectsCoverTheWholeRange() {
        // Extent 10 fits one 10-wide item per line, so items 0 to 2 stack at y 0, 20 and 40, and
        // the third is (0,40,10,20).
        Vector rects = grid(DefaultLayoutParams.createWithSize(false, 0, (byte) 4), 3, 10).getItemRects(0, 2);
        assertEquals(3, rects.size());
        assertEquals("(0,40,10,20)", rects.elementAt(2).toString());
    }

    @Test
    public void reversedWrappedItemRectsAgreeWithGetItemRect() {
        // Vertical, wrapping and reversed params with gravity 1 and an empty size; the bulk
        // getItemRects must agree with getItemRect for all four items.
        GridLayout g = grid(new LayoutParams() {
            public byte getGravity() {
                return 1;
            }

            public Dimension getSize() {
                return new Dimension();
            }

            public boolean isHorizontal() {
                return false;
            }

            public boolean isNoWrap() {
                return false;
            }

            public boolean isReversed() {
                return true;
            }
        }, 4, 30);
        Vector rects = g.getItemRects(0, 3);
        assertEquals(4, rects.size());
        for (int i = 0; i < 4; i++)
            assertEquals(g.getItemRect(i).toString(), rects.elementAt(i).toString());
    }

    @Test
    public void extentNarrowerThanAnItemGivesOneItemPerLine() {
        // Extent 5 is narrower than the 10-wide item, yet each line still holds one item: three
        // lines of 20 give height 60, and y 45 falls in the third line, 40 to 60.
        GridLayout g = grid(new DefaultLayoutParams(false, new Dimension(), (byte) 1, false, false), 3, 5);
        assertEquals(60, g.getContentSize().height);
        assertEquals(2, g.findItemAt(0, 45, false));
    }
}
