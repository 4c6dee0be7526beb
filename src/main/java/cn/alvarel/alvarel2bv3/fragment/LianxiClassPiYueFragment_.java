/*
 * Extends LianxiClassPiYueFragment with view binding. onCreate registers this fragment as a
 * listener on its own notifier. onCreateView keeps the root view, inflating
 * fragment_lianxi_class_piyue when the superclass returns none. onViewCreated fires the notifier,
 * so onViewChanged looks up stateView, emptyTextView and recyclerView through
 * internalFindViewById. onDestroyView drops the root and the three fields, so they are non-null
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
 * AndroidAnnotations subclass of LianxiClassPiYueFragment that binds its view fields after the view is
 * created and clears them when it is destroyed.
 */
public final class LianxiClassPiYueFragment_
        extends LianxiClassPiYueFragment
        implements HasViews, OnViewChangedListener {

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static registration in registerCallbacks goes to whichever notifier is current. This
        // one is swapped in first so the listener lands on it, and the previous notifier is
        // restored after super.onCreate, leaving the shared current notifier as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        registerCallbacks(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so binding outside that window
        // yields null fields.
        if (contentView_ == null) {
            return null;
        }
        return (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // attachToRoot is false because the fragment machinery adds the returned view to the
            // container itself.
            contentView_ = inflater.inflate(R.layout.fragment_lianxi_class_piyue, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        this.stateView = null;
        this.emptyTextView = null;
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
        stateView = hasViews.internalFindViewById(R.id.lianxi_class_piyue_root);
        emptyTextView = hasViews.internalFindViewById(R.id.empty_text);
        recyclerView = hasViews.internalFindViewById(R.id.lianxi_class_piyue_rv);
    }

}
