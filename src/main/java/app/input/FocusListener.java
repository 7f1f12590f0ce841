package app.input;

/**
 * Notified when a component gains or loses the input focus.
 */
public interface FocusListener
{
    /**
     * No source is passed, so each listener instance should serve only one component.
     */
    public void onFocusGained();

    public void onFocusLost();
}
