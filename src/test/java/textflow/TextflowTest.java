/*
 * Tests text styles, fonts, item rows and text flows with the MIDlet's settings, fonts and
 * alphabet loaded through PhoneRunner. It covers style merging and hashing, justified row layout,
 * font reloading, glyph mapping, mark placement and tapping beside a centred line.
 */
package textflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.ui.Point;
import text.TextNormalizer;
import unnamed.AppSettings;
import unnamed.NoorMIDlet;
import unnamed.PhoneRunner;

/** Styles, fonts, rows and text flows, with the MIDlet's fonts and alphabet loaded. */
@RunWith(PhoneRunner.class)
public class TextflowTest {

    /**
     * Every test uses the settings' primary font.
     */
    private static TextFont font() {
        return AppSettings.getInstance().getPrimaryFont();
    }

    @Test
    public void mergedStyleTakesBothStylesAndIsRegisteredOnce() {
        TextStyle first = new TextStyle(font(), 0x123456, 0, (short) 0);
        TextStyle second = new TextStyle(font(), 0, 0x654321, (short) -3);
        // The merge takes the foreground from first and the background and baseline shift from
        // second. It leaves first unchanged, and merging the same pair again returns the same
        // registered instance.
        TextStyle merged = StyleRegistry.mergeStyles(first, second, true);
        assertEquals(0x123456, merged.foreground);
        assertEquals(0x654321, merged.background);
        assertEquals(-3, merged.baselineShift);
        assertEquals(0, first.background);
        assertSame(merged, StyleRegistry.mergeStyles(first, second, true));
    }

    @Test
    public void equalStylesFindEachOtherInHashtable() {
        Hashtable styles = new Hashtable();
        // A separately built but equal style must find the entry, so TextStyle's equality and hash
        // code agree on these values.
        styles.put(new TextStyle(font(), 1, 2, (short) 3), "found");
        assertEquals("found", styles.get(new TextStyle(font(), 1, 2, (short) 3)));
    }

    @Test
    public void justifiedRowWithOneSpacingUnitSpreadsTheSlack() {
        Item item = new Spacer(false);
        item.itemWidth = 10;
        item.spacing = 1;
        // Laid out in a row 30 wide, the 10-wide spacer with one spacing unit takes the whole
        // slack of 20 and ends 30 wide.
        new ItemRow(item).layoutItems(false, (byte) 8, 30);
        assertEquals(30, item.layoutRect.width);
    }

    @Test
    public void renameAfterFailedLoadLoadsTheNewFont() {
        // Height -1 marks the failed load; rename must load the font at the new path instead of
        // keeping that failure.
        TextFont font = TextFont.getInstance(NoorMIDlet.buildPagePath(38));   // the settings file: no font
        assertEquals(-1, font.getHeight());
        font.rename(NoorMIDlet.buildPagePath(4));
        assertTrue(font.getHeight() > 0);
    }

    @Test
    public void emptyTextMapsToNoGlyphs() {
        // Empty text maps to an empty glyph array.
        assertEquals(0, font().mapText("", false, false).length);
    }

    @Test
    public void markInLeftToRightTextIsCentredOnItsBase() {
        String text = TextNormalizer.encode("m\u064e");                       // m, fatha
        TextFragment fragment = new TextFragment(new TextBlock(text, new TextStyle(font(), 0, 0xFFFFFF, (short) 0)), 0, 2, false, false);
        fragment.measure(1000, 1, 0);
        int[] glyphs = font().mapText(text, false, false);
        int base = fragment.getEndPlacement(0, null).bounds.x;
        assertTrue(font().getWidth(glyphs[0]) != font().getWidth(glyphs[1]));
        // The mark is centred on its base: its x is the base's x plus half of the width
        // difference. The unequal widths checked above keep this from matching by chance.
        assertEquals(base + (font().getWidth(glyphs[0]) - font().getWidth(glyphs[1])) / 2, fragment.getEndPlacement(1, null).bounds.x);
    }

    @Test
    public void tapLeftOfCentredLineGivesItsStart() {
        // Two links laid out on a centred line in a 170-wide flow; a tap at (1,1), left of the
        // text, maps to the line's start, count 0.
        Paragraph p = new Paragraph(new Style(false, (byte) 4, (short) 0, (short) 0, (short) 0));
        TextStyle style = StyleRegistry.findStyle("default");
        p.appendLink(TextNormalizer.encode("one"), style, null);
        p.appendLink(TextNormalizer.encode("two"), style, null);
        TextFlow flow = TextFlow.createFromParagraph(p, 170, false);
        assertEquals(0, flow.hitTest(new Point(1, 1)).count);
    }
}
