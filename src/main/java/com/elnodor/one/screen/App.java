/*
 * Holds app-wide casting state. onCreate sets the static instance, starts the helper libraries and
 * creates one DLNAPlayer. initDLNAManager starts device discovery on demand, and setDeviceInfo
 * hands the chosen device to that player. Found devices collect in deviceInfoList, and the
 * activity on top is told to refresh its device dialog or to show the connect dialog. isInitDLNA
 * and isConnected are flags that screens such as DrawActivity read to decide whether to start
 * discovery or ask for a device first.
 */
package com.elnodor.one.screen;

import android.app.Activity;
import android.app.Application;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.Utils;
import com.elnodor.one.screen.base.BaseActivity;
import com.elnodor.one.screen.util.RxHttpManager;
import com.elnodor.one.screen.util.Url;
import com.toupin.lib.screening.DLNAManager;
import com.toupin.lib.screening.DLNAPlayer;
import com.toupin.lib.screening.bean.DeviceInfo;

import java.io.File;
import java.util.ArrayList;

import rxhttp.wrapper.param.RxHttp;

public class App extends Application {

    /**
     * Set in onCreate; getContext returns null before then.
     */
    private static App instance;

    public boolean isInitDLNA;
    /**
     * Replaced rather than changed in place for each found device, so code that kept the old
     * reference will not see new devices.
     */
    public ArrayList<DeviceInfo> deviceInfoList = new ArrayList<>();
    public DeviceInfo deviceInfo;
    public DLNAPlayer dLNAPlayer;
    public boolean isConnected;

    public static App getContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the library set-up below so anything it triggers can already reach
        // getContext.
        instance = this;
        Utils.init(this);
        RxHttpManager.init(this);
        RxHttp.setDomain(Url.BASE);
        dLNAPlayer = new DLNAPlayer(this);
    }

    /**
     * Each call registers another listener and starts another search, so callers check isInitDLNA
     * before calling again.
     */
    public void initDLNAManager() {
        Handler main = new Handler(Looper.getMainLooper());
        DLNAManager manager = DLNAManager.getInstance();
        manager.init(this);
        // Discovery callbacks are posted to the main looper so list changes and dialog updates
        // happen on the UI thread.
        manager.registerListener(device -> main.post(() -> {
            // a new list each time: BRVAH's setNewInstance ignores the list it already holds
            ArrayList<DeviceInfo> list = new ArrayList<>(deviceInfoList);
            list.add(device);
            deviceInfoList = list;
            // The grown list is assigned before the refresh so setNewInstance reads it; only a
            // BaseActivity with a non-null deviceListDialog is refreshed.
            Activity top = ActivityUtils.getTopActivity();
            if (top instanceof BaseActivity && ((BaseActivity) top).deviceListDialog != null) {
                ((BaseActivity) top).deviceListDialog.setNewInstance();
            }
        }));
        manager.search();
        isInitDLNA = true;
        // The connect dialog is shown right after search starts, so it is up while devices are
        // still being found.
        Activity top = ActivityUtils.getTopActivity();
        if (top instanceof BaseActivity) {
            ((BaseActivity) top).showConnectDialog();
        }
    }

    /**
     * Stores the device and passes it to the shared player; isConnected then lets DrawActivity
     * skip its connect prompt.
     */
    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
        dLNAPlayer.connect(deviceInfo);
        isConnected = true;
    }

    public String getVideoPath() {
        return dir(Environment.DIRECTORY_MOVIES);
    }

    public String getImgPath() {
        return dir(Environment.DIRECTORY_PICTURES);
    }

    public File getRootDirectory() {
        return Environment.getExternalStorageDirectory();
    }

    /**
     * Backs getVideoPath and getImgPath with the app-specific external directory of that type;
     * mkdirs does nothing when the directory already exists.
     */
    private String dir(String type) {
        File dir = getExternalFilesDir(type);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
