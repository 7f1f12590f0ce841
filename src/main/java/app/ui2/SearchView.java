/*
 * Lists the text of an item source and filters it on a background thread by a query. setQuery
 * stops any running search by replacing the worker field, joins the old thread and starts a new
 * one. run builds a SelectionView of matching indexes and repaints each match as it is found.
 * getDocument returns the partial result when one exists and the full source otherwise. worker,
 * partialResult and query are shared between the UI thread and the search thread.
 */
package app.ui2;

import app.ui.Range;
import app.ui.Rectangle;
import app.xml.ItemSource;
import app.xml.SelectionView;
import javax.microedition.lcdui.Graphics;
import text.TextNormalizer;
import textflow.TextFlow;
import textflow.TextStyle;

// Displays searching progress and results
public final class SearchView extends ListPanel implements Runnable {
  private ItemSource source;
  private SelectionView partialResult;
  private TextStyle style;
  /**
   * The search thread; run keeps looping only while it is still this thread.
   */
  private Thread worker;
  private String query;
  private byte gravity;


  public SearchView() {
    this(null, null, null);
  }


  private SearchView(ItemSource data, ScrollBar horizontal, ScrollBar vertical)
      {
    super(null, null);
    // Setting the style also sets the row height from the font height.
    setStyle(TextStyle.DEFAULT);
    setSource((ItemSource) null);
  }


  @Override
  protected final void paintRow(Graphics g, int index, Rectangle area) {
    if (index == selectedIndex) {
      if (selectionBackground != null)
        selectionBackground.paint(g, area);
    }

    TextFlow flow = TextFlow.layoutAndDrawDefault(
        g,
        getDocument() == null ? "" : getDocument().textAt(
        index),
        area,
        style, 1);

    // The ticker scrolls the selected row's text only when it is wider than the row. Reversed text
    // uses direction 4, other text 1.
    if (active && !ticker.isRunning()
        && index == selectedIndex
        && flow.getLayout().width > area.width) {
      ticker.start(getRootContainer(), 
          flow,
          area,
          flow.isReversed() ? (byte) 4 : (byte) 1);
    }
  }


  public final synchronized void setQuery(String query) {
    setActive(false);
    partialResult = null;

    // An empty or null query stops a running search, drops the partial result and shows the full
    // source again.
    if (query == null || query.length() <= 0) {
      Thread oldthread = worker;
      worker = null;

      if (oldthread != null) try {
        oldthread.join();
      } catch (InterruptedException ex) {
      }
      partialResult = null;
      setActive(true);
      reset(false);
      notifyEvent(9);
    } else {
      this.query = query;

      // Assigning the new worker before joining makes the old thread's loop fail its identity
      // check, so the join returns once that thread finishes its current item. The new thread
      // starts only after that.
      Thread oldthread = worker;
      worker = new Thread(this);

      if (oldthread != null) try {
        oldthread.join();
      } catch (InterruptedException ex) {
      }
      worker.start();
    }
  }


  public final byte getGravity() {
    return gravity;
  }


  public final ItemSource getDocument() {
    return partialResult != null ? partialResult : source;
  }


  public final int getCount() {
    return getDocument() != null ? getDocument().count() : 0;
  }


  public final void setGravity(byte value) {
    gravity = value;
  }


  public final void setSource(ItemSource value) {
    source = value;
    partialResult = null;

    reset(true);
  }


  public final void setStyle(TextStyle value) {
    if (value != null) {
      style = value;
      layout.setItemSize(0, style.getFont().getHeight());
      reset(false);
    }
  }


  public final void run() {
    Range match;
    int index = 0;

    if (getDocument() == null)
      return;
    // The count and texts come from the full source, not from an earlier partial result.
    int size = source.count();
    partialResult = new SelectionView(source);

    reset(false);
    while (Thread.currentThread() == worker
        && index < size && query != null) {
      if (!(match = 
          TextNormalizer.matchFirst(source.textAt(
          index), query, 0)
          ).isEmpty()) {
        // Checked because setQuery with an empty query can clear partialResult while this loop
        // runs.
        if (partialResult != null) {
          partialResult.addIndex(index);
          propagateDamageRect(getItemRect(index));
        }
      }
      index++;
    }

    // Runs whether the scan finished or was superseded, reactivating the list and raising event 9.
    setActive(true);
    reset(false);
    notifyEvent(9);
  }
}
