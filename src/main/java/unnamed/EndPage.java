/*
 * A full-screen closing page that draws the "end" skin on a panel over a transparent background.
 * Any key press or pointer press calls exit on the midlet passed to the constructor.
 */
package unnamed;

import app.ui.SkinManager;
import layout.Drawable;
import app.ui2.Component;
import app.ui2.LinkedScreen;
import app.ui2.Position;

/**
 *  Shown when the program exits.
 */
public final class EndPage extends LinkedScreen {

    private NoorMIDlet midlet;

    public EndPage(NoorMIDlet midlet) {
        this.midlet = midlet;
        setBackgroundSkin("transparentBG");

        Drawable background = SkinManager.getDrawable("end");

        Component panel = new Component();
        panel.setBackground(background);
        addChild(panel);
    }

    /**
     * Always reports the key as handled after exiting, so no other handler sees it.
     */
    public boolean handleKeyPressed(int keyCode) {
        midlet.exit();
        return true;
    }

    public Position pointerPressed(int x, int y) {
        midlet.exit();
        return this;
    }

}
