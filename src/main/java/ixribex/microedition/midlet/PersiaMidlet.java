/*
 * Keeps the most recently constructed instance in a static field so that static helpers can reach
 * the MIDlet's Display, application properties and lifecycle from anywhere. A subclass must be
 * constructed before the Display helpers are used.
 */
package ixribex.microedition.midlet;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public abstract class PersiaMidlet extends MIDlet {

    private static PersiaMidlet midlet;

    protected PersiaMidlet() {
        super();
        midlet = this;
    }

    public static PersiaMidlet getInstance() {
        return midlet;
    }

    public static Display getDisplay() {
        return Display.getDisplay(midlet);
    }

    public static Displayable getCurrent() {
        if (Display.getDisplay(midlet) != null) {
            return Display.getDisplay(midlet).getCurrent();
        }
        return null;
    }

    /**
     * Falls back to "UnKnown" only when no instance exists; otherwise returns whatever the
     * descriptor property holds, which may be null.
     */
    public static String getAppName() {
        if (midlet != null) {
            return midlet.getAppProperty("MIDlet-Name");
        }
        return "UnKnown";
    }

    public static String getAppVersion() {
        if (midlet != null) {
            return midlet.getAppProperty("MIDlet-Version");
        }
        return "UnKnown";
    }

    public static void setCurrent(Displayable dis) {
        if (Display.getDisplay(midlet) != null) {
            Display.getDisplay(midlet).setCurrent(dis);
        }
    }

    public static void showError(String title, Exception exp) {
        Form form = new Form(title);
        // The label carries the exception's class name, and the text joins toString() and
        // getMessage() with "; ".
        form.append(new StringItem(exp.getClass().getName() + ": ", exp.toString()
                + "; " + exp.getMessage()));
        Display.getDisplay(midlet).setCurrent(form);
    }

    public final boolean exit() {
        try {
            // If destroyApp refuses with MIDletStateChangeException, notifyDestroyed is skipped
            // and false is returned, so the MIDlet keeps running.
            destroyApp(false);
            notifyDestroyed();
            return true;
        } catch (MIDletStateChangeException err) {
        }
        return false;
    }
}
