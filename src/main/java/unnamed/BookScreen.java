/*
 * Shows a paged book in a scrolling view with a side scroll bar and a floating page label, and
 * turns menu commands into actions: selecting text and handing it to the phone list screen,
 * opening footnotes or the about text in message pages, asking for a page number, and opening the
 * search page. A single shared instance is built on the first getInstance call. openAt loads a
 * book and stores the position in savedPage, which hideNotify updates and onAttached restores when
 * the screen is shown again. While the scroll bar is dragged, onChildEvent turns the drag distance
 * into a page number shown in the label and jumps there on release.
 */
package unnamed;

import app.callback.ActionListener;
import ixribex.microedition.midlet.XmlResources;
import search.PageMatches;
import search.PageSearch;
import app.store.ListenerRegistry;
import text.TextNormalizer;
import textflow.Location;
import app.ui.Point;
import app.ui.Range;
import app.ui.SkinManager;
import app.ui2.BookView;
import app.ui2.Component;
import app.ui2.DialogPanel;
import app.ui2.LinkedScreen;
import app.ui2.MessageLabel;
import app.ui2.ScrollBar;
import app.ui2.TextSource;
import app.xml.BaseItem;
import app.xml.ItemList;
import app.xml.PageCollection;

public final class BookScreen extends LinkedScreen implements KeyHandler, ActionListener, TextSource
{
    /**
     * Shared menu entries, so the object that updateMenuItems adds is the same one it later looks
     * up with indexOf and removes.
     */
    private static BaseItem aboutBookCommand = new BaseItem(TextNormalizer.encode("about_book"), "about_book");
    private static BaseItem footnotesCommand = new BaseItem(TextNormalizer.encode("display_footnotes"), "display_footnotes");
    private static BookScreen instance;

	// ---------------------------------------- Public ----------------------------------------
    
    public static BookScreen getInstance()
    {
        // The first call builds the screen with its view, scroll bar and label, and every later
        // call returns that same object.
        if(instance == null)
        {
        	instance = new BookScreen();
        }
        return instance;
    }

	// ---------------------------------------- Special ----------------------------------------

    private BookScreen()
    {
        // The view gets focus and the scroll bar is linked to it with setScrollBar only after both
        // exist. This screen listens to both, so their events reach onChildEvent. The label starts
        // hidden and is shown only during a scroll-bar drag.
        setBackgroundSkin("layout_bg");
        pageView = new BookView(null, null);
        pageView.setFocusable(true);
        pageView.setListener(this);
        pageView.setCursorEnabled(false);
        addChild((Component)pageView);
        // The return value of requestFocus is not used here.
        pageView.requestFocus();
        scrollBar = new ScrollBar(false);
        scrollBar.setBackgroundSkin("scroll_bg");
        scrollBar.setPressedTrackSkin("scroll_bg_push");
        scrollBar.setThumbSkins("scroll_thumb", "scroll_thumb_push");
        addChild(scrollBar);
        pageView.setScrollBar(false, scrollBar);
        scrollBar.setListener(this);
        messageBox = new MessageLabel();
        messageBox.setBackgroundSkin("message_bg");
        messageBox.setVisible(false);
        addChild(messageBox);
        book = new PagedBook();
        pageSearch = new PageSearch();
    }

    /**
     * Has three states: with the cursor off there is no label, with the cursor on but no highlight
     * it offers "do_select", and with the highlight on it offers "send". onCommand handles both
     * names.
     */
    public final String getHeader()
    {
        if(!pageView.isCursorEnabled())
        {
            return "";
        }
        if(!pageView.isHighlighted())
        {
            return "do_select";
        }
        return "send";
    }

    /**
     * In reading mode this offers "return"; once the cursor is on it offers "cancel", which
     * onCommand uses to leave selection mode.
     */
    public final String getFooter()
    {
        if(!pageView.isCursorEnabled())
        {
            return "return";
        }
        return "cancel";
    }

    /**
     * Matches getHeader except that reading mode offers "book_menu", the menu that updateMenuItems
     * fills.
     */
    public final String getBody()
    {
        if(!pageView.isCursorEnabled())
        {
            return "book_menu";
        }
        if(!pageView.isHighlighted())
        {
            return "do_select";
        }
        return "send";
    }

    public final String getHint()
    {
        return "search";
    }

    public final String getTitle()
    {
        return title;
    }

    public final void onCommand(Object item, String command)
    {
        // Any running fling stops first, so the view's position is settled before a branch reads
        // or moves it. "search" and "search_text" skip to the search setup at the end, each other
        // known name is handled in its own branch, and unknown names do nothing.
        pageView.cancelFling();
        if(!command.equals("search") &&
           !command.equals("search_text"))
        {
            if(command.equals("send_SMS"))
            {
                // Enters selection mode. On pointer devices highlighting starts at once, which
                // skips the do_select step. updateCommands then refreshes the labels from
                // getHeader, getBody and getFooter.
                pageView.setCursorEnabled(true);
                if(AppSettings.getInstance().isPointerSupported())
                {
                    pageView.setHighlighted(true);
                }
                MainCanvas.getInstance().updateCommands();
                return;
            }
            if(command.equals("do_select"))
            {
                pageView.setHighlighted(true);
                MainCanvas.getInstance().updateCommands();
                return;
            }
            if(command.equals("cancel"))
            {
                // Leaves selection mode completely, so getHeader returns "" again and the footer
                // goes back to "return".
                pageView.setCursorEnabled(false);
                pageView.setHighlighted(false);
                pageView.clearSelection();
                MainCanvas.getInstance().updateCommands();
                return;
            }
            if(command.equals("send"))
            {
                String text;
                // An empty selection shows a question dialog and stops. Otherwise the selected
                // text, followed by the decoded "url" resource string, becomes the message set on
                // the phone list screen before that screen is shown.
                if((text = pageView.copySelection(true)).length() <= 0)
                {
                    DialogPanel.showQuestion(XmlResources.getString("not_Selected"), 1);
                    return;
                }
                PhoneListScreen phoneList = PhoneListScreen.getInstance();
                String message = (new StringBuffer()).
                			  append(text).
                			  append(TextNormalizer.decode(XmlResources.getString("url"))).
                			  toString();
                phoneList.message = message;
                PhoneListScreen.getInstance().showOn2(getRootContainer());
            } else
            {
                if(command.equals("display_footnotes"))
                {
                    // Footnotes cover the pages from the caret line to the last caret line, and
                    // the page opens only if a page in that range has footnotes.
                    int from = book.findPageIndex(pageView.getTopLocation().line);
                    int to = book.findPageIndex(pageView.getBottomLocation().line);
                    if(book.hasFootnotesInRange(from, to))
                    {
                        PageCollection range = book.loadRange(from, to);
                        MessagePage messagePage;
                        (messagePage = new MessagePage(XmlResources.getString("footnotes"))).setPages(range);
                        messagePage.showOn2(getRootContainer());
                    }
                    return;
                }
                if(command.equals("about_book"))
                {
                    PageCollection aboutPages;
                    // A missing or empty about text opens nothing.
                    if((aboutPages = book.loadAbout()) != null &&
                       aboutPages.size() > 0)
                    {
                        MessagePage messagePage;
                        (messagePage = new MessagePage(XmlResources.getString("about_book"))).setPages(aboutPages);
                        messagePage.showOn2(getRootContainer());
                    }
                    return;
                }
                if(command.equals("go_to_page"))
                {
                    NumberInputScreen numberInput = NumberInputScreen.getInstance();
                    // The number screen is given this screen as its navigator before it is shown.
                    numberInput.navigator = this;
                    NumberInputScreen.getInstance().showOn2(getRootContainer());
                }
            }
            return;
        }
        // Search setup: a selection is placed at the top visible location, the searcher is
        // attached to the view and to the search page, and this screen is offset by one item
        // height plus the search page's button area. onDismiss sets that offset again when the
        // page closes.
        Location location = pageView.getTopLocation();
        pageView.selectAt(location.line, pageView.getRowOffset(location.line, location.offset), (byte)2);
        pageSearch.attach(pageView, TextSearchPage.getInstance());
        setOffset((byte)3, -AppSettings.getInstance().getItemHeight() - TextSearchPage.getInstance().getButtonAreaHeight());
        TextSearchPage.getInstance().attachSearcher(pageSearch);
        TextSearchPage textSearchPage = TextSearchPage.getInstance();
        // The search is not run on each text change.
        textSearchPage.searchOnTextChange = false;
        TextSearchPage.getInstance().showOn2(getRootContainer());
    }

    public final void onChildEvent(Component child, int childId, int arg)
    {
        // Scroll-bar events are handled only while no listener is registered for the bar. A
        // listener is registered for the length of the handler and removed at its end, so a nested
        // bar event during that time is skipped.
        if(child == scrollBar &&
           !ListenerRegistry.getInstance().hasListener(scrollBar))
        {
            ListenerRegistry listenerRegistry = ListenerRegistry.getInstance();
            listenerRegistry.addListener(scrollBar, -1);
            switch(childId)
            {
            case 14:
                scrollBar.beginDrag(pageView);
                // Drag start. The label's top sits at the thumb's bottom but no lower than one
                // item height above the bar's clip bottom; it is 150 pixels wide and one item
                // tall. Example: thumb bottom 300, clip bottom 320, item height 30 gives min(300,
                // 290) = 290, so the label spans y 290 to 320. childId is reused here as a y
                // coordinate.
                childId = Math.min(scrollBar.getThumbBounds().getBottom(), scrollBar.getClipBounds().getBottom() - AppSettings.getInstance().getItemHeight());
                messageBox.setOffsets(thumbWidth, childId, 150 + thumbWidth, AppSettings.getInstance().getItemHeight() + childId);
                messageBox.setVisible(true);
                scrollBase = scrollBar.getIndex();
                break;

            case 3:
                if(messageBox.isVisible())
                {
                    // During the drag, the distance scrolled since the start is used as the y of a
                    // point at x 50 in the view. That point is mapped to a line and then to a
                    // page. Example: scrollBase 100 and index 160 give the point (50, 60).
                    int index = scrollBar.getIndex();
                    childId = index - scrollBase;
                    currentPage = book.findPageIndex(pageView.getIndexAt(new Point(50, childId), null));
                    messageBox.setTitle((new StringBuffer()).append(XmlResources.getString("page")).append(TextNormalizer.encode((new StringBuffer(" ")).append(String.valueOf(currentPage)).toString())).toString());
                }
                break;

            case 16:
                if(messageBox.isVisible())
                {
                    // On release the view jumps to the start of the last page shown in the label.
                    // endDrag runs even when the label was already hidden.
                    messageBox.setVisible(false);
                    pageView.gotoPage(book.getPageStart(currentPage), (byte)2);
                }
                scrollBar.endDrag(pageView);
                break;
            }
            ListenerRegistry.getInstance().removeListener(scrollBar);
            return;
        }
        if(child.equals(pageView))
        {
            // View event 3 refreshes the menu. Event 11 opens a footnotes page for the page that
            // contains the line given in arg, filtered by the selected text.
            if(childId == 3)
            {
                updateMenuItems();
                return;
            }
            if(childId == 11)
            {
                MessagePage messagePage;
                (messagePage = new MessagePage(XmlResources.getString("footnotes"))).setPages(book.loadPageFiltered(book.findPageIndex(arg), pageView.getSelectedText()));
                messagePage.showOn2(getRootContainer());
            }
        }
    }

    protected final void hideNotify()
    {
        super.hideNotify();
        // Clears search highlights and stores the position for onAttached: the view's page index
        // in selection mode, or the top line otherwise.
        pageView.setHighlights((PageMatches) null);
        if(pageView.isCursorEnabled())
        {
            savedPage = pageView.getPageIndex();
        } else
        {
            savedPage = pageView.getTopLocation().line;
        }
    }

    protected final void onDismiss()
    {
        super.onDismiss();
        // One pixel less than the search inset, undoing the setOffset made for the search page.
        int mag = -AppSettings.getInstance().getItemHeight();
        setOffset((byte)3, mag - 1);
        updateMenuItems();
    }

    private void updateMenuItems()
    {
        ItemList itemList;
        // Does nothing when the screen is hidden, no book is set or the "book_menu" resource is
        // missing.
        if(!isShown() ||
           book == null ||
           (itemList = XmlResources.getMenu("book_menu")) == null)
        {
            return;
        }
        // The about entry is present only when the book has an about text; footnotes is
        // always added.
        if(book.hasAbout())
        {
            itemList.add(aboutBookCommand);
        } else
        {
            itemList.remove(itemList.indexOf(aboutBookCommand));
        }
        itemList.add(footnotesCommand);
    }

    protected final void onAttached()
    {
        super.onAttached();
        MainCanvas.fitBelowTitle(this);
        // Layout is redone on each attach. The skin's thumb width sets both the bar's width and
        // the view's inset on the bar's side. Languages 0 and 1 lay out left to right, 2 mirrors
        // that and sets right-to-left, and any other value keeps the earlier layout.
        thumbWidth = SkinManager.getDrawable("scroll_thumb").getWidth();
        messageBox.setAlignments(4, 16, 4, 16);
        // The scroll bar sits on the side that matches the language's reading direction
        switch(AppSettings.getInstance().getLanguage())
        {
        default:
            break;

        case 0:
        case 1:
            scrollBar.setAlignments(4, 16, 4, 32);
            scrollBar.setOffsets(0, 0, thumbWidth, 0);
            pageView.setRightToLeft(false);
            pageView.setOffsets(thumbWidth, 0, 0, 0);
            break;

        case 2:
            scrollBar.setAlignments(8, 16, 8, 32);
            scrollBar.setOffsets(-thumbWidth, 0, 0, 0);
            pageView.setRightToLeft(true);
            pageView.setOffsets(0, 0, -thumbWidth, 0);
            break;
        }
        // Scrolls one line of the primary font per step; the view is then moved back to savedPage
        // if it no longer matches.
        pageView.setScrollStep(AppSettings.getInstance().getPrimaryFont().getHeight());
        if(pageView.getPageIndex() != savedPage)
        {
            pageView.gotoItem(savedPage, 0, (byte)2);
        }
    }

    public final void openAt(int bookId, int position)
    {
        pageView.clearSelection();
        // The view's model is replaced only when openBook returns true; the position, menu and
        // title are updated in either case.
        if(book.openBook(bookId))
        {
            pageView.setModel(book, false);
        }
        // The saved position is the requested one with the page labels before it counted, and the
        // view jumps only if the screen is showing; otherwise onAttached does it later.
        savedPage = book.withPageLabels(position);
        if(isShown())
        {
            pageView.gotoItem(savedPage, 0, (byte)2);
        }
        updateMenuItems();
        MainCanvas.getInstance().updateTitle();
    }

    public final void setTitle(String title)
    {
        this.title = title;
    }

    public final boolean goToPage(int page)
    {
        // Page numbers outside firstIndex..lastIndex land on the nearest end, and the result is
        // always true. Example: first 1, last 40, page 55 moves to page 40.
        page = Range.clamp(page, book.firstIndex, book.lastIndex);
        pageView.gotoItem(book.getPageStart(page), 0, (byte)2);
        return true;
    }

    public final boolean nextPage()
    {
        // Counts from the page at the top of the view, so on the last page the clamp in goToPage
        // keeps it there.
        return goToPage(getPage() + 1);
    }

    public final boolean previousPage()
    {
        int page;
        // Steps back past empty page entries, but never below the first index; a page outside the
        // range gives -1, which goToPage clamps.
        if(Range.inRange(page = getPage(), book.firstIndex, book.lastIndex))
        {
            do
            {
                // pageTable is indexed from zero, hence the subtraction of firstIndex. Example:
                // firstIndex 1, starting at page 5 with pages 4 and 3 empty, the loop stops at
                // page 2.
                page--;
            } while(page > book.firstIndex &&
                    book.pageTable[page - book.firstIndex].isEmpty());
        } else
        {
            page = -1;
        }
        return goToPage(page);
    }

    public final int getPage()
    {
        // Gives 0 when no book is set.
        if(book != null)
        {
            return book.findPageIndex(pageView.getTopLocation().line);
        } else
        {
            return 0;
        }
    }

	// ---------------------------------------- Fields ----------------------------------------
	
    private PagedBook book;
    /**
     * The position kept between hideNotify and onAttached; it is a line or a page index depending
     * on the cursor state when the screen was hidden.
     */
    private int savedPage;
    private int thumbWidth;
    /**
     * Scroll-bar index at the start of the current drag.
     */
    private int scrollBase;
    /**
     * Page last shown in the drag label and the target when the drag is released.
     */
    private int currentPage;
    private MessageLabel messageBox;
    private BookView pageView;
    private ScrollBar scrollBar;
    private String title;
    private PageSearch pageSearch;
}
