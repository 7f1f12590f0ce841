package textflow;

public final
class Style implements Shaped {
  public boolean visible;
  public byte    flags;
  private short     spaceBefore;
  private short     spaceAbove;
  private short     spaceAfter;

  /**
   * These six shared instances back the lookup in of(); each size code maps to one plain and one
   * bold style.
   */
  static private Style PLAIN_LARGE  = new Style( false         ,
                                                 (byte) 4 );
  public  static final Style
                  PLAIN_SMALL  = new Style( false         ,
                                                 (byte) 1 );
  static private Style PLAIN_MEDIUM = new Style( false         ,
                                                 (byte) 2 );
  static private Style BOLD_LARGE   = new Style( true          ,
                                                 (byte) 4 );
  static private Style BOLD_SMALL   = new Style( true          ,
                                                 (byte) 1 );
  static private Style BOLD_MEDIUM  = new Style( true          ,
                                                 (byte) 2 );

  public
  Style() {
    this((short) 0);
  }

  private
  Style(short spaceBefore) {
    // The spaceBefore argument is not used, so this always builds bold size 4 with zero spacing.
    this( true, (byte) 4 ,
          (short) 0, (short) 0, (short) 0);
  }

  private
  Style(boolean bold, byte size) {
    this(bold, size, (short) 0, (short) 0, (short) 0);
  }

  public
  Style(boolean bold, short spaceBefore) {
    // Bold gives size 2 and plain gives size 1; spaceBefore is used both before and above.
    this( bold ,
          bold ? (byte) 2 :
                 (byte) 1 ,
          spaceBefore ,
          spaceBefore ,
          (short)0          );
  }

  public
  Style(boolean bold,   byte size,
        short spaceBefore,
        short paddingX1,  short spaceAfter)
  {
    // The bold argument is stored as the visibility flag.
    this.visible    = bold;
    flags       = size;
    this.spaceBefore  = spaceBefore;
    this.spaceAbove   = paddingX1;
    this.spaceAfter   = spaceAfter;
  }

  public final static
  Style of(boolean bold, byte size) {
    if (bold) {
      switch (size) {
        case 1 :  return Style.BOLD_SMALL;
        case 2 :  return Style.BOLD_MEDIUM;
        case 4 :  return Style.BOLD_LARGE;
        // Sizes other than 1, 2 and 4 give null.
        default:  return null;
      }
    }
    else {
      switch (size) {
        case 1 :  return Style.PLAIN_SMALL;
        case 2 :  return Style.PLAIN_MEDIUM;
        case 4 :  return Style.PLAIN_LARGE;
        default:  return null;
      }
    }
  }

  public final
  byte getFlags() {
    return flags;
  }

  public final
  short getSpaceBefore() {
    return spaceBefore;
  }

  public final
  short getSpaceAfter() {
    return spaceAfter;
  }

  public final
  short getSpaceAbove() {
    return spaceAbove;
  }

  public final
  boolean isVisible() {
    return visible;
  }

}
