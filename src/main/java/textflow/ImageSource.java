/*
 * Describes a picture that is either wrapped from an AbstractImage or named by a resource path
 * with a minimum acceptable width; ImageItem.measure reads these package-private fields.
 */
package textflow;

import javax.microedition.lcdui.Image;

import app.ui.AbstractImage;

public final
class ImageSource extends Source {
   String path;
  private AbstractImage source;
   int    minWidth;

//Construction

  public ImageSource(AbstractImage image) {
    source = image;
  }

  public ImageSource(String path, int minimumAcceptableWidth) {
    minWidth   = minimumAcceptableWidth;
    this.path  = path;
  }

  public final
  Item createItem(boolean paragraphReversed, boolean reversed) {
		// An item is made only when the path names an existing resource or the wrapped image is
		// available; otherwise the result is null.
		return (path != null && getClass().getResourceAsStream(path) != null) 
							|| (getImage() != null) 
						 ? new ImageItem(this, reversed)
									   : null ;		
  }

  public final
  Image getImage() {
    return source != null ? source.getImage() : null;
  }

  public final
  int getSlotCount() {
    return 1;
  }

}
