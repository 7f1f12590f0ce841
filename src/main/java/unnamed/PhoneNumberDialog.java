/*
 * A bottom strip with a title label and a numeric editor for typing a phone number. "send" closes
 * the dialog, decodes the editor text and sends the message field by SMS when the decoded text
 * passes isNumeric. Other code must set message before the dialog is used. The keyboard command
 * opens the shared keyboard with flag 2, and its result returns as "keyboard_input".
 */
package unnamed;

import app.sms.SmsSender;
import app.ui2.Component;
import app.ui2.LinkedScreen;
import app.ui2.MessageLabel;
import app.ui2.TextInputField;

/**
 *  Displays the phone number chooser.
 */
public final class PhoneNumberDialog extends LinkedScreen implements app.callback.ActionListener, app.ui2.TextSource {

    private MessageLabel dialog;
    private TextInputField numberEditor;

    /** Text sent to the entered phone number. */
    String message;

    public PhoneNumberDialog() {
        setMargin(3, 2, 3, 2);
        setBackgroundSkin("menu_bg");
        setAlignment((byte) 1, 32);

        dialog = new MessageLabel();
        dialog.setStyle(textflow.StyleRegistry.findStyle("dialog"));
        dialog.setAlignment((byte) 2);
        addChild(dialog);

        numberEditor = new TextInputField();
        numberEditor.setPendingShow(true);
        numberEditor.setFont(textflow.StyleRegistry.findStyle("default"));
        numberEditor.setBackgroundSkin("edit");
        numberEditor.setMargin(2, 1, 2, 1);
        numberEditor.setMaxText("+99999999999999");
        // Input mode flag 2 matches the flag passed to the keyboard screen in onCommand.
        numberEditor.setMultiTap(AppSettings.getInstance().createInputMode(2));
        numberEditor.setNumeric(true);
        numberEditor.setListener(this);
        addChild(numberEditor);
        numberEditor.requestFocus();

        // Layout //
        // Edit
        int bottomOffset = -AppSettings.getInstance().getItemHeight();
        // The strip's top is at -(2 * itemHeight + 4) and its bottom at -itemHeight. With
        // itemHeight 20 that gives -44 and -20, a strip 24 high.
        bottomOffset -= AppSettings.getInstance().getItemHeight() + 4;
        setOffsets(0, bottomOffset, 0, -AppSettings.getInstance().getItemHeight());
        // Dialog
        dialog.setTitle(ixribex.microedition.midlet.XmlResources.getString("phone_number"));
        // For languages 0 and 1 the label takes 103 pixels from alignment 8, and the editor stops
        // 105 short, leaving a 2 pixel gap. Language 2 mirrors this from alignment 4. Other
        // language values leave both children without offsets.
        switch (AppSettings.getInstance().getLanguage()) {
          case 0:
          case 1:
            dialog.setAlignments(8, 16, 8, 32);
            dialog.setOffsets(-103, 0, 0, 0);
            numberEditor.setOffsets(0, 0, -105, 0);
            break;

          case 2:
            dialog.setAlignments(4, 16, 4, 32);
            dialog.setOffsets(0, 0, 103, 0);
            numberEditor.setOffsets(105, 0, 0, 0);
            break;
        }
    }

    /**
     * The header shows the same command as the body.
     */
    public String getHeader() {
        return getBody();
    }

    public String getFooter() {
        return "cancel";
    }

    public String getBody() {
        // Pointer devices get a direct "send"; key devices get the "phone_number_menu" command
        // list.
        if (AppSettings.getInstance().isPointerSupported()) {
            return "send";
        } else {
            return "phone_number_menu";
        }
    }

    public String getHint() {
        return "keyboard";
    }

    public String getTitle() {
        return ixribex.microedition.midlet.XmlResources.getString("phone_number");
    }

    public void onCommand(Object source, String command) {
        if (command.equals("cancel")) {
            dismiss();
        } else if (command.equals("send")) {
            // The dialog closes before the check, so an invalid number closes it without sending
            // anything.
            dismiss();
            // Send the SMS message
            String encoded = numberEditor.getText();
            String decoded = text.TextNormalizer.decode(encoded);
            // Check if the phone number is valid
            if (layout.Polyline.isNumeric(decoded)) {
                SmsSender.send(message, decoded);
            }
        } else if (command.equals("keyboard")) {
            KeyboardScreen keyboard = KeyboardScreen.getInstance();
            keyboard.open(getRootContainer(), 2, numberEditor.getText(), this);
        } else if (command.equals("keyboard_input")) {
            KeyboardScreen keyboard = KeyboardScreen.getInstance();
            numberEditor.setText(keyboard.inputField.getText());
        }
    }

    public void onChildEvent(Component child, int event, int data) {
        // Event 10 from the editor opens the keyboard; all other child events are dropped without
        // reaching the superclass.
        if ((child == numberEditor) && (event == 10)) {
            onCommand(this, "keyboard");
        }
    }

}
