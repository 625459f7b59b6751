/*
 * Concrete SystemServicesLog built on FileStub; getId is redeclared here and just returns
 * FileStub's id.
 */
package com.taldetec.ionreporter.common.services.model;

import com.taldetec.ionreporter.system.services.model.SystemServicesLog;

public class SystemServicesLogStub extends FileStub implements
		SystemServicesLog {

    private static final long serialVersionUID = -3124971229358345556L;

    public String getId() {
        return super.getId();
    }
    
}
