/*
 * Abstract pull source of parse events, where skipEvents peeks before consuming so that it stops
 * at the first event not of type 1, 2, 32 or 256.
 */
package parser;

import java.io.IOException;

public abstract class EventSource {
	protected boolean ignoreWhitespace = true;
	
	public abstract ParseEvent nextEvent() throws IOException;
	
	// consumes all upcoming events of the ignorable types
	public final void skipEvents() throws IOException {
		int et;
		while ((et = peekEvent().type) == 1 || et == 2
			|| et == 32 || et == 256) {
			nextEvent();
		}
	}

	public abstract ParseEvent peekEvent() throws IOException;

}
