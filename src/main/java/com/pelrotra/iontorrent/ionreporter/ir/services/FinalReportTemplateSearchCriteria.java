package com.pelrotra.iontorrent.ionreporter.ir.services;

/**
 * Criteria to search final report templates; only the application version narrows the search.
 */
public class FinalReportTemplateSearchCriteria extends ApplicationVersionableCriteria {

}
