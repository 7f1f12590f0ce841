/*
 * Push button that paints, in order, a focus skin, a state skin, an icon and its title inside its
 * padded bounds. A FIRE key press or a completed tap runs click, which sends the action command to
 * the action listener and raises event 10 to the child listeners and the parent. Pointer handling
 * keeps a pressed flag: a press inside the bounds sets it and returns the button, so the
 * PointerDispatcher sends it the drags and the release. The release clears the flag and clicks
 * only if the pointer is still over the button.
 */
package app.ui2;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import app.ui.Point;
import app.ui.Rectangle;
import layout.Drawable;
import textflow.TextFlow;
import textflow.TextStyle;

/**
 * Push button with a title, skins for its normal, pushed, focused and toggled looks and optional
 * icons; a click (FIRE key or pointer release on it) sends its action command to its listener.
 */
public class Button extends Label implements Position {

    private String title;
    private String actionCommand;
    private byte textAlignment = 4;
    private TextStyle style = TextStyle.DEFAULT;
    private Decoration normalSkin;
    private Decoration pushedSkin;
    private Decoration focusSkin;
    private Decoration toggledSkin;
    private Drawable normalIcon;
    private Drawable focusedIcon;
    protected RadioGroup group;

    public Button(String title) {
        this.title = title;
        setFocusable(true);
    }

    public void setTitle(String title) {
        this.title = title;
        repaintBounds();
    }

    public void setActionCommand(String command) {
        this.actionCommand = command;
    }

    /** The action command the button sends. */
    public String getActionCommand() {
        return actionCommand;
    }

    public void setTextAlignment(byte alignment) {
        this.textAlignment = alignment;
        repaintBounds();
    }

    public void setStyle(TextStyle style) {
        this.style = style != null ? style : TextStyle.DEFAULT;
        repaintBounds();
    }

    /**
     * Only the key is stored; Decoration resolves the drawable from the skin manager on first
     * paint. Setting a skin requests no repaint.
     */
    public void setNormalSkin(String skinKey) {
        normalSkin = new Decoration(skinKey);
    }

    public void setPushedSkin(String skinKey) {
        pushedSkin = new Decoration(skinKey);
    }

    public void setFocusSkin(String skinKey) {
        focusSkin = new Decoration(skinKey);
    }

    public void setToggledSkin(String skinKey) {
        toggledSkin = new Decoration(skinKey);
    }

    public void setNormalIcon(Drawable icon) {
        normalIcon = icon;
        repaintBounds();
    }

    public void setFocusedIcon(Drawable icon) {
        focusedIcon = icon;
    }

    public void setGroup(RadioGroup group) {
        this.group = group;
    }

    /** Width of the title plus the padding. */
    public int getPreferredWidth() {
        int width = getPadding().getHorizontal();
        if (title != null && title.length() > 0) {
            // The title is laid out against a width limit of Short.MAX_VALUE, and its preferred
            // width is added to the horizontal padding. A null or empty title gives just the
            // padding.
            width += TextFlow.createWithAlign(title, Short.MAX_VALUE, (byte) 0, textAlignment, style, false)
                    .getPreferredWidth().width;
        }
        return width;
    }

    /** Whether the button shows its toggled look and ignores clicks. */
    public boolean isDisabled() {
        // Always false in this class, so clicks always go through and the toggled skin is never
        // chosen unless a subclass overrides this.
        return false;
    }

    /** Sends the action command, once one is set, to the listener. */
    protected void fireAction() {
        // Both a listener and a command must be set; otherwise nothing is sent.
        if (actionListener != null && actionCommand != null) {
            actionListener.onCommand(this, actionCommand);
        }
    }

    private void click() {
        if (!isDisabled()) {
            fireAction();
            // Raised even when no command was sent; the child listeners hear it first, then the
            // parent if it is not one of them.
            notifyEvent(10);
        }
    }

    protected Rectangle getIconBounds() {
        return getClipBounds();
    }

    protected Rectangle getTextBounds() {
        return getClipBounds();
    }

    private boolean isPushed() {
        // The pressed state lives in the shared pressedFlag bit of the component's flags.
        return flags.hasFlag(pressedFlag);
    }

    private void setPushed(boolean pushed) {
        // setState repaints only when the flag actually changes.
        setState(pressedFlag, pushed);
    }

    protected void paintContent(Graphics g, Point offset) {
        super.paintContent(g, offset);
        Rectangle all = getClipBounds();
        all.translateBy(offset);
        if (focusSkin != null && isFocused()) {
            focusSkin.paint(g, all);
        }
        // A state skin is used only when it is set; otherwise the next check or normalSkin
        // applies. A pushed button with no pushed skin can therefore still get the toggled skin.
        Decoration skin = normalSkin;
        if (isPushed() && pushedSkin != null) {
            skin = pushedSkin;
        } else if (isDisabled() && toggledSkin != null) {
            skin = toggledSkin;
        }
        Rectangle iconBounds = getIconBounds();
        iconBounds.translateBy(offset);
        if (skin != null) {
            skin.paint(g, iconBounds);
        }
        Drawable icon = normalIcon;
        // The focused icon also serves as the pushed look.
        if ((isPushed() || isFocused()) && focusedIcon != null) {
            icon = focusedIcon;
        }
        if (icon != null) {
            icon.render(g, Rectangle.align(iconBounds, icon.getWidth(), icon.getHeight(), 3));
        }
        if (title != null && title.length() > 0) {
            Rectangle textBounds = getTextBounds();
            textBounds.translateBy(offset);
            TextFlow.layoutAndDraw(g, title, textBounds, textAlignment, style, false, 2);
        }
    }

    public boolean handleKeyPressed(int keyCode) {
        // FIRE clicks only while the button and all its parents are visible; other keys go to the
        // inherited handler.
        if (keyCode == Canvas.FIRE && isEnabledChain()) {
            click();
            return true;
        }
        return super.handleKeyPressed(keyCode);
    }

    // pointer: press, release and drag

    public Position pointerPressed(int x, int y) {
        // The canvas point is turned into a local point before the bounds test. Returning this
        // makes the dispatcher keep the button as the target of the drags and the release.
        if (isEnabledChain() && getBounds().containsPoint(toLocalPoint(new Point(x, y)))) {
            setPushed(true);
            return this;
        }
        return null;
    }

    public boolean pointerReleased(int x, int y) {
        // The flag is read and cleared before the click test, so the button repaints unpushed even
        // when the pointer has left. For example, a press, a drag off the button and a release
        // leave isPointerOver false: no click happens and false is returned.
        boolean pushed = isPushed();
        setPushed(false);
        // A tap on the button acts like its FIRE key.
        return pushed && isPointerOver() && handleKeyPressed(Canvas.FIRE);
    }

    public boolean pointerDragged(int x, int y) {
        // Dragging keeps the pushed look; it only reports whether the pointer is still over the
        // button.
        return isPointerOver();
    }
}
