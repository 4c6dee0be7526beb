/*
 * Turns the pager's visibility hints and lifecycle calls into hooks for subclasses. A page counts
 * as shown when it is resumed with the user-visible hint set, either from onResume or from a hint
 * change after onActivityCreated. The first showing runs onFirstUserVisible and then lazyLoad,
 * later ones run onUserVisible, and each ends with onVisible. It also offers a reused progress
 * dialog, toast messages and refresh-layout setup.
 */
package cn.alvarel.alvarel2bv3.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

import cn.alvarel.alvarel2bv3.App;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;

import com.cjj.MaterialRefreshLayout;

/**
 * Fragment that loads lazily: lazyLoad() runs once, the first time the page is shown to the user,
 * always after the subclass's onActivityCreated has finished and its views are bound.
 */
public class BaseLazyFragment extends Fragment {

    /**
     * Set in onActivityCreated; until then hint changes are ignored and only onResume can show the
     * page.
     */
    private boolean prepared;
    /**
     * Never reset, so lazyLoad runs at most once per fragment instance even when its views are
     * recreated.
     */
    private boolean loaded;
    private ProgressDialog loadingDialog;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        prepared = true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A hint that arrives before the page is resumed is handled later by onResume, which reads
        // the stored hint.
        if (prepared && isResumed()) {
            if (isVisibleToUser) {
                showToUser();
            } else {
                // The three hide hooks fire only through a hint change, not when the fragment
                // pauses or stops.
                onUserInvisible();
                onInvisible();
                onLazyInvisible();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) {
            showToUser();
        }
    }

    private void showToUser() {
        if (!loaded) {
            loaded = true;
            onFirstUserVisible();
            lazyLoad();
        } else {
            onUserVisible();
        }
        onVisible();
    }

    @Override
    public void onPause() {
        super.onPause();
        onLazyPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        onLazyStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        onLazyDestroy();
    }

    protected void lazyLoad() {
    }

    protected void onFirstUserVisible() {
    }

    protected void onUserVisible() {
    }

    protected void onUserInvisible() {
    }

    protected void onVisible() {
    }

    protected void onInvisible() {
    }

    protected void onLazyInvisible() {
    }

    protected void onLazyPause() {
    }

    protected void onLazyStop() {
    }

    protected void onLazyDestroy() {
    }

    public void loadData() {
    }

    protected void onLazyRefresh() {
        loadData();
    }

    /**
     * The message goes to a short toast on the application context, so it does not need this
     * fragment to be attached.
     */
    protected void showMessage(View anchor, String message) {
        Toast.makeText(App.getInstance(), message, Toast.LENGTH_SHORT).show();
    }

    protected void showLoading() {
        showLoading("加载中...");
    }

    protected void showLoading(String message) {
        // One dialog is created on first use and reused, so later calls only change its message
        // and show it again.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(getActivity());
        }
        loadingDialog.setMessage(message);
        loadingDialog.show();
    }

    protected void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /** The refresh layout offers load-more from the start. */
    protected void initRefreshLayout(MaterialRefreshLayout refreshLayout, MultiStateView stateView) {
        refreshLayout.setLoadMore(true);
    }

    /** A tap on the state view's error view refreshes again. */
    protected void initStateView(final MaterialRefreshLayout refreshLayout, MultiStateView stateView) {
        stateView.getErrorView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshLayout.autoRefresh();
            }
        });
    }
}
