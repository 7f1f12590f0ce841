package app.store;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * A sequential {@link DataInput} reader backed by an in-memory byte
 * array, as returned by {@link ListenerEntry#readRecord}. Every
 * {@code readInt}, {@code readShort}, etc. consumes bytes sequentially
 * from the array.
 *
 * <p>Call {@link #close()} when you are done reading. The underlying
 * stream is closed silently.</p>
 */
public final class RecordReader {

	// DataInput stream wrapping the byte array
	private DataInputStream input;

	/**
	 * Wraps the supplied {@code bytes} in a
	 * {@link ByteArrayInputStream} + {@link DataInputStream} pair.
	 */
	RecordReader (byte[] bytes) {
		// A null array makes ByteArrayInputStream throw NullPointerException. readRecord only
		// passes what getRecord returned.
		this.input = new DataInputStream(new ByteArrayInputStream(bytes));
	}

	/**
	 * Returns the {@link DataInput} view of the reader, allowing the
	 * caller to consume bytes as {@code readInt}, {@code readShort},
	 * etc.
	 */
	public final DataInput getInput () {
		return this.input;
	}

	/**
	 * Closes the underlying stream. Does not throw.
	 */
	public final void close () {
		try {
			// The failure is ignored, since closing an in-memory stream releases nothing that
			// matters.
			this.input.close();
		} catch (IOException e) {
		}
	}
}
