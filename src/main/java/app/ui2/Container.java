/*
 * Holds an ordered list of child components and one focused child, and passes focus moves, keys,
 * pointer events, visibility notices and painting down the tree. Adding a child links its parent,
 * relays it out and focuses it if nothing holds focus yet. The focused field always names the
 * direct child on the path to focus, while current() follows nested Navigators down to the leaf.
 * Pointer events are offered to children from last-added to first, and painting draws them first
 * to last inside the container's clip, so later children sit on top and are hit first.
 */
package app.ui2;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import app.ui.Dimension;
import app.ui.Point;
import app.ui.Range;
import app.ui.Rectangle;
import unnamed.LayoutHelper;

public class Container extends ScrollContainer implements Navigator, Position {

    /**
     * Insertion order fixes paint stacking, pointer hit priority and focus traversal order.
     */
    private Vector children;
    /**
     * Direct child through which focus runs; it may itself be a Navigator that holds the real
     * focused leaf. Null until some child accepts focus.
     */
    private Component focused;

    public Container() {
        // The container is not a focus target itself; canFocus is overridden below to depend on
        // the children instead.
        this.setFocusable(false);
        this.children = new Vector();
        this.focused = null;
    }

    public void addChild(Component child) {
        this.children.addElement(child);
        // The parent link is set before relayout so the child can place itself against this
        // container.
        child.parent = this;

        child.relayout(true);
        // current() is null while nothing holds focus, so the first child that can focus takes it;
        // setFocus rejects children whose canFocus is false.
        if (this.current() == null) {
            this.setFocus(child);
        }

        this.repaintBounds();
    }

    protected void onLayoutChanged() {
        super.onLayoutChanged();
        // Children depend on the container's bounds, so they are relaid out after the superclass
        // step, and fitView then adjusts the view to the new content.
        for (Enumeration e = this.children.elements(); e.hasMoreElements();) {
            ((Component) e.nextElement()).relayout(true);
        }
        this.fitView();
    }

    public final Dimension getContentSize() {
        // The container's own layout is refreshed before its clip bounds are read.
        this.relayout(false);
        // Starting from the clip bounds keeps the size at least the visible area, even with no
        // children; each child's bounds then grows it.
        Rectangle r = this.getClipBounds();
        for (Enumeration e = this.children.elements(); e.hasMoreElements();) {
            r.union(((Component) e.nextElement()).bounds); // unscrolled, so the extent does not depend on the scroll
        }
        return r.getSize();
    }

    /**
     * Focus first moves inside the focused child if it is a Navigator; only when it refuses does
     * focus step to a sibling. The step picks the nearest child that is Scrollable and can focus.
     * Example without wrap: four children, focus at index 1, next: mark is 2, indexes 2 and 3 are
     * tried, then i reaches 4, the loop ends and false is returned with focus unchanged.
     */
    public final boolean moveFocus(boolean next, boolean wrap) {
        Component candidate;
        // With no focused child indexOf gives -1, so a forward scan begins at index 0 and
        // getChildAt(-1) yields null.
        int i = this.children.indexOf(this.focused);

        // The nested Navigator is asked without wrap so it gives up at its own edge and lets this
        // container move on to the next sibling.
        if ((candidate = this.getChildAt(i)) instanceof Navigator &&
                ((Navigator) candidate).moveFocus(next, false)) {
            this.focused = candidate;
            return true;
        } else if (next) {
            // mark remembers where the scan started so a wrapped scan stops after one pass.
            int mark = ++i;
            do {
                Component c = this.getChildAt(i);
                if (c instanceof Scrollable && c.canFocus()) {
                    this.focused = c;
                    return true;
                }
                // Without wrap, running past the last index ends the loop and the method returns
                // false.
                if (++i >= children.size() && wrap)
                    i = 0;
            } while (i < children.size() && i != mark);

            return false;
        } else {
            // Backward mirror of the forward scan; with no focused child the start index is -2, so
            // without wrap nothing is found.
            int mark = --i;
            do {
                Component c = this.getChildAt(i);
                if (c instanceof Scrollable && c.canFocus()) {
                    this.focused = c;
                    return true;
                }
                if (--i < 0 && wrap)
                    i = this.children.size() - 1;
            } while (i >= 0 && i != mark);

            return false;
        }
    }
    // navigation interface method

    public final Component current() {
        // Follows focus down through nested Navigators, so callers get the actual focused leaf
        // rather than this container's direct child.
        return (this.focused != null) ?
                (this.focused instanceof Navigator) ?
                    ((Navigator) this.focused).current() :
                    this.focused :
                null;
    }

    private Component getChildAt(int index) {
        // Out-of-range indexes, including -1 when nothing is focused, give null instead of
        // throwing, and null fails the instanceof checks in callers.
        return Range.inRange(index, 0, this.children.size() - 1)
                ? (Component) this.children.elementAt(index)
                : null;
    }

    public final boolean canFocus() {
        // True only when isEnabledChain holds and at least one child can take focus; with no
        // children the result is false.
        if (this.isEnabledChain())
            for (Enumeration e = this.children.elements(); e.hasMoreElements();)
                if (((Component) e.nextElement()).canFocus())
                    return true;

        return false;
    }

    protected void hideNotify() {
        super.hideNotify();

        // Each child gets the notice after the container's own handling.
        for (Enumeration e = this.children.elements();
                e.hasMoreElements();)
            ((Component) e.nextElement()).hideNotify();
    }

    protected void showNotify() {
        super.showNotify();

        for (Enumeration e = this.children.elements();
                e.hasMoreElements();)
            ((Component) e.nextElement()).showNotify();
    }

    public final int getChildCount() {
        return this.children.size();
    }

    public final Enumeration items() {
        return this.children.elements();
    }

    public boolean handleKeyPressed(
            int keyCode) {
        // Only UP and DOWN are handled here: focus moves without wrap, the new focus is scrolled
        // into view, and the focus manager is refreshed.
        switch (keyCode) {
            case Canvas.UP:
                if (this.moveFocus(false, false)) {
                    if (this.focused != null) {
                        this.ensureVisible(this.focused.getScreenBounds(),
                                (byte) 2, true);
                    }
                    FocusManager.refreshFocus();
                    return true;
                }
                break;
            case Canvas.DOWN:
                if (this.moveFocus(true, false)) {
                    if (this.focused != null) {
                        this.ensureVisible(
                                this.focused.getScreenBounds(), (byte) 4,
                                true);
                    }
                    FocusManager.refreshFocus();
                    return true;
                }
                break;
        }

        // Other keys, and UP or DOWN at the first or last focusable child, go to the superclass,
        // but this method still returns false.
        super.handleKeyPressed(keyCode);
        return false;
    }

    // pointer events
    public final boolean pointerDragged(int x, int y) {
        if (this.isValid()) {
            // The local point is used only for hit testing; children receive the original screen
            // coordinates.
            Point r = this.
                    toLocalPoint(new Point(x, y));
            // Walking from last to first gives children painted on top the first chance at the
            // event; the first child returning true ends the search.
            for (int i = this.children.size() -
                    1; i >= 0; --i) {
                Component child = (Component) this.children.
                        elementAt(i);
                if (child.getScreenBounds().
                        containsCoords(r.x, r.y) && child instanceof Position &&
                        ((Position) child).pointerDragged(x, y)) {
                    return true;
                }
            }
        }
        return super.pointerDragged(x, y);
    }

    public Position pointerPressed(int x, int y) {
        if (this.isValid()) {
            Position p;
            Point r = this.toLocalPoint(
                    new Point(x, y));
            // Presses outside the visible clip area are never offered to children, so scrolled-out
            // children cannot be hit.
            if (this.getClipBounds().containsPoint(r)) {
                for (int i = this.children.size() -
                        1; i >= 0; --i) {
                    Component child = (Component) this.children.
                            elementAt(i);
                    // Unlike drag and release, presses skip children that fail isEnabledChain; the
                    // first child returning a non-null Position receives the press.
                    if (child.isEnabledChain() && child.getScreenBounds().
                            containsCoords(r.x, r.y) && child instanceof Position &&
                            (p = ((Position) child).pointerPressed(x, y)) != null) {
                        return p;
                    }
                }
            }
        }
        return super.pointerPressed(x, y);
    }

    public final boolean pointerReleased(int x, int y) {
        if (this.isValid()) {
            Point r = this.
                    toLocalPoint(new Point(x, y));
            for (int i = this.children.size() -
                    1; i >= 0; --i) {
                Component child = (Component) this.children.
                        elementAt(i);
                if (child.getScreenBounds().
                        containsCoords(r.x, r.y) && child instanceof Position &&
                        ((Position) child).pointerReleased(x, y)) {
                    return true;
                }
            }
        }
        return super.pointerReleased(x, y);
    }

    /**
     * extent is treated as a depth: 1 makes the child this container's direct focus, and larger
     * values walk up extent-1 parent links to reach this container's direct child, so extent 2
     * takes one step to child.parent. That child must be a visible Navigator that accepts the
     * focus request.
     */
    public final boolean setFocus(Component child) {
        if (child != null && child.canFocus()) {
            int extent = child.indexOfAncestor(this);
            if (extent > 0) {
                if (extent == 1) {
                    this.focused = child;
                    return true;
                } else {
                    Component ancestor = child;
                    for (int i =
                            extent - 1; i > 0; --i) {
                        // A missing parent stops the walk; if the walk ends on null, the Navigator
                        // check below fails and false is returned.
                        if ((ancestor = ancestor.parent) == null) {
                            break;
                        }
                    }
                    if (ancestor instanceof Navigator &&
                            ((Navigator) ancestor).setFocus(child) &&
                            ancestor.isVisible()) {
                        this.focused = ancestor;
                        return true;
                    }
                    return false;
                }
            }

        }

        return false;
    }

    protected void paintContent(Graphics g, Point offset) {
        super.paintContent(g, offset);
        // The caller's clip is saved here and restored at the end, so siblings painted afterwards
        // are not cut to this container's area.
        Rectangle clip = LayoutHelper.clipOf(g);
        Rectangle r = getClipBounds();
        r.translateBy(offset);
        LayoutHelper.clipToRect(g, r);
        for (Enumeration e = this.children.elements();
                e.hasMoreElements();) {
            Component child;
            if ((child = (Component) e.nextElement()).isVisible()) {
                Rectangle cs = child.getScreenBounds();
                cs.translateBy(offset);
                // Children whose offset screen bounds miss the clip area are skipped without
                // painting.
                if (r.intersects(cs)) {
                    child.paintAt(g, cs.getTopLeft());
                }
            }
        }
        LayoutHelper.setClipToRect(g, clip);
    }
}
