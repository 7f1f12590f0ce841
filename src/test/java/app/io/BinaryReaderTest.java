/*
 * Checks that BinaryReader.readFully fills the whole array from a three-byte stream and fails with
 * EOFException once fewer bytes remain than the array holds.
 */
package app.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.EOFException;
import java.io.IOException;
import org.junit.Test;

public class BinaryReaderTest {

    @Test
    public void readFullyFillsTheBufferOrThrowsAtTheEnd() throws IOException {
        BinaryReader r = new BinaryReader(new MemoryInputStream(new byte[] {1, 2, 3}));
        byte[] b = new byte[2];
        r.readFully(b);
        assertEquals(2, b[1]);
        // The stream now has one byte left for two slots, so the call must throw rather than
        // return a partial fill.
        try {
            r.readFully(b);
            fail("one byte left for two");
        } catch (EOFException expected) {
        }
    }
}
