package app.callback;

/**
 * Provides callback for a selection event
 */
public interface TimeoutListener
{
    /**
     * Called from a callback handler to indicate the specified item being selected
     */
    public void onSelect(final int selectionIndex);
}
