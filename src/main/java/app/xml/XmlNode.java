package app.xml;

import attribute.Attribute;

import java.util.Vector;

/**
 * An element of a document tree built by XmlBuilder: name, attributes and child elements.
 */
public class XmlNode {
	protected String name;
	protected Vector attributes;
	protected final Vector children = new Vector();

	/**
	 * Used for the root: name and attributes stay null.
	 */
	protected XmlNode() {
	}

	protected XmlNode(String name, Vector attributes) {
		this.name = name;
		this.attributes = attributes;
	}

	public String getName() {
		return name;
	}

	public int getChildCount() {
		return children.size();
	}

	/**
	 * Returns null when the index is outside 0 to getChildCount()-1.
	 */
	public XmlNode getChildAt(int index) {
		return index >= 0 && index < children.size() ? (XmlNode) children.elementAt(index) : null;
	}

	/**
	 * Returns the attribute with the given name, or null.
	 */
	public Attribute getAttribute(String name) {
		// A null attribute list means no attributes.
		for (int i = 0; attributes != null && i < attributes.size(); i++) {
			final Attribute a = (Attribute) attributes.elementAt(i);
			// Case-sensitive match on the name; the prefix is not compared.
			if (a.getName().equals(name))
				return a;
		}
		return null;
	}

	/**
	 * Returns the first direct child element with the given name, or null.
	 */
	public XmlNode getChild(String name) {
		for (int i = 0; i < children.size(); i++) {
			final XmlNode n = (XmlNode) children.elementAt(i);
			// Case-sensitive; the first match in document order wins.
			if (n.name.equals(name))
				return n;
		}
		return null;
	}
}
