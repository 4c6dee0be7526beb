/*
 * Extends LianxiFenxiFragment with view binding. onCreate puts this fragment on its own notifier,
 * and onCreateView keeps the root view, falling back to fragment_lianxi_fenxi_layout.
 * onViewCreated then triggers onViewChanged, which looks up nine views by id and wires one click
 * listener onto five of them. onDestroyView nulls the root and all nine fields, so they hold views
 * only between onViewCreated and onDestroyView.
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
 * AndroidAnnotations subclass of LianxiFenxiFragment that binds its view fields after the view is
 * created and clears them when it is destroyed.
 */
public final class LianxiFenxiFragment_
        extends LianxiFenxiFragment
        implements HasViews, OnViewChangedListener {

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration goes to the notifier that is current at the time, so this fragment's
        // notifier is made current around it and the previous one is put back afterwards.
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
        // A non-null view from the superclass wins; the layout is inflated only when none is
        // given.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_lianxi_fenxi_layout, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing every bound field releases the destroyed view hierarchy; code touching them
        // after this sees null.
        contentView_ = null;
        this.webView = null;
        this.itvFilterAll = null;
        this.tvCheck = null;
        this.tvAddWike = null;
        this.tvErrorStudent = null;
        this.tvJiexie = null;
        this.rlFilter = null;
        this.rlCheck = null;
        this.llFenxiBtnLayout = null;
    }

    private void registerCallbacks(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // super.onViewCreated runs before the notifier, so the superclass's own onViewCreated
        // still sees unbound fields.
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        webView = hasViews.internalFindViewById(R.id.web_view);
        itvFilterAll = hasViews.internalFindViewById(R.id.itv_filter_all);
        tvCheck = hasViews.internalFindViewById(R.id.tv_check);
        tvAddWike = hasViews.internalFindViewById(R.id.tv_add_wike);
        tvErrorStudent = hasViews.internalFindViewById(R.id.tv_error_student);
        tvJiexie = hasViews.internalFindViewById(R.id.tv_jiexie);
        rlFilter = hasViews.internalFindViewById(R.id.rl_filter);
        rlCheck = hasViews.internalFindViewById(R.id.rl_check);
        llFenxiBtnLayout = hasViews.internalFindViewById(R.id.ll_fenxi_btn_layout);
        // One shared listener forwards every click to onViewClick with the tapped view, so that
        // method has to tell the five views apart itself.
        View.OnClickListener onClick = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onViewClick(view);
            }
        };
        // Only these five get the listener; webView, rlFilter, rlCheck and llFenxiBtnLayout are
        // bound without one, and a view missing from the layout is skipped rather than
        // dereferenced.
        for (View view : new View[]{itvFilterAll, tvAddWike, tvCheck, tvJiexie, tvErrorStudent}) {
            if (view != null) {
                view.setOnClickListener(onClick);
            }
        }
    }

}
