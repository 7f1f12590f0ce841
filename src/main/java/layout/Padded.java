package layout;

import app.ui.Padding;

/**
 * Base class for units whose padding includes a fixed inset on all sides.
 */
public abstract class Padded extends BaseItem {
	public abstract int getInset();

	/**
	 * @return The base padding, raised by the inset on all sides when
	 * 		visible.
	 */
	public final app.ui.Padding getPadding() {
		Padding r = super.getPadding();
		// Each side is raised to at least the inset, never lowered, so a larger base padding is
		// kept.
		if (visible) { int i = getInset(); r.setMax(i, i, i, i); }
		return r;
	}
}
