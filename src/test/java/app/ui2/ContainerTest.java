/*
 * Drives Container and related panels under the phone test runner. Focus moves must skip children
 * that cannot take focus and reach through nested containers. Other tests cover key scrolling of
 * wide content, replacing a scroll bar, dragging a full-length thumb, ensureVisible across nested
 * scroll views, ListPanel painting under a top margin, LinkedScreen stacking on MainCanvas,
 * ScrollPanel padding taken from its title Drawable, and a timed DialogPanel closed by a key.
 * Helpers build parentless roots with fixed bounds, plain leaves, and children placed by
 * alignments and offsets.
 */
package app.ui2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.ui.Padding;
import app.ui.Point;
import app.ui.Rectangle;
import layout.Drawable;
import ixribex.microedition.midlet.XmlResources;
import unnamed.MainCanvas;
import unnamed.Phone;
import unnamed.PhoneRunner;

/** Containers: focus moves, key and nested scrolling, list painting, screen stacking. */
@RunWith(PhoneRunner.class)
public class ContainerTest {

    /** A container of the given size with no parent. */
    private static Container root(int width, int height) {
        Container c = new Container();
        c.setBounds(new Rectangle(0, 0, width, height));
        return c;
    }

    private static Component leaf(boolean focusable) {
        Component c = new Component();
        c.setFocusable(focusable);
        return c;
    }

    /** A child spanning rows top to bottom of its parent's content. */
    private static Component rows(int top, int bottom) {
        Component c = new Component();
        // The alignment codes are passed as they stand. The offsets give the row span, so
        // rows(400, 409) covers rows 400 to 409.
        c.setAlignments(4, 16, 8, 16);
        c.setOffsets(0, top, 0, bottom);
        return c;
    }

    @Test
    public void downAndUpSkipChildrenThatCannotTakeFocus() {
        Container c = root(100, 100);
        Component a = leaf(true), b = leaf(false), d = leaf(true);
        c.addChild(a);
        c.addChild(b);
        c.addChild(d);
        // Moving down lands on d and passes over b, which cannot take focus; moving back up passes
        // over b again to reach a.
        assertTrue(c.moveFocus(true, false));
        assertSame(d, c.current());
        assertTrue(c.moveFocus(false, false));
        assertSame(a, c.current());
    }

    @Test
    public void focusOfferedTwoLevelsDownGoesThroughTheDirectChild() {
        Container r = root(100, 100), m = new Container(), n = new Container();
        Component x = leaf(true), l = leaf(true);
        n.addChild(l);
        m.addChild(n);
        r.addChild(x);
        r.addChild(m);
        // Focus is set on l, two levels down inside m, and r.current() still reports l; a move up
        // from there reaches x, r's other child.
        assertTrue(r.setFocus(l));
        assertSame(l, r.current());
        assertTrue(r.moveFocus(false, false));
        assertSame(x, r.current());
    }

    @Test
    public void rightKeyScrollsWideContent() {
        Container c = root(100, 100);
        Component wide = new Component();
        wide.setOffsets(0, 0, 200, 0);
        c.addChild(wide);
        // fitView runs before the key press, and one RIGHT press then moves the horizontal offset
        // to 99.
        c.fitView();
        c.handleKeyPressed(Canvas.RIGHT);
        assertEquals(99, c.getOffsetX());
    }

    @Test
    public void horizontalBarHandedInTakesTheHorizontalAxis() {
        Container c = root(100, 100);
        ScrollBar vertical = c.getScrollBar(false), owned = c.getScrollBar(true), given = new ScrollBar(true);
        // Handing in a horizontal bar replaces only that axis: the vertical bar stays the same,
        // and the container stops listening to the bar it created.
        c.setScrollBar(true, given);
        assertSame(given, c.getScrollBar(true));
        assertSame(vertical, c.getScrollBar(false));
        assertFalse(owned.hasListener(c));
    }

    @Test
    public void thumbAsLongAsTheBarIsDraggedWithoutMoving() {
        ScrollBar bar = new ScrollBar(false);
        bar.setBounds(new Rectangle(0, 0, 5, 50));
        bar.setCount(10, true);
        // A thumb size range of 50 to 50 makes the thumb as long as the 50 high bar. A 20 pixel
        // drag is still reported as handled, but the index stays 0.
        bar.setThumbSizeRange(50, 50);
        // FocusManager hears the press and the drag before the bar does, each time.
        FocusManager.pointerPressed(2, 10);
        bar.pointerPressed(2, 10);
        FocusManager.pointerDragged(2, 30);
        assertTrue(bar.pointerDragged(2, 30));
        assertEquals(0, bar.getIndex());
    }

    @Test
    public void ensureVisibleWithTrickleLeavesOuterWhereTheTargetShows() {
        Container outer = root(100, 100), inner = new Container();
        inner.setOffsets(0, 0, 0, 200);               // 300 high in a 100 high view
        Component target = rows(400, 409);
        inner.addChild(target);
        inner.addChild(rows(990, 999));
        outer.addChild(inner);
        outer.fitView();
        // The byte 2 is passed as it stands. With the trickle flag set, inner scrolls to 400 while
        // outer keeps offset 0.
        inner.ensureVisible(target.getScreenBounds(), (byte) 2, true);
        assertEquals(400, inner.getOffsetY());
        assertEquals(0, outer.getOffsetY());         // the target is now at the top of both
    }

    @Test
    public void listUnderATopMarginPaintsFromItsFirstRow() {
        final Vector painted = new Vector();
        ListPanel list = new ListPanel(null, null) {
            public int getCount() {
                return 20;
            }

            protected void paintRow(Graphics g, int index, Rectangle rect) {
                painted.addElement(Integer.valueOf(index));
            }
        };
        list.setBounds(new Rectangle(0, 0, 100, 50));
        // With a 20 pixel top margin and 9 high rows, the first painted index must still be 0, so
        // the margin is not counted as scrolled rows.
        list.setMargin(0, 20, 0, 0);
        list.layout.setItemSize(100, 9);
        list.fitView();
        list.paintContent(Image.createImage(100, 50).getGraphics(), new Point());
        assertEquals(Integer.valueOf(0), painted.firstElement());
    }

    @Test
    public void screenShownAgainFromLowerInTheStackMovesToTheTop() {
        MainCanvas canvas = MainCanvas.getInstance();
        LinkedScreen under = canvas.getActivePanel(), a = new LinkedScreen(), b = new LinkedScreen();
        // Showing a again while b is above it moves a to the top; reading through getNext gives a,
        // then b, then the panel that was active at the start.
        a.showOn2(canvas);
        b.showOn2(canvas);
        a.showOn2(canvas);
        assertSame(a, canvas.getActivePanel());
        assertSame(b, a.getNext());
        assertSame(under, b.getNext());
        // The result is not checked; the call only has to return without throwing.
        a.getContentBounds();
    }

    @Test
    public void scrollPanelTakesTheGivenTitleDrawable() {
        final Padding p = Padding.empty();
        p.top = 3;
        ScrollPanel panel = new ScrollPanel(new Drawable() {
            public int getWidth() {
                return 0;
            }

            public int getHeight() {
                return 0;
            }

            public Padding getPadding() {
                return p;
            }

            public void render(Graphics g, Rectangle rect) {
            }
        }, null, 0);
        // The top padding of 3 comes from the title Drawable, not from the panel's own settings.
        assertEquals(3, panel.getPadding().top);
    }

    @Test
    public void timedDialogClosedByKeyLeavesTheNextDialogOpen() throws Exception {
        ScreenCanvas2 screen = (ScreenCanvas2) Phone.current();
        // The key press closes this dialog before its 2000 ms run out. The message dialog shown
        // next must still be open 2500 ms later, past the point when the first timer would have
        // ended.
        DialogPanel.showTimed(XmlResources.getString("SMS_sent"), 2000L);
        assertTrue(screen.getActivePanel() instanceof DialogPanel);
        Phone.press('5');
        assertTrue(!(screen.getActivePanel() instanceof DialogPanel));
        DialogPanel.showMessage(XmlResources.getString("wait"));
        Thread.sleep(2500);
        assertTrue(screen.getActivePanel() instanceof DialogPanel);
    }
}
