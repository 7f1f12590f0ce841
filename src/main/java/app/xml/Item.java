package app.xml;

import app.ui.AbstractImage;

/**
 * Describes a GUI list item.
 *
 */

public interface Item {
    /**
     * Title shown for the item; BaseItem resolves it through a resource key.
     */
    public String        getTitle();
    public AbstractImage getIcon();
    public String        getLabel();
    public boolean       isActive();
}
