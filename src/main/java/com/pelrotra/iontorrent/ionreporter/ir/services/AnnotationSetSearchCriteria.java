package com.pelrotra.iontorrent.ionreporter.ir.services;

/**
 * Criteria to search annotation sets; only the application version narrows the search.
 */
public class AnnotationSetSearchCriteria extends ApplicationVersionableCriteria {

}
