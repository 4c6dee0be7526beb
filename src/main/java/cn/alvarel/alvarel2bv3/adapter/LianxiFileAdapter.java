/*
 * Binds each resource file of a detail response to a row showing its file type and title, over the
 * list the caller passes in.
 */
package cn.alvarel.alvarel2bv3.adapter;

import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.response.LianxiDetailResponse;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/** Rows of resource files: type and title. */
public class LianxiFileAdapter extends BaseQuickAdapter<LianxiDetailResponse.ResourceBean> {

    public LianxiFileAdapter(List<LianxiDetailResponse.ResourceBean> files) {
        super(R.layout.item_lianxi_file, files);
    }

    /**
     * Both texts are set on every bind, so a recycled row never keeps an earlier file's labels.
     */
    @Override
    protected void convert(BaseViewHolder helper, LianxiDetailResponse.ResourceBean item) {
        ((TextView) helper.getView(R.id.item_lianxi_file_type)).setText(item.getFile_type());
        ((TextView) helper.getView(R.id.item_lianxi_file_title)).setText(item.getTitle());
    }
}
