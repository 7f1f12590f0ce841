package app.ui2;

/**
 * Tells whether content extends beyond the view above or below.
 */
public interface Scrollable {

	boolean canScrollUp();

	boolean canScrollDown();
}
