package com.pelrerel.vr.customview;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Calls onLoadMore with the next page number when the list is scrolled down to within a few items
 * of its end, once per page: a page that is still loading (the item count has not grown) is not
 * asked for again. reset() starts over from the first page.
 */
public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {
    private static final int VISIBLE_THRESHOLD = 5;
    private final RecyclerView.LayoutManager layoutManager;
    private int previousTotal;
    private boolean loading = true;
    private int currentPage = 1;

    public EndlessRecyclerOnScrollListener(RecyclerView.LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public abstract void onLoadMore(int page);

    public void reset() {
        previousTotal = 0;
        loading = true;
        currentPage = 1;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (dy <= 0 || !(layoutManager instanceof LinearLayoutManager)) {
            return;
        }
        int total = layoutManager.getItemCount();
        int lastVisible = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        if (loading && total > previousTotal) {
            loading = false;
            previousTotal = total;
        }
        int threshold = layoutManager instanceof GridLayoutManager
                ? VISIBLE_THRESHOLD * ((GridLayoutManager) layoutManager).getSpanCount() : VISIBLE_THRESHOLD;
        if (!loading && lastVisible + threshold >= total) {
            currentPage++;
            onLoadMore(currentPage);
            loading = true;
        }
    }
}
