package app.ui;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Created from stream
 */
final public class StreamImage extends AbstractImage {
	// Resource name used to reload the image
	private String name = null;

	/** Create from specified stream */
	public StreamImage(InputStream in) {
		// If the stream cannot be decoded, the image is left null instead of throwing, and callers
		// see this through hasImage.
		try {
			image = Image.createImage(in);
		} catch (IOException e) {
			image = null;
		}
	}

	/** Create with specified image */
	public StreamImage(Image source) {
		super(source);
	}

	@Override
	public boolean ensureImage() {
		// An image that is already loaded is kept, so a reload happens only while image is null,
		// and only from a resource name; an image made from a stream has none.
		if (hasImage() || name == null) return hasImage();
		try {
			// A load that fails leaves image null, so the result is false and a later call tries
			// again.
			image = Image.createImage(name);
		} catch (IOException e) {
			image = null;
		}
		return hasImage();
	}

}
