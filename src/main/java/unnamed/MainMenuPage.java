/*
 * The singleton main menu: a BookView in page mode where each page holds one entry, an image
 * followed by a link. loadMenu reads six images from MenuData and then calls buildMenu, which must
 * not run before those images exist. The order of buildMenu's addPage calls fixes the page indices
 * that onCommand switches on. Whether the about-owner page exists is decided once, in the
 * constructor, and shifts help from index 4 to index 3.
 */
package unnamed;

import app.ui.AbstractImage;
import app.ui.StreamImage;
import app.io.MenuData;
import ixribex.microedition.midlet.XmlResources;
import text.TextNormalizer;
import textflow.Paragraph;
import textflow.Style;
import textflow.StyleRegistry;
import textflow.TextStyle;
import app.ui2.BookView;
import app.ui2.Component;
import app.ui2.DialogPanel;
import app.ui2.LinkedScreen;
import app.xml.PageRegistry;

/**
 *  Displays the main menu listing.
 */
public final class MainMenuPage extends LinkedScreen implements app.callback.ActionListener, app.ui2.TextSource {

    private BookView menuList;
    private PageRegistry menuModel;
    /**
     * Read once in the constructor; any property value other than "false" keeps the about-owner
     * page. buildMenu and onCommand both rely on it for page numbering.
     */
    private boolean showAboutOwner;

    /**
     * Images from entry streams 0..5 of the MenuData; buildMenu picks them by those positions.
     */
    private AbstractImage[] menuItems;

    /**
     * Created lazily by getInstance and kept for the rest of the run.
     */
    private static MainMenuPage instance;

    public static MainMenuPage getInstance() {
        if (instance == null) {
            instance = new MainMenuPage();
        }
        return instance;
    }

    private MainMenuPage() {
        setBackgroundSkin("mainPage_bg");
        // Menu items //
        menuList = new BookView();
        // With the cursor off and page mode on, the current page index is the selection that
        // onCommand reads.
        menuList.requestFocus();
        menuList.setCursorEnabled(false);
        menuList.enablePageMode(true);
        menuList.setListener(this);
        menuList.setListMode(true);
        menuList.getScrollBar(false).setVisible(false);
        addChild((Component) menuList);
        menuList.setFocusSkin("list_focus");
        // Load the menu model //
        menuModel = new PageRegistry();
        menuList.setModel(menuModel, false);
        showAboutOwner = !(AppSettings.getInstance().getProperty("about_owner").equals("false"));
        layoutPage();
    }

    protected void onLayoutChanged() {
        super.onLayoutChanged();
    }

    protected void layoutPage() {
        MainCanvas.getInstance().fitBelowTitle(this);
    }

    public String getHeader() {
        return "select";
    }

    public String getFooter() {
        return "exit";
    }

    public String getBody() {
        return "select";
    }

    public String getHint() {
        return null;
    }

    public String getTitle() {
        return ixribex.microedition.midlet.XmlResources.getString("program");
    }

    public void onCommand(Object source, String command) {
        if (command.equals("select")) {
            int currentPage = menuList.getPageIndex();
            // Page indices: 0 content, 1 settings, 2 about program, 3 about owner or help, and 4
            // help. Index 4 exists only when showAboutOwner is true.
            switch (currentPage) {
            case 0:
                // The wait message appears before the content screen is shown and pushed onto the
                // canvas.
                DialogPanel.showMessage(XmlResources.getString("wait"));
                MainMenuScreen.getInstance().showOn(MainCanvas.getInstance());
                MainCanvas.getInstance().pushScreen(MainMenuScreen.getInstance());
                break;

            case 1: // Setting //
                SettingsScreen.getInstance().showOn2(MainCanvas.getInstance());
                break;

            case 2: // About program //
                // Resource ids are consecutive per language: 21 + language for about program, 18 +
                // language for about owner and 24 + language for help. Language 2 opens resource
                // 23 here.
                MainCanvas.getInstance().showResource(
                        21 + AppSettings.getInstance().getLanguage(), 
                        "about_program");
                break;
            case 3:
                // With the owner page hidden, help moves to index 3, so this case must open help
                // rather than leave the page dead.
                if (showAboutOwner) {
                    // About owner //
                    MainCanvas.getInstance().showResource(
                            18 + AppSettings.getInstance().getLanguage(), 
                            "about_owner");
                } else {
                    // Help //
                    MainCanvas.getInstance().showResource(
                            24 + AppSettings.getInstance().getLanguage(), 
                            "help");
                }
                break;
            case 4:
                // Help //
                MainCanvas.getInstance().showResource(
                        24 + AppSettings.getInstance().getLanguage(), 
                        "help");
                break;

            }
        }
    }

    // Event

    public void onChildEvent(Component sender, int event, int data) {
        // Event 10 from the menu acts like the select key; other child events are ignored.
        if ((sender == menuList) && (event == 10)) {
            onCommand(sender, "select");
        }
    }

    // Structure

    public void loadMenu(MenuData data) {
        // Each image read advances the splash position by 2, from 82 for i = 0 to 92 for i = 5.
        menuItems = new AbstractImage[6];
        for (int i = 0; i < 6; i++) {
            menuItems[i] = new StreamImage(data.getEntryStream(i));
            NoorMIDlet.setSplashPosition(80 + (i + 1) * 2);
        }
        // Builds the pages at once, now that menuItems is filled.
        buildMenu();
    }

    /**
     * Clears and rebuilds every page, so it can run again after a language or direction change;
     * the style direction and alignment are read at that moment.
     */
    public void buildMenu() {
        Style forcedFont = StyleRegistry.findFont("biDirectional");
        // reversed follows the current right-to-left setting, and the alignment two lines below is
        // derived from it.
        forcedFont.reversed = AppSettings.getInstance().isRightToLeft();
        menuModel.clear();
        // The direction style gets alignment 2 for right-to-left and 1 otherwise.
        forcedFont.alignment = (forcedFont.reversed ? (byte) 2 : (byte) 1);
        TextStyle normalText = StyleRegistry.findStyle("default");
        // Content
        Paragraph paragraph = menuModel.addPage(forcedFont);
        // An encoded space goes in front of each label, between the image and the link text.
        String encoded = TextNormalizer.encode(" ");
        paragraph.appendImage(menuItems[0]);
        paragraph.appendLink(encoded + XmlResources.getString(TextNormalizer.encode("content")), normalText, null);

        // Setting
        paragraph = menuModel.addPage(forcedFont);
        paragraph.appendImage(menuItems[2]);
        paragraph.appendLink(encoded + XmlResources.getString(TextNormalizer.encode("setting")), normalText, null);

        // About program
        paragraph = menuModel.addPage(forcedFont);
        paragraph.appendImage(menuItems[3]);
        paragraph.appendLink(encoded + XmlResources.getString(TextNormalizer.encode("about_program")), normalText, null);

        // About owner
        if (showAboutOwner) {
            paragraph = menuModel.addPage(forcedFont);
            paragraph.appendImage(menuItems[4]);
            paragraph.appendLink(encoded + XmlResources.getString(TextNormalizer.encode("about_owner")), normalText, null);
        }

        // Help
        paragraph = menuModel.addPage(forcedFont);
        paragraph.appendImage(menuItems[5]);
        paragraph.appendLink(encoded + XmlResources.getString(TextNormalizer.encode("help")), normalText, null);
        // Load menu page
        menuList.refresh(true);
    }

}
