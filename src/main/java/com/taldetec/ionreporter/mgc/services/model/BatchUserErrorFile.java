/*
 * Marks a File type, adding no members, that BatchUsers holds as its error file.
 */
package com.taldetec.ionreporter.mgc.services.model;

import com.taldetec.ionreporter.common.services.model.File;

public interface BatchUserErrorFile extends File {

}
