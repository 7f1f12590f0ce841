package app.ui2;

/**
 * Tracks the focused component of the active focus handler and the pointer state that the
 * PointerDispatcher reports (press point, double clicks, drag velocity).
 */
public final class FocusManager {

    private static final int DOUBLE_CLICK_TIME = 400;
    private static final int DOUBLE_CLICK_DISTANCE = 8;

    /**
     * Navigator whose current() decides the focus; null means nothing is focused.
     */
    private static Navigator handler;
    private static Component focused;

    // Pointer state, in canvas coordinates
    static int pointerX;
    /**
     * Package access: Component.isPointerOver reads the last pointer position directly.
     */
    static int pointerY;
    private static int pressX;
    private static int pressY;
    private static long pressTime;
    private static boolean doubleClick;
    private static long dragTime;
    private static long velocityX;
    private static long velocityY;

    private FocusManager() {
    }

    public static Component getFocused() {
        return focused;
    }

    public static void setFocusHandler(Navigator navigator) {
        handler = navigator;
        refreshFocus();
    }

    /** Moves the focus to the handler's current component, telling the old and the new one. */
    public static void refreshFocus() {
        Component now = handler != null ? handler.current() : null;
        if (now != focused) {
            Component old = focused;
            // Set before the callbacks, so getFocused already returns the new component inside
            // them.
            focused = now;
            // The old owner learns of the loss before the new one gains the focus.
            if (old != null) {
                old.onFocusLost();
            }
            if (now != null) {
                now.onFocusGained();
            }
        }
    }

    public static boolean isDoubleClick() {
        return doubleClick;
    }

    public static int getPressX() {
        return pressX;
    }

    public static int getPressY() {
        return pressY;
    }

    /** Pixels per second of the last drag step; positive when the pointer moves left or up. */
    public static long getDragVelocity(boolean horizontal) {
        return horizontal ? velocityX : velocityY;
    }

    static void pointerPressed(int x, int y) {
        long now = System.currentTimeMillis();
        // Within 400 ms and 8 pixels on each axis of the previous press; pressTime starts at 0, so
        // the first press never qualifies.
        doubleClick = now - pressTime <= DOUBLE_CLICK_TIME
                && Math.abs(x - pressX) <= DOUBLE_CLICK_DISTANCE && Math.abs(y - pressY) <= DOUBLE_CLICK_DISTANCE;
        pressTime = now;
        pressX = pointerX = x;
        pressY = pointerY = y;
        dragTime = now;
        // A new press starts with no velocity until the first drag.
        velocityX = velocityY = 0;
    }

    static void pointerDragged(int x, int y) {
        long now = System.currentTimeMillis();
        // At least 1 ms, so two events in the same millisecond never divide by zero.
        long dt = Math.max(1, now - dragTime);
        // Example: 30 pixels to the left in 15 ms gives velocityX 2000.
        velocityX = (pointerX - x) * 1000L / dt;
        velocityY = (pointerY - y) * 1000L / dt;
        dragTime = now;
        pointerX = x;
        pointerY = y;
    }

    static void pointerReleased(int x, int y) {
        // A pause before the release means the pointer was held still.
        if (System.currentTimeMillis() - dragTime > 100) {
            velocityX = velocityY = 0;
        }
        // The release point does not change the velocity; only the last drag step counts.
        pointerX = x;
        pointerY = y;
    }
}
