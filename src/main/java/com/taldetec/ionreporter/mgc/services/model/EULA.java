package com.taldetec.ionreporter.mgc.services.model;

import com.taldetec.ionreporter.common.services.model.File;

/**
 * The end user license agreement.
 */
public interface EULA extends File {
}
