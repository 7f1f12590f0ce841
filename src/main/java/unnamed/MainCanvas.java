/*
 * Hosts the application's single top-level canvas, which is a header panel with a scrolling title
 * label and a soft-key bar, both shown on it at construction. Screens passed to pushScreen form a
 * back stack, and the "main_page" and "return" commands unwind it. onCommand handles canvas-wide
 * commands and passes any command it did not return from to the active panel. updateCommands and
 * updateTitle read the active panel's TextSource labels to refill the soft keys and the title, and
 * onItemAdded runs both once a page becomes active.
 */
package unnamed;

import app.ui.Point;
import app.ui2.DialogPanel;
import app.ui2.LinkedScreen;
import app.ui2.MessageLabel;
import app.ui2.Panel;
import app.ui2.ScreenCanvas2;
import app.ui2.TextSource;
import app.xml.ItemList;
import app.xml.PageRegistry;
import app.callback.ActionListener;
import java.util.Stack;
import javax.microedition.lcdui.Graphics;
import ixribex.microedition.midlet.XmlResources;
import textflow.Spacing;
import textflow.StyleRegistry;

/**
 * Displays a singleton instance of the top-level <code>Canvas</code> widget. 
 * 
 */
public final class MainCanvas extends ScreenCanvas2 implements ActionListener {
	public MenuBar softKeys;
	/**
	 * Filled by updateCommands from the footer and body ids, and non-null only when the id names a
	 * menu; the "left_menu" and "right_menu" commands preselect it in the popup.
	 */
	private ItemList leftCommand;	
	private ItemList rightCommand;
	private static MainCanvas instance;
	private MessageLabel titleBar;
	private Panel headerPanel;
	/**
	 * Holds the screens added by pushScreen; the bottom entry is the one "main_page" returns to.
	 */
	private Stack screenStack;
	
	/**
	 * Returns the shared <code>MainCanvas</code>, creating it on first use.
	 */
	public static MainCanvas getInstance() {
		// Created lazily on the first call, and later calls return the same canvas.
		if (instance == null)
			instance = new MainCanvas();
		return instance;
	}
	
	/**
	 * Construct a new instance.
	 */
	private MainCanvas() {
		setBackgroundSkin("canvas_bg");
		screenStack = new Stack();
		softKeys = new MenuBar();
		softKeys.setListener(this);
		headerPanel = new Panel();
		headerPanel.setBackgroundSkin("titlebar_bg");
		headerPanel.setAlignment((byte) 3, 16);
		titleBar = new MessageLabel();
		titleBar.setStyle(StyleRegistry.findStyle("titlebar"));
		titleBar.setWrap(Spacing.ZERO);
		titleBar.setScrolling(true);
		headerPanel.addChild(titleBar);
		headerPanel.setListener(this);
		softKeys.leftButton.setListener(this);
		softKeys.rightButton.setListener(this);
		// The search button gets a listener only when the settings report pointer support.
		if (AppSettings.getInstance().isPointerSupported())
			softKeys.searchButton.setListener(this);
		softKeys.showOn(this);
		headerPanel.showOn(this);
		layout();
	}
	
	public void pushScreen(LinkedScreen screen) {
		screenStack.push(screen);
	}
	
	public void layout() {
		softKeys.layoutBars();
		headerPanel.setOffsets(0, 0, 0, AppSettings.getInstance().getItemHeight() - 1);
	}

	public void onCommand(Object sender, String command) {
		if (command.equals("right_menu")) {
			OptionMenu menu = OptionMenu.obtain(true);
			menu.selectItem(rightCommand);
	        Point rightSoftPos;
	        (rightSoftPos = softKeys.getScreenBounds().getTopRight()).translate(0, -1);
	        menu.showAt(MainCanvas.getInstance(), 
	        		rightSoftPos.x, rightSoftPos.y, 
	        		Graphics.BOTTOM | Graphics.RIGHT, this);
			return;
		}
		else if (command.equals("left_menu")) {
			OptionMenu menu = OptionMenu.obtain(true);
			menu.selectItem(leftCommand);
	        Point leftSoftPos = softKeys.getScreenBounds().getTopLeft();
	        menu.showAt(MainCanvas.getInstance(), 
	        		leftSoftPos.x, leftSoftPos.y, 
	        		Graphics.BOTTOM | Graphics.LEFT, this);
			return;
		}
		else if (command.equals("exit")) {
			// The prompt is named "confirm_exit", and the "yes" branch below uses that name to
			// recognise this dialog.
			DialogPanel.showPrompt("confirm_exit", XmlResources.getString("exit_confirm"), 
					10, this);
			return;
		}
		else if (command.equals("yes")
		 && sender instanceof DialogPanel) {
			// Settings are saved before the end page is shown. This branch does not return, so
			// "yes" also reaches the forwarding at the end.
			if (((DialogPanel) sender).getName().equals("confirm_exit")) {
				AppSettings.getInstance().saveSettings();
				new EndPage((NoorMIDlet) NoorMIDlet.getInstance()).showOn2(this);
			}
		}
		if (command.equals("setting")) {
			SettingsScreen.getInstance().showOn2(MainCanvas.getInstance());
			return;
		}
		else if (command.equals("main_page")) {
			// Pops down to the bottom screen and shows it again, discarding every screen above it.
			while (screenStack.size() > 1)
				screenStack.pop();
			LinkedScreen mainPage;
			if ((mainPage = (LinkedScreen) screenStack.peek()) != null)
				mainPage.showOn(MainCanvas.getInstance());
			return;
		}
		else if (command.equals("return")
		&& screenStack.size() >= 2) {
			// At least two entries are required here, so a screen remains to show after the pop.
			// With fewer entries, "return" falls through to the active panel, where ItemListScreen
			// uses it to move up its tree.
			screenStack.pop();
			if (!screenStack.isEmpty()) {
				LinkedScreen oldTree = (LinkedScreen) screenStack.peek();
				oldTree.showOn(MainCanvas.getInstance());
				return;
			}
		}
		// Commands not consumed above, such as "select", go to the active panel when it is an
		// ActionListener.
		if (getActivePanel() instanceof ActionListener)
			((ActionListener) getActivePanel()).onCommand(sender, command);
	}
	
	public void onItemAdded(Panel activePage) {
		// Nothing happens unless the page is the one currently active, so adding a page behind
		// another leaves the soft keys and title unchanged.
		if (activePage != null 
		    && activePage.equals(getActivePanel())) {
			if (softKeys != null && softKeys.searchButton != null) {
				// The search button is shown only for these page types and hidden for all others.
				if ((activePage instanceof ItemListScreen)
				|| (activePage instanceof TextSearchPage)
				|| (activePage instanceof PhoneNumberDialog)
				|| (activePage instanceof ContactSearchPage)
				|| (activePage instanceof NumberInputScreen) 
				|| (activePage instanceof MainMenuScreen))
					softKeys.searchButton.setVisible(true);
				else
					softKeys.searchButton.setVisible(false);
			}
			updateCommands();
			updateTitle();
		}
	}
	
	public void showResource(int contentResId, String titleResId) {
		String path = NoorMIDlet.buildPagePath(contentResId);
		// A missing resource returns silently, before any wait message is shown.
		if (getClass().getResourceAsStream(path) == null)
			return; // resource not found
		DialogPanel.showMessage(XmlResources.getString("wait"));
		// A right-to-left setting loads the page with the "default" font, and any other setting
		// uses "left".
		PageRegistry xmlList = ContentScreen.loadDocument(path, 
				StyleRegistry.findFont(AppSettings.getInstance().isRightToLeft() ? "default" : "left"),
				StyleRegistry.findStyle("default"));
		ContentScreen.getInstance().setTitle(XmlResources.getString(titleResId));
		ContentScreen.getInstance().setPages(xmlList);
		DialogPanel.closeDialog();
		ContentScreen.getInstance().showOn2(this);
	}
	
	public void updateCommands() {
		TextSource source;
		if (getActivePanel() instanceof TextSource
		    && (source = (TextSource) getActivePanel()) != null) {
	    	String leftId = source.getFooter();
	    	String rightId = source.getBody();
	    	// The footer id fills the left key and the body id fills the right key. An id that
	    	// names a menu shows the menu's title and fires "left_menu" or "right_menu"; otherwise
	    	// the id itself is the command. For example, ItemListScreen with items and an input
	    	// field gives "return" and "list_menu".
	    	if ((leftCommand = XmlResources.getMenu(leftId)) != null)
	    		softKeys.setLeftCommand(leftCommand.getTitle(), "left_menu");
	    	else
	    		softKeys.setLeftCommand(leftId);
	    	if ((rightCommand = XmlResources.getMenu(rightId)) != null)
	    		softKeys.setRightCommand(rightCommand.getTitle(), "right_menu");
	    	else
	    		softKeys.setRightCommand(rightId);
	    	softKeys.setIconCommand(source.getHint());
		} // end if
	}
	
	public void updateTitle() {
		LinkedScreen screen;
		TextSource source;
		if (getActivePanel() instanceof TextSource
	    && (screen = getActivePanel()) != null
		&& (source = (TextSource) screen) != null) {
			String caption;
			// A null or empty title falls back to the next linked screen's title. ItemListScreen,
			// for example, returns "" when it finds no item at the selected index.
			if ((caption = source.getTitle()) == null
			|| caption.length() == 0) {
				if (screen.hasNext()
				&& screen.getNext() instanceof TextSource)
					caption = ((TextSource) screen.getNext()).getTitle();
			}
			// The title bar is written only when a caption was found, so otherwise the previous
			// caption stays.
			if (caption != null && caption.length() > 0)
				titleBar.setTitle(caption);
		}
	}

	/**
	 * Leaves one item height plus one pixel free at the top and at the bottom; with an item height
	 * of 20 the offsets are 0, 21, 0, -21.
	 */
	public static void fitBelowTitle(LinkedScreen screen) {
		screen.setOffsets(0, AppSettings.getInstance().getItemHeight() + 1, 0,
				- AppSettings.getInstance().getItemHeight() - 1);
	}
}
