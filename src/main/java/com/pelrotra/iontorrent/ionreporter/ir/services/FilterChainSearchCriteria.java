package com.pelrotra.iontorrent.ionreporter.ir.services;

/**
 * Criteria to search filter chains; only the application version narrows the search.
 */
public class FilterChainSearchCriteria extends ApplicationVersionableCriteria {

}
