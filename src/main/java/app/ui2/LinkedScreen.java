package app.ui2;

import app.ui.Rectangle;
import javax.microedition.lcdui.Graphics;

// Represents a screen in a singly-linked-list stack of screens (modal dialogs)
// using panel objects.

public class LinkedScreen extends Panel {

  private LinkedScreen next = null;


  /**
   * The active screen hands the active slot to its next screen. Any other screen is unlinked from
   * the chain below the active one and the area is repainted.
   */
  public final boolean dismiss() {
    if (owner == null)
      return false;

    LinkedScreen top;
    if ((top = owner.getActivePanel()) == this) {
      if (hasNext())
        owner.setActivePanel(next);
      else
        owner.setActivePanel(null);
    } else {
      // Walks the chain from the active screen; when this screen is not in the chain, the links
      // are left unchanged.
      while (top.hasNext()) {
        if (top.next == this) {
          if (top.next.hasNext())
            top.next = top.next.next;
          else
            top.next = null;
          break;
        }
        top = top.next;
      }
      repaintBounds();
    }

    if (isShown())
      hideNotify();
    if (hasNext()) {
      owner.serviceRepaints();
    }
    onDetach();
    next = null;
    owner = null;
    return true;
  }


  public final boolean showOn(ScreenCanvas2 canvas) {
    if (canvas == null)
      return false;

    LinkedScreen top;
    // Dismisses every screen above this one, or the whole stack when this screen is not in it,
    // before this screen becomes active.
    if ((top = canvas.getActivePanel()) != this) {
      setOwner(canvas);

      while (top != null && top != this) {
        LinkedScreen child = top;
        top = top.next;
        child.dismiss();
      }
      canvas.setActivePanel(this);
    }
    return true;
  }


  public final boolean showOn2(ScreenCanvas2 canvas) {
    if (canvas == null)
      return false;

    LinkedScreen top;
    if ((top = canvas.getActivePanel()) != this) {
      setOwner(canvas);
      // Stacks this screen on top of the current one without dismissing it; the screen underneath
      // keeps painting first and adds to the content bounds. A screen already lower in the stack
      // is unlinked from its place first.
      for (LinkedScreen s = top; s != null; s = s.next)
        if (s.next == this)
          s.next = next;
      next = top;
      canvas.setActivePanel(this);
    }
    canvas.serviceRepaints();
    return true;
  }


  public final LinkedScreen getNext() {
    return next;
  }


  @Override
  public final Rectangle getContentBounds() {
    Rectangle area = super.getContentBounds();

    if (next != null)
      area.union(next.getContentBounds());
    return area;
  }


  @Override
  public boolean isModal() {
    return false;
  }


  public final boolean hasNext() {
    return next != null;
  }


  @Override
  protected void onDismiss() {
  }


  @Override
  public final void paint(Graphics g) {
    // Screens lower in the stack are painted first, so this screen draws on top of them.
    if (hasNext())
      next.paint(g);

    super.paint(g);
  }


  @Override
  protected void showNotify() {
    super.showNotify();
    FocusManager.refreshFocus();
  }

}
