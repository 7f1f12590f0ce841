/*
 * Common control for searches: start with a query, step in a direction, cancel, and read state.
 */
package search;

public interface Searcher {

    public void cancel();

    public boolean startSearch(final String query, final boolean caseHonored,
            final boolean forward);

    public boolean searchInDirection(final boolean forward);

    public String getQuery();

    public boolean isActive();

    public int getMatchCount();
}
