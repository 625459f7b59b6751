/*
 * Describes one system service by the identity and name from its base class, its running or
 * stopped status, and the actions it currently allows.
 */
package com.taldetec.ionreporter.system.services.model;

import com.taldetec.ionreporter.mgc.services.model.BaseIdentifiableNameable;

import java.util.List;

public class SystemService extends BaseIdentifiableNameable {

    private static final long serialVersionUID = -1972318904143024756L;
    
    private SystemServiceStatus status;
    /**
     * The setter stores the given list reference and the getter returns that same reference; it is
     * null until set.
     */
    private List<SystemServiceAction> allowedActions;
    
    public SystemServiceStatus getStatus() {
        return status;
    }
    public void setStatus(SystemServiceStatus status) {
        this.status = status;
    }
    public List<SystemServiceAction> getAllowedActions() {
        return allowedActions;
    }
    public void setAllowedActions(List<SystemServiceAction> allowedActions) {
        this.allowedActions = allowedActions;
    }
}
