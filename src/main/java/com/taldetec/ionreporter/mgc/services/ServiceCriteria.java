package com.taldetec.ionreporter.mgc.services;

/**
 * Consolidated interface to serve as a base for retrieving by simple criteria.
 *
 */
public interface ServiceCriteria {
   
}
