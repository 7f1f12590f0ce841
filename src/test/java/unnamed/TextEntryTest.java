package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.event.ChildEventListener;
import app.ui2.Component;
import app.ui2.TextInputField;
import text.TextNormalizer;

/** Issue 18: a word typed by multi-tap keys or on the on-screen keyboard filters the contact search, in English and Farsi. */
@RunWith(PhoneRunner.class)
public class TextEntryTest {
    private ContactSearchPage page;

    @Test
    public void typesWordBothWaysInEnglishAndFarsi() throws Exception {
        Phone.contacts("Ali;09121111111", "Sara;09352222222", "\u0633\u0627\u0631\u0627;09353333333",
                "\u0633\u0639\u06cc\u062f;09354444444", "\u0639\u0644\u06cc;09355555555");
        SendSmsTest.selectAndSend();
        Phone.press(Phone.DOWN, Phone.FIRE);          // the contact search
        page = (ContactSearchPage) MainCanvas.getInstance().getActivePanel();

        SendSmsTest.chooseFromMenu(2);                // english
        Phone.press('2', '5', '5', '5', '4', '4', '4');   // a, l, i: one call, so repeats fall within the multi-tap delay
        assertOnlyContact("Ali");
        Phone.press('*', '*', '*');                   // delete the word
        assertEquals(5, page.contactList.getCount());
        SendSmsTest.chooseFromMenu(3);                // keyboard, English page
        Phone.press(Phone.UP, Phone.UP, Phone.UP, Phone.UP, Phone.FIRE);              // a
        Phone.press(Phone.DOWN, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.FIRE);   // l
        Phone.press(Phone.LEFT, Phone.LEFT, Phone.LEFT, Phone.FIRE);                  // i
        Phone.press(Phone.SOFT_RIGHT);                // ok
        assertOnlyContact("Ali");

        Phone.press('*', '*', '*');
        SendSmsTest.chooseFromMenu(1);                // arabic_farsi
        Phone.press('4', '3');                        // seen, alef
        assertOnlyContact("\u0633\u0627\u0631\u0627");
        Phone.press('*', '*');
        SendSmsTest.chooseFromMenu(3);                // keyboard, Farsi page
        Phone.press(Phone.UP, Phone.UP, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.FIRE);   // ain
        Phone.press(Phone.LEFT, Phone.LEFT, Phone.LEFT, Phone.LEFT, Phone.LEFT, Phone.LEFT, Phone.FIRE);   // lam
        Phone.press(Phone.SOFT_RIGHT);
        assertOnlyContact("\u0639\u0644\u06cc");
    }

    @Test
    public void singleEntryKeyAfterCyclingTypesAndDeleteAtStartDeletesNothing() throws Exception {
        Phone.contacts("Ab#;09121111111", "Bob;09352222222", "C#;09353333333");
        SendSmsTest.selectAndSend();
        Phone.press(Phone.DOWN, Phone.FIRE);
        page = (ContactSearchPage) MainCanvas.getInstance().getActivePanel();
        SendSmsTest.chooseFromMenu(2);                // english
        Phone.press('2', '2', '#');                   // b, then '#', the only entry of its key
        assertOnlyContact("Ab#");
        Phone.press(Phone.LEFT, Phone.LEFT, Phone.LEFT, '*');      // caret to the start, delete
        assertOnlyContact("Ab#");
        Field editor = ContactSearchPage.class.getDeclaredField("messageEditor");
        editor.setAccessible(true);
        TextInputField field = (TextInputField) editor.get(page);
        final String[] told = new String[1];
        field.addListener(new ChildEventListener() {
            public void onChildEvent(Component source, int event, int param) {
                if (event == 9) {
                    told[0] = ((TextInputField) source).getText();
                }
            }
        });
        field.handleKeyPressed('3');
        field.handleKeyPressed('3');                  // d, then e in its place: told at once, not when the delay ends
        assertEquals(TextNormalizer.encode("eb#"), told[0]);
    }

    private void assertOnlyContact(final String name) throws Exception {
        assertTrue(Phone.waitFor(new BooleanSupplier() {   // multi-tap commits after a pause
            public boolean getAsBoolean() {
                return page.contactList.getCount() == 1;
            }
        }));
        assertTrue(MainCanvas.getInstance().getActivePanel() == page);
        assertEquals(TextNormalizer.encode(name), page.contactList.getDocument().textAt(0));
    }
}
