/*
 * Gives LianxiDetailFragment its layout and view fields. onCreateView inflates
 * fragment_lianxi_detail unless the superclass already returned a view. onViewCreated then fires
 * onViewChanged, which looks up each view by id into the superclass fields, and onDestroyView
 * clears them again.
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

public final class LianxiDetailFragment_
        extends LianxiDetailFragment
        implements HasViews, OnViewChangedListener {

    /**
     * Root view used for the lookups; it is null before onCreateView and after onDestroyView.
     */
    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this instance's notifier around super.onCreate so listeners registered in that
        // call attach to it, then restores the previous notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        registerCallbacks(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null while no view exists, so lookups before onCreateView or after onDestroyView
        // give null rather than throwing.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the superclass takes precedence; the layout is inflated only when it
        // returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_lianxi_detail, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing every bound field lets the destroyed view hierarchy be collected while the
        // fragment instance lives on.
        contentView_ = null;
        this.multiStateView = null;
        this.recyclerView = null;
        this.llView = null;
        this.llAnswerView = null;
        this.icon = null;
        this.ownName = null;
        this.createTime = null;
        this.bodyContent = null;
        this.escopeTimeRange = null;
        this.desc = null;
        this.publicObject = null;
        this.rvList = null;
        this.rvListGrid = null;
        this.changeAnswerView = null;
        this.addAnswerView = null;
        this.btnCancel = null;
        this.btnSave = null;
    }

    private void registerCallbacks(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view fields are filled only at this point, after the superclass's onViewCreated has
        // returned, so they are still null during that call.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        multiStateView = hasViews.internalFindViewById(R.id.lianxi_detail_root_mv);
        recyclerView = hasViews.internalFindViewById(R.id.fragment_list);
        llView = hasViews.internalFindViewById(R.id.ll_view);
        llAnswerView = hasViews.internalFindViewById(R.id.ll_answer_view);
        icon = hasViews.internalFindViewById(R.id.lianxi_detail_icon);
        ownName = hasViews.internalFindViewById(R.id.lianxi_detail_own_name);
        createTime = hasViews.internalFindViewById(R.id.lianxi_detail_create_time);
        bodyContent = hasViews.internalFindViewById(R.id.lianxi_detail_body_content);
        escopeTimeRange = hasViews.internalFindViewById(R.id.lianxi_detail_body_escope_time_range_tv);
        desc = hasViews.internalFindViewById(R.id.lianxi_detail_desc);
        publicObject = hasViews.internalFindViewById(R.id.lianxi_detail_public_object);
        rvList = hasViews.internalFindViewById(R.id.rv_list);
        rvListGrid = hasViews.internalFindViewById(R.id.rv_list_grid);
        changeAnswerView = hasViews.internalFindViewById(R.id.itv_change_answer);
        addAnswerView = hasViews.internalFindViewById(R.id.ll_add_answer);
        btnCancel = hasViews.internalFindViewById(R.id.btn_cancel);
        btnSave = hasViews.internalFindViewById(R.id.btn_save);
    }

}
