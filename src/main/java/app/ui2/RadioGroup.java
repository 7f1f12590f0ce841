/*
 * Groups toggle buttons inside a rounded grey frame with a title set into its top edge. Adding a
 * child gives each toggle button a link to this group and toggles it when no button of the group
 * is toggled yet. A type 7 event from a child button clears every button, toggles that child, and
 * reports the change as the group's own event 7 before the superclass sees the child event.
 * Painting draws the title first, then the frame in four clipped passes that leave a gap around
 * it, and finally the children.
 */
package app.ui2;

import app.store.ListenerRegistry;
import app.ui.Color;
import app.ui.Point;
import app.ui.Rectangle;
import app.event.ChildEventListener;
import java.util.Enumeration;
import javax.microedition.lcdui.Graphics;
import textflow.TextFlow;
import textflow.TextStyle;
import unnamed.LayoutHelper;

public final class RadioGroup extends Container implements ChildEventListener {

	private String title;
	private TextStyle style = TextStyle.DEFAULT;

	public final void addChild(Component child) {
		super.addChild(child);
		if (child instanceof ToggleButton) {
			ToggleButton added = (ToggleButton) child;
			// The link is set before the scan below, which also sees this button because it is
			// already added.
			added.setGroup(this);
			Enumeration enumeration;
			ToggleButton toggledButton;
			// The first button added to a group without a toggled one becomes toggled
			for (enumeration = this.items(), toggledButton = null; enumeration.hasMoreElements(); ) {
				Object candidate;
				if ((candidate = enumeration.nextElement()) instanceof ToggleButton) {
					ToggleButton button = (ToggleButton) candidate;
					if (button.toggled) {
						toggledButton = button;
						break;
					}
				}
			}
			// When the added button already came toggled, the scan finds it and nothing changes.
			if (toggledButton == null) {
				added.setToggled(true);
			}
		}
	}

	public final void onChildEvent(Component child, int eventType, int detail) {
		// Returns early, without reaching the superclass either, when the registry holds a
		// listener matching this child and event type.
		if (ListenerRegistry.getInstance().hasListenerMatching(child, eventType)) {
			return;
		}
		switch (eventType) {
			case 7:
				// Toggling one button clears all other buttons of the group
				if (child instanceof ToggleButton && child.parent == this) {
					// The child stays entered in the registry while the buttons are changed and is
					// removed afterwards, so every setToggled call below runs with that entry
					// present.
					ListenerRegistry.getInstance().addListener(child, -1);
					for (Enumeration enumeration = this.items(); enumeration.hasMoreElements(); ) {
						Object item;
						if ((item = enumeration.nextElement()) instanceof ToggleButton) {
							((ToggleButton) item).setToggled(false);
						}
					}
					((ToggleButton) child).setToggled(true);
					ListenerRegistry.getInstance().removeListener(child);
					// The change is reported once, after the new state is in place.
					this.notifyEvent(7);
				}
				break;
			default:
				break;
		}
		super.onChildEvent(child, eventType, detail);
	}

	protected final void paintContent(Graphics graphics, Point offset) {
		// The caller's clip is saved so that each frame part can start from it and it can be
		// restored at the end.
		Rectangle previousClip = LayoutHelper.clipOf(graphics);
		Rectangle bounds;
		(bounds = this.getClipBounds()).translateBy(offset);
		LayoutHelper.clipToRect(graphics, bounds);
		Rectangle titleClip = new Rectangle(bounds);
		// Keeps the title 10 pixels in from the left and right edges.
		titleClip.shrinkEdges(10, 0, 10, 0);
		// Lays out and draws the title, then sizes a rectangle to its preferred width inside the
		// inset area, with the flag chosen by the reading direction.
		Rectangle titleRect = Rectangle.alignSize(titleClip,
				TextFlow.layoutAndDraw(
						graphics, this.title, titleClip, this.isReversed() ? (byte) 2 : (byte) 1,
						this.style, false, 16
				).getPreferredWidth(), (this.isReversed() ? 8 : 4) | 0x10
		);
		// Widens the title rectangle horizontally by 4, forming the gap the frame leaves around
		// the text.
		titleRect.inflate(4, 0);
		// Lowers the frame top by half the font height so its top line runs through the title; for
		// example, a 16-pixel font moves it down 8.
		bounds.shrinkEdges(0, this.style.getFont().getHeight() / 2, 0, 0);
		// The frame is drawn in four clipped parts so that it leaves a gap around the title
		LayoutHelper.setClipToRect(graphics, previousClip);
		// Top part: from the frame top down to the top of the title rectangle.
		graphics.clipRect(bounds.x, bounds.y, bounds.width, titleRect.y - bounds.y + 1);
		LayoutHelper.drawRoundRectOutline(graphics, bounds, 8, 8, Color.GRAY, 0);
		LayoutHelper.setClipToRect(graphics, previousClip);
		// Bottom part: from the bottom of the title rectangle to the bottom of the frame.
		graphics.clipRect(bounds.x, titleRect.getBottom(), bounds.width, bounds.getBottom() - titleRect.getBottom() + 1);
		LayoutHelper.drawRoundRectOutline(graphics, bounds, 8, 8, Color.GRAY, 0);
		LayoutHelper.setClipToRect(graphics, previousClip);
		// Left and right parts take the full height on each side of the title, so the four parts
		// together cover all of the frame except the title rectangle.
		graphics.clipRect(bounds.x, bounds.y, titleRect.x - bounds.x + 1, bounds.height);
		LayoutHelper.drawRoundRectOutline(graphics, bounds, 8, 8, Color.GRAY, 0);
		LayoutHelper.setClipToRect(graphics, previousClip);
		graphics.clipRect(
				titleRect.getRight(), bounds.y, bounds.getRight() - titleRect.getRight() + 1, bounds.height
		);
		LayoutHelper.drawRoundRectOutline(graphics, bounds, 8, 8, Color.GRAY, 0);
		// Restores the caller's clip before the children paint.
		LayoutHelper.setClipToRect(graphics, previousClip);
		super.paintContent(graphics, offset);
	}

	public final void setStyle(TextStyle style) {
		this.style = style;
		// A new style also moves the frame, since its font height sets the frame offset.
		this.repaintBounds();
	}

	public final void setTitle(String title) {
		this.title = title;
		this.repaintBounds();
	}
}
