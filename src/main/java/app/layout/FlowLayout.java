/*
 * Computes where each cell goes in a list of cells and which cell lies at a point, taking each
 * cell's size from its TitledPanel's getLayout() and wrapping into a new row or column once the
 * running offset passes getExtent(). When layoutParams is not horizontal, cells run left to right
 * within rows stacked downward. When it is horizontal, cells run top to bottom within columns
 * placed rightward, and the no-wrap flag gives every cell its own row or column.
 * layoutParams.getSize() supplies the gaps, and gravity and the reversed flag go to LayoutHelper
 * and ItemRow to place cells in the spare extent. getItemRect, getItemRects and findItemAt each
 * replay the layout from cell 0, and getContentSize is built on getItemRects and getItemRect.
 */
package app.layout;

import app.ui.Dimension;
import app.ui.Range;
import app.ui.Rectangle;
import app.ui2.TitledPanel;
import textflow.ItemRow;
import unnamed.LayoutHelper;

import java.util.Vector;

final public class FlowLayout extends LayoutBase {

	/**
	 * Set only by getPreferredSize. While it is non-null, getContentSize returns a copy of it
	 * instead of recomputing, and setItems does not clear it.
	 */
	private	Dimension cachedSize = null;

	public FlowLayout() {
		this(null);
	}

	public FlowLayout(LayoutParams layoutParams) {
		super(layoutParams);
	}

	final public Dimension getContentSize() {
	
		if (cachedSize != null) {
			return new Dimension(cachedSize);
		}

		final int itemCount;
	
		// An empty list yields an empty Dimension, and that result is not cached.
		if ((itemCount = getItemCount()) <= 0) {
			return new Dimension();
		}
	
		if (!layoutParams.isHorizontal()) {
			
			if (!layoutParams.isNoWrap()) {
			
				// The last row is found by starting at the last rect and merging earlier rects
				// while their bottom reaches the union's top. The first rect that ends higher
				// belongs to an earlier row and stops the scan: with rows at y 0 and 20 and height
				// 15, a rect ending above 20 stops the merge.
				final Vector rects = getItemRects(0, itemCount - 1);
			
				Rectangle lastRect = (Rectangle) rects.elementAt(itemCount - 1);
			
				for (int i = itemCount - 2; i >= 0; i--) {
					Rectangle anotherRect = (Rectangle) rects.elementAt(i);
					if (anotherRect.getBottom() >= lastRect.y) {
						lastRect.union(anotherRect);
					} else {
						break;
					}
				}
			
				// The width is never less than the extent, so a short last row still reports the
				// full extent. The height is one past the bottom of the last row.
				return new Dimension(Math.max(lastRect.width, getExtent()), lastRect.getBottom() + 1);
			
			} else {
			
				// Without wrapping, each cell sits on its own row, so the last cell alone gives
				// the bottom, and only its width is compared with the extent.
				final Rectangle lastRect = getItemRect(itemCount - 1);
				return new Dimension(Math.max(lastRect.width, getExtent()), lastRect.getBottom() + 1);
			
			}
	
		} else {
		
			if (layoutParams.isNoWrap()) {
				
				final Rectangle lastRect = getItemRect(itemCount - 1);
				return new Dimension(lastRect.getRight() + 1, Math.max(lastRect.height, getExtent()));
			
			} else {
			
				// The horizontal case mirrors the one above: rects are merged into the last column
				// while their right edge reaches the column's left edge.
				final Vector rects = getItemRects(0, itemCount - 1);
			
				Rectangle lastRect = (Rectangle) rects.elementAt(itemCount - 1);
			
				for (int i = itemCount - 2; i >= 0; i--) {
					Rectangle anotherRect = (Rectangle) rects.elementAt(i);
					if (anotherRect.getRight() >= lastRect.x) {
						lastRect.union(anotherRect);
					} else {
						break;
					}
				}
			
				return new Dimension(lastRect.getRight() + 1, Math.max(lastRect.height, getExtent()));
			
			}
		
		}

	}

	/**
	 * Returns one cell's rect, or an empty Rectangle for an index outside 0..count-1, by replaying
	 * the layout from the first cell to the row that holds index.
	 */
	final public Rectangle getItemRect(int index) {

		if (!Range.inRange(index, 0, getItemCount() - 1)) {
			return new Rectangle();
		}

		int i = 0, v, h, r, c, col, indexCol;
		Rectangle ri = null, r0;
		// s0 holds the gaps. In vertical mode its width is the space between cells and its height
		// the space between rows; horizontal mode swaps these roles.
		Dimension s, s0 = layoutParams.getSize();

		if (!layoutParams.isHorizontal()) {
		
			v = 0;
			h = getExtent();

			if (layoutParams.isNoWrap()) {
			
				// Each earlier cell adds its height plus the gap, so heights 10 and 12 with gap 2
				// put index 2 at v = 26.
				while (i < index) {
					s = getCellSize(i);
					v += s.height + s0.height;
					i++;
				}
				
				s = getCellSize(i);
				
				// The rect starts at x 0, and the free width h - s.width goes with the gravity to
				// LayoutHelper.setExtent to place it across the extent.
				LayoutHelper.setExtent(r0 = new Rectangle(0, v, s.width, s.height), h - s.width, layoutParams.getGravity());
				return r0;
			
			} else {
		
				// r is the tallest cell in the row, c the running x including the trailing gap,
				// col the number of cells placed in the row, and indexCol the wanted cell's
				// column.
				r = 0;
				c = 0;
				col = 0;
				indexCol = 0;
			
				while (true) {
				 
					s = getCellSize(i);
				
					// Wrap when the next cell would pass the extent, or after the last item; once
					// past the wanted index this closes the row holding it.
					if (c + s.width > h || i == getItemCount()) {
					
						if (i > index) {
						
							// This drops the gap added after the row's last cell, so h - c is the
							// row's unused width.
							c -= s0.width;
						
							if (layoutParams.isReversed()) {
								// Reversed rows mirror the column: with 4 columns, column 1
								// becomes 2.
								indexCol = col - indexCol - 1;
							}
						
							LayoutHelper.distributeExtent(ri, col, indexCol, h - c, layoutParams.getGravity());
							return ri;
						
						} else {
						
							// The row ended before index was reached, so v moves past the row's
							// tallest cell plus the gap.
							v += r + s0.height;
							col = c = r = 0;
						
						}
					
					}

					// ri keeps the wanted cell's rect. The later iterations only finish its row,
					// so the row's total width is known before the extent is distributed.
					r0 = new Rectangle(c, v, s.width, s.height);
				
					if (i == index) {
						ri = r0;
						indexCol = col;
					}
				
					c += s.width + s0.width;
					r = Math.max(r, s.height);
				
					i++;
					col++;
				
				} 
			
			} 

		} else {
		
			h = 0;
			v = getExtent();

			if (layoutParams.isNoWrap()) {
			
				while (i < index) {
					s = getCellSize(i);
					h += s.width + s0.width;
					i++;
				}
				
				s = getCellSize(i);
				
				LayoutHelper.setOffset(r0 = new Rectangle(h, 0, s.width, s.height), v - s.height, layoutParams.getGravity());
				return r0;
			
			} else {
		
				r = 0;
				c = 0;
				indexCol = 0;
			
				while (true) {
					s = getCellSize(i);
				
					// The same walk runs here with the axes swapped: c runs down the column, r is
					// the widest cell, and the column closes when the next cell would pass v.
					if (c + s.height > v || i == getItemCount()) {
					
						if (i > index) {
						
							c -= s0.height;
						
							if (layoutParams.isReversed()) {
								indexCol = -1;
							}
						
							LayoutHelper.distributeExtent(ri, 0, indexCol, v - c, layoutParams.getGravity());
							return ri;
						
						} else {
						
							h += r + s0.width;
							c = r = 0;
						
						}
					
					}

					r0 = new Rectangle(h, c, s.width, s.height);
				
					if (i == index) {
						ri = r0;
						indexCol = 0;
					}
				
					c += s.height + s0.height;
					r = Math.max(r, s.width);
				
					i++;
				
				}
			
			}

		}
	
	}

	/**
	 * Returns the index of the cell nearest the point, or -1 when there are no items, and copies
	 * that cell's rect into r when r is non-null. In the wrapping modes, strict returns -1 when
	 * the point falls outside the chosen cell.
	 */
	final public int findItemAt(final int x, final int y, final Rectangle r, final boolean strict)
	{
		
		int i = 0, l, t, e, rheight, rwidth, d, d0, i0, base, size;
		
		final int count = getItemCount();
		
		if (count <= 0) {
			return -1;
		}
		
		final Vector rects = new Vector(10);
		final Dimension s0 = layoutParams.getSize();
		Dimension s;
		Rectangle ri;
		
		if (!layoutParams.isHorizontal()) {
		
			t = 0;
			e = getExtent();

			if (layoutParams.isNoWrap()) {
			
				while (true) {
					
					s = getCellSize(i);
					t += s.height + s0.height;
				
					// The scan stops at the first cell whose bottom plus gap lies below y, or at
					// the last cell, so points past the content map to the last index and strict
					// is ignored. With heights 10, gap 2 and y 25, t goes 12, 24, 36, which gives
					// index 2 with top 24.
					if (y >= t && i != count - 1) {
						i++;
					} else {
						break;
					}
				}
			
				l = Math.max(0, t - (s.height + s0.height));
				i = Range.clamp(i, 0, count - 1);
			
				if (r != null) {
					// The reported rect spans the whole extent width, not only the cell.
					r.setBounds(0, l, e, s.height);
				}
			
				return i;
			
			} 
			
			rheight = 0;
			l = 0;
		
			while (true) {
				
				s = getCellSize(i);
				
				// A row is closed only after its accumulated offset has passed the extent, so a
				// row can hold one cell past the limit; the last row closes after the last item.
				if (l > e || i == count) {
				
					// t becomes the next row's top, so y < t means the point is in this row or in
					// the gap below it.
					t += rheight + s0.height;
			
					if (y < t || i == count) {
					
						// rwidth is the row width without the trailing gap, which makes e - rwidth
						// the spare width.
						rwidth = l - s0.width;
						
						if (layoutParams.isReversed()) {
							ItemRow.reverse(rects);
						}
					
						LayoutHelper.setExtentAll(rects, e - rwidth, layoutParams.getGravity());
					
						i0 = 0;
						size = rects.size();
						// The returned index is base, the row's first item, plus the position in
						// the row.
						base = i - size;
						i0++;
						
						// advance while the horizontal distance to the item centre keeps shrinking
						for (d0 = Math.abs(x - ((Rectangle) rects.elementAt(0)).getCenterX(true)); i0 < size
								&& (d = Math.abs(x - ((Rectangle) rects.elementAt(i0)).getCenterX(true))) < d0; d0 = d, i0++) {
						}
					
						// i0 ends one past the closest rect, so it is stepped back; a one-cell row
						// leaves it at 0. The translate centres the cell in the row: - binds
						// tighter than >>, so rheight 20 and height 12 shift it by 4.
						i0--;
						(ri = (Rectangle) rects.elementAt(i0)).translate(0, rheight - ri.height >> 1); // center
					
						if (strict && !ri.containsCoords(x, y)) {
							return -1;
						}
					
						if (r != null) {
							r.setRect(ri);
						}
					
						return base + i0;
					}
				
					// The point lies below this row, so its rects are dropped and collection
					// restarts with the next row.
					rects.removeAllElements();
					l = 0;
					rheight = 0;
				}
				
				rects.addElement(new Rectangle(l, t, s.width, s.height)); 
				l += s.width + s0.width;
				rheight = Math.max(rheight, s.height);
				
				i++;
				
			}
			 
		}
		
		// Horizontal mode runs the same search with x and y, and widths and heights, swapped.
		l = 0;
		e = getExtent();

		if (layoutParams.isNoWrap()) {
		
			while (true) {
				s = getCellSize(i);
				l += s.width + s0.width;
			
				if (x >= l && i != count - 1) {
					i++;
				} else {
					break;
				}
			}
		
			t = Math.max(0, l - (s.width + s0.width));
			i = Range.clamp(i, 0, count - 1);
		
			if (r != null) {
				r.setBounds(t, 0, s.width, e);
			}
		
			return i;
		
		} 
		
		rwidth = 0;
		t = 0;
	
		while (true) {
			
			s = getCellSize(i);
			
			if (t > e || i == count) {
			
				l += rwidth + s0.width;
		
				if (x < l || i == count) {
				
					rheight = t - s0.height;
					
					if (layoutParams.isReversed()) {
						ItemRow.reverse(rects);
					}
				
					LayoutHelper.setExtentAll(rects, e - rheight, layoutParams.getGravity());
				
					i0 = 0;
					size = rects.size();
					base = i - size;
					i0++;
					
					// advance while the vertical distance to the item centre keeps shrinking
					for (d0 = Math.abs(y - ((Rectangle) rects.elementAt(0)).getCenterY(true)); i0 < size
							&& (d = Math.abs(y - ((Rectangle) rects.elementAt(i0)).getCenterY(true))) < d0; d0 = d, i0++) {
					}
				
					i0--;
					(ri = (Rectangle) rects.elementAt(i0)).translate(rwidth - ri.width >> 1, 0); // center
				
					if (strict && !ri.containsCoords(x, y)) {
						// Unlike the vertical branch, a strict miss here leaves the loop and
						// reaches the final return -1.
						break;
					}
				
					if (r != null) {
						r.setRect(ri);
					}
				
					return base + i0;
				}
			
				rects.removeAllElements();
				t = 0;
				rwidth = 0;
			}
			
			rects.addElement(new Rectangle(l, t, s.width, s.height)); 
			t += s.height + s0.height;
			rwidth = Math.max(rwidth, s.width);
			
			i++;
			
		}
		
		return -1;

	}

	/**
	 * Returns the rects of cells m..n after clamping both to valid indices, or null when the
	 * clamped range is empty. The layout is replayed from cell 0 so that positions match a full
	 * walk.
	 */
	final public Vector getItemRects(final int m, final int n)
	{
	
		final int count = getItemCount();

		int l, t, e, w, lw, wh, size, i, first, last;

		first = Range.clamp(m, 0, count - 1);
		last = Range.clamp(n, 0, count - 1);

		if ((size = last - first + 1) <= 0) {
			return null;
		}

		final Vector rects = new Vector(size);
		Vector rects0;

		Dimension s, is = layoutParams.getSize();
		Rectangle irect;

		i = 0;
  
		if (!layoutParams.isHorizontal()) {
			
			t = 0;
			e = getExtent();

			if (layoutParams.isNoWrap()) {
			
				while (i <= last) {
					s = getCellSize(i);
					
					// Cells before first still advance t but are not stored.
					if (i >= first) {
						LayoutHelper.setExtent(irect = new Rectangle(0, t, s.width, s.height), e - s.width, layoutParams.getGravity());
						rects.addElement(irect);
					}
				
					t += s.height + is.height;
					i++;
				
				}

			} else {
			
				rects0 = new Vector(10);
				wh = 0;
				l = 0;
			
				while (i <= last || !rects0.isEmpty()) { 
					s = getCellSize(i);
				
					// The row is flushed before the current cell is added; i is not advanced, so
					// that cell starts the next row. The last row is flushed after the last item.
					if (l > e || i > last) {
					
						// i > first means the flushed row holds at least one cell at or after
						// first.
						if (i > first) {
						
							w = l - is.width;
						
							if (layoutParams.isReversed()) {
								ItemRow.reverse(rects0);
							}
						
							LayoutHelper.setExtentAll(rects0, e - w, layoutParams.getGravity());
						
							// The first stored row skips the cells before first: a row of cells
							// 3..6 closes with i 7, so a first of 5 gives k = 4 - 2 = 2. Later
							// rows start at 0.
							int k = rects.isEmpty() ? rects0.size() - (i - first) : 0;
							while (k < rects0.size() && rects.size() < size) {
								(irect = (Rectangle) rects0.elementAt(k)).translate(0, wh - irect.height >> 1);
								rects.addElement(irect);
								k++;
							}
						
						}

						rects0.removeAllElements();
						// Rows are stacked by their tallest cell alone, with no row gap added.
						t += wh;
						l = wh = 0;
					
					} else { 
					
						rects0.addElement(new Rectangle(l, t, s.width, s.height));
						l += s.width + is.width;
						wh = Math.max(wh, s.height);
						i++;
					
					}
				
				}
			
			} 

		} else {
		
			l = 0;
			e = getExtent();

			if (layoutParams.isNoWrap()) {
			
				while (i <= last) {
					s = getCellSize(i);
					
					if (i >= first) {
						LayoutHelper.setOffset(irect = new Rectangle(l, 0, s.width, s.height), e - s.height, layoutParams.getGravity());
						rects.addElement(irect);
					}
				
					l += s.width + is.width;
					i++;
				
				}
			
			} else {
			
				rects0 = new Vector(10);
				t = 0;
				lw = 0;
			
				while (i <= last || !rects0.isEmpty()) {
					
					s = getCellSize(i);
				
					// This mirrors the vertical case with the axes swapped, and setOffsetAll
					// places the column within the extent height.
					if (t > e || i > last) {
						
						if (i > first) {
						
							w = t - is.height;
						
							if (layoutParams.isReversed()) {
								ItemRow.reverse(rects0);
							}
						
							LayoutHelper.setOffsetAll(rects0, e - w, layoutParams.getGravity());
						
							int k = rects.isEmpty() ? rects0.size() - (i - first) : 0;
							while (k < rects0.size() && rects.size() < size) {
								(irect = (Rectangle) rects0.elementAt(k)).translate(lw - irect.width >> 1, 0);
								rects.addElement(irect);
								k++;
							}
						
						}

						rects0.removeAllElements();
						// Columns advance by their widest cell alone, with no column gap added.
						l += lw;
						t = lw = 0;

					} else { 
						rects0.addElement(new Rectangle(l, t, s.width, s.height));
						t += s.height + is.height;
						lw = Math.max(lw, s.width);
						i++;
					}
				}
  
			} 
		}

		return rects;

	}

	/**
	 * A null item gives an empty Dimension. Otherwise the Dimension that getLayout() returns is
	 * passed through as it is.
	 */
	private Dimension getCellSize(final int index)
	{
		TitledPanel c;
		Dimension s;

		if ((c = (TitledPanel) items.get(index)) != null) {
			s = c.getLayout();
		} else {
			return new Dimension();
		}

		return s;
	}

	/**
	 * This clears the cache so getContentSize recomputes, then stores the result. The object
	 * returned is the cached instance itself, whereas later getContentSize calls return copies of
	 * it.
	 */
	final public Dimension getPreferredSize() {
		cachedSize = null;
		return cachedSize = getContentSize();
	}

	/**
	 * Replaces the item list and always returns true.
	 */
	final public boolean setItems(final ItemList items) {
		this.items = items;
		return true;
	}

}
