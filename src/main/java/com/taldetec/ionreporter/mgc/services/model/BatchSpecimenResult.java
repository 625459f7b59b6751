package com.taldetec.ionreporter.mgc.services.model;

/**
 * Represents the result of a batch action over specimens.
 * 
 */
public class BatchSpecimenResult extends BatchResult<Specimen> {
}
