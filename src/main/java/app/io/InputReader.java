package app.io;

import java.io.EOFException;
import java.io.IOException;
import java.io.Reader;

/**
 * An adapter class to permit reading from the bottom input stream as character data.
 * This class is designed to work with ASCII data: each byte is read as one character,
 * and the class does not deliver language-specific data.</br>
 * An InputReader instance is normally created and used as an InputStreamReader object,
 * which does not support mark()/reset() methods.</br>
 * Each instance of this class must be closed to prevent resource leaking.
 */
public final class InputReader extends Reader
{
    private BinaryReader reader;
    /**
     * CR/LF unless changed with setLineSeparator.
     */
    private String lineSeparator = "\r\n";
    
    /**
     * Creates a new InputReader to read from the specified SeekableInputStream object
     * @param source An instance of the SeekableInputStream class, or any derivative class
     */
    public InputReader(final SeekableInputStream source)
    {
        this.reader = new BinaryReader(source);
    }

    /**
     * Closing also closes the wrapped source through the BinaryReader.
     */
    public final void close() throws IOException
    {
        if (reader != null)
            reader.close();
    }

    /**
     * Reads the specified number of characters from the defined stream into the
     * specified buffer.
     * @param cbuf The character array to which the characters will be added
     * @param offset The index at which to start placing the characters read from
     * @param length The number of characters to read
     * @return The total number of characters added to the buffer array
     */
    public final int read(char[] cbuf, int offset, int length) throws IOException
    {
        // writeIndex is the next free slot; the count returned is writeIndex - offset.
        int writeIndex = offset;

        if (reader.ready())
        {
            try
            {
                int symbol;
                // Stops when length characters have been stored or the stream ends.
                while (length > 0)
                {
                    symbol = reader.readUnsignedByte();
                    // Each byte value becomes the char code unchanged, so only single-byte text
                    // comes out right.
                    cbuf[writeIndex++] = (char) symbol;
                    length -= 1;
                }
            }
            // Don't let the exception block the flow of the readers chain
            catch (EOFException x)
            {
                // End of stream before any character returns -1; after a partial read, the partial
                // count is returned.
                if (writeIndex == offset)
                    return -1;
            }
        }
        // Returns 0 without reading when the source is not set.
        return writeIndex - offset;
    }

    /**
     * Read a buffered line of data from the defined stream. The line data is supposed
     * to be ended with CR/LF character sequence, or specified by user with a call to
     * <code>setLineSeparator(String)</code>. If no value is specified for the line
     * separator, the default value is CR/LF sequence.
     * @return A String object with the line contents, without the separator, or
     * null if the end of stream was reached.
     */
    public final String readLine() throws IOException
    {
        boolean lineFeed = false;  
        int lineIndex = 0;  
        StringBuffer line = new StringBuffer();
        int symbol;

        // Raw bytes are read; -1 ends the line even without a separator.
        while (!lineFeed && (symbol = reader.read()) != -1)
        {
            // This is an accumulator for the line separator
            if (symbol == lineSeparator.charAt(lineIndex))
            {
                // lineIndex counts how many separator characters have matched in a row.
                lineIndex += 1;
                if (lineIndex >= lineSeparator.length())
                    lineFeed = true;
            }
            else
            {
                lineIndex = 0;
            }
            // Separator characters are appended too and cut off after the loop.
            line.append((char) symbol);
        }

        // Cut line separator from the string
        if (line.length() > 0)
        {
            // Clean-up the string from the line feed characters
            if (lineFeed)
                line.delete(line.length() - lineSeparator.length(), line.length());

            return line.toString();
        }

        // null only when the stream ended before any byte; a bare separator yields "", and
        // "ab\r\n" yields "ab".
        return null;
    }

    /**
     * Sets the sequence of characters that is used to signify the end of a line
     * for this object. The sequence is case sensitive.
     * @param separator A string representation of the line separator to set for
     * this reader object
     */
    public final void setLineSeparator(final String separator)
    {
        // Must be non-empty, since readLine calls charAt on it.
        lineSeparator = separator;
    }
}
