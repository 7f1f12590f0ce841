/*
 * Draws the rows of a list panel from an ItemCollection and reports selections. Each row gets the
 * selection background when focused and selected, then the item's icon, then its title in the
 * remaining rectangle. A selected title wider than its space starts the ticker so it can scroll.
 * Selecting a row sends the item's label to the listener, but only for active items. Row height
 * follows the font of the current style.
 */
package app.ui2;

import javax.microedition.lcdui.Graphics;

import app.store.BitFlags;
import app.ui.AbstractImage;
import app.ui.Rectangle;
import app.xml.Item;
import app.xml.ItemCollection;
import app.callback.ActionListener;
import textflow.TextFlow;
import textflow.TextStyle;
import unnamed.LayoutHelper;

public final class ListRow extends ListPanel {

    /**
     * Read for every row's title; setStyle also derives the row height from it.
     */
    TextStyle style;
    private byte alignment;
    ItemCollection dataSource;
    ActionListener listener;

    public ListRow(ItemCollection dataSource) {
        this(null, null, null);
    }

    private ListRow(ItemCollection dataSource, ScrollBar hscroll, ScrollBar vscroll) {
        super(null, null);
        this.setStyle(TextStyle.DEFAULT);
        setDataSource(dataSource);
    }

    protected final void paintRow(Graphics g, int index, Rectangle bounds) {
        TextFlow label;
        // The selection background is drawn only behind the selected row while focused.
        if (this.isFocused() && index == this.selectedIndex &&
                this.selectionBackground != null) {
            this.selectionBackground.paint(g, bounds);
        }
        // A copy, so narrowing the text area for the icon never changes the bounds used for the
        // background and the icon.
        Rectangle b = new Rectangle(bounds);

        AbstractImage image = this.dataSource.get(index).getIcon();

        // Without an icon the title uses the whole row rectangle.
        if (image != null) {
            Rectangle r = LayoutHelper.drawImageInRect(g,
                    image.getImage(), bounds, 0xffffff, 0x0);
            if (BitFlags.hasAnyIntBits(0, 4)) {
                b.x = r.getRight();
            }
            if (BitFlags.hasAnyIntBits(0, 8)) {
                b.width -= r.width;
            }
            if (BitFlags.hasAnyIntBits(0, 16)) {
                b.y = r.getBottom();
            }
            if (BitFlags.hasAnyIntBits(0, 32)) {
                b.height -= r.height;
            }

        }

        // The returned layout is used below to measure whether the title fits.
        label = TextFlow.layoutAndDrawFlagged(g,
                this.dataSource.get(index).getTitle(), b,
                this.isReversed(), this.alignment, this.style, 1);

        // The ticker starts only when the list is active, no ticker is running, the row is the
        // selected one, a layout was returned and its width exceeds the text area.
        if (!this.active || this.ticker.isRunning()) {
        } else if (index != this.selectedIndex || label == null) {
        } else if (label.getLayout().width > b.width) {
            this.ticker.start(this.getRootContainer(),
                    label, b, label.isReversed() ? (byte) 4 : (byte) 1);
        }
    }

    protected final void onSelect() {
        Item item = this.dataSource.get(this.selectedIndex);
        // Rows whose item is not active, or a missing listener, produce no command.
        if (listener != null && item.isActive()) {
            this.listener.onCommand(this, item.getLabel());
        }
    }

    public final int getCount() {
        // A null source counts as an empty list.
        return (this.dataSource != null) ? this.dataSource.size() : 0;
    }

    public final void setAlignment(byte aligment) {
        this.alignment = 4;
    }

    public final void setDataSource(ItemCollection dataSource) {
        this.dataSource = dataSource;
        this.reset(true);
    }

    public final void setStyle(TextStyle style) {
        // A null style is ignored and the previous one is kept.
        if (style != null) {
            this.style = style;
            // Row height equals the font height, so a 16 px font gives 16 px rows.
            this.layout.setItemSize(0, this.style.getFont().getHeight());
            this.reset(false);
        }
    }

}
