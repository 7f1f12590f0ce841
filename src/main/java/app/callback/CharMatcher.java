package app.callback;

/**
 * A key handler that can also filter keystrokes by character.
 */
public interface CharMatcher extends KeyHandler
{
	/**
	 * Indicates whether the given character is matched by the implementer.
	 * 
	 * @param key The character to test
	 */
	public boolean matches(final char key);
}
