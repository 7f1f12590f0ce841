/*
 * Collects the keys in two ways, the fixed INDIRECT list and every literal key passed straight to
 * getString in the Java sources, then loads the three language tables one after another and
 * asserts that each collected key resolves in each. PhoneRunner runs it on a started MIDlet, so
 * XmlResources and NoorMIDlet are that MIDlet's classes and read its resources.
 */
package unnamed;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;

import ixribex.microedition.midlet.XmlResources;

/** Every string key the code asks for is in the Farsi, Arabic and English tables (dat0015-0017). */
@RunWith(PhoneRunner.class)
public class StringTablesTest {
    /** Keys that reach getString through a variable: soft-key ids and menu captions. */
    private static final String[] INDIRECT = {"ok", "yes", "no", "cancel", "select", "exit", "return", "close", "back",
            "send", "do_select", "find_next", "keyboard", "options", "display_text", "search_content", "search_text",
            "send_SMS", "go_to_page", "main_page", "setting", "next", "prev", "arabic_farsi", "about_book",
            "display_footnotes", "content", "about_program", "about_owner", "help"};

    @Test
    public void everyKeyIsInEachLanguage() throws Exception {
        // The TreeSet drops keys found both here and in the sources, and its sorted order makes
        // the first missing key that is reported the same on every run.
        Set<String> keys = new TreeSet<String>(Arrays.asList(INDIRECT));
        // The path is relative, so the test must run from the project root; for a missing folder
        // listFiles gives null and the loop at 295 throws.
        addLiteralKeys(new File("src/main/java"), keys);
        for (int lang = 0; lang < 3; lang++) {
            // Table number 15 + lang, so lang 0, 1 and 2 load 15, 16 and 17; the keys are checked
            // against the table just loaded.
            assertTrue(XmlResources.loadStrings(NoorMIDlet.buildPagePath(15 + lang)));
            for (String key : keys)
                assertNotNull("language " + lang + " lacks " + key, XmlResources.getString(key));
        }
    }

    private static void addLiteralKeys(File dir, Set<String> keys) throws Exception {
        for (File f : dir.listFiles()) {
            if (f.isDirectory())
                addLiteralKeys(f, keys);
            else if (f.getName().endsWith(".java")) {
                // The pattern matches only a quoted word-character key written directly in the
                // call, such as getString("SMS_sent"). A key held in a variable or built by
                // concatenation is not found, which is why INDIRECT lists those keys by hand.
                Matcher m = Pattern.compile("getString\\(\"(\\w+)\"\\)").matcher(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
                while (m.find())
                    keys.add(m.group(1));
            }
        }
    }
}
