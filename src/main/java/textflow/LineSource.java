package textflow;

public final
class LineSource
       extends Source {
  int width         = 100;

  /**
   * The width argument is not stored, so every line is 100 pixels wide.
   */
  public LineSource(int lineWidth) {}

  public final
  Item createItem(boolean mergeWithVerticalDelimiter, boolean fixed) {
    // The first flag is passed as the item's fixed flag.
    return new LineItem(this, mergeWithVerticalDelimiter);
  }

  public final
  int getSlotCount() {
    return 1;
  }

}
