/*
 * Lets the user pick a font size and, when the "lang_option" property is true, an interface
 * language, each from a group of three toggle buttons. Button commands only record a pending
 * choice. "ok" applies the language and then the font size to AppSettings, lays out the main
 * canvas, main menu and this screen again, and dismisses. "cancel" dismisses without applying
 * anything. Buttons are kept in arrays indexed by the AppSettings codes, so layout and onDismiss
 * can toggle the button for a setting directly.
 */
package unnamed;

import app.ui2.Component;
import app.ui2.DialogPanel;
import app.ui2.LinkedScreen;
import app.ui2.RadioGroup;
import app.ui2.TextSource;
import app.ui2.ToggleButton;
import app.callback.ActionListener;
import ixribex.microedition.midlet.XmlResources;
import textflow.StyleRegistry;

public final class SettingsScreen extends LinkedScreen implements ActionListener, TextSource
{
    private static SettingsScreen instance;

    private RadioGroup fontSizeList, languageList;
    /**
     * Indices 0, 1 and 2 match SMALL_FONT, MEDIUM_FONT and LARGE_FONT, the same order in which the
     * commands below are assigned.
     */
    private ToggleButton[] fontItems = new ToggleButton[3];
    /**
     * Indexed by language code rather than by position in the group: the group shows Arabic,
     * Farsi, English, while the codes are Farsi 0, Arabic 1 and English 2.
     */
    private ToggleButton[] languageItems = new ToggleButton[3];
    /**
     * Both fields start at 0; onDismiss sets them to the current settings each time the screen
     * becomes active, so "ok" before touching any radio keeps the settings in force.
     */
    private int pendingFontSize, pendingLanguage;

    public static SettingsScreen getInstance()
    {
        if (instance == null)
            instance = new SettingsScreen();

        return instance;
    }

    private SettingsScreen()
    {
        setBackgroundSkin("layout_bg");
        ToggleButton button;

        fontSizeList = new RadioGroup();
        fontSizeList.setRightToLeft(true);
        fontSizeList.setAlignment((byte) 3, 16);
        fontSizeList.setStyle(StyleRegistry.findStyle("setting"));

        // Font buttons are added small, medium, large. Their titles are set in layoutItems so they
        // follow the interface language.
        button = new ToggleButton("");
        button.setAlignment((byte) 3, 16);
        button.setFocusSkin("list_focus");
        button.setStyle(StyleRegistry.findStyle("setting"));
        button.setRightToLeft(true);
        button.setNormalSkin("radio_empty");
        button.setToggledSkin("radio_full");
        button.setActionCommand("small_font");
        button.setListener(this);
        fontSizeList.addChild(button);
        fontItems[0] = button;

        button = new ToggleButton("");
        button.setAlignment((byte) 3, 16);
        button.setFocusSkin("list_focus");
        button.setStyle(StyleRegistry.findStyle("setting"));
        button.setRightToLeft(true);
        button.setNormalSkin("radio_empty");
        button.setToggledSkin("radio_full");
        button.setActionCommand("medium_font");
        button.setListener(this);
        fontSizeList.addChild(button);
        fontItems[1] = button;

        button = new ToggleButton("");
        button.setAlignment((byte) 3, 16);
        button.setFocusSkin("list_focus");
        button.setStyle(StyleRegistry.findStyle("setting"));
        button.setRightToLeft(true);
        button.setNormalSkin("radio_empty");
        button.setToggledSkin("radio_full");
        button.setActionCommand("large_font");
        button.setListener(this);
        fontSizeList.addChild(button);
        fontItems[2] = button;

        fontSizeList.setListener(this);
        addChild((Component) fontSizeList);

        languageList = new RadioGroup();
        languageList.setRightToLeft(true);
        languageList.setAlignment((byte) 3, 16);
        languageList.setStyle(StyleRegistry.findStyle("setting"));

        // Added in the order Arabic, Farsi, English, which is also the top-to-bottom row order set
        // in layoutItems.
        button = new ToggleButton("");
        button.setAlignment((byte) 3, 16);
        button.setFocusSkin("list_focus");
        button.setStyle(StyleRegistry.findStyle("setting"));
        button.setRightToLeft(true);
        button.setNormalSkin("radio_empty");
        button.setToggledSkin("radio_full");
        button.setListener(this);
        languageList.addChild(button);
        languageItems[AppSettings.LANG_ARABIC] = button;

        button = new ToggleButton("");
        button.setAlignment((byte) 3, 16);
        button.setFocusSkin("list_focus");
        button.setStyle(StyleRegistry.findStyle("setting"));
        button.setRightToLeft(true);
        button.setNormalSkin("radio_empty");
        button.setToggledSkin("radio_full");
        button.setListener(this);
        languageList.addChild(button);
        languageItems[AppSettings.LANG_FARSI] = button;

        button = new ToggleButton("");
        button.setAlignment((byte) 3, 16);
        button.setFocusSkin("list_focus");
        button.setStyle(StyleRegistry.findStyle("setting"));
        button.setRightToLeft(true);
        button.setNormalSkin("radio_empty");
        button.setToggledSkin("radio_full");
        button.setListener(this);
        languageList.addChild(button);
        languageItems[AppSettings.LANG_ENGLISH] = button;

        // The command names must match those in onCommand and the names that
        // AppSettings.setLanguageByName recognizes.
        languageItems[AppSettings.LANG_FARSI].setActionCommand("farsi");
        languageItems[AppSettings.LANG_FARSI].setTitle(AppSettings.getInstance().getLanguageName(AppSettings.LANG_FARSI));

        languageItems[AppSettings.LANG_ARABIC].setActionCommand("arabic");
        languageItems[AppSettings.LANG_ARABIC].setTitle(AppSettings.getInstance().getLanguageName(AppSettings.LANG_ARABIC));

        languageItems[AppSettings.LANG_ENGLISH].setActionCommand("english");
        languageItems[AppSettings.LANG_ENGLISH].setTitle(AppSettings.getInstance().getLanguageName(AppSettings.LANG_ENGLISH));

        languageList.setListener(this);

        // getProperty lowercases its result, so any capitalization of "true" enables the group.
        // Otherwise the group is built but never added, though layoutItems still positions and
        // toggles it.
        if (AppSettings.getInstance().getProperty("lang_option").equals("true"))
            addChild((Component) languageList);

        layoutItems();
    }

    /**
     * Each group spans four item heights: a title row, then one row per button, with the buttons
     * inset 3 pixels on each side. With itemHeight 20, the font group covers 10 to 90 and its
     * buttons sit at 20–40, 40–60 and 60–80 inside it. The language group starts 10 pixels lower,
     * at 100, and ends at 180.
     */
    private void layoutItems()
    {
        MainCanvas.getInstance().fitBelowTitle(this);

        int itemHeight = AppSettings.getInstance().getItemHeight();
        int offsetY = 10;

        fontSizeList.setOffsets(10, offsetY, -10, offsetY + itemHeight * 4);
        offsetY += 4 * AppSettings.getInstance().getItemHeight();

        fontItems[0].setOffsets(3, itemHeight, -3, itemHeight + itemHeight);
        fontItems[0].setTextAlignment((byte) 2);
        fontItems[1].setOffsets(3, itemHeight + itemHeight, -3, itemHeight + itemHeight + itemHeight);
        fontItems[1].setTextAlignment((byte) 2);
        fontItems[2].setOffsets(3, itemHeight + itemHeight + itemHeight, -3, itemHeight + itemHeight + itemHeight + itemHeight);
        fontItems[2].setTextAlignment((byte) 2);

        offsetY += 10;

        languageList.setOffsets(10, offsetY, -10, offsetY + itemHeight * 4);
        languageItems[AppSettings.LANG_ARABIC].setOffsets(3, itemHeight, -3, itemHeight + itemHeight);
        languageItems[AppSettings.LANG_ARABIC].setTextAlignment((byte) 2);
        languageItems[AppSettings.LANG_FARSI].setOffsets(3, itemHeight + itemHeight, -3, itemHeight + itemHeight + itemHeight);
        languageItems[AppSettings.LANG_FARSI].setTextAlignment((byte) 2);
        languageItems[AppSettings.LANG_ENGLISH].setOffsets(3, itemHeight + itemHeight + itemHeight, -3, itemHeight + itemHeight + itemHeight + itemHeight);
        languageItems[AppSettings.LANG_ENGLISH].setTextAlignment((byte) 2);

        // The codes index the arrays directly, so the stored language and font size must be 0 to
        // 2, or this throws.
        languageItems[AppSettings.getInstance().getLanguage()].setToggled(true);
        fontItems[AppSettings.getInstance().getFontSize()].setToggled(true);

        // Titles are read again on every layout so they follow a language just applied by "ok".
        fontSizeList.setTitle(XmlResources.getString("font_size"));
        languageList.setTitle(XmlResources.getString("ui_language"));

        fontItems[0].setTitle(XmlResources.getString("small_font"));
        fontItems[1].setTitle(XmlResources.getString("medium_font"));
        fontItems[2].setTitle(XmlResources.getString("large_font"));

        relayout(true);
    }

    public final String getHeader()
    {
        return "ok";
    }

    public final String getFooter()
    {
        return "cancel";
    }

    public final String getBody()
    {
        return "ok";
    }

    public final String getHint()
    {
        return null;
    }

    public final String getTitle()
    {
        return XmlResources.getString("setting");
    }

    /**
     * Only "ok" and "cancel" change what is applied or shown. The six selection commands just
     * record a pending value, and unknown commands are ignored.
     */
    public final void onCommand(Object source, String command)
    {
        if (command.equals("cancel"))
            dismiss();
        else
        if (command.equals("ok"))
        {
            DialogPanel.showMessage(XmlResources.getString("wait"));

            // Both values are applied before the layouts below, so the canvas, the menu and this
            // screen's titles pick up the new language and row height.
            AppSettings.getInstance().setLanguage(pendingLanguage);
            AppSettings.getInstance().setFontSize(pendingFontSize);

            MainCanvas.getInstance().layout();

            MainMenuPage.getInstance().buildMenu();
            MainMenuPage.getInstance().layoutPage();
            // Resets the toggles and titles for the applied settings before the screen is
            // dismissed.
            layoutItems();

            DialogPanel.closeDialog();
            dismiss();
        }
        else
        if (command.equals("small_font"))
            pendingFontSize = AppSettings.SMALL_FONT;
        else
        if (command.equals("medium_font"))
            pendingFontSize = AppSettings.MEDIUM_FONT;
        else
        if (command.equals("large_font"))
            pendingFontSize = AppSettings.LARGE_FONT;
        else
        if (command.equals("farsi"))
            pendingLanguage = AppSettings.LANG_FARSI;
        else
        if (command.equals("arabic"))
            pendingLanguage = AppSettings.LANG_ARABIC;
        else
        if (command.equals("english"))
            pendingLanguage = AppSettings.LANG_ENGLISH;
    }

    /**
     * The pending choices and the radio buttons are reset to the applied settings, so a canceled
     * selection neither carries over to the next "ok" nor stays shown.
     */
    protected final void onDismiss()
    {
    	pendingFontSize = AppSettings.getInstance().getFontSize();
        pendingLanguage = AppSettings.getInstance().getLanguage();
        languageItems[pendingLanguage].setToggled(true);
        fontItems[pendingFontSize].setToggled(true);
    }
}
