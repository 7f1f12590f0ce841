/*
 * Drives one shared dialog panel that shows a message, a question or a prompt with soft-key
 * labels, or a timed message, on whichever ScreenCanvas2 is current. Each static show call first
 * closes any open dialog, rewrites the shared instance's fields and attaches it to the screen. The
 * buttons bit field chooses the labels: bits 1 and 2 give "ok" or "yes" for the body, and bits 4
 * and 8 give "cancel" or "no" for the footer. A key matching an offered label dismisses the dialog
 * and then reports that label to the stored listener. onAttached sizes the panel around the
 * laid-out message and centres it on the viewport.
 */
package app.ui2;

import javax.microedition.lcdui.Graphics;

import ixribex.microedition.midlet.PersiaMidlet;

import app.callback.ActionListener;
import app.callback.TimeoutListener;
import app.store.BitFlags;
import app.store.ScheduledAlarm;
import app.ui.Color;
import app.ui.Dimension;
import app.ui.Rectangle;
import layout.SolidBorder;
import textflow.TextFlow;
import textflow.TextStyle;

public final class DialogPanel extends LinkedScreen implements ActionListener, TimeoutListener, TextSource {

    /**
     * Created at class load; the constructor is private, so every static method works on this one
     * object and only one dialog exists.
     */
    private static DialogPanel instance = new DialogPanel();
    /**
     * Receives onCommand with the pressed label; the message, question and timed calls set it to
     * null.
     */
    private ActionListener listener;
    private ScheduledAlarm timer;
    /**
     * Returned by getName so a listener can tell which prompt answered; set by showPrompt and
     * cleared by showQuestion and showTimed.
     */
    private String key;
    private MessageLabel form;
    private FrameView spinner;
    /**
     * Bit field read by getBody and getFooter; 0 offers no labels.
     */
    private int buttons;
    /**
     * True only after showTimed; it makes any key dismiss the dialog and makes isModal report
     * true.
     */
    private boolean timed;

    private DialogPanel() {
        this.form = new MessageLabel();
        this.form.wrap.setAll(4);
        this.form.setBackground(SolidBorder.create(Color.LIGHT_CYAN));
        this.form.requestFocus();
        this.form.setScrolling(true);
        this.addChild(this.form);

        this.spinner = new FrameView();
        this.addChild(spinner);

        // The panel is passed as the TimeoutListener, so a fired alarm reaches onTimeout and
        // dismisses the dialog.
        this.timer = new ScheduledAlarm(10, this);
    }
// interfaces

    public final String getHeader() {
        // The centre label is the body label if there is one, else the footer label. Example:
        // buttons 4 gives a null body, so the header is "cancel".
        String s;
        return (s = this.getBody()) != null ? s :
                this.getFooter();
    }

    public final String getFooter() {
        // Bit 4 wins over bit 8 when both are set; with no footer bits the result is null.
        return (BitFlags.hasAnyIntBits(this.buttons,
                4)) ? "cancel" :
                (BitFlags.hasAnyIntBits(this.buttons,
                8)) ? "no" :
                null;
    }

    public final String getBody() {
        // Bit 1 wins over bit 2, so buttons 3 gives "ok"; with neither bit the result is null.
        return (BitFlags.hasAnyIntBits(this.buttons,
                1)) ? "ok" :
                (BitFlags.hasAnyIntBits(this.buttons,
                2)) ? "yes" :
                null;
    }

    public final String getHint() {
        return null;
    }

    public final String getTitle() {
        return "";
    }

    public static void closeDialog() {
        // Cancelling first keeps a pending timeout from dismissing a dialog that is shown later.
        DialogPanel.instance.timer.cancel();
        if (DialogPanel.instance.spinner.isVisible()) {
            DialogPanel.instance.spinner.reset();
        }
        DialogPanel.instance.dismiss();
    }

    private static ScreenCanvas2 currentScreen() {
        // Null when the current display is not a ScreenCanvas2; that null is then passed on to
        // showOn2.
        return (PersiaMidlet.getCurrent() instanceof ScreenCanvas2) ?
                (ScreenCanvas2) PersiaMidlet.getCurrent() : null;
    }

    public static void setMessageStyle(TextStyle style, String backgroundSkin) {
        DialogPanel.instance.form.setStyle(style);
        DialogPanel.instance.form.setBackgroundSkin(backgroundSkin);
    }

    public static void showMessage(String message) {
        DialogPanel.closeDialog();
        DialogPanel.instance.setShowingState(true);
        DialogPanel.instance.form.setTitle(message);
        DialogPanel.instance.buttons = 0;
        DialogPanel.instance.listener = null;
        DialogPanel.instance.showOn2(DialogPanel.currentScreen());
        DialogPanel.instance.timed = false;
    }

    public static void showQuestion(String question, int buttons) {
        DialogPanel.closeDialog();
        DialogPanel.instance.setShowingState(true);
        DialogPanel.instance.key = null;
        DialogPanel.instance.form.setTitle(question);
        // Questions get bit 1 only, so "ok" is both the body and the header label and there is no
        // footer.
        DialogPanel.instance.buttons = 1;
        DialogPanel.instance.listener = null;
        DialogPanel.instance.showOn2(DialogPanel.currentScreen());
        DialogPanel.instance.timed = false;
    }

    public static void showPrompt(String key, String question, int buttons, ActionListener listener) {
        DialogPanel.closeDialog();
        DialogPanel.instance.setShowingState(true);
        DialogPanel.instance.key = key;
        DialogPanel.instance.form.setTitle(question);
        // Prompts use the caller's bits, and the listener hears the pressed label after the dialog
        // is dismissed.
        DialogPanel.instance.buttons = buttons;
        DialogPanel.instance.listener = listener;
        DialogPanel.instance.showOn2(DialogPanel.currentScreen());
        DialogPanel.instance.timed = false;
    }

    public static void showTimed(String message, long timeout) {
        DialogPanel.closeDialog();
        DialogPanel.instance.setShowingState(true);
        DialogPanel.instance.key = null;
        DialogPanel.instance.form.setTitle(message);
        DialogPanel.instance.buttons = 0;
        DialogPanel.instance.listener = null;
        DialogPanel.instance.showOn2(DialogPanel.currentScreen());
        // The alarm is scheduled for 2000 ms, and because timed is set, any key closes the dialog
        // earlier.
        DialogPanel.instance.timer.scheduleOnce(2000L);
        DialogPanel.instance.timed = true;
    }

    public static String getName() {
        return DialogPanel.instance.key;
    }
// private

    private boolean pressButton(String text) {
        // Only a label the dialog currently offers is accepted. Dismissal comes before the
        // callback, so a listener that opens another dialog does so after this one is closed.
        if (text != null && (text.equals(this.getHeader()) ||
                text.equals(this.getBody()) ||
                text.equals(this.getFooter()))) {
            this.dismiss();
            if (this.listener != null) {
                this.listener.onCommand(this, text);
            }
            return true;
        }
        return false;
    }

    protected final void onAttached() {
        // The message is laid out at four sixths of the viewport width; for a 240 px wide screen
        // the text may use 160 px.
        Rectangle screen = this.getRootContainer().getViewport();
        if (this.form.isVisible()) {
            Dimension dim = TextFlow.createWithAlign(this.form.title,
                    (screen.width * 4) / 6,
                    (byte) (this.form.isReversed() ? 2 : 1),
                    this.form.alignment,
                    this.form.style, true).getPreferredWidth();
            dim.addSize(this.getPadding().getHorizontal()
                    + this.form.getPadding().getHorizontal() + 10,
                    this.getPadding().getVertical()
                    + this.form.getPadding().getVertical() + 5);
            this.setAlignments(Graphics.HCENTER, Graphics.VCENTER, Graphics.HCENTER, Graphics.VCENTER);
            // Height is capped at four fifths of the screen and halved for symmetric offsets: a
            // 320 px screen and a 300 px text give min(300, 256) = 256, so the offsets span -128
            // to 128 around the centre.
            int ch = (Math.min(dim.height, (screen.height * 4) / 5)) / 2;
            this.setOffsets(-dim.width / 2, -ch, dim.width / 2, ch);
        } else {
            // This branch runs when the message form is hidden: the panel is placed from a
            // zero-size aligned rectangle and the spinner is started on its own thread.
            this.spinner.getFrameSource();
            Rectangle o = Rectangle.alignSize(screen, new Dimension(new Dimension(0, 0)), 3);
            this.setAlignments(Graphics.LEFT, Graphics.TOP, Graphics.LEFT, Graphics.TOP);
            this.setOffsets(o.x, o.y, o.getRight(), o.getBottom());
            Thread t = new Thread(this.spinner);
            t.start();
        }
    }

    /**
     * ScreenCanvas2 dismisses a modal active panel when a press lands outside it, so this applies
     * only to timed dialogs.
     */
    public final boolean isModal() {
        return this.timed;
    }

    public final void onTimeout(int id) {
        this.dismiss();
    }

    public final void onCommand(Object source, String text) {
        this.pressButton(text);
    }

    public final boolean handleKeyPressed(int action) {
        // A timed dialog closes on any key and consumes it.
        if (this.timed) {
            this.dismiss();
            return true;
        } else if (this.form.isVisible()) {
            switch (action) {
                // -7 presses the body label, -6 the footer label and -5 the header label; a case
                // whose label is null or not offered falls through to the superclass.
                case -7:
                    if (this.pressButton(
                            this.getBody())) {
                        return true;
                    }
                    break;
                case -6:
                    if (this.pressButton(
                            this.getFooter())) {
                        return true;
                    }
                    break;
                case -5:
                    if (this.pressButton(
                            this.getHeader())) {
                        return true;
                    }
            }
        }
        return super.handleKeyPressed(action);
    }

    private void setShowingState(boolean waiting) {
        // Each show call makes the message form visible and hides the spinner, which selects the
        // first branch of onAttached.
        this.form.setVisible(true);
        this.spinner.setVisible(false);
    }
}
