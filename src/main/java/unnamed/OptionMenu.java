/*
 * Supplies the shared popup menu that the canvas opens from its soft keys, with "cancel" and
 * "select" as its soft-key labels.
 */
package unnamed;

import app.ui.Color;
import app.ui.Dimension;
import app.ui2.MenuPopup;
import app.ui2.TextSource;
import textflow.StyleRegistry;

/**
 * Represents a popup menu containing <code>ItemList</code> data.
 * 
 *
 */
public final class OptionMenu extends MenuPopup implements TextSource {
	
	private static OptionMenu instance;
	
	private OptionMenu() {
		super(StyleRegistry.findStyle("menu"), null,
				"menu_focus", null, null);
		setBackgroundSkin("menu_bg");
		getMenu().getScrollBar(false).setVisible(false);
		getMenu().setRightToLeft(true);
		getMenu().setSeparatorColor(Color.rgb(0x88, 0x70, 0x56));
	}
	
	public static OptionMenu obtain(boolean safe) {
		// Every call returns the single instance, creating it on the first call.
		if (instance == null)
			instance = new OptionMenu();
		return instance;
	}
	
	protected Dimension computeSize() {
		Dimension result = super.computeSize();
		// Only the shared instance is capped: its height to three quarters of the screen width
		// (180 for a 240-pixel screen), and its width to the root container's visible width once
		// attached.
		if (!this.equals(instance))
			return result;
		result.height = Math.min(result.height, 
				3 * AppSettings.getInstance().getScreenWidth() / 4);
		if (getRootContainer() != null)
			result.width = getRootContainer().getVisibleArea().width;
		return result;
	}

	public String getFooter() {
		return "cancel";
	}

	public String getBody() {
		return "select";
	}

	public String getHint() {
		return null;
	}

	public String getTitle() {
		return "";
	}

	public String getHeader() {
		return "";
	}
}
