/*
 * Base for animations on a ScreenCanvas: attach sets progress to 0, finish sets it to 100 and
 * repaints the owner, and paint queues run on the display thread via callSerially.
 */
package view;

import javax.microedition.lcdui.Graphics;

import ixribex.microedition.midlet.PersiaMidlet;

import app.ui2.ScreenCanvas;

public abstract class Animator implements Runnable{
	public static void reset() {}
	
    private ScreenCanvas owner;
    
    public abstract boolean advance();

    private int progress; 
    public final void finish() {
        progress = 100;
        if (owner != null) owner.repaint();
    }
    
    /**
     * Stays true from attach until finish.
     */
    public final boolean isAnimating() { 
        return progress < 100; 
    }
    public final void paint(Graphics graphics) {
    	PersiaMidlet.getDisplay().callSerially(this);
    	
    }
    public final void attach(ScreenCanvas owner) {
        this.owner = owner;
        progress = 0;
    }
}
