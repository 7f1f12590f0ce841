package app.xml;

import app.ui.Range;
import textflow.Paragraph;
import textflow.Style;

import java.util.Vector;

/**
 * Basic XML route.
 * Provides simplified paragraph & page access.
 *
 */

public class PageRegistry implements PageCollection {
	private Vector pages;

	public PageRegistry() {
		pages = new Vector();
	}

	/**
	 * adds a (style)page and returns it
	 * @param s style
	 * @return (style)page
	 */
	public final Paragraph addPage(final Style s) {
		Paragraph p = new Paragraph(s);
		pages.addElement(p);
    	return p;
	}

	/**
	 * removes all pages
	 */
	public final void clear() {
		// Removes every page; indices handed out earlier no longer resolve.
		if (pages.size() > 0)
			pages.removeAllElements();
	}

	/**
	 * retrieves style page at a given index
	 * @param i index
	 * @return style page or <code>null</code> if index is out of range
	 */
	public final Paragraph pageAt(final int i) {
		// Out-of-range indices return null.
		if (!Range.inRange(i, 0, pages.size()-1))
			return null;
		else
			return (Paragraph) pages.elementAt(i);
	}

	/**
	 * retrieves page count
	 * @return number of style pages in route
	 */
	public final int size() {
		return pages.size();
	}
}
