package app.ui2;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import app.callback.ActionListener;
import app.callback.KeyHandler;
import app.event.ChildEventListener;
import app.store.BitFlags;
import app.ui.Dimension;
import app.ui.Padding;
import app.ui.Point;
import app.ui.Rectangle;
import layout.Drawable;

/**
 * Widget base: anchored bounds inside the parent's client area, a margin and a skin background,
 * state flags, focus, damage propagation up to the canvas and events to its listeners.
 * Bounds are in the parent's content coordinates; the local origin is the top-left corner.
 */
public class Component extends Anchor implements TitledPanel, Scrollable, KeyHandler {

    // Flag bits of the register; bits from 4096 up are handed out by allocFlag
    private static final int VISIBLE = 1;
    private static final int FOCUSABLE = 2;
    private static final int FOCUSED = 4;
    private static final int REVERSED = 8;
    private static final int SELECTED = 16;
    /**
     * Gives 20 distinct bits, 4096 up to the sign bit; after that the shift leaves 0 and later
     * calls return 0.
     */
    private static int nextFlag = 4096;

    /** Free bit for a pressed state; subclasses without one may use it for their own state. */
    protected static int pressedFlag = allocFlag();

    protected Container parent;
    /**
     * Starts visible, not focusable and not focused.
     */
    protected final BitFlags flags = new BitFlags(VISIBLE);
    protected ActionListener actionListener;

    private Padding margin = new Padding();
    private final Decoration background = new Decoration();
    private Vector listeners;

    public Component() {
    }

    /** Hands out a flag bit no Component uses. */
    protected static int allocFlag() {
        int bit = nextFlag;
        nextFlag <<= 1;
        return bit;
    }

    // --- geometry

    /** Bounds in the parent's view coordinates (the parent's scroll offset applied). */
    public Rectangle getScreenBounds() {
        Rectangle r = new Rectangle(bounds);
        // A root has no parent, so its bounds come back unscrolled.
        return parent != null ? parent.untranslateRect(r) : r;
    }

    /** Local bounds: 0, 0, width, height. */
    public Rectangle getBounds() {
        return new Rectangle(0, 0, bounds.width, bounds.height);
    }

    /** Local content area: the bounds less the padding. */
    public Rectangle getClipBounds() {
        Rectangle r = getBounds();
        r.shrinkByInsets(getPadding());
        return r;
    }

    /** Area that painting this component covers, in the parent's coordinates. */
    public Rectangle getContentBounds() {
        return getScreenBounds();
    }

    public Dimension getLayout() {
        return new Dimension(bounds.width, bounds.height);
    }

    /** The margin, widened to the padding of the background drawable. */
    public Padding getPadding() {
        Padding p = new Padding(margin);
        Drawable bg = background.getDrawable();
        if (bg != null && bg.getPadding() != null) {
            p.mergeMax(bg.getPadding());
        }
        return p;
    }

    public void setMargin(int left, int top, int right, int bottom) {
        margin.left = left;
        margin.top = top;
        margin.right = right;
        margin.bottom = bottom;
        // true forces onLayoutChanged and a repaint even when the bounds stay the same.
        relayout(true);
    }

    // --- layout

    /**
     * Anchors the bounds in the parent's client area (or the canvas' visible area for a root);
     * calls onLayoutChanged when the bounds changed or force is set.
     */
    public boolean relayout(boolean force) {
        Rectangle area;
        ScreenCanvas2 canvas = getRootContainer();
        if (parent != null) {
            // The parent's content area in its local coordinates, padding already removed.
            area = parent.getClipBounds();
        } else if (canvas != null) {
            area = canvas.getVisibleArea();
        } else {
            // Not attached to a canvas: the bounds stay as they are and nothing repaints.
            return false;
        }
        Rectangle old = new Rectangle(bounds);
        // Taken in canvas coordinates before layout moves the bounds, so the old place can be
        // repainted.
        Rectangle oldArea = getBounds();
        oldArea.translateBy(getRootOrigin());
        // Layout anchors within the size at 0, 0; the area's origin is added afterwards.
        layout(area.getSize());
        bounds.translate(area.x, area.y);
        boolean changed = old.x != bounds.x || old.y != bounds.y || old.width != bounds.width
                || old.height != bounds.height;
        if (changed || force) {
            // Repaints the old place so no stale pixels remain; repaintBounds then covers the new
            // one.
            if (changed && canvas != null && isVisible()) {
                canvas.repaintRect(oldArea);
            }
            onLayoutChanged();
            repaintBounds();
        }
        // Reports a real change only, even when force made it run.
        return changed;
    }

    // Anchor changes take effect at once
    public void setAlignments(int left, int top, int right, int bottom) {
        // Anchor setters re-layout without force, so nothing happens unless the bounds change.
        super.setAlignments(left, top, right, bottom);
        relayout(false);
    }

    public void setOffsets(int left, int top, int right, int bottom) {
        super.setOffsets(left, top, right, bottom);
        relayout(false);
    }

    public void setAlignment(byte side, int align) {
        super.setAlignment(side, align);
        relayout(false);
    }

    public void setOffset(byte side, int offset) {
        super.setOffset(side, offset);
        relayout(false);
    }

    protected void onLayoutChanged() {
    }

    public boolean isValid() {
        return bounds.width > 0 && bounds.height > 0;
    }

    // --- coordinates

    public int getOffsetX() {
        // Scroll offset; 0 means the content does not scroll.
        return 0;
    }

    public int getOffsetY() {
        return 0;
    }

    /** View point to content point (adds the scroll offset). */
    public Point translatePoint(Point p) {
        return new Point(p.x + getOffsetX(), p.y + getOffsetY());
    }

    /** Content point to view point. */
    public Point untranslatePoint(Point p) {
        return new Point(p.x - getOffsetX(), p.y - getOffsetY());
    }

    public Rectangle untranslateRect(Rectangle r) {
        Rectangle result = new Rectangle(r);
        result.translateBack(getOffsetX(), getOffsetY());
        return result;
    }

    /** Position of the local origin in canvas coordinates. */
    private Point getRootOrigin() {
        Point origin = new Point();
        // Sums every level's position in its parent's view, so each ancestor's scrolling counts;
        // the cost grows with the depth.
        for (Component c = this; c != null; c = c.parent) {
            origin.add(c.getScreenBounds().getTopLeft());
        }
        return origin;
    }

    public Point toLocalPoint(Point root) {
        Point p = new Point(root);
        p.subtract(getRootOrigin());
        return p;
    }

    public Point toRootPoint(Point local) {
        Point p = new Point(local);
        p.add(getRootOrigin());
        return p;
    }

    // --- tree

    public Component getParent() {
        return parent;
    }

    /** 1 for the parent, 2 for its parent and so on; 0 if ancestor is not above this. */
    public int indexOfAncestor(Component ancestor) {
        int n = 1;
        for (Component c = parent; c != null; c = c.parent, n++) {
            if (c == ancestor) {
                return n;
            }
        }
        return 0;
    }

    public ScreenCanvas2 getRootContainer() {
        // Only the canvas answers; a detached subtree gives null and then nothing repaints.
        return parent != null ? parent.getRootContainer() : null;
    }

    // --- painting

    /** Paints the background and the content with the top-left corner at position. */
    public void paintAt(Graphics g, Point position) {
        if (!isVisible()) {
            return;
        }
        // The background fills the full bounds; only the content is inset by the padding.
        background.paint(g, new Rectangle(position.x, position.y, bounds.width, bounds.height));
        paintContent(g, position);
    }

    protected void paintContent(Graphics g, Point offset) {
    }

    public void repaintBounds() {
        if (isVisible()) {
            propagateDamageRect(getBounds());
        }
    }

    /** Asks the canvas to repaint the local rectangle rect. */
    public void propagateDamageRect(Rectangle rect) {
        ScreenCanvas2 canvas = getRootContainer();
        if (canvas != null && rect != null) {
            Rectangle r = new Rectangle(rect);
            r.translateBy(getRootOrigin());
            canvas.repaintRect(r);
        }
    }

    /** Brings the current look to the canvas before a transition starts. */
    public void createSnapshot() {
        repaintBounds();
    }

    public void setBackground(Drawable drawable) {
        background.setDrawable(drawable);
        repaintBounds();
    }

    /** Sets the background to the skin drawable named key (looked up when painted). */
    public void setBackgroundSkin(String key) {
        background.setImageName(key);
        repaintBounds();
    }

    // --- state

    public boolean isVisible() {
        return flags.hasFlag(VISIBLE);
    }

    public void setVisible(boolean visible) {
        if (visible != isVisible()) {
            // Read before the flag changes, to detect whether the shown state flips.
            boolean shown = isShown();
            if (visible) {
                flags.setFlag(VISIBLE);
                // Flag first, since repaintBounds skips hidden components.
                repaintBounds();
            } else {
                // Damage while still visible, as repaintBounds does nothing once hidden.
                repaintBounds();
                flags.clearFlag(VISIBLE);
            }
            if (shown != isShown()) {
                if (shown) {
                    hideNotify();
                } else {
                    showNotify();
                }
            }
        }
    }

    /** Visible and inside a shown parent. */
    public boolean isShown() {
        // A component without a parent counts as not shown here.
        return isVisible() && parent != null && parent.isShown();
    }

    protected void showNotify() {
    }

    protected void hideNotify() {
    }

    public boolean isModal() {
        return false;
    }

    protected void onDismiss() {
    }

    public boolean isReversed() {
        return flags.hasFlag(REVERSED);
    }

    /** Sets the right-to-left direction; widgets that follow the direction override this. */
    public void setRightToLeft(boolean rtl) {
        setState(REVERSED, rtl);
    }

    /** Visible, and so are all parents: only then does it take the focus or the pointer. */
    public boolean isEnabledChain() {
        return isVisible() && (parent == null || parent.isEnabledChain());
    }

    /** Returns the previous selected state. */
    public boolean setSelectedState(boolean selected) {
        boolean old = flags.hasFlag(SELECTED);
        setState(SELECTED, selected);
        return old;
    }

    protected void setState(int flag, boolean on) {
        // Repaints only on an actual change.
        if (on != flags.hasFlag(flag)) {
            if (on) {
                flags.setFlag(flag);
            } else {
                flags.clearFlag(flag);
            }
            repaintBounds();
        }
    }

    // --- focus

    /** Whether this can take the focus. */
    public boolean canFocus() {
        return flags.hasFlag(FOCUSABLE) && isEnabledChain();
    }

    /** Requests the focus through the navigators above. */
    public boolean requestFocus() {
        if (!canFocus()) {
            return false;
        }
        // The component at the top of the tree decides, and only if it is a Navigator; a component
        // without a parent gets false.
        Component top = this;
        while (top.parent != null) {
            top = top.parent;
        }
        if (top != this && top instanceof Navigator && ((Navigator) top).setFocus(this)) {
            // Tells the old focus owner and the new one.
            FocusManager.refreshFocus();
            return true;
        }
        return false;
    }

    public void setFocusable(boolean focusable) {
        if (focusable) {
            flags.setFlag(FOCUSABLE);
        } else {
            flags.clearFlag(FOCUSABLE);
        }
    }

    public boolean isFocused() {
        return flags.hasFlag(FOCUSED);
    }

    /** Called by FocusManager. */
    public void onFocusGained() {
        setState(FOCUSED, true);
    }

    public void onFocusLost() {
        setState(FOCUSED, false);
    }

    // --- input

    public boolean handleKeyPressed(int keyCode) {
        return false;
    }

    public boolean handleKeyReleased(int keyCode) {
        return false;
    }

    public boolean handleKeyRepeated(int keyCode) {
        // By default a key repeat acts as another press.
        return handleKeyPressed(keyCode);
    }

    /** Whether the last pointer position lies on this component. */
    public boolean isPointerOver() {
        // Uses the pointer position FocusManager keeps, in canvas coordinates.
        return isVisible()
                && getBounds().containsPoint(toLocalPoint(new Point(FocusManager.pointerX, FocusManager.pointerY)));
    }

    // --- events

    public void notifyEvent(int code) {
        notifyListeners(code, 0);
    }

    /** Tells the listeners, then the parent, of event code. */
    public void notifyListeners(int code, int param) {
        if (listeners != null) {
            // The size is re-read on each step, so a listener added during dispatch also hears
            // this event.
            for (int i = 0; i < listeners.size(); i++) {
                ((ChildEventListener) listeners.elementAt(i)).onChildEvent(this, code, param);
            }
        }
        // Skipped when the parent is already a listener, so it never hears the event twice.
        if (parent != null && !hasListener(parent)) {
            parent.onChildEvent(this, code, param);
        }
    }

    public void addListener(ChildEventListener listener) {
        if (listeners == null) {
            listeners = new Vector();
        }
        // Duplicates are kept and each addition is called; removeListener drops one of them.
        listeners.addElement(listener);
    }

    public void removeListener(ChildEventListener listener) {
        if (listeners != null) {
            listeners.removeElement(listener);
        }
    }

    public boolean hasListener(ChildEventListener listener) {
        return listeners != null && listeners.contains(listener);
    }

    public void setListener(ActionListener listener) {
        this.actionListener = listener;
    }
}
