/*
 * Lazily builds a resized copy of another AbstractImage whose size fits inside a target box while
 * keeping the source aspect ratio. ensureImage loads the source if needed and scales it through
 * ImageScaler. hasImage treats a cached image as valid only when its size equals the stored
 * target, which ensureImage overwrites with the fitted size.
 */
package app.ui;

import app.image.ImageScaler;

public final class ScaledImage extends AbstractImage
{
    private AbstractImage source;
    private int twidth, theight;

    public ScaledImage(AbstractImage source, int twidth, int theight)
    {
        this.source = source;
        this.twidth = twidth;
        this.theight = theight;
    }

    /**
     * Once the image is scaled, twidth and theight hold the fitted size, so hasImage compares
     * against that size. An IllegalArgumentException from fitting or scaling is swallowed, and the
     * result then falls back to hasImage.
     */
    public final boolean ensureImage()
    {
        if (hasImage())
            return true;
        if (source.hasImage() || source.ensureImage())
        {
            try
            {
                final Dimension fit = Dimension.fitWithin(source.getWidth(), source.getHeight(), twidth, theight);
                twidth = fit.width;
                theight = fit.height;
                image = ImageScaler.scale(source.getImage(), twidth, theight);
            }
            catch (IllegalArgumentException e)
            {
            }
        }
        return hasImage();
    }

    public final boolean hasImage()
    {
        return (super.hasImage() && image.getWidth() == twidth && image.getHeight() == theight);
    }
}
