package attribute;

/**
 * One attribute of a start tag, as the pull parser reads it.
 */
public class Attribute {

	private final String prefix, name, value;

	public Attribute(String prefix, String name, String value) {
		// A missing prefix becomes empty, so getPrefix never returns null.
		this.prefix = prefix == null ? "" : prefix;
		this.name = name;
		this.value = value;
	}

	public String getPrefix() {
		return prefix;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
