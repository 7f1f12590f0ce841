package unnamed;

/**
 *  Pages through a book by page number.
 */
public interface KeyHandler {
    /**
     *  Goes to the given page.
     *
     * @return If the page was shown.
     */
    boolean goToPage(int page);

    /**
     * Next and previous page step from the current page, which getPage returns.
     */
    boolean nextPage();

    boolean previousPage();

    int getPage();

}
