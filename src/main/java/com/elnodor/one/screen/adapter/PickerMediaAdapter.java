/*
 * Shows a grid of media items, each with a checkbox, and lets taps select up to maxCheckSize of
 * them; with a limit of 1 a new tap swaps the pick instead of being refused. The selection lives
 * in checkModels, which convert reads to set each checkbox, and a Listener hears each new count or
 * a reached limit.
 */
package com.elnodor.one.screen.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.elnodor.one.screen.R;
import com.elnodor.one.screen.entity.MediaModel;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2;

import java.util.ArrayList;
import java.util.List;

public class PickerMediaAdapter extends BaseQuickAdapter<MediaModel, BaseViewHolder> implements OnItemClickListener {
    private final ArrayList<MediaModel> checkModels = new ArrayList<>();
    private final int maxCheckSize;

    private Listener mListener;

    public PickerMediaAdapter(List<MediaModel> data, int maxCheckSize) {
        super(R.layout.item_picker_media, data);
        setOnItemClickListener(this);
        this.maxCheckSize = maxCheckSize;
    }

    /**
     * Copies the given items into its own list, so later changes to the caller's list do not
     * affect the selection.
     */
    public PickerMediaAdapter(List<MediaModel> data, int maxCheckSize, ArrayList<MediaModel> checkModels) {
        super(R.layout.item_picker_media, data);
        setOnItemClickListener(this);
        this.maxCheckSize = maxCheckSize;
        this.checkModels.clear();
        this.checkModels.addAll(checkModels);
    }

    @Override
    protected void convert(BaseViewHolder helper, MediaModel item) {
        QMUIRadiusImageView2 qiv2_item = helper.getView(R.id.qiv2_item);
        // Items with flag 1 show a fixed audio icon, centered, instead of a loaded thumbnail.
        if (item.getFlag() == 1) {
            qiv2_item.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            qiv2_item.setImageResource(R.drawable.icon_audio);

        } else {
            qiv2_item.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(getContext()).load(item.getPath()).into(qiv2_item);
        }

        CheckBox cb_item = helper.getView(R.id.cb_item);
        cb_item.clearFocus();
        // Set from checkModels on every bind, since recycled checkboxes keep their old state.
        cb_item.setChecked(checkModels.contains(item));

        TextView tv_item = helper.getView(R.id.tv_item);
        // Flag 0 hides the duration; any other flag shows it.
        if (item.getFlag() == 0) {
            tv_item.setVisibility(View.GONE);

        } else {
            tv_item.setVisibility(View.VISIBLE);
            tv_item.setText(item.getDuration());
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        MediaModel item = getItem(position);

        // Tapping a selected item always deselects it, even when the limit is reached.
        if (checkModels.contains(item)) {
            checkModels.remove(item);
            notifyItemChanged(position);

            if (mListener != null) {
                mListener.itemChange(checkModels.size());
            }

        } else {
            // With a limit of 1 the old pick is swapped out: its row index is found before
            // clearing so that row can be redrawn unchecked, then the tapped item is added.
            if (maxCheckSize == 1 && checkModels.size() == maxCheckSize) {
                int lastPosition = getItemPosition(checkModels.get(0));

                checkModels.clear();
                notifyItemChanged(lastPosition);

                checkModels.add(item);
                notifyItemChanged(position);

                if (mListener != null) {
                    mListener.itemChange(checkModels.size());
                }

            } else {
                // Otherwise a full selection is left unchanged and only maxPickerPrompt fires;
                // e.g. with a limit of 3 and 3 picked, a fourth tap is refused.
                if (checkModels.size() == maxCheckSize) {
                    if (mListener != null) {
                        mListener.maxPickerPrompt();
                    }

                } else {
                    checkModels.add(item);
                    notifyItemChanged(position);

                    if (mListener != null) {
                        mListener.itemChange(checkModels.size());
                    }
                }
            }
        }
    }

    public ArrayList<MediaModel> getCheckModels() {
        return checkModels;
    }

    public void setListener(Listener mListener) {
        this.mListener = mListener;
    }

    public interface Listener {
        void itemChange(int checkSize);

        void maxPickerPrompt();
    }
}
