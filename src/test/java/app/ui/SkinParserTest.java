/*
 * Tests the skin image path. An undecodable StreamImage reports that it has no image. A 3 by 3
 * PNG, packed as the single entry of a MenuData archive, is drawn by the skin's patch drawable.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import app.io.MemoryInputStream;
import app.io.MenuData;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import javax.imageio.ImageIO;
import javax.microedition.lcdui.Image;
import org.junit.Test;
import org.junit.runner.RunWith;
import unnamed.PhoneRunner;

@RunWith(PhoneRunner.class)
public class SkinParserTest {

    @Test
    public void undecodableStreamImageReportsNoImage() {
        // Three bytes form no image format, so ensureImage returns false.
        assertFalse(new StreamImage(new ByteArrayInputStream(new byte[] {1, 2, 3})).ensureImage());
    }

    @Test
    public void patchDrawnAtItsImageSizeKeepsTheLastColumnAndRow() throws Exception {
        BufferedImage png = new BufferedImage(3, 3, BufferedImage.TYPE_INT_RGB);
        // Only pixel 8, the bottom-right one at (2,2), gets 0xCC3333; the other eight get
        // 0x3366CC.
        for (int i = 0; i < 9; i++)
            png.setRGB(i % 3, i / 3, i < 8 ? 0x3366CC : 0xCC3333);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(new byte[8]);                         // MenuData header: one entry and its size
        ImageIO.write(png, "png", b);
        byte[] data = b.toByteArray();
        // Entry count 1 goes in byte 0, and the PNG's length, little-endian, goes in bytes 4 and
        // 5, after the 8 header bytes.
        data[0] = 1;
        data[4] = (byte) (data.length - 8);
        data[5] = (byte) (data.length - 8 >> 8);
        SkinParser skin = new SkinParser();
        skin.loadSkin("/files/skin-patch.xml", new MenuData(new MemoryInputStream(data)));
        Image shot = Image.createImage(3, 3);
        skin.getDrawable("p").render(shot.getGraphics(), new Rectangle(0, 0, 3, 3));
        int[] rgb = new int[1];
        // Pixel (2,2) of the 3 by 3 shot must still show the image's last column and row,
        // 0xCC3333.
        shot.getRGB(rgb, 0, 3, 2, 2, 1, 1);
        assertEquals(0xCC3333, rgb[0] & 0xFFFFFF);
    }
}
