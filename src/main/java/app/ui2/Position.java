package app.ui2;

/**
 * Position that can be offset and compared along an axis.
 */
public interface Position {

	Position offset(int direction, int amount);

	boolean isBefore(int axis, int subaxis);

	boolean isAfter(int axis, int subaxis);
}
