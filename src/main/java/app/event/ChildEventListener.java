package app.event;

import app.ui2.Component;

/**
 * Receives the events a component raises for its listeners.
 */
public interface ChildEventListener
{
    /**
     * param carries event data; Component.notifyEvent always passes 0 here.
     */
    public void onChildEvent(Component source, int event, int param);
}
