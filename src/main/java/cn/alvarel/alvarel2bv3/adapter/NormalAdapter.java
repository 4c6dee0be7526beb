/*
 * Gives every position the same layout id, so BaseAdapter inflates one layout for all items, while
 * the item count follows the size of the given list. The default bindItem binds nothing, leaving a
 * subclass to fill the views.
 */
package cn.alvarel.alvarel2bv3.adapter;

import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;

import java.util.List;

/** One layout for every item of a list; subclasses bind in bindItem. */
public class NormalAdapter extends BaseAdapter {

    private final List<?> data;
    private final int layoutRes;

    public NormalAdapter(List<?> data, int layoutRes) {
        this.data = data;
        this.layoutRes = layoutRes;
    }

    protected void bindItem(BaseViewHolder holder, int position) {
    }

    @Override
    protected void onBindItem(BaseViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    protected int getItemType(int position) {
        return layoutRes;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
