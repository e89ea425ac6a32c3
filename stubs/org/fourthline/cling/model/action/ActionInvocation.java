// Stand-in for Cling (org.fourthline.cling) ActionInvocation: one SOAP action called on a service.
package org.fourthline.cling.model.action;

import org.fourthline.cling.model.meta.Service;

public class ActionInvocation<S extends Service> {

    private final S service;
    private final String actionName;

    public ActionInvocation(S service, String actionName) {
        this.service = service;
        this.actionName = actionName;
    }

    public S getService() {
        return service;
    }

    public String getActionName() {
        return actionName;
    }
}
