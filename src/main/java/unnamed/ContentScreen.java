/*
 * Shows a paged document in a scrolling book view as a single shared screen, and lets the user
 * search it, select text to send by SMS, or close it. The constructor wires a scroll bar into the
 * book view and registers this screen as its listener, so commands reach onCommand. The header and
 * footer labels follow the cursor state, and onAttached lays the view out for the current
 * language's direction. The static loadDocument builds a PageRegistry from an XML source through
 * parseDocument. parseDocument keeps a stack of merged styles so that nested elements inherit from
 * their parent, and each title or p element opens a new page that collects text and images until
 * the next one.
 */
package unnamed;

import app.ui.Padding;
import app.ui.SkinManager;
import app.ui2.BookView;
import app.ui2.Component;
import app.ui2.DialogPanel;
import app.ui2.LinkedScreen;
import app.ui2.ScrollBar;
import app.ui2.TextSource;
import app.xml.PageCollection;
import app.xml.PageRegistry;
import search.PageMatches;
import search.PageSearch;
import textflow.Location;
import textflow.Paragraph;
import textflow.Style;
import textflow.StyleRegistry;
import textflow.TextStyle;
import text.TextNormalizer;
import parser.ParseEvent;
import pullparser.XmlPullParser;
import attribute.Attribute;
import app.io.ByteSource;
import app.io.InputReader;
import app.callback.ActionListener;
import ixribex.microedition.midlet.PersiaMidlet;
import ixribex.microedition.midlet.XmlResources;

import java.io.IOException;
import java.io.Reader;
import java.util.Stack;

public final class ContentScreen extends LinkedScreen implements ActionListener, TextSource {
    /**
     * Created on the first getInstance call and reused afterwards, so the book view and its state
     * live on between showings.
     */
    private static ContentScreen instance;
    private BookView bookView;
    private ScrollBar scrollBar;
    private String title;
    private PageSearch pageSearch;

    public static ContentScreen getInstance() {
        if (instance == null) {
            instance = new ContentScreen();
        }
        return instance;
    }

    private ContentScreen() {
        setBackgroundSkin("layout_bg");
        scrollBar = new ScrollBar(false);
        scrollBar.setBackgroundSkin("scroll_bg");
        scrollBar.setPressedTrackSkin("scroll_bg_push");
        scrollBar.setThumbSkins("scroll_thumb", "scroll_thumb_push");
        addChild(scrollBar);
        // The scroll bar is handed to the book view, which drives it as the content scrolls.
        bookView = new BookView(null, scrollBar);
        bookView.setSelectedState(true);
        bookView.disableNavigation(false);
        bookView.setListener(this);
        // The cursor starts off; only send_SMS turns it on, and cancel turns it off again.
        bookView.setCursorEnabled(false);
        addChild((Component) bookView);
        bookView.requestFocus();
        pageSearch = new PageSearch();
    }

    public final String getHeader() {
        return getFooter();
    }

    /**
     * Shows cancel while the selection cursor is on; otherwise close when hasNext is true and
     * return when it is false.
     */
    public final String getFooter() {
        if (bookView.isCursorEnabled()) {
            return "cancel";
        }
        return hasNext() ? "close" : "return";
    }

    public final String getBody() {
        return "";
    }

    public final String getHint() {
        return "";
    }

    public final String getTitle() {
        return title;
    }

    public final void onCommand(Object sender, String command) {
        // Stops any running scroll animation before a command changes the view.
        bookView.cancelFling();
        if (command.equals("search") || command.equals("search_text")) {
            // Search starts from the first visible line: the selection is placed at the top
            // location, with its character offset converted to a row offset.
            Location loc = bookView.getTopLocation();
            bookView.selectAt(loc.line, bookView.getRowOffset(loc.line, loc.offset), (byte) 2);
            pageSearch.attach(bookView, TextSearchPage.getInstance());
            // Shifts the screen up by one item height plus the search panel's button row to make
            // room for the panel; onDismiss restores the plain item-height offset.
            setOffset((byte) 3, -AppSettings.getInstance().getItemHeight() - TextSearchPage.getInstance().getButtonAreaHeight());
            TextSearchPage.getInstance().scrollPanel.setVisible(true);
            TextSearchPage.getInstance().attachSearcher(pageSearch);
            TextSearchPage.getInstance().searchOnTextChange = false;
            TextSearchPage.getInstance().showOn2(getRootContainer());
        } else if (command.equals("send_SMS")) {
            // Enters selection mode, highlighting only on pointer devices; updateCommands
            // refreshes the labels, since getFooter now returns cancel.
            bookView.setCursorEnabled(true);
            if (AppSettings.getInstance().isPointerSupported()) bookView.setHighlighted(true);
            MainCanvas.getInstance().updateCommands();
        } else if (command.equals("do_select")) {
            bookView.setHighlighted(true);
            MainCanvas.getInstance().updateCommands();
        } else if (command.equals("cancel")) {
            // Undoes both send_SMS and do_select: cursor and highlight go off, the selection is
            // cleared and the command labels are refreshed.
            bookView.setCursorEnabled(false);
            bookView.setHighlighted(false);
            bookView.clearSelection();
            MainCanvas.getInstance().updateCommands();
        } else if (command.equals("send")) {
            String selected = bookView.copySelection(true);
            // An empty selection brings up a question dialog. Otherwise the message is the
            // selection followed by the decoded url resource string, and the phone list screen
            // opens.
            if(selected.length() <= 0)
                DialogPanel.showQuestion(XmlResources.getString("not_Selected"), 1);
            else {
                PhoneListScreen.getInstance().message = new StringBuffer().append(bookView.copySelection(true))
                        .append(TextNormalizer.decode(XmlResources.getString("url"))).toString();
                PhoneListScreen.getInstance().showOn2(getRootContainer());
            }
        } else if (command.equals("close")) {
            dismiss();
        }
    }

    protected final void hideNotify() {
        super.hideNotify();
        // Drops search highlights on hide, so the next showing does not keep matches from an
        // earlier search.
        bookView.setHighlights((PageMatches) null);
    }

    protected final void onDismiss() {
        super.onDismiss();
        // Restores the offset that the search command changed: item height plus one instead of
        // item height plus the button area.
        setOffset((byte) 3, -AppSettings.getInstance().getItemHeight() - 1);
    }

    protected final void onAttached() {
        super.onAttached();
        MainCanvas.getInstance().fitBelowTitle(this);
        // The width of the scroll thumb image sets the gutter between the scroll bar and the text.
        int arrowSize = SkinManager.getDrawable("scroll_thumb").getWidth();
        // Languages 0 and 1 lay text out right to left and give the book view a positive first
        // offset; language 2 lays it out left to right and moves the gap to the third offset, with
        // negative values. Any other value leaves the earlier layout unchanged.
        switch (AppSettings.getInstance().getLanguage()) {
        case 0:
        case 1:
        	scrollBar.setAlignments(4, 16, 4, 32);
            scrollBar.setOffsets(0, 0, arrowSize, 0);
            bookView.setRightToLeft(true);
            bookView.setOffsets(arrowSize, 0, 0, 0);
            break;
        case 2:
            scrollBar.setAlignments(8, 16, 8, 32);
            scrollBar.setOffsets(-arrowSize, 0, 0, 0);
            bookView.setRightToLeft(false);
            bookView.setOffsets(0, 0, -arrowSize, 0);
            break;
        }
        // One scroll step equals one line of the primary font.
        bookView.setScrollStep(AppSettings.getInstance().getPrimaryFont().getHeight());
    }

    /**
     * The registry is returned even when parsing stops on an IOException; pages built before the
     * error stay in it.
     */
    public static PageRegistry loadDocument(String path, Style bodyStyle, TextStyle rootStyle) {
        PageRegistry result = new PageRegistry();
        Reader reader;
        parseDocument(reader = new InputReader(new ByteSource(path)), bodyStyle, rootStyle, result);
        try { reader.close(); } catch (IOException ignored) {}
        return result;
    }

    private static PageRegistry parseDocument(Reader source, Style bodyStyle, TextStyle rootStyle, PageRegistry result) {
        XmlPullParser parser;
        try {
            parser = new XmlPullParser(source);
            Paragraph currentPage = null;
            ParseEvent evt = null;
            // Element and attribute names are compared in their TextNormalizer.encode form, which
            // is computed once per parse.
            String tagP = TextNormalizer.encode("p");
            String tagTitle = TextNormalizer.encode("title");
            String tagH1 = TextNormalizer.encode("h1");
            String tagH2 = TextNormalizer.encode("h2");
            String tagImg = TextNormalizer.encode("img");
            String attributeStyle = TextNormalizer.encode("style");
            String attributeRef = TextNormalizer.encode("ref");

            TextStyle style = null, bodyPrefix = null;
            TextStyle currentStyle;
            Stack styles = new Stack();
            parser.setNamespaceAware(true);
            parser.nextTag();
            do {
                // Reset on every event, so a style found for one tag never carries over to the
                // next.
                style = null;
                evt = parser.nextEvent();
                switch (evt.getType()) {
                case Padding.START_TAG:
                    Attribute tag = evt.getAttribute(attributeStyle);
                    // The page style comes from the style attribute if present, otherwise from the
                    // element name, and falls back to bodyStyle when neither names a known font.
                    if (evt.getName().equals(tagTitle) || evt.getName().equals(tagP)) {
                        Style paragraphStyle;
                        if (tag != null) {
                            paragraphStyle = StyleRegistry.findFont(tag.getValue());
                        } else {
                            paragraphStyle = StyleRegistry.findFont(evt.getName());
                        }
                        if (paragraphStyle == null) {
                            paragraphStyle = bodyStyle;
                        }
                        currentPage = result.addPage(paragraphStyle);
                    }
                    // h1 and h2 get fixed named styles. img appends the path "/files/" plus the
                    // decoded ref to the current page; for example, ref cover.png gives
                    // /files/cover.png. An image seen before any page exists is dropped.
                    if (evt.getName().equals(tagH1)) {
                        style = StyleRegistry.findStyle("header");
                    } else if (evt.getName().equals(tagH2)) {
                        style = StyleRegistry.findStyle("ayah");
                    } else if (evt.getName().equals(tagImg)) {
                        // From here on tag holds the ref attribute, so for img the style lookup
                        // below uses the ref value.
                        tag = evt.getAttribute(attributeRef);
                        if (tag != null && currentPage != null) {
                            currentPage.appendImage(new StringBuffer().append("/files/").append(TextNormalizer.decode(tag.getValue())).toString(), 0);
                        }
                    }
                    if (style == null) {
                        if (tag != null) {
                            style = StyleRegistry.findStyle(tag.getValue());
                        } else {
                            style = StyleRegistry.findStyle(evt.getName());
                        }
                    }
                    // The style is merged with the parent's entry, or with rootStyle at the first
                    // nesting level. The result is pushed even when no style was found, so each
                    // start tag has exactly one entry for its end tag to pop.
                    if (!styles.isEmpty()) {
                        bodyPrefix = (TextStyle)styles.peek();
                    } else {
                        bodyPrefix = rootStyle;
                    }
                    styles.addElement(StyleRegistry.mergeStyles(style, bodyPrefix, true));
                    break;

                case Padding.TEXT:
                    // Text seen before the first title or p element has no page and is discarded.
                    if (currentPage != null) {
                        // Text between top-level elements, where the stack is empty, takes
                        // rootStyle as a top-level start tag would.
                        currentStyle = styles.isEmpty() ? rootStyle : (TextStyle)styles.peek();
                        currentPage.appendLink(evt.getText(), currentStyle, null);
                    }
                    break;

                case Padding.END_TAG:
                    // Each end tag pops its start tag's style; the root element's end tag finds the
                    // stack empty, since the root's start tag is skipped before the loop.
                    if (!styles.isEmpty()) {
                        styles.pop();
                    }
                    break;
                }
            } while (evt != null && evt.getType() != Padding.END_DOCUMENT);
        } catch (IOException e) {
            // The error is reported through showError, and the partly filled result is still
            // returned below.
            PersiaMidlet.showError("XMLParser", e);
        } finally {
            if (source != null) try { source.close(); } catch (IOException ignored) {}
        }
    return result;
}

    public final void setTitle(String title) {
        this.title = title;
        // Stores the title first, so the canvas refresh reads the new value through getTitle.
        MainCanvas.getInstance().updateTitle();
    }

    public final void setPages(PageCollection model) {
        // setModel is called only for a different collection; passing the current one again does
        // nothing.
        if(bookView.getModel() != model) {
            bookView.setModel(model, true);
        }
    }
}
