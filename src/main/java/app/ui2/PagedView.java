package app.ui2;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import app.layout.DefaultLayoutParams;
import app.layout.FlowLayout;
import app.layout.GridLayout;
import app.layout.ItemList;
import search.PageMatches;
import app.ui.Color;
import app.ui.Dimension;
import app.ui.Point;
import app.ui.Range;
import app.ui.Rectangle;
import app.xml.PageCollection;
import textflow.Location;
import textflow.Paragraph;
import textflow.Source;
import textflow.SpanList;
import textflow.TextFlow;
import unnamed.LayoutHelper;

/**
 * Displays the pages of a PageCollection.
 * 
 * <p>
 * In windowed mode only the pages around the visible area are laid out;
 * otherwise all pages are laid out by a background loader.
 * </p>
 */
public class PagedView extends ScrollContainer
{
	public PagedView()
	{
		this(null, null);
	}

	public PagedView(ScrollBar hBar, ScrollBar vBar)
	{
		super(hBar, vBar);
		verticalBar.setVisible(true);

		// layout setup
		DefaultLayoutParams dfltParams;
		dfltParams = DefaultLayoutParams.createWithSize(false, 0, (byte) 4);
		cachedPages = new FlowLayout(dfltParams);
		cachedPages.setItems(pages = new ItemList((byte) 0));
		defaultItemHeight = 300; // fake-filler

		// top/bottom grids
		topPages = new GridLayout(cachedPages.getLayoutParams(), 0,
				defaultItemHeight);
		bottomPages = new GridLayout(cachedPages.getLayoutParams(), 0,
				defaultItemHeight);
		relayouting = false;

		highlightText = Color.WHITE;
		highlightBackground = Color.LIGHT_BLUE;
		scrollOffset = 0;
		model = null;
		highlights = null;
		setFocusable(true);
	}

	protected void onLayoutChanged()
	{
		super.onLayoutChanged();
		int itemWidth = getClipBounds().width;

		// resize items
		topPages.setExtent(itemWidth);
		topPages.setItemSize(itemWidth, defaultItemHeight);
		bottomPages.setExtent(itemWidth);
		bottomPages.setItemSize(itemWidth, defaultItemHeight);
		cachedPages.setExtent(itemWidth);

		// refresh contents
		refresh(true);
	}

	protected final synchronized void clear()
	{
		topPages.setFixedCount(0);
		bottomPages.setFixedCount(0);
		pages.clear();
		setExtents(0, 0, true);
	}

	public final Dimension getContentSize()
	{
		Dimension size = topPages.getContentSize();
		size.addSize(0, cachedPages.getContentSize().height);
		size.addSize(0, bottomPages.getContentSize().height);
		return size;
	}

	public final PageCollection getModel()
	{
		return model;
	}

	private synchronized int getTopCount()
	{
		return topPages.getItemCount();
	}

	public final Location getTopLocation()
	{
		TextFlow textFlow;
		int index, offset;
		Point p, scrollOff;
		Rectangle clip = getClipBounds();

		scrollOff = new Point();
		index = getIndexAt(clip.getTopLeft(), scrollOff);
		p = clip.getTopLeft();
		p.subtract(scrollOff);
		textFlow = getEntry(index, true);
		offset = 0;

		// get possible hit index
		if (textFlow != null)
		{
			offset = textFlow.hitIndex(p, null);
		}
		return new Location(index, offset);
	}

	private synchronized int getBottomIndex()
	{
		return getItemCount() - bottomPages.getItemCount() - 1;
	}

	public final Location getBottomLocation()
	{
		TextFlow textFlow;
		int index, offset;
		Point p, scrollOff;
		Rectangle clip = getClipBounds();

		scrollOff = new Point();
		index = getIndexAt(new Point(clip.getRight(), clip.getBottom()),
				scrollOff);
		p = new Point(clip.x, clip.getBottom());
		p.subtract(scrollOff);
		textFlow = getEntry(index, true);
		offset = 0;

		// get possible hit index
		if (textFlow != null)
		{
			offset = textFlow.hitIndex(p, null);
		}
		return new Location(index, offset);
	}

	public final String getSelectedText()
	{
		return selectedText;
	}

	public final Paragraph getItem(int index)
	{
		return model == null ? null : model.pageAt(index);
	}

	/**
	 * Returns the item index under the point. scrollFromTop receives that item's top-left corner
	 * in unscrolled widget coordinates, and callers subtract it to get item-local points.
	 */
	public final int getIndexAt(Point at, Point scrollFromTop)
	{
		Rectangle clip = getClipBounds();
		Rectangle entryArea;
		if (scrollFromTop == null)
		{
			scrollFromTop = new Point();
		}

		entryArea = new Rectangle();
		scrollFromTop.copyFrom(translatePoint(at)); // scrolled point
		scrollFromTop.subtract(clip.getTopLeft()); // point in viewarea

		// find the item under the point
		int index, yOff;
		// When not windowed, every page sits in cachedPages. Otherwise the index is found in the
		// top grid, then the cached pages, then the bottom grid, offset by the heights above each.
		if (!isWindowed())
		{
			index = cachedPages.findItemAt(scrollFromTop.x, scrollFromTop.y,
					entryArea, false);
			yOff = 0;
		}
		else
		{
			yOff = 0;
			int topHeight = topPages.getContentSize().height;
			if (scrollFromTop.y < topHeight)
			{
				index = topPages.findItemAt(scrollFromTop.x, scrollFromTop.y,
						entryArea, false);
			}
			else
			{
				// find in cachedPages
				int cachedHeight = cachedPages.getContentSize().height;
				if (scrollFromTop.y < topHeight + cachedHeight)
				{
					yOff += topHeight;
					scrollFromTop.translate(0, -yOff);
					index = topPages.getItemCount()
							+ cachedPages.findItemAt(scrollFromTop.x,
									scrollFromTop.y, entryArea, false);
				}
				else
				{
					yOff += topHeight + cachedHeight;
					scrollFromTop.translate(0, -yOff);
					index = topPages.getItemCount()
							+ cachedPages.getItemCount()
							+ bottomPages.findItemAt(scrollFromTop.x,
									scrollFromTop.y, entryArea, false);
				}
			}
			entryArea.translate(0, yOff);
		}
		// translate back to non-scrolled coordinates
		scrollFromTop.copyFrom(entryArea.getTopLeft());
		scrollFromTop.copyFrom(untranslatePoint(scrollFromTop));
		scrollFromTop.add(clip.getTopLeft());
		return index;
	}

	protected final int getLineCount(int itemIndex)
	{
		TextFlow textFlow;
		if ((textFlow = getEntry(itemIndex, true)) == null)
		{
			return 1;
		}
		return textFlow.size();
	}

	public final int getRowOffset(int index, int row)
	{
		TextFlow textFlow;
		if ((textFlow = getEntry(index, true)) == null)
		{
			return 0;
		}
		return textFlow.offsetOfLine(row, 0);
	}

	protected final Rectangle getItemRect(int itemIndex, int lineIndex)
	{
		Rectangle localRc = new Rectangle();
		TextFlow textFlow;
		if ((textFlow = getEntry(itemIndex, true)) != null)
		{
			// line bounds within the item
			localRc = textFlow.getLineBounds(lineIndex);
		}
		// translate by item origin
		localRc.translateBy(getItemOrigin(itemIndex));
		return localRc;

	}

	protected final Point getItemOrigin(int index)
	{
		int yOff = 0;
		Point point = new Point();
		if (!isWindowed())
		{
			if (Range.inRange(index, 0, getPageCount() - 1))
			{
				point.y = cachedPages.getItemRect(index).y;
			}
		}
		else
		{
			int topHeight;
			if (index < topPages.getItemCount())
			{
				point.y = topPages.getItemRect(index).y;
			}
			else if (index < topPages.getItemCount()
					+ cachedPages.getItemCount())
			{
				yOff = topPages.getContentSize().height;
				point.y = cachedPages.getItemRect(
						index - topPages.getItemCount()).y;
			}
			else
			{
				topHeight = topPages.getContentSize().height
						+ cachedPages.getContentSize().height;
				int afterIndex = index
						- (topPages.getItemCount() + cachedPages.getItemCount());
				yOff = topHeight;
				point.y = bottomPages.getItemRect(afterIndex).y;
			}
			point.translate(0, yOff);
		}
		point = untranslatePoint(point);
		point.add(getClipBounds().getTopLeft());
		return point;
	}

	public final Rectangle getItemArea(int index)
	{
		TextFlow textFlow = getEntry(index, true);
		Point pos = getItemOrigin(index);
		if (textFlow != null)
		{
			return new Rectangle(pos, new Dimension(getClipBounds().width,
					textFlow.getLayout().height));
		}
		else
		{
			return new Rectangle(pos, new Dimension());
		}
	}

	/**
	 * Pages holds only the cached window, so the item index is shifted by the count of items
	 * folded into the top grid. With ensure set, a missing or unbuilt flow is rebuilt through
	 * createEntry, which may return null.
	 */
	protected final synchronized TextFlow getEntry(int itemIndex, boolean ensure)
	{
		TextFlow textFlow = (TextFlow) pages.get(itemIndex - getTopCount());

		// (re)create unwritten text flow
		if (ensure && (textFlow == null || !textFlow.isBuilt()))
		{
			return createEntry(itemIndex);
		}
		return textFlow;
	}

	protected Selection getSelection()
	{
		// selection-activated in derived classes
		return null;
	}

	public final String copySelection(boolean forTable)
	{
		Selection sel;
		String result = "";

		if ((sel = getSelection()) == null || sel.isEmpty())
		{
			return result;
		}
		// format text as in file, including line delimiters
		for (int i = sel.items.getLow(); i <= sel.items.getHigh(); i++)
		{
			int low, high;
			String content;
			Paragraph entry;

			entry = getItem(i);
			low = i == sel.items.getLow() ? sel.offsets.getLow() : 0;
			high = i == sel.items.getHigh() ? sel.offsets.getHigh() : entry
					.getLength();

			content = entry.substring(low, high, true);
			result += content;
			result += "\r\n";
		}
		return result;
	}

	public final boolean isInCachedRange(int itemIndex)
	{
		return Range.inRange(itemIndex, getTopCount(), getBottomIndex());
	}

	public final boolean isWindowed()
	{
		return windowed;
	}

	public final boolean isNavigable()
	{
		return super.isNavigable();
	}

	protected TextFlow paintItem(Graphics g, int index, Point pos)
	{
		SpanList highlightedItem;
		TextFlow textFlow = getEntry(index, false);

		// no need to paint empty flows
		if (textFlow == null || !textFlow.isBuilt())
		{
			return null;
		}
		// paint with highlights
		Selection sel = getSelection();
		if ((sel != null && !sel.isEmpty()) || highlights != null)
		{
			Vector matches;
			Enumeration data;
			highlightedItem = new SpanList();
			data = (getItem(index).items());
			// make base composition
			while (data.hasMoreElements())
			{
				Source text = (Source) (data.nextElement());
				highlightedItem.addSpan(text.getSlotCount(),
						text.getForeground(), text.getBackground());
			}
			// apply selection to span list
			if (sel != null && !sel.isEmpty() && sel.items.contains(index))
			{
				int low, high;
				low = sel.items.getLow() == index ? sel.offsets.getLow() : 0;
				high = sel.items.getHigh() == index ? sel.offsets.getHigh()
						: getItem(index).getLength();
				highlightedItem.applyHighlight(low, high, highlightText, highlightBackground);
			}
			// apply highlights to span list
			if (highlights != null && (matches = highlights.getMatches(index)) != null)
			{
				data = matches.elements();
				for (; data.hasMoreElements();)
				{
					Object m = data.nextElement();
					if (m instanceof Range)
					{
						Range range = (Range) m;
						highlightedItem.highlight(range, highlightText, highlightBackground);
					}
				}
			}
		}
		else
		{
			highlightedItem = null;
		}
		// draw entry without or with highlighted case
		if (highlightedItem != null)
		{
			textFlow.drawWithHighlight(g, pos, highlightedItem);
		}
		else
		{
			textFlow.paintAt(g, pos);
		}
		return textFlow;
	}

	protected final void paintContent(Graphics g, Point scroll)
	{
		super.paintContent(g, scroll);

		// paint contained entries
		if (getItemCount() <= 0)
		{
			return;
		}
		if (cachedPages.getItemCount() <= 0)
		{
			return;
		}
		// save old clip area
		Rectangle oldClip = LayoutHelper.clipOf(g);
		Rectangle clipArea = getClipBounds();
		Point pos = new Point(0, 0);
		int i = getIndexAt(clipArea.getTopLeft(), pos);

		// restrict items to topleft point & render area
		clipArea.translateBy(scroll);
		LayoutHelper.clipToRect(g, clipArea);
		clipArea.intersect(oldClip);
		pos.add(scroll);

		// draw possible visible item range
		for (TextFlow flow; i < getItemCount() && pos.y < clipArea.getBottom()
				&& (flow = paintItem(g, i, pos)) != null; i++)
		{
			pos.translate(0, flow.getLayout().height);
		}
		LayoutHelper.setClipToRect(g, oldClip);
	}

	public final int getItemCount()
	{
		return model == null ? 0 : model.size();
	}

	public Position pointerPressed(int x, int y)
	{
		Point p = toLocalPoint(new Point(x, y));
		Rectangle localRc = getClipBounds();

		// post item-selected event when text of an item was hit
		if (localRc.containsPoint(p))
		{
			TextFlow textFlow;
			Point offset = new Point();
			int index = getIndexAt(p, offset);
			// A hit on item text stores the text and fires event 11 with the item index.
			if (Range.inRange(index, 0, getItemCount() - 1)
					&& (textFlow = getEntry(index, true)) != null)
			{
				p.subtract(offset);
				selectedText = textFlow.getTextAt(p);
				if (selectedText != null)
				{
					notifyListeners(11, index);
				}
			}
		}
		return super.pointerPressed(x, y);
	}

	/**
	 * Builds or rebuilds one item's flow while keeping the viewport steady. Only windowed, valid
	 * views build here, and only for an index within one item of the cached range, so the cache
	 * grows one page at a time.
	 */
	private synchronized TextFlow createEntry(int itemIndex)
	{
		// create the text flow of an item and adjust the scroll extent
		if (!isWindowed() || !isValid()
				|| !Range.inRange(itemIndex, 0, getItemCount() - 1))
		{
			return null;
		}
		int scrollPos, itemPos, itemHeight;
		TextFlow textFlow;

		itemHeight = defaultItemHeight;
		if ((textFlow = getEntry(itemIndex, false)) != null)
		{
			// estimate from created entry
			itemHeight = textFlow.getLayout().height;
		}
		// allow grid range reconsideration
		else if (itemIndex < getTopCount() - 1
				|| itemIndex > getBottomIndex() + 1)
		{
			return null;
		}
		// gather relative position inside container area
		itemPos = getMaxPosition(false);
		int oldScrollPos = getPosition(false);
		Point oldItemPos = translatePoint(getItemOrigin(itemIndex));
		oldItemPos.subtract(getClipBounds().getTopLeft());
		itemPos -= itemHeight;

		// append|create matching page
		if (oldScrollPos > oldItemPos.y)
		{
			// move scroll offset:
			oldScrollPos -= itemHeight;
		}
		if (textFlow == null)
		{
			textFlow = TextFlow.createFromParagraph(getItem(itemIndex), getClipBounds().width, wrapLines);
			// A new item above the cache is prepended and takes one placeholder slot from the top
			// grid. Otherwise it is appended and takes a slot from the bottom grid, so the total
			// item count stays the same.
			if (itemIndex < getTopCount())
			{
				pages.insert(textFlow, 0);
				topPages.setFixedCount(topPages.getItemCount() - 1);
			}
			else
			{
				pages.add(textFlow);
				bottomPages.setFixedCount(bottomPages.getItemCount() - 1);
			}
		}
		else
		{
			textFlow = TextFlow.createFromParagraph(getItem(itemIndex), getClipBounds().width, wrapLines);
			pages.set(textFlow, itemIndex - getTopCount());
		}
		scrollPos = textFlow.getLayout().height;
		// adjust scrollheight and scroll pos
		setExtent(false, itemPos + scrollPos, false);
		if (oldScrollPos != getPosition(false))
		{
			scrollTo(false, (byte) 1, oldScrollPos + scrollPos);
		}
		return textFlow;
	}

	public boolean refresh(boolean clear)
	{
		if (!isValid())
		{
			return false;
		}
		// lay out all pages in the background when not windowed
		if (!isWindowed())
		{
			if (loader == null)
			{
				loader = new PageLoader(this);
			}
			loader.restart();
		}
		else
		{
			if (clear)
			{
				clear();
			}
			// adjust item scroll pos
			setScrollPosition(false, (byte) 1, getPosition(false));
		}
		return true;
	}

	/**
	 * In windowed mode this rebuilds the cached range around the anchor item under the new scroll
	 * point, then sets the position relative to that item. Direction 5 scrolls to the end, 3 to
	 * the start, 2 means upward and 4 downward.
	 */
	protected final synchronized void setScrollPosition(boolean horz, byte direction, int pos)
	{
		int scrollPos;
		int oldScrollPos = getPosition(horz);

		// nothing to scroll in an invalid or empty view
		if (!isValid() || getItemCount() <= 0)
		{
			return;
		}
		// plain scrolling when all pages are laid out or for the horizontal axis
		if (!isWindowed() || horz)
		{
			super.setScrollPosition(horz, direction, pos);
			return;
		}
		// guard against scroll event while updating
		if (relayouting)
		{
			return;
		}
		relayouting = true; // hang on to events until done
		pos = Range.clamp(pos, 0, getMaxPosition(horz));
		scrollPos = pos - oldScrollPos;

		switch (direction)
		{
		case 5:
			// scroll to the end
			scrollPos = getMaxPosition(horz) + getAxisMax(horz);
			break;

		case 3:
			// scroll to the start
			scrollPos = 0;
			break;

		default:
			// A backward move of at most one viewport is filled upward from the item at the bottom
			// edge. Any other move is refilled downward from the new top.
			if (scrollPos < 0 && Math.abs(scrollPos) <= getAxisMax(horz))
			{
				// scroll up & relayout
				direction = 2; // update positions upward
				scrollPos = pos + getAxisMax(horz);
			}
			else
			{
				direction = 4; // update positions downward
				scrollPos = pos;
			}
			break;
		}
		// remember the cached range to detect changes
		int oldTopCount = getTopCount();
		int oldCachedCount = cachedPages.getItemCount();
		Rectangle rect = getClipBounds();
		Point scrollPt = untranslatePoint(new Point(0, scrollPos));
		Point freePos = new Point();
		scrollPt.add(rect.getTopLeft());
		int renderPos = 0;
		int j, scrollHeight = 0;
		int anchorOffset = 0;
		boolean insertToEnd = true;
		int anchor = Range.clamp(getIndexAt(scrollPt, freePos), 0,
				getItemCount() - 1);
		int k = anchor;

		// Directions 2 and 5 walk upward with k decreasing. Directions 3 and 4 walk downward.
		switch (direction)
		{
		case 2:
			// drop cached entries below the anchor item
			for (j = getBottomIndex(); j-- > k; /**/)
			{
				if (!pages.removeLast())
				{
					break;
				}
			}
			// fall through

		case 5:
			// fill the view upward from the anchor item
			bottomPages.setFixedCount(getItemCount() - (k + 1));
			// j is the insert position in pages. Reused entries move it up, so new flows go above
			// those already cached.
			for (j = cachedPages.getItemCount(); k >= 0
					&& scrollHeight < rect.height; scrollHeight += renderPos, k--)
			{
				TextFlow textFlow = getEntry(k, false);
				if (textFlow == null)
				{
					textFlow = TextFlow.createFromParagraph(getItem(k), getClipBounds().width, wrapLines);
					pages.insert(textFlow, j);
				}
				else
				{
					j--; // existing entry, insert above it
				}
				if (insertToEnd)
				{
					insertToEnd = false;
					switch (direction)
					{
					case 5:
						// insert from end of flow
						renderPos = textFlow.getLayout().height;
						break;

					default:
						// item height - (remaining to the bottom)
						renderPos = Math.min(scrollPt.y - freePos.y + 1,
								textFlow.getLayout().height);
						break;
					}
					anchorOffset = renderPos - rect.height;
				}
				else
				{
					renderPos = textFlow.getLayout().height;
				}
			}
			// remove irrelevant items
			for (; --j >= 0; pages.remove(j))
				;
			j = k + 1;
			topPages.setFixedCount(j);
			// fill the rest of the view below the anchor item
			j = getBottomIndex();
			// When the top of the document is hit before the view is full, more items are added
			// after the anchor.
			while (++j < getItemCount() && scrollHeight < rect.height)
			{
				TextFlow textFlow = TextFlow.createFromParagraph(getItem(j), getClipBounds().width, wrapLines);
				pages.add(textFlow);
				scrollHeight += textFlow.getLayout().height;
			}
			bottomPages.setFixedCount(getItemCount() - j);
			break;

		case 3:
		case 4:
			// drop cached entries above the anchor item
			if ((j = getTopCount()) > k)
			{
				while (pages.removeFirst())
				{
				}
			}
			else
			{
				while (j++ < k && pages.removeFirst())
				{
				}
			}
			topPages.setFixedCount(k);
			// fill the view downward from the anchor item
			for (j = 0; k < getItemCount() && scrollHeight < rect.height; k++, j++)
			{
				TextFlow textFlow = getEntry(k, false);
				if (textFlow == null)
				{
					textFlow = TextFlow.createFromParagraph(getItem(k), getClipBounds().width, wrapLines);
					pages.insert(textFlow, j);
				}
				if (insertToEnd)
				{
					insertToEnd = false;
					// Direction 3 starts at the item's top. Otherwise only the part of the first
					// item below the scroll point counts toward filling the view.
					anchorOffset = direction == 3 ? 0 : scrollPt.y - freePos.y;
					scrollHeight = Math.max(textFlow.getLayout().height - anchorOffset + 1, 0);
				}
				else
				{
					scrollHeight += textFlow.getLayout().height;
				}
			}
			// remove irrelevant items
			while (j < cachedPages.getItemCount())
			{
				pages.remove(cachedPages.getItemCount() - 1);
			}
			bottomPages.setFixedCount(getItemCount() - k);
			// fill the rest of the view above the anchor item
			for (j = getTopCount(); --j >= 0 && scrollHeight < rect.height; /**/)
			{
				TextFlow textFlow = TextFlow.createFromParagraph(getItem(j), getClipBounds().width, wrapLines);
				pages.insert(textFlow, 0);
				scrollHeight += textFlow.getLayout().height;
			}
			topPages.setFixedCount(j + 1);
			break;

		default:
			break;
		}

		// relayout when the cached range changed
		if (oldTopCount != getTopCount()
				|| oldCachedCount != cachedPages.getItemCount())
		{
			fitView();
		}

		// recompute translated border point
		Point npos = getItemOrigin(anchor);
		npos.subtract(rect.getTopLeft());
		// adjust and set scroll position
		npos = translatePoint(npos);
		super.setScrollPosition(horz, direction, npos.y + anchorOffset);
		relayouting = false;
	}

	/**
	 * With rebuild true the view is rebuilt for the new model; with false it is only emptied.
	 */
	public final synchronized void setModel(PageCollection model, boolean rebuild)
	{
		this.model = model;
		if (rebuild)
		{
			refresh(true);
		}
		else
		{
			clear();
		}
	}

	public final void setHighlights(PageMatches highlights)
	{
		this.highlights = highlights;
	}

	public final boolean setSelectedState(boolean selected)
	{
		boolean prev = super.setSelectedState(selected);
		refresh(true);
		return prev;
	}

	protected final void showNotify()
	{
		super.showNotify();
		refresh(false);
	}

	private synchronized int getPageCount()
	{
		return pages.size();
	}

	protected ItemList pages;
	private FlowLayout cachedPages;
	private GridLayout topPages;
	private GridLayout bottomPages;
	private int highlightBackground;
	private int highlightText;
	protected int scrollOffset;
	private int defaultItemHeight;
	private PageMatches highlights;
	private PageCollection model;
	private PageLoader loader;
	private String selectedText;
	private boolean relayouting;
	protected boolean wrapLines = true;
	protected boolean windowed = true;
}
