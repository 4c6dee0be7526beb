/*
 * Extends LianxiStateListFragment with view binding. A per-instance notifier is made current while
 * this fragment registers as its listener. onCreateView stores the root, inflating
 * fragment_lianxi_state_list if the superclass supplies none. onViewCreated notifies, and
 * onViewChanged fills refreshLayout, stateView and recyclerView from that root. onDestroyView
 * clears the root and those fields again.
 */
package cn.alvarel.alvarel2bv3.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.alvarel.alvarel2bv3.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * AndroidAnnotations subclass of LianxiStateListFragment that binds its view fields after the view is
 * created and clears them when it is destroyed.
 */
public final class LianxiStateListFragment_
        extends LianxiStateListFragment
        implements HasViews, OnViewChangedListener {

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping the current notifier makes the static registration target this instance's
        // notifier; restoring it afterwards keeps the global current notifier unchanged.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        registerCallbacks(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass view takes precedence; fragment_lianxi_state_list is inflated only as the
        // fallback.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_lianxi_state_list, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this, internalFindViewById returns null until the next onCreateView.
        contentView_ = null;
        this.refreshLayout = null;
        this.stateView = null;
        this.recyclerView = null;
    }

    private void registerCallbacks(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup returns null if its id is absent from the inflated layout, and nothing here
        // checks for that.
        refreshLayout = hasViews.internalFindViewById(R.id.lianxi_index_refresh);
        stateView = hasViews.internalFindViewById(R.id.lianxi_index_mv);
        recyclerView = hasViews.internalFindViewById(R.id.lianxi_index_rv);
    }

}
