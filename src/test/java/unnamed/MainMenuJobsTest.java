/*
 * Drives the running MIDlet through Phone's key presses and taps, then checks the outcome in
 * MainCanvas's active panel, the screen singletons and AppSettings. Every test except the
 * first-start one begins with startInEnglish, which clears the first-start popup and the
 * registration prompt. Private state such as row indices, book ids and toggle buttons is read by
 * reflection through field. settingsKept is not a test. Phone.restart runs it in a new class
 * loader after a restart, so it sees the restarted MIDlet's classes.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

import app.ui2.BookView;
import app.ui2.DialogPanel;
import app.ui2.LinkedScreen;
import app.ui2.MenuPopup;
import app.ui2.ScreenCanvas2;
import app.ui2.ToggleButton;
import ixribex.microedition.midlet.XmlResources;
import text.TextNormalizer;

/** The jobs of the main canvas: start (issue 9), About/Help (11), contents (12), settings (19), menus and exit (20). */
@RunWith(PhoneRunner.class)
public class MainMenuJobsTest {

    /**
     * Tests compare this panel by identity with the screens' getInstance singletons, so assertSame
     * tells which screen is open.
     */
    private static LinkedScreen active() {
        return MainCanvas.getInstance().getActivePanel();
    }

    /**
     * getDeclaredField looks only at the runtime class of owner, so the field must be declared
     * there and not inherited. A wrong name ends the test with NoSuchFieldException.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** Chooses English in the first-start popup and cancels the registration prompt. */
    static void startInEnglish() throws Exception {
        // The language popup is open right after start; two DOWNs and FIRE pick its third entry.
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
        // The registration dialog appears only after the language choice is handled, so this polls
        // for up to 10 s before failing.
        assertTrue(Phone.waitFor(new BooleanSupplier() {
            public boolean getAsBoolean() {
                return active() instanceof DialogPanel && "register".equals(DialogPanel.getName());
            }
        }));
        Phone.press(Phone.SOFT_LEFT);
    }

    /**
     * Waits for BookScreen to be active, then checks which book it holds and that it is not at the
     * top.
     */
    private static void openBook(int bookId) throws Exception {
        assertTrue(Phone.waitFor(new BooleanSupplier() {
            public boolean getAsBoolean() {
                return active() == BookScreen.getInstance();
            }
        }));
        // field returns Object: the book object is read first, then its bookId is unboxed from
        // Integer.
        assertEquals(bookId, ((Integer) field(field(BookScreen.getInstance(), "book"), "bookId")).intValue());
        // Chapter 2 does not start at the top of the book.
        assertTrue(((BookView) field(BookScreen.getInstance(), "pageView")).getPosition(false) > 0);
    }

    @Test
    public void firstStartAsksLanguageThenShowsMainMenu() throws Exception {
        // Before startInEnglish, the fresh start still shows the language popup on the canvas.
        assertTrue(((ScreenCanvas2) Phone.current()).getActivePanel() instanceof MenuPopup);
        startInEnglish();
        assertSame(MainCanvas.getInstance(), Phone.current());
        assertSame(MainMenuPage.getInstance(), active());
        assertEquals(AppSettings.LANG_ENGLISH, AppSettings.getInstance().getLanguage());
        // The title is stored in TextNormalizer's encoded form, so the expected text is encoded
        // the same way.
        assertEquals(TextNormalizer.encode("Book Reader"), MainMenuPage.getInstance().getTitle());
    }

    @Test
    public void aboutAndHelpShowTheirDocuments() throws Exception {
        startInEnglish();
        // From the first row, two DOWNs reach row 2, About, as the title check below confirms.
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
        ContentScreen page = ContentScreen.getInstance();
        assertSame(page, active());
        assertEquals(XmlResources.getString("about_program"), page.getTitle());
        // More than one item shows the document was parsed, not left empty.
        assertTrue(((BookView) field(page, "bookView")).getItemCount() > 1);
        // Back on the main menu, two more DOWNs go from row 2 to row 4, Help. This shows the menu
        // keeps its focus across the visit.
        Phone.press(Phone.SOFT_LEFT, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        assertSame(page, active());
        assertEquals(XmlResources.getString("help"), page.getTitle());
        Phone.press(Phone.SOFT_LEFT);
        assertSame(MainMenuPage.getInstance(), active());
    }

    @Test
    public void contentsTreeOpensTwoBooksAtChapters() throws Exception {
        startInEnglish();
        // FIRE on the first row, Contents, opens the contents tree.
        Phone.press(Phone.FIRE);
        assertSame(MainMenuScreen.getInstance(), active());
        // The tree is laid out right to left: LEFT expands the focused book.
        Phone.press(Phone.LEFT, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        openBook(41);
        Phone.press(Phone.SOFT_LEFT);
        assertSame(MainMenuScreen.getInstance(), active());
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.LEFT, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        openBook(44);
    }

    @Test
    public void settingsApplyAtOnceAndAreKept() throws Throwable {
        startInEnglish();
        // Kept to show that the font change below also makes rows taller.
        int itemHeight = AppSettings.getInstance().getItemHeight();
        Phone.press(Phone.DOWN, Phone.FIRE);
        assertSame(SettingsScreen.getInstance(), active());
        // Each choice takes effect when made. SOFT_RIGHT then goes back to the main menu, as the
        // next line checks.
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE, Phone.DOWN, Phone.DOWN, Phone.FIRE, Phone.SOFT_RIGHT);
        assertSame(MainMenuPage.getInstance(), active());
        assertEquals(AppSettings.LARGE_FONT, AppSettings.getInstance().getFontSize());
        assertTrue(AppSettings.getInstance().getItemHeight() > itemHeight);
        assertEquals(AppSettings.LANG_FARSI, AppSettings.getInstance().getLanguage());
        assertTrue(AppSettings.getInstance().isRightToLeft());
        Phone.press(Phone.SOFT_LEFT, Phone.SOFT_RIGHT);
        // The RecordStore carries over, so settingsKept checks the saved settings. Assertions
        // after this line would still see the old classes.
        Phone.restart(this, "settingsKept");
    }

    public void settingsKept() throws Exception {
        assertSame(MainCanvas.getInstance(), Phone.current());
        assertEquals(AppSettings.LARGE_FONT, AppSettings.getInstance().getFontSize());
        assertEquals(AppSettings.LANG_FARSI, AppSettings.getInstance().getLanguage());
    }

    @Test
    public void softKeyMenusAndExit() throws Exception {
        startInEnglish();
        // FIRE opens Contents; SOFT_RIGHT opens that screen's option menu.
        Phone.press(Phone.FIRE, Phone.SOFT_RIGHT);
        assertTrue(active() instanceof OptionMenu);
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
        assertSame(SettingsScreen.getInstance(), active());
        Phone.press(Phone.SOFT_LEFT, Phone.SOFT_LEFT, Phone.SOFT_LEFT);   // cancel, return, exit
        // DialogPanel.getName is static and names the dialog now shown.
        assertEquals("confirm_exit", DialogPanel.getName());
        // SOFT_LEFT on the confirm dialog leaves the app running on the main menu.
        Phone.press(Phone.SOFT_LEFT);
        assertSame(MainMenuPage.getInstance(), active());
        Phone.press(Phone.SOFT_LEFT, Phone.SOFT_RIGHT);
        assertTrue(active() instanceof EndPage);
        Phone.press(Phone.FIRE);
        // Once the MIDlet calls notifyDestroyed, Phone.midlet returns MicroEmulator's launcher
        // instead.
        assertFalse(Phone.midlet() instanceof NoorMIDlet);
    }

    @Test
    public void tapOpensTheCurrentRowAndOnlySelectsAnother() throws Exception {
        startInEnglish();
        // The taps are 128 px apart and Help is row 4, so rows lie 32 px apart from the first at y
        // 31.
        Phone.tap(75, 31);                            // Contents, the current row
        assertSame(MainMenuScreen.getInstance(), active());
        Phone.press(Phone.SOFT_LEFT);
        Phone.tap(75, 159);                           // Help
        assertSame(MainMenuPage.getInstance(), active());
        // Tapping a row that is not current only moves the selection to index 4; the main menu
        // stays open.
        assertEquals(4, ((BookView) field(MainMenuPage.getInstance(), "menuList")).getPageIndex());
    }

    @Test
    public void resumeAfterPauseKeepsTheOpenScreen() throws Exception {
        startInEnglish();
        Phone.press(Phone.DOWN, Phone.FIRE);
        assertSame(SettingsScreen.getInstance(), active());
        MIDletAccess access = MIDletBridge.getMIDletAccess();
        // Pausing and starting through MicroEmulator's access follows the platform's lifecycle
        // calls.
        access.pauseApp();
        access.startApp();
        Phone.settle();
        assertSame(MainCanvas.getInstance(), Phone.current());
        assertSame(SettingsScreen.getInstance(), active());
    }

    @Test
    public void cancelledSettingsChoiceIsNotShownAgain() throws Exception {
        startInEnglish();
        int font = AppSettings.getInstance().getFontSize();
        Phone.press(Phone.DOWN, Phone.FIRE);
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE, Phone.SOFT_LEFT);   // large font, cancel
        Phone.press(Phone.FIRE);                                            // settings again
        // fontItems is indexed by the font size value read before the change, so this checks the
        // button of the font that was in force.
        assertTrue(((ToggleButton[]) field(SettingsScreen.getInstance(), "fontItems"))[font].isDisabled());   // toggled
    }
}
