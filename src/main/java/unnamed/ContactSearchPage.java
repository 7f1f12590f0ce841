/*
 * A filterable contact list with a query editor underneath, used to send the text held in message
 * as an SMS. Text-change event 9 from the editor becomes the list's query, and event 9 from the
 * list refreshes the soft commands once the filtered count is known. The "send" command, or event
 * 10 from the list, maps the selected row back through any SelectionView layers to a position in
 * contactStore. That contact's numbers are then either sent to directly or offered in
 * OptionListScreen. Other code must set contactStore and message before "send" runs.
 */
package unnamed;

import contacts.ContactIndex;
import app.ui.Padding;
import layout.Drawable;
import app.sms.SmsSender;
import app.ui2.Component;
import app.ui2.LinkedScreen;
import app.ui2.ScrollBar;
import app.ui2.SearchView;
import app.ui2.TextField;
import app.ui2.TextInputField;
import app.xml.ItemSource;
import app.xml.SelectionView;

/**
 *  Displays the searched phone contacts.
 */
public final class ContactSearchPage extends LinkedScreen implements app.callback.ActionListener, app.ui2.TextSource {

    /**
     * Shared with contactList through setScrollBar; the language switch below places it on one
     * side of the list.
     */
    private ScrollBar scrollPane;
    /** Filtered contact list. */
    SearchView contactList;
    /**
     * Holds the query text; the same text is handed to the keyboard screen and replaced by what
     * that screen returns.
     */
    private TextInputField messageEditor;
    /** Full contact list. */
    ContactIndex contactStore;
    /**
     * Key preview label for messageEditor, laid out over the same strip as the editor.
     */
    private TextField smallLabel;

    /** Text sent to the chosen phone number. */
    String message;

    /**
     * Children are created first, and then every offset is computed from skin sizes and the item
     * height, after fitBelowTitle has sized the page.
     */
    public ContactSearchPage() {
        setBackgroundSkin("layout_bg");
        scrollPane = new ScrollBar(false);
        scrollPane.setBackgroundSkin("scroll_bg");
        scrollPane.setPressedTrackSkin("scroll_bg_push");
        scrollPane.setThumbSkins("scroll_thumb", "scroll_thumb_push");
        addChild(scrollPane);

        messageEditor = new TextInputField();
        messageEditor.setPendingShow(true);
        messageEditor.setAlignment((byte) 1, 32);
        messageEditor.setFont(textflow.StyleRegistry.findStyle("edit"));
        messageEditor.setBackgroundSkin("edit_search");
        messageEditor.setListener(this);
        addChild(messageEditor);
        // Focus goes to the editor so that typed keys filter the list at once; keys 1 and 6 are
        // still passed to the list by handleKeyPressed.
        messageEditor.requestFocus();
        
        smallLabel = new app.ui2.TextField(textflow.StyleRegistry.findStyle("small"));
        smallLabel.setAlignment((byte) 1, 32);
        addChild(smallLabel);
        messageEditor.setKeyPreview(smallLabel);

        contactList = new SearchView();
        // Links the list to scrollPane, so scrolling the list moves this bar.
        contactList.setScrollBar(false, scrollPane);
        contactList.setGravity((byte) 4);
        contactList.setSelectionSkin("list_focus");
        contactList.setListener(this);
        addChild((Component) contactList);

        // Layout //
        MainCanvas.getInstance().fitBelowTitle(this);

        // Scroll panel //
        int scrollWidth = app.ui.SkinManager.getDrawable("scroll_thumb").getWidth();
        // Padding
        Padding fieldPadding = messageEditor.getPadding();
        // When the skin has a "lens" drawable, its width is applied to the left side of the
        // padding through setMax. The padding then becomes the editor's margin below; without a
        // lens drawable the editor's own padding is used unchanged.
        Drawable searchIcon = app.ui.SkinManager.getDrawable("lens");
        if (searchIcon != null) {
            fieldPadding.setMax(searchIcon.getWidth(), 0, 0, 0);
        }
        // Message editor //
        if (messageEditor != null) {
            // Puts the editor in a strip itemHeight + 4 high. With itemHeight 20 the top offset is
            // -24, while the list and scroll bar below stop at -25, leaving one pixel between
            // them.
            messageEditor.setOffsets(2, -AppSettings.getInstance().getItemHeight() - 4, -2, -2);
            messageEditor.setMargin(fieldPadding.left, fieldPadding.top, fieldPadding.right, fieldPadding.bottom);
            // The preview label shares the editor's vertical band but is inset by the padding, so
            // it lines up with the editor's text rather than with the lens area.
            smallLabel.setOffsets(fieldPadding.left + 2, -AppSettings.getInstance().getItemHeight() - 4, -fieldPadding.right - 2, -2);
        }
        // Align

        switch (AppSettings.getInstance().getLanguage()) {
        // For languages 0 and 1 the scroll bar spans offsets 0..scrollWidth from alignment 4, and
        // the list starts at scrollWidth. With scrollWidth 8, the bar covers 0..8 and the list
        // starts at 8.
        case 0:
        case 1:
            // Scroll panel //
            scrollPane.setAlignments(4, 16, 4, 32);
            if (messageEditor != null) {
                scrollPane.setOffsets(0, 0, scrollWidth, -AppSettings.getInstance().getItemHeight() - 5);
                // Search list //
                contactList.setOffsets(scrollWidth, 0, 0, -AppSettings.getInstance().getItemHeight() - 5);
            } else {
                scrollPane.setOffsets(0, 0, scrollWidth, 0);
                // Search list //
                contactList.setOffsets(scrollWidth, 0, 0, 0);
            }
            break;
        // Language 2 mirrors the layout: the bar spans -scrollWidth..0 from alignment 8, and the
        // list ends at -scrollWidth. Any other language value sets no alignment or offsets here.
        case 2:
            // Scroll panel //
            scrollPane.setAlignments(8, 16, 8, 32);
            if (messageEditor != null) {
                scrollPane.setOffsets(-scrollWidth, 0, 0, -AppSettings.getInstance().getItemHeight() - 5);
                // Search list //
                contactList.setOffsets(0, 0, -scrollWidth, -AppSettings.getInstance().getItemHeight() - 5);
            } else {
                scrollPane.setOffsets(-scrollWidth, 0, 0, 0);
                // Search list //
                contactList.setOffsets(0, 0, -scrollWidth, 0);
            }
            break;
        }

        // Applies the stored view mode to the editor the first time; the language commands call it
        // again later.
        updateInputMode();
    }

    /**
     * Rebuilds the multi-tap mode from toFlag(viewMode). View modes 0 and 1 make the editor
     * right-to-left with input mode 2 and label style 1. Mode 2 makes it left-to-right with input
     * mode 1 and style 2. Any other mode changes only the multi-tap setting.
     */
    private void updateInputMode() {
        if (messageEditor != null) {
            messageEditor.setMultiTap(AppSettings.getInstance().createInputMode(
                    AppSettings.getInstance().toFlag(AppSettings.getInstance().getViewMode())));
            switch (AppSettings.getInstance().getViewMode()) {
            case 0:
            case 1:
                messageEditor.setRightToLeft(true);
                messageEditor.setInputMode((byte) 2);
                smallLabel.setStyle(true, (byte) 1);
                break;
            case 2:
                messageEditor.setRightToLeft(false);
                messageEditor.setInputMode((byte) 1);
                smallLabel.setStyle(true, (byte) 2);
                break;
            }
        }
    }

    public String getHeader() {
        // With no contact left by the filter the header is empty, so "send" cannot be chosen on an
        // empty list.
        if (contactList.getCount() > 0) {
            return "send";
        } else {
            return "";
        }
    }

    public String getFooter() {
        return "back";
    }

    /**
     * The menu id follows the same rule as the header: an empty filtered list gets
     * "contact_empty_menu".
     */
    public String getBody() {
        if (contactList.getCount() > 0) {
            return "contact_menu";
        } else {
            return "contact_empty_menu";
        }
    }

    public String getHint() {
        return "keyboard";
    }

    public String getTitle() {
        return ixribex.microedition.midlet.XmlResources.getString("phone_number");
    }

    /**
     * The view-mode commands write the setting and then call updateInputMode, so the editor
     * switches direction at once: "arabic_farsi" gives mode 0 and "english" gives mode 2.
     */
    public void onCommand(Object source, String command) {
        if (command.equals("back")) {
            dismiss();
        } else if (command.equals("arabic_farsi")) {
            AppSettings.getInstance().setViewMode(0);
            updateInputMode();
        } else if (command.equals("english")) {
            AppSettings.getInstance().setViewMode(2);
            updateInputMode();
        } else if (command.equals("send")) {
            // The list's document may be a chain of SelectionView filters over the full source.
            // Each layer's indexAt turns a visible row into its source row, so filtered row 0 that
            // is row 5 of the source ends as contactStore.get(5).
            ItemSource document = contactList.getDocument();
            int index = contactList.getSelectedIndex();
            while (document instanceof SelectionView) {
                // Map index down the hierarchy
                index = ((SelectionView) document).indexAt(index);
                document = ((SelectionView) document).getSource();
            }
            // A contact with no numbers does nothing; one number sends directly; several numbers
            // open a chooser that carries the same message text.
            String[] numbers = contactStore.get(index).values;
            if (numbers.length > 0) {
                // A single number is decoded and checked with isNumeric; if the check fails,
                // nothing is sent and no feedback is shown.
                if (numbers.length == 1) {
                    // send to the only number.
                    String number = text.TextNormalizer.decode(numbers[0]);
                    // Check if the phone number is valid
                    if (layout.Polyline.isNumeric(number)) {
                        // Send the SMS message
                        SmsSender.send(message, number);
                    }
                } else {
                    // Show a selection menu.
                    OptionListScreen.show(getRootContainer(), message, numbers);
                }
            }
        } else if (command.equals("keyboard")) {
            // Opens the shared keyboard with the flag for the current view mode and the current
            // query. The result comes back as "keyboard_input", which copies the keyboard's
            // inputField text into the editor.
            KeyboardScreen keyboard = KeyboardScreen.getInstance();
            keyboard.open(getRootContainer(),
                    AppSettings.getInstance().toFlag(AppSettings.getInstance().getViewMode()),
                    messageEditor.getText(), this);
        } else if (command.equals("keyboard_input")) {
            KeyboardScreen keyboard = KeyboardScreen.getInstance();
            messageEditor.setText(keyboard.inputField.getText());
        }
    }

    /**
     * The editor's event 9 resets the list query and refreshes the commands, because the header
     * and body depend on the filtered count. Event 10 from the list acts as "send". Anything else
     * goes to the superclass.
     */
    public void onChildEvent(Component child, int event, int data) {
        if ((child == messageEditor) && (event == 9)) {
            contactList.setQuery(messageEditor.getText());
            MainCanvas.getInstance().updateCommands();
        } else if ((child == contactList) && (event == 10)) {
            onCommand(null, "send");
        } else if ((child == contactList) && (event == 9)) {
            // The filtered count is known once the list's search ends.
            MainCanvas.getInstance().updateCommands();
        } else {
            super.onChildEvent(child, event, data);
        }
    }

    /**
     * Key codes 1 and 6 go straight to the list while the editor keeps focus; every other key
     * follows the superclass path.
     */
    public boolean handleKeyPressed(int eventCode) {
        switch (eventCode) {
        case 1:
        case 6:
            return contactList.handleKeyPressed(eventCode);
        }
        return super.handleKeyPressed(eventCode);
    }

}
