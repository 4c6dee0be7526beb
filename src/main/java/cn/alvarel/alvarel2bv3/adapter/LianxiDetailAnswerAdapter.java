/*
 * Binds answer pictures and an add tile over a list the caller owns, picking each row's layout
 * from its item type: 1 is the add tile, anything else a picture. Taps on the add button and on
 * the delete badge are registered as child clicks for the caller's listener.
 */
package cn.alvarel.alvarel2bv3.adapter;

import android.content.Context;
import android.view.View;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.response.PictrueModel;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/** Answer pictures (item type 2, delete badge while editable) and the add tile (item type 1), over the caller's list. */
public class LianxiDetailAnswerAdapter extends BaseQuickAdapter<PictrueModel> {

    /**
     * Read only when a row is bound, so a change shows once the caller notifies the adapter.
     */
    private boolean editable;

    public LianxiDetailAnswerAdapter(List<PictrueModel> pictures, Context context) {
        super(R.layout.item_lianxi_answer_pic, pictures);
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    @Override
    protected int getLayoutId(int position) {
        return getData().get(position).getItemType() == 1 ? R.layout.item_lianxi_answer_add : R.layout.item_lianxi_answer_pic;
    }

    @Override
    protected void convert(BaseViewHolder helper, PictrueModel item) {
        if (item.getItemType() == 1) {
            helper.addOnClickListener(R.id.item_jiaxiao_publish_img_add);
            return;
        }
        SimpleDraweeView image = helper.getView(R.id.item_lianxi_answer_img);
        image.setImageURI(item.getType() == 0 ? "file://" + item.getUrl() : item.getUrl());
        helper.getView(R.id.item_jiaxiao_publish_img_delete).setVisibility(editable ? View.VISIBLE : View.GONE);
        helper.addOnClickListener(R.id.item_jiaxiao_publish_img_delete);
    }
}
