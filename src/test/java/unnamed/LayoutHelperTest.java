/*
 * Checks how LayoutHelper shares out spare extent over four 5 by 5 rectangles. Placing them all at
 * once with setExtentAll must match placing each one alone with distributeExtent. Empty input must
 * be accepted, and mode 8 must hand out the remainder in steps. xs renders each rectangle as
 * x+width so that placements compare as strings.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Test;

import app.ui.Rectangle;

/** LayoutHelper: spreading (8) and filling (16) a spare extent over the items of a row or column. */
public class LayoutHelperTest {

    private static Vector rects(int count) {
        Vector v = new Vector();
        for (int i = 0; i < count; i++) {
            v.addElement(new Rectangle(0, 0, 5, 5));
        }
        return v;
    }

    private static String xs(Vector v) {
        String s = "";
        for (int i = 0; i < v.size(); i++) {
            Rectangle r = (Rectangle) v.elementAt(i);
            s += r.x + "+" + r.width + " ";
        }
        return s.trim();
    }

    @Test
    public void distributeExtentPlacesEachItemAsTheWholeRowIs() {
        // Every extent from 0 to 12 is tried with both modes, 8 and 16, so the cases include
        // remainders that 4 does not divide.
        for (int extent = 0; extent <= 12; extent++) {
            for (byte align = 8; align <= 16; align += 8) {
                Vector all = rects(4);
                LayoutHelper.setExtentAll(all, extent, align);
                Vector each = rects(4);
                for (int i = 0; i < 4; i++) {
                    LayoutHelper.distributeExtent((Rectangle) each.elementAt(i), 4, i, extent, align);
                }
                assertEquals(xs(all), xs(each));
            }
        }
    }

    @Test
    public void fillOverNoItemsLeavesNothingToDo() {
        LayoutHelper.setExtentAll(new Vector(), 10, (byte) 16);
        LayoutHelper.setOffsetAll(new Vector(), 10, (byte) 16);
        // There are no assertions, so the test passes only if none of these calls throws on zero
        // items.
        LayoutHelper.distributeExtent(new Rectangle(), 0, 0, 10, (byte) 16);
    }

    @Test
    public void justifySpreadsRemainderOneStepAtATime() {
        Vector row = rects(4);
        LayoutHelper.setExtentAll(row, 11, (byte) 8);
        // With an extent of 11 over four items, the positions step by 4, 4 and then 3, and each
        // width stays 5.
        assertEquals("0+5 4+5 8+5 11+5", xs(row));
        Vector column = rects(4);
        LayoutHelper.setOffsetAll(column, 11, (byte) 8);
        String ys = "";
        for (int i = 0; i < 4; i++) {
            ys += ((Rectangle) column.elementAt(i)).y + " ";
        }
        assertEquals("0 4 8 11", ys.trim());
    }
}
