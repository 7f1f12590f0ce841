package app.event;

/**
 * Receives the events of an animation or a timed selection (e.g. 50 start, 51 end, 1 multi-tap done).
 */
public interface AnimationListener
{
    /**
     * source is the object whose animation or selection raised the event.
     */
    public void onAnimationEvent(Object source, int event);
}
