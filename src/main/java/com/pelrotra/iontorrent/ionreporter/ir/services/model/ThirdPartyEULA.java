package com.pelrotra.iontorrent.ionreporter.ir.services.model;

import com.taldetec.ionreporter.common.services.model.File;

/**
 * Licence agreement file of a third-party plugin, to be accepted before the plugin's results are
 * handed out.
 */
public interface ThirdPartyEULA extends File {

}
