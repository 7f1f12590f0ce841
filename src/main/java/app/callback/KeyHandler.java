package app.callback;

/**
 * A callback interface for handling the keyboard events.
 */
public interface KeyHandler
{
	/**
	 * Handles a key press; returns true if the implementer used the key.
	 * 
	 * @param keyCode
	 *            An Integer representation of the keyCode that was pressed on
	 *            the Keypad
	 */
    public boolean handleKeyPressed(final int keyCode);

    /**
	 * Handles a key release; returns true if the implementer used the key.
	 * 
	 * @param keyCode
	 *            An Integer representation of the keyCode that was pressed on
	 *            the Keypad
     */
    public boolean handleKeyReleased(int keyCode);
}
