/*
 * Index-and-count contract, where setCount can also reset the position.
 */
package app.ui2;

public interface Cursor {

	int getIndex();

	int getCount();

	void setPosition(int position);

	void setCount(int count, boolean resetPosition);
}
