/*
 * Read-only supplier of named text parts for display.
 */
package app.ui2;

public interface TextSource {

	String getHeader();

	String getFooter();

	String getBody();

	String getHint();

	String getTitle();
}
