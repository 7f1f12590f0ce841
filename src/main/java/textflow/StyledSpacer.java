package textflow;

public final
class StyledSpacer extends Spacer {

	public StyledSpacer(StyleSource source, boolean fixed) {
	  super(fixed);
	  this.source = source;
	}

	public final
	int measure( int maxWidth,
														   int dummy,
														   int maxHeight)
	{
	  super.measure(maxWidth, dummy, maxHeight);
	  // Always reports 3 after measuring as a plain spacer.
	  return 3;
	}

}
