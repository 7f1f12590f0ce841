/*
 * Button with a sticky on state: FIRE or a handled pointer release switches it on, and
 * setToggled() fires the action and an event once per change. isDisabled() reports that state. The
 * icon sits in a square at the leading edge and the text takes the rest.
 */
package app.ui2;

import javax.microedition.lcdui.Canvas;

import app.ui.Rectangle;

public final class ToggleButton extends Button {
    boolean toggled = false;

    public final boolean isDisabled() {
        return this.toggled;
    }

    /**
     * A square with the clip height as its side, at the left, or at the right when reversed.
     */
    protected final Rectangle getIconBounds() {
        Rectangle rc = getClipBounds();
        if (isReversed()) {
            rc.x = (rc.getRight() - rc.height);
        }
        rc.width = rc.height;
        return rc;
    }

    protected final Rectangle getInnerBounds() {
        Rectangle rc = getTextBounds();
        rc.inflate(1, -1);
        return rc;
    }

    protected final Rectangle getTextBounds() {
        Rectangle rc = getClipBounds();
        rc.width -= getIconBounds().width;

        if (!isReversed()) {
            rc.x = getIconBounds().getRight();
        }
        rc.growEdges(-1, 0, -1, 0);

        return rc;
    }

    public final boolean handleKeyPressed(int keyCode) {
        switch (keyCode) {
            case Canvas.FIRE:
                // FIRE turns the button on only; there is no key here that turns it off.
                setToggled(true);
                return true;
        }
        return super.handleKeyPressed(keyCode);
    }

    public final void onFocusGained() {
        super.onFocusGained();
    }

    /**
     * Repeated calls with the same value do nothing, so a second FIRE fires no action; events 7
     * and 8 mark on and off.
     */
    public final void setToggled(boolean toggled) {
        if (toggled == this.toggled) {
            return;
        }

        this.toggled = toggled;
        fireAction();
        notifyEvent(toggled ? 7 : 8);
        repaintBounds();
    }

    public final boolean pointerReleased(int x, int y) {
        if (super.pointerReleased(x, y)) {
            setToggled(true);
            return true;
        }
        return false;
    }

    public ToggleButton(String name) {
        super(name);
    }
}
