/*
 * Abstract piece of a laid-out line, chained into a singly linked list through next. The static
 * helpers walk that list, and subclasses supply measuring, painting, placements and slot counts.
 */
package textflow;

import javax.microedition.lcdui.Graphics;

import app.ui.Point;
import app.ui.Rectangle;

public abstract
class Item {
                Source      source;
                Rectangle   layoutRect;
                Item        next;

public static
Item setNext(Item previous, Item c) {
  // Returning c lets a caller build a chain with repeated calls, starting from a null previous.
  if (previous != null)  previous .next = c;
  return c;
}

public static
Item getLast(Item begin) {
 Item result;
  result = begin;
  // Gives null for a null begin, else the item whose next is null.
  for (Item c = begin; c != null; c = c.next)
     result = c;
  return result;
}

public static
Item findPrevious(Item begin, Item findThisNext) {
 Item result;
  result = begin;
  // Gives the item whose next is findThisNext, or null when there is none; a null findThisNext
  // yields the last item.
  while (result != null &&
         result .next != findThisNext)
    result = result.next;
  return result;
}

boolean reversed;
int textStart;
int textEnd;
int spacing;
int itemWidth;
int itemHeight;

public
Item() {
  this(null, 0, 0, false);
}

public
Item(Source source, int textStart, int textEnd, boolean reversed) {
  super();
  this.source = source;
  this.textStart = textStart;
  this.textEnd = textEnd;
  this.spacing = 0;
  this.reversed = reversed;
  this.itemHeight = 0;
  this.itemWidth = 0;
  this.layoutRect = new Rectangle();
  this.next = null;
}

public
Item(Source source, boolean reversed) {
  this(source, 0, 0, reversed);
}

public abstract
void paint(Graphics screen, Point targetTL);

public void
paint(Graphics screen,
      Point targetTL,
      SpanList sidebars)
{
  // The sidebars are not used; this overload draws the same as the two-argument paint.
  paint(screen, targetTL);
}

public abstract
Placement getEndPlacement(int offset, Rectangle targetRect);

public abstract
Placement getStartPlacement(int x, Rectangle targetRect);

public abstract
int measure(int maxWidth, int splitBehavior, int maxHeight);

public abstract
int getSlotCount();
}
