// Stand-in for the DLNA screening library's DeviceInfo: one MediaRenderer found on the network.
package com.toupin.lib.screening.bean;

import org.fourthline.cling.model.meta.Service;

public class DeviceInfo {

    private final String name;
    private final String location;
    private final Service<?, ?> avTransport;
    private final Service<?, ?> renderingControl;

    public DeviceInfo(String name, String location, Service<?, ?> avTransport, Service<?, ?> renderingControl) {
        this.name = name;
        this.location = location;
        this.avTransport = avTransport;
        this.renderingControl = renderingControl;
    }

    public String getName() {
        return name;
    }

    public String getLocation() {
        return location;
    }

    public Service<?, ?> getAVTransport() {
        return avTransport;
    }

    public Service<?, ?> getRenderingControl() {
        return renderingControl;
    }
}
