package textflow;

import java.util.Enumeration;

import javax.microedition.lcdui.Graphics;

import app.ui.Point;
import app.ui.Rectangle;
import text.CharInfo;
import text.TextNormalizer;
import unnamed.LayoutHelper;

public final class TextFragment extends Item {

	private int baseline;			//< y coord of baseline
	private int[] glyphs;			//< array of glyph codes; may differ from input characters
	private int[] xPositions;		//< x coord of each glyph
	private int[] yOffsets;			//< y offset from the baseline of each glyph
	private boolean rightToLeft;	//< whether text is displayed increasing to the left
	
	/**
	 * Instantiate a <content>TextFragment</content> with the specified source and range.
	 * 
	 * @param source source <content>TextBlock</content>
	 * @param start start character, inclusive
	 * @param end end character, exclusive
	 * @param isSourceRightToLeft whether source is right-to-left
	 * @param isDisplayRightToLeft whether display should be right-to-left
	 */
	public TextFragment(TextBlock source, int start, int end, 
		boolean isSourceRightToLeft, boolean isDisplayRightToLeft) {
		super(source, start, end, isSourceRightToLeft);
		
		// reversed keeps the source direction so that mapText in measure can shape glyphs with it.
		this.reversed = isSourceRightToLeft;
		this.rightToLeft = isDisplayRightToLeft;
	}

	/**
	 * Draws a section of the source <content>TextBlock</content> onto the <content>Graphics</content>.
	 * 
	 * @param g the <content>Graphics</content> to be drawn on
	 * @param origin offset added to all coordinates
	 */
	public final void paint(Graphics g, Point origin) {
		// Positions are computed lazily, once a layout rectangle exists. Until then glyphs cannot
		// be drawn.
		this.layoutGlyphs();
		
		Rectangle r;
		TextFont font; 
		int slots;
		int baseLine;
		TextStyle style = ((TextBlock)this.source).style;
		
		if ((font = style.getFont()) == null) {
			return;
		}

		// color
		r = new Rectangle(this.layoutRect);
		r.translateBy(origin);
		LayoutHelper.drawRectOutline(g, r, style.background);

		// glyphs
		slots = this.getSlotCount();
		baseLine = this.baseline + origin.y;
		for(int i = 0; i < slots; i++) {
			font.drawGlyph(g, this.glyphs[i], style.foreground, 
				origin.x + this.xPositions[i], baseLine + this.yOffsets[i], 
				this.rightToLeft);
		}
	}
	
	/**
	 * Draws this <content>TextFragment</content> onto the <content>Graphics</content>
	 * colored according to the specified <content>SpanList</content>.
	 * 
	 * @param g the <content>Graphics</content> object to be drawn on
	 * @param origin offset added to all coordinates
	 * @param li SpanList object to identify colors for the contained glyphs
	 */
	public final void paint(Graphics g, Point origin, SpanList li) {
		this.layoutGlyphs();
		Rectangle r;
		Enumeration e;
		TextFont font;
		int i = 0;
		int slots;
		int foreground;
		int baseLine;
		Span item;
		TextStyle style = ((TextBlock)this.source).style;
		
		if ((font = style.getFont()) == null) {
			return;
		}

		e = li.items();
		slots = this.getSlotCount();
		baseLine = this.baseline + origin.y;
		while(i < slots && e.hasMoreElements() ) {
			item = (Span)e.nextElement();
			// A background of 0xFFFFFF is not drawn. The glyphs are still drawn in the item's
			// foreground.
			if (item.background != 0xFFFFFF ) {
				r = new Rectangle(this.layoutRect);
				r.x = this.xPositions[i];
				// The outline spans item.width glyphs. The last item runs to the edge of the
				// layout rectangle, which is the left edge for right-to-left text. For example,
				// glyphs at x 10 and 16 give a width of 16 - 10 + 1 = 7.
				if (i + item.width < slots ) {
					r.width = this.xPositions[i + item.width] - r.x + 1;
				} else {
					r.width = ((this.rightToLeft)? this.layoutRect.x : this.layoutRect.getRight() ) - r.x + 1;
				}
				// In right-to-left text the x positions decrease, so the width comes out negative.
				// It is flipped and the rectangle is shifted left to keep the same span.
				if (r.width < 0 ) {
					r.width = -r.width;
					r.x -= r.width - 1;
				}
				if (r.height < 0 ) {
					r.height = -r.height;
					r.y -= r.height - 1;
				}
				r.translateBy(origin);

				LayoutHelper.drawRectOutline(g, r, item.background);
			}
			foreground = item.foreground;

			// draw glyphs
			for(int t = Math.min(item.width, slots -i); 
				t > 0; 
				t--, i++) {

				font.drawGlyph(g, this.glyphs[i], 
					foreground, 
					this.xPositions[i] + origin.x, baseLine + this.yOffsets[i], 
					this.rightToLeft);
			}
		}
	}
	
	/**
	 * Calculates the number of glyphs that will fit within the given width and
	 * splits off the rest into a new fragment where needed.
	 * 
	 * @param maxWidth the maximum allowed width
	 * @param type 1 to split where the width runs out;
	 * 2 to never report the end of the run
	 * @param posOffset not used
	 * 
	 * @return 0 no break found, 1 end of the run reached, 
	 * 2 break after a break character, 3 break where the width ran out
	 */
	public final int measure(int maxWidth, int type, int posOffset) {
		TextBlock block = (TextBlock)this.source;
		TextFont font; 
		int end, 
			start = 0;
		int index = 0, 
			width = 0,
			maxAdvance = 0,
			fontWidth;
		int breakKind = 0;
		int slots;
		char c;
		String s;
		CharInfo charInfo;
		
		if ((font = block.style.getFont()) == null) {
			return 0;
		}
		
		// Set the end to an estimate of how many characters will fit
		end = Math.min(this.textStart + 
			Math.max(20, maxWidth * 4 / font.getAverageWidth()), 
			this.textEnd);
		s = block.text.substring(this.textStart, end);

		this.glyphs = font.mapText(s, this.reversed, this.rightToLeft);
		this.spacing = 0;
		slots = s.length();
		while (index < slots) {
			c = s.charAt(index);
			charInfo = TextNormalizer.infoOf(c);
			if (charInfo.isIgnorable()) {
				fontWidth = 0;
			} else {
				fontWidth = font.getWidth(this.glyphs[index]);
			}
			
			// maxAdvance is the width already committed before the last break, so each new segment
			// gets what remains. Wide characters never trigger this break, so a wide character is
			// always kept.
			if ( width + fontWidth >= maxWidth - maxAdvance && 
					!charInfo.isWide()) {
				if (type == 1 ) {
					// Move the rest to a new fragment
					start = index;
					maxAdvance += width;
					breakKind = 3;
				}
				break;
			}
			width += fontWidth;
			// A wide character is a break opportunity. Everything up to it is committed to
			// maxAdvance, and the split point moves past it.
			if (charInfo.isWide() ) {
				breakKind = 2;
				maxAdvance += width;
				width = 0;
				start = index + 1;
				if (charInfo.isCombining() ) {
					this.spacing++;					
				}
			}
			// Check to see if the run ends on this item
			if(index == slots - 1 && type != 2) {
				maxAdvance += width;
				breakKind = 1;
				break;
			}
			
			index++;
		}
		
		this.itemWidth = maxAdvance;
		this.itemHeight = font.getHeight();
		if (breakKind == 2 || breakKind == 3 ) {
			char prevChar;
			
			// the character before the break gets no extra spacing
			if (start > 0) {
				prevChar = s.charAt(start - 1);
				if (TextNormalizer.infoOf(prevChar).isCombining() ) {
					this.spacing--;
				}
			}
			
			if (start < slots) {

				// The new fragment holds the rest, from the split point up to the old end. This
				// fragment is then cut at the split point and linked in front of the new one.
				Item lIt = new TextFragment(block, this.textStart + start, 
					this.textEnd, this.reversed, 
					this.rightToLeft);
				this.textEnd = this.textStart + start;
	
				// Trim the glyphs to this fragment's range
				int[] buffer = this.glyphs;
				// The glyph array is trimmed to the new length, so that paint and layoutGlyphs see
				// exactly getSlotCount entries.
				this.glyphs = new int[this.getSlotCount()];
				System.arraycopy(buffer, 0, this.glyphs, 0, 
					this.getSlotCount());
	
				lIt.next = this.next;
				this.next = lIt;
			}
		}
		
		return breakKind;
	}
	
	/**
	 * Returns a Placement for the glyph position closest to the given x coordinate.
	 * 
	 * @param x the x coordinate to look for
	 * @param r not used
	 * 
	 * @return Placement
	 */  
	public final Placement getStartPlacement(int x, Rectangle r) {
		this.layoutGlyphs();
		
		TextFont font; 
		int index = 0;
		int slots; 
		int xDiff;
		// The scan goes forward while the x distance does not grow by more than 5 past the best
		// distance so far. So index ends just past the closest glyph, or equals slots.
		int diff = 1000; 
		int xCoord = 0;
		
		slots = this.getSlotCount();
		while(index < slots) {
			xCoord = this.xPositions[index];
			xDiff = xCoord - x;
			if(Math.abs(xDiff) > Math.abs(diff) + 5) {
				break;
			}
			diff = xDiff;
			index++;
		}
		
		Placement tPos = new Placement(); 
		if((font = ((TextBlock)this.source).style.getFont()) != null && index > 0) {
			tPos.bounds.setPosition(this.xPositions[index - 1], 
				this.baseline);
			final byte fontWidth = font.getWidth(
				this.glyphs[index - 1]) ; 
			
			// Past the last glyph, the caret goes after that glyph's advance. Otherwise the count
			// points back at the closest glyph.
			if(index != slots) {
				index--;
			} else {
				tPos.bounds.x += (this.rightToLeft)? -fontWidth : fontWidth; 
			}
		}
		
		tPos.count = index;
		tPos.height = this.itemHeight;
		
		return tPos;
	}

	/**
	 * Returns a Placement for the given glyph index.
	 * 
	 * @param index the glyph index
	 * @param r not used
	 * 
	 * @return Placement
	 */ 
	public final Placement getEndPlacement(int index, Rectangle r) {
		Placement tPos;
		TextFont font; 
		byte fontWidth = 0;
		
		this.layoutGlyphs();
		tPos = new Placement();
		font = ((TextBlock)this.source).style.getFont();
		
		// An index equal to getSlotCount puts the caret after the last glyph. An index of 0 on an
		// empty fragment would read xPositions[-1].
		if(index < this.getSlotCount()) {
			tPos.bounds.setPosition(this.xPositions[index], this.baseline);
		} else {
			if(font != null) {
				tPos.bounds.setPosition(this.xPositions[index - 1], 
						this.baseline);
				fontWidth = font.getWidth(this.glyphs[index - 1]);
				tPos.bounds.x += (this.rightToLeft)? -fontWidth : fontWidth; 
			}
		}
		
		tPos.count = index;
		tPos.height = this.itemHeight;
		
		return tPos;
	}
	
	
	/**
	 * Calculates the x and y coord of each glyph.
	 * 
	 */
	private void layoutGlyphs() {
		
		// Check if x-positions is filled and layout rectangle is set
		
		TextBlock p0;
		TextFont font;
		int slots;
		int spareHorizontalSpace;
		int extraPerSpace;
		int extraRemainder;
		int pos;
		int halfHeight;
		int sixthHeight;
		int tenthHeight;
		String seq;
		CharInfo oldInfo = null;
		int last = 0;
		int lastWidth = 0;
		int lastLeft = 0;
		int lastRight = 0;
				
		// Runs only once per fragment, because a non-null xPositions stops it. Positions are not
		// recomputed if layoutRect changes later.
		if (this.xPositions != null || this.layoutRect == null) {
			return;
		} else if ((font = (p0 = (TextBlock)this.source).style.getFont()) == null) {
			return;
		}
		
		// Takes one character past textEnd when there is one. seq is only read up to slots, so the
		// extra character is not used.
		seq = p0.text.substring(this.textStart, this.textEnd + (this.textEnd < p0.getSlotCount() ? 1 : 0));
		slots = this.getSlotCount();
		// Distribute the spare width over the counted characters
		spareHorizontalSpace = this.layoutRect.width - this.itemWidth;
		// Spare width is spread over the combining characters counted in measure. For example, 7
		// spare over 3 gives 2 each, and the first one gets 1 more.
		extraPerSpace = ((this.spacing > 0)? spareHorizontalSpace / this.spacing : 0);
		extraRemainder = ((this.spacing > 0)? spareHorizontalSpace % this.spacing : 0);		
		pos = this.layoutRect.x;				

		this.baseline = this.layoutRect.y + p0.style.baselineShift;

		this.xPositions = new int[slots];
		this.yOffsets = new int[slots];
		
		halfHeight = font.getHeight() / 2;
		sixthHeight = font.getHeight() / 6;
		tenthHeight = font.getHeight() / 10;
		
		if(this.rightToLeft) {
			// Right aligned
			pos = pos + (this.layoutRect.width - 1);
			
			for(int charIndex = 0; charIndex < slots; charIndex++) {
				CharInfo currInfo = TextNormalizer.infoOf(seq.charAt(charIndex));
				int glyph = this.glyphs[charIndex];
				byte glyphLeft = font.getLeft(glyph);
				byte glyphRight = font.getRight(glyph);
				int width = font.getWidth(glyph);
				
				// An ignorable mark after another glyph gets no advance. It is centred on the
				// previous base glyph and offset vertically away from it.
				if(currInfo.isIgnorable() && oldInfo != null) {
					// Place at the center of the previous glyph
					this.xPositions[charIndex] = last 
							- (lastWidth - width) / 2;
					if(oldInfo.isIgnorable()) {
						this.yOffsets[charIndex] = 
								(font.getLeft(glyph) < halfHeight)? 
										lastLeft - glyphRight - 1 : 
										lastRight - glyphLeft + 1;
					} else {
						this.yOffsets[charIndex] = 
								(font.getLeft(glyph) < halfHeight)? 
										Math.max(-1, lastLeft - glyphRight - sixthHeight) : 
										Math.min(1, lastRight - glyphLeft + tenthHeight);
					}
				} else {
					lastWidth = width;
					// Add the share of the spare width
					if(currInfo.isCombining() ) {
						width += extraPerSpace + ((extraRemainder > 0)? 1 : 0);
						extraRemainder--;
					}
					
					this.xPositions[charIndex] = pos;
					last = pos;
					pos -= width;
				}
				// For right-to-left text, the previous bounds include the vertical offset, so
				// stacked marks build on each other. Left-to-right text uses the raw glyph bounds.
				lastLeft = glyphLeft + this.yOffsets[charIndex];
				lastRight = glyphRight + this.yOffsets[charIndex];
				oldInfo = currInfo;
			}
		} else {
			// Left aligned
			for(int charIndex = 0 ; charIndex < slots; charIndex++) {
				CharInfo currInfo = TextNormalizer.infoOf(seq.charAt(charIndex));
				int glyph = this.glyphs[charIndex];
				byte glyphLeft = font.getLeft(glyph);
				byte glyphRight = font.getRight(glyph);
				int width = font.getWidth(glyph);
				
				if(currInfo.isIgnorable() && oldInfo != null) {
					// Place at the center of the previous glyph
					this.xPositions[charIndex]  = last + (lastWidth - width) / 2;
					
					if(oldInfo.isIgnorable()) {
						this.yOffsets[charIndex] = 
								(font.getLeft(glyph) < halfHeight)? 
										lastLeft - glyphRight - 1 : 
										lastRight - glyphLeft + 1;
					} else {
						this.yOffsets[charIndex] = 
								(font.getLeft(glyph) < halfHeight)? 
										Math.max(-1, lastLeft - glyphRight - sixthHeight) : 
										Math.min(1, lastRight - glyphLeft + tenthHeight);
					}
				} else {
					lastWidth = width;
					
					// Add the share of the spare width
					if(currInfo.isCombining() ) {
						width += extraPerSpace + ((extraRemainder > 0)? 1 : 0);
						extraRemainder--;
					}
					
					this.xPositions[charIndex] = pos;
					last = pos;
					pos += width;
				}				
				
				lastLeft = glyphLeft;
				lastRight = glyphRight;
				oldInfo = currInfo;
			}
		}
	}
	
	
	public final int getSlotCount() {
		return this.textEnd - this.textStart;
	}
	
}
