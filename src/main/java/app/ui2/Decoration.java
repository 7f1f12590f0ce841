package app.ui2;

import javax.microedition.lcdui.Graphics;

import app.ui.Rectangle;
import app.ui.SkinManager;
import layout.Drawable;

/**
 * A drawable, given directly or named by a skin key, rendered into a rectangle.
 */
public class Decoration {

    private Drawable drawable;
    private String imageName;

    public Decoration() {
    }

    public Decoration(String skinKey) {
        this.imageName = skinKey;
    }

    public Decoration(Drawable drawable) {
        this.drawable = drawable;
    }

    /** The drawable; a skin key is looked up on first use. */
    public Drawable getDrawable() {
        if (drawable == null && imageName != null) {
            // Looked up once; a null result is retried on the next call.
            drawable = SkinManager.getDrawable(imageName);
        }
        return drawable;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
        // Clearing the key keeps a later lookup from replacing this drawable.
        this.imageName = null;
    }

    public void setImageName(String skinKey) {
        this.imageName = skinKey;
        // Dropping the drawable makes the next getDrawable look up the new key.
        this.drawable = null;
    }

    public void paint(Graphics g, Rectangle rect) {
        Drawable d = getDrawable();
        // Paints nothing when no drawable is found.
        if (d != null && rect != null) {
            d.render(g, rect);
        }
    }
}
