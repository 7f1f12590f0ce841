package app.ui;

import app.ui2.TitledPanel;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Abstract image panel
 */
abstract public class AbstractImage implements TitledPanel {

	protected Image image;

	public AbstractImage() {
		this(null);
	}

	public AbstractImage(Image source) {
		image = source;
	}


	/** Load the image if needed; returns whether an image is available */
	abstract public boolean ensureImage();

	/**
	 * May return null until ensureImage has succeeded.
	 */
	final public Image getImage() {
		return image;
	}

	public int getWidth() {
		// Size is 0 when no image can be loaded, so layout code never dereferences null.
		if (!hasImage()) {
			if (!ensureImage()) return 0;
		}
		return image.getWidth();
	}

	public int getHeight() {
		if (!hasImage()) {
			if (!ensureImage()) return 0;
		}
		return image.getHeight();
	}

	@Override
	final public Dimension getLayout() {
		// A call here may load the image, through getWidth and getHeight.
		return new Dimension(getWidth(), getHeight());
	}

	/** Draw the image with its top left corner at the given position */
	public void paintAt(Graphics g, Point position) {
		if (hasImage() || ensureImage()) g.drawImage(image, position.x, position.y, Graphics.TOP | Graphics.LEFT);
	}

	/** Check existing image */
	public boolean hasImage() {
		return image != null;
	}
}
