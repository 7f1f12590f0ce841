/*
 * Turns a menu data resource into a tree whose nodes parse their children only when first asked
 * for them. open parses entry 0 of the resource into a root node. Each node keeps the entry index
 * named by its sId attribute, and loadChildren pull-parses that entry into child nodes that share
 * the same resource. A node without a valid sId is a leaf and never loads anything. unload drops
 * the children, so the next access parses them again.
 */
package app.xml;

import parser.ParseEvent;
import app.io.ByteSource;
import app.io.InputReader;
import app.io.MenuData;
import pullparser.XmlPullParser;
import text.TextNormalizer;
import app.ui.Padding;
import app.ui.Range;

import ixribex.microedition.midlet.PersiaMidlet;

import java.io.IOException;
import java.io.Reader;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Provides direct access to nodes in an OPT element.
 *
 */

public final class LazyXmlNode extends XmlElement {
    private MenuData src;
    /**
     * Entry index decoded from the sId attribute. It is -1 when the attribute is missing,
     * unparsable or outside the resource's entry range, and -1 makes the node a leaf.
     */
    private int sId = -1;

    private LazyXmlNode(Vector attributes, String text, MenuData resource) {
    	super(attributes, text);
        src = resource;
        // read only once...
        sId = readSourceIndex();
    }

    /**
     * If the resource is not ready or its first entry does not parse, the data is closed and null
     * is returned.
     */
    public static LazyXmlNode open(final String resource) {
        MenuData d;
        XmlElement root;
        if ((d = new MenuData(new ByteSource(resource))).ready()
                && (root = Padding.parseNodes(d.getEntryStream(0))) != null)
            return new LazyXmlNode(root.attributes, root.text, d);

        try {
            d.close();
        } catch (IOException e) {}

        return null;
    }

    /**
     * This accessor and the two below load the children before delegating, so the inherited logic
     * works on the parsed child list.
     */
    public final int childCount() {
        loadChildren();
        return super.childCount();
    }

    public final Enumeration children() {
        loadChildren();
        return super.children();
    }

    public final int indexOf(TreeNode node) {
       	loadChildren();
        return super.indexOf(node);
    }

    private int readSourceIndex() {
        try {
            int i = Integer.valueOf(TextNormalizer.decode(getAttribute("sId")));

          	// range check the index...
            if (src != null && Range.inRange(i, 0, src.getEntryCount() - 1))
                return i;
            else
            	return -1;
        } catch (NumberFormatException e) {
            // missing or unparsable sId
            return -1;
        }
    }

    public final boolean isLeaf() {
        return sId < 0;
    }

   /**
     * Load any available children from the current resource handler.
     *
     */
    private synchronized void loadChildren() {
        // A non-null children vector means this node has already been loaded.
        if (isLeaf() || children != null)
            return;

        Reader reader = new InputReader(src.getEntryStream(readSourceIndex()));

        try {
            XmlPullParser parser = new XmlPullParser(reader);
            parser.setRelaxed(true);

            ParseEvent event;
            LazyXmlNode el = null;
            // Tag names from the stream are compared in encoded form.
            String rootName = TextNormalizer.encode("node");
            // depth counts open tags, so 0 means the parser is between top-level elements. For
            // <node><node/></node> the outer start tag at depth 0 creates a child and the inner
            // one at depth 1 does not. The inner end tag brings depth back to 1 and is skipped.
            // The outer end tag brings depth to 0 and appends the child.
            int depth = 0;

            while ((event = parser.nextEvent()) != null && (event.getType() != Padding.END_DOCUMENT)) {
                switch (event.getType()) {
                    case Padding.START_TAG:
                        if (event.getName().equals(rootName) && depth == 0)
                            el = new LazyXmlNode(event.getAttributes(), event.getText(),
                                    src);

                        depth++;
                        break;
                    case Padding.END_TAG:
                        depth--;

                        // Only the end of a top-level child element appends that child.
                        if (depth > 0 || el == null || !event.getName().equals(rootName))
                            break;
                        if (children == null)
                            children = new Vector();

                        // The back link lets getParent, getRoot and nextSibling work from the
                        // child.
                        el.setParent(this);
                        children.addElement(el);

                        break;
                    case Padding.TEXT:
                        // Text found between top-level elements is appended to the text of the
                        // most recently created child.
                        if (el != null && depth == 0) {
                            el.setText(new StringBuffer().append(el.getText())
                                    .append(event.getText()).toString());
                        }

                        break;
                    default:
                }
            }

        } catch (Exception e) {
            // A failure is reported through the midlet, and children appended before it stay
            // attached.
            PersiaMidlet.showError("XMLParser", e);
        } finally {
	        // The reader is closed on both the success path and the failure path.
	        try {
	        	reader.close();
	        } catch (IOException e) {}
        }
    }

    public final void unload() {
        clearChildren();
    }
}
