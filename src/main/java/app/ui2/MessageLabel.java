/*
 * Draws an optional text inside a label with the set wrap spacing, alignment and style, and can
 * pass text that overflows its bounds to a scrolling animator. The alignment, wrap, style and
 * title setters, and layout-change and hide notifications, all call reset. Reset cancels any
 * running animation and repaints, so the next paint lays the text out again and decides afresh
 * whether to scroll. The animator is created only once scrolling is turned on.
 */
package app.ui2;

import app.ui.Point;
import app.ui.Rectangle;
import javax.microedition.lcdui.Graphics;
import textflow.Spacing;
import textflow.TextFlow;
import textflow.TextStyle;

public final class MessageLabel extends Label {

	private boolean scrolling = false;
	byte alignment = 4;
	String title;
	private ScrollAnimator marquee;
	Spacing wrap = Spacing.DEFAULT;
	TextStyle style = TextStyle.DEFAULT;

	protected final void onLayoutChanged() {
		super.onLayoutChanged();
		this.reset();
	}

	protected final void hideNotify() {
		super.hideNotify();
		this.reset();
	}

	public final void setAlignment(byte alignment) {
		this.alignment = alignment;
		this.reset();
	}

	public final void setWrap(Spacing wrap) {
		this.wrap = wrap;
		this.reset();
	}

	public final void setStyle(TextStyle style) {
		this.style = style;
		this.reset();
	}

	public final void setTitle(String title) {
		// An equal non-null title skips the reset; setting null always resets.
		if (title != null && title.equals(this.title)) {
			return;
		}
		this.title = title;
		this.reset();
	}

	private void reset() {
		if (this.marquee != null) {
			this.marquee.cancel();
		}
		this.repaintBounds();
	}

	public final void setScrolling(boolean scrolling) {
		// The marquee is created on first use.
		this.scrolling = scrolling;
		if (this.scrolling && this.marquee == null) {
			this.marquee = new ScrollAnimator((byte) 2);
		}
	}

	protected final void paintContent(Graphics graphics, Point offset) {
		super.paintContent(graphics, offset);
		if (this.title != null && this.title.length() > 0) {
			Rectangle bounds;
			(bounds = this.getClipBounds()).translateBy(offset);
			// While the animator runs it draws the text itself, so the static layout is skipped
			// until a reset cancels it.
			if (this.marquee != null && this.marquee.isRunning()) {
				this.marquee.paint(graphics);
			} else {
				TextFlow flow = TextFlow.layoutAndDrawWithPadding(
						graphics, this.title, bounds, this.wrap, this.alignment, this.style
				);
				if (this.scrolling && flow != null) {
					// Text that does not fit is handed to the marquee, which scrolls it
					if (!this.wrap.enabled && flow.getLayout().width > bounds.width) {
						// Unwrapped text wider than the bounds is laid out again as a single line
						// at the bounds width, aligned by its reading direction, for a sideways
						// scroll.
						TextFlow scrollFlow = TextFlow.createWithAlign(
								this.title, bounds.width, (byte) 0,
								flow.isReversed() ? (byte) 2 : (byte) 1, this.style, false
						);
						int savedBottom = bounds.getBottom();
						// Centres that line vertically, because the subtraction binds before the
						// shift: with a height of 30 and a line height of 14, y moves down by (30
						// - 14) >> 1 = 8.
						bounds.y += bounds.height - scrollFlow.getLayout().height >> 1;
						// Height is recomputed from the saved bottom, so the area still ends at
						// the original bottom edge.
						bounds.height = savedBottom - bounds.y + 1;
						this.marquee.start(
								this.getRootContainer(), scrollFlow, bounds,
								scrollFlow.isReversed() ? (byte) 4 : (byte) 1
						);
					} else if (flow.getLayout().height > bounds.height) {
						// Text taller than the bounds reuses the flow just drawn and scrolls in a
						// different mode.
						this.marquee.start(this.getRootContainer(), flow, bounds, (byte) 2);
					}
				}
			}
		}
	}

	public MessageLabel() {
		this.title = null;
		this.marquee = null;
		// Labels never take the focus.
		this.setFocusable(false);
	}
}
