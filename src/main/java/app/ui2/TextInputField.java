package app.ui2;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import app.input.FocusListener;
import app.callback.CharMatcher;
import app.event.AnimationListener;
import app.ui.Color;
import app.ui.Point;
import app.ui.Range;
import app.ui.Rectangle;
import layout.Polyline;
import text.TextNormalizer;
import textflow.ItemRow;
import textflow.Placement;
import textflow.SpanList;
import textflow.TextFlow;
import textflow.TextStyle;
import unnamed.LayoutHelper;

/**
 * The TextInputField class provides a text input field with support for
 * caret navigation, selection, input validation, and multi-tap entry.
 * It supports alignment, selection highlighting, and text editing operations.
 */
public final class TextInputField extends Label implements CharMatcher, FocusListener, AnimationListener, Position {

    private boolean numeric, pendingShow;

    private byte inputMode;

    private String text, maxText;

    private Blinker blinker;

    private int highlightColor,
        scrollX;

    private Placement cursorPos;

    private Range selection;

    private Throttle multiTap;

    private TextStyle font;
    private TextField keyPreview;
    private TextFlow content;

    /**
     * Constructs a new TextInputField with an empty text and default settings.
     */
    public TextInputField() {
        text = "";
        // The input mode is passed on to TextFlow.createWithFlag when content is rebuilt.
        inputMode = 4;
        blinker = new Blinker(this);
        cursorPos = new Placement();
        keyPreview = null;
        multiTap = null;

        scrollX = 0;

        font = TextStyle.DEFAULT;
        highlightColor = Color.LIGHT_BLUE;
        selection = new Range();

        setFocusable(true);
        // setRightToLeft also rebuilds the content, which does nothing until the field has a valid
        // layout.
        setRightToLeft(false);
    }

    /**
     * Called when the layout changes. Rebuilds the internal text content.
     */
    protected final void onLayoutChanged() {
        super.onLayoutChanged();
        rebuildContent();
    }

    /**
     * Makes the caret show when the field becomes visible; the argument is not used.
     *
     * @param pendingShow ignored.
     */
    public final void setPendingShow(boolean pendingShow) {
        // Always set to true; the caret then stays shown through focus loss and starts again
        // on showNotify.
        this.pendingShow = true;
    }

    /**
     * Inserts a single character at the caret.
     *
     * @param c the character to insert.
     * @return true.
     */
    public final boolean append(char c) {
        return edit((byte) 1, String.valueOf(c));
    }

    /**
     * Clears the text and selection.
     */
    public final void clear() {
        cursorPos.reset();
        text = "";

        clearSelection();

        scrollX = 0;

        rebuildContent();
        moveCaret((byte) 9);
        notifyEvent(9);
    }

    /**
     * Computes the current caret position.
     *
     * @return point representing the caret position in clip bounds.
     */
    private Point getCaretPoint() {
        Point pt;

        (pt = untranslatePoint(cursorPos.bounds)).add(getClipBounds().getTopLeft());
        return pt;
    }

    /**
     * Performs text editing based on caret position and edit operation.
     *
     * @param operation the type of edit (1 = insert, 2 = delete, 3 = replace the character before the caret).
     * @param symbol the text to insert.
     * @return true if edit was handled.
     */
    private boolean edit(byte operation, String symbol) {
        int offset = cursorPos.count;
        String nText;

        switch (operation) {
            case 1:
                // A selection is replaced: clear drops all the text before the insert.
                if (!selection.isEmpty()) {
                    clear();
                }

                try {
                    if (numeric) {
                        // throws for input that is not a number
                        Integer.parseInt(TextNormalizer.decode(symbol));
                    }

                    nText = Polyline.insertAt(text, symbol, offset);

                    // Limit check: a shorter text, or one of equal length that compares no greater
                    // than maxText, is accepted. For maxText "99", "100" is rejected and "98" is
                    // accepted.
                    if ((maxText == null) ||
                        (nText.length() < maxText.length()) ||
                        ((nText.length() == maxText.length()) && (nText.compareTo(maxText) <= 0))) {

                        text = nText;
                        rebuildContent();

                        moveCaret((byte) 2);
                    }

                    // The change event fires even when the limit rejected the text.
                    notifyEvent(9);
                } catch (NumberFormatException nfe) {
                    // non-numeric input is ignored
                }

                return true;

            case 2:
                if (!selection.isEmpty()) {
                    clear();
                } else if (text.length() > 0) {
                    // Removes the character at the caret; handleKeyPressed moves the caret back
                    // first, so this works as backspace.
                    text = Polyline.removeAt(text, offset, 1);

                    rebuildContent();
                    moveCaret((byte) 0);

                    notifyEvent(9);
                }

                return true;

            case 3:
                // Replaces the character just before the caret, as multi-tap keys do when cycling
                // letters. It does nothing at the start of the text.
                if ((offset = Range.clamp(offset, 0, text.length())) != 0) {
                    nText = Polyline.removeAt(text, offset - 1, 1);
                    nText = Polyline.insertAt(nText, symbol, offset - 1);

                    if ((maxText == null) ||
                        (nText.length() < maxText.length()) ||
                        ((nText.length() == maxText.length()) && (nText.compareTo(maxText) <= 0))) {

                        text = nText;

                        rebuildContent();
                        moveCaret((byte) 2);
                        notifyEvent(9);
                    }

                    return true;
                }
        }

        return false;
    }

    /**
     * Returns the current text.
     *
     * @return the current text string.
     */
    public final String getText() {
        return text;
    }

    /**
     * Returns the current horizontal offset for scrolling.
     *
     * @return the horizontal scroll offset.
     */
    public final int getOffsetX() {
        return scrollX;
    }

    /**
     * Handles animation events for the input field.
     *
     * @param source the animation source.
     * @param event the animation event code.
     */
    public final void onAnimationEvent(Object source, int event) {
        if ((source == multiTap) && (event == 1)) {
            notifyEvent(9);
        }
    }

    /**
     * Stops any activity when the field is hidden.
     */
    protected final void hideNotify() {
        super.hideNotify();

        blinker.stop();
    }

    /**
     * Handles key press events.
     *
     * @param keyCode the key code pressed.
     * @return true if the key was handled.
     */
    public final boolean handleKeyPressed(int keyCode) {
        switch (keyCode) {
            // Delete moves the caret back one place and removes the character there; at the start
            // of the text it only falls through to super.
            case -8:
            case Canvas.KEY_STAR:
                clearSelection();

                if (moveCaret((byte) 1)) {
                    return edit((byte) 2, "");
                }

                break;

            case Canvas.LEFT:
                clearSelection();

                // In reversed (right-to-left) layout the left and right keys swap direction.
                if (isReversed()) {
                    moveCaret((byte) 2);
                } else {
                    moveCaret((byte) 1);
                }

                break;

            case Canvas.RIGHT:
                clearSelection();

                if (isReversed()) {
                    moveCaret((byte) 1);
                } else {
                    moveCaret((byte) 2);
                }

                break;

            default:
                if (multiTap != null) {
                    int result = multiTap.select(keyCode, keyPreview, this);
                    char next;

                    if ((multiTap.keyLayout != null) && (next = multiTap.keyLayout.charAt(multiTap.lastKey, multiTap.repeatCount)) != '\0') {
                        switch (result) {
                            // Result 1 inserts a new symbol, result 2 replaces the previous one on
                            // a repeated tap.
                            case 1:
                                if (next != '\uffff') {
                                    return edit((byte) 1, String.valueOf(next));
                                }
                                break;

                            case 2:
                                return edit((byte) 3, String.valueOf(next));
                        }
                    }
                }
        }

        return super.handleKeyPressed(keyCode);
    }

    /**
     * Handles key release events.
     *
     * @param keyCode the key code released.
     * @return true if the key was handled.
     */
    public final boolean handleKeyReleased(int keyCode) {
        // Releases go through the same handling as presses.
        return handleKeyPressed(keyCode);
    }

    /**
     * Moves the caret according to the specified offset direction.
     *
     * @param move the caret move type (1 = back, 2 = forward, 9 = start, 10 = end).
     * @return true if caret moved.
     */
    public final boolean moveCaret(byte move) {
        if (content == null) {
            return false;
        }

        int index = cursorPos.count;
        ItemRow row = (ItemRow) content.get(cursorPos.offset);

        switch (move) {
            case 1:
                if (index > 0) {
                    index--;
                } else {
                    return false;
                }

                break;

            case 2:
                // The last slot of the row is the position after the final character, so the caret
                // stops there.
                if (index < row.getSlotCount() - 1) {
                    index++;
                }

                break;

            // Vertical moves are not supported in this single-line field.
            case 5:
            case 6:
                return false;

            case 9:
                index = 0;
                break;

            case 10:
                index = (row.getSlotCount() - 1);
                break;
        }

        // Move types not listed here, such as 0, keep the index; the caret is still placed again
        // and the view scrolled to it.
        cursorPos = content.caretAt(0, index);

        Point caret = getCaretPoint();
        Rectangle clip = getClipBounds();

        // Scrolls horizontally only as far as needed to bring the caret back inside the clip
        // bounds.
        if (caret.x < clip.x) {
            scrollX += caret.x - clip.x;
        } else if (caret.x > clip.getRight()) {
            scrollX += caret.x - clip.getRight();
        }

        repaintBounds();

        return true;
    }

    /**
     * Called when focus is gained.
     */
    public final void onFocusGained() {
        blinker.startAt(toRootPoint(getCaretPoint()));
    }

    /**
     * Called when focus is lost.
     */
    public final void onFocusLost() {
        if (!pendingShow) {
            blinker.stop();
        }
    }

    /**
     * Paints the text and all decorations.
     *
     * @param g the graphics context.
     * @param offset the drawing offset.
     */
    protected final void paintContent(Graphics g, Point offset) {
        super.paintContent(g, offset);

        Rectangle old = LayoutHelper.clipOf(g);
        Rectangle area = getClipBounds();

        area.translateBy(offset);

        LayoutHelper.clipToRect(g, area);

        if ((content != null) && (content.isBuilt())) {
            area = Rectangle.alignSize(area, content.getLayout(), 2);

            Point pt = untranslatePoint(area.getTopLeft());

            SpanList spans = new SpanList();

            // One span covers the whole text; the selection range is then painted over it in the
            // highlight color.
            spans.addSpan(text.length(), font.foreground, font.background);
            spans.highlight(selection, font.foreground, highlightColor);

            content.drawWithHighlight(g, pt, spans);
        }

        if (blinker.isActive()) {
            Point caret = toRootPoint(getCaretPoint());

            blinker.moveTo(caret);
            blinker.setHeight(cursorPos.height);
            blinker.paint(g);
        }

        LayoutHelper.setClipToRect(g, old);
    }

    /**
     * Moves the caret to the pointer position.
     *
     * @param mx the x-coordinate.
     * @param my the y-coordinate.
     * @return this field.
     */
    public final Position pointerPressed(int mx, int my) {
		Point ev = toLocalPoint(new Point(mx,my));
		
        // content is only set after a valid layout; before that, this call has no content to
        // hit-test.
        cursorPos = content.hitTest(ev);
        blinker.moveTo(toRootPoint(getCaretPoint()));

        return this;
    }

    /**
     * Reports a single or double click when the pointer is over this field.
     *
     * @return true if clicked.
     */
    public final boolean pointerReleased(int ev, int given) {
        if (isPointerOver()) {
            if (FocusManager.isDoubleClick()) {
                notifyEvent(12);
            } else {
                notifyEvent(10);
            }

            return true;
        }

        return false;
    }

    /**
     * Not supported.
     */
    public final boolean pointerDragged(int ev, int given) {
        return false;
    }

    /**
     * Rebuilds the internal text content based on current text and layout settings.
     *
     * @return true if rebuild was successful.
     */
    private boolean rebuildContent() {
        if (!isValid()) {
            return false;
        }

        Rectangle rect = getClipBounds();

        content = TextFlow.createWithFlag(text,
            rect.width, isReversed(), inputMode,
            font, false);

        // Keeps the same caret index but places it again against the new content.
        moveCaret((byte) 0);
        return true;
    }

    /**
     * Selects all text in the field.
     */
    public final void selectAll() {
        selection.set(0, text.length());
    }

    /**
     * Clears the text selection.
     */
    private void clearSelection() {
        selection.clear();
        repaintBounds();
    }

    /**
     * Sets the input mode.
     *
     * @param inputMode the input mode.
     */
    public final void setInputMode(byte inputMode) {
        this.inputMode = inputMode;
        rebuildContent();
    }

    /**
     * Sets the field that shows the characters of the pressed multi-tap key.
     *
     * @param keyPreview the field that shows them.
     */
    public final void setKeyPreview(TextField keyPreview) {
        this.keyPreview = keyPreview;
    }

    /**
     * Sets the multi-tap key cycling for the field.
     *
     * @param multiTap the multi-tap key cycling.
     */
    public final void setMultiTap(Throttle multiTap) {
        this.multiTap = multiTap;
    }

    /**
     * Sets the text that edits may not exceed; a longer text, or one of equal
     * length that compares greater, is rejected.
     *
     * @param maxText the limiting text, or null for no limit.
     */
    public final void setMaxText(String maxText) {
        this.maxText = maxText;
    }

    /**
     * Enables or disables numeric input.
     *
     * @param numeric true if numeric input only.
     */
    public final void setNumeric(boolean numeric) {
        this.numeric = numeric;
    }

    /**
     * Sets the right-to-left direction and lays the text out again.
     *
     * @param rtl whether the text runs right to left.
     */
    public final void setRightToLeft(boolean rtl) {
        super.setRightToLeft(rtl);
        rebuildContent();
    }

    /**
     * Sets the field text and moves the caret to the end.
     *
     * @param text the new text value.
     */
    public final void setText(String text) {
        // clear resets the caret and selection first; the caret then goes to the end of the new
        // text.
        clear();

        this.text = (text == null) ? "" : text;

        rebuildContent();

        moveCaret((byte) 10);
        notifyEvent(9);
    }

    /**
     * Sets the font style used in rendering.
     *
     * @param font the text style.
     */
    public final void setFont(TextStyle font) {
        this.font = font;
        rebuildContent();
    }

    /**
     * Called when the field becomes visible.
     */
    protected final void showNotify() {
        super.showNotify();

        if (pendingShow) {
            blinker.startAt(toRootPoint(getCaretPoint()));
        }

        // Places the caret again against the current content each time the field is shown.
        moveCaret((byte) 0);
    }
}
