/*
 * Searches the labels of a TreeView's nodes for a query on a background thread, moving forward or
 * backward from the focused node and wrapping once at the end of the tree. It selects the first
 * node whose label matches. The thread field doubles as the stop signal: run keeps looping only
 * while it is the thread stored there, and cancel clears the field and waits for that thread to
 * finish. Events 1, 2, 4 and 8 mark the start, each non-matching node, a match, and a scan that
 * ends without a match.
 */
package search;

import app.ui2.TreeView;
import app.xml.TreeNavigator;
import app.xml.TreeNode;
import java.util.Vector;
import text.TextNormalizer;

public final class ThreadedSearch implements Runnable, Searcher {

    private TreeNavigator navigator;

    private TreeNode current;

    private TreeNode start;

    private TreeView host;

    private SearchListener listener;

    private Thread thread;

    private boolean forward;

    private String query;

    public ThreadedSearch() {
    }

    public final synchronized void cancel() {
        Thread t = thread;
        thread = null;
        if (t != null) {
            try {
                t.join();
            } catch (InterruptedException ignored) {
            }
        }
    }

    public final synchronized boolean startSearch(final String query,
            final boolean caseHonored, final boolean forward) {
        // This always restarts and begins at the focused node itself, so it can match the current
        // focus; only forward requests start a search.
        cancel();
        this.query = query;
        if (prepare() && forward) {
            start = host.getFocusedNode();
            this.forward = true;
            thread = new Thread(this);
            thread.start();
            return true;
        }
        return false;
    }

    public final synchronized boolean searchInDirection(final boolean forward) {
        if (isActive()) {
            if (this.forward == forward) {
                return false;
            }
            cancel();
        }
        if (prepare()) {
            if (forward) {
                // Unlike startSearch, this begins one node past the focus, so a repeated search
                // moves on to the next match.
                start = host.getModel().getNextNode(host.getFocusedNode());
            } else {
                start = host.getModel().getPrevNode(host.getFocusedNode());
            }
            this.forward = forward;
            thread = new Thread(this);
            thread.start();
            return true;
        }
        return false;
    }

    public final void run() {
        int wrapped;
        // The hint stays hidden while the scan runs and is shown again only after a match.
        host.setHintVisible(false);
        wrapped = 0;
        current = start;
        // No node past the focus (next from the last, previous from the first): start wrapped.
        if (current == null) {
            current = forward ? navigator.getFirst() : navigator.getLast();
            wrapped = 1;
        }
        notifyListener(1);
        while (Thread.currentThread() == thread && current != null) {
            Vector m;
            m = TextNormalizer.findAll(host.getNodeLabel(current), query);
            if (!m.isEmpty()) {
                host.selectNode(current, (byte) 2);
                notifyListener(4);
                host.setHintVisible(true);
                return;
            }
            notifyListener(2);
            if (forward) {
                current = navigator.getNextNode(current);
            } else {
                current = navigator.getPrevNode(current);
            }
            // The first time the walk runs off the end, it restarts at the other end; the second
            // time current stays null and the loop ends. With nodes A, B and C, focus on B and a
            // forward step, the scan starts at C, wraps to A, checks B, and stops on reaching C
            // again.
            if (current == null && wrapped == 0) {
                if (forward) {
                    current = navigator.getFirst();
                } else {
                    current = navigator.getLast();
                }
                wrapped = 1;
                continue;
            }
            if (current == start && wrapped != 0) {
                break;
            }
        }
        notifyListener(8);
    }

    //--Helpers

    private boolean prepare() {
        if (host == null || host.getModel() == null
                || host.getFocusedNode() == null) {
            return false;
        }
        if (query == null || query.length() <= 0) {
            return false;
        }
        navigator = host.getModel();
        return true;
    }

    private void notifyListener(final int event) {
        if (listener != null) {
            listener.onSearchEvent(this, event);
        }
    }

    public final String getQuery() {
        return query;
    }

    public final boolean isActive() {
        if (thread != null && thread.isAlive()) {
            return true;
        }
        return false;
    }

    public final int getMatchCount() {
        if (prepare()) {
            return host.getItemCount();
        }
        return 0;
    }

    public final void attach(final TreeView host, final SearchListener listener) {
        cancel();
        this.host = host;
        this.listener = listener;
        forward = true;
    }
}
