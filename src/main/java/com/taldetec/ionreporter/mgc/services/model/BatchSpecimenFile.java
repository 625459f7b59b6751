/*
 * Combines the File, ValidatedFile and ServiceModel contracts, adding no members, for batch
 * specimen files.
 */
package com.taldetec.ionreporter.mgc.services.model;

import com.taldetec.ionreporter.common.services.model.File;
import com.taldetec.ionreporter.common.services.model.ValidatedFile;

public interface BatchSpecimenFile extends File, ValidatedFile, ServiceModel {

}
