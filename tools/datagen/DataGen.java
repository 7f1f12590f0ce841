// Data-file generator: writes the MIDlet's /files/datNNNN.psd resources from the readable
// sources in tools/datagen/content, in the formats the app's readers take (app.io.MenuData,
// text.TextNormalizer, textflow.TextFont, document.TextDocument, config.ConfigFile, the XML readers).
// Run from the project root:  java tools/datagen/DataGen.java tools/datagen/content src/main/resources/files
// Images are blank single-colour placeholders; the bitmap fonts are drawn from DejaVu Sans.
import java.awt.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.text.Normalizer;
import java.util.*;
import java.util.List;
import javax.imageio.ImageIO;

public class DataGen {
    static final String FONT = "/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf";
    static String alphabet;
    static Path in, out;

    public static void main(String[] args) throws Exception {
        in = Paths.get(args.length > 0 ? args[0] : "tools/datagen/content");
        out = Paths.get(args.length > 1 ? args[1] : "src/main/resources/files");
        Files.createDirectories(out);
        alphabet = buildAlphabet();
        write(1, alphabetFile());
        Font base = Font.createFont(Font.TRUETYPE_FONT, new File(FONT));
        // files 2..9, line heights 3 px apart: secondary (n) fits the primary (n+2) item height
        for (int k = 0; k < 8; k++) write(2 + k, fontFile(base, 11 + 3 * k));
        write(10, inputMode("input_farsi.txt"));
        write(11, inputMode("input_english.txt"));
        write(12, inputMode("input_farsi.txt"));               // Nokia devices: same layouts
        write(13, inputMode("input_english.txt"));
        write(14, xml("menus.xml"));
        String[] lang = {"fa", "ar", "en"};
        for (int l = 0; l < 3; l++) {
            write(15 + l, xml("strings_" + lang[l] + ".xml"));
            write(18 + l, xml("owner_" + lang[l] + ".xml"));
            write(21 + l, xml("program_" + lang[l] + ".xml"));
            write(24 + l, xml("help_" + lang[l] + ".xml"));
        }
        // size classes by the smaller screen side: < 250, < 350, else
        int[][] splash = {{240, 320, 120, 40}, {360, 480, 160, 50}, {480, 800, 240, 70}};
        int[] icon = {32, 48, 64}, small = {12, 16, 24}, thumb = {8, 10, 14};
        for (int c = 0; c < 3; c++) {
            int[] s = splash[c];
            write(28 + c, archive(png(s[0], s[1], 0xFFE8ECE8), png(s[2], s[3], 0xFF4F6F9F),
                    png(s[0], s[1], 0xFFE8ECE8), png(8, 8, 0x80A9AEAA)));
            byte[][] icons = new byte[6][];
            for (int i = 0; i < 6; i++) icons[i] = png(icon[c], icon[c], 0xFF5F7FAF);
            write(31 + c, archive(icons));
            int t = thumb[c], m = small[c];
            write(35 + c, archive(png(t, 2 * t, 0xFF808080),   // 0 scroll_thumb
                    png(m, m, 0xFF606060), png(m, m, 0xFF606060),    // 1 left, 2 right
                    png(m, m, 0xFF606060),                          // 3 lens
                    png(m / 2, m / 2, 0xFF404040),                  // 4 tree bullet
                    png(m, m, 0xFF404040), png(m, m, 0xFF808080),   // 5 expanded, 6 collapsed
                    png(m, m, 0xFF606060),                          // 7 keyboard
                    png(m, m, 0xFFFFFFFF), png(m, m, 0xFF404040))); // 8 radio_empty, 9 radio_full
        }
        write(38, lines("settings.txt", "\r\n"));
        write(39, xml("skin.xml"));
        write(40, archive(sections("contents.xml")));
        book(41, "book1.xml");
        book(44, "book2.xml");
        Files.write(out.resolve("picture.png"), png(48, 32, 0xFF9FAFBF));
    }

    static String buildAlphabet() {
        StringBuilder a = new StringBuilder();
        for (char c = 0; c < 0x80; c++) a.append(c);
        for (char c = 0x0621; c <= 0x063A; c++) a.append(c);
        for (char c = 0x0640; c <= 0x0652; c++) a.append(c);
        a.append("\u067E\u0686\u0698\u06A9\u06AF\u06CC\u060C\u061B\u061F\u00AB\u00BB\uFD3E\uFD3F\u200C\u200D\u200E\u200F");
        for (char c = 0x06F0; c <= 0x06F9; c++) a.append(c);
        for (char c = 0xE000; a.length() < 256; c++) a.append(c);   // unused padding
        return a.toString();
    }

    static boolean arabicLetter(char c) {
        return (c >= 0x0621 && c <= 0x064A) || "\u067E\u0686\u0698\u06A9\u06AF\u06CC".indexOf(c) >= 0;
    }

    static byte[] alphabetFile() {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        u16(b, alphabet.length());
        for (char c : alphabet.toCharArray()) {
            int f0 = 0, f1 = 0, f2 = 0;
            if (c == ' ') f0 = 0x48;                                  // stretchable + line break
            else if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) f1 = 1;
            else if ((c >= '0' && c <= '9') || (c >= 0x06F0 && c <= 0x06F9)) f1 = 3;
            else if (arabicLetter(c) || c == 0x0640) f1 = 2;
            else if (c >= 0x064B && c <= 0x0652) f2 = 2;             // harakat
            u16(b, c); u16(b, f0); u16(b, f1); u16(b, f2);
        }
        return b.toByteArray();
    }

    /** Font layout of textflow.TextFont: kerning table, glyph table, PNG sprite. */
    static byte[] fontFile(Font base, int height) throws IOException {
        BufferedImage probe = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
        Font font = base;
        FontMetrics fm = null;
        for (int em = height; em > 4; em--) {      // largest size whose line fits the height
            fm = probe.createGraphics().getFontMetrics(font = base.deriveFont((float) em));
            if (fm.getAscent() + fm.getDescent() <= height) break;
        }
        int baseline = fm.getAscent() + (height - fm.getAscent() - fm.getDescent()) / 2;
        Map<Character, int[]> shapes = new HashMap<>();          // base char -> code point per form
        for (int cp = 0xFB50; cp <= 0xFEFF; cp++) {
            String name = Character.getName(cp);
            String nf = Normalizer.normalize(String.valueOf((char) cp), Normalizer.Form.NFKC);
            if (name == null || nf.length() != 1 || alphabet.indexOf(nf.charAt(0)) < 0 || !font.canDisplay(cp)) continue;
            int form = name.endsWith("FINAL FORM") ? 1 : name.endsWith("INITIAL FORM") ? 2 : name.endsWith("MEDIAL FORM") ? 3 : -1;
            if (form > 0) shapes.computeIfAbsent(nf.charAt(0), k -> new int[]{-1, -1, -1, -1})[form] = cp;
        }
        List<String> glyphs = new ArrayList<>();
        List<Integer> widths = new ArrayList<>();
        glyphs.add(""); widths.add(0);                                 // glyph 0: invisible
        int[][] kern = new int[alphabet.length()][4];
        for (int i = 0; i < alphabet.length(); i++) {
            char c = alphabet.charAt(i);
            int[] forms = shapes.getOrDefault(c, new int[]{-1, -1, -1, -1});
            forms[0] = c;
            for (int f = 0; f < 4; f++) {
                kern[i][f] = 0xFFFF;
                if (forms[f] < 0) continue;
                String s = String.valueOf((char) forms[f]);
                int w = (c < 0x20 || c == 0x7F || c >= 0xE000 || (c >= 0x200C && c <= 0x200F) || !font.canDisplay(forms[f]))
                        ? 0 : Math.min(127, fm.stringWidth(s));
                if (w == 0) { kern[i][f] = 0; continue; }
                kern[i][f] = glyphs.size();
                glyphs.add(s); widths.add(w);
            }
        }
        int total = 0;
        for (int w : widths) total += w;
        BufferedImage sprite = new BufferedImage(total, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = sprite.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setFont(font);
        g.setColor(Color.BLACK);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int[] k : kern) for (int f : k) u16(b, f);
        u16(b, glyphs.size());
        int x = 0;
        for (int i = 0; i < glyphs.size(); i++) {
            String s = glyphs.get(i);
            int w = widths.get(i);
            g.setClip(x, 0, w, height);
            if (w > 0) g.drawString(s, x, baseline);
            u16(b, s.isEmpty() ? 0 : s.charAt(0));
            i32(b, x);
            b.write(w); b.write(0); b.write(height - 1);
            x += w;
        }
        g.dispose();
        ImageIO.write(sprite, "png", b);
        return b.toByteArray();
    }

    /** Text in the alphabet's code page: one byte per character, its alphabet index. */
    static byte[] encode(String s) {
        byte[] r = new byte[s.length()];
        for (int i = 0; i < s.length(); i++) {
            int x = alphabet.indexOf(s.charAt(i));
            if (x < 0) throw new IllegalArgumentException("not in the alphabet: U+" + Integer.toHexString(s.charAt(i)) + " in " + s);
            r[i] = (byte) x;
        }
        return r;
    }

    static String read(String name) throws IOException {
        return new String(Files.readAllBytes(in.resolve(name)), StandardCharsets.UTF_8);
    }

    /** XML as the readers need it: no whitespace between tags, explicit end tags. */
    static String compact(String x) {
        return x.trim().replaceAll(">\\s+<", "><").replaceAll("<(\\w+)([^<>]*?)\\s*/>", "<$1$2></$1>");
    }

    static byte[] xml(String name) throws IOException {
        return encode(compact(read(name)));
    }

    static byte[] lines(String name, String separator) throws IOException {
        StringBuilder s = new StringBuilder();
        for (String l : read(name).split("\r?\n")) if (!l.isEmpty()) s.append(l).append(separator);
        return encode(s.toString());
    }

    /** Multi-tap pages for keys # * 0 1 .. 9, one line each, separated by 03 02. */
    static byte[] inputMode(String name) throws IOException {
        String[] l = read(name).split("\r?\n");
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < 12; i++) s.append(i < l.length ? l[i] : "").append("\u0003\u0002");
        return encode(s.toString());
    }

    /** Entries of a source file, separated by lines of "----". */
    static byte[][] sections(String name) throws IOException {
        String[] parts = read(name).split("\r?\n----\r?\n");
        byte[][] r = new byte[parts.length][];
        for (int i = 0; i < parts.length; i++) r[i] = encode(compact(parts[i]));
        return r;
    }

    /**
     * A book: index file dat(id) (entry 0 page table, entry 1 "about" text) and data files
     * dat(id+1).. with PER_FILE pages each. Source sections: about, then one per page.
     */
    static void book(int id, String name) throws IOException {
        final int PER_FILE = 3;
        byte[][] s = sections(name);
        int pages = s.length - 1;
        ByteArrayOutputStream idx = new ByteArrayOutputStream();
        i32(idx, pages); i32(idx, 1); i32(idx, PER_FILE);
        for (int p = 1; p <= pages; p++) {
            String page = new String(s[p], StandardCharsets.ISO_8859_1);
            int fn = page.indexOf("<fnts>");
            String body = fn < 0 ? page : page.substring(0, fn);
            i32(idx, body.split("<p[ >]", -1).length - 1);          // paragraphs, label not counted
            idx.write(fn < 0 ? 0 : 1);
        }
        write(id, archive(idx.toByteArray(), s[0]));
        for (int f = 0; f * PER_FILE < pages; f++)
            write(id + 1 + f, archive(Arrays.copyOfRange(s, 1 + f * PER_FILE, 1 + Math.min(pages, (f + 1) * PER_FILE))));
    }

    /** app.io.MenuData container: count, sizes, entries (little-endian). */
    static byte[] archive(byte[]... entries) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        i32(b, entries.length);
        for (byte[] e : entries) i32(b, e.length);
        for (byte[] e : entries) b.write(e, 0, e.length);
        return b.toByteArray();
    }

    static byte[] png(int w, int h, int argb) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) img.setRGB(x, y, argb);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ImageIO.write(img, "png", b);
        return b.toByteArray();
    }

    static void write(int n, byte[] data) throws IOException {
        Files.write(out.resolve(String.format("dat%04d.psd", n)), data);
    }

    static void u16(ByteArrayOutputStream b, int v) { b.write(v); b.write(v >> 8); }

    static void i32(ByteArrayOutputStream b, int v) { u16(b, v); u16(b, v >> 16); }
}
