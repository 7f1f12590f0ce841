package textflow;

public
interface Shaped {
  /**
   * The horizontal alignment of the lines: 1 left, 2 right, 4 centred, 8 and 16 justified.
   */
  byte  getAlignment();
  short getLeftMargin();
  short getLineSpacing();
  short getRightMargin();

  boolean isReversed();
}
