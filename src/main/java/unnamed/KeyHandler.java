package unnamed;

/**
 *  Handles key events.
 */
public interface KeyHandler {
    /**
     *  Processes key input.
     *
     * @return If the event was handled.
     */
    boolean handleKey(int eventCode);

    /**
     * Readiness, busy state and state code are left for implementers to define.
     */
    boolean isReady();

    boolean isBusy();

    int getState();

}
