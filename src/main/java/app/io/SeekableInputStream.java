package app.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * Base class for all InputStream's that support seeking
 */
public abstract class SeekableInputStream extends InputStream
{
    /**
     * Whether offset is absolute or relative to a mark is defined by each subclass.
     */
    public abstract void seek(final long offset) throws IOException;
}
