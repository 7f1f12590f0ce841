/*
 * Scrolls a TitledPanel inside a viewport on a background thread. Each tick repaints only that
 * rectangle of the canvas, and paint() draws the panel shifted by the current offset. start()
 * measures how far the panel can move, sets the state and starts a fresh thread; cancel() drops
 * the thread reference, which makes the old loop exit. The style picks the motion: 1 scrolls,
 * pauses and jumps back, 2 scrolls back and forth, and 3 wraps round continuously.
 */
package app.ui2;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import app.store.BitFlags;
import app.ui.Point;
import app.ui.Rectangle;
import layout.Drawable;
import unnamed.LayoutHelper;

public final class ScrollAnimator
        implements Runnable {
    private TitledPanel scene;
    private Decoration background;
    private Rectangle startRect;
    private Rectangle rect;
    private Canvas canvas;
    private Thread thread;
    /**
     * Modes 1 and 4 move horizontally, 2 and 8 vertically. paint() shifts by -offset for 1 and 2
     * and by +offset for 4 and 8.
     */
    private byte mode;
    private byte style;
    /**
     * Bit 4 is a pause, bit 1 scrolls forward and bit 2 scrolls backward.
     */
    private byte flags;
    private int startOffset;
    private int range;
    private int offset;
    /**
     * Ticks left in the current pause, refilled to 15; at 30 ms per tick a pause lasts about 450
     * ms.
     */
    private int holdCounter;

    /**
     * Returns false on a null canvas or panel, or when range is negative. For styles 1 and 2,
     * range is how far the panel overflows the viewport: width 300 in a 100 viewport gives 200.
     * Style 3 starts one viewport width in and runs up to the whole panel size. A mode outside 1,
     * 2, 4 and 8 keeps the zeros left by cancel().
     */
    public final boolean start(Canvas canvas, TitledPanel scene, Rectangle viewport, byte mode) {
        cancel();
        if ((canvas == null) || (scene == null)) {
            return false;
        }
        this.canvas = canvas;
        this.scene = scene;
        this.rect.setRect(viewport);
        this.startRect.setRect(viewport);
        this.mode = mode;
        if ((mode == 1) || (mode == 4)) {
            if (this.style == 3) {
                this.startOffset = viewport.getSize().width;
                this.range = scene.getLayout().width;
                this.offset = this.startOffset;
            } else {
                this.startOffset = 0;
                this.range = (scene.getLayout().width - viewport.getSize().width);
                this.offset = this.startOffset;
            }
        } else if ((mode == 2) || (mode == 8)) {
            if (this.style == 3) {
                this.startOffset = viewport.getSize().height;
                this.range = scene.getLayout().height;
                this.offset = this.startOffset;
            } else {
                this.startOffset = 0;
                this.range = (scene.getLayout().height - viewport.getSize().height);
                this.offset = this.startOffset;
            }
        }
        if (this.range < 0) {
            return false;
        }
        // Forward plus pause, so every style waits one pause before moving.
        this.flags = 5;
        this.holdCounter = 15;
        // cancel() above has cleared the thread, so a new thread always starts here. The previous
        // thread sees it is no longer current and ends.
        if (!isRunning()) {
            this.thread = new Thread(this);
            this.thread.start();
        }
        return true;
    }

    public final void cancel() {
        this.thread = null;
        this.range = 0;
        this.startOffset = 0;
        this.offset = 0;
    }

    public final boolean isRunning() {
        return this.thread != null;
    }

    public final void paint(Graphics g) {
        if (!isRunning()) {
            return;
        }
        Rectangle clip = LayoutHelper.clipOf(g);
        LayoutHelper.clipToRect(g, this.rect);
        this.background.paint(g, this.rect);
        Point p = this.rect.getTopLeft();
        switch (this.mode) {
            case 1:
                p.translate(-this.offset, 0);
                break;
            case 2:
                p.translate(0, -this.offset);
                break;
            case 4:
                p.translate(this.offset, 0);
                break;
            case 8:
                p.translate(0, this.offset);
        }

        this.scene.paintAt(g, p);
        LayoutHelper.setClipToRect(g, clip);
    }

    public ScrollAnimator() {
        this((byte) 1);
    }

    public ScrollAnimator(byte style) {
        this.style = style;
        this.mode = 4;

        this.background = new Decoration();

        this.startRect = new Rectangle();

        this.rect = new Rectangle();

        this.range = 0;
        this.startOffset = 0;
        this.offset = 0;
        this.holdCounter = 15;
    }

    public final void setBackground(Drawable drawable) {
        this.background.setDrawable(drawable);
    }

    public final void setBackgroundSkin(String skinKey) {
        this.background.setImageName(skinKey);
    }

    /**
     * Each tick counts down a pause, moves the offset by 2 pixels or switches phase, then sleeps
     * 15 ms for style 3 and 30 ms otherwise. Interruption ends the loop.
     */
    public final void run() {
        while ((isRunning()) && (Thread.currentThread() == this.thread)) {
            if (BitFlags.hasAnyBits(this.flags, (byte) 4)) {
                if (this.holdCounter > 0) {
                    this.holdCounter -= 1;
                } else {
                    this.holdCounter = 15;
                    // Style 1 alternates. A pause with the forward bit set just ends. One without
                    // it sets forward and rewinds the offset, which leaves another pause at the
                    // start.
                    if (this.style == 1) {
                        if (BitFlags.hasAnyBits(this.flags, (byte) 1)) {
                            this.flags = BitFlags.clearBits(this.flags, (byte) 4);
                        } else {
                            this.flags = ((byte) (this.flags | 0x1));
                            this.offset = this.startOffset;
                        }
                    } else if ((this.style == 2) || (this.style == 3)) {
                        // Styles 2 and 3 end every pause and keep whichever direction bit is set,
                        // so style 2 scrolls back and forth.
                        this.flags = BitFlags.clearBits(this.flags, (byte) 4);
                    }
                    this.canvas.repaint(this.rect.x, this.rect.y, this.rect.width, this.rect.height);
                }
            } else if (BitFlags.hasAnyBits(this.flags, (byte) 1)) {
                if ((this.style == 1) || (this.style == 2)) {
                    // The offset stops one step past range: with range 200 it goes 0, 2, and so on
                    // up to 200, then 202. After that, each style pauses, and style 2 also turns
                    // backward.
                    if (this.offset <= this.range) {
                        this.offset += 2;
                        this.canvas.repaint(this.rect.x, this.rect.y, this.rect.width, this.rect.height);
                    } else if (this.style == 1) {
                        this.flags = ((byte) (this.flags | 0x4));
                        this.flags = BitFlags.clearBits(this.flags, (byte) 1);
                    } else {
                        this.flags = ((byte) (this.flags | 0x6));
                        this.flags = BitFlags.clearBits(this.flags, (byte) 1);
                    }
                } else if (this.style == 3) {
                    // Style 3 never pauses again: past range the offset snaps back to startOffset.
                    if (this.offset >= this.range) {
                        this.offset = this.startOffset;
                    } else {
                        this.offset += 2;
                    }
                    this.canvas.repaint(this.rect.x, this.rect.y, this.rect.width, this.rect.height);
                }
            } else if ((BitFlags.hasAnyBits(this.flags, (byte) 2)) && (this.style == 2)) {
                // The backward run ends at -2, then pauses with the forward bit set.
                if (this.offset >= 0) {
                    this.offset -= 2;
                    this.canvas.repaint(this.rect.x, this.rect.y, this.rect.width, this.rect.height);
                } else {
                    this.flags = ((byte) (this.flags | 0x5));
                    this.flags = BitFlags.clearBits(this.flags, (byte) 2);
                }
            }

            try {
                Thread.sleep(this.style == 3 ? 15L : 30L);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
