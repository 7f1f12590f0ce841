/*
 * Feeds small XML strings through Padding's page parsing and footnote seeking with the default
 * font and style, then counts the entries added to a PageRegistry.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.io.InputReader;
import app.io.MemoryInputStream;
import app.xml.PageRegistry;
import java.io.IOException;
import java.io.Reader;
import org.junit.Test;
import org.junit.runner.RunWith;
import textflow.StyleRegistry;
import unnamed.PhoneRunner;

@RunWith(PhoneRunner.class)
public class PaddingTest {

    /**
     * Encodes as ISO-8859-1, so each character of these ASCII samples is a single byte of the
     * stream.
     */
    private static Reader xml(String s) throws IOException {
        return new InputReader(new MemoryInputStream(s.getBytes("ISO-8859-1")));
    }

    @Test
    public void pagesWithTextOutsideParagraphsParseToTheEnd() throws IOException {
        PageRegistry r = new PageRegistry();
        // Text outside any paragraph, after the last one, must not stop parsing: the call returns
        // true and the registry holds two entries.
        assertTrue(Padding.parsePages(xml("<page no=\"1\">x</page><p>a</p>b"),
                StyleRegistry.findFont("default"), StyleRegistry.findStyle("default"), r));
        assertEquals(2, r.size());
    }

    @Test
    public void footnoteTextAfterAParagraphIsRead() throws IOException {
        PageRegistry r = new PageRegistry();
        // Seeking footnote n1 must read past its paragraph to the trailing text b, return true and
        // leave one entry.
        assertTrue(Padding.seekFont(xml("<page no=\"1\"></page><fnts><fnt id=\"n1\"><p>a</p>b</fnt></fnts>"),
                StyleRegistry.findFont("default"), StyleRegistry.findStyle("default"), r, "n1"));
        assertEquals(1, r.size());
    }
}
