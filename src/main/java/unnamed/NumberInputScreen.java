package unnamed;

import app.ui.Dimension;
import app.ui.SkinManager;
import app.ui2.Button;
import app.ui2.LinkedScreen;
import app.ui2.TextInputField;
import app.ui2.TextSource;
import app.ui2.Throttle;
import app.ui2.Component;
import app.callback.ActionListener;
import text.TextNormalizer;
import textflow.StyleRegistry;

/**
 * Provides a small screen for entering a number, with buttons that
 * step to the next and the previous value.
 * 
 *
 */
public final class NumberInputScreen extends LinkedScreen implements ActionListener, TextSource {
   
    private TextInputField inputField;
    private Button nextButton;
    private Button prevButton;
    KeyHandler navigator;
    private static NumberInputScreen instance;
    
    /**
     * Returns the shared <code>NumberInputScreen</code>, creating it on first use.
     */
    public static NumberInputScreen getInstance() {
    	if (instance == null)
    		instance = new NumberInputScreen();
    	return instance;
    }
    
    /**
     * Creates the input field and the step buttons.
     */
    public NumberInputScreen() {
    	setAlignments(1, 32, 1, 32);
    	setBackgroundSkin("menu_bg");
    	// notifyEvent(1) runs before any child is added.
    	notifyEvent(1);
        inputField = new TextInputField();
        inputField.setFont(StyleRegistry.findStyle("edit"));
        inputField.setBackgroundSkin("edit");
        inputField.setMargin(2, 0, 2, 0);
        // The Throttle limits suggestions to numeric input.
        inputField.setMultiTap(new Throttle("numeric"));
        inputField.setInputMode((byte) 4);
        inputField.setListener(this);
        inputField.setNumeric(true);
        this.addChild(inputField);
        inputField.requestFocus();
        nextButton = new Button("");
        nextButton.setFocusable(false);
        // The "next" button uses the "left" icon and "prev" uses the "right" icon, so an RTL
        // layout steps forward on the left.
        nextButton.setNormalIcon(SkinManager.getDrawable("left"));
        nextButton.setFocusedIcon(SkinManager.getDrawable("left_push"));
        nextButton.setRightToLeft(true);
        nextButton.setActionCommand("next");
        nextButton.setListener(this);
        this.addChild(nextButton);
        prevButton = new Button(""); 
        prevButton.setFocusable(false);
        prevButton.setNormalIcon(SkinManager.getDrawable("right"));
        prevButton.setFocusedIcon(SkinManager.getDrawable("right_push"));
        prevButton.setRightToLeft(true);
        prevButton.setActionCommand("prev");
        prevButton.setListener(this);
        this.addChild(prevButton);
    }
    
    /** See <code>TextSource.getHeader</code>.
     */
    public String getHeader() {
		return "ok";
	}

    /** See <code>TextSource.getFooter</code>.
     */
	public String getFooter() {
		return "cancel";
	}

    /** See <code>TextSource.getBody</code>.
     */
	public String getBody() {
		return "keyboard";
	}

    /** See <code>TextSource.getHint</code>.
     */
	public String getHint() {
		return "keyboard";
	}
		
    /** See <code>TextSource.getTitle</code>.
     */
	public String getTitle() {
		return "";
	}
	
    /** Invoked when the current command is triggered.
     *
     * @param sender the original sender of the event.
     * @param command The command to handle.
     */
	public void onCommand(Object sender, String command) {		
		if (command.equals("cancel")) {
			this.dismiss();
		}
		else if (command.equals("next") && navigator != null) {
			// "next" and "prev" step the navigator one page up or down, then show the new page
			// again.
			navigator.nextPage();
			refreshText();
		}
		else if (command.equals("prev") && navigator != null) {
			navigator.previousPage();
			refreshText();
		}
		else if (command.equals("keyboard")) {
			// Page 2 opens the keyboard in numeric mode.
			KeyboardScreen.getInstance().open(owner,
					2,
		        	inputField.getText(), this);
		}
		else if (command.equals("keyboard_input")) {
			inputField.setText(KeyboardScreen.getInstance().inputField.getText());
			// the text from the keyboard is applied like "ok"
			command = "ok";
		}
		if (command.equals("ok") && navigator != null) {
			String value;
			// Empty text is ignored; other text is decoded to ASCII digits before Integer.valueOf,
			// which throws NumberFormatException on non-numeric text.
			if ((value = inputField.getText()).length() > 0)
				navigator.goToPage(Integer.valueOf(TextNormalizer.decode(value)));
			refreshText();
		}
	}
		
	/** See <code>Component.onChildEvent</code>.
	 */
	public void onChildEvent(Component source, int event, int data) {
		if (source == inputField && event == 10)
        	onCommand(this, "keyboard");
	}
	
	/** Returns <code>true</code>; this screen is modal.
	 */
	public boolean isModal() {
		return true;
	}
	
	/** Captures input from the keyboard buttons, 
	 *  such as the joystick arrows.
	 *
	 * @param keycode A virtual key-code constant.
	 *
	 * @return <code>true</code> if the key is handled by this object.
	 * <code>false</code> if this method passed the key to the parent,
	 * or this key is not handled by this object.
	 */
	public boolean handleKeyPressed(int keycode) {
		switch (keycode) {
		// Keys 2 and 5 step the value just like the on-screen buttons.
		case 2:
			onCommand(null, "next");
			return true;
			
		case 5:
			onCommand(null, "prev");
			return true;
			
		default: return super.handleKeyPressed(keycode);
		}
	}
	
	/** See <code>Window.onDetach</code>.
	 */
	protected void onDetach() {
		super.onDetach();
		// The navigator is dropped on detach, so a later open needs a new navigator assigned first.
		navigator = null;
	}
	
	/** See <code>Window.onAttached</code>.
	 */
	protected void onAttached() {
		super.onAttached();
		// Width is both icons plus four edit-font characters plus padding; height is the taller
		// icon plus padding.
		Dimension size = new Dimension();
		size.width += SkinManager.getDrawable("left").getWidth();
		size.height = Math.max(size.height, SkinManager.getDrawable("left").getHeight());
		size.width += SkinManager.getDrawable("right").getWidth();
		size.height = Math.max(size.height, SkinManager.getDrawable("right").getHeight());
		size.width += 4 * StyleRegistry.findStyle("edit").getFont().getAverageWidth();
		size.addSize(getPadding().getHorizontal(), getPadding().getVertical());
		// Centred horizontally and placed just above the bottom item row.
		setOffsets(-size.getHalfWidth(false), 
					- AppSettings.getInstance().getItemHeight() - size.height, 
					size.getHalfWidth(true),
					- AppSettings.getInstance().getItemHeight());
		int icon1Width = SkinManager.getDrawable("left").getWidth();
		nextButton.setAlignment((byte) 2, 4);
		nextButton.setOffsets(0, 0, icon1Width, 0);
		prevButton.setAlignment((byte) 0, 8);
		int icon2Width = SkinManager.getDrawable("right").getWidth();
		prevButton.setOffsets(- icon2Width, 0, 0, 0);
		// One pixel is left between the field and each button.
		inputField.setOffsets(icon1Width + 1, 0, - icon2Width - 1, 0);
		inputField.setRightToLeft(AppSettings.getInstance().
				isRtlLanguage(AppSettings.getInstance().getLanguage()));
		refreshText();
	}

	private void refreshText() {
		if (navigator != null)
			inputField.setText(TextNormalizer.encode(String.valueOf(navigator.getPage())));
		else
			inputField.clear();
	}
}
