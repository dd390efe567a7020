package listener;

/**
 * Paging callbacks of the list adapters: the next page is wanted, or it was wanted while offline.
 */
public interface LoadMoreListener {
    void onLoadMore();

    /**
     * Called instead of onLoadMore when there is no network.
     */
    void onNetworkError();
}
