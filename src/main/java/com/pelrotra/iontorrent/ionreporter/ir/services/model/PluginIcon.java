package com.pelrotra.iontorrent.ionreporter.ir.services.model;

import com.taldetec.ionreporter.common.services.model.File;

/**
 * Image file of a plugin's icon.
 */
public interface PluginIcon extends File {

}
