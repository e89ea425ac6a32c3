/*
 * Binds filter icons and titles into a single-choice list whose first item starts selected; the
 * check mark shows only on the row equal to baseCheckPosition.
 */
package com.elnodor.one.screen.adapter;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.elnodor.one.screen.R;
import com.elnodor.one.screen.entity.FilterModel;

import java.util.List;

public class FilterAdapter extends BaseCheckPositionAdapter<FilterModel, BaseViewHolder> {

    public FilterAdapter(List<FilterModel> data) {
        super(R.layout.item_filter, data);
        // Sets the selection so the first filter is marked before any tap.
        baseCheckPosition = 0;
    }

    @Override
    protected void convert(BaseViewHolder helper, FilterModel item) {
        helper.setImageResource(R.id.iv_item1, item.getIcon());
        helper.setText(R.id.tv_item, item.getTitle());
        helper.setVisible(R.id.iv_item2, baseCheckPosition == getItemPosition(item));
    }
}
