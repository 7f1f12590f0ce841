package document;

import javax.microedition.lcdui.Canvas;

import text.TextNormalizer;

/**
 * The "numeric" input mode: one entry per key, the digit of keys '0'-'9' and '+' on '*', in
 * alphabet-index form like the other documents.
 */
public final class NumericDocument extends Document {

    public final String getPage(final int page) {
        if (page >= Canvas.KEY_NUM0 && page <= Canvas.KEY_NUM9) {
            return TextNormalizer.encode(String.valueOf((char) page));
        }
        return page == Canvas.KEY_STAR ? TextNormalizer.encode("+") : null;
    }

    public final int getPageLength(final int page) {
        final String text = getPage(page);
        return text != null ? text.length() : 0;
    }

    public final char charAt(final int p, final int o) {
        final String text = getPage(p);
        if (text != null && o >= 0 && o < text.length()) {
            return text.charAt(o);
        }
        return '\u0000';
    }
}
