/*
 * Reads an archive whose header is an int count followed by that many int sizes, with the entries
 * stored back to back right after it. The header is parsed lazily by the first ready() call, which
 * every public accessor goes through, and the loaded flag keeps it from being parsed again. Each
 * entry's absolute offset is worked out from the sizes, so an entry is fetched by seeking there
 * and reading its size into a new array. getEntryStream returns that copy wrapped in a
 * MemoryInputStream. prefetchEntry always returns false, so getEntryStream takes the on-demand
 * path and run() stops after the first entry.
 */
package app.io;

import app.store.BitMaskTable;
import app.ui.Range;

import java.io.IOException;

import ixribex.microedition.midlet.PersiaMidlet;

public final class MenuData implements Runnable
{
    private int entryCount;
    private int[] entrySizes;
    private int entryBase;
    private int headerSize;
    private int[] entryOffsets;
    /**
     * Set only after the whole header parses; close() clears it.
     */
    private boolean loaded;
    private byte[] rawCache;

    private BitMaskTable cacheMask;
    private BinaryReader reader;

    public MenuData(SeekableInputStream source)
    {
        this.rawCache = null;
        this.reader = new BinaryReader(source);
        this.loaded = false;
    }

    public final void close() throws IOException
    {
        reader.close();
        clearCache();
        loaded = false;
    }

    private boolean readHeader()
    {
        // On a parse failure loaded stays false, so every later ready() call tries again.
        if (!loaded && reader != null)
        {
            headerSize = 0;

            try
            {
                entryCount = reader.readInt();
                headerSize += 4;

                entrySizes = new int[entryCount];
                entryOffsets = new int[entryCount];
                // Each size takes four bytes: a count of 3 makes the header 4 + 12 = 16 bytes, so
                // entry 0 starts at offset 16.
                headerSize += (entryCount << 2);

                // Read header
                int entryOffset = headerSize;
                for (int i = 0; i < entryCount; i++)
                {
                    entryOffsets[i] = entryOffset;
                    entrySizes[i] = reader.readInt();
                    // With a 12-byte header and sizes 10 and 20, the offsets are 12 and 22 and
                    // entryOffset ends at 42.
                    entryOffset += entrySizes[i];
                }
                entryBase += entryOffset;

                loaded = true;
            }
            catch (Exception e)
            {
                PersiaMidlet.showError(getClass().getName(), e);
            }
        }
        return loaded;
    }

    public final boolean ready()
    {
        return readHeader() && reader.ready();
    }

    private synchronized byte[] readEntryBytes(final int index)
    {
        if (this.ready() && Range.inRange(index, 0, entryCount - 1))
        {
            byte[] data = new byte[entrySizes[index]];

            try
            {
                // The offsets count the header, so they are absolute positions in the stream.
                reader.seek(entryOffsets[index]);
                reader.read(data);
                return data;
            }
            catch (IOException x)
            {
                // An I/O failure yields null; getEntryStream then wraps that null.
                return null;
            }
        }
        return null;
    }

    /**
     * Retrieves a stream for an entry
     * @param index Zero-based index for the entry in the Menu archive
     * @return MemoryInputStream if success, null if failed
     */
    public final MemoryInputStream getEntryStream(final int index)
    {
        MemoryInputStream stream = null;

        if (this.ready() && Range.inRange(index, 0, entryCount - 1))
        {
            if (prefetchEntry(index))
                stream = new MemoryInputStream(null, entryOffsets[index], entrySizes[index]);
            else
                stream = new MemoryInputStream(readEntryBytes(index));
        }

        return stream;
    }

    private synchronized boolean prefetchEntry(final int index)
    {
        if (this.ready() && Range.inRange(index, 0, entryCount - 1))
        {
            // Prefetching is not done; entries are always read on demand
        }
        return false;
    }

    public final void run()
    {
        for (int i = 0; i < this.getEntryCount(); ++i)
        {
            if (!prefetchEntry(i))
                break;
        }
    }

    /**
     * Drops the cached arrays and asks the VM for a collection.
     */
    public final void clearCache()
    {
        rawCache = null;
        cacheMask = null;
        // Make an explicit request for GC after dropping the cached data
        System.gc();
    }

    public final int getEntryCount()
    {
        // Reports 0 while the header cannot be read, which also stops run() at once.
        return this.ready() ? entryCount : 0;
    }
}
