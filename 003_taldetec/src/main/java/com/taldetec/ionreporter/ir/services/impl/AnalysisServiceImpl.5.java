package com.taldetec.ionreporter.ir.services.impl;

import com.taldetec.ionreporter.ir.services.helpers.AnalysisServiceHelper;
import com.taldetec.ionreporter.ir.services.util.EntityToServiceObject;
import com.taldetec.ionreporter.ir.services.util.ServiceObjectToEntity;
import com.taldetec.ionreporter.mgc.services.exceptions.ErrorCodeException;
import com.taldetec.ionreporter.mgc.services.exceptions.NotYetImplementedException;
import com.taldetec.ionreporter.services.aop.AuthorizeUser;
import com.taldetec.ionreporter.services.aop.LogExecutionTime;
import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.common.ConversionOptions;
import com.taldetec.ngs.common.EConstant;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.ver.spring.api.ContainerDAO;
import com.taldetec.ngs.mgc.entities.LTCreditTransaction;
import com.taldetec.ngs.ver.entities.Container;
import com.pelrotra.iontorrent.ionreporter.ir.services.AnalysisService;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Analyses;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysesAction;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysesResultsBundle;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Analysis;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysisInvoice;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysisInvoiceEntry;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysisResultsBundle;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.FilterChain;
import com.pelrotra.iontorrent.ionreporter.payment.services.exceptions.InsufficientFundsException;
import com.pelrotra.iontorrent.ionreporter.payment.services.exceptions.PaymentAccountMissingException;
import com.pelrotra.iontorrent.ionreporter.payment.services.model.PurchaseOrder;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.Validate;
import org.apache.log4j.Logger;
import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service("analysisService")
public class AnalysisServiceImpl implements AnalysisService {

	@Autowired
	protected ContainerDAO containerDAO;
	
	@Autowired
	private AnalysisServiceHelper analysisServiceHelper;
	
	private static final Logger logger = Logger.getLogger(AnalysisServiceImpl.class);
	private static int maxNoOfAnalysesAllowForViz;
	private static int maxNoOfAnalysesAllowForExport;

	@Override
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	@AuthorizeUser	
	public AnalysisInvoice purchase(Analyses analyses, PurchaseOrder purchaseOrderInfo) {
		AnalysisInvoice analysisInvoice = null;

		// Null analyses are skipped during validation but are still passed to the SKU check and
		// invoice generation below.
		if (null != analyses) {
			for (Analysis analysis : analyses) {
				if (null != analysis) {
					logger.info("Calling Validation for Analysis from Purchase");
					analysisServiceHelper.isValid(analysis);
				}
			}
		}

		if (analysisServiceHelper.hasSkus(analyses)) {
			HashMap<String, AnalysisInvoiceEntry> analysisInvoiceEntries = analysisServiceHelper.generateAnalysisInvoiceEntries(analyses);
			logger.info("generating Invoice with validation flag as false");
			// The third argument is false here, while launch passes true for the same call.
			analysisInvoice = analysisServiceHelper.generateInvoice(analysisInvoiceEntries, purchaseOrderInfo, false);
			logger.info("AnalysisInvoice Generated");
		} else {
			logger.info("PURCHASE --- Skipping call to E1 webservices  as E1 flag is not enabled. or no plugins are selected in analysis");
			analysisInvoice = new AnalysisInvoice();
			analysisInvoice.setInvoiceDate(DateTime.now());
			analysisInvoice.setCurrency(Currency.getInstance("USD"));
			PurchaseOrder defaultPo = new PurchaseOrder();
			defaultPo.setNumber("0");
			defaultPo.setPromotionCode("0");
			analysisInvoice.setPurchaseOrder(defaultPo);
			analysisInvoice.setDescription("Default Analysis invoice.No items to add");

		}

		return analysisInvoice;
	}

	@Override
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	public Analysis launch(Analysis analysis, AnalysisInvoice acceptedInvoice) {
		if (analysis == null ) {
    	    throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.ILLEGAL_PARAMS.getValue(), null, null);
    	}

		logger.info("CALLING VALIDATION FOR ANALYSIS");
		analysisServiceHelper.isValid(analysis);
		try {
			logger.info("Launching analysis " + analysis.getName());
			logger.info("Number of plugins selected "
					+ ((null != analysis.getPlugins()) ? analysis.getPlugins().size() : 0));
			Container container = null;
			// Validate.notNull throws NullPointerException, which the generic catch below turns
			// into FATAL_ERROR. It runs before the SKU check, so launches without SKUs also need
			// an invoice.
			Validate.notNull(acceptedInvoice);
			
			if (analysisServiceHelper.hasSkus(analysis)) {
				// generates new AnalysisInvoice
				HashMap<String, AnalysisInvoiceEntry> analysisInvoiceEntries = analysisServiceHelper.generateAnalysisInvoiceEntries(analysis);
				AnalysisInvoice generatedInvoice = analysisServiceHelper.generateInvoice(analysisInvoiceEntries,
						acceptedInvoice.getPurchaseOrder(), true);
				
				boolean flag = analysisServiceHelper.checkUsage();
				
				// If no invoice is generated or the usage check fails, nothing is launched, saved
				// or converted. The caller then gets back the analysis it passed in.
				if (generatedInvoice != null && flag) {
					// LAUNCH OPERATION ON THE ANALYSIS HAPPENS HERE
					container = analysisServiceHelper.launch(analysis);
					LTCreditTransaction creditTransaction = ServiceObjectToEntity.AnalysisInvoiceToEntityObject(generatedInvoice);
					// update the invoice to pending status
					creditTransaction = analysisServiceHelper.saveInvoice(creditTransaction, Constants.LTCreditTransactionStatus.PENDING.getValue());
					
					// update container credit entity
					analysisServiceHelper.saveContainerInvoice(container, creditTransaction,Constants.ContainerCreditTransactionType.PREPLUGIN.getValue());
					
					// convert container to analysis object
					Set<ConversionOptions> tobeIgnoredOptions = new HashSet<ConversionOptions>();
					// The returned analysis skips these conversions, so its filter chain,
					// workflow, specimen, template and CNV baseline are not filled in from the
					// container.
					tobeIgnoredOptions.add(ConversionOptions.IGNORE_FILTERCHAIN_CONVERSION);
					tobeIgnoredOptions.add(ConversionOptions.IGNORE_WORKFLOW_CONVERSION);
					tobeIgnoredOptions.add(ConversionOptions.IGNORE_SPECIMEN_CONVERSION);
					tobeIgnoredOptions.add(ConversionOptions.IGNORE_ANALYSISTEMPLATE_CONVERSION);
					tobeIgnoredOptions.add(ConversionOptions.IGNORE_CNVBASELINE_CONVERSION);
					analysis = EntityToServiceObject.containerToAnalysisObject(container,tobeIgnoredOptions);
				}
			} else {
				logger.info("LAUNCH ------ Skipping call to E1 webservices  as no plugins are selected for analysis"
						+ analysis.getName());
				container = analysisServiceHelper.launch(analysis);
				// convert container to analysis object
				Set<ConversionOptions> tobeIgnoredOptions = new HashSet<ConversionOptions>();
				tobeIgnoredOptions.add(ConversionOptions.IGNORE_FILTERCHAIN_CONVERSION);
				tobeIgnoredOptions.add(ConversionOptions.IGNORE_WORKFLOW_CONVERSION);
				tobeIgnoredOptions.add(ConversionOptions.IGNORE_SPECIMEN_CONVERSION);
				tobeIgnoredOptions.add(ConversionOptions.IGNORE_ANALYSISTEMPLATE_CONVERSION);
				tobeIgnoredOptions.add(ConversionOptions.IGNORE_CNVBASELINE_CONVERSION);
				analysis = EntityToServiceObject.containerToAnalysisObject(container,tobeIgnoredOptions);
			}
			logger.info("Analysis launched successfully " + analysis.getName());
			return analysis;
		} catch (GRDatabaseException e) {
			logger.error(e.getMessage(), e);
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
		} catch (GREntityNotFoundException e) {
			logger.error(e.getMessage(), e);
			throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.ANALYSIS_NOTFOUND.getValue(), logger,
					e);
		} catch(InsufficientFundsException e) {
			logger.error("InsufficientFundsException Occured", e);
			throw e;
		} catch(PaymentAccountMissingException e) {
			logger.error("PaymentAccountMissingException Occured", e);
			throw e;
		} catch(ErrorCodeException e) {
			logger.error("ErrorCodeException " + e, e);
			throw e;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, e);
		} 
	}

	@Override
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	public Analyses launch(Analyses analyses, AnalysisInvoice acceptedInvoice) {
		if (null == analyses) {
			throw new IllegalArgumentException("Analyses object is null");
		}
		Analyses launchedAnalyses = new Analyses();
		// A null element fails on getName().
		for (Analysis analysis : analyses) {
			logger.info("Launching analysis " + analysis.getName());
			// This is a call on this object, so it runs inside this method's transaction. Every
			// analysis gets the same accepted invoice. The first failure ends the loop, and later
			// analyses are not launched.
			Analysis launchedAnalysis = launch(analysis, acceptedInvoice);
			logger.info("Analysis launched successfully " + analysis.getName());
			launchedAnalyses.add(launchedAnalysis);
		}

		return launchedAnalyses;
	}

	@Override
	public Set<FilterChain> getAllowedFilterChains(Analysis analysis) {
		throw new NotYetImplementedException();
	}

	@Override
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	@LogExecutionTime
	public AnalysisResultsBundle getFilteredResultsBundle(Analysis analysis) {
		// The requesting user's id is passed so the helper works on that user's behalf.
		String authenticatedUserId = Util.getRequestor().getId();
		return analysisServiceHelper.getFilteredResultsBundle(analysis, authenticatedUserId, false);
	}

	@Override
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	public List<AnalysesAction> getBatchActions(Analyses analyses) {

		if (logger.isInfoEnabled()) {
			logger.info("Inside getBatchActions");
		}
		// An empty or null list is rejected before any lookup, so containerSet is built from at
		// least one id.
		if (null == analyses || analyses.isEmpty()) {

			logger.info("Analysis from UI is null ");
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.ILLEGAL_PARAMS.getValue(), logger, null);
		}

		boolean isDeleteAllowed = false;
		boolean isSharedAllowed = false;
		boolean isExportAllowed = false;
		Container container = null;
		Set<Container> containerSet = new HashSet<Container>();
		List<AnalysesAction> actions = new ArrayList<AnalysesAction>();
		
		if(analyses != null && analyses.size() > 0){
			for (Analysis analysis : analyses) {
				try {
					// A database failure or an unknown id aborts the whole call with an error
					// code, not a reduced action list.
					container = containerDAO.getContainerById(analysis.getId());
					containerSet.add(container);
				} catch (GRDatabaseException e1) {
					logger.error("GRDatabaseException Occurred " + e1.getMessage(),e1);
					throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e1);
				}  catch (GREntityNotFoundException e1) {
					logger.error("Analysis not Found " + e1.getMessage(),e1);
					throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.ANALYSIS_NOTFOUND.getValue(), logger, e1);
				}
			}
		}
		
		boolean isCompareAndVisualizeAllowed = analysisServiceHelper.isCompareAndVisualizeAllowed(
				containerSet);
		
		logger.info("isCompareAndVisualizeAllowed = "+ isCompareAndVisualizeAllowed + "");

		// A limit of 0 means no limit on count. The static limits are never assigned here, so they
		// stay at the int default 0. Note that size() counts every listed analysis, while
		// containerSet holds each container once.
		if ((isCompareAndVisualizeAllowed && analyses.size()<=maxNoOfAnalysesAllowForViz) || (isCompareAndVisualizeAllowed && maxNoOfAnalysesAllowForViz==0)) {
			actions.add(AnalysesAction.VISUALIZE);
		}
		
		// DELETE is offered only if every container allows delete; the first refusal stops the
		// loop.
		for (Container cont : containerSet) {

			if (!EntityToServiceObject.isDeleteAllowed(cont)) {
				isDeleteAllowed = false;
				break;
			} else {
				isDeleteAllowed = true;
			}

		}
		if (isDeleteAllowed) {
			actions.add(AnalysesAction.DELETE);
		}
		// SHARE follows the same all-containers rule as DELETE.
		for (Container cont : containerSet) {

			if (!EntityToServiceObject.isSharedAllowed(cont)) {
				isSharedAllowed = false;
				break;
			} else {
				isSharedAllowed = true;
			}

		}
		if (isSharedAllowed) {
			actions.add(AnalysesAction.SHARE);
		}

		boolean isDNA = false;
		boolean isMeta = false;
		// Export needs every container COMPLETED. It is refused when DNA-group types (DNA,
		// DNA_RNA, ANEUPLOIDY, RNA, ANNOTATE_VARIANTS) are mixed with METAGENOMICS. Other types
		// alone, or a single group, are allowed. Example: one COMPLETED DNA and one COMPLETED
		// METAGENOMICS container give no EXPORT.
		for (Container cont : containerSet) {

			if (!Constants.ContainerStatus.COMPLETED.getValue().equalsIgnoreCase(
					cont.getStatus())) {
				isExportAllowed = false;
				break;
			} else {
				if(!(Constants.GRWorkflowApplicationTypes.DNA
						.getValue().equalsIgnoreCase(
								cont.getWorkflowApplicationType()
								.getApplicationType())
								|| Constants.GRWorkflowApplicationTypes.DNA_RNA
								.getValue().equalsIgnoreCase(
										cont.getWorkflowApplicationType()
										.getApplicationType()) || Constants.GRWorkflowApplicationTypes.ANEUPLOIDY.getValue()
										.equalsIgnoreCase(
												cont.getWorkflowApplicationType()
												.getApplicationType()) || Constants.GRWorkflowApplicationTypes.RNA.getValue()
												.equalsIgnoreCase(
														cont.getWorkflowApplicationType()
														.getApplicationType()) || Constants.GRWorkflowApplicationTypes.ANNOTATE_VARIANTS.getValue()
														.equalsIgnoreCase(
																cont.getWorkflowApplicationType()
																.getApplicationType()))){
					if(Constants.GRWorkflowApplicationTypes.METAGENOMICS
							.getValue().equalsIgnoreCase(
									cont.getWorkflowApplicationType()
									.getApplicationType())){
						isMeta = true;
					}
				}else{
					isDNA = true;
				}
				if(isDNA && isMeta){
					isExportAllowed = false;
					break;
				}else{
					isExportAllowed = true;
				}
			}

		}

		// EXPORT also needs the analyzer or report role. It uses the same 0-means-unlimited rule:
		// with a limit of 3, four completed DNA analyses get no EXPORT, but with 0 they do.
		if (((isExportAllowed && analyses.size()<=maxNoOfAnalysesAllowForExport) || (isExportAllowed && maxNoOfAnalysesAllowForExport==0))&&
				(Util.isRoleAnalyzer() || Util.isRoleReport())) {
			actions.add(AnalysesAction.EXPORT);
		}
		if (logger.isInfoEnabled()) {
			logger.info("Exiting getBatchActions");
		}
		return actions;

	}

	/**
	 * Returns true only when no container is RUNNING. A null or empty list returns false, and
	 * lookup failures are mapped to error codes as in getBatchActions.
	 */
	private boolean isDeleteAllowed(Analyses analyses) {
		if (logger.isInfoEnabled()) {
			logger.info("Inside isDeleteAllowed");
		}
		boolean isDeleteAllowed = false;
		Container container;
		if(analyses != null && analyses.size() > 0){
			for (Analysis analysis : analyses) {
				try {
					container = containerDAO.getContainerById(analysis.getId());
					if (container.getStatus().equalsIgnoreCase(Constants.ContainerStatus.RUNNING.getValue())) {
						if (logger.isInfoEnabled()) {
							logger.info("Container " + container.getName() + " is in running state");
						}
						isDeleteAllowed = false;
						break;
					} else {
						isDeleteAllowed = true;
					}
				} catch (GRDatabaseException e1) {
					logger.error("GRDatabaseException Occurred " + e1.getMessage(), e1);
					throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e1);
				} catch (GREntityNotFoundException e1) {
					logger.error("Analysis not Found " + e1.getMessage(), e1);
					throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.ANALYSIS_NOTFOUND.getValue(), logger, e1);
				}
			}
		}
		if (logger.isInfoEnabled()) {
			logger.info("Exiting isDeleteAllowed");
		}
		return isDeleteAllowed;
	}

	@Override
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	public AnalysesResultsBundle getResultsBundle(Analyses analyses) {
		// Flags passed to the helper are true then false.
		return analysisServiceHelper.getResultsBundle(analyses, true, false);
	}
	
}
