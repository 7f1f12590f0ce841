/*
 * Keeps child units, each wrapped in a Decoration, and draws them in insertion order. A stacked
 * group draws each child into the rectangle left after the previous children's padding and sums
 * their padding. An overlay group draws every child into the same rectangle and folds their
 * padding together with mergeMax.
 */
package layout;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import app.ui.Padding;
import app.ui.Rectangle;
import app.ui2.Decoration;

/**
 * A collection of units. Can be stacked or overlaid.
 */
public final class Group extends BaseItem {
	private Vector children;
	/** Whether each child is drawn inside the padding of the ones before. 
	 */
	private boolean stacked;
	private Group(int d, boolean s) {
		children = new Vector(d);
		stacked = s;
	}
	public static Group createStacked(int depth) {
		return new Group(2, true);
	}
	public static Group createOverlay(int depth) {
		return new Group(2, false);
	}

	public final void add(Drawable unit) {
		children.addElement(new Decoration(unit));
	}

	public final void addText(String text) {
		children.addElement(new Decoration(text));
	}

	/**
	 * Children count only while the group is visible; the group's own base padding is added in
	 * both cases.
	 */
	public final app.ui.Padding getPadding() {
		Padding p = app.ui.Padding.empty();
		if (visible) {
			for (Enumeration i = children.elements(); i.hasMoreElements(); ) {
				if (stacked) {
					p.add(((Decoration)i.nextElement()).getDrawable().getPadding());
				} else {
					p.mergeMax(((Decoration)i.nextElement()).getDrawable().getPadding());
				}
			}
		}
		p.add(super.getPadding());
		return p;
	}

	public final void render(Graphics g, app.ui.Rectangle rect) {
		// Works on a copy, so shrinking for stacked children never changes the caller's rectangle.
		rect = new Rectangle(rect);
		for (Enumeration i = children.elements(); i.hasMoreElements(); ) {
			Drawable part = ((Decoration)i.nextElement()).getDrawable();
			if (part != null) {
				part.render(g, rect);
				if (stacked) {
					rect.shrinkByInsets(part.getPadding());
				}
			}
		}
	}
}
