package document;

import app.ui.Range;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;

import app.io.ByteSource;
import app.io.InputReader;

public final class TextDocument extends Document {

    private Hashtable pages;

    public TextDocument() {
        pages = new Hashtable(15);
    }

    public TextDocument(final String data) {
        this();
        // Page keys are the key codes of '#', '*', then '0' onwards.
        int index = Canvas.KEY_POUND;
        String line = null;
        ByteSource bs = new ByteSource(data);
        InputReader in = new InputReader(bs);
        in.setLineSeparator("\u0003\u0002");
        try {
            do {
                line = in.readLine();
                if (line != null) {
                    storePage(index, line);
                }
                if (index == Canvas.KEY_POUND) {
                    index = Canvas.KEY_STAR;
                } else if (index == Canvas.KEY_STAR) {
                    index = Canvas.KEY_NUM0;
                } else {
                    index += 1;
                }
            } while (line != null);
        } catch (IOException io) {
            storePage(index, line);
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }

    public final int getPageLength(final int page) {
        String text;
        text = (String) pages.get(new Integer(page));
        if (text != null) {
            return text.length();
        }
        return 0;
    }

    public final String getPage(final int page) {
        return (String) pages.get(new Integer(page));
    }

    public final char charAt(final int p, final int o) {
        String text;
        text = (String) pages.get(new Integer(p));
        if (text != null && Range.inRange(o, 0, text.length() - 1)) {
            return text.charAt(o);
        }
        return '\u0000';
    }

    private void storePage(final int page, final String content) {
        pages.put(new Integer(page), content);
    }

}
