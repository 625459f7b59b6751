/*
 * Lists the two states a system service can report: running or stopped.
 */
package com.taldetec.ionreporter.system.services.model;

public enum SystemServiceStatus {

    RUNNING,
    STOPPED;
}
