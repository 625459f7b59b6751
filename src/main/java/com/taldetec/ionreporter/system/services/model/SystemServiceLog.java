/*
 * Types a single service's log as a File, adding no members.
 */
package com.taldetec.ionreporter.system.services.model;

import com.taldetec.ionreporter.common.services.model.File;

public interface SystemServiceLog extends File {

}
