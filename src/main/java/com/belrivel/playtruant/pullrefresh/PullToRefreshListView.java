/*
 * Creates the ListView for PullToRefreshBase and answers its two edge tests from where the list's
 * child views sit. It also listens to its own list's scroll state, and with scroll-load on it
 * starts a pull-up load when scrolling stops with the last item visible.
 */
package com.belrivel.playtruant.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * PullToRefreshBase around a ListView. The ListView gets no header or footer views, so the
 * positions that its item listener receives index the adapter's list as they come.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> implements
        AbsListView.OnScrollListener {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context);
        // This object is the list's scroll listener. Setting another one on the list would replace
        // it and stop scroll-loading.
        listView.setOnScrollListener(this);
        return listView;
    }

    @Override
    protected boolean isReadyForPullDown() {
        ListView listView = getRefreshableView();
        ListAdapter adapter = listView.getAdapter();
        // With no adapter, no items or nothing laid out there is no child to measure, so both
        // edges count as reached and an empty list can still be pulled.
        if (adapter == null || adapter.isEmpty() || listView.getChildCount() == 0) {
            return true;
        }
        // Example: first visible position 0, with child 0's top at or below the top padding, means
        // the first row is fully in view.
        return listView.getFirstVisiblePosition() == 0
                && listView.getChildAt(0).getTop() >= listView.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullUp() {
        ListView listView = getRefreshableView();
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null || adapter.isEmpty() || listView.getChildCount() == 0) {
            return true;
        }
        View last = listView.getChildAt(listView.getChildCount() - 1);
        // Both the last adapter position must be visible and its bottom must sit inside the bottom
        // padding, so a last row that is cut off does not count.
        return listView.getLastVisiblePosition() == adapter.getCount() - 1
                && last.getBottom() <= listView.getHeight() - listView.getPaddingBottom();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // A count above 0 keeps an empty list from loading. startPullUpRefresh's own guard drops
        // repeats while a load is running.
        if (isScrollLoadEnabled() && scrollState == SCROLL_STATE_IDLE && view.getCount() > 0
                && view.getLastVisiblePosition() == view.getCount() - 1) {
            startPullUpRefresh();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
    }
}
