/*
 * Exercises XmlElement, TreeNavigator, NodeCursor and LazyXmlNode on small trees. It checks
 * default element values, the visible count with the root hidden and then shown, and cursor moves
 * down and back. It also checks the children read lazily from a MenuData archive that the test
 * writes beside the test resources.
 */
package app.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Vector;
import org.junit.Test;
import org.junit.runner.RunWith;
import unnamed.PhoneRunner;

@RunWith(PhoneRunner.class)
public class XmlTreeTest {

    /** A root with two children; the first has one child of its own. */
    private static XmlElement tree() {
        XmlElement root = new XmlElement(new Vector(), null), first = new XmlElement(new Vector(), null);
        root.addChild(first);
        root.addChild(new XmlElement(new Vector(), null));
        // Giving first a child of its own makes the tree three levels deep: root, first, and
        // first's child.
        first.addChild(new XmlElement(new Vector(), null));
        return root;
    }

    @Test
    public void defaultRootHasNoAttributes() {
        XmlElement e = new XmlElement();
        // A default element has no attributes, so both the attribute lookup and toString give
        // null.
        assertNull(e.getAttribute("t"));
        assertNull(e.toString());
    }

    @Test
    public void rootCanBeShownAgain() {
        TreeNavigator t = new TreeNavigator(tree());
        // With the root hidden its two children are visible; once shown again, only the root is
        // counted, so the counts are 2 then 1.
        t.setHideRoot(true);
        assertEquals(2, t.getVisibleCount());
        t.setHideRoot(false);
        assertEquals(1, t.getVisibleCount());
    }

    @Test
    public void cursorMovesToAChildAndBack() {
        XmlElement root = tree();
        NodeCursor c = new NodeCursor(root);
        // The moves return 1 and then 0 here, and the cursor ends back on the same root object.
        assertEquals(1, c.moveToChild(0));
        assertEquals(0, c.moveToParent());
        assertEquals(root, c.getCursor());
    }

    @Test
    public void lazyChildrenAreTheTopLevelNodesOfTheirEntry() throws Exception {
        // A MenuData archive (entry count, entry sizes, entries; little-endian) written next to
        // the test resources.
        String[] entries = {"<node t=\"r\" sId=\"1\"></node>",
                "<node t=\"a\"><node t=\"a1\"></node></node><x></x><node t=\"b\"></node>"};
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // The header holds the entry count 2 and each entry's byte length, each as four
        // little-endian bytes; only the low two bytes carry data.
        int[] ints = {2, entries[0].length(), entries[1].length()};
        for (int i : ints)
            b.write(new byte[] {(byte) i, (byte) (i >> 8), 0, 0});
        for (String e : entries)
            b.write(e.getBytes("ISO-8859-1"));
        // Written into the directory that holds io-config.txt, so the resource path
        // /files/xml-tree.psd finds it.
        File f = new File(new File(XmlTreeTest.class.getResource("/files/io-config.txt").toURI()).getParentFile(), "xml-tree.psd");
        FileOutputStream out = new FileOutputStream(f);
        b.writeTo(out);
        out.close();
        LazyXmlNode root = LazyXmlNode.open("/files/xml-tree.psd");
        assertEquals(2, root.childCount());
        // Only the node elements a and b count as children: a1 is nested inside a, and x has
        // another element name. Children print their t values.
        assertEquals("a", root.childAt(0).toString());
        assertEquals("b", root.childAt(1).toString());
    }
}
