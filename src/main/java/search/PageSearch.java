/*
 * Finds the next or previous occurrence of a query in the pages of a BookView's model, starting at
 * the host's cursor, and selects the match in the host. searchInDirection records the start
 * position and schedules repeating alarm ticks, and each onTimeout examines up to five pages
 * before yielding. The scan wraps once past the last or first page and ends with event 8 on
 * returning to its start, or with event 4 after selecting a match. Once prepared, this object also
 * serves the host's highlights through getMatches.
 */
package search;

import app.store.ScheduledAlarm;
import app.ui.Range;
import app.ui2.BookView;
import app.xml.PageCollection;
import java.util.Vector;
import app.callback.TimeoutListener;
import text.TextNormalizer;
import textflow.Paragraph;

public final class PageSearch implements Runnable, TimeoutListener,
        PageMatches, Searcher {

    private PageCollection document;

    private SearchListener listener;

    private BookView host;

    private ScheduledAlarm ticker;

    private String query;

    private boolean forward;

    /**
     * Becomes true once the scan has passed the document end in its direction; only then is the
     * end position checked.
     */
    private boolean wrapped;

    private int pageIndex;

    private int charIndex;

    /**
     * The cursor position where the search began, marking where a wrapped scan stops.
     */
    private int endPage;

    private int endChar;

    public PageSearch() {
        forward = true;
        wrapped = false;
        pageIndex = 0;
        charIndex = 0;
        // Timer id 288 must match the check in onTimeout, which ignores any other id.
        ticker = new ScheduledAlarm(288, this);
    }

    public final synchronized void cancel() {
        ticker.cancel();
    }

    //--Search

    private boolean prepare() {
        // Fails without a model or with an empty query; on success registers this object as the
        // host's highlight provider.
        if (host == null || host.getModel() == null) {
            return false;
        }
        if (query == null || query.length() <= 0) {
            return false;
        }
        host.setHighlights(this);
        document = host.getModel();
        return true;
    }

    public final boolean isActive() {
        return ticker.isActive();
    }

    public final String getQuery() {
        return query;
    }

    public final void onTimeout(final int id) {
        Paragraph page;
        String content;
        Range range;
        int passCount;
        int index0;
        int index1;
        if (id != 288 || !ticker.isActive()) {
            return;
        }
        if (forward) {
            range = null;
            // At most five pages are examined per tick, and the loop also stops as soon as a match
            // or the end check has cancelled the alarm.
            for (passCount = 5;
                    passCount > 0 && ticker.isActive();
                    passCount--) {
                // With three pages and a start at page 1, offset 10, the scan covers page 1 from
                // offset 10, then page 2, then wraps to page 0. It then searches page 1 again from
                // offset 0, because 0 is below 10, and moving on to page 2 ends the scan.
                if (wrapped
                        && (pageIndex > endPage
                        || (pageIndex == endPage && charIndex >= endChar))) {
                    cancel();
                    notifyListener(8);
                    return;
                }
                index0 = pageIndex;
                index1 = charIndex;
                {
                    page = document.pageAt(index0);
                    if (page == null) {
                        range = null;
                    } else {
                        content = page.getPlainText();
                        range = TextNormalizer.matchFrom(content, query, index1);
                    }
                }
                if (range != null && !range.isEmpty()) {
                    cancel();
                    notifyListener(4);
                    // The cursor moves to the match end, so the next forward search begins after
                    // this match instead of finding it again.
                    charIndex = range.getHigh();
                    host.selectAt(pageIndex, charIndex, (byte) 2);
                    return;
                }
                pageIndex++;
                // Past the last page the scan wraps once to page 0 and the end checks become live;
                // past it a second time, pageIndex stays beyond endPage and the end check stops.
                if (pageIndex >= document.size() && !wrapped) {
                    wrapped = true;
                    pageIndex = 0;
                }
                charIndex = 0;
                notifyListener(2);
            }
        } else {
            for (passCount = 5;
                    passCount > 0 && ticker.isActive();
                    passCount--) {
                if (wrapped
                        && (pageIndex < endPage
                        || (pageIndex == endPage && charIndex <= endChar))) {
                    cancel();
                    notifyListener(8);
                    return;
                }
                index0 = pageIndex;
                index1 = charIndex;
                {
                    page = document.pageAt(index0);
                    if (page == null) {
                        range = null;
                    } else {
                        content = page.getPlainText();
                        // Only the prefix that ends at charIndex, inclusive, is searched and its
                        // last match is taken; an out-of-range charIndex searches the whole page.
                        if (Range.inRange(index1, 0, content.length() - 1)) {
                            content = content.substring(0, index1 + 1);
                        }
                        Vector matches = TextNormalizer.findAll(content, query);
                        if (matches == null || matches.size() <= 0) {
                            range = null;
                        } else {
                            range = (Range) matches.lastElement();
                        }
                    }
                }
                if (range != null && !range.isEmpty()) {
                    cancel();
                    notifyListener(4);
                    // The cursor moves to the match start, so the next backward search looks only
                    // at text up to that point.
                    charIndex = range.getLow();
                    host.selectAt(pageIndex, charIndex, (byte) 2);
                    return;
                }
                pageIndex--;
                // Before page 0 the scan wraps once to the last page; before it a second time,
                // pageIndex stays below endPage and the end check stops.
                if (pageIndex < 0 && !wrapped) {
                    wrapped = true;
                    pageIndex = document.size() - 1;
                }
                if (pageIndex < 0) {
                    charIndex = 0;
                } else {
                    page = document.pageAt(pageIndex);
                    charIndex = page.getLength() - 1;
                }
                notifyListener(2);
            }
        }
    }

    private void notifyListener(final int event) {
        if (listener != null) {
            listener.onSearchEvent(this, event);
        }
    }

    /**
     * Lists every match of the query on the given page; returns null until prepare has set the
     * model.
     */
    public final Vector getMatches(final int index) {
        Vector result;
        if (document == null) {
            return null;
        }
        Paragraph page;
        page = document.pageAt(index);
        result = TextNormalizer.findAll(page.getPlainText(), query);
        return result;
    }

    public final boolean startSearch(final String query,
            final boolean caseHonored, final boolean forward) {
        // A changed query cancels any running scan, while an unchanged one leaves it running. Only
        // forward requests start a search here; a backward one returns false.
        if (this.query == null || (!this.query.equals(query))) {
            cancel();
            this.query = query;
        }
        if (forward) {
            return searchInDirection(true);
        }
        return false;
    }

    public final synchronized boolean searchInDirection(final boolean forward) {
        // A running scan in the same direction is left alone and reported as not started; one in
        // the other direction is cancelled and restarted from the current cursor.
        if (ticker.isActive()) {
            if (this.forward == forward) {
                return false;
            }
            cancel();
        }
        if (prepare()) {
            this.forward = forward;
            pageIndex = host.getPageIndex();
            charIndex = host.getCursorOffset();
            endPage = pageIndex;
            endChar = charIndex;
            wrapped = false;
            ticker.scheduleRepeating(5);
            notifyListener(1);
            return true;
        }
        return false;
    }

    //--Runnable

    public final void run() {
        notifyListener(1);
    }

    //--Attach

    public final void attach(final BookView host, final SearchListener listener) {
        cancel();
        this.host = host;
        this.listener = listener;
        forward = true;
    }

    public final int getMatchCount() {
        if (prepare()) {
            // Returns the model's page count once prepared, and 0 when there is no model or no
            // query.
            return document.size();
        }
        return 0;
    }
}
