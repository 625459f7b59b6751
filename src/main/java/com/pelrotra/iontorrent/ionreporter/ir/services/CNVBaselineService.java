/*
 * Declares CNV baseline calls. The getAllowed calls take the baseline being built and return the
 * choices for its type, reference genome, target region and modules as sets, and its samples paged
 * by SpecimenSearchCriteria. save, exists, findOne and delete take a baseline that carries its id,
 * and getErrorLogFile and abort act on one baseline.
 */
package com.pelrotra.iontorrent.ionreporter.ir.services;

import com.pelrotra.iontorrent.ionreporter.ir.services.model.CNVBaseline;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.CNVBaselineErrorLogFile;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.CNVBaselineType;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Module;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Reference;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.TargetRegion;
import com.taldetec.ionreporter.mgc.services.SecureIRService;
import com.taldetec.ionreporter.mgc.services.SpecimenSearchCriteria;
import com.taldetec.ionreporter.mgc.services.model.Specimen;

import java.util.Set;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

/**
 * CNV baselines: search, save, delete, abort, and the options allowed when building one.
 */
public interface CNVBaselineService extends SecureIRService {

	Page<CNVBaseline> findByCriteria(CNVBaselineSearchCriteria cnvBaselineSearchCriteria, Pageable pageable);

	/**
	 * Each getAllowed call is passed the baseline itself rather than separate criteria.
	 */
	Set<CNVBaselineType> getAllowedTypes(CNVBaseline baseline);

	Set<Reference> getAllowedReferenceGenomes(CNVBaseline baseline);

	Set<TargetRegion> getAllowedTargetRegions(CNVBaseline baseline);

	Page<Specimen> getAllowedSpecimens(CNVBaseline baseline, SpecimenSearchCriteria criteria, Pageable pageable);

	Set<Module> getAllowedModules(CNVBaseline baseline);

	CNVBaseline save(CNVBaseline baseline);

	boolean exists(CNVBaseline withId);

	CNVBaseline findOne(CNVBaseline withId);

	void delete(CNVBaseline objectWithIdToDelete);

	CNVBaselineErrorLogFile getErrorLogFile(CNVBaseline baseline);

	void abort(CNVBaseline cnvBaseline);
}
