/*
 * Invisible item: it paints nothing, keeps the width of 0 set by the Item constructor, and takes
 * the full height offered.
 */
package textflow;

import javax.microedition.lcdui.Graphics;

import app.ui.Point;
import app.ui.Rectangle;

public
class Spacer
      extends Item {

  public Spacer(boolean reversed) {
    super(null, reversed);
  }

  public final
  void paint(Graphics screen, Point origin) {
  }

  public
  int measure(int maxWidth, int splitBehavior, int maxHeight) {
    // It accepts whatever space is offered and returns 1 for any maxWidth and splitBehavior.
    itemHeight = maxHeight;
    return 1;
  }

  public final
  Placement getStartPlacement(int x, Rectangle writing) {
   // Both placements are the top-left corner of the writing rectangle, with its height and a count
   // of 0.
   Placement createdByMe;
    (createdByMe = new Placement())
       .bounds = writing.getTopLeft();
    createdByMe.count = 0;
    createdByMe.height = writing.height;
    return createdByMe;
  }

  public final
  Placement getEndPlacement(int offset, Rectangle writing) {
   Placement createdByMe;
    (createdByMe = new Placement())
       .bounds = writing.getTopLeft();
    createdByMe.count = 0;
    createdByMe.height = writing.height;
    return createdByMe;
  }

  public final
  int getSlotCount() {
    return 1;
  }

}
