/*
 * Holds one page-table entry (start, length, entry index, footnotes flag) and a set of static
 * layout and drawing helpers. The layout helpers hand spare space to rectangles by alignment code:
 * 1 leaves them, 2 and 8 shift by the whole amount, 4 by half, and 16 grows them. In the list
 * forms, 8 spreads the shift across items and 16 shares the growth. Each drawing helper saves the
 * Graphics color and stroke style and restores them after drawing; drawImageInRect does the same
 * for the clip. The color 0xFFFFFF draws nothing.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.ui.Color;
import app.ui.Dimension;
import app.ui.Rectangle;

public class LayoutHelper
{
    // Fields
    int start;
    /**
     * Paired with start to form a span; a length of zero makes isEmpty true.
     */
    int length;
    int entryIndex;
    boolean hasFootnotes;

	// ---------------------------------------- Special ----------------------------------------
    
    public LayoutHelper(PagedBook owner, int start, int length, int entryIndex, boolean hasFootnotes)
    {
        // The owner argument is not kept; only the start, length, entry index and footnotes flag
        // are stored.
        this.start = start;
        this.length = length;
        this.entryIndex = entryIndex;
        this.hasFootnotes = hasFootnotes;
    }

    public final boolean isEmpty()
    {
        return (length == 0);
    }

    public LayoutHelper()
    {
    }

	// ---------------------------------------- Public ----------------------------------------

    public static void setExtent(Rectangle r, int extent, byte alignment)
    {
        // Works horizontally. A null rectangle or a negative extent changes nothing. Codes 2 and 8
        // shift right by the full extent, 4 by half rounded down (extent 7 gives 3), and 16 widens
        // the right edge; 1 and other codes leave it as is.
        if(r == null || extent < 0)
        {
            return;
        }
        switch(alignment)
        {
            case 1:
                return;

            case 2:
                r.translate(extent, 0);
                return;

            case 4:
                r.translate((extent >> 1), 0);
                return;

            case 8:
                r.translate(extent, 0);
                return;

            case 16:
                r.growEdges(0, 0, extent, 0);
                break;

            default:
                break;
        }
    }

    public static void distributeExtent(Rectangle r, int count, int index, int extent, byte alignment)
    {
        if(r == null || extent < 0)
        {
            return;
        }
        switch(alignment)
        {
            case 2:
                r.translate(extent, 0);
                return;

            case 4:
                r.translate((extent >> 1), 0);
                return;

            case 8:
                if(count > 1)
                {
                    // Gives item index the same shift that setExtentAll gives it. Example: extent
                    // 10, count 4, index 2 gives 10 / 3 = 3, 10 % 3 = 1, and 2 * 3 + min(2, 1) =
                    // 7. A count of 1 or less falls through unchanged.
                    r.translate((index * (extent / (count - 1)) + Math.min(index, extent % (count - 1))), 0);
                    return;
                }
                break;

            case 16:
            {
                // As in setExtentAll: the first extent % count items grow by one more, and each
                // is pushed right by the growth of those before it. A count of zero has nothing
                // to fill.
                if(count == 0)
                {
                    return;
                }
                int remain = (extent % count);
                int size = (extent / count + (index < remain ? 1 : 0));
                // Example: extent 10, count 4 gives remain 2. Index 1 grows by 3 and shifts 2 + 1
                // = 3; index 3 grows by 2 and shifts 6 + 2 = 8, the same as the list form.
                int offset = (index * (extent / count) + (remain >= index ? index : remain));
                r.growEdges(0, 0, size, 0);
                r.translate(offset, 0);
                break;
            }

            default:
                break;
        }
    }

    public static void setExtentAll(Vector rects, int extent, byte alignment)
    {
        // Each element must be a Rectangle. Null, empty or negative input changes nothing.
        if(rects == null || rects.isEmpty() || extent < 0)
        {
            return;
        }
        int size = rects.size();
        switch(alignment)
        {
            case 1:
                return;

            case 2:
                for(int i = 0; i < size; i++)
                {
                    ((Rectangle)rects.elementAt(i)).translate(extent, 0);
                }

                return;

            case 4:
                for(int i = 0; i < size; i++)
                {
                    ((Rectangle)rects.elementAt(i)).translate((extent >> 1), 0);
                }

                return;

            case 8:
                if(size > 1)
                {
                    // The first item stays, the last moves by the whole extent, and the gaps
                    // differ by at most one, with larger gaps first. Example: extent 10, size 4
                    // gives shifts 0, 4, 7, 10.
                    int mod = (extent / (size - 1));
                    int rem = (extent % (size - 1));
                    int pass = 0;
                    for(int i = 0; i < size; i++)
                    {
                        ((Rectangle)rects.elementAt(i)).translate(pass, 0);
                        pass += mod;
                        pass += (rem > 0 ? 1 : 0);
                        rem = Math.max(0, rem - 1);
                    }
                }
                return;

            case 16:
            {
                // Each item widens by extent / size, the first extent % size items by one more,
                // and each shifts by the growth of those before it, so the total added width
                // equals extent. Example: extent 10, size 4 gives widths +3, +3, +2, +2 and shifts
                // 0, 3, 6, 8.
                int mod = (extent / size);
                int rem = (extent % size);
                int pass = 0;
                for(int i = 0; i < size; i++)
                {
                    Rectangle r = (Rectangle)rects.elementAt(i);
                    int add = mod + (rem > 0 ? 1 : 0);
                    r.growEdges(0, 0, add, 0);
                    r.translate(pass, 0);
                    rem = Math.max(0, rem - 1);
                    pass += add;
                }

                return;
            }

            default:
                break;
        }
    }

    public static void setOffset(Rectangle r, int offset, byte alignment)
    {
        // The vertical counterpart of setExtent: shifts move down, and code 16 grows the bottom
        // edge.
        if(r == null || offset < 0)
        {
            return;
        }
        switch(alignment)
        {
            case 1:
                return;

            case 2:
                r.translate(0, offset);
                return;

            case 4:
                r.translate(0, (offset >> 1));
                return;

            case 8:
                r.translate(0, offset);
                return;

            case 16:
                r.growEdges(0, 0, 0, offset);
                break;

            default:
                break;
        }
    }

    public static void setOffsetAll(Vector rects, int offset, byte alignment)
    {
        // The vertical counterpart of setExtentAll, using the same arithmetic on y and heights.
        if(rects == null || rects.isEmpty() || offset < 0)
        {
            return;
        }
        int size = rects.size();
        switch(alignment)
        {
            case 1:
                return;

            case 2:
                for(int i = 0; i < size; i++)
                {
                    ((Rectangle)rects.elementAt(i)).translate(0, offset);
                }

                return;

            case 4:
                for(int i = 0; i < size; i++)
                {
                    ((Rectangle)rects.elementAt(i)).translate(0, (offset >> 1));
                }

                return;

            case 8:
                if(size > 1)
                {
                    int mod = (offset / (size - 1));
                    int rem = (offset % (size - 1));
                    int pass = 0;
                    for(int i = 0; i < size; i++)
                    {
                        ((Rectangle)rects.elementAt(i)).translate(0, pass);
                        pass += mod;
                        pass += (rem > 0 ? 1 : 0);
                        rem = Math.max(0, rem - 1);
                    }
                }
                return;

            case 16:
            {
                int mod = (offset / size);
                int rem = (offset % size);
                int pass = 0;
                for(int i = 0; i < size; i++)
                {
                    Rectangle r = (Rectangle)rects.elementAt(i);
                    int add = mod + (rem > 0 ? 1 : 0);
                    r.growEdges(0, 0, 0, add);
                    r.translate(0, pass);
                    rem = Math.max(0, rem - 1);
                    pass += add;
                }

                return;
            }

            default:
                break;
        }
    }

    public static byte normalizeStyle(byte style)
    {
        // Keeps 1 and 2 and maps every other value, including 0, to 4.
        switch(style)
        {
            case 1:
                return 1;

            case 2:
                return 2;

            default:
                return 4;
        }
    }

    // Graphics
    public static Rectangle drawImageInRect(Graphics g, Image image, Rectangle r, int color, int align)
    {
        // Paints r with color through the three-argument drawRectOutline, which fills. The image
        // is then aligned inside r, clipped to r intersected with the current clip, and the
        // earlier clip is restored. Returns the aligned rectangle, or null when there is no image.
        drawRectOutline(g, r, color);
        if(image == null)
        {
            return null;
        }

        int cx = g.getClipX();
        int cy = g.getClipY();
        int cr = g.getClipWidth();
        int cb = g.getClipHeight();

        Rectangle aligned = Rectangle.alignSize(r, new Dimension(image.getWidth(), image.getHeight()), align);
        g.clipRect(r.x, r.y, r.width, r.height);
        g.drawImage(image, aligned.x, aligned.y, Graphics.TOP | Graphics.LEFT);
        g.setClip(cx, cy, cr, cb);
        return aligned;
    }

    // Primitive drawing; the color 0xFFFFFF means nothing is drawn
    public static void drawLine(Graphics g, int x1, int y1, int x2, int y2, int color, int style)
    {
        if(color == 0xFFFFFF)
        {
            return;
        }
        int save = g.getColor();
        g.setColor(color);
        // The color parameter is reused to hold the old stroke style, so both the color and the
        // stroke can be restored.
        color = g.getStrokeStyle();
        g.setStrokeStyle(style);
        g.drawLine(x1, y1, x2, y2);
        g.setStrokeStyle(color);
        g.setColor(save);
    }

    public static void drawRectOutline(Graphics g, Rectangle r, int color, int style)
    {
        if(color != 0xFFFFFF)
        {
            int save = g.getColor();
            g.setColor(color);
            int saveStyle = g.getStrokeStyle();
            g.setStrokeStyle(style);
            // MIDP drawRect covers width + 1 by height + 1 pixels, so 1 is taken from each to keep
            // the outline inside r.
            g.drawRect(r.x, r.y, r.width - 1, r.height - 1);
            g.setStrokeStyle(saveStyle);
            g.setColor(save);
        }
    }

    public static void drawRoundRectOutline(Graphics g, Rectangle r, int rx, int ry, int fillColor, int style)
    {
        // Unpacks r into the coordinate overload.
        drawRoundRectOutline(g, r.x, r.y, r.width, r.height, rx, ry, fillColor, style);
    }

    public static void drawRoundRectOutline(Graphics g, int x, int y, int w, int h, int rx, int ry, int fillColor, int style)
    {
        if(fillColor == 0xFFFFFF)
        {
            return;
        }
        int save = g.getColor();
        g.setColor(fillColor);
        // fillColor is reused to hold the old stroke style, as in drawLine.
        fillColor = g.getStrokeStyle();
        g.setStrokeStyle(style);
        g.drawRoundRect(x, y, w - 1, h - 1, rx, ry);
        g.setStrokeStyle(fillColor);
        g.setColor(save);
    }

    public static void fillRect(Graphics g, int x, int y, int w, int h, int fillColor)
    {
        if(fillColor == 0xFFFFFF)
        {
            return;
        }
        int save = g.getColor();
        g.setColor(fillColor);
        g.fillRect(x, y, w, h);
        g.setColor(save);
    }

    public static void drawRectOutline(Graphics g, Rectangle r, int fillColor)
    {
        // Fills r rather than outlining it.
        fillRect(g, r.x, r.y, r.width, r.height, fillColor);
    }

    public static void fillRoundRect(Graphics g, Rectangle r, int rx, int ry, int color)
    {
        if(color != 0xFFFFFF)
        {
            int save = g.getColor();
            g.setColor(color);
            g.fillRoundRect(r.x, r.y, r.width, r.height, rx, ry);
            g.setColor(save);
        }
    }

    // Draws the bar line by line, blending from color1 to color2 between the s1 and e1 percentages
    public static void drawGradientBar(Graphics g, Rectangle r, int color1, int color2, int s1, int e1, byte alignment, boolean ends)
    {
        // Equal percentages draw nothing. Alignment picks the direction: 1 draws columns leftward
        // from the right edge, 2 rows upward from the bottom, 4 columns rightward, and 8 rows
        // downward. Code 10 draws rows from the vertical centre outward, in two passes over half
        // the height. Any other code gives count 0 and nothing is drawn.
        if(s1 == e1)
        {
            return;
        }
        boolean once = false;
        int count = 0;
        int x1 = 0;
        int y1 = 0;
        int x2 = 0;
        int y2 = 0;
        int dx = 0;
        int dy = 0;
        switch(alignment)
        {
            case 1:
                count = r.width;
                x1 = x2 = r.getRight();
                y1 = r.y;
                y2 = r.getBottom();
                dx = -1;
                break;

            case 2:
                count = r.height;
                x1 = r.x;
                x2 = r.getRight();
                y1 = y2 = r.getBottom();
                dy = -1;
                break;

            case 4:
                count = r.width;
                x1 = x2 = r.x;
                y1 = r.y;
                y2 = r.getBottom();
                dx = 1;
                break;

            case 8:
                count = r.height;
                x1 = r.x;
                x2 = r.getRight();
                y1 = y2 = r.y;
                dy = 1;
                break;

            case 10:
                once = true;
                count = r.getSize().getHalfHeight(true);
                x1 = r.x;
                x2 = r.getRight();
                y1 = y2 = r.getCenterY(false);
                dy = -1;
                break;

            default:
                break;
        }
        // Example: count 200, s1 25, e1 75 gives p1 50, p2 150 and len 100. Before p1 color1 is
        // used and from p2 color2, but only when ends is true.
        int p1 = ((s1 * count) / 100);
        int p2 = ((e1 * count) / 100);
        int len = p2 - p1;
        do
        {
            for(int i = 0; i < count; i++)
            {
                int ox = (i * dx);
                int oy = (i * dy);
                if(i < p1)
                {
                    if(!ends)
                    {
                        continue;
                    }
                    drawLine(g, (x1 + ox), (y1 + oy), (x2 + ox), (y2 + oy), color1, 0);
                    continue;
                }
                if(i >= p2)
                {
                    if(!ends)
                    {
                        continue;
                    }
                    drawLine(g, (x1 + ox), (y1 + oy), (x2 + ox), (y2 + oy), color2, 0);
                    continue;
                }
                // The weight reduces to len - (i - p1): with len 100 it is 100 at i = p1 and 1 at
                // i = p2 - 1.
                int blended = Color.blend(color1, color2, (len * (len - (i - p1))) / len, len);
                drawLine(g, (x1 + ox), (y1 + oy), (x2 + ox), (y2 + oy), blended, 0);
            }

            if(!once)
            {
                break;
            }
            once = false;
            // The second pass for code 10 reverses the step, covering the other side of the
            // centre.
            dx = -dx;
            dy = -dy;
        } while(true);
    }

    public static Rectangle clipOf(Graphics g)
    {
        // Captures the current clip as a Rectangle that setClipToRect can restore later.
        return new Rectangle(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
    }

    public static void clipToRect(Graphics g, Rectangle r)
    {
        // Intersects with the current clip, while setClipToRect below replaces it.
        g.clipRect(r.x, r.y, r.width, r.height);
    }

    public static void setClipToRect(Graphics g, Rectangle r)
    {
        g.setClip(r.x, r.y, r.width, r.height);
    }
}
