/*
 * Reads little-endian numbers from a SeekableInputStream and passes plain stream calls straight
 * through to it. Each multi-byte read first pulls all of its bytes with read(), then throws
 * EOFException if any of them came back -1, then assembles the value with the first byte as the
 * lowest. readFloat and readDouble reuse readInt and readLong and reinterpret the bits, and seek
 * moves the underlying stream so later reads start at a new absolute position.
 */
package app.io;

import java.io.DataInput;
import java.io.EOFException;
import java.io.IOException;

/**
 * An adapter class to read Java primitive numerical types in little-endian byte
 * order from a SeekableInputStream. It can be used to read values from a binary
 * file, i.e:
 * 
 * <pre>
 * [Code]
 * {@code
 * try
 * {
 *     BinaryReader reader = new BinaryReader(new ByteSource("/archive.flv"));
 *     
 *     reader.skipBytes(128);
 *     int anydata = reader.readInt();
 *     anydata = reader.readInt();
 * }
 * catch (Exception x)
 * {
 *     x.printStackTrace();
 * }
 * }
 * </pre>
 */
public final class BinaryReader extends SeekableInputStream implements DataInput
{
	/**
	 * Every read, mark, reset, skip and seek goes to this stream; close() skips the call when it
	 * is null.
	 */
	private SeekableInputStream source;
	
	public BinaryReader(final SeekableInputStream source)
	{
		this.source = source;
	}
	
	public final int available() throws IOException
	{
		return source.available();
	}
	
	public final void close() throws IOException
	{
	    if (source != null)
	        source.close();
	}
	
	public final void mark(int readlimit)
	{
	    source.mark(readlimit);
	}
	
	public final boolean markSupported()
	{
	    return source.markSupported();
	}
	
	public final int read() throws IOException
	{
		return source.read();
	}
	
	public final int read(byte[] b) throws IOException
	{
		return source.read(b);
	}
	
	public final int read(byte[] b, int off, int len) throws IOException
	{
		return source.read(b, off, len);
	}

	public final boolean readBoolean() throws IOException
	{
		int c;
		// read() gives -1 at end of stream and 0 to 255 otherwise, so any non-zero byte reads as
		// true.
		if((c = read()) == -1)
			throw new EOFException();

		return c != 0;
	}
	
	public final byte readByte() throws IOException
	{
		int c;
		if((c = read()) == -1)
			throw new EOFException();

		return (byte)c;
	}
	
	public final char readChar() throws IOException
	{
		int c1 = read();
		int c2 = read();
		if(c1 == -1 || c2 == -1)
			throw new EOFException();

		// The second byte is shifted into the high half: bytes 0x34 then 0x12 give the char
		// 0x1234.
		return (char) ((c2 & 0xff) << 8 | (c1 & 0xff));
	}
	
	public final void readFully(byte[] b) throws IOException
	{
		readFully(b, 0, b.length);
	}
	
	public final void readFully(byte[] b, int off, int len) throws IOException
	{
		// A single read may return fewer bytes than asked, so the loop moves off forward and
		// shrinks len by n until len reaches 0; a len of 0 reads nothing.
		for (int n; len > 0; off += n, len -= n)
			if ((n = read(b, off, len)) < 0)
				throw new EOFException();
	}
	
	public final short readShort() throws IOException
	{
		int c1 = read();
		int c2 = read();
		if(c1 == -1 || c2 == -1)
			throw new EOFException();

		// The cast to short keeps the sign: bytes 0xFF, 0xFF give -1.
		return (short) ((c2 & 0xff) << 8 | (c1 & 0xff));
	}
	
	public final int readInt() throws IOException
	{
		int c1 = read();
		int c2 = read();
		int c3 = read();
		int c4 = read();
		if(c1 == -1 || c2 == -1 || c3 == -1 || c4 == -1)
			throw new EOFException();

		// Bytes 0x01, 0x00, 0x00, 0x00 give 1, and bytes 0x00, 0x00, 0x00, 0x80 give
		// Integer.MIN_VALUE.
		return (c4 & 0xff) << 24 | (c3 & 0xff) << 16 | (c2 & 0xff) << 8 | (c1 & 0xff);
	}
	
	public final long readLong() throws IOException
	{
		int c1 = read();
		int c2 = read();
		int c3 = read();
		int c4 = read();
		int c5 = read();
		int c6 = read();
		int c7 = read();
		int c8 = read();
		if(c1 == -1 || c2 == -1 || c3 == -1 || c4 == -1 || c5 == -1 || c6 == -1 || c7 == -1 || c8 == -1)
			throw new EOFException();

		// Each byte is widened to long before shifting, because an int shift uses only the low
		// five bits of its distance, so shifting an int by 32 or more would wrap.
		return (long)(c8 & 0xff) << 56 |
				(long)(c7 & 0xff) << 48 |
				(long)(c6 & 0xff) << 40 |
				(long)(c5 & 0xff) << 32 |
				(long)(c4 & 0xff) << 24 |
				(long)(c3 & 0xff) << 16 |
				(long)(c2 & 0xff) << 8 |
				(long)(c1 & 0xff);
	}
	
	public final int readUnsignedByte() throws IOException
	{
		int c;
		if((c = read()) == -1)
			throw new EOFException();

		return c & 0xff;
	}
	
	public final int readUnsignedShort() throws IOException
	{
		int c1 = read();
		int c2 = read();
		if(c1 == -1 || c2 == -1)
			throw new EOFException();

		// There is no cast to short here, so bytes 0xFF, 0xFF give 65535, not -1.
		return (c2 & 0xff) << 8 | (c1 & 0xff);
	}
	
	public final String readUTF()
	{
		return null;
	}

	public final String readLine()
	{
		return null;
	}

	public final float readFloat() throws IOException
	{
		return Float.intBitsToFloat(readInt());
	}

	public final double readDouble() throws IOException
	{
		return Double.longBitsToDouble(readLong());
	}
	
	public final boolean ready()
	{
		// Only checks that a source exists, not that any bytes remain.
		return source != null;
	}
	
	public final void reset() throws IOException
	{
	    source.reset();
	}
	
	public final int skipBytes(int n) throws IOException
	{
		// skip may skip fewer than n bytes; the long count it returns is narrowed to int.
		return (int)source.skip(n);
	}
	
	public final void seek(final long offset) throws IOException
	{
	    source.seek(offset);
	}
}
