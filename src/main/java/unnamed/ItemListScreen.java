package unnamed;

import app.ui.Padding;
import app.ui.SkinManager;
import app.ui2.LinkedScreen;
import app.ui2.ScrollBar;
import app.ui2.SearchView;
import app.ui2.TextField;
import app.ui2.TextInputField;
import app.xml.ItemSource;
import app.xml.NodeCursor;
import app.xml.SelectionView;
import app.xml.TreeNode;
import app.callback.ActionListener;
import layout.Drawable;
import app.ui2.Component;
import app.ui2.TextSource;

/**
 * Represents a page containing a list of hierarchical items.
 * 
 *
 */
public final class ItemListScreen extends LinkedScreen
implements ActionListener, TextSource {
    private SearchView itemList;
    private TextInputField inputField;
    private ScrollBar scrollBar;
    private TextField scrollIndicator;
    
    /**
     * Creates a new instance of the <code>ItemListScreen</code>.
     */
    public ItemListScreen() {
    	this(false);
    }
    
    /**
     * Creates a new instance of the <code>ItemListScreen</code>.
     */
    private ItemListScreen(boolean scrollVert) {
    	setBackgroundSkin("layout_bg");
    	scrollBar = new ScrollBar(false);
        scrollBar.setBackgroundSkin("scroll_bg");
        scrollBar.setPressedTrackSkin("scroll_bg_push");
        scrollBar.setThumbSkins("scroll_thumb", "scroll_thumb_push");
        this.addChild(scrollBar);
        itemList = new SearchView();
        itemList.setScrollBar(false, scrollBar);
        itemList.setRightToLeft(true);
        itemList.setSelectionSkin("list_focus");
        itemList.setListener(this);
        this.addChild((Component) itemList);
        itemList.requestFocus();
        MainCanvas.getInstance().fitBelowTitle(this);
        int scrollWidth = SkinManager.getDrawable("scroll_thumb").getWidth();
        // inputField is never assigned in this class, so margin stays null here and every
        // inputField branch below is skipped.
        Padding margin = inputField != null ? inputField.getPadding() : null;
        Drawable icon = SkinManager.getDrawable("lens");
        if (icon != null && margin != null) {
        	margin.setMax(icon.getWidth(), 0, 0, 0);
        }
        if (inputField != null) {
	        inputField.setOffsets(2, -AppSettings.getInstance().getItemHeight() - 4,
	        		-2, -2);
	        inputField.setMargin(margin.left, margin.top, 
	        		margin.right, margin.bottom);
	        scrollIndicator.setOffsets(2 + margin.left, 
	        		-AppSettings.getInstance().getItemHeight() - 4,
					-2 - margin.right, -2);
        }
        // Languages 0 and 1 place the scroll bar on the left and the list to its right; language 2
        // mirrors this.
        switch (AppSettings.getInstance().getLanguage()) {
        case 0:
        case 1:
	        scrollBar.setAlignments(4, 16, 4, 32);
	        if (inputField != null) {
	        	// With an input field, both the bar and the list stop one item row plus 5 px above
	        	// the bottom, leaving room for the field.
	        	scrollBar.setOffsets(0, 0, scrollWidth, - AppSettings.getInstance().getItemHeight() - 5);
	        	itemList.setOffsets(scrollWidth, 0, 0, -AppSettings.getInstance().getItemHeight() - 5);
	        	inputField.setRightToLeft(true);
	        	inputField.setInputMode((byte) 2);
	        	scrollIndicator.setStyle(true, (byte) 1);
	        }	        	
	        else {
	        	scrollBar.setOffsets(0, 0, scrollWidth, 0);
	        	itemList.setOffsets(scrollWidth, 0, 0, 0);
	        }
	        break;
        case 2:
	        scrollBar.setAlignments(8, 16, 8, 32);
	        if (inputField != null) {
	        	scrollBar.setOffsets(-scrollWidth, 0, 0, - AppSettings.getInstance().getItemHeight() - 5);
	        	itemList.setOffsets(0, 0, -scrollWidth, -AppSettings.getInstance().getItemHeight() - 5);
	        	inputField.setRightToLeft(false);
	        	inputField.setInputMode((byte) 1);
	        	scrollIndicator.setStyle(true, (byte) 2);
	        }	        	
	        else {
	        	scrollBar.setOffsets(-scrollWidth, 0, 0, 0);
	        	itemList.setOffsets(0, 0, -scrollWidth, 0);
	        }
        }
    }
 
    /** See <code>TextSource.getHeader</code>.
     */
    public String getHeader() {
    	// Commands are blank while the list is empty, so selection is never offered on nothing.
    	if (itemList.getDocument().count() > 0)
    		return "select";
    	else
			return "";
	}

    /** See <code>TextSource.getFooter</code>.
     */
	public String getFooter() {
		return "return";
	}

    /** See <code>TextSource.getBody</code>.
     */
	public String getBody() {
    	if (itemList.getDocument().count() > 0) {
			if (inputField != null)
				return "list_menu";
			else
				return "select";
    	}
    	else
			return "";
	}
	
    /** See <code>TextSource.getHint</code>.
     */
	public String getHint() {
		// The keyboard edits inputField, so it is offered only with one, as getBody does.
		return inputField != null ? "keyboard" : "";
	}

    /** See <code>TextSource.getTitle</code>.
     */
	public String getTitle() {
		// Filtered views are unwrapped layer by layer, mapping the visible index back to the index
		// in the underlying source.
		ItemSource itemSource = itemList.getDocument();
		int index = itemList.getSelectedIndex();
		while (itemSource instanceof SelectionView) {
			index = ((SelectionView) itemSource).indexAt(index);
			itemSource = ((SelectionView) itemSource).getSource();
		}
		TreeNode item = null;
		if (itemSource instanceof NodeCursor)
			item = ((NodeCursor) itemSource).getCursor().childAt(index);
		// The title is the parent of the selected node, i.e. the level being browsed; empty when
		// the source is not a NodeCursor.
		return item != null ? item.getParent().toString() : "";
	}
	
    /** Invoked when the current command is triggered.
     *
     * @param sender the original sender of the event.
     * @param command The command to handle.
     */
	public void onCommand(Object sender, String command) {
		if (command.equals("select") || command.equals("return")) {
			ItemSource itemSource = itemList.getDocument();
			int index = itemList.getSelectedIndex();
			// Same unwrapping as getTitle, so both commands act on the real child index rather
			// than the filtered one.
			while (itemSource instanceof SelectionView) {
				index = ((SelectionView) itemSource).indexAt(index);
				itemSource = ((SelectionView) itemSource).getSource();
			}
			if (itemSource instanceof NodeCursor) {
				if (command.equals("select")) {
					((NodeCursor) itemSource).moveToChild(index);
					if (inputField != null)
						inputField.clear();
					itemList.reset(true);
				}
				else {
					// moveToParent returns the index of the level left, or a negative value at the
					// root; only on success is that child reselected.
					if ((index = ((NodeCursor) itemSource).moveToParent()) >= 0) {
						itemList.reset(true);
						itemList.selectIndex(index, (byte) 1);
					}
				}
				MainCanvas.getInstance().updateTitle();
			}
		}
		else if (command.equals("keyboard")) {
			KeyboardScreen.getInstance().open(this.getRootContainer(),
					AppSettings.getInstance().toFlag(
					AppSettings.getInstance().getLanguage()),
		        	inputField.getText(), this);
		}
		else if (command.equals("keyboard_input")) {
			inputField.setText(KeyboardScreen.getInstance().inputField.getText());
		}
	}
		
	/** Processes messages from a child component.
	 *
	 * @param source the source component.
	 * @param messageType the type of the message.
	 * @param data data associated with the message.
	 */
	public void onChildEvent(Component source, int messageType, int data) {
		// Only events from the input field are handled here; all others go to the superclass.
		if (source == inputField) switch (messageType) {
        case 9:
			// Typing re-filters the list with the current text.
			if (source == inputField)
				itemList.setQuery(inputField.getText());
			else if (source == itemList)
				MainCanvas.getInstance().updateCommands();
			break;
			
        case 10:
        	onCommand(this, "keyboard");
        	break;
	    
		default: super.onChildEvent(source, messageType, data);
		} // end switch
		else
			super.onChildEvent(source, messageType, data);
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
		// Keys 1 and 6 go straight to the list so it can scroll even while the input field has
		// focus.
		case 1:
		case 6:
			return itemList.handleKeyPressed(keycode);
			
		default: return super.handleKeyPressed(keycode);
		}
	}
}
