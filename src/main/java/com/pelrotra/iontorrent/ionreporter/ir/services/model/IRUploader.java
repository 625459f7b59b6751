package com.pelrotra.iontorrent.ionreporter.ir.services.model;

import com.taldetec.ionreporter.common.services.model.File;
import com.taldetec.ionreporter.mgc.services.model.Describable;

/**
 * Downloadable uploader program, with a description of what it uploads.
 */
public interface IRUploader extends File, Describable {

}
