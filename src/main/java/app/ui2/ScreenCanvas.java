/*
 * Base Canvas for full-screen views: subclasses draw in drawContent(), while paint() hands over to
 * the optional Animator whenever it is animating. A Decoration background supplies the padding
 * that shrinks the viewport to the visible area. Key events go to a KeyHandler before the Canvas
 * default. showNotify() attaches and advances the animator, and hideNotify() finishes it.
 */
package app.ui2;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import ixribex.microedition.midlet.PersiaMidlet;
import app.ui.ClippedImage;
import app.ui.Padding;
import app.ui.Rectangle;
import layout.Drawable;
import app.callback.KeyHandler;
import view.Animator;

public abstract class ScreenCanvas extends Canvas {
    private Decoration background;
    private KeyHandler keyHandler;
    private Animator animator;

    public final Decoration getBackground() {
        return this.background;
    }

    public Padding getPadding() {
        if ((this.background != null) && (this.background.getDrawable() != null)) {
            return this.background.getDrawable().getPadding();
        }
        return Padding.empty();
    }

    /**
     * Maps device key names or raw codes to fixed codes: SELECT -5, SOFT1 -7, SOFT2 -6, CLEAR -8,
     * SEND -10, END -11; anything else is returned unchanged. getKeyName() throws
     * IllegalArgumentException for a code that is not a key. That leaves the name empty, so only
     * the code tests apply.
     */
    public final int mapKey(int keyCode) {
        String myKeyName = "";
        try {
            myKeyName = getKeyName(keyCode).toUpperCase();
        } catch (IllegalArgumentException e) {
        }
        if ((myKeyName.equals("SELECT")) || (keyCode == -5))
        {
            return -5;
        }
        if (((myKeyName.equals("SOFT1")) || (myKeyName.equals("SOFT 1"))) || (keyCode == -7))
        {
            return -7;
        }
        if (((myKeyName.equals("SOFT2")) || (myKeyName.equals("SOFT 2"))) || (keyCode == -6))
        {
            return -6;
        }
        if ((myKeyName.equals("CLEAR")) || (keyCode == -8))
        {
            return -8;
        }
        if (myKeyName.equals("SEND"))
        {
            return -10;
        }
        if (myKeyName.equals("END"))
        {
            return -11;
        }

        return keyCode;
    }

    public final Rectangle getViewport() {
        return new Rectangle(0, 0, getWidth(), getHeight());
    }

    public final Rectangle getVisibleArea() {
        Rectangle result = getViewport();
        result.shrinkByInsets(getPadding());
        return result;
    }

    /**
     * Renders the whole content into an offscreen image the size of the canvas, then crops it to
     * clipRect. Returns null when the cropped image cannot be made.
     */
    public final Image captureImage(Rectangle clipRect) {
        Image image = Image.createImage(getWidth(), getHeight());
        drawContent(image.getGraphics());
        ClippedImage clipped = new ClippedImage(image, clipRect);
        if (clipped.ensureImage()) {
            return clipped.getImage();
        }
        return null;
    }

    protected void hideNotify() {
        if (this.animator != null)
            this.animator.finish();
    }

    /**
     * The handler gets three tries in order: the raw code, the mapped code, then the game action.
     * The first call that returns true consumes the key.
     */
    protected void keyPressed(int keyCode) {
        if ((this.keyHandler != null) &&
                (this.keyHandler.handleKeyPressed(keyCode)
                        || this.keyHandler.handleKeyPressed(mapKey(keyCode))
                        || this.keyHandler.handleKeyPressed(getGameAction(keyCode)))) {
            return;
        }

        super.keyPressed(keyCode);
    }

    /**
     * Repeats go to handleKeyReleased(), first with the raw code and then with the game action;
     * unhandled repeats fall through to Canvas.
     */
    protected void keyRepeated(int keyCode) {
        if (this.keyHandler != null) {
            if (this.keyHandler.handleKeyReleased(keyCode)) {
                return;
            }
            mapKey(keyCode);
            if (this.keyHandler.handleKeyReleased(getGameAction(keyCode))) {
                return;
            }
        }

        super.keyRepeated(keyCode);
    }

    public ScreenCanvas() {
        this(null);
    }

    public ScreenCanvas(Animator animator) {
        this.background = new Decoration();

        this.keyHandler = null;
        this.animator = animator;
    }

    public final void repaintRect(Rectangle rc) {
        repaint(rc.x, rc.y, rc.width, rc.height);
    }

    public final void setBackground(Drawable drawable) {
        this.background.setDrawable(drawable);
        repaint();
    }

    public final void setBackgroundSkin(String skinKey) {
        this.background.setImageName(skinKey);
        repaint();
    }

    public final void setKeyHandler(KeyHandler keyHandler) {
        this.keyHandler = keyHandler;
    }

    public final void paint(Graphics g) {
        if ((this.animator != null) && (this.animator.isAnimating())) {
            this.animator.paint(g);
        } else {
            drawContent(g);
        }
    }

    protected abstract void drawContent(Graphics g);

    /**
     * Returns the displayable that was current before. When that was another ScreenCanvas and this
     * one has an animator, the static Animator.reset() runs before the switch.
     */
    public final Displayable showAsCurrent() {
        Displayable result;
        if (((result = PersiaMidlet.getCurrent()) instanceof ScreenCanvas) && (this.animator != null)) {
            Animator.reset();
        }
        PersiaMidlet.setCurrent(this);
        return result;
    }

    protected void showNotify() {
        if (this.animator != null) {
            this.animator.attach(this);
            this.animator.advance();
        }
    }
}
