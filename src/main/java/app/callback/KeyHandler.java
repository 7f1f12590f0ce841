package app.callback;

/**
 * A callback interface for handling the keyboard events.
 */
public interface KeyHandler
{
	/**
	 * A method to indicate that a key event was accepted by the implementer.
	 * 
	 * @param keyCode
	 *            An Integer representation of the keyCode that was pressed on
	 *            the Keypad
	 */
    public boolean isAccepted(final int keyCode);

    /**
	 * A method to indicate that a key event was rejected by the implementer.
	 * 
	 * @param keyCode
	 *            An Integer representation of the keyCode that was pressed on
	 *            the Keypad
     */
    public boolean isRejected(int keyCode);
}
