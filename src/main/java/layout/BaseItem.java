/*
 * Base drawable item that starts visible; its padding stays null until setPadding first creates
 * it, and until then getPadding returns Padding.empty().
 */
package layout;

import app.ui.Padding;

public abstract
class BaseItem
										implements Drawable {
  private Padding   margins;

  protected boolean visible;
  private int width = 0;
  private int height = 0;

  public BaseItem() {
    visible = true;
  }

  public
  int getWidth() {
    return 0;
  }

  public
  int getHeight() {
    return 0;
  }

  public
  Padding getPadding() {
		return margins == null ? Padding.empty() : new Padding(margins);
  }

  public
  final void setPadding(int left, int top, int right, int bottom) {
    // All four sides are overwritten right after this, so the empty starting values never remain.
    if (margins == null) margins = Padding.empty();
		margins.left   = left;
		margins.top    = top;
		margins.right  = right;
		margins.bottom = bottom;
  }

}
