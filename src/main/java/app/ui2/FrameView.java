/*
 * Animates a frame source by queuing a step on the display's serial queue from each paint. The
 * step runs only while the view is visible. A source reporting frame -1 is set back to frame 0;
 * any other source advances one frame. The view then repaints its bounds, so each paint queues the
 * next step.
 */
package app.ui2;

import javax.microedition.lcdui.Graphics;

import app.ui.Point;
import app.ui.Rectangle;
import layout.AnimatedFrame;
import ixribex.microedition.midlet.PersiaMidlet;

/** 
 *	Component that steps through the frames of its frame source on each paint.
 */
public final class FrameView extends Component implements Runnable 
{
    private AnimatedFrame player = null;
    private boolean  looping;

    public FrameView() { looping = true; }

    protected final void paintContent(Graphics g,Point screenOffset) 
    {
		Rectangle b = getClipBounds();
		b.translateBy(screenOffset);
		PersiaMidlet.getDisplay().callSerially(this);
    }

    public final void reset() { }

    public final AnimatedFrame getFrameSource() { return null; }
    
    public final void run() 
    {
		if (isVisible()) 
        {
			AnimatedFrame source = getFrameSource();
			if (source.getFrame() == -1) 
            {
				source.setFrame(0);
				// With looping off, the player reference is dropped at the moment the source
				// restarts at frame 0.
				if (!looping) { player = null; }
			} else { source.advanceFrame(); }
			repaintBounds();
		}
    }
}
