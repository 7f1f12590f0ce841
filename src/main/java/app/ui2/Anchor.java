/*
 * Places a rectangle inside a parent size by pinning each of its four sides to an edge or the
 * centre of the parent, plus a pixel offset. The sides are, in order, left, top, right and bottom.
 * Callers set alignments and offsets per side or all at once. Then layout() takes the parent size
 * and stores the result in bounds.
 */
package app.ui2;

import javax.microedition.lcdui.Graphics;

import app.ui.Dimension;
import app.ui.Rectangle;

public class Anchor {
    /**
     * Indexed by side 0 to 3 (left, top, right, bottom), like offsets; a byte side outside 0..3
     * throws ArrayIndexOutOfBoundsException.
     */
    int[] alignments;
    int[] offsets;

    public int getAlignment(byte side) {
        return this.alignments[side];
    }

    public int getOffset(byte side) {
        return this.offsets[side];
    }

    protected final void setBounds(Rectangle rect) {
        this.bounds.setRect(rect);
    }

    public void setAlignments(int left, int top, int right, int bottom) {
        this.alignments[0] = left;
        this.alignments[1] = top;
        this.alignments[2] = right;
        this.alignments[3] = bottom;
    }

    public void setOffsets(int left, int top, int right, int bottom) {
        this.offsets[0] = left;
        this.offsets[1] = top;
        this.offsets[2] = right;
        this.offsets[3] = bottom;
    }

    Rectangle bounds = new Rectangle(0, 0, 0, 0);

    public void setAlignment(byte side, int align) {
        this.alignments[side] = align;
    }

    public void setOffset(byte side, int offset) {
        this.offsets[side] = offset;
    }

    /**
     * Each side becomes its alignment's parent coordinate plus its offset, and right and bottom
     * are inclusive, hence the +1. Example: width 100, with left and right both HCENTER and
     * offsets -20 and 19, gives left 30, right 69 and width 40. Alignments are not checked against
     * the side, so VCENTER on the left side takes half the height. Values outside the six cases
     * count as 0.
     */
    public final void layout(Dimension parentSize) {
        int[] positions = new int[4];

        for (byte i = 0; i <= 3; i++) {
            int pos;
            switch (getAlignment(i)) {
                case Graphics.HCENTER:
                    pos = parentSize.width >> 1;
                    break;
                case Graphics.VCENTER:
                    pos = parentSize.height >> 1;
                    break;
                case Graphics.LEFT:
                    pos = 0;
                    break;
                case Graphics.RIGHT:
                    pos = parentSize.width - 1;
                    break;
                case Graphics.TOP:
                    pos = 0;
                    break;
                case Graphics.BOTTOM:
                    pos = parentSize.height - 1;
                    break;
                default:
                    pos = 0;
            }
            positions[i] = pos + getOffset(i);
        }
        int left = positions[0];
        int top = positions[1];
        int width = positions[2] - positions[0] + 1;
        int height = positions[3] - positions[1] + 1;
        this.bounds.setBounds(left, top, width, height);
    }

    {
        // LEFT, TOP, RIGHT and BOTTOM pin the sides to the parent edges, so with zero
        // offsets a 100x50 parent gives bounds 0,0,100,50.
        this.alignments = new int[]{Graphics.LEFT, Graphics.TOP, Graphics.RIGHT, Graphics.BOTTOM};
        this.offsets = new int[]{0, 0, 0, 0};
    }
}
