/*
 * Holds the user's settings and the screen-dependent resources derived from them, as one lazily
 * created shared instance. The constructor loads the text, menu and property resources, detects
 * pointer support, reads the saved record and then applies the language, font size and view mode.
 * saveSettings writes the same five values back in the same order. Language and font-size codes
 * double as offsets into resource path numbers, so a change reloads strings through applyLanguage
 * or renames fonts through applyFontSize. Other screens read the results, such as item height and
 * text direction, to lay themselves out.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import app.store.ListenerEntry;
import app.store.RecordReader;
import app.store.RecordWriter;
import app.ui2.Throttle;
import config.ConfigFile;
import layout.Polyline;
import ixribex.microedition.midlet.PersiaMidlet;
import ixribex.microedition.midlet.XmlResources;
import text.TextNormalizer;
import textflow.TextFont;

public final class AppSettings
{
    private static AppSettings instance;

    /**
     * Set only in the constructor, and only when the displayable current at that moment is a
     * Canvas reporting pointer events; later display changes leave it as it is.
     */
    private boolean pointerSupported = false;
    private TextFont primaryFont, secondaryFont;
    private int language, viewMode, itemHeight, fontSize;
    private boolean tutorialDone, langChosen;
    private ConfigFile properties;
    private RecordStore store;

    /**
     * The constructor and applyFontSize read the current displayable's size, so the first call
     * needs a displayable to be current already.
     */
    public static AppSettings getInstance()
    {
        if (instance == null)
            instance = new AppSettings();

        return instance;
    }

    public AppSettings()
    {
        TextNormalizer.load(NoorMIDlet.buildPagePath(1));
        XmlResources.loadMenus(NoorMIDlet.buildPagePath(14));
        properties = new ConfigFile(NoorMIDlet.buildPagePath(38));

        Displayable current = PersiaMidlet.getCurrent();
        if (current instanceof Canvas)
        {
            Canvas canvas = (Canvas) current;
            if (canvas.hasPointerEvents())
                pointerSupported = true;
        }

        // Defaults used when no record exists or reading stops early: Farsi, medium font and view
        // mode 0.
        byte lang = 0, fontSize = 1, viewMode = 0;
        tutorialDone = false;
        langChosen = false;
        store = ListenerEntry.openRecordStore();

        if (store != null)
        {
            RecordReader reader;

            // Record 1 holds language, font size and view mode as bytes, followed by the tutorial
            // and language-chosen flags; this order must match saveSettings.
            if ((reader = ListenerEntry.readRecord(store, 1)) != null)
            {
                // A read that fails partway keeps the values already read and the defaults for the
                // rest.
                try
                {
                    lang = reader.getInput().readByte();
                    fontSize = reader.getInput().readByte();
                    viewMode = reader.getInput().readByte();
                    tutorialDone = reader.getInput().readBoolean();
                    langChosen = reader.getInput().readBoolean();
                }
                catch (Exception e) { }

                reader.close();
            }
        }

        // Both fonts are still null here, so applyFontSize loads them even though the fontSize
        // field still holds 0.
        applyLanguage(lang);
        applyFontSize(fontSize);
        setViewMode(viewMode);
    }

    /**
     * Builds a one-element array literal with unquoted keys for name, version, language code and
     * platform, with each value passed through Polyline.escapeXml. Any language code other than
     * the three known ones reports "en".
     */
    public final String toJson()
    {
        String language = "";

        switch (this.language)
        {
            case LANG_FARSI:
                language = "fa";
                break;

            case LANG_ARABIC:
                language = "ar";
                break;

            case LANG_ENGLISH:
                language = "en";
                break;

            default:
                language = "en";
                break;
        }

        return "[{" +
                "name:\"" + Polyline.escapeXml(PersiaMidlet.getAppName()) + "\"" +
                ",ver:\"" + Polyline.escapeXml(PersiaMidlet.getAppVersion()) + "\"" +
                ",lang:\"" + Polyline.escapeXml(language) + "\"" +
                ",platform:\"" + Polyline.escapeXml(System.getProperty("microedition.platform")) + "\"" +
                "}]";
    }

    public static int getScreenWidth()
    {
        Displayable current = PersiaMidlet.getCurrent();
        return current.getWidth();
    }

    public final boolean isPointerSupported()
    {
        return pointerSupported;
    }

    public final boolean isLangChosen()
    {
        return langChosen;
    }

    /**
     * writeByte keeps only the low 8 bits of each int, which holds the 0 to 2 codes used here.
     * Record 1 is replaced when the store has any record; otherwise the data is added as the first
     * record. Any failure, including a store that could not be opened, is swallowed and the
     * settings are simply not saved.
     */
    public final void saveSettings()
    {
        try
        {
            RecordWriter writer = ListenerEntry.createWriter();

            writer.getOutput().writeByte(language);
            writer.getOutput().writeByte(fontSize);
            writer.getOutput().writeByte(viewMode);
            writer.getOutput().writeBoolean(tutorialDone);
            writer.getOutput().writeBoolean(langChosen);

            byte[] data = writer.toByteArray();

            try
            {
                if (store.getNumRecords() > 0)
                    store.setRecord(1, data, 0, data.length);
                else
                    store.addRecord(data, 0, data.length);
            }
            catch (RecordStoreException e) { }

            writer.close();
        }
        catch (Exception e) { }
    }

    public final int getLanguage()
    {
        return language;
    }

    public final int getViewMode()
    {
        return viewMode;
    }

    /**
     * Any code other than Arabic or English yields the Farsi name.
     */
    public static String getLanguageName(int lang)
    {
        switch (lang)
        {
            case LANG_FARSI:
            default:
                return XmlResources.getString("farsi");

            case LANG_ARABIC:
                return XmlResources.getString("arabic");

            case LANG_ENGLISH:
                return XmlResources.getString("english");
        }
    }

    public final int getFontSize()
    {
        return fontSize;
    }

    public final TextFont getPrimaryFont()
    {
        return primaryFont;
    }

    public final TextFont getSecondaryFont()
    {
        return secondaryFont;
    }

    public final boolean isTutorialDone()
    {
        return tutorialDone;
    }

    public static int toFlag(int language)
    {
        return (language == LANG_ENGLISH ? 1 : 0);
    }

    /**
     * Modes 0, 1 and 2 give Farsi, English and numeric input; any other mode returns null.
     */
    public static Throttle createInputMode(int mode)
    {
        switch (mode)
        {
            case 0:
                return new Throttle("farsi");

            case 1:
                return new Throttle("english");

            case 2:
                return new Throttle("numeric");

            default:
                return null;
        }
    }

    /**
     * The value is decoded and lowercased, so callers compare it against lowercase text. Without a
     * loaded property file the result is the empty string.
     */
    public final String getProperty(String name)
    {
        if (properties != null)
            return TextNormalizer.decode(properties.getProperty(name)).toLowerCase();

        return "";
    }

    public final boolean isRightToLeft()
    {
        return isRtlLanguage(language);
    }

    public static boolean isRtlLanguage(int lang)
    {
        switch (lang)
        {
            case AppSettings.LANG_ARABIC:
            case AppSettings.LANG_FARSI:
                return true;

            case AppSettings.LANG_ENGLISH:
            default:
                return false;
        }
    }

    public final int getItemHeight()
    {
        return itemHeight;
    }

    public final void setFontSize(int fontSize)
    {
        applyFontSize(fontSize);
    }

    public final void setLanguage(int language)
    {
        applyLanguage(language);
    }

    public final void setViewMode(int viewMode)
    {
    	this.viewMode = viewMode;
    }

    /**
     * Picks a font tier from the longer screen side: 0 below 250 pixels, 1 from 250, 2 from 350
     * and 3 from 450. The primary font comes from path number tier + 4 + size and the secondary
     * font from tier + 2 + size. A 320×480 screen at medium size (1) has tier 3, which gives paths
     * 8 and 6.
     */
    private void applyFontSize(int fontSize)
    {
        Displayable current = PersiaMidlet.getCurrent();
        int index = 0, width = Math.max(current.getWidth(), current.getHeight());

        // larger screens use a larger font set
        if (width >= 450)
            index = 3;
        else
        if (width >= 350)
            index = 2;
        else
        if (width >= 250)
            index = 1;

        // An existing font is renamed only when the size differs from the stored one, so
        // this.fontSize must still hold the old value here; it is updated only afterwards.
        if (primaryFont == null)
            primaryFont = TextFont.getInstance(NoorMIDlet.buildPagePath(index + 4 + fontSize));
        else if (fontSize != this.fontSize)
            primaryFont.rename(NoorMIDlet.buildPagePath(index + 4 + fontSize));

        if (secondaryFont == null)
            secondaryFont = TextFont.getInstance(NoorMIDlet.buildPagePath(index + 2 + fontSize));
        else if (fontSize != this.fontSize)
            secondaryFont.rename(NoorMIDlet.buildPagePath(index + 2 + fontSize));

        System.gc();

        this.fontSize = fontSize;
        // Row height used across the UI, six pixels less than the primary font's height.
        itemHeight = primaryFont.getHeight() - 6;
    }

    /**
     * Strings come from path number 15 plus the code: 15 for Farsi, 16 for Arabic and 17 for
     * English.
     */
    private void applyLanguage(int language)
    {
        this.language = language;
        XmlResources.loadStrings(NoorMIDlet.buildPagePath(15 + this.language));
    }

    /**
     * Names match case-insensitively, and anything other than farsi or arabic selects English.
     * langChosen only ever changes from false to true, and only when selected is set. The main
     * canvas and main menu are then laid out again so the new strings show.
     */
    public final void setLanguageByName(String name, boolean selected)
    {
        name = name.toLowerCase();

        if (name.equals("farsi"))
            applyLanguage(AppSettings.LANG_FARSI);
        else
        if (name.equals("arabic"))
            applyLanguage(AppSettings.LANG_ARABIC);
        else
            applyLanguage(AppSettings.LANG_ENGLISH);

        if (!langChosen)
            if (selected)
                langChosen = true;

        MainCanvas.getInstance().layout();

        MainMenuPage.getInstance().buildMenu();
        MainMenuPage.getInstance().layoutPage();
    }

    public final void markTutorialDone()
    {
        tutorialDone = true;
    }

    /**
     * Language codes are stored as record bytes, added to the string path number and used as array
     * indices by SettingsScreen, so they must stay in the range 0 to 2.
     */
    public static final int LANG_FARSI = 0x00;
    public static final int LANG_ARABIC = 0x01;
    public static final int LANG_ENGLISH = 0x02;
    /**
     * Font-size codes are added into the font path numbers and index the font buttons in
     * SettingsScreen.
     */
    public static final int SMALL_FONT = 0x00;
    public static final int MEDIUM_FONT = 0x01;
    public static final int LARGE_FONT = 0x02;
}
