/*
 * Wraps an in-memory byte array, or a slice of one, in a ByteArrayInputStream that supplies reads,
 * marks and skips. Seeking is done by rewinding to the mark and then skipping forward.
 */
package app.io;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * Memory-based seekable InputStream
 */
public final class MemoryInputStream extends SeekableInputStream
{
    private ByteArrayInputStream buffer;
    
    public MemoryInputStream(final byte[] data)
    {
        this.buffer = new ByteArrayInputStream(data);
    }
    
    public MemoryInputStream(final byte[] data, final int offset, final int len)
    {
        this.buffer = new ByteArrayInputStream(data, offset, len);
    }
    
    public final int available()
    {
        return buffer.available();
    }

    public final void close() throws IOException
    {
        buffer.close();
    }

    public final synchronized void mark(int readlimit)
    {
        buffer.mark(readlimit);
    }

    public final boolean markSupported()
    {
        return buffer.markSupported();
    }

    public final int read()
    {
        return buffer.read();
    }

    public final synchronized void reset()
    {
        buffer.reset();
    }

    public final long skip(long n)
    {
        return buffer.skip(n);
    }

    /**
     * Returns to the marked position and skips the given number of bytes from there
     */
    public final void seek(final long offset)
    {
        // Unless mark() was called, the mark is the starting offset given to the constructor;
        // built with offset 4, seek(2) makes the next read() return data[6].
        buffer.reset();
        buffer.skip(offset);
    }
}
