package layout;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.ui.Rectangle;
import unnamed.PhoneRunner;

/** Skin items painted into an image of the running MIDlet. */
@RunWith(PhoneRunner.class)
public class LayoutTest {

    /** The colour of ring `ring` of a 20 by 20 radial gradient from red to blue between the percentages. */
    private static int ring(int from, int to, int ring) {
        Polyline shape = new Polyline(2, (byte) 8);
        shape.addPoint(0xFFFF0000, from);
        shape.addPoint(0xFF0000FF, to);
        Image image = Image.createImage(20, 20);
        new ShapeBorder(shape, null).render(image.getGraphics(), new Rectangle(0, 0, 20, 20));
        int[] rgb = new int[1];
        // Samples the pixel at x = ring on the middle row, y 10.
        image.getRGB(rgb, 0, 1, ring, 10, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    @Test
    public void radialGradientRunsFromItsStartRing() {
        // 11 rings: 50 to 100 percent is rings 5 to 10, 50 to 60 percent ring 5 alone
        assertEquals(0xFF0000, ring(50, 100, 5));
        assertEquals(0x0000FF, ring(50, 100, 10));
        assertEquals(0x0000FF, ring(50, 60, 5));
    }

    @Test
    public void paddingSetOnBorderAndGroupKeepsTheBorderWidth() {
        ShapeBorder border = new ShapeBorder(null, new BorderStyle(0, 2, 0));
        border.setPadding(1, 1, 1, 1);
        // The left padding is the border width 2, not the 1 set.
        assertEquals(2, border.getPadding().left);
        Group group = Group.createStacked(2);
        group.add(border);
        group.setPadding(1, 1, 1, 1);
        // 3 is the 1 set on the group plus the border's 2.
        assertEquals(3, group.getPadding().left);
    }
}
