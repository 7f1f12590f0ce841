/*
 * Arranges one row of linked items. layoutItems sums the items' measured sizes, picks a start x or
 * spreads spare width by the alignment code, orders the items against the row direction, and sets
 * each layoutRect. paintAt paints the items in link order, and getSlotCount adds up their slot
 * counts.
 */
package textflow;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import app.ui.Dimension;
import app.ui.Point;
import app.ui2.TitledPanel;

public
class ItemRow
   implements TitledPanel {
  Item       first;

  public ItemRow(Item first) {
    this.first = first;
    this.size = new Dimension();
  }

  public final
  void layoutItems(boolean reversed, byte horizontalAlignment, int width) {
		if (first == null) return ;

   int extraSpaceSum = 0;
		// compute width, max item height and spacing units
    for (Item  i = first; i != null; i = i.next) {
      // Widths are added onto size as it stands, from the Dimension made in the one-argument
      // constructor; the row height becomes the tallest item's height.
      size.width += i.itemWidth;
      size.height = Math.max(i.itemHeight + Math.abs(0),
			                       size.height);
      extraSpaceSum += i.spacing;
    }
   final int slack;
   int x;
   int spacePerUnit;
   int leftOver;
    // slack is negative when the items are wider than width. Alignment 1 starts at 0, 2 at slack
    // and 4 at half of slack; unknown codes keep x at 0.
    slack        = width - size.width;
    x            = 0;
    spacePerUnit = 0;
    leftOver     = 0;
    switch (horizontalAlignment) {
      case 1:
        x = 0;
      break;
      case 2:
        x = slack;
      break;
      case 4:
        x = slack >> 1;
      break;
      case 8:
      case 16:
        // spread the slack over the spacing units
        if (extraSpaceSum > 0) {
          // Example: width 100, item widths 30 and 40 and spacing units summing to 4 give slack
          // 30, spacePerUnit 7 and leftOver 2; an item with spacing 2 then widens by 7 * 2 + 2 * 2
          // / 4 = 15.
          spacePerUnit = slack / extraSpaceSum;
          leftOver     = slack % extraSpaceSum;
        }
        // Justified rows claim the full width even when no item has spacing units, and in that
        // case the slack stays unused.
        size.width = width;
        x = 0;
      break;
      default:
      break;
		}
    // runs of items against the row direction are reversed
   final Vector ordered;
   int sidebarOffset;
    ordered = new Vector(10);
    sidebarOffset = 0;
    // Example with A and D in the row direction and B and C against it: A gives [A], B goes in at
    // index 1, C also at index 1, giving [A, C, B], and D is appended, giving [A, C, B, D].
    for (Item i = first; i != null; i = i.next) {
      // Items whose direction matches the row's are appended; a run of the others is inserted in
      // reverse ahead of them.
      if (i.reversed == reversed) {
        sidebarOffset = 0;
        ordered.addElement(i);
      }
      else
        ordered.insertElementAt(i, ordered.size() - sidebarOffset++);
    }
   Enumeration e;
   Item i;
   int finalWidth;
    e = ordered.elements();
    if (!reversed) {
      while (e.hasMoreElements()) {
        finalWidth = (i = (Item)e .nextElement()).itemWidth;
        if (spacePerUnit > 0 || leftOver > 0)
          finalWidth += spacePerUnit * i.spacing
                        + i.spacing * leftOver / extraSpaceSum;
        i.layoutRect.setBounds( x ,
                                (size.height - i.itemHeight) >> 1 ,
                                finalWidth ,
                                i.itemHeight );
        x += finalWidth;
      } // while not end
      return;
    } // not reversed
    // Reversed rows are laid out from the right edge toward the left.
    x += size.width;
    while (e.hasMoreElements()) {
      finalWidth = (i = (Item)e .nextElement()).itemWidth;
      if (spacePerUnit > 0 || leftOver > 0)
        finalWidth += spacePerUnit * i.spacing
                      + i.spacing * leftOver / extraSpaceSum;
      // x moves left before each item is placed, so the first item in order ends at the right
      // edge.
      x -= finalWidth;
      i.layoutRect.setBounds( x ,
                              (size.height - i.itemHeight) >> 1 ,
                              finalWidth ,
                              i.itemHeight );
    } // while not end
  }

  public final
  Dimension getLayout() {return size;}

  public final
  void paintAt(Graphics g, Point p) {
    for (Item i = first; i != null; i = i.next)
      i.paint(g, p);
  }

  protected Dimension size;

  public final
  int getSlotCount() {
   Item c;
   int  result;
    result = 0;
    for (c = first; c != null; c = c.next)
       result += c.getSlotCount();
    return result;
  }

public ItemRow() {}

//Helper Methods
public static void reverse(final Vector v) {
 // Swaps elements from both ends toward the middle; an empty or one-element vector is left
 // unchanged.
 int    m   = v.size() - 1;
 Object swap = null;
  for (int i = 0;
           i < m;
         ++i, --m)
  {
    swap = v.elementAt(i);
    v.setElementAt(v.elementAt(m), i);
    v.setElementAt(swap, m);
  }
}

}
