package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Enumeration;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.ui2.BookView;
import app.ui2.Container;
import app.ui2.DialogPanel;
import app.ui2.TreeView;
import app.xml.TreeNode;
import search.PageSearch;
import search.SearchListener;
import search.Searcher;
import search.ThreadedSearch;
import text.TextNormalizer;

/** Jobs 13-15: contents search, reading and go-to-page, text search in a book. */
@RunWith(PhoneRunner.class)
public class BookJobsTest {

    private static Object child(Container screen, Class type) {
        for (Enumeration e = screen.items(); e.hasMoreElements();) {
            Object o = e.nextElement();
            if (type.isInstance(o)) {
                return o;
            }
        }
        return null;
    }

    /** English, no registration, contents, first book ("The Garden by the River", 5 pages in two page files). */
    private static BookView openBook() throws Exception {
        MainMenuJobsTest.startInEnglish();
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        return (BookView) child(BookScreen.getInstance(), BookView.class);
    }

    private static int pageOf(BookView view, int item) {
        return ((PagedBook) view.getModel()).findPageIndex(item);
    }

    private static void addPage(Vector pages, BookView view) {
        Integer page = new Integer(pageOf(view, view.getPageIndex()));
        if (pages.isEmpty() || !page.equals(pages.lastElement())) {
            pages.addElement(page);
        }
    }

    @Test
    public void contentsSearchFindsChapterThenNextOne() throws Exception {
        // Farsi, no registration, contents; the second book, expanded (the tree runs right to left)
        int[] keys = {Phone.FIRE, Phone.SOFT_LEFT, Phone.FIRE, Phone.DOWN, Phone.LEFT};
        for (int i = 0; i < keys.length; i++) {
            Phone.press(keys[i]);
        }
        TreeView tree = (TreeView) child(MainMenuScreen.getInstance(), TreeView.class);
        TreeNode book = tree.getFocusedNode();
        Phone.press(Phone.SOFT_RIGHT, Phone.DOWN, Phone.FIRE);   // search_content
        Phone.press('2');                                        // multi-tap: be
        Phone.press('6', '6', '6', '6');                         // khe
        Phone.press('4', '4');                                   // shin: the first word of each chapter title
        Thread.sleep(1500);
        Phone.settle();
        assertSame(book.childAt(0), tree.getFocusedNode());
        Phone.press(Phone.FIRE);                                 // next
        assertSame(book.childAt(1), tree.getFocusedNode());
        Phone.press(Phone.FIRE);                                 // the last chapter, the tree's last node
        assertSame(book.childAt(2), tree.getFocusedNode());
        Phone.press(Phone.FIRE);                                 // next from the last node wraps to the first
        assertSame(book.childAt(0), tree.getFocusedNode());
    }

    @Test
    public void readsPageByPageAcrossPageFilesAndGoesToTypedPage() throws Exception {
        BookView view = openBook();
        int page = pageOf(view, view.getBottomLocation().line);
        assertEquals(1, page);
        for (int i = 0; i < 40 && page < 5; i++) {
            Phone.press('7');                                    // one screen down
            int shown = pageOf(view, view.getBottomLocation().line);
            assertTrue(shown >= page && shown <= page + 1);
            page = shown;
        }
        assertEquals(5, page);                                   // pages 4-5 come from the second page file
        Phone.press('9');                                        // end
        assertEquals(TextNormalizer.encode("Years later the gate was still open, and the light still fell on the garden by the river."),
                view.getItem(view.getBottomLocation().line).getPlainText());
        Phone.press(Phone.SOFT_RIGHT, Phone.DOWN, Phone.FIRE);   // go_to_page, opens with the current page
        Phone.press('*', Phone.FIRE);                            // delete it, ok: an empty field is ignored
        assertEquals(4, BookScreen.getInstance().getPage());    // the top line at the end of the book is on page 4
        Phone.press('*', '2', Phone.FIRE);                       // the field shows 4 again: delete, type 2, ok
        assertEquals(2, BookScreen.getInstance().getPage());
        Phone.press('*', '9', Phone.FIRE);                       // beyond the book: clamped to its last page
        assertEquals(5, pageOf(view, view.getBottomLocation().line));
    }

    @Test
    public void findsWordOnEachPageForwardAndBackThenSearchEnd() throws Exception {
        BookView view = openBook();
        Phone.press(Phone.SOFT_RIGHT, Phone.FIRE);               // search_text
        Phone.press('7', '7', '7');
        Phone.press('4', '4', '4');
        Phone.press('8', '8', '8');
        Phone.press('3', '3');
        Phone.press('7', '7', '7');                              // "river"
        Thread.sleep(1500);                                      // the last letter is taken
        Vector pages = new Vector();                             // pages of the hits, repeats dropped
        for (int i = 0; i < 6; i++) {
            Phone.press(i == 0 ? Phone.FIRE : Phone.LEFT);       // next
            addPage(pages, view);
        }
        assertEquals("[1, 2, 3, 4, 5]", pages.toString());
        pages.removeAllElements();
        for (int i = 0; i < 7 && !"[5, 4, 3, 2, 1]".equals(pages.toString()); i++) {
            Phone.press(Phone.RIGHT);                            // prev
            addPage(pages, view);
        }
        assertEquals("[5, 4, 3, 2, 1]", pages.toString());
        Phone.press('*', '*', '*', '*', '*', '7', '7');              // "q" is on no page
        Thread.sleep(1500);
        Phone.press(Phone.FIRE);
        assertTrue(MainCanvas.getInstance().getActivePanel() instanceof DialogPanel);
    }

    /** Options, search_text, "river" in multi-tap; returns the screen's searcher. */
    static PageSearch searchRiver(Object screen, String field) throws Exception {
        SendSmsTest.chooseFromMenu(0);
        Phone.press('7', '7', '7');
        Phone.press('4', '4', '4');
        Phone.press('8', '8', '8');
        Phone.press('3', '3');
        Phone.press('7', '7', '7');
        Thread.sleep(1500);
        java.lang.reflect.Field f = screen.getClass().getDeclaredField(field);
        f.setAccessible(true);
        return (PageSearch) f.get(screen);
    }

    /** Presses the key and waits for the search to stop; whether it stopped on a hit, not at the end dialog. */
    static boolean searched(final PageSearch search, int key) throws Exception {
        Phone.press(key);
        Phone.waitFor(new BooleanSupplier() {
            public boolean getAsBoolean() {
                return !search.isActive();
            }
        });
        return !(MainCanvas.getInstance().getActivePanel() instanceof DialogPanel);
    }

    @Test
    public void searchFromLastParagraphForMissingWordEnds() throws Exception {
        BookView view = openBook();
        Phone.press('9');                                        // end
        PageSearch search = searchRiver(BookScreen.getInstance(), "pageSearch");
        assertTrue(searched(search, Phone.FIRE));                // the hit on the screen's last line
        assertTrue(searched(search, Phone.FIRE));                // the last hit, in the last paragraph
        assertEquals(view.getModel().size() - 1, view.getPageIndex());
        Phone.press('*', '*', '*', '*', '*', '7', '7');          // "q" is on no page
        Thread.sleep(1500);
        assertFalse(searched(search, Phone.FIRE));               // the search ends
    }

    @Test
    public void contentsSearchReportsToItsListener() throws Exception {
        MainMenuJobsTest.startInEnglish();
        Phone.press(Phone.FIRE);
        final Vector events = new Vector();
        ThreadedSearch search = new ThreadedSearch();
        search.attach((TreeView) child(MainMenuScreen.getInstance(), TreeView.class), new SearchListener() {
            public void onSearchEvent(Searcher source, int type) {
                events.addElement(new Integer(type));
            }
        });
        assertTrue(search.startSearch(TextNormalizer.encode("River"), true, true));
        Phone.waitFor(new BooleanSupplier() {
            public boolean getAsBoolean() {
                return events.contains(new Integer(4));
            }
        });
        assertEquals(new Integer(1), events.firstElement());
        assertEquals(new Integer(4), events.lastElement());
    }
}
