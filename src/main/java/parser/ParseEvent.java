/*
 * Base parse event with a numeric type, optional text and an index that starts at -1. Attribute
 * lookups go through getAttributes, which throws here, so getAttributeCount and getAttribute work
 * only when a subclass overrides it. A null attribute vector counts as zero.
 */
package parser;

import attribute.Attribute;

import java.util.Vector;

public class ParseEvent {

	int index = -1, type;
	
	private String text;
	
	public final int getIndex() {
		return index;
	}

	public final int getType() {
		return type;
	}

	public final Attribute getAttribute(final String name) {
		
		// The lookup is a linear scan that returns the first match, or null.
		final Vector attributes = getAttributes();
		final int count = getAttributeCount();
		
		for (int i = 0; i < count; i++) {
			Attribute at;
			// Only attributes with the empty prefix match, so prefixed attributes are never found
			// by name alone.
			if ((at = (Attribute) attributes.elementAt(i)).getName().equals(name)
					&& "".equals(at.getPrefix())) {
				return at;
			}
		}
		return null;
	}

	public final int getAttributeCount() {
		final Vector v;
		if ((v = getAttributes()) == null) {
			return 0;
		}
		return v.size();
	}

	public Vector getAttributes() {
		throw new RuntimeException("Method not supported for the given event type!");
	}

	public String getName() {
		return null;
	}

	public String getPrefix() {
		return null;
	}

	public final String getText() {
		return text;
	}
		
	public ParseEvent(int type, String text) {
		this.type = type;
		this.text = text;
	}
	
	public String toString() {
		return "ParseEvent type=" + type + " text='" + text + "'";
	}
	
}
