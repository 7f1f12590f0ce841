/*
 * A modal page that shows wrapped pages of text in a BookView. It runs text search through
 * TextSearchPage and lets the user select text to send as an SMS. The states go from cursor off
 * (read only), through cursor on without highlighting (choose a start point), to highlighted (a
 * selection is being made). getHeader, getFooter and getBody derive the soft commands from those
 * two flags. "send" copies the selection, appends the decoded "url" resource and hands the text to
 * PhoneListScreen.
 */
package unnamed;

import app.ui.Dimension;
import textflow.Location;
import app.ui2.BookView;
import app.ui2.Component;
import app.ui2.LinkedScreen;
import app.xml.PageCollection;

/**
 *  Displays a message that is wrapped across the page.
 */
public final class MessagePage extends LinkedScreen implements app.callback.ActionListener, app.ui2.TextSource {

    private BookView resultList;

    /**
     * Given once to the constructor and returned unchanged as the page title.
     */
    private String titleText;

    /**
     * One search session per page, re-attached to the list and the search form on each "search"
     * command.
     */
    private search.PageSearch searchSession;

    public MessagePage(String title) {
        titleText = title;
        setMargin(3, 3, 3, 3);
        setBackgroundSkin("message_bg");

        // Results //
        resultList = new BookView();
        resultList.getScrollBar(false).setVisible(false);
        resultList.setNavigable(true);
        resultList.setHighlighted(false);
        resultList.setListener(this);
        resultList.setCursorEnabled(false);
        addChild((Component) resultList);
        resultList.requestFocus();

        searchSession = new search.PageSearch();

        // Layout //
        layoutPanels();
    }

    /**
     * Insets the page by 30 on each side and by itemHeight + 10 from the top and bottom. With
     * itemHeight 20 the vertical offsets are 30 and -30. It runs from both the constructor and
     * onAttached, so the direction and scroll step follow the current settings each time the page
     * is shown.
     */
    private void layoutPanels() {
        final int sideMargin = 30;
        final int spaceHeight = 10;
        setAlignments(4, 16, 8, 32);
        setOffsets(sideMargin, AppSettings.getInstance().getItemHeight() + spaceHeight,
                        -sideMargin, -AppSettings.getInstance().getItemHeight() - spaceHeight);
        resultList.setRightToLeft(AppSettings.getInstance().isRtlLanguage(AppSettings.getInstance().getLanguage()));
        // One scroll step equals one line of the primary font.
        resultList.setScrollStep(AppSettings.getInstance().getPrimaryFont().getHeight());
    }

    /**
     * An empty header in the read-only state; otherwise "do_select" until highlighting starts,
     * then "send".
     */
    public String getHeader() {
        if (!resultList.isCursorEnabled()) {
            return "";
        } else if (!resultList.isHighlighted()) {
            return "do_select";
        } else {
            return "send";
        }
    }

    public String getFooter() {
        if (!resultList.isCursorEnabled()) {
            return "close";
        } else {
            return "cancel";
        }
    }

    public String getBody() {
        if (!resultList.isCursorEnabled()) {
            return "text_menu";
        } else if (!resultList.isHighlighted()) {
            return "do_select";
        } else {
            return "send";
        }
    }

    public String getHint() {
        return "search";
    }

    public String getTitle() {
        return titleText;
    }

    public void onCommand(Object source, String command) {
        // Stops any running fling first, so the top location and selection read by the commands
        // below are stable.
        resultList.cancelFling();
        if (command.equals("search") || command.equals("search_text")) {
            // Puts a selection at the first visible row, so the search begins from what is on
            // screen rather than from the start of the text.
            Location caret = resultList.getTopLocation();
            resultList.selectAt(caret.line, resultList.getRowOffset(caret.line, caret.offset), (byte) 2);
            searchSession.attach(resultList, TextSearchPage.getInstance());
            TextSearchPage.getInstance().scrollPanel.setVisible(true);
            TextSearchPage.getInstance().attachSearcher(searchSession);
            // Set after attachSearcher, which restores the previous flag value, so the flag stays
            // false for this session.
            TextSearchPage.getInstance().searchOnTextChange = false;
            TextSearchPage.getInstance().showOn2(getRootContainer());

        } else if (command.equals("send_SMS")) {
            // On pointer devices highlighting starts at once; on key devices the user goes through
            // "do_select" first.
            resultList.setCursorEnabled(true);
            if (AppSettings.getInstance().isPointerSupported()) {
                resultList.setHighlighted(true);
            }
            MainCanvas.getInstance().updateCommands();

        } else if (command.equals("do_select")) {
            resultList.setHighlighted(true);
            MainCanvas.getInstance().updateCommands();

        } else if (command.equals("cancel")) {
            // Cancel clears both flags and the selection, returning to the read-only state.
            resultList.setCursorEnabled(false);
            resultList.setHighlighted(false);
            resultList.clearSelection();
            MainCanvas.getInstance().updateCommands();

        } else if (command.equals("send")) {
            // Build the SMS message
            String message = resultList.copySelection(true);
            // An empty selection does nothing; otherwise the decoded "url" resource is appended to
            // the copied text.
            if (message.length() > 0) {
                // Prompt the user to select a recepient
                String finalSMS = message +
                    text.TextNormalizer.decode(ixribex.microedition.midlet.XmlResources.getString("url"));
                PhoneListScreen.getInstance().message = finalSMS;
                PhoneListScreen.getInstance().showOn2(getRootContainer());
            }
        } else if (command.equals("close")) {
            dismiss();
        }
    }

    protected void hideNotify() {
        super.hideNotify();
        // Clears the search highlights whenever the page is hidden.
        resultList.setHighlights((search.PageMatches) null);
    }

    /**
     * Measures the content plus both paddings, with a height of at least 20. When that is shorter
     * than the list's clip, the page is centred vertically: content 100 high gives offsets of
     * about -50 and +50 around alignment 2.
     */
    protected void onAttached() {
        super.onAttached();
        layoutPanels();
        Dimension adjustment = resultList.getContentSize();
        adjustment.addSize(getPadding().getHorizontal() + resultList.getPadding().getHorizontal(), 
                        getPadding().getVertical() + resultList.getPadding().getVertical());
        adjustment.expandTo(adjustment.width, 20);
        if (adjustment.height < resultList.getClipBounds().height) {
            setAlignments(4, 2, 8, 2);
            setOffsets(30, -adjustment.getHalfHeight(true), -30, adjustment.getHalfHeight(true));
        }
    }

    /** This page is modal. */
    public boolean isModal() {
        return true;
    }

    public void setPages(PageCollection pages) {
        // The model is replaced only when it differs, so passing the same collection again keeps
        // the current position.
        if (resultList.getModel() != pages) {
            resultList.setModel(pages, true);
        }
    }

}
