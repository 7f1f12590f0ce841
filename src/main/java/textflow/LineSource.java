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
  Item createItem(boolean paragraphReversed, boolean reversed) {
    // The paragraph's direction is passed as the item's direction.
    return new LineItem(this, paragraphReversed);
  }

  public final
  int getSlotCount() {
    return 1;
  }

}
