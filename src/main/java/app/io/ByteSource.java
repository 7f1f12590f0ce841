/*
 * Reads a resource found by path through getResourceAsStream and adds seeking on top. The position
 * field counts bytes consumed by read() and skip(), so seek can skip forward by the difference.
 * Seeking backwards closes the stream and reopens it at the start of the resource, then skips to
 * the target.
 */
package app.io;

import java.io.IOException;
import java.io.InputStream;

import ixribex.microedition.midlet.PersiaMidlet;

/**
 * Mediates any file from the midlet resources
 */
public final class ByteSource extends SeekableInputStream
{
    /**
     * Null after close() or when the resource lookup or the initial skip fails; ready() tests for
     * this.
     */
    private InputStream stream;
    private String path;
    private int skipOffset;
    /**
     * seek() depends on this matching the number of bytes taken from the current stream.
     */
    private long position;

    public ByteSource(final String path)
    {
        this(path, 0);
    }

    private ByteSource(final String path, final int startOffset)
    {
        this.path = path;
        // With skipOffset at 0, open() takes no initial skip and starts at the first byte.
        skipOffset = 0;
        open();
    }

    public final int available() throws IOException
    {
        if (ready())
            return stream.available();
        else
            return 0;
    }

    public final void close() throws IOException
    {
        if (ready())
            stream.close();

        stream = null;
    }

    private void open()
    {
        // getResourceAsStream returns null when nothing is found at the path.
        stream = Runtime.getRuntime().getClass().getResourceAsStream(path);

        if (skipOffset > 0)
        {
            try
            {
                stream.skip(skipOffset);
            }
            catch (IOException x)
            {
                PersiaMidlet.showError(getClass().getName(), x);
                try
                {
                    stream.close();
                }
                catch (IOException x2)
                {
                    PersiaMidlet.showError(getClass().getName(), x2);
                }
                stream = null;
            }
        }
        // Reset on each open, so after a reopen the position again counts from the start of the
        // resource.
        position = 0;
    }

    public final int read() throws IOException
    {
        final int value = stream.read();
        // Advances by one per call, including the call that returns -1.
        position += 1;
        return value;
    }

    private boolean ready()
    {
        return stream != null;
    }

    /**
     * Seeks to an absolute offset; seeking backwards reopens the resource
     * @param offset
     */
    public final void seek(final long offset) throws IOException
    {
        long increment = offset;
        // At position 10, seek(25) skips 15; seek(5) reopens and skips 5 from 0.
        if (offset >= position)
        {
            increment = offset - position;
        }
        else
        {
            close();
            open();
        }

        // Increment the current position relative to the skipped bytes count
        position += stream.skip(increment);
    }
}
