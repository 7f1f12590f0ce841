/*
 * Shows a shared modal list of options. When one is chosen, it sends the stored message as an SMS
 * to that option, provided the option decodes to a number. show fills the message and options on
 * the single instance and resets the list. The screen is its own list's ItemSource, so count and
 * textAt serve the option strings, and event 10 from the list takes the same path as the "select"
 * command.
 */
package unnamed;

import app.ui.Dimension;
import app.ui.Rectangle;
import app.ui2.LinkedScreen;
import app.ui2.ScreenCanvas2;
import app.ui2.SearchView;
import app.ui2.TextSource;
import app.ui2.Component;
import app.xml.ItemSource;
import app.ui.Range;
import app.callback.ActionListener;
import layout.Polyline;
import app.sms.SmsSender;
import text.TextNormalizer;
import textflow.StyleRegistry;

/**
 * Displays a modal dialog containing a list of options, chosen by the user. 
 * 
 *
 */
public final class OptionListScreen extends LinkedScreen implements ItemSource, ActionListener, TextSource {
	
	private SearchView optionList;
	/**
	 * Created when the class loads, and every call to show reuses it.
	 */
	private static OptionListScreen instance =  new OptionListScreen();
	private String message;
	private String[] options;
		
	/**
	 * Construct an empty instance.
	 */
	public OptionListScreen() {
		setBackgroundSkin("menu_bg");
		setAlignment((byte) 1, 32);
        optionList = new SearchView();
        optionList.setStyle(StyleRegistry.findStyle("default"));
        optionList.setSelectionSkin("list_focus");
        optionList.getScrollBar(false).setVisible(false);
        optionList.setMargin(2, 2, 2, 2);
        optionList.setSource(this);
        optionList.setListener(this);
        this.addChild((Component) optionList);
        optionList.requestFocus();
	}
	
	public static void show(ScreenCanvas2 owner,
			String message, String[] values) {
		// The screen is shared, so each call replaces the message and options of the previous one.
		instance.message = message;
		instance.options = values;
		instance.optionList.reset(true);
		instance.showOn2(owner);
	}
	
	/**
	 * Indices outside 0..count()-1 give "" instead of an index error; with no options count() is
	 * 0, so every index gives "".
	 */
	public String textAt(int index) {
		if (Range.inRange(index, 0, this.count() - 1))
			return options[index];
		else
			return "";
	}
	
	public String getHeader() {
		// Decided by the screen's child count, not by the number of options.
		if (this.getChildCount() > 0)
			return "select";
		else
			return "";
	}
	
	public String getFooter() {
		return "cancel";
	}
	
	public String getBody() {
		if (this.getChildCount() > 0)
			return "select";
		else
			return "";
	}
	
	public String getHint() {
		return null;
	}
	
	public String getTitle() {
		return "";
	}
	
	public void onCommand(Object sender, String command) {
		if (command.equals("select")) {
			// The screen is dismissed first; the SMS goes to the choice only when it decodes to a numeric
			// value.
			this.dismiss();
			String value;
			// The option is decoded before the numeric test, and the decoded value is what the SMS
			// is sent to.
			if (Polyline.isNumeric(value = TextNormalizer.decode(
					options[optionList.getSelectedIndex()])))
				SmsSender.send(message, value);
		}
		else if (command.equals("cancel")) {
			this.dismiss();
		}
	}
	
	public void onChildEvent(Component source, int messageType, int data) {
		if (source == optionList
		&& messageType == 10)
			onCommand(null, "select");
		else
			super.onChildEvent(source, messageType, data);
	}

	public int count() {
		// Null options count as an empty list.
		if (options == null)
			return 0;
		return options.length;
	}
	
	public void onAttached() {
		super.onAttached();
		// These starting offsets use two item heights plus 10 pixels; once a root container exists
		// they are replaced by offsets sized to the content.
		setOffsets(0, -2 * AppSettings.getInstance().getItemHeight() - 10, 0,
				-AppSettings.getInstance().getItemHeight());
		 if (getRootContainer() != null) {
	    	 setAlignment((byte) 1, 32);
	        Dimension size = optionList.getContentSize();
	        size.addSize(optionList.getPadding().getHorizontal(), 
	        		optionList.getPadding().getVertical());
	        Rectangle area = getRootContainer().getViewport();
	        int ih = AppSettings.getInstance().getItemHeight();
	        setOffset((byte) 3, -ih);
	        // Uses the content plus padding plus one item height, capped at three quarters of the
	        // viewport. With a 320-pixel viewport, 100 pixels of content and an item height of 20,
	        // this gives -min(240, 120) = -120.
	        setOffset((byte) 1, -Math.min(3 * area.height / 4, size.height + ih));
		 }
	}
}
