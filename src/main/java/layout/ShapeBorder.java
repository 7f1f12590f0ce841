/*
 * Fills the area inside a border from a Polyline, then draws the border. render clips to the
 * target and shrinks a copy by the border width. It fills that copy as gradient bars or concentric
 * color rings. It then grows the copy back one step per unit of width, outlining it each time, and
 * restores the clip.
 */
package layout;

import app.ui.Rectangle;

import javax.microedition.lcdui.Graphics;

import app.store.BitFlags;

import unnamed.LayoutHelper;

/**
 * A paintable filled in polyline.
 */
public final class ShapeBorder extends Padded {
	private Polyline shape;
	private BorderStyle style;

	public ShapeBorder(Polyline shape, BorderStyle style) {
		this.shape = shape;
		this.style = (style == null) ? BorderStyle.defaultStyle() : style;
	}

	public final int getInset() {
		return style.width;
	}
	public final void render(Graphics g, app.ui.Rectangle r) {
		// Save the clip.
		Rectangle clip = LayoutHelper.clipOf(g);

		// Set clip to the boundary.
		LayoutHelper.clipToRect(g, r);
		
		// Find the drawable area.
		Rectangle rect = new Rectangle(r);
		rect.shrinkAll(style.width);

		if (shape != null) {
			if (shape.getPointCount() > 2) { // Fill complete shape.
				// Order points by y - O(n^2).
				int[] idx = new int[shape.getPointCount()];
				// Insertion sort of point indices by ascending y, keeping the original order for
				// equal y; e.g. ys 5, 2, 8 give idx 1, 0, 2.
				for (int i = 0; i < idx.length; i++) {
					int m = i;
					for (int j = 0; j < i; j++) {
						if (shape.getY(m) < shape.getY(idx[j])) {
							int t = idx[j]; idx[j] = m; m = t;
						}
					}
					idx[i] = m;
				}

				switch (shape.getKind()) {
				case 1:
					// Both flag tests draw one gradient bar per consecutive pair of sorted points;
					// other flags or other kinds draw nothing.
					if (BitFlags.hasAnyBits(shape.getFlags(), (byte) 10)) {
						int last = shape.getPointCount() - 1;
						for (int i = 0; i < last; i++) {
							LayoutHelper.drawGradientBar(g, rect,
								shape.getX(idx[i]), shape.getX(idx[i + 1]),
								shape.getY(idx[i]), shape.getY(idx[i + 1]),
								shape.getFlags(), i==0||i==last);
						}
					} else if (BitFlags.hasAnyBits(shape.getFlags(), (byte) 5)) {
						int last = shape.getPointCount() - 1;
						for (int i = 0; i < last; i++) {
							LayoutHelper.drawGradientBar(g, rect,
								shape.getX(idx[i]), shape.getX(idx[i + 1]),
								shape.getY(idx[i]), shape.getY(idx[i + 1]),
								shape.getFlags(), i == 0 || i == last);
						}
					}
				}
			} else { // Fill as a simple geometry.
				switch (shape.getKind()) {
				case 1:
					LayoutHelper.drawGradientBar(g, rect,
						shape.getFirstX(), shape.getLastX(),
						shape.getFirstY(), shape.getLastY(), 
						shape.getFlags(), true);
					break;
				case 2: {
					// Here the points carry colors and percentages: the x values are the start and
					// end colors, and the y values are the start and end percent of the rings.
					int sr = shape.getFirstX();
					int sg = shape.getLastX();
					int sb = shape.getFirstY();
					int steps = shape.getLastY();
					shape.getFlags();

					Rectangle move = new Rectangle(rect);
					// There is one ring per step from the edge to the middle; e.g. a 40x20 rect
					// gives 21 rings, and percents 20 and 60 give low 4 and high 12.
					int maxStep = Math.max(rect.width, rect.height) / 2 + 1;

					int roughStepLow;
					int roughStepHigh;
					if (sb != steps) {
						roughStepLow = maxStep * sb / 100; // from
						roughStepHigh = maxStep * steps / 100; // to
					} else {
						roughStepLow = 0; // from
						roughStepHigh = maxStep; // to
					}
					// Between low and high, c runs from grad down to 0: with grad 8, ring 4 gives
					// 8 and ring 11 gives 0.
					int grad = roughStepHigh - roughStepLow;

					for (int i = 0; i < maxStep; i++) {
						if (i < roughStepLow) {
							LayoutHelper.drawRectOutline(g, move, sr, 0);
						} else if (i >= roughStepHigh) {
							LayoutHelper.drawRectOutline(g, move, sg, 0);
						} else {
							// The weight falls as the ring index rises from the gradient's start.
							int c = grad * (grad - 1 - (i - roughStepLow)) / Math.max(grad - 1, 1);
							c = app.ui.Color.blend(sr, sg, c, grad);
							LayoutHelper.drawRectOutline(g, move, c, 0);
						}
						move.shrinkAll(1);
					} // for
				}// case 2
				} // switch
			}
		}

		// Outline the rectangle.
		for (int i = style.width; i > 0; i--) {
			// Each pass grows the rect one step and outlines it, so the width rings fill the band
			// that the earlier shrink left.
			rect.growOne(1);
			LayoutHelper.drawRectOutline(g, rect, style.color, style.shift);
		}

		// Restore the clip.
		LayoutHelper.setClipToRect(g, clip);
	}

}
