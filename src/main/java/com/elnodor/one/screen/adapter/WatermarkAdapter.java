/*
 * Shows watermark images as a list whose data comes from ThisUtils.getWatermark1(), each Integer
 * used as the drawable resource for the row's image.
 */
package com.elnodor.one.screen.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.elnodor.one.screen.R;
import com.elnodor.one.screen.util.ThisUtils;

public class WatermarkAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {

    public WatermarkAdapter() {
        super(R.layout.item_watermark, ThisUtils.getWatermark1());
    }

    @Override
    protected void convert(BaseViewHolder helper, Integer item) {
        helper.setImageResource(R.id.iv_item, item);
    }
}
