/*
 * Checks Rectangle union and intersection on boxes written as (x,y,width,height), as the toString
 * results show.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RectangleTest {

    @Test
    public void unionWithABoxToTheLeftAndAboveKeepsBoth() {
        Rectangle r = new Rectangle(10, 10, 10, 10);
        // The union runs from the small box's corner (0,0) to the first box's far corner (20,20).
        r.union(new Rectangle(0, 0, 5, 5));
        assertEquals("(0,0,20,20)", r.toString());
    }

    @Test
    public void boxesSharingAColumnOrRowIntersect() {
        Rectangle r = new Rectangle(0, 0, 10, 10);
        // Column 9 is the last one of a box at x 0 with width 10, so a single shared column or row
        // counts as intersecting.
        assertTrue(r.intersects(new Rectangle(9, 0, 10, 10)));
        assertTrue(r.intersects(new Rectangle(0, 9, 10, 10)));
        Rectangle one = new Rectangle(5, 5, 1, 1);
        assertTrue(one.intersects(one));
    }
}
