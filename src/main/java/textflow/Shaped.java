package textflow;

public
interface Shaped {
  /**
   * Style flags hold the size code, such as 1, 2 or 4 in Style.
   */
  byte  getFlags();
  short getSpaceBefore();
  short getSpaceAfter();
  short getSpaceAbove();

  boolean isVisible();
}
