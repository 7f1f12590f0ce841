/*
 * Draws a one-pixel-wide vertical caret that blinks every 500 ms. startAt places it and schedules
 * a toggle task on a timer that all blinkers share, and stop cancels that task. Every change asks
 * the owner's root canvas to repaint the caret's column, and the owner's paint call then draws it
 * only in the on phase.
 */
package app.ui2;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;

import app.ui.Color;
import app.ui.Point;

/**
 * Blinking caret of a component, placed in canvas coordinates and painted by its owner.
 */
public final class Blinker {

    private static final int PERIOD = 500;
    /**
     * Created on the first start and shared by every instance; stop cancels only its own task,
     * never the timer.
     */
    private static Timer timer;

    private final Component owner;
    private TimerTask task;
    private int x, y;
    private int height = 1;
    private boolean on;

    public Blinker(Component owner) {
        this.owner = owner;
    }

    public synchronized void startAt(Point root) {
        moveTo(root);
        if (task == null) {
            if (timer == null) {
                timer = new Timer();
            }
            task = new TimerTask() {
                public void run() {
                    on = !on;
                    damage();
                }
            };
            timer.schedule(task, PERIOD, PERIOD);
            on = true;
            damage();
        }
    }

    /** Moves the caret; it shows at once at the new place. */
    public void moveTo(Point root) {
        // Moving damages the old spot before the coordinates change and the new spot after, so
        // both get repainted.
        if (root.x != x || root.y != y) {
            damage();
            x = root.x;
            y = root.y;
            on = true;
            damage();
        }
    }

    public synchronized void stop() {
        if (task != null) {
            task.cancel();
            task = null;
            damage();
        }
    }

    public boolean isActive() {
        return task != null;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void paint(Graphics g) {
        // Nothing is drawn once stopped, even if the last toggle left on set.
        if (task != null && on) {
            g.setColor(Color.BLACK);
            g.drawLine(x, y, x, y + height - 1);
        }
    }

    private void damage() {
        ScreenCanvas2 canvas = owner.getRootContainer();
        if (canvas != null) {
            // Keeps the repaint area at least one pixel tall when height is zero or negative.
            canvas.repaint(x, y, 1, Math.max(height, 1));
        }
    }
}
