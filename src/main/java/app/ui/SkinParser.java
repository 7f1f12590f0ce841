/*
 * Builds named Drawable objects from skin XML and serves them by name. loadSkin parses the text
 * into an XmlNode tree, finds its resources element and sends each named child to the parse method
 * for its element type. parseLayer recurses into nested rectangles, images, patches and layers,
 * and parseImage and parsePatch read image streams from the MenuData set by loadSkin. Element and
 * attribute names are compared in the form produced by TextNormalizer.encode, and attribute values
 * pass through decode before being interpreted. Results go into the drawables table, which
 * getDrawable reads later.
 */
package app.ui;

import static text.TextNormalizer.decode;
import static text.TextNormalizer.encode;
import static app.ui.Range.inRange;

import java.util.Hashtable;

import ixribex.microedition.midlet.PersiaMidlet;
import attribute.Attribute;
import app.io.ByteSource;
import app.io.InputReader;
import app.io.MenuData;
import pullparser.XmlPullParser;
import app.xml.XmlBuilder;
import app.xml.XmlNode;
import layout.BaseItem;
import layout.BorderStyle;
import layout.Drawable;
import layout.Group;
import layout.ImagePaint;
import layout.NinePatch;
import layout.Polyline;
import layout.ShapeBorder;
import layout.SolidBorder;

public final class SkinParser
{
    /**
     * Maps each resource name attribute value to its parsed Drawable, and also holds entries added
     * with putDrawable.
     */
    private Hashtable drawables;
    /**
     * Image source for parseImage and parsePatch. It is set at the start of loadSkin and kept
     * afterwards.
     */
    private MenuData resources;

    public SkinParser()
    {
        drawables = new Hashtable(10);
    }

    /**
     * Returns the Drawable previously stored under the name, or null. A null name stores nothing
     * and returns null.
     */
    public final Drawable putDrawable(String name, Drawable d)
    {
        if (name == null)
            return null;
        return (Drawable) drawables.put(name, d);
    }

    /**
     * Tries the name as given first. Only when that misses does it look up the encoded form, so a
     * caller can pass either a stored key or its unencoded text.
     */
    public final Drawable getDrawable(String name)
    {
        if (name != null)
            return (Drawable) (drawables.get(name) == null ? drawables.get(encode(name)) : drawables.get(name));
        return null;
    }

    /**
     * Parses a hex value and forces the top byte to ff, so "FF0000" becomes 0xFFFF0000. A missing
     * or unparsable attribute gives 0xFFFFFF with a zero top byte. Callers such as parsePatch can
     * therefore tell "absent" apart from an explicit "FFFFFF", which gives 0xFFFFFFFF.
     */
    private static int toColor(Attribute attr)
    {
        if (attr == null)
            return 0xFFFFFF;
        try
        {
            return 0xff000000 | Integer.parseInt(decode(attr.getValue()), 16);
        }
        catch (NumberFormatException e)
        {
            return 0xFFFFFF;
        }
    }

    /**
     * A missing attribute or a non-decimal value gives 0.
     */
    private static int toInt(Attribute attr)
    {
        if (attr == null)
            return 0;
        try
        {
            return Integer.parseInt(decode(attr.getValue()));
        }
        catch (NumberFormatException e)
        {
            return 0;
        }
    }

    /**
     * Expects "x;y" with a non-empty x part, since pos must be above 0: "4;6" gives (4,6). No ';',
     * a leading ';' or a non-numeric part gives null.
     */
    private static Point toPoint(Attribute attr)
    {
        if (attr == null)
            return null;
        final String s = decode(attr.getValue()).toLowerCase();
        final int pos = s.indexOf(";");
        if (pos > 0)
        {
            try
            {
                return new Point(Integer.parseInt(s.substring(0, pos)), Integer.parseInt(s.substring(pos + 1, s.length())));
            }
            catch (NumberFormatException e)
            {
            }
        }
        return null;
    }

    /**
     * Any exception from getChild is turned into null, so callers treat it as an absent child.
     */
    private static XmlNode findNode(XmlNode element, String name)
    {
        try
        {
            return element.getChild(name);
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * Returns null unless the node is a rectangle element. The defaults are corner radii 0, fill
     * 0xFFFFFF and no stroke.
     */
    private BaseItem parseRectangle(XmlNode node)
    {
        if (node.getName().equals(encode("rectangle")))
        {
            XmlNode child;
            int cornerX = 0, cornerY = 0, color = 0xFFFFFF;
            BorderStyle border = null;
            Polyline shape = null;
            Attribute attr;

            if ((child = findNode(node, encode("corner"))) != null)
            {
                cornerX = toInt(child.getAttribute(encode("arcWidth")));
                cornerY = toInt(child.getAttribute(encode("arcHeight")));
            }
            if ((child = findNode(node, encode("stroke"))) != null)
            {
                // stroke style: 1 = dotted, 0 = solid
                border = new BorderStyle(toColor(child.getAttribute(encode("color"))), toInt(child.getAttribute(encode("width"))), (attr = child.getAttribute(encode("style"))) != null && decode(attr.getValue()).toLowerCase().equals("dotted") ? 1 : 0);
            }
            if ((child = findNode(node, encode("solid"))) != null)
            {
                color = toColor(child.getAttribute(encode("color")));
            }
            // When a gradient child is present, the result is a ShapeBorder and the solid color
            // parsed above goes unused.
            if ((child = findNode(node, encode("gradient"))) != null)
            {
                // gradient type: 2 = radial, 1 = linear
                final int type = (attr = child.getAttribute(encode("type"))) != null && decode(attr.getValue()).toLowerCase().equals("radial") ? 2 : 1;
                byte at;
                // Any unknown direction, or none at all, falls back to 8, the same code as "down".
                // The hcenter and vcenter codes equal left|right (1|4 = 5) and up|down (2|8 = 10).
                if ((attr = child.getAttribute(encode("direction"))) != null)
                {
                    String s = decode(attr.getValue()).toLowerCase();
                    if (s.equals("left"))
                        at = 1;
                    else if (s.equals("up"))
                        at = 2;
                    else if (s.equals("right"))
                        at = 4;
                    else if (s.equals("down"))
                        at = 8;
                    else if (s.equals("hcenter"))
                        at = 5;
                    else if (s.equals("vcenter"))
                        at = 10;
                    else
                        at = 8;
                }
                else
                    at = 8;
                shape = new Polyline(type, at);
                // Only children named step become color stops. They are added in document order
                // with their pos value, which defaults to 0.
                for (int i = 0; i < child.getChildCount(); ++i)
                {
                    XmlNode dot;
                    if ((dot = child.getChildAt(i)) != null && dot.getName().equals(encode("step")))
                    {
                        shape.addPoint(toColor(dot.getAttribute(encode("color"))), toInt(dot.getAttribute(encode("pos"))));
                    }
                }
            }
            final BaseItem item = shape != null ? new ShapeBorder(shape, border) : (BaseItem) new SolidBorder(color, border, cornerX, cornerY);
            if ((child = findNode(node, encode("padding"))) != null)
            {
                item.setPadding(toInt(child.getAttribute(encode("left"))), toInt(child.getAttribute(encode("top"))), toInt(child.getAttribute(encode("right"))), toInt(child.getAttribute(encode("bottom"))));
            }
            return item;
        }
        return null;
    }

    /**
     * Returns null unless the node is a layer element. type="nested" gives a stacked group, and
     * any other or missing type gives an overlay group.
     */
    private BaseItem parseLayer(XmlNode node)
    {
        if (node.getName().equals(encode("layer")))
        {
            XmlNode child;
            Group group;
            Attribute attr;
            String name;

            if ((attr = node.getAttribute(encode("type"))) != null && decode(attr.getValue()).toLowerCase().equals("nested"))
            {
                group = Group.createStacked(2);
            }
            else
                group = Group.createOverlay(2);
            // Child element names are decoded before they are compared. Unknown element names are
            // skipped, and an item child adds its raw name attribute value as text only when the
            // attribute exists.
            for (int i = 0; i < node.getChildCount(); ++i)
            {
                if ((child = node.getChildAt(i)) != null)
                {
                    if ((name = decode(child.getName())).equals("rectangle"))
                        group.add(parseRectangle(child));
                    else if (name.equals("layer"))
                        group.add(parseLayer(child));
                    else if (name.equals("image"))
                        group.add(parseImage(child));
                    else if (name.equals("patch"))
                        group.add(parsePatch(child));
                    else if (name.equals("item"))
                    {
                        if ((attr = child.getAttribute(encode("name"))) != null)
                            group.addText(attr.getValue());
                    }
                }
            }
            if ((child = findNode(node, encode("padding"))) != null)
            {
                group.setPadding(toInt(child.getAttribute(encode("left"))), toInt(child.getAttribute(encode("top"))), toInt(child.getAttribute(encode("right"))), toInt(child.getAttribute(encode("bottom"))));
            }
            return group;
        }
        return null;
    }

    /**
     * Returns null when the node is not an image element, when the index is outside
     * 0..getEntryCount()-1 (a missing index reads as 0), when resources is unset, or when the
     * stream image fails to load.
     */
    private BaseItem parseImage(XmlNode node)
    {
        if (node.getName().equals(encode("image")))
        {
            AbstractImage src = null;
            XmlNode child;
            final int id = toInt(node.getAttribute(encode("index")));
            if (resources != null && inRange(id, 0, resources.getEntryCount() - 1))
                src = new StreamImage(resources.getEntryStream(id));
            int trans = 0;
            if (src != null && src.ensureImage())
            {
                Attribute attr;
                // An unknown trans value leaves trans at 0, which matches the lcdui Sprite
                // constant TRANS_NONE, so no transformed copy is made.
                if ((attr = node.getAttribute(encode("trans"))) != null)
                {
                    final String s = decode(attr.getValue()).toLowerCase();
                    if (s.equals("rot90"))
                        trans = javax.microedition.lcdui.game.Sprite.TRANS_ROT90;
                    else if (s.equals("rot180"))
                        trans = javax.microedition.lcdui.game.Sprite.TRANS_ROT180;
                    else if (s.equals("rot270"))
                        trans = javax.microedition.lcdui.game.Sprite.TRANS_ROT270;
                    else if (s.equals("mirror"))
                        trans = javax.microedition.lcdui.game.Sprite.TRANS_MIRROR;
                    else if (s.equals("mirror_rot90"))
                        trans = javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT90;
                    else if (s.equals("mirror_rot180"))
                        trans = javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT180;
                    else if (s.equals("mirror_rot270"))
                        trans = javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT270;
                }
                // Copies the whole loaded image with the transform applied and wraps the copy as
                // the new source.
                if (trans != 0)
                    src = new StreamImage(javax.microedition.lcdui.Image.createImage(src.getImage(), 0, 0, src.getWidth(), src.getHeight(), trans));
                final int background = toColor(node.getAttribute(encode("background")));
                final int anchor;
                if ((attr = node.getAttribute(encode("anchor"))) == null)
                    anchor = 0;
                else
                {
                    // Matching is by substring, so a value such as "top left" sets both flags.
                    // Only the first test assigns, and every later one ORs its flag in, so any
                    // combination of the six words adds up.
                    final String s = decode(attr.getValue()).toLowerCase();
                    int a = 0;
                    if (s.indexOf("left") >= 0)
                        a = javax.microedition.lcdui.Graphics.LEFT;
                    if (s.indexOf("top") >= 0)
                        a |= javax.microedition.lcdui.Graphics.TOP;
                    if (s.indexOf("right") >= 0)
                        a |= javax.microedition.lcdui.Graphics.RIGHT;
                    if (s.indexOf("bottom") >= 0)
                        a |= javax.microedition.lcdui.Graphics.BOTTOM;
                    if (s.indexOf("hcenter") >= 0)
                        a |= javax.microedition.lcdui.Graphics.HCENTER;
                    if (s.indexOf("vcenter") >= 0)
                        a |= javax.microedition.lcdui.Graphics.VCENTER;
                    anchor = a;
                }
                // paint mode: 2 = tile, 1 = stretch, 0 = plain
                final int mode;
                if ((attr = node.getAttribute(encode("mode"))) != null)
                {
                    final String s = decode(attr.getValue()).toLowerCase();
                    if (s.equals("tile"))
                        mode = 2;
                    else if (s.equals("stretch"))
                        mode = 1;
                    else
                        mode = 0;
                }
                else
                    mode = 0;
                final ImagePaint paint;
                switch (mode)
                {
                case 2:
                    int tile = 0;
                    // Each test is an exact match against the full value, so at most one tile bit
                    // is set. Any other word leaves tile at 0.
                    if ((attr = node.getAttribute(encode("tile"))) == null)
                        tile = 0;
                    else
                    {
                        String s;
                        s = decode(attr.getValue()).toLowerCase();
                        if (s.equals("vertical"))
                            tile |= 1;
                        if (s.equals("horizontal"))
                            tile |= 2;
                        if (s.equals("overlap"))
                            tile |= 4;
                        if (s.equals("vmirror"))
                            tile |= 8;
                        if (s.equals("hmirror"))
                            tile |= 0x10;
                    }
                    // The cast holds because src is only ever assigned a StreamImage in this
                    // method.
                    paint = ImagePaint.createTiled((StreamImage) src, background, anchor, tile);
                    break;
                case 1:
                    paint = ImagePaint.createStretched(src, background, anchor);
                    break;
                default:
                    paint = ImagePaint.createAt(src, background, anchor);
                }
                if ((child = findNode(node, encode("padding"))) != null)
                {
                    paint.setPadding(toInt(child.getAttribute(encode("left"))), toInt(child.getAttribute(encode("top"))), toInt(child.getAttribute(encode("right"))), toInt(child.getAttribute(encode("bottom"))));
                }
                return paint;
            }
        }
        return null;
    }

    /**
     * Splits one image into a 3x3 grid. cutPoint1 gives the left and top cut lines, and cutPoint2
     * gives the right and bottom ones. For a 30x30 image cut at 10;10 and 20;20, every piece is
     * 10x10. A missing or unreadable cut point, or a bad index, gives null.
     */
    private Drawable parsePatch(XmlNode node)
    {
        if (node.getName().equals(encode("patch")))
        {
            AbstractImage src = null;
            XmlNode child;
            final int id = toInt(node.getAttribute(encode("index")));
            if (resources != null && inRange(id, 0, resources.getEntryCount() - 1))
                src = new StreamImage(resources.getEntryStream(id));
            if (src != null)
            {
                final Point cp1 = toPoint(node.getAttribute(encode("cutPoint1")));
                final Point cp2 = toPoint(node.getAttribute(encode("cutPoint2")));
                final int clr = toColor(node.getAttribute(encode("centerColor")));
                if (cp1 != null && cp2 != null)
                {
                    final BaseItem item;
                    final int left = cp1.x, top = cp1.y, right = cp2.x, bottom = cp2.y;
                    // A centerColor attribute that is absent or unparsable reads as 0xFFFFFF, so
                    // the center piece is then taken from the image.
                    if (clr != 0xFFFFFF)
                    {
                        // center piece is filled with the color instead of an image
                        item = NinePatch.createWithAnimation(new ClippedImage(src, new Rectangle(0, 0, left, top)),
                                                             new ClippedImage(src, new Rectangle(left, 0, right - left, top)),
                                                             new ClippedImage(src, new Rectangle(right, 0, src.getWidth() - right, top)),
                                                             new ClippedImage(src, new Rectangle(0, top, left, bottom - top)),
                                                             clr,
                                                             new ClippedImage(src, new Rectangle(right, top, src.getWidth() - right, bottom - top)),
                                                             new ClippedImage(src, new Rectangle(0, bottom, left, src.getHeight() - bottom)),
                                                             new ClippedImage(src, new Rectangle(left, bottom, right - left, src.getHeight() - bottom)),
                                                             new ClippedImage(src, new Rectangle(right, bottom, src.getWidth() - right, src.getHeight() - bottom))
                        );
                    }
                    else
                        item = NinePatch.create(new ClippedImage(src, new Rectangle(0, 0, left, top)),
                                                new ClippedImage(src, new Rectangle(left, 0, right - left, top)),
                                                new ClippedImage(src, new Rectangle(right, 0, src.getWidth() - right, top)),
                                                new ClippedImage(src, new Rectangle(0, top, left, bottom - top)),
                                                new ClippedImage(src, new Rectangle(left, top, right - left, bottom - top)),
                                                new ClippedImage(src, new Rectangle(right, top, src.getWidth() - right, bottom - top)),
                                                new ClippedImage(src, new Rectangle(0, bottom, left, src.getHeight() - bottom)),
                                                new ClippedImage(src, new Rectangle(left, bottom, right - left, src.getHeight() - bottom)),
                                                new ClippedImage(src, new Rectangle(right, bottom, src.getWidth() - right, src.getHeight() - bottom))
                        );
                    if ((child = findNode(node, encode("padding"))) != null)
                    {
                        item.setPadding(toInt(child.getAttribute(encode("left"))), toInt(child.getAttribute(encode("top"))), toInt(child.getAttribute(encode("right"))), toInt(child.getAttribute(encode("bottom"))));
                    }
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * resources is stored before parsing so that the parse methods can load images. Without a
     * resources element, nothing is registered. Children whose name attribute is missing or empty,
     * and children of unknown type, are skipped. A later entry with the same name replaces an
     * earlier one. Any exception is reported through PersiaMidlet.showError, and entries stored
     * before it stay registered.
     */
    public final void loadSkin(String text, MenuData resources)
    {
        final InputReader in = new InputReader(new ByteSource(text));
        this.resources = resources;
        try
        {
            final XmlPullParser parser = new XmlPullParser(in);
            final XmlBuilder node = new XmlBuilder();
            node.parse(parser);
            final XmlNode resData;
            final String attrName = encode("name");

            if ((resData = findNode(node, encode("resources"))) == null)
                return;
            for (int i = 0; i < resData.getChildCount(); ++i)
            {
                final XmlNode res;
                if ((res = resData.getChildAt(i)) != null)
                {
                    final Attribute aName = res.getAttribute(attrName);
                    if (aName == null || aName.getValue().length() <= 0)
                        continue;
                    Drawable draw = null;
                    final String type = decode(res.getName());
                    if (type.equals("rectangle"))
                        draw = parseRectangle(res);
                    else if (type.equals("layer"))
                        draw = parseLayer(res);
                    else if (type.equals("image"))
                        draw = parseImage(res);
                    else if (type.equals("patch"))
                        draw = parsePatch(res);
                    if (draw != null)
                        putDrawable(aName.getValue(), draw);
                }
            }
        }
        catch (Exception e)
        {
            PersiaMidlet.showError("XMLParser", e);
        }
    }
}
