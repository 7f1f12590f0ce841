/*
 * Runs a decelerating scroll of a ScrollContainer on its own thread. start records the time and
 * launches the thread. Each pass of run computes the total distance for the elapsed time and
 * scrolls the owner by the difference from the last pass. The loop ends when the duration passes,
 * when the distance is zero, when the owner reaches the end it is moving toward, or when cancel
 * clears the thread. The listener gets event 50 at the start and 51 at the end; both run and
 * cancel send 51.
 */
package app.ui2;

import app.event.AnimationListener;

/**
 * Decelerating scroll of a ScrollContainer, run on its own thread.
 */
public final class ScrollFling implements Runnable 
{
    boolean horizontal;
    boolean aborted;
    private boolean		forward;

    private AnimationListener listener;
    private ScrollContainer     owner;
    private Thread		thread;
    /**
     * Total distance already applied, so each pass scrolls only the new part.
     */
    private int		lastOffset;
    private long		deceleration;
    private long		duration;
    private long		startTime;
    private long		velocity;
    
    private ScrollFling(ScrollContainer owner,boolean horizontal,long velocity,int deceleration) 
    {
	this.owner = owner;
	this.horizontal = horizontal;
	this.velocity = velocity;
	this.deceleration = deceleration;
	// The fling lasts while the elapsed milliseconds are at most |velocity| / deceleration,
	// which is when its speed reaches zero.
	duration = Math.abs(velocity) / deceleration;
	forward = (velocity > 0);
    }
    
    public static ScrollFling create(ScrollContainer owner,boolean horizontal,long velocity,int deceleration,AnimationListener listener) 
    {
	ScrollFling fa;
	(fa = new ScrollFling(owner,horizontal,velocity,deceleration)).listener = listener;
	return fa;
    }
    
    public final synchronized void start() 
    {
	if (owner != null) 
        {
	    startTime = System.currentTimeMillis();
	    (thread = new Thread(this)).start();
	}
    }
    
    public final synchronized void cancel() 
    {
	aborted = true;
	Thread t = thread;
	thread = null;
	if (t != null) 
        {
	    // cancel yields until the thread has exited, then notifies, so no scroll step follows
	    // event 51 from cancel.
	    while (t.isAlive()) 
		Thread.yield();
	}
	if (listener != null) 
	    listener.onAnimationEvent(this, 51);
    }
    
    private long elapsedTime() 
    {
	// Never below 10 ms, so the first pass already has a nonzero time.
	return Math.max(10, System.currentTimeMillis() - startTime);
    }
    
    public final void run() 
    {
	if (listener != null) 
	    listener.onAnimationEvent(this, 50);
	// cancel sets thread to null, which ends this loop at its next check.
	while (Thread.currentThread() == thread && elapsedTime() <= duration) 
        {
	    long elapsed = elapsedTime();
	    // Distance is (|v|*t - a*t*t/2)/100000. Example: v 3000, a 30, t 50 gives (150000 -
	    // 37500)/100000 = 1.
	    int offset = (int) (Math.abs(velocity) * elapsed - deceleration * elapsed * elapsed / 2) / 100000;
	    if (offset <= 0) 
            {
		offset = 0;
	    }
            else if (velocity < 0) 
            {
		offset = -offset;
	    }
	    if (offset == 0) break;
            owner.scrollBy(horizontal, offset - lastOffset);
	    lastOffset = offset;
	    int pos = owner.getPosition(horizontal);
	    // The fling ends once the owner is at 0 or at its maximum in the direction of travel.
	    if (forward && pos >= owner.getMaxPosition(horizontal) || !forward && pos <= 0) break;
	}
	if (listener != null) listener.onAnimationEvent(this, 51);
    }

}
