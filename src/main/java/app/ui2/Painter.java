/*
 * Draws itself at a given point on an LCDUI graphics context.
 */
package app.ui2;

import app.ui.Point;
import javax.microedition.lcdui.Graphics;

public interface Painter {

	void paintAt(Graphics graphics, Point position);
}
