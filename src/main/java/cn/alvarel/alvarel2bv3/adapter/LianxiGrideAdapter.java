/*
 * Builds each table row in code rather than from a layout: a horizontal LinearLayout gets one
 * centered TextView per cell at bind time, so rows may hold different numbers of cells.
 */
package cn.alvarel.alvarel2bv3.adapter;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.response.LianxiDetailResponse.ObjectBean.ListBean.ClassListBean.GroupListBean.DetailsBean;

import java.util.List;

/** Statistics table: row 0 is the header (bold); each row shows its cells' counts in equal columns. */
public class LianxiGrideAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    private final List<List<DetailsBean>> rows;

    public LianxiGrideAdapter(List<List<DetailsBean>> rows, int needCorrect) {
        this.rows = rows;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(parent.getContext());
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new BaseViewHolder(row);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        LinearLayout row = (LinearLayout) holder.itemView;
        // A recycled row still holds its old cells, so they are cleared before the new row's cells
        // are added.
        row.removeAllViews();
        row.setBackgroundColor(position == 0 ? 0xFFE3F2FD : 0xFFF5F5F5);
        for (DetailsBean cell : rows.get(position)) {
            TextView text = new TextView(row.getContext());
            text.setGravity(Gravity.CENTER);
            // The padding is in pixels, not dp, so it looks smaller on denser screens.
            text.setPadding(0, 16, 0, 16);
            text.setText(String.valueOf(cell.getCount()));
            text.setTypeface(null, position == 0 ? Typeface.BOLD : Typeface.NORMAL);
            // Width 0 with weight 1 splits the row evenly: a row of 4 cells gives each cell a
            // quarter of the width.
            row.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }
}
