/*
 * Paints a text line inside the padded bounds with one character highlighted, using the caret
 * index as a mark. The text and the caret index are stored as given, and each setter requests a
 * repaint. Painting lays out the text at the content width, builds one colour span over the whole
 * text and highlights the caret character.
 */
package app.ui2;

import javax.microedition.lcdui.Graphics;

import app.ui.Color;
import app.ui.Point;
import app.ui.Rectangle;
import textflow.SpanList;
import textflow.TextFlow;
import textflow.TextStyle;

/**
 * One-line text display with one marked character; shows the candidate characters of a multi-tap
 * key with the current one marked.
 */
public class TextField extends Component {

    private String text;
    /**
     * -1 marks no character; the initial state shows no highlight.
     */
    private int caret = -1;
    private boolean rtl;
    private byte align = 1;
    private final TextStyle style;

    public TextField(TextStyle style) {
        this.style = style != null ? style : TextStyle.DEFAULT;
    }

    public void setText(String text) {
        this.text = text;
        repaintBounds();
    }

    /** Marks the character at index; -1 marks none. */
    public void setCaretPosition(int index) {
        this.caret = index;
        repaintBounds();
    }

    public void setStyle(boolean rtl, byte align) {
        this.rtl = rtl;
        this.align = align;
        repaintBounds();
    }

    protected void paintContent(Graphics g, Point offset) {
        super.paintContent(g, offset);
        if (text == null || text.length() == 0) {
            return;
        }
        Rectangle box = getClipBounds();
        box.translateBy(offset);
        // The layout width is the content width, with the direction and alignment taken from
        // setStyle.
        TextFlow flow = TextFlow.createWithFlag(text, box.width, rtl, align, style, false);
        SpanList spans = new SpanList();
        // One span covers the whole text in the style's colours, so the highlight below only
        // recolours a single character inside it.
        spans.addSpan(text.length(), style.foreground, style.background);
        // An index outside the text marks nothing; for example, caret 5 on a five-character text
        // is skipped.
        if (caret >= 0 && caret < text.length()) {
            spans.applyHighlight(caret, caret + 1, style.foreground, Color.LIGHT_BLUE);
        }
        // The laid-out size is aligned inside the content box, and its top-left corner becomes the
        // drawing origin.
        flow.drawWithHighlight(g, Rectangle.alignSize(box, flow.getLayout(), 2).getTopLeft(), spans);
    }
}
