/*
 * Stand-in for the unserved MaterialRefreshLayout library, written from this app's calls:
 * a is called to refresh, b to load more.
 */
package com.cjj;

public abstract class MaterialRefreshListener {

    /** Refresh. */
    public abstract void a(MaterialRefreshLayout materialRefreshLayout);

    /** Load more. */
    public void b(MaterialRefreshLayout materialRefreshLayout) {
    }
}
