package app.xml;

/**
 *
 * Provides read-only access to lines of plain text (labels). At the core of any item data set.
 *
 */

public interface ItemSource {
  /**
   * Returns the text for line i, where i runs from 0 to count()-1.
   */
  public String textAt(final int i);
  public int    count();
}
