/*
 * Abstract producer of items, with a slot count; the name defaults to null, and both colours
 * default to 0xFFFFFF.
 */
package textflow;

public abstract
class Source {
  public abstract Item createItem(boolean paragraphReversed, boolean reversed);
  public abstract int getSlotCount();

  public
  String getName() {
    return null;
  }

  public
  int getForeground() {
    return 0xFFFFFF;
  }

  public
  int getBackground() {
    return 0xFFFFFF;
  }

}
