/*
 * Cuts a fixed rectangle out of another AbstractImage and builds the clipped image lazily, on the
 * first ensureImage call. Until then, the width and height come from the rectangle.
 */
package app.ui;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Image with fixed clipping
 */
final public class ClippedImage extends AbstractImage {

	private AbstractImage source;
	private Rectangle clipRect;

	public ClippedImage(Image source, Rectangle rect) {
		this(new StreamImage(source), rect);
	}

	public ClippedImage(AbstractImage source, Rectangle rect) {
		this.source = source;
		clipRect = new Rectangle(rect);
	}

	@Override
	public boolean ensureImage() {
		if (hasImage()) return true;
		// Loads the source first if needed. If the region does not fit the source, the exception
		// leaves image null, so a later call tries again.
		if (source.hasImage() || source.ensureImage()) {
			try {
				image = Image.createImage(source.getImage(), clipRect.x, clipRect.y, clipRect.width, clipRect.height, Sprite.TRANS_NONE);
			} catch (IllegalArgumentException e) {
				// invalid clip region; the image stays unset
			}
		}
		return hasImage();
	}

	@Override
	public int getWidth() {
		// Returns the rectangle's size before any image exists, so layout does not force loading.
		if (!hasImage()) return clipRect.width;
		return super.getWidth();
	}

	@Override
	public int getHeight() {
		if (!hasImage()) return clipRect.height;
		return super.getHeight();
	}
}
