/*
 * Types the combined services log as a File, adding no members.
 */
package com.taldetec.ionreporter.system.services.model;

import com.taldetec.ionreporter.common.services.model.File;

public interface SystemServicesLog extends File {

}
