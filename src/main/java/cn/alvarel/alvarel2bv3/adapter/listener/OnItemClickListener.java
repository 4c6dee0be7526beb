/*
 * Receives the adapter position of a tapped item.
 */
package cn.alvarel.alvarel2bv3.adapter.listener;

public interface OnItemClickListener {
    void onItemClick(int position);
}
