/*
 * Modal popup that shows an item list in a ListRow, sized to its widest title and placed beside an
 * anchor point. showAt() records the anchor, the alignment flags and the listener before showing.
 * onAttached() then runs layoutMenu(), which needs the root container's visible area. Choosing an
 * entry that is itself an ItemList swaps it in as the list and shows the popup again, centred.
 * Choosing any other entry dismisses the popup and passes the entry's label to the listener.
 */
package app.ui2;

import javax.microedition.lcdui.Graphics;

import app.callback.ActionListener;
import app.ui.Dimension;
import app.ui.Padding;
import app.ui.Point;
import app.ui.Rectangle;
import app.store.BitFlags;
import app.xml.Item;
import app.xml.ItemList;
import textflow.TextFlow;
import textflow.TextStyle;

public class MenuPopup extends LinkedScreen
        implements ActionListener {
    private ListRow menu;
    /**
     * Bit index taken once from allocFlag() for the whole class; each popup keeps its own value of
     * that bit in flags. Once the bit is set, a "cancel" command no longer dismisses.
     */
    private static int cancelFlag;
    private int anchorX;
    private int anchorY;
    private int anchorFlags;
    private ActionListener listener;

    public final void showAt(ScreenCanvas2 host, int anchorX, int anchorY, int flags, ActionListener listener) {
        this.anchorX = anchorX;
        this.anchorY = anchorY;
        this.anchorFlags = flags;
        this.listener = listener;
        showOn2(host);
    }

    /**
     * The flags follow the Graphics anchor values: 8 (RIGHT) puts the right edge at the anchor and
     * 1 (HCENTER) centres on it. 32 (BOTTOM) and 2 (VCENTER) do the same vertically; otherwise the
     * anchor is the top-left. Example: anchorX 120, width 80 and flag 8 give left 40. The size is
     * first cut down to the visible area.
     */
    private void layoutMenu() {
        Dimension size = computeSize();
        Rectangle rect = new Rectangle(0, 0, size.width, size.height);
        rect.intersect(getRootContainer().getVisibleArea());

        int left = this.anchorX;
        int top = this.anchorY;
        if (BitFlags.hasAnyIntBits(this.anchorFlags, 8)) {
            left = this.anchorX - rect.width;
        } else if (BitFlags.hasAnyIntBits(this.anchorFlags, 1)) {
            left = this.anchorX - rect.width / 2;
        }

        if (BitFlags.hasAnyIntBits(this.anchorFlags, 32)) {
            top = this.anchorY - rect.height;
        } else if (BitFlags.hasAnyIntBits(this.anchorFlags, 2)) {
            top = this.anchorY - rect.height / 2;
        }

        // Left and right both use LEFT and top and bottom TOP, so all four offsets are
        // absolute positions from the parent's top-left.
        setAlignments(Graphics.LEFT, Graphics.TOP, Graphics.LEFT, Graphics.TOP);
        setOffsets(left, top, left + rect.width, top + rect.height);
    }

    public final ListRow getMenu() {
        return this.menu;
    }

    /**
     * Width is the widest item title, measured with a 200-pixel wrap width, plus 10 and an icon's
     * width where that branch applies. Height comes from the list's content size. The list's
     * padding and the popup's own padding are then added on both axes.
     */
    protected Dimension computeSize() {
        ListRow menu = this.menu;
        int maxWidth = 0;

        for (int i = 0; i < menu.getCount(); i++) {
            Item item = menu.dataSource.get(i);
            TextFlow flow = TextFlow.createWithFlag(item.getTitle(), 200, menu.isReversed(), (byte) 1, menu.style, false);

            int width = flow.getPreferredWidth().width + 10;
            if ((item.getIcon() != null) && (!BitFlags.hasAnyIntBits(0, 2))) {
                width += item.getIcon().getWidth();
            }

            maxWidth = Math.max(maxWidth, width);
        }

        Dimension size = menu.getContentSize();

        size.width = maxWidth;
        Padding padding = menu.getPadding();

        size.addSize(padding.getHorizontal(), padding.getVertical());
        padding = getPadding();
        size.addSize(padding.getHorizontal(), padding.getVertical());
        return size;
    }

    public final void onCommand(Object source, String command) {
        if (command.equals("cancel")) {
            if (!flags.hasFlag(cancelFlag)) {
                dismiss();
            }
            return;
        }

        int index = this.menu.selectedIndex;
        Item item = this.menu.dataSource.get(index);
        if ((item instanceof ItemList)) {
            ItemList group = (ItemList) item;
            selectItem(group);

            // The host is read before dismiss(). Flags 3 (HCENTER|VCENTER) centre the reshown
            // popup on the visible area, and the same listener is kept.
            Point center = getRootContainer().getVisibleArea().getCenter(true);

            ScreenCanvas2 host = getRootContainer();
            dismiss();
            showAt(host, center.x, center.y, 3, this.listener);
            return;
        }
        // A null entry does nothing.
        if (item != null) {
            dismiss();
            if (this.listener != null)
                this.listener.onCommand(source, item.getLabel());
        }
    }

    public MenuPopup(TextStyle style, String caption, String selectionSkin, String hint, String value) {
        this.menu = new ListRow(null);

        this.menu.setStyle(style);
        this.menu.setBackgroundSkin(null);
        this.menu.setSelectionSkin(selectionSkin);
        this.menu.getScrollBar(false).setBackgroundSkin(null);
        this.menu.getScrollBar(false).setThumbSkins(null, null);

        addChild(this.menu);

        this.menu.listener = this;
        this.menu.requestFocus();
    }

    public final boolean isModal() {
        return true;
    }

    public final void onAttached() {
        super.onAttached();
        layoutMenu();
    }

    /**
     * Test-and-set: returns whether the cancel bit was already set, then sets it, so later
     * "cancel" commands are ignored.
     */
    public final boolean wasCancelled() {
        boolean cancelled = flags.hasFlag(cancelFlag);
        flags.setFlag(cancelFlag);
        return cancelled;
    }

    /**
     * When the popup is shown, the old area is repainted before the swap and the menu is laid out
     * again after it. The final repaint covers the new bounds and runs even when the list is
     * unchanged.
     */
    public final void selectItem(ItemList item) {
        if (this.menu.dataSource != item) {
            if (isShown()) {
                repaintBounds();
            }
            this.menu.setDataSource(item);
            if (isShown()) {
                layoutMenu();
            }
        }

        repaintBounds();
    }

    static {
        cancelFlag = allocFlag();
    }
}
