/*
 * Holds a border's color, width and shift; ShapeBorder and SolidBorder read these package fields
 * directly.
 */
package layout;

public class BorderStyle {
	int width; int color; int shift;

	public BorderStyle( int withColor, int borderWidth, int alignInWidth) {
		super();
		this.color = withColor;
		this.width = borderWidth;
		this.shift = alignInWidth;
	}
	
	public static BorderStyle defaultStyle() {// color, width, shift
		return new BorderStyle(0xFFFFFF,0,0);
	}

	public BorderStyle() {}

}
