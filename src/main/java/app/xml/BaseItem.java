package app.xml;

import app.store.BitFlags;
import app.ui.AbstractImage;

import ixribex.microedition.midlet.XmlResources;

/**
 * Simple GUI list item
 *
 */

public class BaseItem implements Item {
    private static byte hiddenMask = 2;

	private AbstractImage icon;
	private String key;
    private String label;

    /**
     * create a new list item
     * @param key title resource key
     * @param label label
     */
    public BaseItem(final String key, final String label) {
        this.key = key;
    	this.label = label;
    }

    public final String getTitle() {
    	// Falls back to the key itself when the resource has no string for it.
    	String t = XmlResources.getString(key);
    	return (t != null) ? t : key;
    }

    public final String getLabel() { return label; }

    public final AbstractImage getIcon() {
        return icon;
    }

    /**
     * check if item can be selected
     * @return <code>true</code> if the hidden mask bits are not set
     */
    public final boolean isActive() {
        // The flags tested are the constant 0, so the result does not depend on any item state.
        return !BitFlags.hasAnyBits((byte) 0, hiddenMask);
    }

}
