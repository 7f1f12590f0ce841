/*
 * Implements an in-memory tree node that holds attributes, text, a parent link and a child vector
 * that stays null until a first child is added. addChild attaches children and sets their parent,
 * and clearChildren detaches them recursively. Attribute lookup accepts either the plain name or
 * the encoded name. toString returns the t attribute, so cursor text is the node's t value.
 */
package app.xml;

import attribute.Attribute;
import text.TextNormalizer;
import app.ui.Range;

import java.util.Enumeration;
import java.util.Vector;

/**
 * simple nodes
 *
 */

public class XmlElement implements TreeNode {
	protected Vector attributes;
	/**
	 * Null means there are no children, and childCount counts it as zero.
	 */
	protected Vector children;
	protected String  text;

    // the parent of this node
    private TreeNode parent;

    public XmlElement() {
        this(new Vector());
    }

    private XmlElement(Vector attributes) {
    	this.attributes = attributes;
    }

    public XmlElement(Vector attributes, String text) {
    	this(attributes);
        this.text = text;
    }

    /**
	 * @return Returns the parent.
	 */
	public final TreeNode getParent() {
		return parent;
	}

	/**
     * adds a child node
     */
    public final boolean addChild(final TreeNode node) {
        // duplicate check done on our side
        if (indexOf(node) >= 0)
            return false;

        // initialize children vector
        if (children == null)
            children = new Vector();

        // The child is re-pointed to this node, but it is not removed from the list of any earlier
        // parent.
        node.setParent(this);
        children.addElement(node);

        return true;
    }

    public int childCount() {
        int r = 0;
        if (children != null)
            r = children.size();

        return r;
    }

    public Enumeration children() {
        // Returns null instead of an empty enumeration when the node has never had children or has
        // been cleared.
        return (children != null) ? children.elements() : null;
    }

    public final TreeNode childAt(final int i) {
        return (Range.inRange(i, 0, childCount() - 1)) ?
        	(TreeNode) children.elementAt(i) : null;
    }

    public int indexOf(final TreeNode item) {
    	// This guards against the null vector.
    	if (childCount() <= 0)
    		return -1;

    	return children.indexOf(item);
    }

    public boolean isLeaf() {
        return childCount() <= 0;
    }

    public final String getAttribute(final String name) {
       	// For example, asking for "t" matches an attribute stored either as "t" or as its encoded
       	// form.
       	String s = TextNormalizer.encode(name);
        for (Enumeration e = attributes.elements(); e.hasMoreElements();) {
            Attribute a;
            if ((a = (Attribute) e.nextElement()).getName().equals(name) ||
            	a.getName().equals(s))
            	return a.getValue();
        }

        return null;
    }

    public final TreeNode firstChild() {
        return childAt(0);
    }

    public final TreeNode lastChild() {
        // On a childless node this asks for index -1, which childAt rejects, so the result is
        // null.
        return childAt(childCount()-1);
    }

    public final String getText() {
        return text;
    }

    public final TreeNode getRoot() {
        TreeNode n = this;
        while (n != null && n.getParent() != null)
            n = n.getParent();

        return n;
    }

    public void unload() {
        // ignore us, we're not a lazy node.
    }

    public final boolean clearChildren() {
        if (children == null)
            return false;

        // dereference all children
        Enumeration e = children.elements();
        // Every child must be an XmlElement for this cast to work. Clearing recurses depth-first
        // before this vector is emptied.
        while (e.hasMoreElements())
            ((XmlElement) e.nextElement()).clearChildren();

        children.removeAllElements();
        // Setting the vector to null, rather than only emptying it, is what makes LazyXmlNode
        // parse the children again on the next access.
        children = null;

        return true;
    }

    public final TreeNode setParent(final TreeNode parent) {
    	// we return previous parent
    	TreeNode p = this.parent;
    	this.parent = parent;
    	return p;
    }

    public final void setText(final String s) {
        text = s;
    }

    public final String toString() {
    	return getAttribute("t");
    }

    public static TreeNode nextSibling(TreeNode node) {
        TreeNode p = node.getParent();
        int i;

        // With 3 children the valid range for i is 0..1. The last child (i=2) and a node that is
        // not found (i=-1) both give null.
        return (p != null && Range.inRange(i = p.indexOf(node), 0, p.childCount()-2)) ?
        	p.childAt(i+1) : null;
    }
}
