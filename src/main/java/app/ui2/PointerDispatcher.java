package app.ui2;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Routes the pointer events of a ScreenCanvas2: a press goes to the active panel, then to
 * the other panels from the topmost down; the Position that takes it gets the drags and the
 * release.
 */
public final class PointerDispatcher implements Position {

    private final ScreenCanvas2 canvas;
    private Position target;

    public PointerDispatcher(ScreenCanvas2 canvas) {
        this.canvas = canvas;
    }

    public Position pointerPressed(int x, int y) {
        FocusManager.pointerPressed(x, y);
        // Cleared first, so a press that nobody takes leaves no old target for drags.
        target = null;
        LinkedScreen active = canvas.getActivePanel();
        // The active panel gets the first chance, before any other panel.
        if (active != null && active.isVisible()) {
            target = active.pointerPressed(x, y);
        }
        // Copied into a Vector so the panels can be walked from the last, topmost one back.
        Vector panels = new Vector();
        for (Enumeration e = canvas.getItems(); e.hasMoreElements();) {
            panels.addElement(e.nextElement());
        }
        // Stops at the first panel that takes the press.
        for (int i = panels.size() - 1; target == null && i >= 0; i--) {
            Panel panel = (Panel) panels.elementAt(i);
            if (panel.isVisible()) {
                target = panel.pointerPressed(x, y);
            }
        }
        return target;
    }

    public boolean pointerReleased(int x, int y) {
        FocusManager.pointerReleased(x, y);
        // Cleared before delivery, so each press gets at most one release.
        Position t = target;
        target = null;
        return t != null && t.pointerReleased(x, y);
    }

    public boolean pointerDragged(int x, int y) {
        FocusManager.pointerDragged(x, y);
        // Drags without a taker are dropped, but FocusManager still tracks their velocity.
        return target != null && target.pointerDragged(x, y);
    }
}
