// Stand-in for the DLNA screening library's device listener: told of each MediaRenderer found (on a worker thread).
package com.toupin.lib.screening.listener;

import com.toupin.lib.screening.bean.DeviceInfo;

public interface DLNADeviceListener {

    void onDeviceAdded(DeviceInfo deviceInfo);
}
