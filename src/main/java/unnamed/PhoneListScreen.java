/*
 * Lists a fixed first row for entering a phone number, followed by the contact lists that
 * ContactCache reports, and routes the choice to a number dialog or a contact search page. The
 * screen is its own ItemSource, so row 0 is the entry row and row k shows entries[k-1]. The lists
 * are read on the first showNotify, and the message field is copied into whichever page is opened.
 */
package unnamed;

import app.ui.SkinManager;
import app.ui2.DialogPanel;
import app.ui2.LinkedScreen;
import app.ui2.ScrollBar;
import app.ui2.SearchView;
import app.ui2.TextSource;
import app.xml.ItemSource;
import contacts.ContactCache;
import contacts.ContactIndex;
import app.callback.ActionListener;
import ixribex.microedition.midlet.XmlResources;
import app.ui2.Component;
import text.TextNormalizer;

/**
 * <p>Displays a panel with a scrollable, searchable list 
 * of contact lists.
 * 
 *
 */
public final class PhoneListScreen extends LinkedScreen 
implements ItemSource, ActionListener, TextSource {

	private SearchView itemList;
	private static PhoneListScreen instance;
	private String[] entries;
	/**
	 * Handed on to the number dialog or the contact search page when a row is selected.
	 */
	String message;
	private PhoneNumberDialog numberDialog;
	private ContactSearchPage contactSearch;
	
	public static PhoneListScreen getInstance() {
		if (instance == null)
			instance =  new PhoneListScreen();
		return instance;
	}
	
	public PhoneListScreen() {
		setBackgroundSkin("layout_bg");
		int scrollWidth = SkinManager.getDrawable("scroll_thumb").getWidth();
        ScrollBar scrollBar = new ScrollBar(false);
        scrollBar.setBackgroundSkin("scroll_bg");
        scrollBar.setPressedTrackSkin("scroll_bg_push");
        scrollBar.setThumbSkins("scroll_thumb", "scroll_thumb_push");
        scrollBar.setThumbSizeRange(25, 25);
        scrollBar.setOffsets(0, 0, scrollWidth, 0);
        scrollBar.setAlignment((byte) 2, 4);
        this.addChild(scrollBar);
        itemList = new SearchView();
        itemList.setScrollBar(false, scrollBar);
        itemList.setGravity((byte) 4);
        itemList.setRightToLeft(true);
        itemList.setSelectionSkin("list_focus");
        // The list is offset by the scroll thumb's width, which leaves room for the scroll bar
        // beside it.
        itemList.setOffsets(scrollWidth, 0, 0, 0);
        itemList.setListener(this);
        this.addChild((Component) itemList);
        itemList.requestFocus();
        itemList.setSource(this);
        contactSearch = new ContactSearchPage();
    	numberDialog = new PhoneNumberDialog();
		attachToCanvas();
	}
	
	/**
	 * Called again on every attach, so the screen keeps the space below the title.
	 */
	private void attachToCanvas() {
		MainCanvas.getInstance().fitBelowTitle(this);
	}
	
	public String getHeader() {
		// The header shows the same label as the right soft key.
		return getBody();
	}
	
	public String getFooter() {
		return "back";
	}
	
	public String getBody() {
		if (count() > 0)
			return "select";
		else
			return "";
	}
	
	public String getHint() {
		return null;
	}
	
	public String getTitle() {
		return TextNormalizer.encode(" ");
	}
	
	public void onCommand(Object sender, String command) {
		if (command.equals("select")) {
			int fileIndex;
			// Row 0 opens the number dialog, and rows from 1 map to entries[row - 1]; with entries
			// {"a", "b"}, row 2 loads list "b".
			if ((fileIndex = itemList.getSelectedIndex()) == 0) {
					numberDialog.message = message;
			        numberDialog.showOn2(getRootContainer());
			}
			else if (fileIndex > 0) {
				DialogPanel.showMessage(XmlResources.getString("wait"));
				ContactIndex contacts;
				// The search page opens only when the list loads and holds at least one contact,
				// and the wait message is closed in either case.
				if (((contacts = ContactCache.loadContacts(
					entries[fileIndex - 1])) != null) && contacts.count() > 0) {
					contactSearch.message = message;
					contactSearch.contactStore = contacts;
					contactSearch.contactList.setSource(contacts);
					contactSearch.showOn2(this.getRootContainer());
				}
				DialogPanel.closeDialog();
			}
		}
		else if (command.equals("back"))
			dismiss();
	}

	public void onChildEvent(Component source, int messageType, int data) {
		if (source == itemList
		&& messageType == 10)
			onCommand(null, "select");
		else
			super.onChildEvent(source, messageType, data);
	}

	public int count() {
		// At least 1 because of the entry row, even before the lists are read.
		if (entries == null)
			return 1;
		return entries.length + 1; // +1 for enter phone number
	}

	public String textAt(int index) {
		if (index == 0)
			return XmlResources.getString("enter_phone_number");
		if (entries != null)
			return TextNormalizer.encode(entries[index - 1]);
		else
			return "";
	}
	
	protected void onAttached() {
		super.onAttached();
		attachToCanvas();
	}

	protected void showNotify() {
		super.showNotify();
		// Lists are read only while entries is null, so once loaded they are not read again on
		// later shows; if listLists returns null, the next show tries again.
		if (entries == null) { 
			entries = ContactCache.listLists();
			itemList.reset(true);
			MainCanvas.getInstance().updateCommands();
		}
	}
	
}
