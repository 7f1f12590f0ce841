/*
 * Keeps a run-length list of colour spans, each covering a width of slots, that drawing consults
 * while painting highlighted text. applyHighlight splits the span holding the selection start and
 * inserts a span with the highlight colours. consume drops widths from the front as painted items
 * use up their slots, so the first span lines up with the next slot to be drawn.
 */
package textflow;

import app.layout.ItemList;
import app.ui.Range;

public final class SpanList extends ItemList
{
    public SpanList()
    {
        super((byte) 0);
    }

    public final void addSpan(int width, int foreground, int background)
    {
        add(new Span(this, width, foreground, background));
    }

    /**
     * An empty selection leaves the spans unchanged.
     */
    public final void highlight(Range selection, int foreground, int background)
    {
        if (!selection.isEmpty()) {
            applyHighlight(selection.getLow(), selection.getHigh(), foreground, background);
        }
    }

    /**
     * Example: one span of 10 and a highlight 3..6 give spans of 3, then 3 in the highlight
     * colours, then the remainder of 7 trimmed by end - count = 3 down to 4.
     */
    public final void applyHighlight(int start, int end, int foreground, int background)
    {
        boolean insert = false;
        Span toInsert = null;
        int count = 0;
        int i = 0;
        while (i < size()) {
            Span span = (Span)get(i);
            if (!insert) {
                if (Range.inRange(start, count, count + span.width)) {
                    insert = true;
                    toInsert = new Span(this, end - start, foreground, background);
                    insert(toInsert, i + 1);
                    ++i;
                    insert(new Span(this, span.width - (start - count), span.foreground, span.background), i + 1);
                    span.width = start - count;
                }
                ++i;
            }
            else if (Range.inRange(end, count, count + span.width)) {
                span.width -= end - count;
                break;
            }
            else
                remove(i);
            count += span.width;
        } // while
    }

    /**
     * A distance equal to a span's width removes that span; a shorter remainder only shrinks the
     * first span.
     */
    public final void consume(int distance)
    {
        Span span = null;
        while (distance > 0 && size() > 0) {
            span = (Span)getFirst();
            if (distance < span.width) {
                span.width -= distance;
                break;
            }
            distance -= span.width;
            removeFirst();
        } // while
    }

}
