/*
 * Keeps a seed rectangle, viewBounds, at the edge or centre chosen by mode. The seed grows in
 * proportion to position over range to form the clip through which the content is painted.
 * updateBounds() recomputes the seed and the largest growth on each axis whenever layout or mode
 * changes. setPosition() repaints only when the grown view actually changes.
 */
package app.ui2;

import javax.microedition.lcdui.Graphics;

import app.store.BitFlags;
import app.ui.Point;
import app.ui.Rectangle;
import layout.Drawable;
import unnamed.LayoutHelper;

/**
 * Progress panel: the content drawable is shown over the background as far as the position has
 * run through the range, the view growing from the edge or centre that the mode picks.
 */
public final class ScrollPanel extends Label {
    private Decoration content;
    private int scrollPos;
    private int range;
    private int position;
    private Rectangle viewBounds;
    private int maxDx;
    private int maxDy;
    private int step;
    private byte mode;
    private Rectangle lastBounds;

    protected final void onLayoutChanged() {
        super.onLayoutChanged();
        updateBounds();
    }

    /**
     * The seed has zero width when mode has bit 1 or 4 and zero height when it has bit 2 or 8.
     * Otherwise it takes the clip bounds inset by scrollPos. Bit 1 puts it at the right edge, or
     * at the centre with bit 4; bit 2 likewise picks bottom, or centre with bit 8; otherwise it
     * sits at left and top. maxDx and maxDy are the larger gap to the parent edges.
     */
    private void updateBounds() {
        Rectangle parent = getClipBounds();
        parent.shrinkAll(this.scrollPos);
        this.viewBounds = new Rectangle();

        if (!BitFlags.hasAnyIntBits(this.mode, 5)) {
            this.viewBounds.width = parent.width;
        }
        if (!BitFlags.hasAnyIntBits(this.mode, 10)) {
            this.viewBounds.height = parent.height;
        }
        if (BitFlags.hasAllBits(this.mode, (byte) 1)) {
            if (BitFlags.hasAllBits(this.mode, (byte) 4)) {
                this.viewBounds.translate(parent.getCenterX(true), 0);
            } else {
                this.viewBounds.translate(parent.getRight(), 0);
            }
        } else {
            this.viewBounds.translate(parent.x, 0);
        }
        if (BitFlags.hasAllBits(this.mode, (byte) 2)) {
            if (BitFlags.hasAllBits(this.mode, (byte) 8)) {
                this.viewBounds.translate(0, parent.getCenterY(true));
            } else {
                this.viewBounds.translate(0, parent.getBottom());
            }
        } else {
            this.viewBounds.translate(0, parent.y);
        }

        this.maxDx = Math.max(this.viewBounds.x - parent.x, parent.getRight() - this.viewBounds.getRight());
        this.maxDy = Math.max(this.viewBounds.y - parent.y, parent.getBottom() - this.viewBounds.getBottom());
    }

    /**
     * Growth is maxDx*position/range and maxDy*position/range, floored at 0. Example: maxDx 100,
     * range 50 and position 25 grow by 50. Clipping to the clip bounds cuts off growth past the
     * edges, including a position beyond range. With range 0 the seed is returned as is.
     */
    private Rectangle computeView() {
        Rectangle rect = new Rectangle(this.viewBounds);
        if (this.range > 0) {
            int dx = this.maxDx > 0 ? Math.max(0, this.maxDx * this.position / this.range) : 0;
            int dy = this.maxDy > 0 ? Math.max(0, this.maxDy * this.position / this.range) : 0;
            rect.inflate(dx, dy);
            Rectangle clip = getClipBounds();
            rect.intersect(clip);
        }

        return rect;
    }

    /**
     * The label is painted first. The content drawable then covers the full bounds inset by
     * scrollPos, but only the view rectangle shows through the clip, which is restored afterwards.
     */
    protected final void paintContent(Graphics g, Point where) {
        super.paintContent(g, where);

        Rectangle oldClip = LayoutHelper.clipOf(g);
        Rectangle rect = computeView();
        rect.translateBy(where);
        LayoutHelper.clipToRect(g, rect);

        rect.setRect(getBounds());
        rect.translateBy(where);
        rect.shrinkAll(this.scrollPos);

        this.content.paint(g, rect);
        LayoutHelper.setClipToRect(g, oldClip);
    }

    public final void advance() {
        setPosition(this.position + this.step);
    }

    public final void setMode(byte style) {
        this.mode = style;
        updateBounds();
    }

    public final void setPosition(int pos) {
        this.position = pos;
        Rectangle rect = computeView();
        if ((this.lastBounds == null) || (this.lastBounds.x != rect.x) || (this.lastBounds.y != rect.y) || (this.lastBounds.width != rect.width) || (this.lastBounds.height != rect.height)) {
            this.lastBounds = rect;
            repaintBounds();
        }
    }

    public final void setRange(int range) {
        this.range = range;
        updateBounds();
        setPosition(0);
    }

    public ScrollPanel(Drawable background, Drawable content, int hoveredPos) {
        setBackground(background);

        this.content = new Decoration(content);

        this.scrollPos = 0;
        this.range = 0;
        this.position = 0;
        this.mode = 4;

        this.viewBounds = new Rectangle();
    }

    public ScrollPanel(String backgroundSkin, String contentSkin, int hoveredPos) {
        setBackgroundSkin(backgroundSkin);

        this.content = new Decoration(contentSkin);

        this.scrollPos = 0;
        this.range = 0;
        this.position = 0;
        this.mode = 4;

        this.step = 1;

        this.viewBounds = new Rectangle();
    }
}
