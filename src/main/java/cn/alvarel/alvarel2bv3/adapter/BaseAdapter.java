/*
 * The view type returned for a position doubles as a layout resource id, so onCreateViewHolder
 * inflates that layout directly and subclasses only bind views through onBindItem. Each new holder
 * gets a click handler that reports the holder's current adapter position to the listener.
 */
package cn.alvarel.alvarel2bv3.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.adapter.listener.OnItemClickListener;

/** Adapter whose item type is the layout id to inflate; a tap on an item reports its adapter position. */
public abstract class BaseAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    private OnItemClickListener onItemClickListener;

    protected abstract void onBindItem(BaseViewHolder holder, int position);

    /**
     * Must return a layout resource id, since onCreateViewHolder inflates whatever value comes
     * back here.
     */
    protected abstract int getItemType(int position);

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        return getItemType(position);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final BaseViewHolder holder = new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // NO_POSITION means the item was removed or the data changed before layout, so
                // such taps are dropped; with no listener set, taps do nothing.
                if (onItemClickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemClick(holder.getAdapterPosition());
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        onBindItem(holder, position);
    }
}
