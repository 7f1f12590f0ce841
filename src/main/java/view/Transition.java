/*
 * Tracks one transition of a Component. start stores the component, resets progress, takes its
 * root container as target, snapshots it and sets running. stop undoes this once, and paint queues
 * run through the display's callSerially.
 */
package view;

import app.ui.Rectangle;

import javax.microedition.lcdui.Graphics;

import ixribex.microedition.midlet.PersiaMidlet;

import app.ui2.ScreenCanvas;
import app.ui2.Component;

public abstract class Transition implements Runnable{
    private Component model;
    private ScreenCanvas target;
    private int progress;
    private boolean running;
    
    public final void start(Component model) {
        this.model = model;
        progress = 0;
        // The target may be null; both stop and the capture check test for it.
        this.target = model.getRootContainer();
        // No capture area is ever set here.
        Rectangle area = null;
        if (target != null && area != null)
            target.captureImage(area);
        model.createSnapshot();
        running = true;
    }
    
    public final void stop() {
        // Because of the running check, a stop before start, or a second stop, does nothing.
        if (running) {
            running = false;
            progress = 0;
            // No repaint area is ever set here.
            Rectangle area = null;
            if (target != null && area != null)
                target.repaintRect(area);
            target = null;
        }
    }
    
    public final boolean isRunning() {
        return running;
    }
    
    public final void paint(Graphics graphics) {
        PersiaMidlet.getDisplay().callSerially(this);
    }
}
