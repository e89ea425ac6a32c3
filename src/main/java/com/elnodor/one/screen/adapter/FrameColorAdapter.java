/*
 * Shows a row of color swatches and enlarges the one whose color equals check, which starts as
 * black.
 */
package com.elnodor.one.screen.adapter;

import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.elnodor.one.screen.R;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;

import java.util.List;

public class FrameColorAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {
    /**
     * Holds the selected color value, not its index, so updateCheck finds the old row by looking
     * the color up in the data.
     */
    private int check = Color.BLACK;

    public FrameColorAdapter(List<Integer> data) {
        super(R.layout.item_frame_color, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Integer item) {
        View vItem = helper.getView(R.id.v_item);
        vItem.setBackgroundColor(item);

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) vItem.getLayoutParams();
        // The selected swatch is 28dp square and the others 24dp.
        layoutParams.height = layoutParams.width = QMUIDisplayHelper.dp2px(getContext(), check == item ? 28 : 24);
        vItem.setLayoutParams(layoutParams);
    }

    public void updateCheck(int position) {
        // Looked up before check changes so the old swatch can be redrawn at the smaller size.
        int lastPosition = getItemPosition(check);
        check = getItem(position);
        notifyItemChanged(lastPosition);
        notifyItemChanged(position);
    }

    public int getCheck() {
        return check;
    }
}
