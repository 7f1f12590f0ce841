/*
 * Gives the match ranges found on one page, selected by index.
 */
package search;

import java.util.Vector;

public interface PageMatches {
    
    public Vector getMatches(final int p);

}
