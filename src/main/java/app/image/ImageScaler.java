/*
 * Scales an image to a new size by nearest-neighbour sampling: it reads every source pixel into an
 * int array, maps each target pixel back to one source pixel by integer ratios, and builds a new
 * RGB image with alpha kept.
 */
package app.image;

import javax.microedition.lcdui.Image;

/**
 * Nearest-neighbour image scaling.
 */
public final class ImageScaler
{
    /**
     * Returns a new image of the given size; throws IllegalArgumentException for sizes below 1.
     */
    public static Image scale(Image src, int width, int height)
    {
        if (width <= 0 || height <= 0)
            throw new IllegalArgumentException();
        final int sw = src.getWidth(), sh = src.getHeight();
        final int[] in = new int[sw * sh];
        final int[] out = new int[width * height];
        src.getRGB(in, 0, sw, 0, 0, sw, sh);
        for (int y = 0; y < height; y++)
        {
            // Start index of the source row for target row y. Integer division rounds down, so the
            // index stays below sh; for example, sh 4 and height 8 map rows 0 and 1 to source row
            // 0.
            final int row = (y * sh / height) * sw;
            for (int x = 0; x < width; x++)
                out[y * width + x] = in[row + x * sw / width];
        }
        return Image.createRGBImage(out, width, height, true);
    }
}
