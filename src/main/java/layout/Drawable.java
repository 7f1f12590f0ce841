/*
 * Units that report size and padding and paint into a given rectangle.
 */
package layout;

import javax.microedition.lcdui.Graphics;

import app.ui.Padding;
import app.ui.Rectangle;

public interface Drawable {
	public int getWidth();
	public int getHeight();
	public Padding getPadding();
	public void render(Graphics g, Rectangle rect);
}
