/*
 * Fills a grid of pictures from the caller's list of URL strings: each item is handed to a Fresco
 * SimpleDraweeView, which loads the image itself, so the adapter holds no bitmaps.
 */
package cn.alvarel.alvarel2bv3.adapter;

import android.content.Context;

import cn.alvarel.alvarel2bv3.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/** Grid of resource pictures by URL. */
public class LianxiPictrueAdapter extends BaseQuickAdapter<String> {

    public LianxiPictrueAdapter(List<String> urls, Context context) {
        super(R.layout.item_lianxi_picture, urls);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        ((SimpleDraweeView) helper.getView(R.id.item_lianxi_picture_img)).setImageURI(item);
    }
}
