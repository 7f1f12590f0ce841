package app.ui2;

/**
 * Moves the focus forward or back, tells the focused component and focuses a given one.
 */
public interface Navigator {

	boolean moveFocus(boolean forward, boolean wrap);

	Component current();

	boolean setFocus(Component target);
}
