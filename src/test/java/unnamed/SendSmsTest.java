package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.ui2.DialogPanel;
import ixribex.microedition.midlet.XmlResources;
import text.TextNormalizer;

/** Issue 17: selected book text goes by SMS to a typed number or to a contact's number. */
@RunWith(PhoneRunner.class)
public class SendSmsTest {

    @Test
    public void sendsSelectionToTypedNumber() throws Exception {
        String text = selectAndSend();
        Phone.press(Phone.FIRE);                      // row 0: enter_phone_number
        assertTrue(MainCanvas.getInstance().getActivePanel() instanceof PhoneNumberDialog);
        Phone.type("09121234567");
        Phone.press(Phone.SOFT_RIGHT);                // send
        assertSent(1, "sms://09121234567:2222", text);
    }

    @Test
    public void contactWithOneNumberSendsAndWithTwoAsksWhich() throws Exception {
        Phone.contacts("Ali;09121111111", "Sara;09352222222;09363333333", "Nobody");
        String text = selectAndSend();
        Phone.press(Phone.DOWN, Phone.FIRE);          // the "contacts" list
        ContactSearchPage page = (ContactSearchPage) MainCanvas.getInstance().getActivePanel();
        // Three contacts are given, but Nobody has no number.
        assertEquals(2, page.contactList.getCount()); // no row for a contact without numbers
        Phone.press(Phone.FIRE);                      // Ali: his only number
        assertSent(1, "sms://09121111111:2222", text);
        // This relies on the list coming back with Ali still focused, so one DOWN reaches Sara.
        Phone.press(Phone.DOWN, Phone.FIRE);          // Sara: which number?
        assertTrue(MainCanvas.getInstance().getActivePanel() instanceof OptionListScreen);
        // DOWN moves to her second number.
        Phone.press(Phone.DOWN, Phone.FIRE);
        assertSent(2, "sms://09363333333:2222", text);
    }

    @Test
    public void invalidNumberIsNotSent() throws Exception {
        selectAndSend();
        Phone.press(Phone.FIRE);
        Phone.press(Phone.SOFT_RIGHT);                // send with no number typed
        // There is no event to wait for when nothing must be sent, so a fixed pause gives a send
        // thread time to show up.
        Thread.sleep(500);
        assertFalse(MainCanvas.getInstance().getActivePanel() instanceof PhoneNumberDialog);
        assertEquals(0, Phone.sms().size());
    }

    /** Opens the first book, selects text from the middle of the page with send_SMS, sends it; returns the text handed on. */
    static String selectAndSend() throws Exception {
        Phone.press(Phone.FIRE);                      // first language
        assertTrue(Phone.waitFor(new BooleanSupplier() {
            public boolean getAsBoolean() {
                return "register".equals(DialogPanel.getName());
            }
        }));
        // Declining here keeps the registration SMS out of Phone.sms(), so a test's first book
        // message is message 1.
        Phone.press(Phone.SOFT_LEFT);                 // no registration now
        Phone.press(Phone.FIRE);                      // contents
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);                      // first book
        chooseFromMenu(2);                            // book menu: send_SMS
        Phone.press(Phone.DOWN, Phone.DOWN);          // select two lines
        Phone.press(Phone.SOFT_RIGHT);                // send
        assertTrue(MainCanvas.getInstance().getActivePanel() instanceof PhoneListScreen);
        String text = PhoneListScreen.getInstance().message;
        // The text handed on always ends with the url string, whatever was selected.
        assertTrue(text.endsWith(TextNormalizer.decode(XmlResources.getString("url"))));
        assertTrue(text.trim().length() > 0);
        return text;
    }

    /** Opens the screen's soft-key menu and picks a row. */
    static void chooseFromMenu(int row) throws Exception {
        Phone.press(Phone.SOFT_RIGHT, '3');           // '3': the menu's first row (it keeps the last one chosen)
        for (int i = 0; i < row; i++)
            Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
    }

    /** Waits for the count-th message since the start and checks it. */
    private static void assertSent(final int count, String address, String text) throws Exception {
        assertTrue(Phone.waitFor(new BooleanSupplier() {
            public boolean getAsBoolean() {
                return Phone.sms().size() == count;
            }
        }));
        assertEquals(address, Phone.sms().get(count - 1)[0]);
        assertEquals(text, Phone.sms().get(count - 1)[1]);
        // Waiting for the notice to close makes sure the next key press reaches the list, not the
        // dialog.
        assertTrue(Phone.waitFor(new BooleanSupplier() {   // the SMS_sent notice closes by itself
            public boolean getAsBoolean() {
                return !(MainCanvas.getInstance().getActivePanel() instanceof DialogPanel);
            }
        }));
    }

    @Test
    public void sendIsNotOfferedWhenTheFilterLeavesNoContact() throws Exception {
        Phone.contacts("Ali;09121111111");
        selectAndSend();
        Phone.press(Phone.DOWN, Phone.FIRE);
        final ContactSearchPage page = (ContactSearchPage) MainCanvas.getInstance().getActivePanel();
        chooseFromMenu(2);                            // english
        // A single '9' becomes w only after the multi-tap pause, hence the wait below.
        Phone.press('9');                             // "w": no contact
        assertTrue(Phone.waitFor(new BooleanSupplier() {
            public boolean getAsBoolean() {
                return page.contactList.getCount() == 0;
            }
        }));
        // An empty list shows an empty header, and the body is the raw key, not its translated
        // text.
        assertEquals("", page.getHeader());
        assertEquals("contact_empty_menu", page.getBody());
    }
}
