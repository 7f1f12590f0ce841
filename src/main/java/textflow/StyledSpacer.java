/*
 * Spacer tied to a StyleSource; measure keeps the spacer's sizing but reports 3 instead of 1.
 */
package textflow;

public final
class StyledSpacer extends Spacer {

	public StyledSpacer(StyleSource source, boolean reversed) {
	  super(reversed);
	  this.source = source;
	}

	public final
	int measure( int maxWidth,
														   int splitBehavior,
														   int maxHeight)
	{
	  super.measure(maxWidth, splitBehavior, maxHeight);
	  return 3;
	}

}
