package document;

import java.util.Hashtable;

/**
 * Base for paged text documents, with a static name-to-document registry shared by the whole
 * program.
 */
public abstract class Document {

    private static Hashtable documents;

    static {
        documents = new Hashtable();
    }

    public static void register(final String name, final Document document) {
        // A second register under the same name replaces the first; a null name or document throws
        // from Hashtable.
        documents.put(name, document);
    }

    public static Document lookup(final String name) {
        // Returns null when no document was registered under this name.
        return (Document) documents.get(name);
    }

    /**
     * Returns count of characters in the given page.
     */
    public abstract int getPageLength(final int page);

    /**
     * Returns character at given page and offset.
     */
    public abstract char charAt(final int p, final int o);

    /**
     * Returns plain text content of specified page index.
     */
    public abstract String getPage(final int index);

}
