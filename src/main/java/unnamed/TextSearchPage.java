/*
 * A singleton modal search bar with a query editor between "next" and "prev" buttons, and a
 * progress panel behind the editor. Callers install a Searcher through attachSearcher. Editor
 * event 9 then starts a search, and the searcher's events drive the progress panel and the
 * commands. searchOnTextChange is passed as the last argument of startSearch; attachSearcher and
 * "keyboard_input" override it only while they set the editor text. Detaching cancels the active
 * search.
 */
package unnamed;

import app.ui.Padding;
import app.ui.SkinManager;
import layout.Drawable;
import app.ui2.Button;
import app.ui2.Component;
import app.ui2.DialogPanel;
import app.ui2.LinkedScreen;
import app.ui2.ScrollPanel;
import app.ui2.TextField;
import app.ui2.TextInputField;

/**
 *  Implements the search form that opens above other screens.
 */
public final class TextSearchPage extends LinkedScreen implements app.callback.ActionListener, search.SearchListener, app.ui2.TextSource {

    /**
     * Package-visible so other pages can show it. Its range is the match count, and it advances
     * once for each searcher event 2.
     */
    final ScrollPanel scrollPanel;
    private TextInputField searchEditor;
    private Button nextButton;
    private Button prevButton;
    /**
     * Null until attachSearcher runs; "next" and "prev" do nothing while it is null.
     */
    private search.Searcher activeSearcher;
    private TextField smallLabel;

    /** If a search runs every time the query text changes. */
    boolean searchOnTextChange;

    private static TextSearchPage instance;

    private TextSearchPage() {
        setBackgroundSkin("menu_bg");
        setAlignment((byte) 1, 32);
        // Starts true; attachSearcher and MessagePage change it for a session.
        searchOnTextChange = true;

        scrollPanel = new ScrollPanel("edit_search", "prgrs_fg", 0);
        addChild(scrollPanel);

        searchEditor = new TextInputField();
        searchEditor.setPendingShow(true);
        searchEditor.setFont(textflow.StyleRegistry.findStyle("edit"));
        searchEditor.setMultiTap(AppSettings.getInstance().createInputMode(
                AppSettings.getInstance().toFlag(AppSettings.getInstance().getLanguage())));
        searchEditor.setListener(this);
        addChild(searchEditor);
        
        smallLabel = new app.ui2.TextField(textflow.StyleRegistry.findStyle("small"));
        addChild(smallLabel);
        searchEditor.setKeyPreview(smallLabel);

        // Neither button can take focus, so focus stays in the editor. The "left" icons carry the
        // "next" command and the "right" icons carry "prev".
        nextButton = new Button("");
        nextButton.setFocusable(false);
        nextButton.setNormalIcon(SkinManager.getDrawable("left"));
        nextButton.setFocusedIcon(SkinManager.getDrawable("left_push"));
        nextButton.setRightToLeft(true);
        nextButton.setActionCommand("next");
        nextButton.setListener(this);
        addChild(nextButton);

        prevButton = new Button("");
        prevButton.setFocusable(false);
        prevButton.setNormalIcon(SkinManager.getDrawable("right"));
        prevButton.setFocusedIcon(SkinManager.getDrawable("right_push"));
        prevButton.setRightToLeft(true);
        prevButton.setActionCommand("prev");
        prevButton.setListener(this);
        addChild(prevButton);
    }

    public static TextSearchPage getInstance() {
        if (instance == null) {
            instance = new TextSearchPage();
        }
        return instance;
    }

    /**
     * The taller of the two arrow icons plus the page's vertical padding; onAttached uses this to
     * size the form.
     */
    protected int getButtonAreaHeight() {
        Drawable forward = SkinManager.getDrawable("left");
        Drawable backward = SkinManager.getDrawable("right");
        return Math.max(forward.getHeight(), backward.getHeight()) + getPadding().getVertical();
    }

    public String getHeader() {
        return "next";
    }

    public String getFooter() {
        return "cancel";
    }

    /**
     * A non-empty query gives the search menu. An empty one offers the keyboard only on devices
     * without a pointer, and pointer devices get no command.
     */
    public String getBody() {
        if (searchEditor.getText().length() > 0) { // the search string is not empty
            return "text_search_menu";
        } else if (!AppSettings.getInstance().isPointerSupported()) { // the search string is empty
            return "keyboard";
        } else {
            return "";
        }
    }

    public String getHint() {
        // The keyboard hint is hidden while a search is running.
        if ((activeSearcher == null) || (!activeSearcher.isActive())) { // no search is running
            return "keyboard";
        } else {
            return "";
        }
    }

    public String getTitle() {
        return "";
    }

    /**
     * Leaving the screen cancels the search and resets the progress to 0, so a stale search does
     * not keep reporting.
     */
    protected void onDetach() {
        super.onDetach();
        if (activeSearcher != null) {
            activeSearcher.cancel();
            scrollPanel.setPosition(0);
        }
    }

    // Events

    protected void onAttached() {
        super.onAttached();
        // Layout //
        // Search editor top
        int topOffset = -AppSettings.getInstance().getItemHeight() - getButtonAreaHeight();
        // The form spans from -(itemHeight + button area) to -itemHeight. With itemHeight 20 and a
        // 30 pixel button area, that is -50 to -20.
        int bottomOffset = -AppSettings.getInstance().getItemHeight();
        setOffsets(0, topOffset, 0, bottomOffset);

        // The "left" width bw places nextButton, and the "right" width fw places prevButton. The
        // panel and editor sit between them with a 1 pixel gap: with bw = fw = 16 their offsets
        // are 17 and -17.
        Drawable backward = SkinManager.getDrawable("left");
        int bw = backward.getWidth();
        nextButton.setAlignment((byte) 2, 4);
        nextButton.setOffsets(0, 0, bw, 0);
        prevButton.setAlignment((byte) 0, 8);
        Drawable forward = SkinManager.getDrawable("right");
        int fw = forward.getWidth();
        prevButton.setOffsets(-fw, 0, 0, 0);

        scrollPanel.setOffsets(bw + 1, 0, -fw - 1, 0);
        searchEditor.setOffsets(bw + 1, 0, -fw - 1, 0);
        searchEditor.setRightToLeft(AppSettings.getInstance().isRtlLanguage(AppSettings.getInstance().getLanguage()));
        searchEditor.setInputMode((byte) 2);
        // Padding
        Padding fieldPadding = scrollPanel.getPadding();
        Drawable searchIcon = SkinManager.getDrawable("lens");
        if (searchIcon != null) {
            fieldPadding.setMax(searchIcon.getWidth(), 0, 0, 0);
        }
        searchEditor.setMargin(fieldPadding.left, fieldPadding.top, fieldPadding.right, fieldPadding.bottom);
        // The preview label is inset by the field padding as well, so it lines up with the
        // editor's text and not the lens area.
        smallLabel.setOffsets(bw + 1 + fieldPadding.left, 0, -fw - 1 - fieldPadding.right, 0);
        smallLabel.setStyle(AppSettings.getInstance().isRtlLanguage(AppSettings.getInstance().getLanguage()), (byte) 1);
        // Align
        switch (AppSettings.getInstance().getLanguage()) {
          case 0:
          case 1:
            scrollPanel.setMode((byte) 1);
            break;

          case 2:
            scrollPanel.setMode((byte) 4);
            break;
        }
        // Focus goes back to the editor with all text selected, followed by a caret move, so
        // reopening the form works on the previous query.
        searchEditor.requestFocus();
        searchEditor.selectAll();
        searchEditor.moveCaret((byte) 10);
    }

    public void onCommand(Object source, String command) {
        if (command.equals("cancel")) {
            dismiss();
        } else if ((command.equals("next")) && (activeSearcher != null)) {
            activeSearcher.searchInDirection(true);
        } else if ((command.equals("prev")) && (activeSearcher != null)) {
            activeSearcher.searchInDirection(false);
        } else if (command.equals("keyboard")) {
            KeyboardScreen keyboard = KeyboardScreen.getInstance();
            keyboard.open(getRootContainer(), AppSettings.getInstance().toFlag(AppSettings.getInstance().getLanguage()),
                    searchEditor.getText(), this);
        } else if (command.equals("keyboard_input")) {
            // Forces the flag to true while the keyboard's text is written into the editor, so any
            // search started by the resulting change event gets true. It then restores the
            // caller's value.
            boolean searchPrev = searchOnTextChange;
            searchOnTextChange = true;
            KeyboardScreen keyboard = KeyboardScreen.getInstance();
            searchEditor.setText(keyboard.inputField.getText());
            searchOnTextChange = searchPrev;
        }
    }

    public void onChildEvent(Component child, int event, int data) {
        if (child == searchEditor) {
            switch (event) {
            case 9:
                // The query is always passed to the searcher; commands refresh only when the form
                // is on screen.
                if (activeSearcher != null) {
                    activeSearcher.startSearch(searchEditor.getText(), true, searchOnTextChange);
                }
                if (isShown()) {
                    MainCanvas.getInstance().updateCommands();
                }
                return;
            case 10:
                // Event 10 opens the keyboard only when no search is running.
                if ((activeSearcher == null) || (!activeSearcher.isActive())) {
                    onCommand(this, "keyboard");
                }
                return;
            }
        }
        super.onChildEvent(child, event, data);
    }

    public void onSearchEvent(search.Searcher source, int event) {
        // Events from a searcher that has since been replaced are ignored. Event 2 advances the
        // progress. Events 1 and 4 set the range to the match count and refresh the commands while
        // the form is attached. Event 8 clears the range and shows the "search_end" question.
        if (activeSearcher == source) {
            switch (event) {
            case 2:
                scrollPanel.advance();
                return;
            case 1:
            case 4:
                scrollPanel.setRange(source.getMatchCount());
                if (getRootContainer() != null) {
                    MainCanvas.getInstance().updateCommands();
                    return;
                }
                break;
            case 8:
                scrollPanel.setRange(0);
                DialogPanel.showQuestion(ixribex.microedition.midlet.XmlResources.getString("search_end"), 1);
                break;
            }
        }
    }

    // Navigation

    public boolean handleKeyPressed(int eventCode) {
        // Key codes 2 and 5 run "next" and "prev" and are always reported as handled, even when no
        // searcher is attached.
        switch (eventCode) {
        case 2:
            onCommand(null, "next");
            return true;

        case 5:
            onCommand(null, "prev");
            return true;
        }
        return super.handleKeyPressed(eventCode);
    }

    /**
     *  Runs the specified searcher in this form.
     */
    public void attachSearcher(search.Searcher searcher) {
        // The previous searcher is cancelled before being replaced, so two searchers never run
        // from this form.
        if (activeSearcher != null) {
            activeSearcher.cancel();
        }
        activeSearcher = searcher;
        // Set the query without actually executing the search
        boolean searchPrev = searchOnTextChange;
        searchOnTextChange = false;
        searchEditor.setText(searcher.getQuery());
        // Restores the caller's setting, so only this one text update skips the search.
        searchOnTextChange = searchPrev;
    }

    /** This form is modal. */
    public boolean isModal() {
        return true;
    }

}
