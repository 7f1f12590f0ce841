package app.xml;

import app.store.ShortFlags;
import app.ui.Range;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * XmlTree model
 *
 */

public class TreeNavigator {

    // tree data
    Hashtable    states;
    /**
     * Expansion flags per node live in states, keyed by node; count caches the visible row total.
     */
    TreeNode     root;
    int          count;
    boolean      hideRoot = false;

    /**
     * (re)set root node for tree
     * @param node root node
     */
    public void setRoot(final TreeNode node) {
        if (node != null)
            root = node;

        updateCount();
    }

    /**
     * With create false, a node that was never expanded has no entry and null is returned.
     */
    protected ShortFlags getState(final TreeNode node, boolean create) {
    	ShortFlags s;
    	if ((s = (ShortFlags) states.get(node)) == null && create) {
    		s = new ShortFlags();
        	states.put(node, s);
    	}
        return s;
    }

    /**
     * update visible element count
     */
    protected void updateCount() {
        // countVisible counts descendants only, so the root's own row is added unless it is
        // hidden.
        count = countVisible(root);
        if (!hideRoot)
            count += 1;
    }

    /**
     * hide root node from visually
     * @param h hide
     */
    public void setHideRoot(final boolean h) {
        hideRoot = h;
        updateCount();
    }

    /**
     * check for node expansion status
     * @param node node
     * @return node is expanded
     */
    public boolean isExpanded(final TreeNode node) {
        // A hidden root always counts as expanded so its children stay visible.
        if (hideRoot && node == getRoot())
            return true;

        // has leaf, check expansion state
        ShortFlags s;
        if (!node.isLeaf() && (s = getState(node, false)) != null)
            return s.isFlagSet((short) 1);
        else
            // no leaf can be expanded
            return false;
    }

    /**
     * check for leaf node
     * @param node node
     * @return node is leaf
     */
    public boolean isLeaf(final TreeNode node) {
        return node.isLeaf();
    }

    /**
     * get visible item count
     * @return number of visible items in current tree
     */
    public int getVisibleCount() {
        return count;
    }

    /**
     * count visible items in a subtree
     * @param node node
     * @return visible items in node's subtree
     */
    // note: cost of method is roughly directly proportional to number of nodes...
    public int countVisible(final TreeNode node) {
        // A collapsed node or a leaf contributes no rows below itself.
        if (isExpanded(node)) {
            int       r;
            TreeNode  n;
            Enumeration e;

            // Starts with the direct children, then adds the rows of each expanded non-leaf child;
            // e.g. 3 children with one expanded child having 2 children gives 5.
            for (e = node.children(), r = node.childCount(); e.hasMoreElements(); )
                if (!(n = (TreeNode) e.nextElement()).isLeaf())
                    r += countVisible(n);

            return r;
        } else
            return 0;
    }

    /**
     * start a tree
     */
    public TreeNavigator() {
    	this(new XmlElement());
    }

    /**
     * start a tree
     * @param root Root node
     */
    public TreeNavigator(TreeNode root) {
        // count is still 0 here, so the table starts with the default initial capacity.
        states = new Hashtable(count);
        setRoot(root);
    }

    /**
     * expand a node
     * @param node node
     * @return succeess?
     */
    public boolean expandNode(final TreeNode node) {
        if (!node.isLeaf()) {
        	getState(node, true).setFlag((short) 1);
            // Must run after the flag is set, because countVisible returns 0 for a collapsed node.
            count += countVisible(node);
            return true;
        } else
            return false;
    }

    /**
     * collapse a node
     * @param node node
     * @return succeeded?
     */
    public boolean collapseNode(final TreeNode node) {
        if (!node.isLeaf() && !(hideRoot && getRoot() == node)) {
            // Must run before the flags are cleared, while the node still counts as expanded.
            count -= countVisible(node);

            ShortFlags s;
            if ((s = getState(node, false)) != null)
                // clear all flags (already reset expansion by clearing)
            	s.clearAll();

            return true;
        } else
            return false;
    }

    /**
     * get next visible node
     * @param node node
     * @return next visible node, or <code>null</code> if there is none
     */
    public TreeNode getNextNode(final TreeNode node) {
        TreeNode n;

        // A collapsed node or leaf continues at the next sibling of itself or its nearest
        // ancestor; null means the end of the tree.
        if (node.isLeaf() || !isExpanded(node)) {
        	n = null;
        	TreeNode parent = node;

            // find first ancestor that has a next sibling
            while (parent != null && (n = XmlElement.nextSibling(parent)) == null)
                parent = getParent(parent);
        } else
            n = node.firstChild();

        return n;
    }

    public TreeNode getPrevNode(TreeNode node) {
        if (node == getRoot())
            return null;

        int i;
        TreeNode r;
        TreeNode  p = node.getParent();

        // Only index 1 and above have a previous sibling; the first child falls back to the
        // parent.
        if (p != null && Range.inRange(i = p.indexOf(node), 1, p.childCount() - 1))
        	r = p.childAt(i-1);
        else
        	r = null;

        if (r == null)
            r = getParent(node);
        else if (isExpanded(r))
        	r = advance(r, countVisible(r));

        return r;
	}


    public TreeNode getParent(TreeNode node) {
    	TreeNode p = node.getParent();
    	// A hidden root is reported as having no parent, so upward walks stop below it.
    	if (hideRoot && p == getRoot())
    		p = null;

    	return p;
	}

    /**
     * get root node
     * @return root node of the tree
     */
    public TreeNode getRoot() {
        return root;
    }

    /**
     * get first visible element
     * @return root if visible, or it's first leaf if the root is hidden
     */
    public TreeNode getFirst() {
        TreeNode node = getRoot();
        return (hideRoot && node != null) ? node.firstChild() : node;
    }

    /**
     * get last visible element
     * @return last visible leaf
     */
    public TreeNode getLast() {
    	TreeNode n = getRoot();
        // Descends through last children while each is expanded, giving the bottom visible row.
        while (isExpanded(n))
            n = n.lastChild();

        return n;
    }

    /**
     * get the count of steps to reach a node from root
     * @param node node
     * @return number of visual steps for reaching given node
     */
    public int getLevel(TreeNode node) {
        int i = 0;
        // walk up until the root (or a hidden root) is reached
        while (node != getRoot() && (node = getParent(node)) != null)
            i++;

        return i;
    }

    /**
     * move a number of steps forward from a start node to reach a specified node
     * @param start start node
     * @param i number of steps
     * @return node found at given step
     */
    public TreeNode advance(TreeNode start, int i) {
    	// A hidden root takes no row, so one extra step is needed to reach the same visible row.
    	if (hideRoot && start == getRoot())
    		// skip 1 more in this case since our count is offset
    		i++;

    	TreeNode node = start;
    	for (int n =0; n != i && node != null; n++)
    		node = getNextNode(node);

    	return node;
    }

    /**
     * get the steps separating two nodes
     * @param start start node
     * @param stop stop node
     * @return count of visual steps between start & stop
     */
    public int distance(TreeNode start, final TreeNode stop) {
    	int i = 0;
    	for (; start != stop && start != null; start = getNextNode(start))
    		i++;

    	// Subtracts the hidden root's step from the total.
    	if (hideRoot)
    		// correct count for hidden root
    		return i-1;
    	else
    		return i;
    }

}
