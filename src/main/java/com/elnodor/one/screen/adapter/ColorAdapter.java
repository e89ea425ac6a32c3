/*
 * Renders each color as a rounded swatch in a list: the item's background gets a 1dp stroke in
 * that color, and it is filled only when its position equals the base class's baseCheckPosition.
 */
package com.elnodor.one.screen.adapter;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

import com.blankj.utilcode.util.SizeUtils;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.elnodor.one.screen.R;
import com.elnodor.one.screen.util.ThisUtils;

/**
 * 颜色适配
 */
public class ColorAdapter extends BaseCheckPositionAdapter<Integer, BaseViewHolder> {

    public ColorAdapter() {
        super(R.layout.item_color, ThisUtils.getTextColor());
    }

    @Override
    protected void convert(BaseViewHolder helper, Integer item) {
        // mutate() keeps stroke and fill changes from reaching other views that share the same
        // background drawable state.
        GradientDrawable drawable = (GradientDrawable) helper.getView(R.id.iv_item).getBackground().mutate();
        drawable.setStroke(SizeUtils.dp2px(1), item);
        drawable.setCornerRadius(SizeUtils.dp2px(15));

        // Checked items show a solid swatch; all others keep only the colored outline on a
        // transparent fill.
        if (getItemPosition(item) == baseCheckPosition) {
            drawable.setColor(item);

        } else {
            drawable.setColor(Color.TRANSPARENT);
        }
    }
}
