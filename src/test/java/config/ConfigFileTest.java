/*
 * Reads the io-config.txt resource with ConfigFile: lines split at their first '=', empty values
 * stay empty strings, and lines without '=' or unknown keys give null.
 */
package config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import unnamed.PhoneRunner;

@RunWith(PhoneRunner.class)
public class ConfigFileTest {

    @Test
    public void splitsLinesAtFirstEquals() {
        ConfigFile config = new ConfigFile("/files/io-config.txt");
        assertEquals("1", config.getProperty("a"));
        // Every '=' after the first stays in the value, so url maps to x=y.
        assertEquals("x=y", config.getProperty("url"));
        assertEquals("", config.getProperty("b"));
        assertNull(config.getProperty("noequals"));
        assertNull(config.getProperty("missing"));
    }
}
