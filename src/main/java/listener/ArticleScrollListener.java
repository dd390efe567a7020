package listener;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Tells a PaginatedAdapter when its last row is visible. A scroll down by the user asks for the
 * next page; a layout pass (no movement) only updates the footer.
 */
public class ArticleScrollListener extends RecyclerView.OnScrollListener {

    private final LinearLayoutManager layoutManager;
    private final PaginatedAdapter adapter;
    private final RecyclerView recyclerView;

    public ArticleScrollListener(LinearLayoutManager layoutManager, PaginatedAdapter adapter, RecyclerView recyclerView) {
        this.layoutManager = layoutManager;
        this.adapter = adapter;
        this.recyclerView = recyclerView;
    }

    @Override
    public void onScrolled(RecyclerView rv, int dx, int dy) {
        // The count comes from the adapter set on the list, which need not be the paginated
        // adapter.
        int count = recyclerView.getAdapter() == null ? 0 : recyclerView.getAdapter().getItemCount();
        // Never fires on an empty list or during a load. Otherwise it fires on every scroll event
        // while the last row is visible.
        if (count > 0 && !adapter.isLoading() && layoutManager.findLastVisibleItemPosition() == count - 1) {
            // dy is 0 on a layout pass, so only a downward scroll counts as coming from the user.
            adapter.onLoadMore(dy > 0);
        }
    }
}
