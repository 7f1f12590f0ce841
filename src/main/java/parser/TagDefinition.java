package parser;

import java.util.Vector;

/**
 * A start tag event (type 64): its name, prefix and attributes. The matching EndTag refers to it.
 */
public class TagDefinition extends ParseEvent {

	private final String prefix, name;
	private final Vector attributes;

	public TagDefinition(String prefix, String name, Vector attributes) {
		// The text starts empty so that callers can append the element's text to it.
		super(64, "");
		// A null prefix becomes "" so getPrefix can always be compared with equals, as end-tag
		// matching does.
		this.prefix = prefix == null ? "" : prefix;
		this.name = name;
		// The vector is stored as given, so changes made to it later show through getAttributes.
		this.attributes = attributes;
	}

	public Vector getAttributes() {
		return attributes;
	}

	public String getName() {
		return name;
	}

	public String getPrefix() {
		return prefix;
	}

	public String toString() {
		return "StartTag <" + name + ">";
	}
}
