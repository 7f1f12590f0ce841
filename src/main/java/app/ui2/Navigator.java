package app.ui2;

/**
 * Resolves focus moves and tells whether a component can be reached.
 */
public interface Navigator {

	boolean resolve(boolean forward, boolean immediate);

	Component current();

	boolean isReachable(Component target);
}
