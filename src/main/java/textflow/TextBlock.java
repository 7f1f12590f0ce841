package textflow;

import text.CharInfo;
import text.TextNormalizer;

/**
 * A styled run of text that is split into <content>TextFragment</content>
 * items for layout.
 *
 */
public final class TextBlock extends Source {
	private String tag;				//< name for this TextBlock
	protected String text;			//< the String to be displayed
	protected TextStyle style;		//< formatting attributes
	
	
	/**
	 * Instantiates a <content>TextBlock</content> with the specified text and style.
	 * 
	 * @param text the string to display
	 * @param style display styles applied to the string
	 */
	public TextBlock(String text, TextStyle style) {
		this(text, style, null);
	}
	
	/**
	 * Instantiates a <content>TextBlock</content> with the specified text, style, and name.
	 * 
	 * @param text the string to display
	 * @param style display styles applied to the string
	 * @param name name to give to the <content>TextBlock</content>
	 */
	public TextBlock(String text, TextStyle style, String name) {
		this.text = text;
		this.style = style;
		this.tag = name;
	}
	
	/**
	 * Returns a linked list of TextFragment items covering the text of this TextBlock,
	 * split wherever the direction changes.
	 * 
	 * @param isRTL initial embedding direction
	 * @param wasEUL initial direction of the first run
	 * @return reference to the first item created, or null if there is no text
	 */
	public final Item createItem(boolean isRTL, boolean wasEUL) {
		// Initialize variables used to break the text string
		
		if (!(this.text == null || this.text.length() <= 0)) {
			TextBlock p0;
			boolean dir;
			boolean runDir;
			int seqStart;
			int currBreak;
			int textLength;
			boolean isEUL;
			CharInfo prevCharInfo = null;
		
			
			p0 = this;
			isEUL = wasEUL;
			dir = wasEUL;
			runDir = wasEUL;
			// Each run starts in the caller's initial direction; a change of dir away from runDir
			// is what closes a run.
			seqStart = currBreak = 0;
			textLength = p0.text.length();
			Item retval;
			Item current = retval = null;
						
			char a, a0, b;
			CharInfo info;
			CharInfo backInfo;
			// Reads the first character before the loop so prevCharInfo is never null on the first
			// pass.
			a = p0.text.charAt(currBreak);
			prevCharInfo = TextNormalizer.infoOf(a);
			while (true) {
				
				if (currBreak >= textLength) {
					break;
				}
				a = p0.text.charAt(currBreak);
				info = TextNormalizer.infoOf(a);
								
				// Set the new direction based on the current character
				switch (info.getCategory() ) {
					case 1 :
						dir = wasEUL = false;
						if (info.isNarrow() ) {
							isRTL = false;
						}
						break;
					case 2 :
						dir = wasEUL = true;
						if (info.isNarrow() ) {
							isRTL = true;
						}
						break;
					case 3 :
					case 6 :
						dir = false;
						break;
					case 4 :
					case 5 :
						// A category 4 or 5 character between two spacers keeps the previous dir,
						// so it never starts a run of its own. The check needs more than two
						// characters left in the text, so reading currBreak + 1 stays in bounds.
						if (prevCharInfo.isSpacer() && 
							textLength - currBreak > 2 ) {
							b = p0.text.charAt(currBreak + 1);
							if (TextNormalizer.infoOf(b).isSpacer()) {
								break;
							}
						}
						dir = isEUL;
						break;
					default :
						dir = isEUL;
						break;
				}
				
				// Close the current run when the direction changes
				if (dir != runDir ) {
					// Math.max keeps the index at 0 when the change happens on the first
					// character.
					a0 = p0.text.charAt(Math.max(0, currBreak-1));
					
					//move back to before any openers
					while (currBreak > seqStart && TextNormalizer.isOpener(a0) ) {
						currBreak--;
						a0 = p0.text.charAt(Math.max(0, currBreak-1));
					}
					backInfo = TextNormalizer.infoOf(p0.text.charAt(Math.max(0, currBreak-1)));
					
					// Neutral characters are given to the new run only when the embedding
					// direction matches the new run's direction. Closers stop the backtrack, so
					// they stay with the run they close.
					if (wasEUL != isEUL &&
						wasEUL == isRTL ) {
						//move back to before any neutral characters
						while (currBreak > seqStart && !backInfo.isStrong() && !TextNormalizer.isCloser(a0)) {
							currBreak--;
							backInfo = TextNormalizer.infoOf(p0.text.charAt(Math.max(0, currBreak-1)));
							a0 = p0.text.charAt(Math.max(0, currBreak-1));
						}
					}
					
					// A zero-length range is skipped. After a backtrack to seqStart, no fragment
					// is emitted and the next run starts at the same place.
					if (currBreak > seqStart) {
						current = Item.setNext(current, 
							new TextFragment(this, seqStart, currBreak, isEUL, runDir));
						
						if (retval == null) {
							retval = current;
						}
						
					}
					
					// The new run starts at the adjusted break, not at the character that
					// triggered it. Characters moved back above are read again as part of the new
					// run.
					isEUL = wasEUL;
					runDir = dir;
					seqStart = currBreak;
				}
				
				prevCharInfo = info;
				
				currBreak++;
				
			}
			
			// A direction change on the last character is finished here, because the loop leaves
			// without closing that run.
			if (dir != runDir ) {
				if (wasEUL != isEUL &&
					wasEUL == isRTL ) {
					//move back to before any neutral characters
					while (currBreak > seqStart && !prevCharInfo.isStrong()) {
						currBreak--;
						prevCharInfo = TextNormalizer.infoOf( p0.text.charAt( Math.max( 0, currBreak - 1) )  );
					}
				}
				if (currBreak > seqStart) {
					current = Item.setNext(current, 
						new TextFragment(this, seqStart, currBreak, isEUL, runDir));
					dir = isRTL;
					isEUL = isRTL;
	
					if (retval == null) {
						retval = current;
					}
				}
				
				seqStart = currBreak;
				// Setting currBreak to textLength makes the final block cover the rest of the text
				// as one fragment.
				currBreak = textLength;
			}
			
			// When a fragment was already emitted, setNext links it after current. retval then
			// stays at the head of the list, and item is only needed when no fragment was made
			// before.
			if (currBreak > seqStart ) {
				Item item = Item.setNext(current, 
					new TextFragment(this, seqStart, currBreak, isEUL, dir));
				
				if (retval == null) {
					retval = item;
				}
			}
			
			return retval;

		}

		return null;

	}
	
	/**
	 * Returns the background color of the TextBlock style.
	 * @return background color value
	 */
	public final int getBackground() {
		return this.style.background;
	}

	/**
	 * Returns the text color of the TextBlock style.
	 * @return foreground color value
	 */
	public final int getForeground() {
		return this.style.foreground;
	}

	/**
	 * Returns the TextBlock name.
	 * @return name
	 */
	public final String getName() {
		return this.tag;
	}
	
	/**
	 * Returns the TextBlock string value.
	 * @return the string value
	 */
	public final String getText() {
		return this.text;
	}
	
	/**
	 * Returns the number of items that this TextBlock contains.
	 * This corresponds to the number of characters in the text string.
	 * @return number of characters
	 */
	public final int getSlotCount() {
		// Throws if text is null. The two-argument and three-argument constructors both accept
		// null.
		return this.text.length();
	}	
}
