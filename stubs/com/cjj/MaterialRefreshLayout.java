/*
 * Stand-in for the unserved MaterialRefreshLayout library, written from this app's calls:
 * autoRefresh() starts a refresh (spinner at the top, listener onRefresh), finishRefresh() ends it; a drag
 * down from the top of the inner RecyclerView refreshes; reaching its end loads more (listener
 * onRefreshLoadMore, once, while load-more is on), finishRefreshLoadMore() ends that.
 */
package com.cjj;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class MaterialRefreshLayout extends FrameLayout {

    private final ProgressBar header;
    private final ProgressBar footer;
    private final int threshold;
    private MaterialRefreshListener listener;
    private RecyclerView list;
    private boolean loadMore;
    private boolean refreshing;
    private boolean loadingMore;
    private boolean pulling;
    private float downY;

    public MaterialRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        threshold = (int) (64 * getResources().getDisplayMetrics().density);
        // Plain spinners take the place of the library's animated header and footer views.
        header = addIndicator(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        footer = addIndicator(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
    }

    private ProgressBar addIndicator(int gravity) {
        ProgressBar bar = new ProgressBar(getContext());
        bar.setVisibility(GONE);
        addView(bar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity));
        return bar;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        header.bringToFront();
        footer.bringToFront();
        list = findList(this);
        if (list != null) {
            list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    if (dy > 0 && !recyclerView.canScrollVertically(1)) {
                        startLoadMore();
                    }
                }
            });
        }
    }

    private static RecyclerView findList(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            RecyclerView found = child instanceof RecyclerView ? (RecyclerView) child
                    : child instanceof ViewGroup ? findList((ViewGroup) child) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private boolean canScroll(int direction) {
        return list != null && list.canScrollVertically(direction);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulling = !canScroll(-1);
                break;
            case MotionEvent.ACTION_MOVE:
                // The refresh starts during the drag, once it passes the threshold. In the library
                // it starts when the finger lifts with the header pulled down far enough.
                if (pulling && dy > threshold && !refreshing && !canScroll(-1)) {
                    pulling = false;
                    autoRefresh();
                } else if (dy < -threshold / 2 && !canScroll(1)) {
                    startLoadMore();
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void startLoadMore() {
        if (loadMore && !loadingMore && !refreshing && listener != null && list != null && list.isShown()) {
            loadingMore = true;
            footer.setVisibility(VISIBLE);
            listener.onRefreshLoadMore(this);
        }
    }

    public void setMaterialRefreshListener(MaterialRefreshListener listener) {
        this.listener = listener;
    }

    public void setLoadMore(boolean loadMore) {
        this.loadMore = loadMore;
    }

    /** Starts refreshing now. */
    public void autoRefresh() {
        if (listener != null) {
            refreshing = true;
            header.setVisibility(VISIBLE);
            listener.onRefresh(this);
        }
    }

    /** Finishes the refresh. */
    public void finishRefresh() {
        refreshing = false;
        header.setVisibility(GONE);
    }

    /** Finishes loading more. */
    public void finishRefreshLoadMore() {
        loadingMore = false;
        footer.setVisibility(GONE);
    }
}
