package layout;

import app.layout.IntList;

import app.ui.Range;

/**
 * Defines a 2D polyline.
 */
public class Polyline {
	int type;
	public byte flags;

	IntList xs;
	IntList ys;
	
	/**
	 * This constructor leaves the point lists null, so addPoint and getPointCount throw until the
	 * other constructor is used.
	 */
	public Polyline() {
	}
	/**
	 * Constructs array of points.
	 */
	public Polyline(int type, byte flags) {
		this.type = type; this.flags = flags;
		xs = new IntList(4);
		ys = new IntList(4);
	}
	public void addPoint(int x, int y) {
		xs.add(x);
		ys.add(y);
	}
	public int getKind() { return type; }
	public byte getFlags() { return flags; }
	/**
	 * An index outside the point range returns 0xFFFFFF instead of throwing.
	 */
	public int getX(int i) {
		return app.ui.Range.inRange(i, 0, getPointCount() - 1) 
			? xs.get(i) : 0xFFFFFF; }
	public int getY(int i) {
		return app.ui.Range.inRange(i, 0, getPointCount() - 1) 
			? ys.get(i) : 0xFFFFFF; }
	public int getPointCount() { return xs.size(); }
	public int getFirstX() { return getX(0); }
	public int getLastX() { return getX(getPointCount() - 1); }
	public int getFirstY() { return getY(0); }
	public int getLastY() { return getY(getPointCount() - 1); }
	
	
	/** Escapes the XML special characters. */
	public static String escapeXml(String use) {
		// The ampersand is replaced first so the entities added later are not escaped twice.
		return replaceAll(replaceAll(replaceAll(replaceAll(replaceAll(use,"&","&amp;"),"<","&lt;"), ">","&gt;"), "\"","&quot;"), "'","&apos;");

	}
	
	/** Replace old with new in s. */
	public static String replaceAll(String s, String a, String n) {
		int start = 0; int i;
		while((i = s.indexOf(a, start)) >= 0){
			s = new StringBuffer().append(s.substring(0, i)).append(n).append(s.substring(i + a.length(), s.length())).toString();
			// The search resumes after the replacement, so a replacement holding the searched text
			// is never matched again.
			start = i + n.length();
		}
		return s;
	}
	
	/** Is the string a non-empty run of digits, optionally preceded by '+'. */
	public static boolean isNumeric(String s) {
		// A lone plus sign passes, since the loop body never runs for it.
		char chars[] = s.toCharArray();
		if (chars.length == 0) return false;
		int start = 0;
		if (chars[0] == '+') start = 1;
		for (int i = start; i < chars.length; i++) {
			if (!Character.isDigit(chars[i])) return false;
		}
		return true;
	}

	/** Inserts string into of at n, or appends it when n is past the end. */
	public static String insertAt (String of, String string, int n) {
		return (n >= of.length()) ? of + string : of.substring(0, n) + string + of.substring(n);
	}

	/** Removes the single character at i; count is not used. */
	public static String removeAt(String s, int i, int count) {
		int len = s.length();
		// An index outside the string returns it unchanged.
		if (app.ui.Range.inRange(i, 0, len - 1)) {
			if (i + 1 >= len) s = s.substring(0, i);
			else s = s.substring(0, i) + s.substring(i + 1);
		}
		return s;
	}
}
