/*
 * Adds attachment to a single ScreenCanvas2 owner on top of Container. showOn sets the owner,
 * relays out, calls onAttached and sends showNotify if the panel has just become shown, then
 * registers with the owner. dismiss removes it from the owner, sends hideNotify if it was shown,
 * calls onDetach and clears the owner.
 */
package app.ui2;

import javax.microedition.lcdui.Graphics;

public class Panel extends Container {
    
    /**
     * Null while detached, which makes isShown false and getRootContainer null.
     */
    protected ScreenCanvas2 owner;
    
    public Panel() {
        this.owner = null;
    }

    public synchronized boolean dismiss() {
        if (this.owner == null) {
            return false;
        }
        // If the owner refuses the removal, the panel stays attached and nothing is notified.
        if (this.owner.removeItem(this)) {
            // hideNotify and onDetach run before the owner is cleared, so both can still reach the
            // owner.
            if(this.isShown()) {
                this.hideNotify();
            }
            this.onDetach();
            this.owner = null;
            return true;
        }
        return false;
    }

    public boolean showOn(ScreenCanvas2 owner) {
        if (owner == null) {
            return false;
        }
        // The owner is set before addItem, so it stays set even if addItem refuses a duplicate or
        // the owner's active panel.
        this.setOwner(owner);
        return owner.addItem(this);
    }

    public final ScreenCanvas2 getRootContainer() {
        return this.owner;
    }

    protected void onDetach() {
    }
    public final boolean isShown(){
        // Shown means attached, the owner canvas shown and the panel visible.
        if(this.owner!=null&&this.owner.isShown()&&this.isVisible()){
            return true;
        }
        return false;
    }

    protected void onAttached() {
    }

    public void paint(Graphics g) {
        paintAt(g, getScreenBounds().getTopLeft());
    }

    protected final void setOwner(ScreenCanvas2 owner) {
        // Captured before the owner changes, so showNotify fires only on a change from not shown
        // to shown.
        boolean shown = this.isShown();
        this.owner = owner;
        this.relayout(true);
        this.onAttached();
        if (!shown && this.isShown()) {
            this.showNotify();
        }
    }
}
