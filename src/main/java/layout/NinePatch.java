/*
 * Paints a frame from nine pieces: four corners, four edge strips and a center. Both factories
 * wrap the images in ImagePaint units with a 0xFFFFFF background and fixed anchors; the animated
 * variant fills the center with a SolidBorder color instead. render clips to the rectangle and
 * draws the center and edges in rectangles trimmed by the neighbouring image sizes. It then paints
 * the corners over them and restores the clip.
 */
package layout;

import app.ui.AbstractImage;
import app.ui.Dimension;
import app.ui.Rectangle;

import javax.microedition.lcdui.Graphics;

import unnamed.LayoutHelper;

/**
 * A border made of four corners, four sides and a center.
 */
public final class NinePatch extends BaseItem {
	/**
	 * Selects the render path; both factories set 7, so getWidth and getHeight fall through to
	 * BaseItem for them.
	 */
	private int type;
	private Drawable topLeft;
	private Drawable top;
	private Drawable topRight;
	private Drawable left;
	private Drawable center;
	private Drawable right;
	private Drawable bottomLeft;
	private Drawable bottom;
	private Drawable bottomRight;

	private NinePatch() {}

	public static NinePatch create(
			AbstractImage topLeft,     AbstractImage top, AbstractImage topRight,
			AbstractImage left,        AbstractImage center, AbstractImage right,
			AbstractImage bottomLeft, AbstractImage bottom, AbstractImage bottomRight)
	{
		NinePatch r = new NinePatch();
		r.type = 7;
		final int align = 0xFFFFFF;
		// Anchors are MIDP Graphics sums: 20 is TOP|LEFT, 24 TOP|RIGHT, 36 BOTTOM|LEFT and 40
		// BOTTOM|RIGHT, matching each corner's position.
		r.topLeft = ImagePaint.createAt(topLeft, align, 20);
		// Tile flags as ImagePaint reads them: 6 is horizontal plus a partial last tile, 5 is
		// vertical plus partial, and 7 is both ways, so strips fill their whole length.
		r.top = ImagePaint.createTiled(top, align, 20, 6);
		r.topRight = ImagePaint.createAt(topRight, align, 24);

		r.left =ImagePaint.createTiled(left, align, 20, 5);
		r.center =ImagePaint.createTiled(center, align, 20, 7);
		r.right =ImagePaint.createTiled(right, align, 24, 5);

		r.bottomLeft = ImagePaint.createAt(bottomLeft, align, 36);
		r.bottom = ImagePaint.createTiled(bottom, align, 36, 6);
		r.bottomRight = ImagePaint.createAt(bottomRight, align, 40);
		return r;
	}

	public static NinePatch createWithAnimation(
			AbstractImage topLeft,     AbstractImage top, AbstractImage topRight,
			AbstractImage left,        int center, AbstractImage right,
			AbstractImage bottomLeft, AbstractImage bottom, AbstractImage bottomRight)
	{
		NinePatch r = new NinePatch();
		r.type = 7;
		final int align = 0xFFFFFF;
		r.topLeft = ImagePaint.createAt(topLeft, align, 20);
		r.top = ImagePaint.createTiled(top, align, 20, 6);
		r.topRight = ImagePaint.createAt(topRight, align, 24);

		r.left =ImagePaint.createTiled(left, align, 20, 5);
		// Only the center differs from create: it is a SolidBorder color fill, which the type 7
		// check below does not test.
		r.center = SolidBorder.create(center);
		r.right =ImagePaint.createTiled(right, align, 24, 5);

		r.bottomLeft = ImagePaint.createAt(bottomLeft, align, 36);
		r.bottom = ImagePaint.createTiled(bottom, align, 36, 6);
		r.bottomRight = ImagePaint.createAt(bottomRight, align, 40);
		return r;
	}

	public final int getWidth() {
		switch (type) {
			case 2: return topLeft.getWidth();
			default:
				return super.getWidth();
		}
	}

	public final int getHeight() {
		switch (type) {
			case 1: return topLeft.getHeight();
			default:
				return super.getHeight();
		}
	}

	public final void render(Graphics g, Rectangle rect) {
		Rectangle clip = LayoutHelper.clipOf(g);
		Rectangle r = new Rectangle(rect);
		LayoutHelper.clipToRect(g, r);
		switch (type) {
		case 1:
			top.render(g, r);
			topLeft.render(g, r);
			topRight.render(g, r);
			break;
		case 2:
			top.render(g, r);
			topLeft.render(g, r);
			topRight.render(g, r);
			break;
		case 7: // The component is a border.
			// The trimmed layout needs each corner's and edge's image size, which only ImagePaint
			// exposes through its source.
			if (topLeft   instanceof ImagePaint && 
				top       instanceof ImagePaint && 
				topRight  instanceof ImagePaint && 
				left      instanceof ImagePaint && 
				right     instanceof ImagePaint && 
				bottomLeft   instanceof ImagePaint && 
				bottom       instanceof ImagePaint && 
				bottomRight  instanceof ImagePaint) {
				// Shrink drawable rect. by outline size.
				Rectangle fill = new Rectangle(r);

				// Shrink the fill for the sides.
				ImagePaint topLeft	   = (ImagePaint)this.topLeft;
				Dimension tl = topLeft.source.getLayout();

				ImagePaint top 		   = (ImagePaint)this.top;
				Dimension t = top.source.getLayout();

				ImagePaint topRight    = (ImagePaint)this.topRight;
				Dimension tr = topRight.source.getLayout();

				ImagePaint left 	   = (ImagePaint)this.left;
				Dimension l = left.source.getLayout();

				ImagePaint right       = (ImagePaint)this.right;
				Dimension rg = right.source.getLayout();

				ImagePaint bottomLeft  = (ImagePaint)this.bottomLeft;
				Dimension bl = bottomLeft.source.getLayout();

				ImagePaint bottom 	   = (ImagePaint)this.bottom;
				Dimension b = bottom.source.getLayout();

				ImagePaint bottomRight = (ImagePaint)this.bottomRight;
				Dimension br = bottomRight.source.getLayout();

				// The center is inset by the left width, top height, right width and bottom
				// height; e.g. 4, 3, 5 and 6 take 9 from each dimension.
				fill.shrinkEdges(l.width, t.height, rg.width, b.height);
				center.render(g, fill);
				// Each piece starts again from the full rectangle, because shrinkEdges changes
				// fill itself.
				fill.setRect(r);

				// The top strip spans between the two corner widths at full height; its TOP anchor
				// keeps the single row of tiles at the upper edge.
				fill.shrinkEdges(tl.width, 0, tr.width, 0);
				top.render(g, fill);
				fill.setRect(r);

				fill.shrinkEdges(0, tl.height, 0, bl.height);
				left.render(g, fill);
				fill.setRect(r);

				// The right strip spans between the right corners' heights; its RIGHT anchor puts
				// the column of tiles at the right edge.
				fill.shrinkEdges(0, tr.height, 0, br.height);
				right.render(g, fill);
				fill.setRect(r);

				fill.shrinkEdges(bl.width, 0, br.width, 0);
				bottom.render(g, fill);

				// Draw the corners over the sides.
				topLeft.render(g, r);
				topRight.render(g, r);
				bottomLeft.render(g, r);
				bottomRight.render(g, r);
																	   
			}  else { // Non image paints can not have a defined overlap
					  // so just draw'em in order. (center first).
				center.render(g, r);
				top.render(g, r);
				left.render(g, r);
				right.render(g, r);
				bottom.render(g, r);
				topLeft.render(g, r);
				topRight.render(g, r);
				bottomLeft.render(g, r);
				bottomRight.render(g, r);
			}
			break;
		default:
		}
		LayoutHelper.setClipToRect(g, clip);
	}
}
