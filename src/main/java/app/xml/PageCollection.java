package app.xml;

import textflow.Paragraph;

/**
 *
 * A simple list of XML pages (Paragraphs)
 *
 */

public interface PageCollection {
    /**
     * Number of pages; pageAt accepts indices 0 to size()-1.
     */
    public int       size();
    public Paragraph pageAt(final int i);
}
