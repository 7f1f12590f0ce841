/*
 * Drives XmlPullParser over in-memory strings and checks each event's type, name, attributes and
 * text. It covers plain parsing to the end of the document, namespace splitting with nextTag, and
 * strict versus relaxed handling of a mismatched end tag.
 */
package pullparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import app.io.InputReader;
import app.io.MemoryInputStream;
import java.io.IOException;
import org.junit.Test;
import parser.ParseEvent;

public class XmlPullParserTest {

    private static XmlPullParser parser(String xml) throws IOException {
        return new XmlPullParser(new InputReader(new MemoryInputStream(xml.getBytes("ISO-8859-1"))));
    }

    /**
     * Reads one event and asserts its type code and name; text and end-of-document events have a
     * null name.
     */
    private static ParseEvent next(XmlPullParser p, int type, String name) throws IOException {
        ParseEvent e = p.nextEvent();
        assertEquals(type, e.getType());
        assertEquals(name, e.getName());
        return e;
    }

    @Test
    public void readsTagsAttributesTextAndEndOfDocument() throws IOException {
        XmlPullParser p = parser("<?xml version=\"1.0\"?><!-- c -->\n<res type=\"string\">"
                + "<s name='a' v = \"x y\">Hello world</s>\n <e/></res>");
        // After skipEvents the next event is the res start tag, so the declaration, the comment
        // and the newline before it are passed over.
        p.skipEvents();
        assertEquals("string", next(p, 64, "res").getAttribute("type").getValue());
        ParseEvent s = next(p, 64, "s");
        assertEquals("a", s.getAttribute("name").getValue());
        // Spaces around '=' are skipped, and a quoted value may hold spaces in either single or
        // double quotes.
        assertEquals("x y", s.getAttribute("v").getValue());
        // A start tag's own text is empty; the element's text arrives as the next event, of type
        // 128.
        assertEquals("", s.getText());
        assertEquals("Hello world", next(p, 128, null).getText());
        next(p, 16, "s");
        // The newline and space between </s> and <e/> are all white space, so they come as a
        // single type 256 event.
        assertEquals("\n ", next(p, 256, null).getText());
        assertEquals(0, next(p, 64, "e").getAttributeCount());
        // The empty-element tag <e/> gives its start tag, then a queued end tag for e.
        next(p, 16, "e");
        next(p, 16, "res");
        next(p, 8, null);
        // At the end of input nextEvent keeps returning type 8 instead of clearing it.
        next(p, 8, null);
    }

    @Test
    public void namespaceAwareSplitsPrefixAndNextTagFindsRoot() throws IOException {
        XmlPullParser p = parser("<!DOCTYPE d>\n<x:doc x:k=\"1\" k=\"2\"><p>t</p></x:doc>");
        p.setNamespaceAware(true);
        // nextTag skips the doctype and newline and returns the first start tag, which is split
        // into prefix x and name doc.
        ParseEvent root = p.nextTag();
        assertEquals("doc", root.getName());
        assertEquals("x", root.getPrefix());
        assertEquals("2", root.getAttribute("k").getValue());
        next(p, 64, "p");
    }

    @Test
    public void mismatchedEndTagFailsUnlessRelaxed() throws IOException {
        XmlPullParser p = parser("<a><b></a>");
        p.nextEvent();
        p.nextEvent();
        try {
            // With relaxed off, </a> while b is the open element throws IOException.
            p.nextEvent();
            fail("end tag </a> inside <b> accepted");
        } catch (IOException expected) {
        }
        p = parser("<a><b></a>");
        p.setRelaxed(true);
        p.nextEvent();
        p.nextEvent();
        // Relaxed, </a> pops b, the top open element, and comes back as an end tag. Element a is
        // still open, yet the end of input gives type 8, since relaxed input may end inside an
        // element.
        assertEquals(16, p.nextEvent().getType());
        assertEquals(8, p.nextEvent().getType());
    }
}
