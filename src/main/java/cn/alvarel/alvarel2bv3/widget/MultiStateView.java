package cn.alvarel.alvarel2bv3.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;

/**
 * Shows its XML children (the content) or one of its own loading, empty and error views. The empty
 * view holds empty_icon_text and empty_text; the error view takes a retry listener.
 */
public class MultiStateView extends FrameLayout {

    public enum ViewState { CONTENT, LOADING, EMPTY, ERROR }

    private final View loadingView;
    private final View emptyView;
    private final TextView errorView;
    private ViewState viewState = ViewState.CONTENT;

    public MultiStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadingView = new ProgressBar(context);
        addView(loadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        errorView = new TextView(context);
        errorView.setText("加载失败，点击重试");
        errorView.setGravity(Gravity.CENTER);
        errorView.setClickable(true);
        addView(errorView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        emptyView = LayoutInflater.from(context).inflate(R.layout.view_state_empty, this, false);
        addView(emptyView);
        setViewState(viewState);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The XML content is added after the state views; keep those on top.
        loadingView.bringToFront();
        errorView.bringToFront();
        emptyView.bringToFront();
        setViewState(viewState);
    }

    public void setViewState(ViewState state) {
        viewState = state;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ViewState shownIn = child == loadingView ? ViewState.LOADING : child == emptyView ? ViewState.EMPTY
                    : child == errorView ? ViewState.ERROR : ViewState.CONTENT;
            child.setVisibility(shownIn == state ? VISIBLE : GONE);
        }
    }

    public ViewState getViewState() {
        return viewState;
    }

    public View getErrorView() {
        return errorView;
    }
}
