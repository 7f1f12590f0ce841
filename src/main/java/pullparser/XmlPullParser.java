package pullparser;

import attribute.Attribute;

import parser.EndTag;
import parser.EventSource;
import parser.ParseEvent;
import parser.TagDefinition;

import java.io.IOException;
import java.io.Reader;
import java.util.Stack;
import java.util.Vector;

/**
 * Pull parser over the characters of a Reader. Event types: 1 comment, 2 doctype, 8 end of
 * document, 16 end tag, 32 processing instruction, 64 start tag, 128 text, 256 whitespace.
 * Only the markup characters are structural; names, values and text are returned as read
 * (alphabet-index characters), without name checks or entity decoding.
 */
public class XmlPullParser extends EventSource {

	private final Reader in;
	private final char[] buf = new char[256];
	private int pos, len;
	/**
	 * -2 means nothing is pushed back. It cannot be -1, because -1 is a valid pushed-back end of
	 * input.
	 */
	private int pushback = -2;
	/**
	 * Holds one parsed event, so peekEvent and the following nextEvent return the same object.
	 */
	private ParseEvent peeked;
	/**
	 * The end tag of an empty element "<e/>", returned as the next event without reading more
	 * input.
	 */
	private EndTag pendingEnd;
	/**
	 * Start tags not yet closed. End tags are checked against its top, and it must be empty at the
	 * end of input unless relaxed.
	 */
	private final Stack open = new Stack();
	private boolean relaxed, namespaceAware;

	public XmlPullParser(Reader in) {
		this.in = in;
	}

	/**
	 * A relaxed parser accepts end tags that do not match the open element and input that ends
	 * inside an element.
	 */
	public void setRelaxed(boolean relaxed) {
		this.relaxed = relaxed;
	}

	/**
	 * A namespace aware parser splits "prefix:name" names into prefix and name.
	 */
	public void setNamespaceAware(boolean namespaceAware) {
		this.namespaceAware = namespaceAware;
	}

	public ParseEvent peekEvent() throws IOException {
		if (peeked == null)
			peeked = parseEvent();
		return peeked;
	}

	/**
	 * Returns the next event; at the end of the input it keeps returning the end of document.
	 */
	public ParseEvent nextEvent() throws IOException {
		final ParseEvent e = peekEvent();
		// The end-of-document event is never cleared, so every later call returns it again.
		if (e.getType() != 8)
			peeked = null;
		return e;
	}

	/**
	 * Consumes events up to and including the next start tag, which is returned (or the end of
	 * document).
	 */
	public ParseEvent nextTag() throws IOException {
		ParseEvent e;
		while ((e = nextEvent()).getType() != 64 && e.getType() != 8);
		return e;
	}

	private ParseEvent parseEvent() throws IOException {
		if (pendingEnd != null) {
			final ParseEvent e = pendingEnd;
			pendingEnd = null;
			return e;
		}
		int c = read();
		if (c == -1) {
			if (!open.isEmpty() && !relaxed)
				throw new IOException("unexpected end of document");
			return new ParseEvent(8, null);
		}
		if (c != '<') {
			final StringBuffer text = new StringBuffer();
			boolean white = true;
			while (c != -1 && c != '<') {
				white &= isSpace(c);
				text.append((char) c);
				c = read();
			}
			// The '<' (or -1) ending the text is pushed back, so the next event starts at the
			// markup.
			pushback = c;
			return new ParseEvent(white && ignoreWhitespace ? 256 : 128, text.toString());
		}
		c = read();
		if (c == '/')
			return parseEndTag();
		if (c == '?')
			return new ParseEvent(32, readUntil("?>"));
		if (c == '!') {
			if ((c = read()) == '-') {
				// Consumes the second '-' of "<!--".
				read();
				return new ParseEvent(1, readUntil("-->"));
			}
			if (c == '[')
				return new ParseEvent(128, readUntil("]]>").substring(6));
			// The character already read after "<!" belongs to the doctype text.
			return new ParseEvent(2, (char) c + readUntil(">"));
		}
		return parseStartTag(c);
	}

	private ParseEvent parseStartTag(int c) throws IOException {
		final String qname = readName(c);
		final Vector attributes = new Vector();
		while (true) {
			c = skipSpace();
			if (c == '>')
				break;
			if (c == '/') {
				read();
				break;
			}
			if (c == -1)
				throw new IOException("unexpected end of document");
			final String aname = readName(c);
			// An attribute without '=' takes its own name as value, e.g. "checked" gives
			// "checked".
			String value = aname;
			if ((c = skipSpace()) == '=') {
				c = skipSpace();
				// A quoted value runs to the same quote character, so it may hold spaces. An
				// unquoted value ends like a name.
				value = (c == '"' || c == '\'') ? readUntil(String.valueOf((char) c)) : readName(c);
			} else {
				// The next skipSpace returns c again, so the loop still sees '>', '/' or the next
				// name.
				pushback = c;
			}
			attributes.addElement(new Attribute(prefixOf(aname), localOf(aname), value));
		}
		final TagDefinition tag = new TagDefinition(prefixOf(qname), localOf(qname), attributes);
		// An empty element is never pushed, so later end tags are not checked against it.
		if (c == '/')
			pendingEnd = new EndTag(16, tag, tag.getPrefix(), tag.getName());
		else
			open.push(tag);
		return tag;
	}

	private ParseEvent parseEndTag() throws IOException {
		final String qname = readName(skipSpace());
		final int c = skipSpace();
		if (c != '>' && !relaxed)
			throw new IOException("'>' expected");
		TagDefinition tag = open.isEmpty() ? null : (TagDefinition) open.peek();
		final String prefix = prefixOf(qname), name = localOf(qname);
		if (tag != null && tag.getName().equals(name) && tag.getPrefix().equals(prefix))
			open.pop();
		else if (relaxed)
			tag = open.isEmpty() ? null : (TagDefinition) open.pop();
		else
			throw new IOException("unexpected end tag");
		return new EndTag(16, tag, prefix, name);
	}

	private String prefixOf(String qname) {
		// Without namespace awareness the prefix is "" and the whole qname is the name, colon
		// included.
		final int i = namespaceAware ? qname.indexOf(':') : -1;
		return i < 0 ? "" : qname.substring(0, i);
	}

	private String localOf(String qname) {
		final int i = namespaceAware ? qname.indexOf(':') : -1;
		return qname.substring(i + 1);
	}

	/**
	 * Reads a name or an unquoted value starting with c; it ends before white space, '=', '/' or '>'.
	 */
	private String readName(int c) throws IOException {
		final StringBuffer sb = new StringBuffer();
		while (c != -1 && !isSpace(c) && c != '=' && c != '/' && c != '>') {
			sb.append((char) c);
			c = read();
		}
		pushback = c;
		return sb.toString();
	}

	/**
	 * Reads up to the given delimiter, which is consumed and not returned.
	 */
	private String readUntil(String delimiter) throws IOException {
		final StringBuffer sb = new StringBuffer();
		final char last = delimiter.charAt(delimiter.length() - 1);
		int c;
		do {
			if ((c = read()) == -1)
				throw new IOException("unexpected end of document");
			sb.append((char) c);
		} while (c != last || !sb.toString().endsWith(delimiter));
		return sb.toString().substring(0, sb.length() - delimiter.length());
	}

	private int skipSpace() throws IOException {
		int c;
		while (isSpace(c = read()));
		return c;
	}

	private static boolean isSpace(int c) {
		return c == ' ' || c == '\t' || c == '\r' || c == '\n';
	}

	private int read() throws IOException {
		if (pushback != -2) {
			final int c = pushback;
			pushback = -2;
			return c;
		}
		if (pos >= len) {
			pos = 0;
			// A read of zero or fewer characters counts as the end. len is reset so the next call
			// tries to read again.
			if ((len = in.read(buf, 0, buf.length)) <= 0) {
				len = 0;
				return -1;
			}
		}
		return buf[pos++];
	}
}
