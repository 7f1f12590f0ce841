/*
 * Defines the node contract that navigation code walks through parent links and indexed children.
 * unload lets lazily loaded implementations release their children.
 */
package app.xml;

import java.util.Enumeration;

/**
 * Simple Tree Node interface
 *
 */

public interface TreeNode {
   public int            childCount();
   public Enumeration    children();
   public TreeNode       childAt(final int index);
   public int            indexOf(TreeNode node);
   public String         getAttribute(final String name);
   public TreeNode       firstChild();
   public TreeNode       lastChild();
   public TreeNode       getParent();
   public TreeNode       getRoot();
   public boolean        isLeaf();
   public void           unload();
   public TreeNode       setParent(final TreeNode parent);
}
