/*
 * Keeps one process-wide registry of named paragraph formats (fonts) and character styles, filled
 * through defineFont and defineStyle and read back by name. Lookups try the name as given and then
 * its TextNormalizer-decoded form. mergeStyles combines two character styles and returns an
 * already registered equal style when there is one. Otherwise it registers the merged style under
 * a generated name, so later merges of the same pair return that stored object.
 */
package textflow;

import java.util.Enumeration;
import java.util.Hashtable;

import text.TextNormalizer;

public final class StyleRegistry
{
    /**
     * Every static method works on this one instance's two tables and its counter.
     */
    private static StyleRegistry INSTANCE = new StyleRegistry();

    private Hashtable fonts;
    private Hashtable styles;

    private StyleRegistry()
    {
        fonts  = new Hashtable();
        styles = new Hashtable();
        localCount = 0;
    }

    /**
     * Both margin arguments are ignored in favor of 3; only the line spacing is passed through.
     */
    public static Style defineFont( String name, boolean reversed, byte alignment, short leftMargin, short rightMargin, short lineSpacing )
    {
        Style style = new Style(reversed, alignment, (short)3, (short)3, lineSpacing);
        putFont(name, style);
        return style;
    }

    public static void putFont(String name, Style font)
    {
        // Hashtable.put replaces any font already stored under the same name.
        INSTANCE.fonts.put(name, font);
    }

    public static TextStyle defineStyle(String name, TextFont font, int foreground, int background, short baselineShift)
    {
        // The background argument is not used; every defined style has background 0xFFFFFF.
        TextStyle style = new TextStyle(font, foreground, 0xFFFFFF, baselineShift);
        putStyle(name, style);
        return style;
    }

    private static void putStyle(String name, TextStyle style)
    {
        INSTANCE.styles.put(name, style);
    }

    /**
     * Null style1 returns style2 unchanged, even if null; style1 is returned as is when style2 is
     * null, equal to it, or already defined.
     */
    public static TextStyle mergeStyles(TextStyle style1, TextStyle style2, boolean reuse)
    {
        if (style1 == null)
            return style2;
        else
        if (
            style2 == null ||
            style1.equals(style2) ||
            style1.isDefined() )
        {
            return style1;
        }
        else {
            final TextStyle merged = new TextStyle( style1 );
            merged.merge(style2);
            TextStyle match = null, s = null;
            // Linear search by equals over all registered styles, so the cost grows with the
            // number of styles, generated ones included.
            Enumeration e = INSTANCE.styles.elements();
            while (e.hasMoreElements()) {
                if ((s = (TextStyle)e.nextElement()).equals(merged)) {
                    match = s;
                    break;
                }
            }
            if (match == null) {
                // The counter starts at 0 and only grows, so generated names run local1, local2
                // and so on.
                INSTANCE.localCount++;
                putStyle("local" + INSTANCE.localCount, merged);
                return merged;
            }
            else {
                return match;
            }
        }
    }

    public static Style findFont(String name)
    {
        Style font = (Style)INSTANCE.fonts.get(name);
        // The decoded name is tried only when the raw name finds nothing.
        if (font == null)
            font = (Style)INSTANCE.fonts.get(TextNormalizer.decode(name));
        return font;
    }

    public static TextStyle findStyle(String name)
    {
        TextStyle style = (TextStyle)INSTANCE.styles.get(name);
        if (style == null)
            style = (TextStyle)INSTANCE.styles.get(TextNormalizer.decode(name));
        return style;
    }

    private int localCount;
}
