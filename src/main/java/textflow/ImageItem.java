/*
 * Lays out and paints one picture in a text flow. measure takes the picture from its ImageSource,
 * or loads it from the source path, and shrinks it when it is wider than the space offered. paint
 * draws it over a white fill, centred vertically in the item box and clipped to that box. The
 * placement methods pick the left or right top corner of a writing rectangle by the item's
 * direction.
 */
package textflow;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.store.BitFlags;
import app.ui.Dimension;
import app.ui.Point;
import app.ui.Rectangle;
import app.image.ImageScaler;
import unnamed.LayoutHelper;

public final
class ImageItem extends Item {
  private Image image;

  public ImageItem(ImageSource source, boolean reversed) {
    super(source, reversed);
  }

//Methods

  public final
  void paint(Graphics screen, Point targetTL) {
    final Point target;
    (target = layoutRect.getTopLeft())
           .add(targetTL);
		// The whole item box is filled with 0xFFFFFF first, so the box is painted even when the
		// picture is smaller or missing.
		LayoutHelper.fillRect(screen,
		                      target.x, target.y,
		                      itemWidth, itemHeight, 0xFFFFFF);
    if (image != null) {
      // The current clip is saved here and set back after drawing, because clipRect only narrows
      // the clip and would otherwise cut off later drawing.
      final int clipX      = screen.getClipX();
      final int clipY      = screen.getClipY();
      final int clipWidth  = screen.getClipWidth();
      final int clipHeight = screen.getClipHeight();
      // The anchor is fixed, so offsetX stays 0 and only vertical centring runs: a 30-pixel-high
      // picture in a 40-pixel box gets offsetY (40 - 30) >> 1 = 5.
      final int anchor     = Graphics.VCENTER | Graphics.LEFT;
      final Dimension box     = new Dimension(itemWidth, itemHeight);
      final Dimension picture = new Dimension(image.getWidth(),
                                              image.getHeight());
      int offsetX = 0;
      int offsetY = 0;
      // place the picture inside the item box according to the anchor
      if (BitFlags.hasAnyIntBits(anchor, Graphics.RIGHT))
        offsetX = box.width - picture.width;
      else if (BitFlags.hasAnyIntBits(anchor, Graphics.HCENTER))
        offsetX = (box.width - picture.width) >> 1;
      if (BitFlags.hasAnyIntBits(anchor, Graphics.BOTTOM))
        offsetY = box.height - picture.height;
      else if (BitFlags.hasAnyIntBits(anchor, Graphics.VCENTER))
        offsetY = (box.height - picture.height) >> 1;
      final Rectangle placed;
      (placed = new Rectangle(offsetX, offsetY,
                              picture.width, picture.height))
             .translate(target.x, target.y);
      // The clip cuts off any part of a picture taller than the box, where offsetY is negative.
      screen.clipRect(target.x, target.y, itemWidth, itemHeight);
      screen.drawImage(image, placed.x, placed.y,
                       Graphics.TOP | Graphics.LEFT);
      screen.setClip(clipX, clipY, clipWidth, clipHeight);
    }
  }

  public final
  int measure(int maxWidth, int splitBehavior, int maxHeight) {
		ImageSource source;
    // The field is replaced from the source on each call, so a picture scaled by an earlier call
    // is not reused.
    image = (source = (ImageSource)this.source).getImage();
    try {
			if (image == null)
				image = Image.createImage(source.path);		
			itemWidth = image.getWidth();
			itemHeight = image.getHeight();
      // Example with minWidth 100: a 200-pixel picture with maxWidth 150 is scaled and returns 1;
      // with maxWidth 80 and splitBehavior 0 it returns 0, while any non-zero splitBehavior still
      // scales it.
      if (image.getWidth() <= maxWidth)
        return 1;
      else
        if (splitBehavior != 0 ||
            maxWidth      >= ((ImageSource)this.source)
                               .minWidth                    )
        {
					Dimension box;
          // The bounds are the offered width and the picture's own height, and the picture is
          // rescaled to whatever size fitWithin returns.
          box = Dimension
                  .fitWithin(itemWidth, itemHeight,
                             maxWidth, image.getHeight());
          itemWidth      = box.width;
          itemHeight     = box.height;
          image      = ImageScaler.scale(image         ,
                                           itemWidth             ,
                                           itemHeight      );
          return 1;
        }
        else
          return 0;
    }
    catch (final IOException ignored) {
      return 0;
    }
  }

  public final
  Placement getStartPlacement(int x, Rectangle wRect) {
   Placement createdByMe;
    // Example with itemWidth 40: a reversed item at x 10 goes to the left with count 1, and at x
    // 30 to the right with count 0.
    createdByMe = new Placement();
    // Reversed items go on the left when x is before the image's midpoint; others go on the right
    // when it is past the midpoint. The chosen side counts one slot.
    if (reversed)
      if (x < (itemWidth >> 1)) {
        createdByMe.bounds = wRect.getTopLeft();
        ++createdByMe.count;
      }
      else
        createdByMe.bounds = wRect.getTopRight();
    else
      if (x > (itemWidth >> 1)) {
        createdByMe.bounds = wRect.getTopRight();
        ++createdByMe.count;
      }
      else
        createdByMe.bounds = wRect.getTopLeft();
    createdByMe.height = itemHeight;
    return createdByMe;
  }

  public final
  Placement getEndPlacement( int     offset ,
                                 	  Rectangle     wRect         )
  {
   Placement  createdByMe;
    createdByMe          = new Placement();
    // Offset 1 sends reversed items to the left and other items to the right.
    if (reversed)
      if (offset != 1)
        createdByMe.bounds =  wRect .getTopRight();
      else
        createdByMe.bounds =  wRect .getTopLeft ();
    else
      if (offset == 1)
        createdByMe.bounds =  wRect .getTopRight();
      else
        createdByMe.bounds =  wRect .getTopLeft();
    // The count is the offset passed in, so an offset of 1 both picks the side and counts one
    // slot.
    createdByMe.count  = offset;
    createdByMe.height = itemHeight;
    return createdByMe;
  }

  public final
  int getSlotCount() {
    return 1;
  }

}
