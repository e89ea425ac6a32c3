/*
 * Lists videos with a thumbnail and duration, and shows a compression status label on one row at a
 * time, driven by setCompressPosition.
 */
package com.elnodor.one.screen.adapter;

import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.elnodor.one.screen.R;
import com.elnodor.one.screen.entity.MediaModel;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2;

import java.util.List;

public class CompressVidAdapter extends BaseQuickAdapter<MediaModel, BaseViewHolder> {
    /**
     * -1 matches no row, so no label shows until a compression starts.
     */
    private int compressPosition = -1;
    /**
     * 100 is shown as finished and -100 as failed; any other value is shown as a percentage.
     */
    private int compressProgress;

    public CompressVidAdapter(List<MediaModel> models) {
        super(R.layout.item_compress_vid, models);
    }

    @Override
    protected void convert(BaseViewHolder helper, MediaModel item) {
        QMUIRadiusImageView2 qiv2_item = helper.getView(R.id.qiv2_item);
        Glide.with(getContext())
                .load(item.getPath())
                .into(qiv2_item);
        helper.setText(R.id.tv_item1, item.getDuration());

        int position = getItemPosition(item);
        TextView tv_item2 = helper.getView(R.id.tv_item2);

        // Only the row at compressPosition gets the label; every other row hides it, so recycled
        // views do not keep old status text.
        if (position == compressPosition) {
            tv_item2.setVisibility(View.VISIBLE);
            if (compressProgress == 100) {
                tv_item2.setText("压缩完成~");

            } else if (compressProgress == -100) {
                tv_item2.setText("压缩失败！");
            } else {
                tv_item2.setText("压缩中 " + compressProgress + "%");
            }

        } else {
            tv_item2.setVisibility(View.GONE);
        }
    }

    /**
     * Only the new position is redrawn; e.g. (2, 45) makes row 2 show the in-progress text with
     * 45%.
     */
    public void setCompressPosition(int compressPosition, int compressProgress) {
        this.compressPosition = compressPosition;
        this.compressProgress = compressProgress;
        notifyItemChanged(compressPosition);
    }
}
