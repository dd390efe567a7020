package listener;

/**
 * An adapter that loads its next page when its last row comes into view (see ArticleScrollListener).
 */
public interface PaginatedAdapter {
    /**
     * @param fromUser true when the user scrolled to the end: only then is a page requested;
     *                 otherwise only the load-more footer is updated.
     */
    void onLoadMore(boolean fromUser);

    /**
     * While this is true, ArticleScrollListener does not call onLoadMore again.
     */
    boolean isLoading();
}
