package app.ui;

/**
 * Simplify color handling
 */
abstract public class Color {
	/**
	 * Each constant is built through rgb, so it is fully opaque with alpha 0xFF in the top byte.
	 */
	public static final int RED = rgb(255,0,0);
	public static final int GREEN = rgb(0,128,0);
	public static final int LIGHT_CYAN = rgb(224,255,255);
	public static final int LIGHT_BLUE = rgb(0xAD, 0xD8, 0xE6);
	public static final int BLUE = rgb(0, 0, 0xFF);
	public static final int SIENNA = rgb(160,82,45);
	public static final int WHITE = rgb(255, 255, 255);
	public static final int GRAY = rgb(128, 128, 128);
	public static final int BLACK = rgb(0, 0, 0);
	/** Helper to create a fully opaque RGB color value */
	public static int rgb(int r, int g, int b) {
		return argb(255, r, g, b);
	}
	/** Create ARGB color value */
	private static int argb(int a, int r, int g, int b) {
		// Each channel is masked to 8 bits after shifting, so out-of-range input cannot spill into
		// a neighbouring channel. For example, argb(255,0,128,0) gives 0xFF008000.
		return (((a<<24) & 0xFF000000) | ((r<<16) & 0xFF0000) | ((g<<8) & 0x00FF00) | (b & 0x0000FF));
	}
	/** Retrieve alpha part of specified ARGB color value */
	private static int alpha(int argb) {
		// The mask is needed because >> keeps the sign, and any opaque colour is a negative int.
		return ((argb>>24) & 0xFF);
	}
	/** Retrieve red part of specified RGB or ARGB color value */
	private static int red(int argb) {
		return ((argb>>16) & 0xFF);
	}
	/** Retrieve green part of specified RGB or ARGB color value */
	private static int green(int argb) {
		return ((argb>>8) & 0xFF);
	}
	/** Strip the alpha part of specified color value */
	public static int withoutAlpha(int argb) {
		// Keeps only the low 24 RGB bits, so opaque white 0xFFFFFFFF becomes 0x00FFFFFF.
		return (argb & 0xFFFFFF);
	}
	/** Blend two colors to create new color using specified ratio, which must be expressed as a fraction.
	 *
	 * With a = sectionWeight / allSectionsTotal, each ARGB channel of the result is
	 * (a x backColour) + ((1-a) x imageColour).
	 */
	public static int blend(int backColour, int imageColour, int sectionWeight, int allSectionsTotal) {
		// This is the weight given to imageColour. The two weights always add up to
		// allSectionsTotal, so allSectionsTotal must not be zero.
		int imageWeight = allSectionsTotal-sectionWeight;
		// Integer division truncates. For example, red 255 and red 0 with weight 1 of 2 give 127,
		// not 128.
		int blendRed = ((red(backColour)*sectionWeight)+(red(imageColour)*imageWeight))/allSectionsTotal;
		int blendGreen = ((green(backColour)*sectionWeight)+(green(imageColour)*imageWeight))/allSectionsTotal;
		// Blue is the low byte, so it needs only a mask and no shift.
		int blendBlue = (((backColour & 0xFF)*sectionWeight)+((imageColour & 0xFF)*imageWeight))/allSectionsTotal;
		int blendAlpha = ((alpha(backColour)*sectionWeight)+(alpha(imageColour)*imageWeight))/allSectionsTotal;
		return argb(blendAlpha,blendRed,blendGreen,blendBlue);
	}
}
