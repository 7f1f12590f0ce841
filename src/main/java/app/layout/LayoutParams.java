/*
 * Getters a layout reads for gravity, spacing size, orientation, wrapping and reversal.
 */
package app.layout;

import app.ui.Dimension;

public interface LayoutParams {
    public byte getGravity();
    public Dimension getSize();
    public boolean isHorizontal();
    public boolean isNoWrap();
    public boolean isReversed();
}
