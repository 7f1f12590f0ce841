/*
 * Result record for a placement: an offset, a slot count, a height and a corner point, all cleared
 * by reset.
 */
package textflow;

import app.ui.Point;

public final
class Placement {
  public int   offset;
  public int   count;
  public int   height;
  public Point bounds;

  public Placement() {
    super();
    reset();
  }

  public final
  void reset() {
    offset = 0;
    count  = 0;
    height = 0;
    bounds = new Point();
  }

}
