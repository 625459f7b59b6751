/*
 * Declares final report template calls: a paged search by application version, plus save, look up,
 * delete and lock for one template. findAllSections lists FinalReportSection values without taking
 * a template.
 */
package com.pelrotra.iontorrent.ionreporter.ir.services;

import com.pelrotra.iontorrent.ionreporter.ir.services.model.FinalReportSection;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.FinalReportTemplate;
import com.taldetec.ionreporter.mgc.services.SecureIRService;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

/**
 * Final report templates and their sections.
 */
public interface FinalReportTemplateService extends SecureIRService {

	boolean exists(FinalReportTemplate withId);

	Page<FinalReportTemplate> findByCriteria(FinalReportTemplateSearchCriteria criteria, Pageable pageable);

	FinalReportTemplate save(FinalReportTemplate template);

	FinalReportTemplate findOne(FinalReportTemplate finalReportObj);

	void delete(FinalReportTemplate template);

	/**
	 * Returns nothing, unlike save and findOne, which return the template.
	 */
	void lock(FinalReportTemplate template);

	List<FinalReportSection> findAllSections();
}
