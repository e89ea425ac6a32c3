// Stand-in for Cling (org.fourthline.cling) Service: a UPnP service of a device, its type and control URL.
package org.fourthline.cling.model.meta;

public class Service<D, S> {

    private final String serviceType;
    private final String controlURL;

    public Service(String serviceType, String controlURL) {
        this.serviceType = serviceType;
        this.controlURL = controlURL;
    }

    public String getServiceType() {
        return serviceType;
    }

    public String getControlURL() {
        return controlURL;
    }
}
