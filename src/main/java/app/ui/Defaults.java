package app.ui;

/**
 * Shared default values of the widgets.
 */
public final class Defaults {

    /** Colour of the connecting lines in tree views. */
    public static int lineColor = Color.GRAY;

    /**
     * Private so the class cannot be instantiated from outside.
     */
    private Defaults() {
    }
}
