package textflow;

/**
 * A colored run of a given width within a span list.
 */
public final class Span
{
    public int		width;
    public int		colour;
    public int		height;

    public Span(SpanList list, int wd, int h, int col)
    {
        width	= wd;
        colour	= col;
        height	= h;
    }
}
