package config;

import app.io.ByteSource;
import app.io.InputReader;

import java.io.IOException;
import java.util.Hashtable;

/**
 * Application properties read from a resource of "key=value" lines separated by CR LF. Keys are
 * plain; values are returned as stored (alphabet-index form).
 */
public final class ConfigFile {

    /**
     * Keys and values are both Strings. A key repeated on a later line keeps only its last value.
     */
    private final Hashtable properties = new Hashtable();

    public ConfigFile(final String resourcePath) {
        final InputReader in = new InputReader(new ByteSource(resourcePath));
        try {
            String line;
            int i;
            // A line that starts with '=' has an empty key and is skipped as well.
            while ((line = in.readLine()) != null) {
                // Split at the first '='; lines without one are ignored.
                if ((i = line.indexOf('=')) > 0)
                    properties.put(line.substring(0, i), line.substring(i + 1));
            }
        } catch (IOException e) {
            // keeps the properties read so far
        } finally {
            // Closing runs even after a read error. A failure to close is ignored, because the
            // properties are already kept.
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Returns the stored value of the named property, or null if it is absent.
     */
    public String getProperty(final String name) {
        return (String) properties.get(name);
    }
}
