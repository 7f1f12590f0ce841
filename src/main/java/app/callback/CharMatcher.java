package app.callback;

/**
 * A key handler that can also filter keystrokes by character.
 */
public interface CharMatcher extends KeyHandler
{
	/**
	 * Passes a character to the implementer; returns true if it was taken.
	 * 
	 * @param key The character to pass
	 */
	public boolean append(final char key);
}
