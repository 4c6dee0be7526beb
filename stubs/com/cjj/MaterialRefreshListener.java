/*
 * Stand-in for the unserved MaterialRefreshLayout library, written from this app's calls:
 * onRefresh is called to refresh, onRefreshLoadMore to load more.
 */
package com.cjj;

public abstract class MaterialRefreshListener {

    /** Refresh. */
    public abstract void onRefresh(MaterialRefreshLayout materialRefreshLayout);

    /** Load more. */
    public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
    }
}
