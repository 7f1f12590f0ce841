package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;

/** PagedBook on books written here: pages 3 to 5, page 4 empty, one page a data file. */
@RunWith(PhoneRunner.class)
public class PagedBookTest {

    private static void i32(ByteArrayOutputStream b, int v) {
        for (int i = 0; i < 4; i++) {
            b.write(v >> (8 * i));
        }
    }

    /** Writes data file n, a MenuData archive of the entries, where the MIDlet reads its files. */
    private static void write(int n, byte[]... entries) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        i32(b, entries.length);
        for (byte[] e : entries) {
            i32(b, e.length);
        }
        for (byte[] e : entries) {
            b.write(e, 0, e.length);
        }
        FileOutputStream out = new FileOutputStream("target/test-classes" + NoorMIDlet.buildPagePath(n));
        out.write(b.toByteArray());
        out.close();
    }

    /** Book n: index n, pages from 3 of the given lengths, 3 and 5 in data files n+1 and n+2; the index cut after cut bytes. */
    private static void writeBook(int n, int cut, int... lengths) throws IOException {
        ByteArrayOutputStream index = new ByteArrayOutputStream();
        i32(index, lengths.length);
        i32(index, 3);
        i32(index, 1);
        for (int i = 0; i < lengths.length; i++) {
            i32(index, lengths[i]);
            index.write(0);
        }
        byte[] all = index.toByteArray();
        byte[] head = new byte[Math.min(cut, all.length)];
        System.arraycopy(all, 0, head, 0, head.length);
        write(n, head);
        write(n + 1, "<page no=\"3\"/><p>three</p>".getBytes("ISO-8859-1"));
        write(n + 2, "<page no=\"5\"/><p>five</p>".getBytes("ISO-8859-1"));
    }

    @Test
    public void offsetOutsideTheBookGivesItsFirstPage() throws IOException {
        writeBook(90, 99, 1, 0, 1);
        PagedBook book = new PagedBook();
        assertTrue(book.openBook(90));
        assertEquals(3, book.findPageIndex(book.size() + 5));
    }

    @Test
    public void trailingEmptyPageAddsNoPosition() throws IOException {
        writeBook(96, 99, 1, 0, 1, 0);
        PagedBook book = new PagedBook();
        book.openBook(96);
        assertEquals(4, book.size());                            // two one-character pages, each with its label
    }

    @Test
    public void rangeWithAnEmptyPageReadsEachPageOnce() throws IOException {
        writeBook(90, 99, 1, 0, 1);
        PagedBook book = new PagedBook();
        book.openBook(90);
        assertEquals(2, book.loadRange(3, 5).size());
    }

    @Test
    public void truncatedIndexFailsAndIsReadAgainOnTheNextOpen() throws IOException {
        writeBook(93, 6, 1, 0, 1);
        PagedBook book = new PagedBook();
        assertFalse(book.openBook(93));
        writeBook(93, 99, 1, 0, 1);
        assertTrue(book.openBook(93));
        assertEquals(5, book.lastIndex);
    }
}
