package textflow;

import app.ui.Color;

/**
 * The TextStyle class is a container object for font-specific display values. 
 * It specifies common font formatting bundled into a single object.
 * @see TextBlock
 */
public final class TextStyle {
    public static TextStyle DEFAULT = new TextStyle(); //< the default style
	private TextFont font;	//< associated font
    public int size;		//< font size
    public int color;		//< color in 0xRRGGBB format
    public short baselineShift; //< offset added to the baseline
    
    /**
     * Instantiates a new TextStyle with the default font, size Color.BLACK,
     * color 0xFFFFFF and no baseline shift.
     *
     */
    public TextStyle() {
    	// Color.BLACK goes into size and 0xFFFFFF into color, in the order of the constructor's
    	// parameters.
    	this(null, Color.BLACK, 0xFFFFFF, (short)0);
    }
    
    /**
     * Instantiates a new TextStyle and copies its properties from the specified TextStyle.
     *
     * @param inputTextStyle the TextStyle from which to copy properties
     */
    public TextStyle(TextStyle inputTextStyle) {
    	this(inputTextStyle.getFont(), inputTextStyle.size, inputTextStyle.color, inputTextStyle.baselineShift);
    }
    
    /**
     * Instantiates a new TextStyle using the specified formatting properties.
     * 
     * @param font font preference
     * @param size font size
     * @param color RGB value  of the color in 0xRRGGBB format (0x000000 = black, 0xFFFFFF = white)
     * @param baselineShift offset added to the baseline
     */
    public TextStyle(TextFont font, int size, int color, short baselineShift) {
    	this.font = font;
    	this.size = size;
    	this.color = color;
    	this.baselineShift = baselineShift;
    }

    /**
     * Returns true if inOb is a TextStyle object with properties that match this TextStyle.
     * 
     * @param inOb object to be compared
     */
    public final boolean equals(Object inOb) {
    	if (inOb ==  null || !(inOb instanceof TextStyle) ) {
    		return false;
    	} else { 
    		final TextStyle inTextStyle = (TextStyle)inOb;
    		
    		// getFont never returns the null field directly. An unset font compares as
    		// TextFont.getDefault().
    		if (this.getFont().equals(inTextStyle.getFont()) && 
    			this.size == inTextStyle.size &&
    			this.color == inTextStyle.color &&
    			this.baselineShift == inTextStyle.baselineShift) {
    			return true;
    		} else {    			
    			return false;
    		}
		} 
	}
    
    /**
     * Returns the font preference for this TextStyle.
     * 
     * @return Font
     */
    public final TextFont getFont() {
    	if (this.font == null) {
    		return TextFont.getDefault();
    	}
    	return this.font;
    }
    
    /**
     * Returns a hash code from the values that equals compares, other than the font.
     */
    public final int hashCode() {
    	return (size * 31 + color) * 31 + baselineShift;
    }
    
    /**
     * Merges this TextStyle with the specified TextStyle.
     * Where a style property in this TextStyle is not set, it will be set by the inTextStyle properties.
     * Properties that are already set are not changed.
     * 
     * @param inTextStyle TextStyle to be merged with this TextStyle
     */
    public final void merge(TextStyle inTextStyle) {
    	// A value of 0 or null means unset, so an explicit 0 size, black color (0x000000) or zero
    	// shift is always overwritten.
    	if(this.font == null) {
    		this.font = inTextStyle.font;
    	}
    	
    	if(this.size == 0) {
    		this.size = inTextStyle.size;
    	}
    	
    	if(this.color == 0) {
    		this.color = inTextStyle.color;
    	}
    	
    	if(this.baselineShift == 0) {
    		this.baselineShift = inTextStyle.baselineShift;
    	}
    }
    
    /**
     * Returns true if all of the TextStyle's properties are set.
     * 
     * @return true if all properties set
     */
    public final boolean isDefined() {
    	// The default constructor leaves font null and baselineShift 0, so a default-built style
    	// is never defined.
    	if (this.font != null && 
    		this.size != 0 &&
    		this.color != 0 &&
    		this.baselineShift != 0) {
    		return true;
    	} else {
    		return false;
    	}
    }
}
