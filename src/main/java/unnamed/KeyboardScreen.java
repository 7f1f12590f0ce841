package unnamed;

import app.ui.SkinManager;
import app.ui2.CharPicker;
import app.ui2.LinkedScreen;
import app.ui2.ScreenCanvas2;
import app.ui2.TextInputField;
import app.ui2.TextSource;
import app.callback.ActionListener;
import ixribex.microedition.midlet.XmlResources;
import textflow.StyleRegistry;

/**
 * Provides a screen for entering text using an on-screen keyboard.
 * 
 *
 */
public final class KeyboardScreen extends LinkedScreen implements ActionListener, TextSource {
   
	private static KeyboardScreen instance;
    private CharPicker keyList;
    TextInputField inputField;
    private ActionListener callback;
    
    /**
     * Returns the shared <code>KeyboardScreen</code>, creating it on first use.
     */
    public static KeyboardScreen getInstance() {
    	if (instance == null)
    		instance = new KeyboardScreen();
    	return instance;
    }
    
    /**
     * Creates the keyboard and its input field.
     */
    private KeyboardScreen() {
    	setBackgroundSkin("layout_bg");
        inputField = new TextInputField();
        inputField.setAlignment((byte) 3, 16);
        inputField.setFont(StyleRegistry.findStyle("default"));
        inputField.setBackgroundSkin("edit");
        inputField.setMargin(3, 0, 3, 0);
        inputField.setPendingShow(true);
        inputField.setFocusable(false);
        this.addChild(inputField);
        keyList = new CharPicker();
        keyList.setBackgroundSkin("kbrd_bg");
        keyList.setAlignment((byte) 1, 32);
        keyList.setSkins(SkinManager.getDrawable("kbrd_normal"),
        		SkinManager.getDrawable("kbrd_active"),
				SkinManager.getDrawable("kbrd_push"));
        keyList.setFont(StyleRegistry.findStyle("small"));
        keyList.setKeyListener(inputField);
        this.addChild(keyList);
        keyList.requestFocus();
    }
    
    /**
     * Sets the current character map and resets the input field to 
     * display the current text.
     * 
     * @param language an integer constant between <code>[0..2]</code> denoting 
     * the language of the character map. Use <code>AppSettings.toFlag</code>
     * to obtain an appropriate value.
     * @param text the text to be edited.
     * @param listener a listener to be notified of changes in the text.
     */
    public boolean open(ScreenCanvas2 owner, int language, String text, ActionListener listener) {
        // The page index selects the character map; 2 also switches the field to numeric entry.
        keyList.setPage(language);
        inputField.setNumeric(language == 2);
        // Page 0 always sets the field right-to-left, page 1 never does, and any other page
        // follows whether the current app language is right-to-left.
        inputField.setRightToLeft(language == 0 ? true
        		: language == 1 ? false
        		: AppSettings.getInstance().isRtlLanguage(
    		        	AppSettings.getInstance().getLanguage()));
        inputField.setInputMode(language == 0 
        		? (byte) 2 : (byte) 1);
        // Held until "ok"; a later open replaces it, so only the most recent caller is told of the
        // input.
        callback = listener;
        // The text is set after showing, so the field holds the caller's text on every open.
        boolean result = showOn2(owner);
        inputField.setText(text);
		return result;
    }
    
    /** See <code>TextSource.getHeader</code>.
     */
    public String getHeader() {
		return "ok";
	}

    /** See <code>TextSource.getFooter</code>.
     */
	public String getFooter() {
		return "close";
	}

    /** See <code>TextSource.getBody</code>.
     */
	public String getBody() {
		return "ok";
	}
    
    /** See <code>TextSource.getHint</code>.
     */
	public String getHint() {
		return null;
	}

    /** See <code>TextSource.getTitle</code>.
     */
	public String getTitle() {
		return XmlResources.getString("keyboard");
	}
	
    /** Invoked when the current command is triggered.
     *
     * @param sender the original sender of the event.
     * @param command The command to handle.
     */
	public void onCommand(Object sender, String command) {
		// "ok" dismisses first, then sends "keyboard_input"; the listener reads the text from
		// inputField, which is still filled at that point.
		if (command.equals("ok")) {
			dismiss();
			if (callback != null)
				callback.onCommand(this, "keyboard_input");
		}
		else if (command.equals("close")) {
			dismiss();
		}
	}

	/** Returns <code>true</code>; this screen is modal.
	 */
	public boolean isModal() {
		return true;
	}

    /** Invoked when this screen is detached.
     */
	protected void onDetach() {
		super.onDetach();
	}

    /** Lays out the keyboard and the input field below the title bar.
     */
	protected void onDismiss() {
		 MainCanvas.getInstance().fitBelowTitle(this);
			// Key height starts at 5.5 small-font lines; a 10 px font gives 55 px.
			int h = 11 * StyleRegistry.findStyle("small").getFont().getHeight() / 2;
			AppSettings settings = AppSettings.getInstance();
			// Clamped to at least a width/11 key row and at most the visible height minus one item
			// row, so the input field always keeps a row.
			int keyHeight = Math.min(Math.max(
					h, settings.getScreenWidth() / 11), 
					this.getClipBounds().height 
			 			- settings.getItemHeight());
			keyList.setOffsets(0, -keyHeight, 0, 0);
			// The input field takes the space above the keys, capped at one item height plus 10
			// px.
			inputField.setOffsets(0, 0, 0, Math.min(
					this.getClipBounds().height - keyHeight,
					settings.getItemHeight() + 10));
	        super.onDismiss();
	}
}
