/*
 * Lists large files with name and size. Each row has a check button that toggles the file in a
 * shared selection list, and tapping the row opens a bottom sheet with the file's name and path. A
 * Listener hears each toggle, and allCheck selects or clears every row at once.
 */
package com.elnodor.one.screen.adapter;

import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.elnodor.one.screen.R;
import com.elnodor.one.screen.entity.LargeFileModel;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;

import java.util.ArrayList;
import java.util.List;

public class LargeFileAdapter extends BaseQuickAdapter<LargeFileModel, BaseViewHolder> implements OnItemClickListener {
    /**
     * convert, the button clicks and allCheck all use this selection; getCheckModels hands out
     * this same list, so changes made through it show on the next bind.
     */
    private final ArrayList<LargeFileModel> checkModels = new ArrayList<>();

    private Listener mListener;

    public LargeFileAdapter(List<LargeFileModel> data) {
        super(R.layout.item_large_file, data);
        setOnItemClickListener(this);
    }

    @Override
    protected void convert(BaseViewHolder helper, LargeFileModel item) {
        helper.setText(R.id.tv_item1, item.getName());
        helper.setText(R.id.tv_item2, item.getSize());

        QMUIAlphaImageButton qib_item = helper.getView(R.id.qib_item);
        // Set on every bind because recycled views keep the previous row's icon.
        if (checkModels.contains(item)) {
            qib_item.setImageResource(R.mipmap.dagou);

        } else {
            qib_item.setImageResource(R.mipmap.budagou);
        }

        // The listener is set again for each bind and captures this row's item, so a click acts on
        // the item currently shown.
        qib_item.setOnClickListener(v -> {
            if (checkModels.contains(item)) {
                checkModels.remove(item);
                qib_item.setImageResource(R.mipmap.budagou);

                if (mListener != null) {
                    // Removing an item always reports not all checked.
                    mListener.onCheckChange(false);
                }

            } else {
                checkModels.add(item);
                qib_item.setImageResource(R.mipmap.dagou);

                if (mListener != null) {
                    // Reports true only when the selection now covers every row, e.g. 4 of 4.
                    mListener.onCheckChange(checkModels.size() == getItemCount());
                }
            }
        });
    }

    @Override
    public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        LargeFileModel item = getItem(position);

        // A new dialog is built on each tap; the null checks let the layout leave out any of the
        // three views.
        BottomSheetDialog dialog = new BottomSheetDialog(getContext(), R.style.CustomDialog);
        dialog.setContentView(R.layout.dialog_large_file);

        TextView tv_name = dialog.findViewById(R.id.tv_name);
        if (tv_name != null) {
            tv_name.setText(item.getName());
        }

        TextView tv_path = dialog.findViewById(R.id.tv_path);
        if (tv_path != null) {
            tv_path.setText("路径：\n");
            tv_path.append(item.getPath());
        }

        TextView tv_know = dialog.findViewById(R.id.tv_know);
        if (tv_know != null) {
            tv_know.setOnClickListener(v -> dialog.dismiss());
        }

        dialog.show();
    }

    /**
     * Rebuilds the selection and redraws every row, but does not call the Listener.
     */
    public void allCheck(boolean isAllCheck) {
        checkModels.clear();
        if (isAllCheck) {
            checkModels.addAll(getData());
        }
        notifyDataSetChanged();
    }

    public ArrayList<LargeFileModel> getCheckModels() {
        return checkModels;
    }

    public LargeFileAdapter setListener(Listener mListener) {
        this.mListener = mListener;
        return this;
    }

    public interface Listener {
        /**
         * 选中状态变化时回调
         *
         * @param isAllCheck 是否全选
         */
        void onCheckChange(boolean isAllCheck);
    }
}
