package app.ui2;

import app.ui.Point;
import javax.microedition.lcdui.Graphics;

/**
 * Draws itself at a given position on the graphics.
 */
public interface Painter {

	void paint2(Graphics graphics, Point position);
}
