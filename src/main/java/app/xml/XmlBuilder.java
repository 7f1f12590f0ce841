package app.xml;

import app.ui.Padding;
import parser.ParseEvent;
import pullparser.XmlPullParser;

import java.io.IOException;
import java.util.Stack;

/**
 * The document root: parse() adds the parser's top-level elements, with their subtrees, as its
 * children.
 */
public class XmlBuilder extends XmlNode {

	public void parse(XmlPullParser parser) throws IOException {
		final Stack open = new Stack();
		// The builder itself is the root, so top-level elements become its children.
		open.push(this);
		ParseEvent e;
		// Text and other events are skipped; only start and end tags build the tree.
		while ((e = parser.nextEvent()).getType() != Padding.END_DOCUMENT) {
			if (e.getType() == Padding.START_TAG) {
				final XmlNode node = new XmlNode(e.getName(), e.getAttributes());
				((XmlNode) open.peek()).children.addElement(node);
				open.push(node);
			} else if (e.getType() == Padding.END_TAG && open.size() > 1) {
				open.pop();
			}
		}
	}
}
