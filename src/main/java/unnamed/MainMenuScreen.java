/*
 * Shows the content tree from resource path number 40 as a scrollable list and opens the book that
 * a chosen entry belongs to. A single shared instance builds the scroll bar, list and tree
 * navigator once. layoutContent repositions them for the current language at construction and on
 * every attach. Selecting an entry works out a book id and position from its attributes and pushes
 * BookScreen. The search commands hand the list to a ThreadedSearch shown on TextSearchPage, and
 * onDismiss restores the offset that the search changed.
 */
package unnamed;

import app.ui.AbstractImage;
import app.ui2.ScrollBar;
import app.ui2.ScrollContainer;
import app.ui2.TreeView;
import app.ui2.LinkedScreen;
import app.ui2.DialogPanel;
import app.ui2.TextSource;
import app.xml.LazyXmlNode;
import app.xml.TreeNavigator;
import app.xml.TreeNode;
import ixribex.microedition.midlet.XmlResources;
import search.ThreadedSearch;
import text.TextNormalizer;
import textflow.StyleRegistry;
import app.callback.ActionListener;
import app.ui2.Component;

public final class MainMenuScreen extends LinkedScreen implements ActionListener, TextSource
{
    private static MainMenuScreen instance;

    private ScrollBar scrollPane;
    private TreeView contentList;
    private TreeNavigator contentAdapter;
    private ThreadedSearch searchHelper;

    public static MainMenuScreen getInstance()
    {
        if (instance == null)
            instance = new MainMenuScreen();

        return instance;
    }

    private MainMenuScreen()
    {
        setBackgroundSkin("layout_bg");

        scrollPane = new ScrollBar(false);
        scrollPane.setBackgroundSkin("scroll_bg");
        scrollPane.setPressedTrackSkin("scroll_bg_push");
        scrollPane.setThumbSkins("scroll_thumb", "scroll_thumb_push");
        addChild(scrollPane);

        contentList = new TreeView(null, StyleRegistry.findStyle("default"));
        contentList.setMargin(1, 1, 2, 1);
        contentList.setListener(this);
        contentList.setScrollBar(false, scrollPane);
        contentList.setRightToLeft(true);
        contentList.setHint("list_focus");

        // On pointer devices the list's automatic scrolling is turned off.
        if (AppSettings.getInstance().isPointerSupported())
            contentList.setAutoScroll(false);

        addChild((Component) contentList);
        contentList.requestFocus();

        TreeNode contentFile = LazyXmlNode.open(NoorMIDlet.buildPagePath(40));

        contentAdapter = new TreeNavigator(contentFile);
        contentAdapter.setHideRoot(true);

        // When the hidden root has exactly one child, that child is expanded so its entries appear
        // at once instead of a single collapsed row.
        if (contentFile.childCount() == 1)
            contentAdapter.expandNode(contentFile.firstChild());

        contentList.setModel(contentAdapter);

        searchHelper = new ThreadedSearch();
        layoutContent();
    }

    private void layoutContent()
    {
        MainCanvas.getInstance().fitBelowTitle(this);

        // For right-to-left languages the list is pushed past the scroll bar by one button width
        // plus a pixel; English mirrors these offsets. Any other code leaves the previous offsets
        // in place.
        switch (AppSettings.getInstance().getLanguage())
        {
            case AppSettings.LANG_FARSI:
            case AppSettings.LANG_ARABIC:
                scrollPane.setAlignments(4, 16, 4, 32);
                scrollPane.setOffsets(0, 1, ScrollContainer.getButtonSize(), -1);
                contentList.setOffsets(ScrollContainer.getButtonSize() + 1, 0, 0, 0);
                break;

            case AppSettings.LANG_ENGLISH:
                scrollPane.setAlignments(8, 16, 8, 32);
                scrollPane.setOffsets(-ScrollContainer.getButtonSize(), 1, 0, -1);
                contentList.setOffsets(0, 0, -ScrollContainer.getButtonSize() - 1, 0);
                break;
        }

        // Clears the cached item widths so they are measured again against the new offsets.
        contentList.clearWidthCache();
    }

    public final String getHeader()
    {
        if (contentList.getFocusedNode() != null)
            return "display_text";
        else
            return "";
    }

    public final String getFooter()
    {
        return "return";
    }

    public final String getBody()
    {
        if (contentList.getModel() != null)
            return "content_menu";
        else
            return "";
    }

    /**
     * An empty list offers no search hint.
     */
    public final String getHint()
    {
        if (contentList.getItemCount() > 0)
            return "search";
        else
            return null;
    }

    public final String getTitle()
    {
        return contentList.getModel().getRoot().toString();
    }

    /**
     * An entry with bId opens that book at position 0. An entry with only pId uses that value as
     * the position and takes the book from the nearest ancestor with bId. For example, pId "12"
     * under an ancestor with bId "3" opens book 3 at position 12. An entry with neither attribute
     * does nothing.
     */
    public final void onCommand(Object source, String command)
    {
        if (command.equals("display_text") || command.equals("select"))
        {
            TreeNode current = contentList.getFocusedNode();
            String idString = null;
            int bookId = -1, position = 0;

            if (current == null)
                return;

            if ((idString = current.getAttribute("bId")) != null && idString.length() > 0)
                bookId = Integer.parseInt(TextNormalizer.decode(idString));
            else
            if ((idString = current.getAttribute("pId")) != null && idString.length() > 0)
            {
                position = Integer.parseInt(TextNormalizer.decode(idString));

                // walk up to the nearest ancestor that names a book
		        for (;;)
		        {
                    if (current == null)
                        break;

		            if ((idString = (current = current.getParent()).getAttribute("bId")) != null && idString.length() > 0)
		            {
                        bookId = Integer.parseInt(TextNormalizer.decode(idString));
		                break;
		            }
		        }
		    }

		    // The wait message stays up while the book opens and is laid out. The title is taken
		    // from the root of the tree that the entry, or its ancestor, belongs to.
		    if (bookId != -1)
		    {
		        DialogPanel.showMessage(XmlResources.getString("wait"));

                BookScreen.getInstance().openAt(bookId, position);
		        BookScreen.getInstance().setTitle(current.getRoot().toString());
                BookScreen.getInstance().showOn(MainCanvas.getInstance());
                MainCanvas.getInstance().pushScreen(BookScreen.getInstance());

		        DialogPanel.closeDialog();
		    }
        }
        else
        if (command.equals("search") || command.equals("search_content"))
        {
            searchHelper.attach(contentList, null);

            // Moves offset 3 up by one item height plus the search page's button area; onDismiss
            // sets it back to one item height plus one pixel.
            setOffset((byte) 3, -AppSettings.getInstance().getItemHeight() - TextSearchPage.getInstance().getButtonAreaHeight());

            TextSearchPage.getInstance().attachSearcher(searchHelper);
            TextSearchPage.getInstance().searchOnTextChange = true;
            TextSearchPage.getInstance().showOn2(getRootContainer());
        }
    }

    public final void onChildEvent(Component source, int eventId, int value)
    {
        // Event 10 from the list is handled the same way as the select command.
        if (source == contentList && eventId == 10)
            onCommand(source, "select");
    }

    protected final void onDismiss()
    {
        super.onDismiss();

        setOffset((byte) 3, -AppSettings.getInstance().getItemHeight() - 1);
        contentList.setHintVisible(true);
    }

    /**
     * The layout is redone on every attach, so language and font-size changes made in the meantime
     * take effect.
     */
    protected final void onAttached()
    {
        super.onAttached();
        layoutContent();
    }

    public final void refreshContent(AbstractImage bullet, AbstractImage expanded, AbstractImage collapsed)
    {
        contentList.setIcons(true, bullet, expanded, collapsed);
    }
}
