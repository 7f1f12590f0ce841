package app.xml;

/**
 *
 * A simple list of Items
 * @see Item
 *
 */

public interface ItemCollection {
  /**
   * Number of items; valid indices run from 0 to size()-1.
   */
  public int  size();
  public void add(final Item item);
  public Item get(final int i);
  public int  indexOf(final Item item);
  public boolean remove(final int i);
}
