/*
 * Builds a page registry by parsing pages from a seekable stream with the default font and style,
 * then records the time it was created.
 */
package unnamed;

import app.ui.Padding;
import app.xml.PageRegistry;
import java.io.IOException;
import app.io.SeekableInputStream;
import app.io.InputReader;
import textflow.StyleRegistry;

/**
 * Page registry that is filled from a byte source when it is created.
 */
public final class ReaderLoadTask extends PageRegistry {
    int pageIndex;
    long lastUsed;

    public ReaderLoadTask(SeekableInputStream input, int pageIndex) {
        this.pageIndex = pageIndex;
        InputReader reader = new InputReader(input);
        Padding.parsePages(reader, StyleRegistry.findFont("default"), StyleRegistry.findStyle("default"), this);
		try {
			// A failure while closing the reader is ignored, and the parsed pages are kept.
			reader.close();
		} catch (IOException e) {}
        lastUsed = System.currentTimeMillis();
    }
}
