/*
 * Holds a loaded alphabet, translates text to and from strings of alphabet indices, and searches
 * that encoded text. `load` reads the alphabet and one `CharInfo` per character from a binary
 * resource, then builds the bracket and folding tables in encoded form. Encoding, decoding,
 * searching and the bracket tests all use that singleton state, so `load` must run first. The
 * searches skip characters whose info is ignorable and fold each character listed in `sourceChars`
 * to its partner in `targetChars` before comparing.
 */
package text;

import app.ui.Range;

import java.io.IOException;
import java.util.Vector;

import app.io.BinaryReader;
import app.io.ByteSource;

public final class TextNormalizer {
    /**
     * Single holder of the loaded state, reached only through the static methods.
     */
    private static TextNormalizer instance = new TextNormalizer();
    public static String mirrors;
    public static String brackets;
    private static String openers;
    private static String closers;
    private static String variantForms;
    private static String canonicalForms;
    private static String ignorableChars;
    /**
     * Parallel to `targetChars`: an encoded character at position k of `sourceChars` is replaced
     * by the character at position k of `targetChars`.
     */
    private static String sourceChars;
    private static String targetChars;
    private boolean loaded = false;
    /**
     * Equals the lengths of `alphabet` and `infos` after a successful load, and is 0 before
     * loading or when the resource is not ready.
     */
    private int alphabetSize = 0;
    private String alphabet;
    private CharInfo[] infos = null;

    private TextNormalizer() {
    }

    public static int getSize() {
        return instance.alphabetSize;
    }

    public static char toIndex(char c) {
        return (char) instance.alphabet.indexOf(c);
    }

    /** Maps alphabet indices back to their characters. */
    public static String decode(String encodedData) {
        int length = encodedData == null ? 0 : encodedData.length();
        StringBuffer sb = new StringBuffer(length);
        for (int x = 0; x < length; x++) {
            try {
                char char1 = encodedData.charAt(x);
                if (char1 < instance.alphabetSize) {
                    sb.append(instance.alphabet.charAt(char1));
                }
            } catch (IndexOutOfBoundsException e) {
            }
        }
        return sb.toString();
    }

    /** Maps each character to its index in the loaded alphabet; characters outside it are dropped. */
    public static String encode(String text) {
        char ch;
        int length = text == null ? 0 : text.length();
        StringBuffer sb = new StringBuffer(length);
        for (int x = 0; x < length; x++) {
            if ((ch = (char) instance.alphabet.indexOf(text.charAt(x))) != '\uffff') {
                sb.append(ch);
            }
        }
        return sb.toString();
    }

    /** Loads the alphabet and the per-character flags from the given resource. */
    public static void load(String resource) {
        TextNormalizer tn = instance;
        // State is cleared first, so a resource that is not ready leaves the alphabet unloaded
        // with size 0.
        tn.alphabetSize = 0;
        if (tn.infos != null) {
            tn.infos = null;
        }
        tn.alphabet = null;
        BinaryReader reader = null;
        try {
            reader = new BinaryReader(new ByteSource(resource));
            if (reader.ready()) {
                tn.alphabetSize = reader.readUnsignedShort();
                tn.alphabet = "";
                tn.infos = new CharInfo[tn.alphabetSize];
                // Each record holds one character followed by three unsigned shorts, stored as
                // `flags[0]` through `flags[2]`.
                for (int x = 0; x < tn.alphabetSize; x++) {
                    char unicode = reader.readChar();
                    tn.alphabet = new StringBuffer().append(tn.alphabet).append(unicode).toString();
                    tn.infos[x] = new CharInfo(tn);
                    tn.infos[x].flags[0] = reader.readUnsignedShort();
                    tn.infos[x].flags[1] = reader.readUnsignedShort();
                    tn.infos[x].flags[2] = reader.readUnsignedShort();
                }
                // These tables are built only after the loop because `encode` needs the complete
                // alphabet, and they hold indices rather than Unicode characters.
                brackets = encode("()[]{}\u00ab\u00bb\ufd3e\ufd3f");
                openers = encode("([{\u00ab\ufd3e");
                closers = encode(")]}\u00bb\ufd3f");
                mirrors = encode(")(][}{\u00bb\u00ab\ufd3f\ufd3e");
                variantForms = encode("\u0622\u0623\u0625\u0626\u0649\u06cc\u0629\u0624\u06a9");
                canonicalForms = encode("\u0627\u0627\u0627\u064a\u064a\u064a\u0647\u0648\u0643");
                ignorableChars = encode(" \u200c\u200e\u200f");
                // The variant forms are followed by the ignorable characters, and the targets are
                // the canonical forms followed by four encoded spaces, so each ignorable character
                // folds to a space.
                sourceChars = new StringBuffer().append(variantForms).append(ignorableChars).toString();
                targetChars = new StringBuffer().append(canonicalForms).append(encode("    ")).toString();
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        } catch (IOException e2) {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e3) {
                }
            }
        } catch (Throwable th) {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e4) {
                }
            }
            throw th;
        }
    }

    /**
     * Works on encoded characters and returns a folded copy, leaving the input unchanged.
     */
    private static char[] mapChars(String input) {
        char[] result = input.toCharArray();
        int size = result.length;
        for (int i = 0; i < size; i++) {
            int idx = sourceChars.indexOf(result[i]);
            if (idx >= 0) {
                result[i] = targetChars.charAt(idx);
            }
        }
        return result;
    }

    /**
     * Folds variants, decodes, lowercases and re-encodes, so matching ignores case. A lowercase
     * character missing from the alphabet disappears from the key.
     */
    private static String normalizeKey(String input) {
        return encode(decode(String.valueOf(mapChars(input))).toLowerCase());
    }

    /** The start argument is not used; the search always begins at the first character. */
    public static Range matchFirst(String source, String pattern, int start) {
        // Both strings are normalized the same way. Source "abc" with pattern "bc": 'b' at index 1
        // sets the range to (1,1), 'c' completes the match, and the loop ends, so the high end is
        // set to 3 after the loop.
        char[] s = normalizeKey(source).toCharArray();
        char[] p = normalizeKey(pattern).toCharArray();
        int sLen = s.length;
        int pLen = p.length;
        Range result = new Range();
        if (sLen < pLen || pLen == 0) {
            return result;
        }
        int pattPos = 0;
        for (int i = 0; i < sLen; i++) {
            if (pattPos >= pLen) {
                // The high end is one past the last matched character.
                result.setHigh(i);
                return result;
            } else if (!infoOf(s[i]).isIgnorable()) {
                if (s[i] == p[pattPos]) {
                    if (pattPos == 0) {
                        result.set(i, i);
                    }
                    pattPos++;
                } else {
                    // On a mismatch the scan restarts one character after the partial match began.
                    if (pattPos > 0) {
                        // After the loop's increment, scanning resumes at the old start plus one.
                        // Source "aab" with pattern "ab" fails at index 1, restarts there, and
                        // matches the range 1 to 3.
                        i = result.getLow();
                    }
                    pattPos = 0;
                }
            }
        }
        if (pattPos >= pLen) {
            result.setHigh(sLen);
        }
        return result;
    }

    /**
     * The argument must be an alphabet index below `alphabetSize`, or the array access throws.
     */
    public static CharInfo infoOf(char index) {
        return instance.infos[index];
    }

    /**
     * Returns the direction of the first strong character in encoded text, or 0 for null, empty or
     * all-weak text.
     */
    public static byte directionOf(String text) {
        int textPos = 0;
        int len;
        if (text == null || (len = text.length()) <= 0) {
            return 0;
        }
        while (textPos < len && !infoOf(text.charAt(textPos)).isStrong()) {
            textPos++;
        }
        if (Range.inRange(textPos, 0, len - 1)) {
            return infoOf(text.charAt(textPos)).getDirection();
        }
        return 0;
    }

    /**
     * Unlike `matchFirst`, the text is neither lowercased nor normalized up front. Only the
     * pattern is folded, each text character is folded as it is read, and the scan begins at
     * `start`.
     */
    public static Range matchFrom(String text, String pattern, int start) {
        char[] s = text.toCharArray();
        int sLen = s.length;
        char[] p = mapChars(pattern);
        int pLen = p.length;
        Range result = new Range();
        int pattPos = 0;
        if (sLen < pLen || pLen == 0) {
            return result;
        }
        for (int i = start; i < sLen; i++) {
            if (pattPos >= pLen) {
                // extend the match over trailing ignorable characters
                while (i < sLen && infoOf(s[i]).isIgnorable()) {
                    i++;
                }
                result.setHigh(i);
                return result;
            } else if (!infoOf(s[i]).isIgnorable()) {
                char c = s[i];
                int charIdx = sourceChars.indexOf(c);
                if (charIdx >= 0) {
                    c = targetChars.charAt(charIdx);
                }
                if (c == p[pattPos]) {
                    if (pattPos == 0) {
                        result.set(i, i);
                    }
                    pattPos++;
                } else {
                    if (pattPos > 0) {
                        i = result.getLow();
                    }
                    pattPos = 0;
                }
            }
        }
        if (pattPos >= pLen) {
            result.setHigh(sLen);
        }
        return result;
    }

    /**
     * Collects every non-overlapping match, left to right. Each match covers at least one
     * character, so `start` always moves forward, and the loop ends when `matchFrom` returns an
     * empty range.
     */
    public static Vector findAll(String s, String p) {
        Vector result = new Vector();
        int start = 0;
        while (true) {
            Range found = matchFrom(s, p, start);
            if (found.isEmpty()) {
                return result;
            }
            result.addElement(found);
            start = found.getHigh();
        }
    }

    /**
     * Expects an encoded index, not a Unicode character.
     */
    public static boolean isOpener(char chAt) {
        return openers.indexOf(chAt) >= 0;
    }

    public static boolean isCloser(char chAt) {
        return closers.indexOf(chAt) >= 0;
    }

    /**
     * Decodes, trims leading and trailing characters at or below space, and re-encodes.
     */
    public static String canonicalize(String text) {
        return encode(decode(text).trim());
    }
}
