/*
 * Bitmap font read from a named data file on first use. load fills a per-character table of glyph
 * indexes and per-glyph widths and edge bytes, and cuts each glyph image from one strip image.
 * mapText turns text into glyph indexes by joining form, and drawGlyph draws one index, tinted
 * through a per-colour image cache. Instances are shared through a static cache keyed by name, and
 * the first one created becomes the default.
 */
package textflow;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import ixribex.microedition.midlet.PersiaMidlet;
import app.ui.Color;
import app.ui.Range;
import app.io.BinaryReader;
import app.io.ByteSource;
import text.CharInfo;
import text.TextNormalizer;

public final
class TextFont {
  private static final int          ERROR              = -1;
  /**
   * Maps each font name to its single TextFont; find falls back to defaultFont for names not in
   * the cache.
   */
  private static final Hashtable    fontCache          = new Hashtable();
  private static TextFont           defaultFont;
  /**
   * Entries of 65535 mark a joining form that has no glyph; hasLeftJoin checks form 1 and
   * hasRightJoin checks form 2.
   */
  private         int[][]           kerningTable;
  private         byte[]            glyphWidths;
  private         byte[]            glyphLefts;
  private         byte[]            glyphRights;
  private         Image[]           glyphImages;
  private         int               glyphHeight   = 0;
  private         char[]            glyphChars;
  /**
   * Keyed by the decimal string of a colour; each value holds tinted glyph images indexed like
   * glyphImages.
   */
  private         Hashtable         imageCache;
  private         int               glyphCount    = 0;
  private         String            fontName;
  private         int               averageWidth;
  private         int               maxWidth;

  private
  void reset() {
    // Dropping glyphImages makes the next load read the file again.
    imageCache.clear();
    kerningTable = null;
    glyphImages  = null;
    glyphWidths  = null;
    glyphChars   = null;
  }

  private
  TextFont(String info) {
    imageCache = new Hashtable();
    fontName = info;
  }

  private final
  boolean load() {
    // Loading is lazy: a non-null glyphImages counts as loaded.
    if (glyphImages != null)  return true;

    BinaryReader createdByMe = null;
    try {
      // The file holds four unsigned shorts per character, then a glyph count, then for each glyph
      // a char, an int strip offset, and width, left and right bytes, and finally the strip image.
      if (!(createdByMe = new BinaryReader(new ByteSource(fontName))).ready())
        return false;
      final int numberOfChars;

      // glyph index of every character in each of its four joining forms
      kerningTable = new int[TextNormalizer.getSize()][4];
      numberOfChars = TextNormalizer.getSize();
      for (int i = 0 ;
               i < numberOfChars;
             ++i  )
        for (byte j = 0 ;
                  j <= 3;
                ++j     )
          kerningTable[i][j] = createdByMe.readUnsignedShort();

      glyphCount  = createdByMe.readUnsignedShort();
      glyphChars  = new char[glyphCount];
      final int[] offsets;
      offsets     = new int[glyphCount];
      glyphWidths = new byte[glyphCount];
      glyphLefts  = new byte[glyphCount];
      glyphRights = new byte[glyphCount];
      for (int i = 0 ;
               i < glyphCount;
             ++i  ) {
        glyphChars[i]  = createdByMe.readChar();
        offsets[i]     = createdByMe.readInt();
        glyphWidths[i] = createdByMe.readByte();
        glyphLefts[i]  = createdByMe.readByte();
        glyphRights[i] = createdByMe.readByte();
        averageWidth  += glyphWidths[i];
      }
      // A glyph count of 0 throws ArithmeticException here, and the catch turns that into a failed
      // load.
      averageWidth /= glyphCount;
      final Image sprite;
      sprite      = Image.createImage(createdByMe);
      glyphHeight = sprite.getHeight();
      glyphImages = new Image[glyphCount];
      for (int i = 0       ;
               i < glyphCount;
             ++i          ) {
        final int glyphWidth;
        glyphWidth = glyphWidths[i];
        maxWidth   = Math.max(glyphWidth, maxWidth);
        // Zero-width glyphs get no image, and glyphImage returns null for them.
        if (glyphWidth > 0)
          glyphImages[i] = Image.createImage(sprite, offsets[i], 0,
                                             glyphWidth, glyphHeight, 0);
      }
      return true;
    }
    catch (final Exception caught) {
      // With the name cleared, rename resets the tables instead of removing a cache entry.
      fontName          = null;
      PersiaMidlet .showError(getClass().getName(), caught);
      return false;
    }
    finally {
      if (createdByMe != null) try {
                                 createdByMe.close();
                               }
                               catch ( final IOException ignored) {
                               }
      System.gc();
    }
  }

  public final
  int drawGlyph(Graphics screen, int glyphIndex, int textColor,
                        int targetPos, int topY, boolean rightToLeft) {
    final int   numberOfPixels;
    final Image glyphImage;
    // Nothing is drawn and 0 is returned when there is no image: the load failed, the index is out
    // of range, or the width is 0.
    if ((glyphImage = glyphImage(glyphIndex, textColor, true)) == null)
      return 0;
    numberOfPixels = glyphWidths[glyphIndex];
    // For right-to-left text targetPos is the right edge: with targetPos 100 and width 7, the
    // glyph is drawn at 93 and 7 is returned.
    if (rightToLeft)  targetPos -= numberOfPixels;
    screen  .drawImage(glyphImage, targetPos, topY,
                       Graphics .TOP | Graphics .LEFT);
    return numberOfPixels;
  }

  public final
  int getHeight() {
    if (!load())  return ERROR;
    return glyphHeight;
  }

  public final
  int getMaxWidth() {
    // A failed load gives a fallback width of 20.
    if (!load())  return 20;
    return maxWidth;
  }

  public final
  int getAverageWidth() {
    // The load result is ignored, so after a failure the average is returned as it stands.
    load();
    return averageWidth;
  }

  public static TextFont
  getDefault() {
    return defaultFont;
  }

  public static
  TextFont getInstance(String name) {
   TextFont instance;
    // The first instance created under any name becomes the default font; later calls with the
    // same name return the cached instance.
    if ((instance = (TextFont)fontCache.get(name)) == null) {
      instance = new TextFont(name);
      fontCache.put(name, instance);
      if (defaultFont == null)  defaultFont = instance;
    }
    return instance;
  }

  private static
  TextFont find(String name) {
   TextFont createdByMe;
    if ((createdByMe = (TextFont)fontCache.get(name)) == null)
       return defaultFont;
    return createdByMe;
  }

  public final
  void rename(String name) {
    TextFont previous;
    // Only when this instance is the one registered under its current name is that entry removed
    // before re-registering under the new name; after a failed load the name is null.
    if (fontName != null && (previous = find(fontName)).equals(this)) {
     TextFont other;
     String  previousName;
      // TextFont does not override equals, so previous is this instance and so is other; either
      // branch therefore resets this font, and an old name registered to another font keeps its
      // entry.
      if ((other = find(previousName = fontName)) != null) {
        fontCache.remove(previousName);
        other .reset();
      }
    }
    else  reset();
    fontCache.put(fontName = name, this);
    // The tables were cleared, so this load reads the file under the new name.
    load();
  }

  private synchronized
  Image glyphImage(int     glyphIndex, int color,
                           boolean  addIfNotFound) {
    if (load() && Range.inRange(glyphIndex, 0 , glyphCount - 1) &&
                  glyphWidths [glyphIndex] != 0		  )
    {
     Image[] images;
      // Black and 0xFFFFFF use the strip's own pixels without tinting.
      if (color  == Color.BLACK ||
          color  == 0xFFFFFF)
        return glyphImages[glyphIndex];
      else {
        if ((images = (Image[])imageCache
                        .get(String.valueOf(color))) == null) {
          images = new Image[glyphCount];
          imageCache.put( String.valueOf(color) ,
                          images );
        }
        if (images[glyphIndex] == null) {
         final int rgb;
         final int[] rgbData;
         final int w;
          // Each pixel's RGB bits are ORed with the colour and its alpha is kept: if
          // Color.withoutAlpha gives 0x336699, an opaque black pixel 0xFF000000 becomes
          // 0xFF336699.
          rgb = Color.withoutAlpha(color);
          w   = glyphWidths[glyphIndex];
          rgbData = new int[w * glyphHeight];
          glyphImages[glyphIndex].getRGB(rgbData, 0  ,
                                         w           , 0, 0,
                                         w           ,
                                         glyphHeight );
          for (int y = 0             ;
                   y < glyphHeight   ;
                 ++y                  )
           for (int x = 0         ;
                    x < w         ;
                  ++x              )
              rgbData[(y * w) + x] |= rgb;
          try {
            images[glyphIndex] = Image.createRGBImage( rgbData     ,
                                                       w           ,
                                                       glyphHeight ,
                                                       true);
          }
          catch (final Exception withAlpha) {
             // On failure the untinted glyph is returned and nothing is cached, so the next call
             // tries again.
             return glyphImages[glyphIndex];
          }
        }
        return images[glyphIndex];
      }
    }
    return null;
  }

  public final
  int[] mapText(String text, boolean permitLeftEdge,
                boolean mirrorBrackets)
  {
   final char[] chars;
    if ((chars = text.toCharArray()) != null &&
        load()                                          )
    {
     final int   charCount;
     final int[] results;
      // Returns one glyph index per char, and an empty array for empty text. Each character value
      // indexes kerningTable directly, so the text may hold only characters below
      // TextNormalizer.getSize().
      results = new int[charCount = chars.length];
      if (charCount > 1) {
       int      index    = 0;
       int      nextChar = -1;
       int      prevChar = -1;
       char     normalizedChar;
       char     current;
       byte     form;
       int      bracket;
       CharInfo info;
        for (int i = 0         ;
                 i < charCount ;
               ++i               )
          if ((normalizedChar = chars[i]) >= 0) {
            // look ahead to the next character that is not ignorable
            if (index <= i) {
              // index keeps where the last look-ahead stopped, so a new scan starts only once i
              // reaches it. For "abc", at i 0 the scan stops at index 1 with nextChar 'b', and at
              // i 2 it runs off the end, leaving -1. Ignorable characters are passed over.
              nextChar = -1;
              while (++index < charCount) {
                if (!TextNormalizer.infoOf(text.charAt(index))
                       .isIgnorable() )
                {
                  nextChar = chars[index];
                  break;
                }
              }
            }
            // A mirrored bracket is replaced by the character at the same position in
            // TextNormalizer.mirrors, and the joining tests and table lookup then use that
            // replacement.
            current = text.charAt(i);
            if (mirrorBrackets &&
                (bracket = TextNormalizer.brackets.indexOf(current)) >= 0)
              normalizedChar = TextNormalizer.mirrors.charAt(bracket);
            form = 0;
            // Spacers take form 1 only when permitLeftEdge is set. Other characters get bit 1 when
            // they join the previous character and bit 2 when they join the next one, so a
            // character joined on both sides asks for form 3.
            if ((info = TextNormalizer.infoOf(current)).isSpacer()) {
              if (permitLeftEdge)
                form = 1;
            }
            else {
              if (hasLeftJoin(normalizedChar) &&
                  prevChar != -1              &&
                  hasRightJoin(prevChar)        )
                form = 1;
              if (hasRightJoin(normalizedChar) &&
                  nextChar != -1               &&
                  hasLeftJoin(nextChar)          )
                form |= 2;
            }
            // fall back to a simpler form when this one has no glyph
            while (form > 0 &&
                   kerningTable[normalizedChar][form] == 65535)
              --form;
            // Example: when form 3 is 65535 but form 2 is not, the form-2 glyph is used; form 0 is
            // always taken as it is.
            results[i] = kerningTable[normalizedChar][form];
            // Only non-ignorable characters become prevChar, so joining carries across an
            // ignorable mark.
            if (!info.isIgnorable())
              prevChar = normalizedChar;
          }
      }
      else if (charCount == 1) { // single
       final char first;
       char       normalizedChar;
       int        form;
       int        bracket;
        form           = 0;
        first          = text.charAt(0);
        normalizedChar = chars[0];
        if (mirrorBrackets &&
            (bracket = TextNormalizer.brackets.indexOf(first)) >= 0)
          normalizedChar = TextNormalizer.mirrors.charAt(bracket);
        // form 1 only where it has a glyph, else form 0
        if (TextNormalizer.infoOf(first).isSpacer() && permitLeftEdge &&
            hasLeftJoin(normalizedChar))
          form = 1;
        // A single character has no neighbours, so apart from a permitted spacer it takes its
        // form-0 glyph.
        results[0] = kerningTable[normalizedChar][form];
      } // single
      return results;
    }
    return null;
  }

  public final
  byte getWidth(int i) {
    if (!load())  return ERROR;
    // There is no range check here, so i must be a valid glyph index; a failed load gives ERROR,
    // which is -1.
    return glyphWidths[i];
  }

  public final
  byte getLeft(int i) {
    if (!load())  return 0;
    return glyphLefts[i];
  }

  public final
  byte getRight(int i) {
    if (!load())  return 0;
    return glyphRights[i];
  }

  private
  boolean hasRightJoin(int c) {
    // mapText applies this test to the earlier character of each possible joined pair.
    if (kerningTable[c][2] != 65535)
       return true;
    return false;
  }

  private
  boolean hasLeftJoin(int c) {
    // mapText applies this test to the later character of each possible joined pair.
    if (kerningTable[c][1] != 65535)
       return true;
    return false;
  }

}
