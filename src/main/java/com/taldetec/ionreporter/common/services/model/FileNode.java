package com.taldetec.ionreporter.common.services.model;

import com.taldetec.ionreporter.mgc.services.model.Identifiable;
import com.taldetec.ionreporter.mgc.services.model.Nameable;

/**
 * General file node.
 * 
 */
public interface FileNode extends Identifiable<String>, Nameable {

}
