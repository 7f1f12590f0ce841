package unnamed;

import java.io.IOException;
import java.io.Reader;

import app.xml.PageCollection;
import app.xml.PageRegistry;
import app.ui.Range;
import app.ui.Padding;
import textflow.Paragraph;
import textflow.StyleRegistry;
import app.io.MenuData;
import app.io.ByteSource;
import app.io.InputReader;
import app.io.BinaryReader;
import app.io.MemoryInputStream;

/**
 * Text of a book split into pages.
 *
 * <p>Entry 0 of the book's index file holds the page count, the number
 * of the first page and the number of pages stored per data file,
 * followed by a length ({@code int}) and a footnotes flag ({@code boolean})
 * for every page. Entry 1, if present, holds the book's about text. The text of
 * every non-empty page is an entry in one of the data files that follow
 * the index file.
 *
 * <p>Cache: up to 5 loaded pages are kept; when a new page is loaded
 * into a full cache, the least recently used one is replaced.
 */
public final class PagedBook implements PageCollection {

	// Number of the first page
	int firstIndex;

	// Number of the last page that has content
	int lastIndex;

	// File number of the open book index, -1 if none
	private int bookId;

	// When set, every non-empty page counts one extra position after its text
	private boolean paged;

	// Open index file of the current book
	private MenuData indexFile;

	// Number of the data file currently open in dataFile
	private int cachedFileIndex;

	// Number of pages listed in the index header
	private int entryCount;

	// Per-page entries read from the index header
	LayoutHelper[] pageTable;

	// Total text length of all pages
	private int totalSize;

	// Number of pages stored per data file
	private int blockSize;

	// Recently loaded pages, at most 5
	private ReaderLoadTask[] pageCache;

	// Most recently accessed page
	private ReaderLoadTask currentPage;

	// Open data file holding the most recently read page
	private MenuData dataFile;

	/**
	 * Empty book that has not yet been bound to an index file.
	 */
	public PagedBook () {
		paged = true;
		bookId = -1;
		indexFile = null;
	}

	/**
	 * Drops every loaded resource and resets the page table.
	 */
	private void clear () {
		pageCache = null;
		currentPage = null;
		pageTable = null;
		totalSize = 0;
		entryCount = 0;
		if (indexFile != null) {
			indexFile.clearCache();
			try {
				indexFile.close();
			} catch (IOException e) {
			}
		}
		indexFile = null;
		cachedFileIndex = 0;
		if (dataFile != null) {
			dataFile.clearCache();
			try {
				dataFile.close();
			} catch (IOException e) {
			}
		}
		dataFile = null;
	}

	/**
	 * Returns the text offset at which page {@code pageIndex} starts,
	 * or {@code -1} if the page is outside the book.
	 */
	public final int getPageStart (int pageIndex) {
		return computeStart(pageIndex, paged);
	}

	// Start offset of a page, with the per-page extra positions when flag is set
	private int computeStart (int pageIndex, boolean flag) {
		// Every page lookup goes through this range check, so page numbers outside the table never
		// index pageTable.
		if (!Range.inRange(pageIndex, firstIndex, lastIndex)) {
			return -1;
		}
		// When flag is set, entryIndex adds one position per earlier non-empty page. For page lengths 10
		// and 5, the second page starts at 10+1=11.
		return pageTable[pageIndex - firstIndex].start +
			(flag ? pageTable[pageIndex - firstIndex].entryIndex : 0);
	}

	/**
	 * Returns the number of the page that contains text offset
	 * {@code index}, skipping forward over empty pages. Checks the most
	 * recently accessed page first, then binary-searches the page table.
	 * Returns the first page if no page contains the offset.
	 */
	public final int findPageIndex (int index) {
		return searchPage(index, paged);
	}

	private int searchPage (int index, boolean flag) {
		if (currentPage != null) {
			int pageIndex = currentPage.pageIndex;
			int start = computeStart(pageIndex, flag);
			// This fast path covers repeated reads inside the page accessed last and skips the
			// binary search.
			if (index >= start && index < start + length(pageIndex, flag)) {
				// Skip forward over empty pages
				while (pageIndex < lastIndex &&
						pageTable[pageIndex - firstIndex].isEmpty()) {
					pageIndex++;
				}
				return pageIndex;
			}
		}
		int f = firstIndex;
		int l = lastIndex;
		while (f <= l) {
			// The shift makes the midpoint a floor division. It is fine for non-negative page
			// numbers whose sum does not overflow.
			int mid = (f + l) >> 1;
			int start = computeStart(mid, flag);
			if (index < start) {
				l = mid - 1;
			} else {
				if (index < start + length(mid, flag)) {
					while (mid < lastIndex &&
							pageTable[mid - firstIndex].isEmpty()) {
						mid++;
					}
					return mid;
				}
				f = mid + 1;
			}
		}
		// A miss returns the first page and not an error, so callers treat it as that page.
		return firstIndex; // not found
	}

	// Text length of a page, plus one when flag is set; 0 for out-of-range or empty pages
	private int length (int pageIndex, boolean flag) {
		if (!Range.inRange(pageIndex, firstIndex, lastIndex)) {
			return 0;
		}
		if (pageTable[pageIndex - firstIndex].isEmpty()) {
			return 0;
		}
		return pageTable[pageIndex - firstIndex].length + (flag ? 1 : 0);
	}

	/**
	 * Finds the page that contains text offset {@code index}, loads it
	 * and returns the {@link Paragraph} at that offset, or {@code null}
	 * if the page is empty.
	 */
	public final Paragraph pageAt (int index) {
		int pageIndex = searchPage(index, paged);
		ReaderLoadTask page;
		Paragraph paragraph = null;
		if ((page = getCachedPage(pageIndex)) != null) {
			paragraph = page.pageAt(index -
				computeStart(pageIndex, paged) + (paged ? 0 : 1));
		}
		return paragraph;
	}

	/**
	 * Returns {@code true} if the index file is open and has more than
	 * one entry, i.e. holds the about text.
	 */
	public final boolean hasAbout () {
		return !(indexFile == null || indexFile.getEntryCount() <= 1);
	}

	/**
	 * Parses the about text from entry 1 of the index file into a new
	 * {@link PageRegistry}, or returns {@code null} if the index file
	 * has no such entry.
	 */
	public final PageCollection loadAbout () {
		if (hasAbout()) {
			Reader reader = new InputReader(indexFile.getEntryStream(1));
			PageRegistry registry = new PageRegistry();
			Padding.parsePages(reader, StyleRegistry.findFont("default"), StyleRegistry.findStyle("default"), registry);
			try {
				reader.close();
			} catch (IOException ignored) {
			}
			return registry;
		}
		return null;
	}

	// Returns the page, from the current page or the cache, and marks it as most recently used
	private synchronized ReaderLoadTask getCachedPage (int pageIndex) {
		ReaderLoadTask page;
		if (currentPage != null && currentPage.pageIndex == pageIndex) {
			page = currentPage;
		} else {
			page = loadPage(pageIndex);
		}
		if (page != null) {
			currentPage = page;
			// The timestamp is the LRU key that loadPage compares when it picks a slot to replace.
			currentPage.lastUsed = System.currentTimeMillis();
		}
		return page;
	}

	/**
	 * Returns page {@code pageIndex} from the cache, or loads it from
	 * its data file into a free or the least recently used cache slot.
	 * Returns {@code null} if the page is
	 * {@link LayoutHelper#isEmpty() empty}.
	 */
	private synchronized ReaderLoadTask loadPage (int pageIndex) {
		// This throws if pageTable is null, either because no book is open or because a read
		// failed.
		if (pageTable[pageIndex - firstIndex].isEmpty()) {
			return null;
		}
		ReaderLoadTask existing = null;
		int oldestSlot = 0;
		// The scan stops at the first empty slot, since slots fill in order. If no slot is empty,
		// oldestSlot ends on the entry with the smallest lastUsed.
		for (int i = 0; i < 5; i++) {
			existing = pageCache[i];
			if (existing == null) {
				oldestSlot = i;
				break;
			}
			if (existing.pageIndex == pageIndex) {
				return existing;
			}
			if (pageCache[oldestSlot].lastUsed > existing.lastUsed) {
				oldestSlot = i;
			}
		}
		MemoryInputStream entry = getBlockFile(pageIndex).getEntryStream(getBlockOffset(pageIndex));
		existing = new ReaderLoadTask(entry, pageIndex);
		if (entry != null) {
			try {
				// ReaderLoadTask is constructed before the stream is closed, so it must finish
				// reading during its constructor.
				entry.close();
			} catch (IOException ignored) {
			}
		}
		pageCache[oldestSlot] = existing;
		return existing;
	}

	/**
	 * Returns {@code true} if any page in the inclusive range
	 * {@code [from, to]} has footnotes.
	 */
	public final boolean hasFootnotesInRange (int from, int to) {
		for (; from <= to; from++) {
			// Neither bound is checked, so a range beyond the table throws
			// ArrayIndexOutOfBoundsException.
			if (pageTable[from - firstIndex].hasFootnotes) return true;
		}
		return false;
	}

	/**
	 * Parses the text of pages {@code from} through {@code to} into a
	 * new {@link PageRegistry}.
	 */
	public final PageCollection loadRange (int from, int to) {
		PageRegistry registry = new PageRegistry();
		for (; from <= to; from++) {
			// An empty page has no entry; its offset is that of the next non-empty page.
			if (pageTable[from - firstIndex].isEmpty()) continue;
			MemoryInputStream entry = getBlockFile(from).getEntryStream(getBlockOffset(from));
			Reader reader = new InputReader(entry);
			Padding.seekFont(reader, StyleRegistry.findFont("default"), StyleRegistry.findStyle("default"), registry, null);
			try {
				reader.close();
			} catch (IOException ignored) {
			}
		}
		return registry;
	}

	/**
	 * Parses the text of page {@code pageIndex} into a new
	 * {@link PageRegistry}, passing {@code word} to the parser.
	 */
	public final PageCollection loadPageFiltered (int pageIndex, String word) {
		MemoryInputStream entry = getBlockFile(pageIndex).getEntryStream(getBlockOffset(pageIndex));
		Reader reader = new InputReader(entry);
		PageRegistry registry = new PageRegistry();
		Padding.seekFont(reader, StyleRegistry.findFont("default"), StyleRegistry.findStyle("default"), registry, word);
		try {
			reader.close();
		} catch (IOException ignored) {
		}
		return registry;
	}

	/**
	 * Returns the data file that holds the given page, opening it only
	 * if it differs from the one currently open.
	 */
	private synchronized MenuData getBlockFile (int pageIndex) {
		int file = Range.inRange(pageIndex, firstIndex, lastIndex) ?
			pageTable[pageIndex - firstIndex].entryIndex / blockSize + 1 : -1;
		if (dataFile == null || cachedFileIndex != file) {
			// The old dataFile is released and closed before it is replaced.
			if (dataFile != null) {
				try {
					dataFile.close();
				} catch (IOException e) {
				}
			}
			dataFile = new MenuData(new ByteSource(NoorMIDlet.buildPagePath(bookId + file)));
			cachedFileIndex = file;
		}
		return dataFile;
	}

	/**
	 * Converts a text offset counted without the per-page extra
	 * positions into one that includes them (when {@link #paged} is set).
	 *
	 * @param offset the offset to convert
	 */
	public final int withPageLabels (int offset) {
		int page = searchPage(offset, false);
		// Offset 25 lying on a page with entryIndex 2 gives 25+2+1=28.
		return offset + (paged ? pageTable[page - firstIndex].entryIndex + 1 : 0);
	}

	/**
	 * Returns the total text length of the book, including the
	 * per-page extra positions when {@link #paged} is set.
	 *
	 * @return total length, or 0 when the book has no pages
	 */
	public final int size () {
		if (entryCount == 0) {
			return 0;
		}
		// The last entry's entryIndex counts the non-empty pages before it; it adds its own
		// position only if it is not an empty trailing page.
		LayoutHelper last = pageTable[pageTable.length - 1];
		return totalSize + (paged ? last.entryIndex + (last.isEmpty() ? 0 : 1) : 0);
	}

	// Entry index of a page within its data file, -1 if out of range
	private int getBlockOffset (int pageIndex) {
		if (!Range.inRange(pageIndex, firstIndex, lastIndex)) {
			return -1;
		}
		return pageTable[pageIndex - firstIndex].entryIndex % blockSize;
	}

	/**
	 * Opens the index file of book {@code bookId} and reads its page
	 * table. Returns {@code false} if that book is already open or its
	 * index cannot be read, else {@code true}; on a read error the book
	 * is left cleared.
	 */
	public final synchronized boolean openBook (int bookId) {
		// Reopening the same book does nothing and leaves its cache untouched.
		if (this.bookId != -1 && this.bookId == bookId) { // already loaded
			return false;
		}
		clear();
		this.bookId = bookId;
		this.indexFile =
			new MenuData(new ByteSource(NoorMIDlet.buildPagePath(bookId)));
		BinaryReader input = new BinaryReader(indexFile.getEntryStream(0));
		try {
			entryCount = input.readInt();
			firstIndex = input.readInt();
			blockSize = input.readInt();
			pageTable = new LayoutHelper[entryCount];
			int base = 0;
			int entryIndex = 0;
			for (int i = 0; i < pageTable.length; i++) {
				int length = input.readInt();
				pageTable[i] = new LayoutHelper(this, base, length, entryIndex, input.readBoolean());
				// entryIndex counts only non-empty pages, so empty pages take up no entry in any
				// data file.
				if (length > 0) ++entryIndex;
				base += length;
				totalSize += length;
			}
			pageCache = new ReaderLoadTask[5];
			lastIndex = firstIndex + entryCount - 1;
			// Strip away any empty pages at the end
			int i = pageTable.length - 1;
			// Trailing empty pages lower lastIndex, so lookups and searches never reach them.
			while (i >= 0 && pageTable[i].length == 0) {
				--lastIndex;
				--i;
			}
		} catch (IOException e) {
			// A partial read clears everything, bookId included, so a later openBook with the
			// same id tries again.
			clear();
			this.bookId = -1;
		} finally {
			try {
				input.close();
			} catch (IOException ignored) {
			}
		}
		return pageTable != null;
	}

}
