package app.store;

import java.io.ByteArrayOutputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * An in-memory byte buffer backed by a {@link ByteArrayOutputStream}
 * with a {@link DataOutputStream} wrapper for writing primitive types
 * in big-endian order. Obtain an instance via
 * {@link ListenerEntry#createWriter()} and call {@link #toByteArray()}
 * to extract the accumulated payload.
 *
 * <p>Call {@link #close()} when you are done writing. The underlying
 * stream is closed silently.</p>
 */
public final class RecordWriter {

	// ByteArrayOutputStream that accumulates the bytes
	private ByteArrayOutputStream buffer = new ByteArrayOutputStream();

	// DataOutputStream wrapper for writing primitive types to the buffer
	private DataOutputStream output = new DataOutputStream(buffer);

	/**
	 * The only constructor is package-private, so instances come from
	 * ListenerEntry.createWriter().
	 */
	RecordWriter () {
	}

	/**
	 * Returns the {@link DataOutput} view of the writer, allowing the
	 * caller to append bytes via {@code writeInt}, {@code writeShort},
	 * etc.
	 */
	public final DataOutput getOutput () {
		return this.output;
	}

	/**
	 * Returns a copy of all bytes written so far as a new byte array.
	 */
	public final byte[] toByteArray () {
		// DataOutputStream passes writes straight through to the buffer, so every completed write
		// is already included here.
		return this.buffer.toByteArray();
	}

	/**
	 * Closes the underlying stream. Does not throw.
	 */
	public final void close () {
		try {
			// Closing leaves the bytes in place, and toByteArray() still works afterwards.
			this.output.close();
		} catch (IOException e) {
		}
	}
}
