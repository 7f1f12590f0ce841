package unnamed;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.Reader;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.io.ByteSource;
import app.io.InputReader;
import app.io.MenuData;
import app.ui2.BookView;
import app.xml.ItemList;
import app.xml.PageCollection;
import ixribex.microedition.midlet.XmlResources;
import textflow.StyleRegistry;

/** Issue 16: footnotes of the visible pages, a tapped footnote and the about text of a book. */
@RunWith(PhoneRunner.class)
public class FootnotesTest {

    /** Chooses the command in the book's soft-key menu. */
    private static void choose(String command) throws Exception {
        ItemList menu = XmlResources.getMenu("book_menu");
        int i = 0;
        // The loop has no bound, so the command must be in book_menu.
        while (!menu.get(i).getLabel().equals(command)) {
            i++;
        }
        // i is the command's position in book_menu, which is also its index in the soft-key menu.
        SendSmsTest.chooseFromMenu(i);
    }

    /** The text the active MessagePage shows, a line a paragraph. */
    private static String shown() throws Exception {
        // The list of MessagePage is private.
        Field f = MessagePage.class.getDeclaredField("resultList");
        f.setAccessible(true);
        PageCollection pages = ((BookView) f.get(MainCanvas.getInstance().getActivePanel())).getModel();
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < pages.size(); i++) {
            b.append(pages.pageAt(i).getPlainText()).append('\n');
        }
        return b.toString();
    }

    /** An entry of a data file, read as the app reads it. */
    private static String data(int file, int entry) throws Exception {
        Reader in = new InputReader(new MenuData(new ByteSource(NoorMIDlet.buildPagePath(file))).getEntryStream(entry));
        StringBuffer b = new StringBuffer();
        char[] buf = new char[256];
        // read returns -1 at the end of the stream, and anything not above 0 ends the loop.
        for (int n; (n = in.read(buf, 0, buf.length)) > 0;) {
            b.append(buf, 0, n);
        }
        in.close();
        return b.toString();
    }

    /** The text of the paragraphs in the markup, a line a paragraph. */
    private static String text(String xml) {
        // For example, "<p>a<b>c</b></p><p>d</p>" gives "ac\nd\n".
        return xml.replaceAll("</p>", "\n").replaceAll("<[^>]*>", "");
    }

    /** A pointer tap on the first footnote link on the screen, found by the colour of links. */
    private static void tapLink() throws Exception {
        // TextFragment draws the glyphs in the colour that TextStyle keeps in its size field.
        int color = StyleRegistry.findStyle("lfnt").foreground & 0xFFFFFF;
        BufferedImage screen = Phone.screen();
        int x = 0, y = 0;
        // Scans row by row from the top left: x wraps to 0 and y moves down one row. A pixel in
        // the link colour must be on the screen, or getRGB throws at the bottom.
        while ((screen.getRGB(x, y) & 0xFFFFFF) != color) {
            x = (x + 1) % screen.getWidth();
            y += x == 0 ? 1 : 0;
        }
        // The link is raised above its line: tap the lowest pixel of that stroke.
        while ((screen.getRGB(x, y + 1) & 0xFFFFFF) == color) {
            y++;
        }
        Phone.tap(x, y);
    }

    @Test
    public void showsFootnotesAndAboutText() throws Exception {
        MainMenuJobsTest.startInEnglish();
        // Contents, first book at chapter 1.
        Phone.press(Phone.FIRE, Phone.LEFT, Phone.DOWN, Phone.FIRE);
        final BookScreen book = BookScreen.getInstance();
        // Opening the book can take a moment, so this waits until it is the active panel.
        assertTrue(Phone.waitFor(new BooleanSupplier() {
            public boolean getAsBoolean() {
                return MainCanvas.getInstance().getActivePanel() == book;
            }
        }));
        // Page 1 has no footnote flag: nothing opens.
        choose("display_footnotes");
        assertSame(book, MainCanvas.getInstance().getActivePanel());

        choose("about_book");
        MessagePage page = (MessagePage) MainCanvas.getInstance().getActivePanel();
        assertEquals(XmlResources.getString("about_book"), page.getTitle());
        // The about text of the book is entry 1 of data file 41.
        assertEquals(text(data(41, 1)), shown());
        Phone.press(Phone.SOFT_LEFT);

        // At most 30 presses to reach page 2.
        for (int i = 0; i < 30 && book.getPage() < 2; i++) {
            Phone.press(Phone.DOWN);
        }
        // Page 2 (entry 1 of the book's first data file) has a footnote.
        String page2 = data(42, 1);
        // The footnote is the text from "<fnts>" to the end of the page markup.
        String footnote = text(page2.substring(page2.indexOf("<fnts>")));
        choose("display_footnotes");
        page = (MessagePage) MainCanvas.getInstance().getActivePanel();
        assertEquals(XmlResources.getString("footnotes"), page.getTitle());
        assertTrue(shown().indexOf(footnote) >= 0);
        // The footnotes view shows the footnote but not the page body, checked with its first 20
        // characters.
        assertTrue(shown().indexOf(text(page2).substring(0, 20)) < 0);
        Phone.press(Phone.SOFT_LEFT);

        tapLink();
        page = (MessagePage) MainCanvas.getInstance().getActivePanel();
        assertEquals(XmlResources.getString("footnotes"), page.getTitle());
        // A tapped link opens only its own footnote, as one line.
        assertTrue(shown().endsWith(footnote));
        assertEquals(1, shown().split("\n").length);
    }

    @Test
    public void searchInOneParagraphFootnoteWrapsToItsOnlyHitBothWays() throws Exception {
        MainMenuJobsTest.startInEnglish();
        Phone.press(Phone.FIRE, Phone.FIRE, Phone.FIRE);         // contents, first book
        for (int i = 0; i < 30 && BookScreen.getInstance().getPage() < 2; i++) {
            Phone.press(Phone.DOWN);
        }
        tapLink();                                               // footnote n1: one paragraph, "river" once
        Object page = MainCanvas.getInstance().getActivePanel();
        // The footnote page keeps its searcher in the field "searchSession".
        search.PageSearch search = BookJobsTest.searchRiver(page, "searchSession");
        assertTrue(BookJobsTest.searched(search, Phone.FIRE));   // next: the hit, cursor after it
        // The footnote has only one hit, so next wraps to that same hit.
        assertTrue(BookJobsTest.searched(search, Phone.FIRE));   // next: wraps to the same hit
        assertTrue(BookJobsTest.searched(search, Phone.RIGHT));  // prev: the hit, cursor before it
        assertTrue(BookJobsTest.searched(search, Phone.RIGHT));  // prev: wraps to the same hit
    }
}
