/*
 * Tracks one selected row for a quick adapter and redraws the old and new rows when it moves, so
 * subclasses can draw the mark from baseCheckPosition while binding.
 */
package com.elnodor.one.screen.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

/**
 * 带选中效果的基类
 * @param <T> 数据类
 * @param <VH> ViewHolder的类，当然它必须要继承BaseViewHolder
 */
public abstract class BaseCheckPositionAdapter<T, VH extends BaseViewHolder> extends BaseQuickAdapter<T, VH> {
    public int baseCheckPosition;

    public BaseCheckPositionAdapter(int layoutResId, List<T> data) {
        super(layoutResId, data);
    }

    /**
     * Returns false and changes nothing for a position already selected or past the last row, e.g.
     * position 5 with 5 items; otherwise both rows are redrawn.
     */
    public boolean updateCheckPosition(int position) {
        if (baseCheckPosition == position) {
            return false;
        }

        if (position > getItemCount() - 1) {
            return false;
        }

        int temp = baseCheckPosition;
        baseCheckPosition = position;
        notifyItemChanged(temp);
        notifyItemChanged(baseCheckPosition);
        return true;
    }

    /**
     * 更新当前选中data的数据
     */
    public void updateCheckData(T data) {
        if (baseCheckPosition >= 0) {
            setData(baseCheckPosition, data);
        }
    }

    public int getBaseCheckPosition() {
        return baseCheckPosition;
    }
}
