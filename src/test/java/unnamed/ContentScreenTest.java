/*
 * Checks ContentScreen.loadDocument on two XML documents from the test resources, each loaded with
 * the default font and style. One must give two pages, the first reading "ab". The other must
 * leave the first block of its first page in the default foreground.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.xml.PageRegistry;
import textflow.StyleRegistry;
import textflow.TextBlock;

/** ContentScreen.loadDocument: the style stack of an About/Help document. */
@RunWith(PhoneRunner.class)
public class ContentScreenTest {

    /**
     * Each document is looked up under /files/, so callers pass only its file name.
     */
    private static PageRegistry load(String name) {
        return ContentScreen.loadDocument("/files/" + name, StyleRegistry.findFont("default"), StyleRegistry.findStyle("default"));
    }

    @Test
    public void textBetweenParagraphsIsKept() {
        PageRegistry pages = load("text-between-paragraphs.xml");
        assertEquals(2, pages.size());
        assertEquals("ab", pages.pageAt(0).getPlainText());
    }

    @Test
    public void elementBeforeFirstParagraphDoesNotStyleIt() {
        TextBlock text = (TextBlock) load("heading-before-paragraph.xml").pageAt(0).get(0);
        assertEquals(StyleRegistry.findStyle("default").foreground, text.getForeground());
    }
}
