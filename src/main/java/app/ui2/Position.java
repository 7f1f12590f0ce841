package app.ui2;

/**
 * Takes pointer events: the press returns the Position that takes the drags and the release that
 * follow, or null.
 */
public interface Position {

	Position pointerPressed(int x, int y);

	boolean pointerReleased(int x, int y);

	boolean pointerDragged(int x, int y);
}
