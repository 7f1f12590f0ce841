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
    public int foreground;		//< text color in 0xRRGGBB format
    public int background;		//< background color in 0xRRGGBB format; 0xFFFFFF paints none
    public short baselineShift; //< offset added to the baseline
    
    /**
     * Instantiates a new TextStyle with the default font, foreground Color.BLACK,
     * background 0xFFFFFF and no baseline shift.
     *
     */
    public TextStyle() {
    	this(null, Color.BLACK, 0xFFFFFF, (short)0);
    }
    
    /**
     * Instantiates a new TextStyle and copies its properties from the specified TextStyle.
     *
     * @param inputTextStyle the TextStyle from which to copy properties
     */
    public TextStyle(TextStyle inputTextStyle) {
    	this(inputTextStyle.getFont(), inputTextStyle.foreground, inputTextStyle.background, inputTextStyle.baselineShift);
    }
    
    /**
     * Instantiates a new TextStyle using the specified formatting properties.
     * 
     * @param font font preference
     * @param foreground RGB value of the text color in 0xRRGGBB format (0x000000 = black)
     * @param background RGB value of the background color in 0xRRGGBB format (0xFFFFFF = none)
     * @param baselineShift offset added to the baseline
     */
    public TextStyle(TextFont font, int foreground, int background, short baselineShift) {
    	this.font = font;
    	this.foreground = foreground;
    	this.background = background;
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
    			this.foreground == inTextStyle.foreground &&
    			this.background == inTextStyle.background &&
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
    	return (foreground * 31 + background) * 31 + baselineShift;
    }
    
    /**
     * Merges this TextStyle with the specified TextStyle.
     * Where a style property in this TextStyle is not set, it will be set by the inTextStyle properties.
     * Properties that are already set are not changed.
     * 
     * @param inTextStyle TextStyle to be merged with this TextStyle
     */
    public final void merge(TextStyle inTextStyle) {
    	// A value of 0 or null means unset, so an explicit black color (0x000000) or zero
    	// shift is always overwritten.
    	if(this.font == null) {
    		this.font = inTextStyle.font;
    	}
    	
    	if(this.foreground == 0) {
    		this.foreground = inTextStyle.foreground;
    	}
    	
    	if(this.background == 0) {
    		this.background = inTextStyle.background;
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
    		this.foreground != 0 &&
    		this.background != 0 &&
    		this.baselineShift != 0) {
    		return true;
    	} else {
    		return false;
    	}
    }
}
