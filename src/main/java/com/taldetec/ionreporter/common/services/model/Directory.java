package com.taldetec.ionreporter.common.services.model;

import java.util.LinkedHashSet;

/**
 * getPath returns a LinkedHashSet, so path entries keep insertion order and cannot repeat.
 */
public interface Directory extends FileNode {
    /**
     * @return the file path of this directory
     */
    LinkedHashSet<Directory> getPath();
}
