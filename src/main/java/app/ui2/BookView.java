/*
 * Shows a list of paragraph items laid out as text flows, with one current item (pageIndex) and a
 * caret placement inside it that keys and pointer events move. The key handler picks a behaviour
 * in this order: page mode steps whole items and wraps, an enabled cursor moves the caret, and
 * list mode steps items while letting the superclass scroll within long ones. Caret moves end in
 * gotoItem, which clamps the item, scrolls the target row into view and damages the old and new
 * item areas. The blinker then follows, and when highlighted the selection is extended. anchorX
 * keeps the column across vertical moves.
 */
package app.ui2;

import app.store.ListenerRegistry;
import app.ui.Point;
import app.ui.Range;
import app.ui.Rectangle;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import textflow.ItemRow;
import textflow.Location;
import textflow.Paragraph;
import textflow.Placement;
import textflow.TextFlow;

// Page- and line-based display of a text document with an optional cursor.
public final class BookView extends PagedView {

  /**
   * pageMode makes up/down cycle items with wraparound and turns off the 1/3/7/9 keys. tapped
   * records whether the last press in list mode hit the item that was already current.
   */
  private boolean highlighted = false, cursorEnabled = true,
          tapped, // set if tap in effect
          pageMode;
  /**
   * Painted over the current item in paintItem only while active; focus and setCursorEnabled start
   * and stop it.
   */
  private Blinker cursor = new Blinker(this);
  /**
   * Caret within the current item's flow: offset indexes a row (an ItemRow), count the slot within
   * it, and bounds are relative to that row's rectangle.
   */
  private Placement position = new Placement();
  private Decoration focusSkin;
  /**
   * anchorX is the preferred caret column: horizontal moves and taps set it, while up/down moves
   * through moveCursorTo read it without changing it, so a run of vertical moves keeps one column.
   */
  private int pageIndex = 0, anchorX = 0;
  private Selection selection = new Selection(this);

  public BookView() {
    this(null, null);
  }


  public BookView(ScrollBar horizontal, ScrollBar vertical) {
    super(null, vertical);
  }


  /**
   * refresh(true) also sends the view back to the first item and resets the caret when the
   * superclass refresh succeeds.
   */
  public final void enablePageMode(boolean mode) {
    pageMode = mode;
    refresh(true);
  }


  /**
   * Turning highlighting on starts a selection at the caret; turning it off clears the selection.
   */
  public final void setHighlighted(boolean value) {
    if (highlighted == value)
      return;

    highlighted = value;
    updateSelection(true);
  }


  @Override
  protected final void onLayoutChanged() {
    // The document offset of the top visible row is captured before the superclass relayout,
    // because line and offset indices change with the new layout; selectAt then puts the caret
    // at that offset.
    Location loc = getTopLocation();
    int offset = lineOffset(loc.line, loc.offset, 0);
    super.onLayoutChanged();
    selectAt(loc.line, offset, (byte) 2);
  }


  public final void clearSelection() {
    selection.items.clear();
    selection.offsets.clear();

    repaintBounds();
  }


  /**
   * Adds the current row's top-left to the caret bounds, giving view-local coordinates. With setX
   * the x becomes anchorX, so vertical moves aim at the remembered column rather than the caret's
   * current x.
   */
  private Point cursorPoint(boolean setX) {
    Point pt = new Point(position.bounds);
    if (setX) {
      pt.x = anchorX;
    }
    pt.add(getItemRect(pageIndex, position.offset).getTopLeft());
    return pt;
  }


  public final int getPageIndex() {
    return pageIndex;
  }


  /**
   * Turns the row index and slot into an offset within the current item.
   */
  public final int getCursorOffset() {
    return lineOffset(pageIndex, position.offset, position.count);
  }


  /**
   * Returns 0 when the item has no flow, which is the same value as the start of an item.
   */
  private int lineOffset(int pageIndex, int offset, int line) {
    TextFlow flow = getEntry(pageIndex, true);
    if (flow != null) {
      return flow.offsetOfLine(offset, line);
    }
    return 0;
  }


  public final boolean isCursorEnabled() {
    return cursorEnabled;
  }


  public final boolean isHighlighted() {
    return highlighted;
  }


  /**
   * List mode is bit 256 of the shared flags, set through setListMode.
   */
  private boolean isListMode() {
    return flags.hasFlag(256);
  }


  /**
   * Returns false for an invalid or empty view. Keys left unhandled after the break statements go
   * to the superclass.
   */
  @Override
  public final boolean handleKeyPressed(int button) {
    if (!isValid() || getItemCount() <= 0)
      return false;
    Rectangle bounds = getClipBounds();

      switch (button) {
        case Canvas.DOWN:
          if (pageMode) {
            if (pageIndex < getItemCount() - 1)
              gotoItem(pageIndex + 1, 0, (byte) 1);
            else
              gotoItem(0, 0, (byte) 1);

            return true;
          }

          if (cursorEnabled)
            return moveCursor(CURSOR_DOWN);

          // The probe point is 4/5 down the clip: with clip y 100 and height 200 it is y 260. If
          // the item there is at or before the current one and scrolling isn't at its end, the
          // superclass scrolls instead. Otherwise the next item becomes current (clamped at the
          // last).
          if (isListMode()) {
            int index = getIndexAt(new Point(bounds.getCenterX(false),
                bounds.y + (4 * bounds.height / 5)), null);
            if (index <= pageIndex
                && getPosition(false) != getMaxPosition(false))
              break;
            gotoPage(pageIndex + 1, (byte) 0);
            return true;
          }
          break;

        case Canvas.UP:
          if (pageMode) {
            if (pageIndex > 0)
              gotoItem(pageIndex - 1, 0, (byte) 1);
            else
              gotoItem(getItemCount() - 1, 0, (byte) 1);

            return true;

          }

          if (cursorEnabled)
            return moveCursor(CURSOR_UP);

          if (isListMode()) {
            // Mirror of DOWN with the probe 1/5 down, y 140 for the same clip. The previous item
            // is chosen once the first visible item is the current one or scrolling is at 0.
            int index = getIndexAt(new Point(
                bounds.getCenterX(false),
                bounds.y + (1 * bounds.height / 5)), null);
            if (index >= pageIndex && getPosition(false) != 0)
              break;
            gotoPage(pageIndex - 1, (byte) 0);
            return true;
          }
          break;

        case Canvas.RIGHT:
          if (cursorEnabled) {
            // In reversed flows the right key moves the caret logically left, so it still moves
            // right on screen.
            TextFlow flow = getEntry(pageIndex, true);
            if (flow.isReversed())
              moveCursor(CURSOR_LEFT);
            else
              moveCursor(CURSOR_RIGHT);

            return true;
          }
          break;

        case Canvas.LEFT:
          if (cursorEnabled) {
            TextFlow flow = getEntry(pageIndex, true);
            if (flow.isReversed())
              moveCursor(CURSOR_RIGHT);
            else
              moveCursor(CURSOR_LEFT);

            return true;
          }
          break;

        case Canvas.KEY_NUM3:
          // Page mode leaves these keys unhandled and skips the superclass.
          if (pageMode)
            return false;

          if (cursorEnabled)
            return moveCursor(CURSOR_TOP);

          // Mode 3 and mode 5 in gotoPage scroll only when the item lies outside the clip; mode 5
          // also aligns the item's bottom in windowed views.
          gotoPage(0, (byte) 3);
          return true;

        case Canvas.KEY_NUM9:
          if (pageMode)
            return false;

          if (cursorEnabled)
            return moveCursor(CURSOR_BOTTOM);

          gotoPage(getItemCount() - 1, (byte) 5);
          return true;

        case Canvas.KEY_NUM1: {
          if (pageMode)
            return false;

          if (cursorEnabled)
            return moveCursor(CURSOR_PAGETOP);

          // Without a caret, the top location is shown with mode 4 (row bottom aligned), and then
          // the item at the clip centre becomes current without scrolling.
          Location loc = getTopLocation();
          gotoItem(loc.line, loc.offset, (byte) 4);
          gotoPage(getIndexAt(getClipBounds()
              .getCenter(false), null), (byte) 0);
          return true;
        }

        case Canvas.KEY_NUM7: {
          if (pageMode)
            return false;

          if (cursorEnabled)
            return moveCursor(CURSOR_PAGEBOTTOM);

          Location loc = getBottomLocation();
          gotoItem(loc.line, loc.offset, (byte) 2);
          gotoPage(getIndexAt(getClipBounds()
              .getCenter(false), null), (byte) 0);
          return true;
        }

        default: break;
      }

    return super.handleKeyPressed(button);
  }


  /**
   * Direction codes used only within moveCursor's switch.
   */
  private static final byte CURSOR_RIGHT = 2, CURSOR_LEFT = 1, CURSOR_UP = 5,
      CURSOR_DOWN = 6, CURSOR_PAGETOP = 7, CURSOR_PAGEBOTTOM = 8,
      CURSOR_TOP = 9, CURSOR_BOTTOM = 10;


  /**
   * Works on local copies of item, row and slot. Horizontal, top and bottom moves fall through to
   * the shared placement at the end. Vertical moves hit-test a point just past the current row.
   * Returns false without a paragraph or flow, or on a left move at the very start.
   */
  private boolean moveCursor(byte dir) {
    Paragraph doc;
    TextFlow flow;
    ItemRow row;
    Placement p = null;
    int page = pageIndex, offset = position.offset, line = position.count;
    if ((doc = getItem(page)) == null
        || (flow = getEntry(page, true)) == null)
      return false;

    row = (ItemRow) flow.get(position.offset);

    switch (dir) {
      case CURSOR_RIGHT:
        int remaining = (line - (row.getSlotCount() - 1));
        if (remaining < 0) {
          line++;
        } else if (offset < flow.size() - 1) {
          offset++;
          line = remaining;
        } else if (page < getItemCount() - 1) {
          page++;
          offset = 0;
          line = remaining;
        }
        break;

      case CURSOR_LEFT:
        // From slot 0 the caret goes to the last slot of the previous row, or of the last row of
        // the previous item. At the start of the first item the caret is left untouched.
        if (line <= 0) {
          if (offset > 0) {
            offset--;
            line = ((ItemRow) flow.get(offset)).getSlotCount() - 1;
          } else if (page != 0) {
            page--;
            // flow is reassigned to the previous item so the row lookup below reads that item.
            offset = (flow = getEntry(page, true)).size() - 1;
            line = ((ItemRow) flow.getLast()).getSlotCount() - 1;
          } else {
            return false;
          }
        } else {
          line--;
        }
        break;

      case CURSOR_UP:
        Point pt = cursorPoint(true);
        Rectangle r = getItemRect(page, offset);

        // Above a non-first row the target y skips the line gap: with row top 120 and spacing 4, y
        // is 115. For the first row of a later item, one pixel up lands in the previous item. At
        // the first row of the first item, the break re-places the caret where it is.
        if (offset > 0) {
          pt.y = r.y - doc.getFormat().getLineSpacing() - 1;
        } else if (page > 0) {
          pt.y = r.y - 1;
        } else {
          break;
        }
        return moveCursorTo(pt);

      case CURSOR_DOWN:
        pt = cursorPoint(true);
        r = getItemRect(page, offset);

        // At the last row of the last item the break re-places the caret unchanged, so the key
        // still reports handled.
        if (offset < flow.size() - 1) {
          pt.y = r.getBottom() + doc.getFormat().getLineSpacing() + 1;
        } else if (pageIndex < getItemCount() - 1) {
          pt.y = r.getBottom() + 1;
        } else {
          break;
        }
        return moveCursorTo(pt);

      case CURSOR_PAGETOP:
        // The caret point is taken before scrolling and hit-tested afterwards. The result of
        // moveCursorTo is ignored, so these keys always count as handled.
        pt = cursorPoint(true);
        scrollTo(false, (byte) 4, 0);
        moveCursorTo(pt);
        return true;

      case CURSOR_PAGEBOTTOM:
        pt = cursorPoint(true);
        scrollTo(false, (byte) 5, 0);
        moveCursorTo(pt);
        return true;

      case CURSOR_TOP:
        scrollTo(false, (byte) 7, 0);
        offset = 0;
        line = 0;
        page = 0;
        break;

      case CURSOR_BOTTOM:
        scrollTo(false, (byte) 6, 0);
        page = getItemCount() - 1;
        offset = (flow = getEntry(page, true)).size() - 1;
        line = ((ItemRow) flow.getLast()).getSlotCount() - 1;
        break;
    }

    // Fetched again because page may have changed above.
    if ((flow = getEntry(page, true)) == null)
      return false;

    p = flow.caretAt(offset, line);
    position = p;
    // A horizontal or jump move defines a new preferred column.
    anchorX = p.bounds.x;
    // Mode 1 scrolls only when the caret row is outside the clip.
    gotoItem(page, offset, (byte) 1);
    cursor.moveTo(toRootPoint(cursorPoint(false)));
    if (highlighted)
      updateSelection(false);

    return true;
  }


  /**
   * Points above or below all items are clamped to the first or last item. The point is made
   * item-local on a copy before the hit test, and anchorX is left as it is.
   */
  private boolean moveCursorTo(Point pt) {
    int index = Range.clamp(getIndexAt(pt, new Point()), 0,
        getItemCount() - 1);
    TextFlow flow = getEntry(index, true);
    if (flow == null)
      return false;

    Point origin = getItemOrigin(index);
    pt = new Point(pt);
    pt.subtract(origin);

    position = flow.hitTest(pt);
    gotoItem(index, position.offset, (byte) 1);
    cursor.moveTo(toRootPoint(cursorPoint(false)));
    if (highlighted)
      updateSelection(false);

    return true;
  }


  @Override
  public final void onFocusGained() {
    if (cursorEnabled)
      cursor.startAt(toRootPoint(cursorPoint(false)));
  }


  @Override
  public final void onFocusLost() {
    if (cursorEnabled)
      cursor.stop();
  }


  @Override
  protected final TextFlow paintItem(Graphics g, int index, Point origin) {
    Paragraph doc = getItem(index);

    // In list mode the focus skin is painted behind the current item before its text.
    if (index == pageIndex && isListMode() && focusSkin != null) {
      Rectangle area = getItemArea(pageIndex);
      area.translateBack(area.x, area.y);
      area.translateBy(origin);

      focusSkin.paint(g, area);
    }

    TextFlow flow = super.paintItem(g, index, origin);

    if (index == pageIndex && cursor.isActive()) {
      // Position and height are refreshed on every paint of the current item, so the caret follows
      // relayouts.
      cursor.moveTo(toRootPoint(cursorPoint(false)));
      cursor.setHeight(position.height);

      cursor.paint(g);
    }

    return flow;
  }


  @Override
  protected final Selection getSelection() {
    return selection.normalize();
  }


  @Override
  public final void onChildEvent(Component sender,
      int code,
      int value) {
    // Each sender/code pair is registered before the key presses are dispatched and removed
    // afterwards. Events from the same source that arrive during that dispatch find a match here
    // and are dropped.
    if (ListenerRegistry.getInstance().hasListenerMatching(sender, code))
      return;

    if (code == 3 && sender == verticalBar && isListMode() && value != 0) {
      ListenerRegistry.getInstance().addListener(sender, code);
      // Scroll bar values map to keys: 3 up, 1 down, 7 top, 6 bottom, 4 page top, 5 page bottom;
      // other values do nothing.
      switch (value) {
        case 3:
          handleKeyPressed(Canvas.UP);
          break;

        case 1:
          handleKeyPressed(Canvas.DOWN);
          break;

        case 7:
          handleKeyPressed(Canvas.KEY_NUM3);
          break;

        case 6:
          handleKeyPressed(Canvas.KEY_NUM9);
          break;

        case 4:
          handleKeyPressed(Canvas.KEY_NUM1);
          break;

        case 5:
          handleKeyPressed(Canvas.KEY_NUM7);
          break;

      }
      ListenerRegistry.getInstance().removeListenerMatching(
          sender, code);
      return;
    }

    super.onChildEvent(sender, code, value);
  }


  @Override
  public final void onAnimationEvent(Object sender, int code) {
    // When a fling that was not aborted ends in list mode, the item at the clip centre becomes
    // current without scrolling.
    if (sender == fling && code == 51) {
      if (!fling.aborted && isListMode()) {
        gotoPage(getIndexAt(getClipBounds()
            .getCenter(false), null), (byte) 0);
      }
    }
    super.onAnimationEvent(sender, code);
  }


  // Touchscreen events

  @Override
  public final Position pointerPressed(int pointerX, int pointerY) {
    if (isListMode() || cursor.isActive()) {
      Point pt = toLocalPoint(new Point(pointerX, pointerY));
      anchorX = pt.x;
      int index;

      // With an active caret, a press restarts the selection at the tapped point, and a later drag
      // extends it. The superclass is skipped.
      if (cursor.isActive()) {
        clearSelection();
        moveCursorTo(pt);
        updateSelection(true);
        return this;
      } else if (Range.inRange(index = getIndexAt(pt, null), 0,
          getItemCount() - 1)) {
        // tapped is true only when the press hits the item that was already current; moveCursorTo
        // then makes the tapped item current.
        tapped = (index == pageIndex);
      }
      moveCursorTo(pt);
    }
    return super.pointerPressed(pointerX, pointerY);
  }


  @Override
  public final boolean pointerReleased(int pointerX, int pointerY) {
    if (isPointerOver()) {
      int index = getIndexAt(toLocalPoint(new Point(pointerX, pointerY)),
                             null);

      if (Range.inRange(index, 0, getItemCount() - 1)) {
        // A release on the current item after such a tap sends event 12 for a double click or 10
        // otherwise.
        if (index == pageIndex && tapped) {
          // Test for double-click.
          if (FocusManager.isDoubleClick())
            notifyListeners(12, pageIndex);
          else
            notifyListeners(10, pageIndex);
        }
      }
    }
    return super.pointerReleased(pointerX, pointerY);
  }


  @Override
  public final boolean pointerDragged(int pointerX, int pointerY) {
    if (isPointerOver() && cursor.isActive()) {
      moveCursorTo(toLocalPoint(
          new Point(pointerX, pointerY)));
      return true;
    }
    return super.pointerDragged(pointerX, pointerY);
  }


  @Override
  public final boolean refresh(boolean flush) {
    if (!super.refresh(flush)) {
      return false;
    }

    // A flush returns to the first item's first row; otherwise the current row is shown again with
    // a visibility scroll.
    if (flush) {
      pageIndex = 0;
      anchorX = 0;
      position.reset();
    }

    gotoItem(pageIndex, position.offset,
        (byte) 1);

    if (flush) {
      repaintBounds();
    }

    return true;
  }


  /**
   * Changes pageIndex (clamped) even when the view then proves invalid. Mode 0 only changes the
   * index, mode 2 scrolls by area.y and mode 4 aligns the item's bottom. Other modes scroll only
   * if the item is partly hidden: area y 150, height 100, axis max 200 and a bottom past the clip
   * give 150 - 200 + 100 = 50.
   */
  public final boolean gotoPage(int index, byte mode) {
    int oldIndex = pageIndex;

    pageIndex = Range.clamp(index, 0, getItemCount() - 1);
    if (!isValid())
      return false;

    if (mode != 0) {
      Rectangle area = getItemArea(pageIndex);
      Rectangle clip = getClipBounds();
      int deltaY = 0;

      if (mode == 2)
        deltaY = area.y;
      else if (mode == 4)
        deltaY = area.y - getAxisMax(false) + area.height;
      else if (area.y < clip.y)
        deltaY = area.y;
      else if (area.getBottom() > clip.getBottom())
        deltaY = area.y - getAxisMax(false)
            + Math.min(getAxisMax(false), area.height);

      scrollBy(false, deltaY);

      if (isWindowed()) {
        if (mode == 4 || mode == 5) {
          // After the first scroll in a windowed view the area is read again and the bottom is
          // aligned a second time.
          area = getItemArea(pageIndex);
          scrollBy(false, area.y - getAxisMax(false)
              + area.height);
        }
      }
    }

    // Damages the old item (only if it is still cached) and the new one. While highlighted the
    // current item is repainted even without a change, so the selection redraws.
    if (oldIndex != pageIndex || highlighted) {
      // Invalidate the new and previous item areas
      if (isInCachedRange(oldIndex))
        propagateDamageRect(getItemArea(oldIndex));
      propagateDamageRect(getItemArea(pageIndex));
    }
    return true;
  }


  /**
   * Row-level form of gotoPage: it clamps the row into position.offset, leaving slot and bounds as
   * they are. Mode 4 aligns the row's bottom, and other nonzero modes besides 2 scroll only when
   * the row sticks out of the clip.
   */
  public final boolean gotoItem(int index, int offset, byte mode) {
    int oldIndex = pageIndex;

    pageIndex = Range.clamp(index, 0, getItemCount() - 1);
    if (!isValid())
      return false;

    if (mode != 0) {
      position.offset = Range.clamp(offset, 0, getLineCount(pageIndex) - 1);
      Rectangle area = getItemRect(pageIndex, position.offset);
      Rectangle clip = getClipBounds();
      int deltaY = 0;

      if (mode == 2)
        deltaY = area.y;
      else if (mode == 4)
        deltaY = area.getBottom() - getAxisMax(false);
      else if (area.y < clip.y)
        deltaY = area.y;
      else if (area.getBottom() > clip.getBottom())
        deltaY = area.getBottom() - getAxisMax(false);

      scrollBy(false, deltaY);
    }

    if (oldIndex != pageIndex || highlighted) {
      // Invalidate the new and previous item areas
      if (isInCachedRange(oldIndex))
        propagateDamageRect(getItemArea(oldIndex));
      propagateDamageRect(getItemArea(pageIndex));
    }
    return true;
  }


  /**
   * Maps a document offset to a row and slot, builds the caret there and scrolls with mode 2. An
   * item with no flow yet is first scrolled to with mode 2, then looked up again.
   */
  public final boolean selectAt(int index, int offset, byte side) {
    pageIndex = Range.clamp(index, 0, getItemCount() - 1);
    if (!isValid())
      return false;

    TextFlow flow = getEntry(index, true);
    if (flow == null) {
      gotoItem(index, 0, (byte) 2);
      flow = getEntry(index, true);
    }

    if (flow != null) {
      Location loc = flow.locate(offset);
      position = flow.caretAt(loc.line, loc.offset);
      gotoItem(pageIndex, position.offset, (byte) 2);
    }
    return true;
  }


  /**
   * The decoration is created once; later calls only swap its image.
   */
  public final void setFocusSkin(String skinKey) {
    if (focusSkin == null)
      focusSkin = new Decoration(skinKey);
    else
      focusSkin.setImageName(skinKey);

    repaintBounds();
  }


  /**
   * Any fling is stopped first. Enabling starts the blinker and drops the caret at the clip
   * centre.
   */
  public final void setCursorEnabled(boolean value) {
    if (value != cursorEnabled) {
      cancelFling();
      cursorEnabled = value;
      if (cursorEnabled) {
        cursor.startAt(toRootPoint(cursorPoint(false)));
        Point pt = getClipBounds().getCenter(false);
        moveCursorTo(pt);
      } else {
        cursor.stop();
      }
    }
  }


  public final void setListMode(boolean on) {
    if (on) flags.setFlag(256); else flags.clearFlag(256);
  }


  /**
   * With restart the low ends are set to the caret. Every call moves the high ends to the caret's
   * item and offset.
   */
  private void updateSelection(boolean restart) {
    if (highlighted) {
      if (restart) {
        clearSelection();
        selection.items.setLow(pageIndex);
        selection.offsets.setLow(getEntry(pageIndex, false).offsetOfLine(
            position.offset, position.count));
      }
      selection.items.setHigh(pageIndex);
      selection.offsets.setHigh(getEntry(pageIndex, false).offsetOfLine(
          position.offset, position.count));

      repaintBounds();
    } else {
      clearSelection();
    }
  }
}
