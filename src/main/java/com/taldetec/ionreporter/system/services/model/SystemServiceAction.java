/*
 * Lists the actions a system service can offer to a caller.
 */
package com.taldetec.ionreporter.system.services.model;

public enum SystemServiceAction {

    EXPORT_LOG,
    STOP,
    START,
    RESTART;
}
