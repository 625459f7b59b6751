/*
 * Declares the operations on workflows: lookup, paged search, validation, single and batch save
 * and delete, favorite and lock toggles, copying, and the getAllowed family that lists the options
 * a given Workflow may use for each setting. setFavorite, unsetFavorite, lock and save return a
 * Workflow, while batch save and delete over Workflows report through BatchWorkflowsResult.
 */
package com.pelrotra.iontorrent.ionreporter.ir.services;

import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationSet;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.ApplicationType;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.BatchWorkflowsResult;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.CNVBaseline;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.FilterChain;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.FinalReportTemplate;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.FusionPanel;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.HotspotRegion;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Module;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Plugin;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Reference;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.SpecimenGroupType;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.TargetRegion;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Workflow;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.WorkflowFilterChains;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Workflows;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.WorkflowsAction;
import com.taldetec.ionreporter.mgc.services.SecureIRService;

import java.util.List;
import java.util.Set;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

/**
 * Workflows: search, save, copy, delete, lock, favorites, batch actions and the options
 * allowed in a workflow.
 */
public interface WorkflowService extends SecureIRService {

	/**
	 * Single delete returns nothing, unlike the batch delete, which returns a
	 * BatchWorkflowsResult.
	 */
	void delete(Workflow workflow);

	Page<Workflow> findByCriteria(WorkflowSearchCriteria workflowSearchCriteria, Pageable pageable);

	Set<AnnotationSet> getAllowedAnnotationSets(Workflow workflow);

	Set<ApplicationType> getAllowedApplicationTypes(Workflow workflow);

	Set<FilterChain> getAllowedFilterChains(Workflow workflow);

	Set<FinalReportTemplate> getAllowedFinalReportTemplates(Workflow workflow);

	Set<HotspotRegion> getAllowedHotSpotRegions(Workflow workflow);

	Set<Plugin> getAllowedPlugins(Workflow workflow);

	Set<Reference> getAllowedReferenceGenomes(Workflow workflow);

	Set<SpecimenGroupType> getAllowedSpecimenGroupTypes(Workflow workflow);

	Set<TargetRegion> getAllowedTargetRegions(Workflow workflow);

	/**
	 * isValid and exists both answer for a whole Workflow as a boolean; isValidPrimerSequence
	 * below checks a lone sequence string without any workflow.
	 */
	boolean isValid(Workflow workflow);

	Workflow save(Workflow workflow);

	boolean isValidPrimerSequence(String sequence);

	boolean exists(Workflow workflow);

	Workflow findOne(Workflow workflow);

	Set<Module> getAllowedModules(Workflow workflow);

	Workflow setFavorite(Workflow workflow);

	Workflow unsetFavorite(Workflow workflow);

	Set<CNVBaseline> getAllowedCNVBaselines(Workflow workflow);

	Workflow lock(Workflow workflow);

	/**
	 * Returns a WorkflowFilterChains in place of the plain Set that getAllowedFilterChains
	 * returns.
	 */
	WorkflowFilterChains getAllowedFilterChainsAndWarnings(Workflow workflow);

	BatchWorkflowsResult save(Workflows object);

	/**
	 * The actions come back as a List of WorkflowsAction for the whole batch.
	 */
	List<WorkflowsAction> getBatchActions(Workflows workflows);

	BatchWorkflowsResult delete(Workflows workflows);

	Set<FusionPanel> getAllowedFusionPanels(Workflow workflow);

	/**
	 * copy and saveAfterCopy are separate calls, both taking and returning a Workflow, and both
	 * are distinct from save.
	 */
	Workflow copy(Workflow workflow);

	Workflow saveAfterCopy(Workflow workflow);
}
