/*
 * Collects a paragraph's content sources, text blocks and images, in order, together with the
 * format shared by the whole paragraph, and answers text queries over them. Offsets are counted in
 * slots, where each source contributes its slot count whether or not it carries text, but only
 * text blocks contribute characters to the strings returned. A TextFlow reads the format and the
 * sources when it lays the paragraph out.
 */
package textflow;

import java.util.Enumeration;

import app.layout.ItemList;
import app.ui.AbstractImage;
import text.TextNormalizer;

public final class Paragraph extends ItemList
{
	Shaped        format;

	public Paragraph(Style fmt)
	{
		super((byte) 0);
		format = fmt;
		laidOut = false;
	}

	public final Source appendImage(String path, int width)
	{
		ImageSource img = new ImageSource(path, 0);
		add(img);
		return img;
	}

	public final Source appendImage(AbstractImage img)
	{
		ImageSource src = new ImageSource(img);
		add(src);
		return src;
	}

	/**
	 * Null text adds nothing and returns null, so callers must check the result before using it.
	 */
	public final Source appendLink(String text, TextStyle style, String action)
	{
		if (text != null) {
			TextBlock node = new TextBlock(text, style, action);
			add(node);
			return node;
		}
		else {
			return null;
		}
	}

	public final Shaped getFormat()
	{
		return format;
	}

	/**
	 * Only text blocks contribute, so the length of this string can differ from getLength when
	 * images are present.
	 */
	public final String getPlainText()
	{
		String buf = "";
		Enumeration e = items();
		Source src = null;
		while (e.hasMoreElements()) {
			if ((src = (Source)e.nextElement()) instanceof TextBlock) {
				TextBlock node = (TextBlock)src;
				buf += node.getText();
			}
		}
		return buf;
	}

	/**
	 * Walks the sources, keeping in count the slots before the current one; the source holding
	 * startOffset is copied from startOffset - count, and the source holding endOffset is cut at
	 * endOffset - count. Example: sources of 4 and 6 slots and substring(2, 7) take characters
	 * 2..4 of the first and 0..3 of the second, five in all.
	 */
	public final String substring(int startOffset, int endOffset, boolean decode)
	{
		boolean partial = false;
		int count = 0;
		Enumeration e = items();
		String res = "";
		while (e.hasMoreElements()) {
			Source item = (Source)e.nextElement();
			int len = item.getSlotCount();
			int fromIndex = 0;
			int toIndex = len;
			if (!partial) {
				if (startOffset < count + len) {
					partial = true;
					fromIndex = startOffset - count;
				}
				else {
					count += item.getSlotCount();
					continue;
				}
			}
			// Checked on the starting source too, so a range inside a single source is cut at both
			// ends there.
			if (endOffset <= count + len) {
				toIndex = endOffset - count;
				partial = false;
			}
			if (item instanceof TextBlock) {
				TextBlock node = (TextBlock)item;
				String sub = node.getText().substring(fromIndex, toIndex);
				if (decode)
					sub = TextNormalizer.decode(sub);
				res += sub;
			}
			// Leaving here is required: with partial false again, the start test would match every
			// later source and append it.
			if (!partial)
				break;
			count += len;
		}
		return res;
	}

	/**
	 * The length is counted in slots, the same unit used by substring and locate.
	 */
	public final int getLength()
	{
		int count = 0;
		Enumeration e = items();
		Source node = null;
		while (e.hasMoreElements()) {
			node = (Source)e.nextElement();
			count += node.getSlotCount();
		}
		return count;
	}

	private boolean laidOut;

}
