/*
 * Receives search events, each with its source searcher and type code.
 */
package search;

public interface SearchListener {

    public void onSearchEvent(final Searcher source, final int type);

}
