package app.callback;

/**
 * Specifies handler for input events that occured on a component
 */
public interface ActionListener
{
	/**
	 * The item and action strings are defined by whoever raises the event.
	 */
	public void onCommand(final Object item, final String action);
}
