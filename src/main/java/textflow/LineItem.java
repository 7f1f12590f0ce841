/*
 * Draws a horizontal black rule whose width comes from its LineSource and whose height is fixed at
 * 10. Both placements use the top-left corner of the given rectangle, with its height and a count
 * of 0.
 */
package textflow;

import javax.microedition.lcdui.Graphics;

import app.ui.Color;
import app.ui.Point;
import app.ui.Rectangle;
import unnamed.LayoutHelper;

public final
class LineItem extends Item {

  public LineItem(LineSource source, boolean reversed) {
    super(source, reversed);
  }

  public final
  void paint(Graphics screen, Point origin) {
    final int y;
    final int x;
    // The line sits at the vertical centre that layoutRect reports, offset by the paint origin,
    // and runs itemWidth pixels to the right.
    y = origin.y +
        layoutRect.getCenterY(true);
    x = origin.x +   layoutRect.x;
    LayoutHelper.drawLine(screen,
                          x, y,
                          x + itemWidth, y,
                          Color.BLACK, 0);
  }

  public final
  int measure(int maxWidth, int splitBehavior, int maxHeight) {
   LineSource s;
    s = (LineSource)source;
    itemWidth = s.width;
    itemHeight = 10;
    // Only a line wider than maxWidth with splitBehavior 0 is refused; a non-zero splitBehavior
    // accepts it without shrinking itemWidth.
    if (s.width > maxWidth)
      if (splitBehavior != 0)
        return 1;
      else
        return 0;
    else
      return 1;

  }

  public final
  Placement getStartPlacement(int x, Rectangle writing) {
   Placement createdByMe;
    createdByMe = new Placement();
    createdByMe.bounds = writing.getTopLeft();
    createdByMe.count  = 0;
    createdByMe.height = writing.height;
    return createdByMe;
  }

  public final
  Placement getEndPlacement( int offset, Rectangle     wRect)
  {
   Placement createdByMe;
    createdByMe = new Placement();
    createdByMe.bounds = wRect.getTopLeft();
    createdByMe.count  = 0;
    createdByMe.height = wRect.height;
    return createdByMe;
  }

  public final
  int getSlotCount() {
    return 1;
  }

}
