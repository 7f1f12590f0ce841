/*
 * Pairs a row index with a slot offset inside that row.
 */
package textflow;

public final class Location
{
    public int line;
    public int offset;

    public Location(int l, int off)
    {
        line	= l;
        offset  = off;
    }
}
