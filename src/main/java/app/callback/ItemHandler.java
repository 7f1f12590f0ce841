package app.callback;

/**
 * This callback interface provides handler for some operation on an item.
 *
 * @see java.lang.Runnable
 */
public interface ItemHandler
{
    /**
     * Notification from an object on processing an item.
     * @param item Target item of event
     * @param state Implementation-specific integer representation of the processing state.
     */
    public void onItem(final Object item, final int state);
}
