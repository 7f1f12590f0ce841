/*
 * Manages the canvas's panel list and its single active LinkedScreen. addItem and removeItem
 * maintain the list, and setActivePanel moves a panel out of the list into the active slot. Focus
 * navigation delegates only to the active panel. Key presses and repeats go up the focused chain,
 * then to the active panel, then to the superclass. Pointer events go to a PointerDispatcher
 * first.
 */
package app.ui2;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import app.callback.KeyHandler;
import app.ui.Padding;
import view.Animator;

/**
 * Canvas that paints a list of floating panels over its background, then one active
 * LinkedScreen on top, and routes keys and pointer events through focus, the active panel and
 * the canvas in turn.
 */
public class ScreenCanvas2 extends ScreenCanvas implements Navigator {

    /**
     * Kept outside the panels list; addItem refuses it and setActivePanel removes it from the
     * list.
     */
    private LinkedScreen activePanel;
    private Padding padding;
    /**
     * Insertion order is paint order, so later panels are drawn over earlier ones.
     */
    private Vector panels;
    /**
     * Asked first for every pointer event; when it handles one, the modal check and the superclass
     * are skipped.
     */
    private Position pointerDispatcher;

    public ScreenCanvas2() {
        this(null);
    }

    private ScreenCanvas2(Animator animator) {
        super(null);
        setFullScreenMode(true);
        padding = Padding.empty();
        panels = new Vector();
        // A fresh LinkedScreen is attached to this canvas through showOn during construction.
        LinkedScreen panel = new LinkedScreen();
        panel.showOn(this);
        pointerDispatcher = new PointerDispatcher(this);
    }

    protected final boolean addItem(Panel item) {
        // The active panel and panels already listed are refused, so no panel appears twice.
        if (item != activePanel &&
                panels.indexOf(item) < 0) {
            panels.addElement(item);
            onItemAdded(item);
            repaint();
            return true;
        }
        return false;
    }

    public void onItemAdded(Panel item) {
    }

    public final void relayout(boolean relayout) {
        // Every listed panel is relaid out, then the active panel and each screen reached through
        // getNext.
        for (Enumeration en = panels.elements(); en.hasMoreElements();) {
            Panel panel = (Panel) en.nextElement();
            panel.relayout(true);
        }
        LinkedScreen stack;
        if ((stack = this.activePanel) != null) {
            stack.relayout(true);
            while (stack.hasNext()) {
                // A null next screen ends the walk even when hasNext reported true.
                if ((stack = stack.getNext()) != null) {
                    stack.relayout(true);
                } else {
                    break;
                }
            }
        }
    }

    /**
     * Paint order gives the stacking: background first, listed panels in insertion order,
     * the active panel last so it covers the rest.
     */
    protected final void drawContent(Graphics g) {
        if (getBackground() != null) {
            getBackground().paint(g, getViewport());
        }
        for (Enumeration e = panels.elements(); e.hasMoreElements();) {
            Panel panel = (Panel) e.nextElement();
            if (panel.isVisible()) {
                panel.paint(g);
            }
        }
        if (this.activePanel != null && this.activePanel.isVisible()) {
            this.activePanel.paint(g);
        }
    }

    // interface navigation
    public final Component current() {
        // Null without an active panel; listed panels never take part in focus navigation.
        return (this.activePanel == null) ? null :
                this.activePanel.current();
    }

    public final boolean moveFocus(boolean next, boolean wrap) {
        return (this.activePanel == null) ? false :
                this.activePanel.moveFocus(next, wrap);
    }

    public final boolean setFocus(Component child) {
        if (this.activePanel == null) {
            return false;
        }
        return this.activePanel.setFocus(child);
    }

    protected final void hideNotify() {
        super.hideNotify();
        // Only visible panels are notified, with the active panel last, matching paint order.
        for (Enumeration e = panels.elements(); e.hasMoreElements();) {
            Panel panel = (Panel) e.nextElement();
            if (panel.isVisible()) {
                panel.hideNotify();
            }
        }
        if (this.activePanel != null &&
                this.activePanel.isVisible()) {
            this.activePanel.hideNotify();
        }
    }

    protected final void showNotify() {
        super.showNotify();
        // The canvas registers itself as focus handler each time it is shown.
        FocusManager.setFocusHandler(this);
        for (Enumeration e = panels.elements(); e.hasMoreElements();) {
            Panel panel = (Panel) e.nextElement();
            if (panel.isVisible()) {
                panel.showNotify();
            }
        }
        if (this.activePanel != null &&
                this.activePanel.isVisible()) {
            this.activePanel.showNotify();
        }
    }

    public final Padding getPadding() {
        // The padding from the superclass is widened in place by mergeMax with this canvas's own
        // padding before it is returned.
        Padding padding = super.getPadding();
        padding.mergeMax(this.padding);
        return padding;
    }

    public final Enumeration getItems() {
        return this.panels.elements();
    }

    public final LinkedScreen getActivePanel() {
        return this.activePanel;
    }

    protected void sizeChanged(int w, int h) {
        super.sizeChanged(w, h);
        // A size change relays out all panels against the new canvas size.
        relayout(true);
    }

    protected void pointerDragged(int x, int y) {
        if (pointerDispatcher != null &&
                pointerDispatcher.pointerDragged(x, y)) {
            return;
        }
        super.pointerDragged(x, y);
    }

    protected void pointerPressed(int x, int y) {
        if (pointerDispatcher != null &&
                pointerDispatcher.pointerPressed(x, y) != null) {
            return;
        }

        // When the dispatcher leaves the press unhandled and the active panel is modal, a press
        // outside its screen bounds dismisses it and is consumed; a press inside falls through to
        // the superclass.
        if (activePanel != null &&
                (activePanel.isModal())) {
            if (!activePanel.getScreenBounds().containsCoords(x, y)) {
                activePanel.dismiss();
                return;
            }
        }
        super.pointerPressed(x, y);
    }

    protected void pointerReleased(int x, int y) {
        if (pointerDispatcher == null ||
                !pointerDispatcher.pointerReleased(x, y)) {
            super.pointerReleased(x, y);
        }
    }

    protected final void keyPressed(int c) {
        // Walks from the focused component up through its parents, trying each KeyHandler with the
        // raw code, the mapped code and the game action; the first to return true consumes the
        // key.
        for (Component focus = FocusManager.getFocused();
                focus != null; focus = focus.getParent()) {
            if (focus instanceof KeyHandler &&
                    (focus.handleKeyPressed(c) ||
                    focus.handleKeyPressed(this.mapKey(c)) ||
                    focus.handleKeyPressed(this.getGameAction(c)))) {
                return;
            }
            // The walk continues past a component only for arrow game actions, so UP or DOWN can
            // bubble to an enclosing Container, while a non-arrow key such as FIRE stops after the
            // first component.
            int action = getGameAction(c);
            if (action != Canvas.UP && action !=
                    Canvas.LEFT && action != Canvas.DOWN &&
                    action != Canvas.RIGHT) {
                break;
            }
        }
        // Keys the focused chain did not consume get the same three tries on the active panel, and
        // the superclass handles the rest.
        if (this.activePanel != null &&
                (activePanel.handleKeyPressed(c) ||
                activePanel.handleKeyPressed(this.mapKey(c)) ||
                activePanel.handleKeyPressed(this.getGameAction(c)))) {
            return;
        }

        super.keyPressed(c);

    }

    protected final void keyReleased(int c) {
        for (Component focus = FocusManager.getFocused();
                focus != null; focus = focus.getParent()) {
            if (focus instanceof KeyHandler) {
                this.mapKey(c);
                this.getGameAction(c);
            }
            int action = getGameAction(c);
            if (action != Canvas.UP && action !=
                    Canvas.LEFT && action != Canvas.DOWN &&
                    action != Canvas.RIGHT) {
                break;
            }
        }
        // Releases are never consumed: the active panel receives all three forms of the code and
        // the superclass still runs afterwards.
        if (this.activePanel != null) {
            this.activePanel.handleKeyReleased(c);
            this.activePanel.handleKeyReleased(this.mapKey(c));
            this.activePanel.handleKeyReleased(this.getGameAction(c));
        }

        super.keyReleased(c);
    }

    /**
     * Repeats use the press order, with handleKeyRepeated in place of the press
     * handlers.
     */
    protected final void keyRepeated(int c) {
        for (Component focus = FocusManager.getFocused(); focus != null; focus = focus.getParent()) {
            if (focus instanceof KeyHandler && (focus.handleKeyRepeated(c) ||
                    focus.handleKeyRepeated(this.mapKey(c)) ||
                    focus.handleKeyRepeated(this.getGameAction(c)))) {
                return;
            }
            int action = getGameAction(c);
            if (action != Canvas.UP && action !=
                    Canvas.LEFT && action != Canvas.DOWN &&
                    action != Canvas.RIGHT) {
                break;
            }
        }
        if (this.activePanel != null &&
                (activePanel.handleKeyRepeated(c) ||
                activePanel.handleKeyRepeated(this.mapKey(c)) ||
                activePanel.handleKeyRepeated(this.getGameAction(c)))) {
            return;
        }
        super.keyRepeated(c);

    }

    public final boolean removeItem(Panel panel) {
        // Only the list entry is removed; clearing the owner and sending hideNotify and onDetach
        // is done in Panel.dismiss.
        if (this.panels.removeElement(panel)) {
            repaint();
            return true;
        }
        return false;
    }

    /**
     * Setting the panel that is already active does nothing; a null argument just empties the
     * active slot, after which focus calls return null or false.
     */
    protected final void setActivePanel(LinkedScreen active) {
        if (this.activePanel != active) {
            // the new active panel is kept only as activePanel, not in the panel list
            this.removeItem(active);
            this.activePanel = active;
            if (active != null) {
                this.onItemAdded(active);
                active.onDismiss();
            }
            // Re-registering makes focus handling follow the new active panel.
            FocusManager.setFocusHandler(this);
            repaint();
        }
    }
}
