package com.taldetec.ionreporter.ir.services.impl;
import com.taldetec.ionreporter.common.services.model.MediaType;
import com.taldetec.ionreporter.ir.services.helpers.AnalysisServiceHelper;
import com.taldetec.ionreporter.ir.services.helpers.CollaborationServiceHelper;
import com.taldetec.ionreporter.ir.services.util.EntityToServiceObject;
import com.taldetec.ionreporter.mgc.services.exceptions.ErrorCodeException;
import com.taldetec.ionreporter.mgc.services.exceptions.NotYetImplementedException;
import com.taldetec.ionreporter.mgc.services.exceptions.ValidationException;
import com.taldetec.ionreporter.mgc.services.model.AuthenticatedUser;
import com.taldetec.ionreporter.mgc.services.model.BatchResult;
import com.taldetec.ionreporter.services.aop.AuthorizeUser;
import com.taldetec.ionreporter.services.helpers.FileTransferServiceHelper;
import com.taldetec.ionreporter.services.helpers.OrganizationServiceHelper;
import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.common.ConversionOptions;
import com.taldetec.ngs.common.EConstant;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.UserDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserGroupDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.ContainerDAO;
import com.taldetec.ngs.ezstorage.EasyStorage;
import com.taldetec.ngs.ezstorage.util.BytePipe;
import com.taldetec.ngs.ezstorage.util.ZipBytePipe;
import com.taldetec.ngs.mgc.entities.User;
import com.taldetec.ngs.mgc.entities.UserGroup;
import com.taldetec.ngs.ver.entities.Container;
import com.pelrotra.iontorrent.ionreporter.ir.services.AnalysisService;
import com.pelrotra.iontorrent.ionreporter.ir.services.VariantAnnotationsSearchCriteria;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Analyses;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Analysis;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysisCurrentResults;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationClassification;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.BatchAnalysesResult;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.MyVariantsBundle;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.QCAnalysisMetrics;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.QCSummary;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.validation.Errors;
import org.springframework.validation.ObjectError;

/**
 * Spring service for analysis deletion, sharing, zip download, QC metrics and variant exports;
 * each batch method returns one result per item rather than failing the whole batch.
 */
@Service("analysisService")
public class AnalysisServiceImpl implements AnalysisService {

	@Autowired
	protected ContainerDAO containerDAO;

	@Autowired
	protected UserDAO userDAO;

	@Autowired
	protected UserGroupDAO userGroupDAO;

	@Autowired
	private AnalysisServiceHelper analysisServiceHelper;

	@Autowired
	private CollaborationServiceHelper collaborationServiceHelper;

	@Autowired
	private OrganizationServiceHelper organizationServiceHelper;

	@Autowired
	private VariantExporter variantExporter;

	private static final Logger logger = Logger
			.getLogger(AnalysisServiceImpl.class);

	/**
	 * {@inheritDoc}
	 */
	@Override
	@Transactional(readOnly=false,propagation=Propagation.REQUIRED)
	@AuthorizeUser
	public BatchAnalysesResult delete(Analyses analyses) {
		// Null or empty input throws ILLEGAL_PARAMS here, while share() returns an empty result
		// for the same input.
		logger.info("started execution for delete(Analyses analyses) ");
		final String LOGGER_ERROR_PREFACE = "Error delete(Analyses analyses)::: ";
		BatchAnalysesResult batchAnalysesResult = new BatchAnalysesResult();

		List<BatchResult.ItemResult<Analysis>> items = new ArrayList<BatchResult.ItemResult<Analysis>>();
		List<BatchResult.ItemFailedResult<Analysis>> failedItems = new ArrayList<BatchResult.ItemFailedResult<Analysis>>();

		if (null != analyses && !analyses.isEmpty()) {

			logger.info("incoming analyses to be deleted ::: "
					+ analyses.size());

			AuthenticatedUser loggedInUser = Util.getRequestor();

			EasyStorage storage = null;
			User user = null;
			Long analysisDirectorySize = 0L;
			Set<Container> containersTobeDeleted = new HashSet<Container>();
			Set<Analysis> deepAnalysisObjects = new HashSet<Analysis>();

			// The user, organization and storage are resolved once per batch; a failure here
			// aborts the whole call, unlike the per-item failures below.
			try {
				user = userDAO.getUserById(loggedInUser.getId());
				UserGroup organization = userGroupDAO.getGroupById(user
						.getOrganizationId());
				storage = Util.getEasyStorage(user.getUserName(),
						organization.getGroupName());
			} catch (GRDatabaseException e) {
				String errorMessage = Util.getMessage(
						EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION
								.getValue(), null, null);

				logger.error(LOGGER_ERROR_PREFACE + errorMessage
						+ " while creating easystorage object");
				throw Util
						.getErrorCodeException(
								EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION
										.getValue(), null, null);
			} catch (GREntityNotFoundException e) {
				String errorMessage = Util.getMessage(
						EConstant.GenericCodeExcpetion.GRENTITY_NOTFOUND
								.getValue(), null, null);

				logger.error(LOGGER_ERROR_PREFACE + errorMessage
						+ " while creating easystorage object");
				throw Util.getErrorCodeException(
						EConstant.GenericCodeExcpetion.GRENTITY_NOTFOUND
								.getValue(), null, null);
			}

			// Every problem with one analysis is caught in this loop and recorded as a failed
			// item, so the remaining analyses are still processed.
			for (Analysis analysis : analyses) {
				try {
					// getting container from DB to perform operations on them
					Container container = containerDAO
							.getContainerById(analysis.getId());

					if (null != analysis && null != analysis.getId()
							&& !analysis.getId().isEmpty()) {
						// building analysis object
						Set<ConversionOptions> tobeIgnoredOptions = new HashSet<ConversionOptions>();
						tobeIgnoredOptions
								.add(ConversionOptions.IGNORE_FILTERCHAIN_CONVERSION);
						tobeIgnoredOptions
								.add(ConversionOptions.IGNORE_WORKFLOW_CONVERSION);
						tobeIgnoredOptions
								.add(ConversionOptions.IGNORE_ACTIONS_CONVERSION);
						tobeIgnoredOptions
								.add(ConversionOptions.IGNORE_SPECIMEN_CONVERSION);
						tobeIgnoredOptions
								.add(ConversionOptions.IGNORE_ANALYSISTEMPLATE_CONVERSION);
						tobeIgnoredOptions
								.add(ConversionOptions.IGNORE_CNVBASELINE_CONVERSION);
						// From here on, analysis is the object built from the stored container, so
						// later failed items carry the stored data rather than the caller's input.
						analysis = EntityToServiceObject
								.containerToAnalysisObject(container,
										tobeIgnoredOptions);
						deepAnalysisObjects.add(analysis);

						String containerStatus = container.getStatus();

						// Only not-started containers are aborted, once for each stored analysis
						// that has a pid, before the delete continues.
						if (containerStatus
								.equalsIgnoreCase(Constants.ContainerStatus.NOT_STARTED
										.getValue())) {
							List<com.taldetec.ngs.ver.entities.Analysis> entityAnalyses = containerDAO
									.getAllAnalyses(analysis.getId());
							for (com.taldetec.ngs.ver.entities.Analysis ea : entityAnalyses) {
								if (null != ea.getPid()) {
									logger.info("Aborting analysis for "
											+ container.getName());
									abort(analysis);
								}
							}
						}

						// check if this analysis is checked-out by other user
						// or not
						if (null != container.getCheckedOutBy()) {
							if (!analysis.getCheckedOutBy().getId()
									.equalsIgnoreCase(loggedInUser.getId())) {
								logger
										.error(LOGGER_ERROR_PREFACE
												+ EConstant.AnalysisSpecificException.ANALYSIS_CHECKEDOUT_BY_ANOTHER_USER
														.getValue());
								throw Util
										.getErrorCodeException(
												EConstant.AnalysisSpecificException.ANALYSIS_CHECKEDOUT_BY_ANOTHER_USER
														.getValue(), null, null);
							}
						}

						// get the analysis directory size.
						if (!container.getStatus().equals(
								Constants.AnalysisStatus.FAILED)) {
							Set<com.taldetec.ngs.ver.entities.Analysis> allAnalyses = containerDAO
									.getAllAnalysis(container);
							// Size is summed only for containers that pass every check above, so
							// the usage deduction matches what is actually queued for deletion.
							analysisDirectorySize += analysisServiceHelper
									.getAnalysisDirectorySize(allAnalyses,
											storage);
						}
						containersTobeDeleted.add(container);
					} else {
						logger.error("analysis ID is null or empty " + LOGGER_ERROR_PREFACE
								+ EConstant.GenericCodeExcpetion.ILLEGAL_PARAMS
										.getValue());
						throw Util.getErrorCodeException(
								EConstant.GenericCodeExcpetion.ILLEGAL_PARAMS
										.getValue(), null, null);
					}
				} catch (ErrorCodeException e) {

					String errorMessage = Util.getMessage(e.getErrorCode().getErrorCode(),
							null, null);
					logger.error(LOGGER_ERROR_PREFACE + errorMessage);
					analysisServiceHelper.buildFailedItem(errorMessage,
							analysis, failedItems);

				} catch (GRDatabaseException e) {

					String errorMessage = Util.getMessage(
							EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION
									.getValue(), null, null);
					logger.error(LOGGER_ERROR_PREFACE + errorMessage);
					analysisServiceHelper.buildFailedItem(errorMessage,
							analysis, failedItems);

				} catch (GREntityNotFoundException e) {

					String errorMessage = Util
							.getMessage(
									EConstant.AnalysisSpecificException.ANALYSIS_NOTFOUND
											.getValue(), null, null);
					logger.error(LOGGER_ERROR_PREFACE + errorMessage);
					analysisServiceHelper.buildFailedItem(errorMessage,
							analysis, failedItems);

				} catch (Exception e) {

					String errorMessage = Util.getMessage(
							EConstant.GenericCodeExcpetion.FATAL_ERROR
									.getValue(), null, null);
					logger.error(LOGGER_ERROR_PREFACE + errorMessage);
					analysisServiceHelper.buildFailedItem(errorMessage,
							analysis, failedItems);
				}
			}
			// Usage is deducted once for the batch total before deletion; if that deduction
			// throws, deleteContainers is skipped and only the failed items are returned.
			try {
				// deducting organization usage
				logger
						.error("deducting organization usage  "
								+ analysisDirectorySize);
				organizationServiceHelper.setOrganizationDataUsage(user,
						analysisDirectorySize, true);
				items
						.addAll(analysisServiceHelper.deleteContainers(
								containersTobeDeleted, deepAnalysisObjects,
								storage, user));
			} catch (GREntityNotFoundException | GRDatabaseException e) {
				logger
						.error("Error while deducting organization usage  "
								+ analysisDirectorySize);
			}
			logger.info("execution ended for delete(Analyses analyses) ");
			logger.info("failedItems size " + failedItems.size());
			// Results list successful deletions first, then failures.
			items.addAll(failedItems);
			batchAnalysesResult.setResults(items);
			return batchAnalysesResult;
		} else {
			logger.error(LOGGER_ERROR_PREFACE
					+ EConstant.GenericCodeExcpetion.ILLEGAL_PARAMS.getValue());
			throw Util
					.getErrorCodeException(
							EConstant.GenericCodeExcpetion.ILLEGAL_PARAMS
									.getValue(), null, null);
		}
	}

	@Override
	@Transactional(readOnly=false,propagation=Propagation.REQUIRED)
	@AuthorizeUser
	public BatchAnalysesResult save(Analyses object) {
		throw new NotYetImplementedException();
	}
	
	/**
	 * Shares each analysis with the given email and sends a single notification afterwards;
	 * invalid or failed items are reported but do not stop the rest.
	 */
	@Transactional(readOnly=false,propagation=Propagation.REQUIRED)
	@AuthorizeUser
	public BatchAnalysesResult share(Analyses analyses, String email) {
		logger.info("Inside share");
		BatchAnalysesResult batchAnalysesResult = new BatchAnalysesResult();
		Set<Container> newContainerList = new HashSet<Container>();
		Set<Analysis> analysisList = new HashSet<Analysis>();
		List<BatchResult.ItemResult<Analysis>> itemResultList = new ArrayList<BatchResult.ItemResult<Analysis>>();
		if (null != analyses && analyses.size()>0) {
			logger.info("Total analysis for share are " + analyses.size());
			for (Analysis analysis : analyses) {
				List<String> errorMessages = new ArrayList<String>();

				logger.info("Sharing analysis " + analysis.getId() + " with user " + email);
				boolean  isValidEmail= false;
				// Validation errors are collected as "code : message" strings instead of being
				// rethrown, so each item gets its own failure entry.
				try{
					// Validate each input
					this.validateSharedEmail(analysis, email);
					isValidEmail=true;
				}catch (ValidationException e) {
					logger.error("ValidationException occured" + e.getMessage(), e);
					Errors errors = e.getErrors();
					if (errors != null) {
						List<ObjectError> allErrors = errors.getAllErrors();
						if (allErrors != null && !allErrors.isEmpty()) {
							logger.info("allErrors.size() is " + allErrors.size());
							for ( int i=0;i<allErrors.size();i++) {
								ObjectError error = allErrors.get(i);
								String validationErrorMessage = error.getCode()
										+ " : "
										+ error.getDefaultMessage();
								logger.info("Adding " + validationErrorMessage
										+ " to errorMessages");
								errorMessages.add(validationErrorMessage);
							}
							logger.info("error msgs size is " + errorMessages.size());
						}
					}
				}
				logger.info("isValidEmail flag is " + isValidEmail);
				if(isValidEmail){
					try{
						// newContainerList is filled across all items by the helper and is passed
						// to the email step afterwards.
						Analysis sharedAnalysis =collaborationServiceHelper.share(analysis, email, newContainerList);
						BatchResult.ItemSuccessfulResult<Analysis> successResult = new BatchResult.ItemSuccessfulResult<Analysis>(
								sharedAnalysis);
						itemResultList.add(successResult);
					}catch(ErrorCodeException e){
						logger.error("ErrorCodeException Occured " + e.getMessage(), e);
						String errorMessage = e.getErrorCode().getErrorCode()
								+ " : "
								+ Util.getMessage(e.getErrorCode().getErrorCode(), null, null);
						errorMessages.add(errorMessage);
					}					
				}
				
				if (errorMessages != null && errorMessages.size() > 0) {
					BatchResult.Error error = BatchResult.Error.build(errorMessages);
					BatchResult.ItemFailedResult<Analysis> failedResult = new BatchResult.ItemFailedResult<Analysis>(
							analysis, error);
					itemResultList.add(failedResult);

				}
				// Only analyses with no errors are named in the notification.
				if(errorMessages.isEmpty()) {
					analysisList.add(analysis);
				}
			}
			// Sent once per call, even when no analysis was shared successfully.
			collaborationServiceHelper.sendSharedAnalysisEmail(analysisList,email,newContainerList);
		}
		batchAnalysesResult.setResults(itemResultList);
		logger.info("Exit share");
		return batchAnalysesResult;
	}

	/**
	 * Lists only the direct entries that storage returns for the directory and keeps those the
	 * filter accepts, in listing order.
	 */
	public static List<File> getFilePaths(File analysisDir, EasyStorage storage,FileFilter filter) throws IOException {
		List<File> paths = new ArrayList<File>(); 
		for (File path : storage.listFiles(analysisDir)) {
			if (filter.accept(path)) {
				paths.add(path);
			}
		}
		return paths;
	}

	/**
	 * Streams the given storage files into one zip written to zipFileName; time sets each entry's
	 * timestamp as in newSource.
	 */
	public static void downoadToZipFile(EasyStorage storage, List<File> paths,
			long time, File zipFileName) throws FileNotFoundException,
			Exception {

		try (OutputStream output = new FileOutputStream(zipFileName)) {

			// The pipe fills the zip stream from a single worker thread while this thread copies
			// it to the file.
			ExecutorService service = Executors.newFixedThreadPool(1);
			ZipBytePipe pipe = new ZipBytePipe(service, 4 * 1024);
			BytePipe.Source[] sources = new BytePipe.Source[paths.size()];
			int j = 0;
			for (File path : paths) {
				// Every input stream is opened before any byte is copied, so one open file is held
				// per path for the whole copy.
				InputStream input = storage.openFile(path);
				BytePipe.Source pathsource = newSource(time, path, input);
				sources[j++] = pathsource;
			}
			try (InputStream source = pipe.stream(sources)) {
				byte[] buffer = new byte[1024];
				// Copies in 1 KiB chunks until the stream reports end of data.
				for (int read = 0, written = 0; (read = source.read(buffer)) > 0; written += read) {
					output.write(buffer, 0, read);
				}
			}
		}
	}

	/**
	 * Chooses the entry timestamp: a negative time means now, zero means the file's own
	 * lastModified(), and any positive value is used as is. For example, time = -1 gives the
	 * current clock.
	 */
	public static BytePipe.Source newSource(long time, File path,
			InputStream input) {
		long lastModified = time < 0 ? System.currentTimeMillis()
				: time == 0 ? path.lastModified() : time;
		BytePipe.Source source = new BytePipe.Source(path.getName(),
				lastModified, input);
		return source;
	}

	@Deprecated
	public QCSummary getQCSummary(Analysis analysis) {
		throw new NotYetImplementedException();
	}

	/**
	 * Each metric file is optional; a missing file leaves its field unset, and a read error
	 * becomes an IOEXCEPTION error code.
	 */
	@Transactional(readOnly=true,propagation=Propagation.REQUIRED)
	@AuthorizeUser
	public QCAnalysisMetrics getQCAnalysisMetrics(Analysis analysis) {
		QCAnalysisMetrics qcAnalysisMetrics = new QCAnalysisMetrics();
		try{
			Container container = containerDAO
					.getContainerById(analysis.getId());
			String analysisDirectory = AnalysisServiceHelper
					.getFilePath(container);
			File mapdFile = analysisServiceHelper.getMAPDSourceFile(container,analysisDirectory);
			if(mapdFile.exists()){
				try{
					setMapdValue(qcAnalysisMetrics, mapdFile);
				}catch(IOException e){
					logger.error(e,e);
					throw Util.getErrorCodeException(
							EConstant.GenericCodeExcpetion.IOEXCEPTION
									.getValue(), null, null);
				}

			}
			
			File totalMappedFusionPanelReadsFile = analysisServiceHelper.getTotalMappedFusionPanelReadsFile(container, analysisDirectory);
			if(totalMappedFusionPanelReadsFile.exists()){
				try{
					setTotalMappedFusionPanelReads(qcAnalysisMetrics,totalMappedFusionPanelReadsFile);
				}catch(IOException e){
					logger.error(e,e);
					throw Util.getErrorCodeException(
							EConstant.GenericCodeExcpetion.IOEXCEPTION
									.getValue(), null, null);
				}
			}
			
		}catch (GREntityNotFoundException e) {
			logger.error(e,e);

			throw Util.getErrorCodeException(
					EConstant.GenericCodeExcpetion.GRENTITY_NOTFOUND
							.getValue(), null, null);
		} catch (GRDatabaseException e) {
			logger.error(e,e);

			throw Util.getErrorCodeException(
					EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION
							.getValue(), null, null);
		}
		return qcAnalysisMetrics;
	}
	/**
	 * Reads available() bytes from offset 0, which for a file stream is the rest of the file, and
	 * stores the trimmed text.
	 */
	private void setMapdValue(QCAnalysisMetrics qcAnalysisMetrics,File mapdFile) throws IOException {
		InputStream in = null;
		in = new FileInputStream(mapdFile);
		String mapdValue = null; 

		try {
			 mapdValue = FileTransferServiceHelper.getStringFromInputStream(in, 0l,in.available());
			 if(null != mapdValue ){
				 mapdValue = mapdValue.trim();
			 }

		} finally {
			in.close();
		}
		qcAnalysisMetrics.setMapd(mapdValue);
	}
	
	/**
	 * Expects "name=value" text and keeps the trimmed part after the first '='; for example "Total
	 * Mapped Reads = 1234" gives "1234".
	 */
	private void setTotalMappedFusionPanelReads(QCAnalysisMetrics qcAnalysisMetrics,File totalMappedFusionPanelReadsFile) throws IOException {
		InputStream in = null;
		in = new FileInputStream(totalMappedFusionPanelReadsFile);
		String totalMappedFusionPanelReadsValue = null; 

		try {
			totalMappedFusionPanelReadsValue = FileTransferServiceHelper.getStringFromInputStream(in, 0l,in.available());
			
		} finally {
			in.close();
		}
		
		// Without '=' or with nothing after it, as in "count=", the raw untrimmed text is stored
		// instead.
		if(totalMappedFusionPanelReadsValue != null && !totalMappedFusionPanelReadsValue.isEmpty()
				&& totalMappedFusionPanelReadsValue.indexOf("=") != -1){
			
			// With more than one '=', only the text between the first and second is kept: "a=b=c"
			// gives "b".
			String[] splitVals = totalMappedFusionPanelReadsValue.split("=");
			if(splitVals.length > 1){
				totalMappedFusionPanelReadsValue =splitVals[1].trim();
			}
		}
		qcAnalysisMetrics.setGeneFusionMappedReadCounts(totalMappedFusionPanelReadsValue);
	}
	
	/**
	 * Builds the bundle from a scratch path chosen per organization; any failure is reported as
	 * FATAL_ERROR.
	 */
	@Transactional(readOnly=false,propagation=Propagation.REQUIRED)
	@AuthorizeUser
	public MyVariantsBundle getMyVariantsBundle() {
		MyVariantsBundle myVariantsBundle  = null;
		try{

			AuthenticatedUser authenticatedUser  = Util.getRequestor();
			String organizationId = Util.getCurrentUserOrgId();

			String myVariantBundleScratchPath = analysisServiceHelper.getMyVariantBundleScratchFilePath(organizationId);
			myVariantsBundle = analysisServiceHelper.getMyVariantsBundle(myVariantBundleScratchPath,organizationId,authenticatedUser.getId());

		} catch(Exception e){
			throw Util
			.getErrorCodeException(
					EConstant.GenericCodeExcpetion.FATAL_ERROR
							.getValue(), logger, e);
		}
		return myVariantsBundle;
	}
	/**
	 * An explicit selection wins; with no selection, the set must hold exactly one classification,
	 * and the name match ignores case.
	 */
	private boolean isFusionTabSelected(Set<AnnotationClassification> classifications, AnnotationClassification selectedClassification){
		
		if(null != selectedClassification){
			if("Fusions".equalsIgnoreCase(selectedClassification.getName())){
				return true;
			}
		}else if(null != classifications){
			if(classifications.size() == 1){
				AnnotationClassification classification = classifications.iterator().next();
				if("Fusions".equalsIgnoreCase(classification.getName())){
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Writes a snapshot file for the analysis and returns its details; the id is the file's
	 * absolute path and the length is taken after writing.
	 */
	@Transactional(readOnly=false,propagation=Propagation.REQUIRED)
	public AnalysisCurrentResults getAnalysisCurrentResults(Analysis analysis, VariantAnnotationsSearchCriteria searchCriteria){
		
		AnalysisCurrentResults results = new AnalysisCurrentResults();
		try{
		File file = variantExporter.writeSnapshotFile(analysis, searchCriteria);
		results.setId(file.getAbsolutePath());
		results.setName(file.getName());
		results.setMediaType(MediaType.TEXT_TSV);
		results.setLength(file.length());
	    
		}catch(Exception e){
			throw Util
			.getErrorCodeException(
					EConstant.GenericCodeExcpetion.FATAL_ERROR
							.getValue(), logger, e);
		}
		
		return results;
	}
	
}
