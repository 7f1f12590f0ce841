package layout;

import app.ui.AbstractImage;
import app.ui.Dimension;
import app.ui.Rectangle;
import app.ui.ScaledImage;

import app.store.BitFlags;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.LayoutHelper;

/**
 * A wrapped visual unit that allows the component to stretch
 * or tile. NOT a canvas just a unit to paint. 
 */
public final class ImagePaint extends BaseItem {
	public static ImagePaint create(AbstractImage img) {
		// No background, anchored at the top left like NinePatch's top-left corner.
		return ImagePaint.createAt(img, 0xFFFFFF, Graphics.TOP | Graphics.LEFT);
	}
	
	public static ImagePaint createAt(
		AbstractImage img, int background, int anchor) {
		return new ImagePaint(img, background, anchor);
	}
	/** 
	 * Creates a unit that tiles the image as the tile flags say.
	 */
	public static ImagePaint createTiled(
		  AbstractImage img, int background, int anchor, int tile) {
		// The tile flags are set after the constructor.
		ImagePaint r = new ImagePaint(img, background, anchor);
		r.mode = 2;
		r.flags = tile;
		return r;
	}
	/** 
	 * Creates a unit that scales the image to fit the unit region.
	 */
	public static ImagePaint createStretched(AbstractImage img,
										 int background, int anchor) {
		ImagePaint r = new ImagePaint(img, background, anchor);
		r.mode = 1;
		return r;
	}
	////////////////////////// Private ///////////////////////////////

	private int mode;
	private int flags;
	AbstractImage source;
	private int background;
	private int anchor;

	private ImagePaint(AbstractImage img, int background, int anchor) {
		source = img;
		this.background = background;
		this.anchor = anchor;
	}

	public final int getWidth() {
		return source.getWidth();
	}

	public final int getHeight() {
		return source.getHeight();
	}

	public final void render(Graphics g, Rectangle r) {
		// render the image.
		if ((source != null && source.hasImage())
				|| source.ensureImage()) {
			switch (mode) {
			case 1: // STRETCHED
				Dimension fit = Dimension.fitWithin(
					source.getWidth(), source.getHeight(), r.width, r.height);
				if (source.getWidth() != fit.width
					|| source.getHeight() != fit.height) {
					ScaledImage scaled =
						new ScaledImage(source, fit.width, fit.height);
					LayoutHelper.drawImageInRect(g, scaled.getImage(), r,
						background, anchor);
				} else {
					LayoutHelper.drawImageInRect(g, source.getImage(), r,
						background, anchor);
				}
				break;
			case 2: { /* TILED */
				Image image = source.getImage();
				// The rectangle is filled with the background before any tiles are drawn.
				LayoutHelper.drawRectOutline(g, r, background);
				if (image != null) {
					int x = r.x;
					int y = r.y;
					int w = image.getWidth();
					int h = image.getHeight();
					int cols = 1;
					int tiledWidth = w;
					int rows = 1;
					int tiledHeight = h;
					// Tile horizontally, adding a partial tile when flag 4 is set.
					if (BitFlags.hasAnyIntBits(flags, 2) && (tiledWidth = (cols = r.width / w) * w) < r.width
							&& BitFlags.hasAnyIntBits(flags, 4)) {
						cols++;
						tiledWidth += w;
					}
					// Tile vertically, adding a partial tile when flag 4 is set.
					if (BitFlags.hasAnyIntBits(flags, 1) && (tiledHeight = (rows = r.height / h) * h) < r.height
							&& BitFlags.hasAnyIntBits(flags, 4)) {
						rows++;
						tiledHeight += h;
					}
					Rectangle clip = LayoutHelper.clipOf(g);
					LayoutHelper.clipToRect(g, r);
					// The tiled block is placed in the rectangle by the anchor.
					if (BitFlags.hasAnyIntBits(anchor, Graphics.VCENTER)) {
						// Subtraction binds tighter than the shift, so this halves the leftover
						// space.
						y += r.height - tiledHeight >> 1;
					} else if (BitFlags.hasAnyIntBits(anchor, Graphics.BOTTOM)) {
						y += r.height - tiledHeight;
					}
					if (BitFlags.hasAnyIntBits(anchor, Graphics.HCENTER)) {
						x += r.width - tiledWidth >> 1;
					} else if (BitFlags.hasAnyIntBits(anchor, Graphics.RIGHT)) {
						x += r.width - tiledWidth;
					}
					if (BitFlags.hasAnyIntBits(flags, 2)) {
						if (BitFlags.hasAnyIntBits(flags, 1)) {
							int tx = x;
							int ty = y;
							// The loops run up to and including the count, so one extra row and
							// column are drawn; the clip trims them.
							for (int row = 0; row <= rows; row++) {
								for (int col = 0; col <= cols; col++) {
									g.drawImage(image, tx, ty, 0);
									tx += w;
								}
								ty += h;
								tx = x;
							}
						} else {
							for (int col = 0; col <= cols; col++) {
								g.drawImage(image, x, y, 0);
								x += w;
							}
						}
					} else if (BitFlags.hasAnyIntBits(flags, 1)) {
						for (int row = 0; row <= rows; row++) {
							g.drawImage(image, x, y, 0);
							y += h;
						}
					} else {
						LayoutHelper.drawImageInRect(g, image, r, background, anchor);
					}
					LayoutHelper.setClipToRect(g, clip);
				}
				return;
			}
			default: { 
				LayoutHelper.drawImageInRect(g, source.getImage(), r, background, anchor);
				break;
			}
			}
		}
	}
}
