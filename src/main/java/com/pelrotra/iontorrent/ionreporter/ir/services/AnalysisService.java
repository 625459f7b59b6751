/*
 * Declares the analysis calls. Most take one Analysis, and several have overloads that take
 * Analyses, a group of analyses. Paged lookups take a Spring Data Pageable and return a Page. The
 * getAllowed calls take the analysis being built and return the choices offered for it. Purchase
 * and launch are linked: purchase returns an AnalysisInvoice, and launch takes an accepted
 * AnalysisInvoice. The group overloads of delete, save and share return a BatchAnalysesResult.
 */
package com.pelrotra.iontorrent.ionreporter.ir.services;

import com.pelrotra.iontorrent.ionreporter.ir.services.model.Analyses;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysesAction;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysesResultsBundle;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Analysis;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysisAuditLog;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysisAuditLogFile;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysisCurrentResults;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysisErrorLogFile;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysisInvoice;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysisLogFile;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysisReport;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysisResultsBundle;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationClassification;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.ApplicationType;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.BatchAnalysesResult;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.BatchAnalysisFile;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Chromosome;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.DescriptiveAnnotationKey;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.FilterChain;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.MyVariantsBundle;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Plugin;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.QCAnalysisMetrics;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.QCReportFile;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.QCResultsBundle;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.QCSpecimenMetrics;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.QCSummary;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.SharedWith;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.SpecimenGroup;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Variant;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.VariantAnnotationsResultsSummary;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Variants;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Workflow;
import com.pelrotra.iontorrent.ionreporter.payment.services.model.PurchaseOrder;
import com.taldetec.ionreporter.mgc.services.SecureIRService;
import com.taldetec.ionreporter.mgc.services.SpecimenSearchCriteria;
import com.taldetec.ionreporter.mgc.services.model.Specimen;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

/**
 * Analyses: search, create, launch and purchase, batch actions, results, QC,
 * reports, sharing and the variant results of a completed analysis.
 */
public interface AnalysisService extends SecureIRService {

	/**
	 * Returns the AnalysisSearchOption values that may be set on the AnalysisSearchCriteria passed
	 * to findByCriteria.
	 */
	Set<AnalysisSearchCriteria.AnalysisSearchOption> getFilterOptions();

	/**
	 * The criteria's option is ANY unless set, so a caller that only sets search text gets
	 * analyses at every stage and status.
	 */
	Page<Analysis> findByCriteria(AnalysisSearchCriteria analysisSearchCriteria, Pageable pageable);

	/**
	 * This call and the three getAllowed calls that follow take the analysis itself; workflows,
	 * sample groups and samples also come paged and narrowed by their own criteria.
	 */
	Set<ApplicationType> getAllowedApplicationTypes(Analysis analysis);

	Page<Workflow> getAllowedWorkflows(Analysis analysis, WorkflowSearchCriteria workflowSearchCriteria, Pageable pageable);

	Page<SpecimenGroup> getAllowedSpecimenGroups(Analysis analysis, SpecimenGroupCriteria criteria, Pageable pageable);

	Page<Specimen> getAllowedSpecimens(Analysis analysis, SpecimenSearchCriteria criteria, Pageable pageable);

	boolean isValid(Analysis analysis);

	void delete(Analysis analysis);

	/**
	 * Takes a Pageable but returns a VariantAnnotationsResultsSummary rather than a Page.
	 */
	VariantAnnotationsResultsSummary findVariantAnnotationsByCriteria(Analysis analysis, VariantAnnotationsSearchCriteria criteria, Pageable pageable);

	AnalysisResultsBundle getResultsBundle(Analysis analysis);

	/**
	 * Returns a LinkedHashSet, so the keys iterate in insertion order; the classifications come
	 * from the AnnotationCriteria.
	 */
	LinkedHashSet<DescriptiveAnnotationKey> findAllAnnotationKeys(Analysis analysis, AnnotationCriteria criteria);

	boolean exists(Analysis analysis);

	Analysis findOne(Analysis analysis);

	Analysis save(Analysis analysis);

	Set<Plugin> getAllowedPlugins(Analysis analysis);

	/**
	 * Also a LinkedHashSet, so callers receive the chromosomes in insertion order; one of them may
	 * be set on AbstractVariantCriteria to show that chromosome alone.
	 */
	LinkedHashSet<Chromosome> getChromosomes(Analysis analysis);

	/**
	 * checkOut and checkIn each return the updated Analysis; the CHECKED_OUT search option lists
	 * analyses that are checked out.
	 */
	Analysis checkOut(Analysis analysis);

	Analysis checkIn(Analysis analysis);

	/**
	 * setFlag and unsetFlag each return the updated Analysis; the FLAGGED search option finds the
	 * analyses the user flagged.
	 */
	Analysis setFlag(Analysis analysis);

	Analysis unsetFlag(Analysis analysis);

	/**
	 * This overload handles one analysis and the next handles a group; both return an
	 * AnalysisInvoice.
	 */
	AnalysisInvoice purchase(Analysis analysis, PurchaseOrder purchaseOrder);

	AnalysisInvoice purchase(Analyses analyses, PurchaseOrder purchaseOrderInfo);

	/**
	 * Takes an AnalysisInvoice that has been accepted, the type purchase returns; the group
	 * overload returns Analyses.
	 */
	Analysis launch(Analysis analysis, AnalysisInvoice acceptedInvoice);

	Analyses launch(Analyses analyses, AnalysisInvoice acceptedInvoice);

	Set<FilterChain> getAllowedFilterChains(Analysis analysis);

	AnalysisResultsBundle getFilteredResultsBundle(Analysis analysis);

	/**
	 * Lists the AnalysesAction values for a selected group, to be used with the group overloads
	 * further down.
	 */
	List<AnalysesAction> getBatchActions(Analyses analyses);

	AnalysesResultsBundle getResultsBundle(Analyses analyses);

	void requestReportGeneration(Analysis analysis);

	void sendBack(Analysis analysis);

	List<QCSpecimenMetrics> getQCMetrics(Analysis analysis);

	/**
	 * The user is named by an e-mail address, and stopParticipation takes the same form; the
	 * SHARED search option finds analyses shared with the user.
	 */
	Analysis share(Analysis analysis, String email);

	List<SharedWith> getSharedWith(Analysis analysis);

	LinkedHashSet<AnnotationClassification> getAnnotationClassifications(Analysis analysis);

	/**
	 * hideVariants and unHideVariants take the variants as one Variants group and return nothing.
	 */
	void hideVariants(Analysis analysis, Variants variants);

	void unHideVariants(Analysis analysis, Variants variants);

	Analysis stopParticipation(Analysis analysis, String email);

	/**
	 * preview takes the chosen variants, while view takes only the analysis; both return an
	 * AnalysisReport.
	 */
	AnalysisReport preview(Analysis analysis, List<Variant> selectedVariants);

	AnalysisReport view(Analysis analysis);

	AnalysisLogFile getLogFile(Analysis analysis);

	AnalysisErrorLogFile getErrorLogFile(Analysis analysis);

	AnalysisAuditLog getAuditLog(Analysis analysis);

	AnalysisAuditLogFile getAuditLogFile(Analysis analysis);

	void abort(Analysis analysis);

	QCReportFile getQCReportFile(Analysis analysis);

	QCResultsBundle getQCResultsBundle(Analysis analysis);

	/**
	 * process takes a BatchAnalysisFile and returns a BatchAnalysesResult;
	 * getBatchAnalysisFileExample takes no argument.
	 */
	BatchAnalysesResult process(BatchAnalysisFile batchAnalysisFile);

	BatchAnalysisFile getBatchAnalysisFile(BatchAnalysisFile batchAnalysisFile);

	BatchAnalysisFile getBatchAnalysisFileExample();

	/**
	 * Group delete, save and share return a BatchAnalysesResult; their single-analysis forms
	 * return void or Analysis.
	 */
	BatchAnalysesResult delete(Analyses analyses);

	BatchAnalysesResult save(Analyses object);

	BatchAnalysesResult share(Analyses analyses, String email);

	QCSummary getQCSummary(Analysis analysis);

	QCAnalysisMetrics getQCAnalysisMetrics(Analysis analysis);

	MyVariantsBundle getMyVariantsBundle();

	/**
	 * Takes the same VariantAnnotationsSearchCriteria as findVariantAnnotationsByCriteria, but no
	 * Pageable.
	 */
	AnalysisCurrentResults getAnalysisCurrentResults(Analysis analysis, VariantAnnotationsSearchCriteria searchCriteria);
}
