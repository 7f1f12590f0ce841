package app.xml;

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
		open.push(this);
		ParseEvent e;
		while ((e = parser.nextEvent()).getType() != 8) {
			if (e.getType() == 64) {
				final XmlNode node = new XmlNode(e.getName(), e.getAttributes());
				((XmlNode) open.peek()).children.addElement(node);
				open.push(node);
			} else if (e.getType() == 16 && open.size() > 1) {
				open.pop();
			}
		}
	}
}
