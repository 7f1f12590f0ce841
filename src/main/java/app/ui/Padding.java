/*
 * Holds four side insets that can be added or merged by maximum, and also parses XML documents.
 * Each parser walks XmlPullParser events in a single loop and switches on the event type
 * constants. parsePages and seekFont fill Paragraphs of a PageRegistry and keep a stack of merged
 * TextStyles whose top styles incoming text. parseNodes builds an XmlElement tree. Tag names are
 * passed through TextNormalizer.encode before being compared with event names.
 */
package app.ui;

import app.xml.PageRegistry;
import app.xml.XmlElement;
import attribute.Attribute;
import app.io.InputReader;
import app.io.SeekableInputStream;
import pullparser.XmlPullParser;
import parser.ParseEvent;
import text.TextNormalizer;
import textflow.LineSource;
import textflow.Paragraph;
import textflow.Style;
import textflow.StyleRegistry;
import textflow.StyleSource;
import textflow.TextStyle;

import java.io.IOException;
import java.io.Reader;
import java.util.Stack;

import ixribex.microedition.midlet.PersiaMidlet;

public class Padding {
	// XML parser event types
	public static final int END_DOCUMENT = 8;
	/**
	 * Compared against ParseEvent.getType() in every switch. The loops stop at END_DOCUMENT.
	 */
	public static final int END_TAG = 16;
	public static final int START_TAG = 64;
	public static final int TEXT = 128;

	/**
	 * All four sides are zero, since int fields start at zero.
	 */
	static public Padding empty() {
		return new Padding(0, 0, 0, 0);
	}

	/**
	 * Public and changed in place by add and setMax.
	 */
	public int left, top, right, bottom;

	private Padding(int left, int top, int right, int bottom) {
		left = 0;
		top = 0;
		right = 0;
		bottom = 0;
	}

	public Padding(Padding source) {
		left = source.left;
		top = source.top;
		right = source.right;
		bottom = source.bottom;
	}

	/** Retrieve total horizontal padding */
	final public int getHorizontal() {
		// For example, left 2 and right 3 give 5.
		return left+right;
	}

	/** Retrieve total vertical padding */
	final public int getVertical() {
		return top+bottom;
	}

	/** Add specified padding to this */
	final public void add(Padding padding) {
		left += padding.left;
		top += padding.top;
		right += padding.right;
		bottom += padding.bottom;
	}

	/** Set the maximum for each padding part */
	final public void mergeMax(Padding padd) {
		// Keeps the larger value on each side. For example, (1,4,0,2) merged with (3,2,0,5)
		// becomes (3,4,0,5).
		setMax(padd.left, padd.top, padd.right, padd.bottom);
	}

	/** Set each margin if greater */
	final public void setMax(int left, int top, int right, int bottom) {
		this.left = Math.max(this.left,left);
		this.top = Math.max(this.top,top);
		this.right = Math.max(this.right,right);
		this.bottom = Math.max(this.bottom,bottom);
	}

	/**
	 * Leaves all sides at zero.
	 */
	public Padding() {
	}

	/** Parse the pages of a document into paragraphs of the registry */
	public static boolean parsePages(Reader in, Style defaultStyle, TextStyle defaultStyleNode, PageRegistry r) {
		// p is the paragraph receiving text. inFonts is true between the start and end of fnts.
		// lineBreak is a break waiting for the next fnt. specialSpan is never reset, so only the
		// first taliqe tag sets a break.
		Paragraph p = null;
		boolean inFonts = false;
		Attribute attribute;
		boolean lineBreak = false;
		String line = null;
		TextStyle node = null;
		boolean specialSpan = false;
		String tag_p, tag_fnts, tag_fnt, tag_extra, tag_page, tag_lfnt, tag_img, tag_Style, tag_id, tag_mark, tag_page_no, tag_xref, tag_page_prefix;
		ParseEvent e;
		tag_p = "p";
		tag_fnts = "fnts";
		tag_fnt = "fnt";
		tag_extra = "taliqe";
		tag_page = "page";
		tag_lfnt = "lfnt";
		tag_img = "img";
		tag_Style = "style";
		tag_id = "id";
		tag_mark = "mark";
		tag_page_no = "no";
		tag_xref = "ref";
		tag_page_prefix = "\u0635\u0641\u062d\u0647 ";

		// Names are encoded so they can be compared with the parser's event names.
		tag_p = TextNormalizer.encode(tag_p);
		tag_page = TextNormalizer.encode(tag_page);
		tag_fnts = TextNormalizer.encode(tag_fnts);
		tag_fnt = TextNormalizer.encode(tag_fnt);
		tag_extra = TextNormalizer.encode(tag_extra);
		tag_lfnt = TextNormalizer.encode(tag_lfnt);
		tag_img = TextNormalizer.encode(tag_img);
		tag_Style = TextNormalizer.encode(tag_Style);

		tag_id = TextNormalizer.encode(tag_id);
		tag_mark = TextNormalizer.encode(tag_mark);
		tag_page_no = TextNormalizer.encode(tag_page_no);
		tag_xref = TextNormalizer.encode(tag_xref);
		tag_page_prefix = TextNormalizer.encode(tag_page_prefix);

		try {

			// Each entry is a TextStyle merged with its parent. The top entry styles the text.
			Stack nodes = new Stack();
			XmlPullParser parser = new XmlPullParser(in);
			parser.setNamespaceAware(true);
			parser.skipEvents();

			do {
				e = parser.nextEvent();

				switch (e.getType()) {

					case START_TAG:
						if (!inFonts) {
							// A page tag resets the style stack and adds a new paragraph with the
							// page font. The heading is the prefix followed by the no attribute;
							// for example, no="12" gives the prefix plus "12".
							if (e.getName().equals(tag_page)) {
								nodes.removeAllElements();
								p = r.addPage(StyleRegistry.findFont(e.getName()));
								attribute = e.getAttribute(tag_page_no);
								line = new StringBuffer().append(tag_page_prefix).append(attribute.getValue()).toString();
								node = StyleRegistry.findStyle(e.getName());
								p.appendLink(line,node,null);
							} else if (e.getName().equals(tag_fnts)) {
								nodes.removeAllElements();
								inFonts = true;
							} else if (!specialSpan && e.getName().equals(tag_extra)) {
								specialSpan = true;
								lineBreak = true;
							} else if (e.getName().equals(tag_fnt)) {
								// A waiting break goes into the current paragraph behind a
								// StyleSource, or into a new default-style paragraph if none
								// exists yet. Clearing the flag means each break is added once.
								if (lineBreak) {
									if (p == null) {
										p = r.addPage(defaultStyle);
									} else {
										p.add(new StyleSource());
									}
									p.add(new LineSource(100));
									lineBreak = false;
								}
								Style style = null;
								TextStyle textStyle = null;
								nodes.removeAllElements();

								// A style attribute supplies both the font and the text style.
								// Without one, the text style is looked up by tag name, and the
								// font falls back to defaultStyle.
								attribute = e.getAttribute(tag_Style);
								if (attribute != null) {
									style = StyleRegistry.findFont(attribute.getValue());
									textStyle = StyleRegistry.findStyle(attribute.getValue());
								} else {
									if (StyleRegistry.findStyle(e.getName()) != null) {
										textStyle = StyleRegistry.findStyle(e.getName());
									}
								}
								if (style == null) {
									style = defaultStyle;
								}
								// Every fnt starts a new paragraph. Its mark, if present, is
								// written first, and its merged style becomes the only stack
								// entry.
								p = r.addPage(style);
								node = StyleRegistry.mergeStyles(textStyle, defaultStyleNode, true);
								attribute = e.getAttribute(tag_mark);
								if (attribute != null) {
									line = attribute.getValue();
									p.appendLink(line,node,null);
								}
								nodes.addElement(node);
							} else if (e.getName().equals(tag_lfnt)) {
								attribute = e.getAttribute(tag_mark);
								if (attribute != null) {
									line = attribute.getValue();
								} else {
									line = null;
								}
								attribute = e.getAttribute(tag_id);
								String id = null;
								if (attribute != null) {
									id = attribute.getValue();
								}
								if (line == null) {
									line = id;
								}
								p.appendLink(line,StyleRegistry.findStyle(e.getName()),(id));
							} else if (e.getName().equals(tag_img)) {
								// Images go only into an existing paragraph, with the path
								// "/files/" plus ref. For example, ref="x.png" gives
								// "/files/x.png".
								attribute = e.getAttribute(tag_xref);
								if (attribute != null && p != null) {
									p.appendImage(new StringBuffer().append("/files/").append(attribute.getValue()).toString(), 0);
								}
							} else {
								// Any other tag is styled from its style attribute, or else from
								// its tag name, merged with the stack top or the default node, and
								// then pushed. A p tag also opens a new paragraph.
								attribute = e.getAttribute(tag_Style);
								if (e.getName().equals(tag_p)) {
									Style style = null;
									if (attribute != null) {
										style = StyleRegistry.findFont(attribute.getValue());
									} else {
										style = defaultStyle;
									}
									p = r.addPage(style);
								}
								TextStyle documentNode = null;
								if (attribute != null) {
									documentNode = StyleRegistry.findStyle(attribute.getValue());
								} else {
									documentNode = StyleRegistry.findStyle(e.getName());
								}
								TextStyle parent = null;
								if (!nodes.isEmpty()) {
									parent = (TextStyle) nodes.peek();
								} else {
									parent = defaultStyleNode;
								}
								nodes.addElement(StyleRegistry.mergeStyles(documentNode, parent, true));
							}
						}
						break;

					case END_TAG:
						// page, lfnt, img and taliqe push nothing, so their end tags pop nothing.
						// Other end tags pop only when a paragraph exists.
						if (e.getName().equals(tag_fnts)) {
							inFonts = false;
						} else if (!e.getName().equals(tag_page) && !e.getName().equals(tag_lfnt) && !e.getName().equals(tag_img) && !e.getName().equals(tag_extra)) {
							if (p != null && !nodes.isEmpty()) {
								nodes.pop();
							}
						}
						break;

					case TEXT:
						// Text before the first paragraph, or inside fnts, is dropped.
						if (p != null && !inFonts) {
							// Text uses the style on top of the stack, or the default style when
							// the stack is empty, as after a page start or a paragraph's end.
							node = nodes.isEmpty() ? defaultStyleNode : (TextStyle) nodes.peek();
							line = e.getText();
							p.appendLink(line,node,null);
						}

						break;
				}
			} while (e != null && e.getType() != END_DOCUMENT);

		} catch (IOException ex) {
			// I/O failures are shown and give false. Other exceptions leave the method.
			PersiaMidlet.showError("XMLParser",ex);
			return false;
		}
		return true;
	}

	/**
	 * Parse the paragraphs of the font with the specified id, or of all fonts when fontID is null.
	 * Returns true once the end of the requested font is reached.
	 */
	public static boolean seekFont(Reader document, Style defaultStyle, TextStyle defaultNode, PageRegistry r, String fontID) {
		// currentFont and currentMark come from the latest fnt. fntNode stays true until that
		// font's first paragraph receives the mark. fntStart turns true once fnts has been seen.
		TextStyle node = null;
		Attribute attribute;
		String line = null;
		Stack nodes = null;
		String tag_p, tag_fnts, tag_fnt, tag_page, tag_img, tag_Style,
				tag_id, tag_mark, tag_page_no, tag_xref;
		String tag_page_prefix;
		String currentFont = "";
		String currentMark = "";
		TextStyle pageNode = null;
		boolean fntNode = false;
		boolean fntStart = false;
		Paragraph paragraph = null;
		ParseEvent e;

		tag_p = "p";
		tag_fnts = "fnts";
		tag_fnt = "fnt";
		tag_page = "page";
		tag_img = "img";
		tag_Style = "style";

		tag_id = "id";
		tag_mark = "mark";
		tag_page_no = "no";
		tag_xref = "ref";
		tag_page_prefix = "\u0635\u0641\u062d\u0647 ";

		tag_p = TextNormalizer.encode(tag_p);
		tag_page = TextNormalizer.encode(tag_page);
		tag_fnts = TextNormalizer.encode(tag_fnts);
		tag_fnt = TextNormalizer.encode(tag_fnt);
		tag_img = TextNormalizer.encode(tag_img);
		tag_Style = TextNormalizer.encode(tag_Style);

		tag_id = TextNormalizer.encode(tag_id);
		tag_mark = TextNormalizer.encode(tag_mark);
		tag_page_no = TextNormalizer.encode(tag_page_no);
		tag_xref = TextNormalizer.encode(tag_xref);
		tag_page_prefix = TextNormalizer.encode(tag_page_prefix);

		try {
			XmlPullParser parser = new XmlPullParser(document);
			parser.setNamespaceAware(true);
			parser.skipEvents();

			nodes = new Stack();
			pageNode = defaultNode;

			do {
				e = parser.nextEvent();

				switch (e.getType()) {

					case START_TAG:
						// When all fonts are requested, each page tag becomes a heading paragraph,
						// even before fnts. paragraph is reset so that later text opens a new
						// paragraph.
						if (fontID == null && e.getName().equals(tag_page)) {
							paragraph = r.addPage(StyleRegistry.findFont(e.getName()));
							attribute = e.getAttribute(tag_page_no);
							line = new StringBuffer().append(tag_page_prefix).append(attribute.getValue()).toString();
							node = StyleRegistry.findStyle(e.getName());
							paragraph.appendLink(line,node,null);
							paragraph = null;
						}
						// Until fnts is seen, every other start tag makes the parser skip events
						// and is otherwise ignored.
						if (!fntStart) {
							if (e.getName().equals(tag_fnts)) {
								fntStart = true;
							} else {
								parser.skipEvents();
								break;
							}
						}

						// A fnt resets the paragraph and the stack. If there is no id attribute,
						// the previous font id is kept. The mark defaults to the id; for example,
						// id="7" without a mark gives the mark "7".
						if (e.getName().equals(tag_fnt)) {
							fntNode = true;
							paragraph = null;
							pageNode = null;
							nodes.removeAllElements();

							attribute = e.getAttribute(tag_id);
							if (attribute != null) {
								currentFont = attribute.getValue();
							}
							attribute = e.getAttribute(tag_mark);
							if (attribute != null) {
								currentMark = attribute.getValue();
							} else {
								currentMark = currentFont;
							}

						}
						// Content is parsed only for the requested font, or for every font when
						// fontID is null.
						if (fontID == null || fontID.equals(currentFont)) {

							if (e.getName().equals(tag_p)) {
								Style localStyle = null;
								node = null;
								nodes.removeAllElements();

								attribute = e.getAttribute(tag_Style);
								if (attribute != null) {
									localStyle = StyleRegistry.findFont(attribute.getValue());
									node = StyleRegistry.findStyle(attribute.getValue());
								} else {
									if (StyleRegistry.findStyle(e.getName()) != null) {
										node = StyleRegistry.findStyle(e.getName());
									}
								}
								if (localStyle == null) {
									localStyle = defaultStyle;
								}
								paragraph = r.addPage(localStyle);
								// Only the font's first paragraph gets the mark, because fntNode
								// is cleared right after.
								if (fntNode && currentMark.length() > 0) {
									paragraph.appendLink(currentMark,defaultNode,null);
								}
								fntNode = false;
								pageNode = StyleRegistry.mergeStyles(node, defaultNode, true);
								nodes.addElement(pageNode);

							} else if (e.getName().equals(tag_img)) {
								attribute = e.getAttribute(tag_xref);
								if (attribute != null && paragraph != null) {
									paragraph.appendImage(new StringBuffer().append("/files/").append(attribute.getValue()).toString(), 0);
								}
							} else {
								// Other tags merge the style found by their name with the stack
								// top, or with pageNode when the stack is empty. The result
								// becomes pageNode.
								line = e.getName();
								node = pageNode;
								if (!nodes.isEmpty()) {
									node = (TextStyle) nodes.peek();
								}
								pageNode = StyleRegistry.mergeStyles(StyleRegistry.findStyle(line), node, true);
								nodes.addElement(pageNode);

							}
						}
						break;

					case END_TAG:
						// With fontID set, the end of a fnt in the matching font returns true.
						// With fontID null, only the end of fnts returns true.
						if (fntStart) {
							if ((fontID == null || fontID.equals(currentFont))) {
								if (e.getName().equals(tag_fnts) || (fontID != null && e.getName().equals(tag_fnt))) {
									return true;
								}
							}
						}
						// Pops only while a paragraph is open. img tags push nothing.
						if (paragraph != null && !e.getName().equals(tag_img) && !nodes.isEmpty()) {
							nodes.pop();
						}
						break;

					case TEXT:
						if (fntStart && (fontID == null || fontID.equals(currentFont))) {
							// Text that arrives with no open paragraph, such as text directly
							// inside fnt, opens a default-style paragraph carrying the pending
							// mark.
							if (paragraph == null) {
								paragraph = r.addPage(defaultStyle);
								if (fntNode && currentMark.length() > 0) {
									paragraph.appendLink(currentMark,defaultNode,null);
								}
								fntNode = false;
								nodes.addElement(defaultNode);
							}
							// After a paragraph's end tag the stack may be empty; the last style
							// is kept then.
							if (!nodes.isEmpty())
								pageNode = (TextStyle) nodes.peek();
							line = e.getText();
							paragraph.appendLink(line,pageNode,null);
						}

						break;
				}
			} while (e != null && e.getType() != END_DOCUMENT);
		} catch (IOException ex) {
			PersiaMidlet.showError("XMLParser",ex);
		}
		// Also reached when the document ends before the requested end tag.
		return false;
	}


	/**
	 * Returns the document DOM root node model
	 * @param is source of document
	 * @return root node, or null if none was completed
	 */
	public static XmlElement parseNodes(SeekableInputStream is) {
		// A null stream gives null.
		if (is == null) return null;

		// The reader is closed in the finally block, whatever the outcome.
		Reader in = new InputReader(is);

		try {
			XmlPullParser parser = new XmlPullParser(in);
			parser.setNamespaceAware(true);
			String nodeTag = "node";
			nodeTag = TextNormalizer.encode(nodeTag);

			XmlElement currentNode = null;
			Stack stack = new Stack();
			parser.skipEvents();

			ParseEvent event = parser.nextEvent();
			while (event != null && event.getType() != END_DOCUMENT) {
				switch (event.getType()) {
					case START_TAG:
						// Only node elements create XmlElements. Text inside other tags still goes
						// to currentNode.
						if (event.getName().equals(nodeTag)) {
							currentNode = new XmlElement(event.getAttributes(), event.getText());
							stack.push(currentNode);
						}
						break;
					case END_TAG:
						if (event.getName().equals(nodeTag)) {
							// An end tag with no open node makes the result null.
							if (stack.isEmpty()) return null;
							currentNode = (XmlElement) stack.pop();
							// the outermost node is complete
							if (stack.isEmpty()) return currentNode;
							((XmlElement) stack.peek()).addChild(currentNode);
						}
						break;
					case TEXT:
						// currentNode is the node most recently started or most recently closed.
						if (currentNode != null) {
							currentNode.setText(currentNode.getText() + event.getText());
						}
						break;
				}
				event = parser.nextEvent();
			}
		} catch (Exception ex) {
			// Any exception is shown, and the method returns null.
			PersiaMidlet.showError("XMLParser",ex);
		} finally {
			try {
				in.close();
			} catch (IOException ex1) {

			}
		}
		// Reached when the document ends before the outermost node closes.
		return null;
	}


}
