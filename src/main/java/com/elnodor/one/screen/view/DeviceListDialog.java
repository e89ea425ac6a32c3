/*
 * Shows a bottom popup that lists the devices in the App's shared deviceInfoList. A row shows its
 * check icon when its name matches the App's current device. Tapping a row stores that device in
 * the App, tells the owning activity through connectSuccessful and then closes the popup.
 * setNewInstance gives the adapter the list again after it changes elsewhere.
 */
package com.elnodor.one.screen.view;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lxj.xpopup.core.BottomPopupView;
import com.elnodor.one.screen.App;
import com.elnodor.one.screen.R;
import com.elnodor.one.screen.base.BaseActivity;
import com.toupin.lib.screening.bean.DeviceInfo;

public class DeviceListDialog extends BottomPopupView {

    private BaseActivity activity;

    private BaseQuickAdapter<DeviceInfo, BaseViewHolder> listAdapter;

    public DeviceListDialog(@NonNull BaseActivity context) {
        super(context);
        this.activity = context;
    }

    @Override
    protected void onCreate() {
        super.onCreate();

        RecyclerView recyclerView = findViewById(R.id.rv);
        (listAdapter = new BaseQuickAdapter<DeviceInfo, BaseViewHolder>(R.layout.item_device_info
                , App.getContext().deviceInfoList) {

            @Override
            protected void convert(BaseViewHolder helper, DeviceInfo item) {
                helper.setText(R.id.tv_name, item.getName());
                // When no device has been chosen yet, every row hides its check icon.
                if (App.getContext().deviceInfo == null) {
                    helper.setGone(R.id.iv_select, true);
                } else {
                    // Devices are matched by name only, so two entries with the same name would
                    // both show as selected.
                    helper.setGone(R.id.iv_select, !item.getName().equals(App.getContext().deviceInfo.getName()));
                }
            }
        }).setOnItemClickListener((adapter, view, position) -> {
            // The tapped device is stored before connectSuccessful is called, so the activity is
            // notified after the App already holds the new selection.
            App.getContext().setDeviceInfo(listAdapter.getItem(position));
            activity.connectSuccessful();
            dismiss();
        });
        recyclerView.setAdapter(listAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setHasFixedSize(true);
    }

    /**
     * The adapter is created only in onCreate, so calling this before the popup has first been
     * built does nothing.
     */
    public void setNewInstance() {
        if (listAdapter != null) {
            listAdapter.setNewInstance(App.getContext().deviceInfoList);
        }
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.dialog_device_list;
    }
}
