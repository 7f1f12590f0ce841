package textflow;

public final
class Style implements Shaped {
  public boolean reversed;
  public byte    alignment;
  private short     leftMargin;
  private short     rightMargin;
  private short     lineSpacing;

  /**
   * These six shared instances back the lookup in of(); each alignment maps to one left-to-right
   * and one reversed style.
   */
  static private Style CENTER  = new Style( false         ,
                                                 (byte) 4 );
  public  static final Style
                  LEFT  = new Style( false         ,
                                                 (byte) 1 );
  static private Style RIGHT = new Style( false         ,
                                                 (byte) 2 );
  static private Style REVERSED_CENTER   = new Style( true          ,
                                                 (byte) 4 );
  static private Style REVERSED_LEFT   = new Style( true          ,
                                                 (byte) 1 );
  static private Style REVERSED_RIGHT  = new Style( true          ,
                                                 (byte) 2 );

  public
  Style() {
    this((short) 0);
  }

  private
  Style(short leftMargin) {
    // The leftMargin argument is not used, so this always builds a reversed, centred style with
    // zero margins and spacing.
    this( true, (byte) 4 ,
          (short) 0, (short) 0, (short) 0);
  }

  private
  Style(boolean reversed, byte alignment) {
    this(reversed, alignment, (short) 0, (short) 0, (short) 0);
  }

  public
  Style(boolean reversed, short margin) {
    // Reversed gives alignment 2 (right) and left-to-right gives 1 (left); the margin is used on
    // both sides.
    this( reversed ,
          reversed ? (byte) 2 :
                 (byte) 1 ,
          margin ,
          margin ,
          (short)0          );
  }

  public
  Style(boolean reversed,   byte alignment,
        short leftMargin,
        short rightMargin,  short lineSpacing)
  {
    this.reversed    = reversed;
    this.alignment       = alignment;
    this.leftMargin  = leftMargin;
    this.rightMargin   = rightMargin;
    this.lineSpacing   = lineSpacing;
  }

  public final static
  Style of(boolean reversed, byte alignment) {
    if (reversed) {
      switch (alignment) {
        case 1 :  return Style.REVERSED_LEFT;
        case 2 :  return Style.REVERSED_RIGHT;
        case 4 :  return Style.REVERSED_CENTER;
        // Alignments other than 1, 2 and 4 give null.
        default:  return null;
      }
    }
    else {
      switch (alignment) {
        case 1 :  return Style.LEFT;
        case 2 :  return Style.RIGHT;
        case 4 :  return Style.CENTER;
        default:  return null;
      }
    }
  }

  public final
  byte getAlignment() {
    return alignment;
  }

  public final
  short getLeftMargin() {
    return leftMargin;
  }

  public final
  short getLineSpacing() {
    return lineSpacing;
  }

  public final
  short getRightMargin() {
    return rightMargin;
  }

  public final
  boolean isReversed() {
    return reversed;
  }

}
