/*
 * Source of StyledSpacer items. The private constructor ignores its arguments, so style stays 0
 * and each spacer takes the paragraph's direction.
 */
package textflow;

public final
class StyleSource extends Source {
  private byte style       = 0;
          byte flag        = 0;

  public
  StyleSource() {
    this((byte) 0, (byte) 0);
  }

  private
  StyleSource(byte style, byte border) {
  }

  public final
  Item createItem(boolean paragraphReversed, boolean reversed) {
    // A non-zero style would set the direction from style == 2 alone.
    return new StyledSpacer(this, style != 0 ?
                                  style == 2 :
                                  paragraphReversed          );
  }

  public final
  int getSlotCount() {
    return 1;
  }

}
