/*
 * Fills a rectangle with one color inside a border of the style width, then draws the border rings
 * outward from the shrunk rectangle. When tileWidth and tileHeight are both nonzero, they are
 * passed to the rounded-rect helpers; otherwise plain rectangles are used.
 */
package layout;

import javax.microedition.lcdui.Graphics;

import app.ui.Rectangle;

import unnamed.LayoutHelper;

public final class SolidBorder extends Padded {
	private BorderStyle style;
    private int tileWidth; 
	private int tileHeight;
	private int color;

	private SolidBorder(int c,  BorderStyle style) {
		this.color = c;
		this.style = (style == null) ? BorderStyle.defaultStyle() : style;
		tileWidth = 0;
		tileHeight = 0;
	}

	public SolidBorder(int c, BorderStyle style, int tw, int th) {
		this.color = c;
		this.style = (style == null) ? BorderStyle.defaultStyle() : style;
		tileWidth = tw;
		tileHeight = th;
	}

	/**
	 * Width 0 means no rings and no inset, so the fill covers the whole rectangle; NinePatch uses
	 * this for its center.
	 */
	public final static SolidBorder create(int c) {
		BorderStyle style = new BorderStyle(0xFFFFFF, 0000,0000);
		return new SolidBorder(c, style);
	}
	public final int getInset() {
		return style.width;
	}
	public final void render(Graphics g, app.ui.Rectangle r) {
		Rectangle rect = new Rectangle(r);
		rect.shrinkAll(style.width);
		if (tileWidth != 0 && tileHeight != 0) {
			// With style color 0xFFFFFF the fill stays inside the border; otherwise it covers all
			// of r and the rings are drawn over it.
			if (style.color == 0xFFFFFF) LayoutHelper.fillRoundRect(g, rect, tileWidth, tileHeight, color);
			else LayoutHelper.fillRoundRect(g, r, tileWidth, tileHeight, color);
			for (int i = style.width; i > 0; i--) {
				rect.growOne(1);
				LayoutHelper.drawRoundRectOutline(g, rect, tileWidth, tileHeight, style.color, style.shift);
			}
		} else {
			LayoutHelper.drawRectOutline(g, rect, color);
			// Outline the rectangle.
			for (int i = style.width; i > 0; i--) {
				rect.growOne(1);
				LayoutHelper.drawRectOutline(g, rect, style.color, style.shift);
			}
		}
	}
}
