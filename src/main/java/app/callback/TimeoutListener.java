package app.callback;

/**
 * Provides callback for a timer event
 */
public interface TimeoutListener
{
    /**
     * Called on the timer thread when the alarm with the given id fires
     */
    public void onTimeout(final int id);
}
