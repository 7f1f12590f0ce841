/*
 * Mutable integer box with an inclusive right/bottom edge model, where getRight is x + width - 1.
 * It provides corner and center points, containment and overlap tests, in-place growing,
 * shrinking, translating, intersecting and union, plus a static helper that places a w-by-h box
 * inside another using lcdui Graphics anchor flags. The shrink and inflate helpers all route
 * through growEdges, and the containment tests all route through inRange against the inclusive
 * edges.
 */
package app.ui;

import static app.store.BitFlags.hasAllIntBits;
import static app.ui.Range.inRange;

import javax.microedition.lcdui.Graphics;

public final class Rectangle
{
    public int x, y, width, height;

    public Rectangle()
    {
    }

    public Rectangle(int x, int y, int width, int height)
    {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public Rectangle(Point point, Dimension size)
    {
        this(point.x, point.y, size.width, size.height);
    }

    public Rectangle(Rectangle rect)
    {
        this(rect.x, rect.y, rect.width, rect.height);
    }

    /**
     * Inclusive last column: a box at x 10 with width 5 covers columns 10..14, so this returns 14.
     * A width of 0 yields x - 1.
     */
    public final int getRight()
    {
        return (x + width - 1);
    }

    public final int getBottom()
    {
        return (y + height - 1);
    }

    public final Point getTopLeft()
    {
        return (new Point(x, y));
    }

    public final Point getTopRight()
    {
        return (new Point(getRight(), y));
    }

    public final Point getTopCenter(boolean expand)
    {
        return (new Point(getCenterX(expand), y));
    }

    public final Point getBottomCenter(boolean expand)
    {
        return (new Point(getCenterX(false), getBottom())); //expand is not applied here
    }

    public final Point getCenter(boolean expand)
    {
        return (new Point(getCenterX(expand), getCenterY(expand)));
    }

    /**
     * Without expand, or with an even width, the result is the pixel just left of the midpoint.
     * For x 0 and width 7, expand gives 3 and no expand gives 2. For width 8 both give 3.
     */
    public final int getCenterX(boolean expand)
    {
        return ((expand && (width % 2) > 0) ? (x + (width >> 1)) : (x + (width >> 1) - 1));
    }

    public final int getCenterY(boolean expand)
    {
        return ((expand && (height % 2) > 0) ? (y + (height >> 1)) : (y + (height >> 1) - 1));
    }

    public final void setRect(Rectangle rect)
    {
        setBounds(rect.x, rect.y, rect.width, rect.height);
    }

    public final void setBounds(int x, int y, int width, int height)
    {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public final Dimension getSize()
    {
        return new Dimension(width, height);
    }

    /**
     * Each shrink variant negates its inputs and passes them to growEdges, so a negative amount
     * grows the box instead.
     */
    public final void shrinkAll(int amount)
    {
        growEdges(-amount, -amount, -amount, -amount);
    }

    public final void shrinkByInsets(Padding p)
    {
        growEdges(-p.left, -p.top, -p.right, -p.bottom);
    }

    public final void shrinkEdges(int left, int top, int right, int bottom)
    {
        growEdges(-left, -top, -right, -bottom);
    }

    /**
     * Edges are compared against the inclusive right and bottom, so boxes that share a border
     * column or row intersect.
     */
    public final boolean intersects(Rectangle other)
    {
        if (
            other.getRight() < x
            ||
            other.getBottom() < y
            ||
            other.x > getRight()
            ||
            other.y > getBottom()
            )
            return (false);
        return (true);
    }

    public final void growOne(int amount)
    {
        growEdges(1, 1, 1, 1);
    }

    public final void inflate(int x, int y)
    {
        growEdges(x, y, x, y);
    }

    /**
     * Moving x back by left while adding left to the width keeps the right edge fixed as the left
     * edge moves out, and likewise for the other three sides.
     */
    public final void growEdges(int left, int top, int right, int bottom)
    {
        x -= left;
        y -= top;
        width += left + right;
        height += top + bottom;
    }

    public final void intersect(Rectangle other)
    {
        intersectWith(other.x, other.y, other.width, other.height);
    }

    /**
     * The right and bottom edges are captured before x and y change, because getRight and
     * getBottom read the current fields. For example, (0,0,10,10) with (5,5,10,10) gives r = 9, b
     * = 9, x = 5 and y = 5, so the result is 5x5. Disjoint boxes leave a width or height of zero
     * or less, which callers must check.
     */
    public final void intersectWith(int x, int y, int width, int height)
    {
        int r = Math.min(getRight(), x + width - 1);
        int b = Math.min(getBottom(), y + height - 1);
        this.x = Math.max(this.x, x);
        this.y = Math.max(this.y, y);
        this.width = r - this.x + 1;
        this.height = b - this.y + 1;
    }

    /**
     * Moves by the negated offsets, undoing an earlier translate by the same amounts.
     */
    public final void translateBack(int dx, int dy)
    {
        translate(-dx, -dy);
    }

    public final void translate(int dx, int dy)
    {
        x += dx;
        y += dy;
    }

    public final void translateBy(Point point)
    {
        translate(point.x, point.y);
    }

    public final boolean containsPoint(Point p)
    {
        if (
            inRange(p.x, x, getRight())
            &&
            inRange(p.y, y, getBottom())
            )
            return (true);
        return (false);
    }

    public final boolean containsCoords(int x, int y)
    {
        if (
            inRange(x, this.x, getRight())
            &&
            inRange(y, this.y, getBottom())
            )
            return (true);
        return (false);
    }

    /**
     * Tests the top-left and bottom-right corners of r. Both must fall within this box's
     * x..getRight() and y..getBottom() ranges.
     */
    public final boolean containsRect(Rectangle r)
    {
        if (inRange(r.x, x, getRight()) && inRange(r.y, y, getBottom()) && inRange(r.getRight(), x, getRight()) && inRange(r.getBottom(), y, getBottom()))
            return (true);
        return (false);
    }

    public final String toString()
    {
        return "(" + x + "," + y + "," + width + "," + height + ")";
    }

    /**
     * Both right and bottom edges must be taken before x and y change, because getRight and
     * getBottom read the current fields.
     */
    public final void union(Rectangle other)
    {
        int r = Math.max(getRight(), other.getRight());
        int b = Math.max(getBottom(), other.getBottom());
        x = Math.min(x, other.x);
        y = Math.min(y, other.y);
        width = r - x + 1;
        height = b - y + 1;
    }

    /**
     * Within each axis the first matching flag wins, in the order LEFT, RIGHT, HCENTER and then
     * TOP, BOTTOM, VCENTER. With no horizontal or vertical flag, that coordinate stays at rect's
     * origin. Centering floors the spare space: for rect x 0, width 10 and w 4, x becomes 3. The
     * result always has exactly size w by h, even when that is larger than rect.
     */
    public static Rectangle align(Rectangle rect, int w, int h, int alignment)
    {
        int x = rect.x, y = rect.y;
        if (hasAllIntBits(alignment, Graphics.LEFT))
            x = rect.x;
        else if (hasAllIntBits(alignment, Graphics.RIGHT))
            x = rect.x + rect.width - w;
        else if (hasAllIntBits(alignment, Graphics.HCENTER))
            x = (rect.x + ((rect.width - w) >> 1));
        if (hasAllIntBits(alignment, Graphics.TOP))
            y = rect.y;
        else if (hasAllIntBits(alignment, Graphics.BOTTOM))
            y = rect.y + rect.height - h;
        else if (hasAllIntBits(alignment, Graphics.VCENTER))
            y = (rect.y + ((rect.height - h) >> 1));
        return (new Rectangle(x, y, w, h));
    }

    public static Rectangle alignSize(Rectangle rect, Dimension d, int alignment)
    {
        return (align(rect, d.width, d.height, alignment));
    }
}
