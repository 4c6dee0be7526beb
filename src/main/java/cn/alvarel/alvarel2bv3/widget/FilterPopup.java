/*
 * Builds a drop-down filter with two text rows made in code; a click on either row calls
 * onSelectAll or onSelectTopError, and those base methods only dismiss, so subclasses decide what
 * each choice does. Clicks here never change the highlight; the owner marks the current choice
 * through setSelection.
 */
package cn.alvarel.alvarel2bv3.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Popup under its anchor offering 全部 and 高错误率题目; the selected one is marked. Subclasses act in
 * onSelectAll / onSelectTopError after calling super, which closes the popup.
 */
public class FilterPopup extends PopupWindow implements View.OnClickListener {

    private final TextView allView;
    private final TextView topErrorView;

    public FilterPopup(Context context) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        allView = addItem(layout, "全部");
        topErrorView = addItem(layout, "高错误率题目");
        setContentView(layout);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // Focusable plus outside-touchable lets a tap outside the popup or the back key dismiss
        // it.
        setFocusable(true);
        setOutsideTouchable(true);
    }

    private TextView addItem(LinearLayout layout, String text) {
        // 14 dp in pixels, truncated rather than rounded.
        int padding = (int) (14 * layout.getResources().getDisplayMetrics().density);
        TextView item = new TextView(layout.getContext());
        item.setText(text);
        item.setTextSize(16);
        item.setPadding(padding, padding, padding, padding);
        item.setOnClickListener(this);
        layout.addView(item);
        return item;
    }

    @Override
    public void onClick(View v) {
        // Only the two rows carry this listener, so anything that is not allView is the top-error
        // row.
        if (v == allView) {
            onSelectAll();
        } else {
            onSelectTopError();
        }
    }

    /**
     * Subclasses overriding this must call super, or the popup stays open.
     */
    public void onSelectAll() {
        dismiss();
    }

    public void onSelectTopError() {
        dismiss();
    }

    public void show(View anchor) {
        showAsDropDown(anchor);
    }

    /** 0 marks 全部, 1 marks 高错误率题目. */
    public void setSelection(int mode) {
        // Any mode other than 0 or 1 leaves both rows in the plain colour.
        allView.setTextColor(Color.parseColor(mode == 0 ? "#FF3B30" : "#333333"));
        topErrorView.setTextColor(Color.parseColor(mode == 1 ? "#FF3B30" : "#333333"));
    }
}
