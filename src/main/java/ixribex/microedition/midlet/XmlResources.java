/*
 * Parses two kinds of XML resource text with a relaxed pull parser and keeps the results on one
 * static instance for lookup. A root resources element with type "string" becomes a name-to-text
 * table, and one with type "menu" becomes a table of menu trees. Each load replaces its table
 * wholesale, and any parse failure or unclosed root leaves that table null, so lookups return null
 * until a later load succeeds. Tag and attribute names are compared in their TextNormalizer.encode
 * form.
 */
package ixribex.microedition.midlet;

import attribute.Attribute;

import app.xml.BaseItem;
import app.xml.ItemGroup;
import app.xml.ItemList;

import java.io.IOException;
import java.io.Reader;
import java.util.Hashtable;
import java.util.Stack;

import app.io.ByteSource;
import app.io.InputReader;
import app.ui.Padding;

import parser.ParseEvent;

import pullparser.XmlPullParser;

import text.TextNormalizer;

public final class XmlResources {

    private static XmlResources instance;

    private Hashtable strings;

    private Hashtable menus;

    static {
        // The single holder is created at class load, so the static methods never see a null
        // instance.
        instance = new XmlResources();
    }

    private XmlResources() {
    }

    /**
     * The previous table is replaced even when parsing fails, which clears all strings.
     */
    public static boolean loadStrings(final String xml) {
        instance.strings = parseStrings(xml);
        if (instance.strings != null) {
            return true;
        }
        return false;
    }

    public static String getString(final String key) {
        String result;
        if (instance.strings == null || key == null) {
            return null;
        }
        // The raw key is tried first and the encoded key second, so a table can be keyed in either
        // form.
        result = (String) instance.strings.get(key);
        if (result == null) {
            result = (String) instance.strings.get(TextNormalizer.encode(key));
        }
        return result;
    }

    private static Hashtable parseStrings(final String xml) {
        String resourcesTag;
        String typeAttr;
        String stringTag;
        String nameAttr;
        String name = null;
        String value = "";
        ByteSource source;
        InputReader in;
        XmlPullParser parser;
        ParseEvent event;
        Hashtable result = null;
        Attribute attr;
        source = new ByteSource(xml);
        in = new InputReader(source);
        try {
            parser = new XmlPullParser(in);
            parser.setRelaxed(true);
            parser.skipEvents();
            event = parser.nextEvent();
            resourcesTag = TextNormalizer.encode("resources");
            typeAttr = TextNormalizer.encode("type");
            stringTag = TextNormalizer.encode("string");
            nameAttr = TextNormalizer.encode("name");
            // Every event is ignored until a resources start tag with type="string" appears; only
            // the first such tag creates the table.
            while (event != null && event.getType() != Padding.END_DOCUMENT) {
                if (result == null) {
                    if (event.getType() == Padding.START_TAG
                            && event.getName().equals(resourcesTag)) {
                        attr = event.getAttribute(typeAttr);
                        if (attr != null && attr.getValue().equals(stringTag)) {
                            result = new Hashtable();
                        }
                    }
                } else {
                    switch (event.getType()) {
                        case Padding.END_TAG: {
                            if (event.getName().equals(stringTag)) {
                                // Each closing string tag stores the text gathered since the
                                // previous string ended under its name attribute, then resets both
                                // for the next entry.
                                result.put(name, value);
                                name = null;
                                value = "";
                            }
                            // The first resources end tag after the table exists ends the parse
                            // and returns the table; anything after it is never read.
                            if (event.getName().equals(resourcesTag)) {
                                return result;
                            }
                            break;
                        }
                        case Padding.START_TAG: {
                            if (event.getName().equals(stringTag)) {
                                attr = event.getAttribute(nameAttr);
                                name = attr != null ? attr.getValue() : null;
                            }
                            break;
                        }
                        case Padding.TEXT: {
                            if (name != null) {
                                // Text events are concatenated, so a value delivered in several
                                // pieces is joined; text outside a named string is dropped.
                                value = value + event.getText();
                            }
                            break;
                        }
                    }
                }
                event = parser.nextEvent();
            }
            // The resources element was never closed.
            result = null;
        } catch (Exception err) {
            // Any parser or reader exception discards the partial table and shows the exception on
            // an error screen through PersiaMidlet.
            result = null;
            PersiaMidlet.showError("XMLParser", err);
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
            // The reader is closed and garbage collection is requested whether the parse returned,
            // failed or ran out of events.
            System.gc();
        }
        return result;
    }

    //--Menu 

    public static boolean loadMenus(final String xml) {
        // The old menu table is emptied and dropped before parsing, so a failed load leaves no
        // menus at all.
        if (instance.menus != null) {
            instance.menus.clear();
            instance.menus = null;
        }
        instance.menus = parseMenus(xml);
        if (instance.menus != null) {
            return true;
        }
        return false;
    }

    public static ItemList getMenu(final String name) {
        if (instance.menus == null || name == null) {
            return null;
        }
        return (ItemList) instance.menus.get(name);
    }

    private static Hashtable parseMenus(final String xml) {
        String resourcesTag;
        String typeAttr;
        String menuTag;
        String itemTag;
        String nameAttr;
        String titleAttr;
        String commandAttr;
        BaseItem item;
        Stack openMenus;
        ByteSource source;
        InputReader in;
        XmlPullParser parser;
        ParseEvent event;
        Hashtable result;
        Attribute attr;
        String key;
        String caption;
        String value;
        result = null;
        source = new ByteSource(xml);
        in = new InputReader(source);
        try {
            parser = new XmlPullParser(in);
            parser.setRelaxed(true);
            openMenus = new Stack();
            parser.skipEvents();
            event = parser.nextEvent();
            resourcesTag = TextNormalizer.encode("resources");
            typeAttr = TextNormalizer.encode("type");
            menuTag = TextNormalizer.encode("menu");
            itemTag = TextNormalizer.encode("item");
            nameAttr = TextNormalizer.encode("name");
            titleAttr = TextNormalizer.encode("title");
            commandAttr = TextNormalizer.encode("command");
            while (event != null && event.getType() != Padding.END_DOCUMENT) {
                switch (event.getType()) {
                    case Padding.START_TAG: {
                        // Only the first resources tag with type="menu" creates the table; menu
                        // and item tags before it are ignored.
                        if (event.getName().equals(resourcesTag)
                                && result == null) {
                            attr = event.getAttribute(typeAttr);
                            if (attr != null
                                    && attr.getValue().equals(menuTag)) {
                                result = new Hashtable(10);
                            }
                        }
                        if (result != null
                                && (event.getName().equals(menuTag) || event.getName().equals(
                                        itemTag))) {
                            attr = event.getAttribute(nameAttr);
                            key = attr != null ? attr.getValue() : null;
                            if (key == null) {
                                // An entry with no name is not added; ignorable events after it are skipped.
                                parser.skipEvents();
                                break;
                            }
                            // Caption and command both default to the name, and the command is
                            // then decoded; for an item with only name="open", both caption and
                            // command come from "open".
                            attr = event.getAttribute(titleAttr);
                            caption = attr != null ? attr.getValue() : key;
                            attr = event.getAttribute(commandAttr);
                            value = attr != null ? attr.getValue() : key;
                            value = TextNormalizer.decode(value);
                            if (event.getName().equals(menuTag)) {
                                item = new ItemGroup(caption, value);
                            } else {
                                item = new BaseItem(caption, value);
                            }
                            // A new menu or item becomes a child of the innermost open menu; an
                            // item outside any menu is built but stored nowhere.
                            if (!openMenus.isEmpty()) {
                                ((ItemGroup) openMenus.peek()).add(item);
                            }
                            if (item instanceof ItemGroup) {
                                // Only top-level menus become table entries, keyed by the decoded
                                // name; nested menus are reachable only through their parent. For
                                // a menu "main" holding a menu "sub", the table holds one entry,
                                // main, whose group contains sub.
                                if (openMenus.isEmpty()) {
                                    result.put(TextNormalizer.decode(key),
                                            item);
                                }
                                // Every named menu is pushed so that later tags nest inside it
                                // until its end tag pops it.
                                openMenus.push(item);
                            }
                        }
                        break;
                    }
                    case Padding.END_TAG: {
                        if (result != null) {
                            if (event.getName().equals(menuTag)
                                    && !openMenus.isEmpty()) {
                                // Item end tags pop nothing because items are never pushed.
                                openMenus.pop();
                            }
                            // A resources end tag ends the parse only when no menu is still open;
                            // otherwise scanning continues.
                            if (event.getName().equals(resourcesTag)
                                    && openMenus.isEmpty()) {
                                return result;
                            }
                        }
                        break;
                    }
                }
                event = parser.nextEvent();
            }
            // The resources element was never closed.
            result = null;
        } catch (Exception err) {
            result = null;
            PersiaMidlet.showError("XMLParser", err);
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
            System.gc();
        }
        return result;
    }
}
