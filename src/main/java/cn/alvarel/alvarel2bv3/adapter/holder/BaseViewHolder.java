/*
 * Holds one item view and looks up its children by id, with the result type taken from the call
 * site.
 */
package cn.alvarel.alvarel2bv3.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public <T extends View> T getView(int id) {
        return itemView.findViewById(id);
    }
}
