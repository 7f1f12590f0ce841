/*
 * Parse event for a closing tag that holds its definition, name and prefix, storing a null prefix
 * as "" and passing no text.
 */
package parser;

public class EndTag extends ParseEvent {

	private TagDefinition tag;
	String prefix, name;
	
	public EndTag(int type, TagDefinition tag, String prefix, String name) {
		super(type, null);
		this.tag = tag;
		this.prefix = prefix == null ? "" : prefix;
		this.name = name;
	}

	public final String getName() {
		return name;
	}

	public final String getPrefix() {
		return prefix;
	}

	public final TagDefinition getTag() {
		return tag;
	}
	
	public String toString() {
		return "EndTag </" + name + ">";
	}
		
}
