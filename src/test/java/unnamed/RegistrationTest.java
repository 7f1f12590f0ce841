package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.ui2.DialogPanel;
import app.ui2.LinkedScreen;
import app.ui2.MessageLabel;
import ixribex.microedition.midlet.XmlResources;

/** Issue 10: the registration prompt sends the registration SMS once; a failed send says so. */
@RunWith(PhoneRunner.class)
public class RegistrationTest {

    @Test
    public void okSendsRegistrationAndPromptIsGoneAtNextStart() throws Throwable {
        answerPrompt();
        // The send happens on another thread, so the count is polled instead of checked at once.
        assertTrue(Phone.waitFor(new BooleanSupplier() {
            public boolean getAsBoolean() {
                return Phone.sms().size() == 1;
            }
        }));
        assertEquals("sms://5550000000:2222", Phone.sms().get(0)[0]);
        assertEquals(AppSettings.getInstance().toJson(), Phone.sms().get(0)[1]);
        assertEquals(XmlResources.getString("SMS_sent"), dialogText());
        assertTrue(Phone.waitFor(new BooleanSupplier() {   // the notice closes by itself
            public boolean getAsBoolean() {
                return dialogText() == null;
            }
        }));
        Phone.press(Phone.SOFT_LEFT);                 // exit
        assertEquals("confirm_exit", DialogPanel.getName());
        Phone.press(Phone.SOFT_RIGHT);                // yes
        Phone.restart(this, "noPromptAfterRestart");
    }

    public void noPromptAfterRestart() throws Exception {
        assertTrue(MainCanvas.getInstance().getActivePanel() instanceof MainMenuPage);
        assertNull(DialogPanel.getName());
        // The SMS count carries across the restart, so 1 here shows the new start sent nothing.
        assertEquals(1, Phone.sms().size());
    }

    @Test
    public void failedSendShowsRegisterFail() throws Throwable {
        // SmsRadio reads this property at every open, so setting it after the MIDlet has started
        // still affects this send.
        System.setProperty("noor.sms.log", "target");   // a directory: the radio cannot record the message
        answerPrompt();
        assertTrue(Phone.waitFor(new BooleanSupplier() {
            public boolean getAsBoolean() {
                return "register_fail".equals(DialogPanel.getName());
            }
        }));
        assertEquals(XmlResources.getString("register_fail"), dialogText());
        assertFalse(AppSettings.getInstance().isTutorialDone());
    }

    /** Picks the first language, waits for the registration prompt and answers ok. */
    private static void answerPrompt() throws Exception {
        Phone.press(Phone.FIRE);
        assertTrue(Phone.waitFor(new BooleanSupplier() {   // the prompt comes from a thread
            public boolean getAsBoolean() {
                return "register".equals(DialogPanel.getName());
            }
        }));
        Phone.press(Phone.SOFT_RIGHT);
    }

    /** The text of the dialog on top of the main canvas, or null when none is shown. */
    private static String dialogText() {
        LinkedScreen top = MainCanvas.getInstance().getActivePanel();
        // Any screen on top that is not a dialog also gives null.
        if (!(top instanceof DialogPanel))
            return null;
        try {
            // These private fields are read by name. Renaming form or title breaks this helper
            // only when it runs, as an AssertionError.
            Field form = DialogPanel.class.getDeclaredField("form");
            form.setAccessible(true);
            Field title = MessageLabel.class.getDeclaredField("title");
            title.setAccessible(true);
            return (String) title.get(form.get(top));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
