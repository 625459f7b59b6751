/*
 * Subtype of File that adds no members and marks error-log files by type.
 */
package com.taldetec.ionreporter.common.services.model;

public interface ErrorLogFile extends File {

}
