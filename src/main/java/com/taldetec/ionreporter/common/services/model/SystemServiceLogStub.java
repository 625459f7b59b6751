/*
 * Concrete SystemServiceLog built on FileStub; getId is redeclared here and just returns
 * FileStub's id.
 */
package com.taldetec.ionreporter.common.services.model;

import com.taldetec.ionreporter.system.services.model.SystemServiceLog;

public class SystemServiceLogStub extends FileStub implements
		SystemServiceLog {

    private static final long serialVersionUID = -6655634406392302322L;

    public String getId() {
        return super.getId();
    }
    
}
