package com.taldetec.ionreporter.common.services.model;

public interface ValidatedFile {
    /**
     * @return the current validation status of the file.
     */
    FileValidationStatus getStatus();
}
