/*
 * Mutable width/height pair used for UI sizes, with helpers that set, add to, halve, grow to a
 * minimum and fit one size inside another while keeping its aspect ratio. Both fields are public
 * and every method changes or reads them directly, so callers that share one instance see each
 * other's changes.
 */
package app.ui;

public final class Dimension
{
    public int width, height;

    public Dimension()
    {
    }

    public Dimension(Dimension d)
    {
        this(d.width, d.height);
    }

    public Dimension(int width, int height)
    {
        this.width = width;
        this.height = height;
    }

    public final void setSize(int width, int height)
    {
        this.width = width;
        this.height = height;
    }

    public final void addSize(int width, int height)
    {
        this.width += width;
        this.height += height;
    }

    /**
     * Rounds up only when expand is set and the width is odd. For example, width 7 gives 4 with
     * expand and 3 without, and width 8 gives 4 either way.
     */
    public final int getHalfWidth(boolean expand)
    {
        return ((expand && ((width % 2) > 0)) ? ((width >> 1) + 1) : (width >> 1));
    }

    public final int getHalfHeight(boolean expand)
    {
        return ((expand && ((height % 2) > 0)) ? ((height >> 1) + 1) : (height >> 1));
    }

    public final String toString()
    {
        return "(" + width + "," + height + ")";
    }

    /**
     * Shrinks the source size by one common ratio so that it fits both destination bounds. srcW
     * and srcH must be non-zero, since both are divisors. For example, 200x100 into 50x50 gives rw
     * = min(50, 100) = 50 and rh = min(25, 50) = 25, so the result is 50x25.
     */
    public static Dimension fitWithin(int srcW, int srcH, int destW, int destH)
    {
        int rw = Math.min((srcW * destW) / srcW, (srcW * destH) / srcH);
        int rh = Math.min((srcH * destW) / srcW, (srcH * destH) / srcH);
        return new Dimension(rw, rh);
    }

    /**
     * Each dimension grows to at least the given value and never shrinks.
     */
    public final void expandTo(int width, int height)
    {
        setSize(Math.max(this.width, width), Math.max(this.height, height));
    }
}
