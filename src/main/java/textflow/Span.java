/*
 * Holds one run of a SpanList: its width in slots and its foreground and background colours.
 */
package textflow;

public final class Span
{
    public int		width;
    public int		background;
    public int		foreground;

    public Span(SpanList list, int wd, int fg, int bg)
    {
        width	= wd;
        background	= bg;
        foreground	= fg;
    }
}
