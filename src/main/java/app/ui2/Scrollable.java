package app.ui2;

/**
 * Tells whether a component can take the focus, and asks for it.
 */
public interface Scrollable {

	boolean canFocus();

	boolean requestFocus();
}
