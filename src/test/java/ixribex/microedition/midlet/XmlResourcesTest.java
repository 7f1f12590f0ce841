/*
 * Loads the menus and the string table from io-resources.xml through XmlResources and checks their
 * entries.
 */
package ixribex.microedition.midlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.xml.ItemList;
import org.junit.Test;
import org.junit.runner.RunWith;
import unnamed.PhoneRunner;

@RunWith(PhoneRunner.class)
public class XmlResourcesTest {

    @Test
    public void parsesStringTableAndNestedMenus() {
        assertTrue(XmlResources.loadMenus("/files/io-resources.xml"));
        ItemList main = XmlResources.getMenu("main");
        // The main menu has three entries, and the second is itself an ItemList holding one entry.
        // The nested menu more is not a top-level menu, so getMenu returns null for it.
        assertEquals(3, main.size());
        assertEquals("open_book", main.get(0).getLabel());
        assertEquals(1, ((ItemList) main.get(1)).size());
        assertEquals("exit", main.get(2).getLabel());
        assertNull(XmlResources.getMenu("more"));

        assertTrue(XmlResources.loadStrings("/files/io-resources.xml"));
        assertEquals("Hello world", XmlResources.getString("greeting"));
        assertEquals("ab", XmlResources.getString("joined"));
    }
}
