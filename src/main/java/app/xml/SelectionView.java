package app.xml;

import app.layout.ItemList;
import app.ui.Range;

/**
 *
 * Provides access to a subset of an original set of data. The data is indexed by a numeric value.
 *
 * Each item of the view holds an index into the underlying ItemSource, so a view can point
 * at selected lines of the original data set without copying them.
 *
 */

public final class SelectionView implements ItemSource {
  /**
   * Each element is an Integer index into the source; addIndex keeps them unique, in insertion
   * order.
   */
  private ItemList indices;
  private ItemSource source;

	public SelectionView() {
    indices = new ItemList((byte) 0);
  }

  public SelectionView(ItemSource source) {
    this();
  	this.source = source;
  }

  /**
   * add an index to the list of underlying data
   * @param index index of a line in the source
   * @return success
   */
  public final boolean addIndex(final int index) {
    // Duplicates are rejected, so the same source line never appears twice in the view.
    if (indices.indexOf(new Integer(index)) != -1)
      return false;

    indices.add(new Integer(index));
    return true;
  }

  /**
   * get original index by item number
   * @param i item
   * @return original index
   */
  public final int indexAt(final int i) {
    // Out-of-range item numbers map to -1, which is then passed on to the source as is.
    if (Range.inRange(i, 0, indices.size()-1))
      return ((Integer)indices.get(i)).intValue();
    else
      return -1;
  }

  /**
   * implements ItemSource
   * @param i index
   * @return line of text associated with the index
   */
  public final String textAt(final int i) {
    // Without a source every item reads as an empty string, even though count() may be non-zero.
    if (source != null)
      return source.textAt(indexAt(i));
    else
      return "";
  }

  /**
   * get the base of data set
   * @return original data set
   */
  public final ItemSource getSource() {
    return source;
  }

  /**
   * retrieves the number of items (lines) in the view
   * @return number of items (lines)
   */
  public final int count() {
    return indices.size();
  }
}
