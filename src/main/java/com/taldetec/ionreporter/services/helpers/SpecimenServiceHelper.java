/*
 * Spring service bean that turns uploaded sequencing data into specimen records and manages them
 * afterwards. Single-sample imports read a sample metadata property file and one or more readset
 * metadata files, build a Specimen entity with attributes, uploader details and readsets, save it,
 * and report the stored byte total as organization data usage. Batch imports take an uploaded CSV
 * registered as an IRFile, poll or load its status, check its headers, and turn each row into a
 * service-model specimen by looking up attributes and matching an IRFile for every file path; the
 * demo import runs the same parser and then saves each row through saveDemo. Deletion support
 * collects readsets no other specimen uses, deducts their storage size from the organization's
 * usage, deletes them, soft-deletes the specimens and gives back the size of anything that could
 * not be removed. Search support turns a SpecimenSearchCriteria into a Hibernate Criteria that
 * always excludes deleted specimens.
 */
package com.taldetec.ionreporter.services.helpers;

import com.taldetec.comergent.service.WrapperRestApi;
import com.taldetec.ionreporter.common.services.model.Directory;
import com.taldetec.ionreporter.common.services.model.FileValidationStatus;
import com.taldetec.ionreporter.common.services.model.SpecimenFile;
import com.taldetec.ionreporter.ir.services.decisionsupport.wrapper.UtilWrapper;
import com.taldetec.ionreporter.ir.services.util.IRFileUploadUtil;
import com.taldetec.ionreporter.mgc.services.SpecimenSearchCriteria;
import com.taldetec.ionreporter.mgc.services.exceptions.ErrorCodeException;
import com.taldetec.ionreporter.mgc.services.exceptions.ValidationException;
import com.taldetec.ionreporter.mgc.services.model.Attribute;
import com.taldetec.ionreporter.mgc.services.model.AttributeType;
import com.taldetec.ionreporter.mgc.services.model.BatchResult;
import com.taldetec.ionreporter.mgc.services.model.BatchSpecimenFile;
import com.taldetec.ionreporter.mgc.services.model.BatchSpecimenResult;
import com.taldetec.ionreporter.mgc.services.model.ControlledVocabularyTerm;
import com.taldetec.ionreporter.mgc.services.model.SpecimenStatus;
import com.taldetec.ionreporter.mgc.services.model.Specimens;
import com.taldetec.ionreporter.services.model.impl.BatchSpecimenFileImpl;
import com.taldetec.ionreporter.services.model.impl.SpecimenFileImpl;
import com.taldetec.ionreporter.services.model.impl.VCFFile;
import com.taldetec.ionreporter.services.util.EntityToServiceObject;
import com.taldetec.ionreporter.services.util.ServiceObjectToEntity;
import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ionreporter.services.validators.SpecimenValidator;
import com.taldetec.ionreporter.services.webservices.client.IRVerWebserviceClient;
import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.common.ConversionOptions;
import com.taldetec.ngs.common.EConstant;
import com.taldetec.ngs.dataaccess.audit.ApplicationContextProvider;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.exception.GRUniqueConstraintViolationException;
import com.taldetec.ngs.dataaccess.exception.HibernateExceptionConverter;
import com.taldetec.ngs.dataaccess.spring.api.AttributeDAO;
import com.taldetec.ngs.dataaccess.spring.api.IRFileDAO;
import com.taldetec.ngs.dataaccess.spring.api.IRUploaderDAO;
import com.taldetec.ngs.dataaccess.spring.api.SpecimenDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserGroupDAO;
import com.taldetec.ngs.dataaccess.spring.api.VersionDAO;
import com.taldetec.ngs.dataaccess.spring.util.LatestVersionProvider;
import com.taldetec.ngs.ezstorage.EZSConfig;
import com.taldetec.ngs.ezstorage.EZStorageFactory;
import com.taldetec.ngs.ezstorage.EasyStorage;
import com.taldetec.ngs.mgc.entities.AttributeMaster;
import com.taldetec.ngs.mgc.entities.ConsoleEntityFlag;
import com.taldetec.ngs.mgc.entities.ControlledVocabulary;
import com.taldetec.ngs.mgc.entities.IRFile;
import com.taldetec.ngs.mgc.entities.IRUploader;
import com.taldetec.ngs.mgc.entities.Specimen;
import com.taldetec.ngs.mgc.entities.SpecimenAttribute;
import com.taldetec.ngs.mgc.entities.SpecimenReadset;
import com.taldetec.ngs.mgc.entities.SpecimenUploaderDetail;
import com.taldetec.ngs.mgc.entities.User;
import com.taldetec.ngs.mgc.entities.UserGroup;
import com.taldetec.ngs.mgc.entities.Version;
import com.taldetec.ngs.mgc.entities.VocabularyDetails;
import com.taldetec.ngs.mgc.util.VersionConstant;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.VcfSpecimenFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.criterion.Restrictions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.validation.BeanPropertyBindingResult;
import org.springframework.validation.ValidationUtils;

@Service("specimenServiceHelper")
public class SpecimenServiceHelper {

	private static Logger logger = Logger
			.getLogger(SpecimenServiceHelper.class);

	@Autowired
	private SpecimenDAO specimenDAO;
	@Autowired
	private IRUploaderDAO irUploaderDAO;
	@Autowired
	private AttributeDAO attributeDAO;
	@Autowired
	private SpecimenValidator specimenValidator;
	@Autowired
	private FileTransferServiceHelper fileTransferServiceHelper;
	@Autowired
	private IRFileDAO<File> irFileDAO;
	
	@Autowired
	protected UserDAO userDAO;
	
	@Autowired
    private WrapperRestApi wrapperRestApi;
	
	@Autowired 
	private UserGroupDAO userGroupDAO;
	@Autowired
    private OrganizationServiceHelper organizationServiceHelper;
	@Autowired
	private LatestVersionProvider latestVersionProvider;
	
	@Autowired
	private UtilWrapper utilWrapper;

    @Autowired
    private VersionDAO versionDAO;
	
	/**
	 * Loaded once, when the class is initialized, from server/server.properties under the
	 * configured version root; setSampleReadset reads one entry of it as the first argument of the
	 * BCF-to-VCF conversion call.
	 */
	private static Properties serverProperties = VersionConstant.fetchConfig
            (VersionConstant.IONREPORTERMANAGERROOT_MGC_VERSION_PATH +File.separator +"server"+File.separator +"server.properties");

	/**
	 * Decides readiness from the uploader details recorded for the set. The relation of the first
	 * distinct detail selects the rule, and the number of distinct details must match it: SELF and
	 * SINGLE_RNA_FUSION need at least one; TUMOR_NORMAL, SAMPLE_CONTROL and DNA_RNA_FUSIONS need
	 * exactly two; TRIO and MENDELIAN need exactly three. For example, a tumor-normal set with
	 * only the tumor uploaded has one detail and returns false until the second arrives. An
	 * unknown relation, an empty result or a DAO exception all return false.
	 */
	public boolean canStartAnalysis(String setId) {
		boolean startAnalysis = false;
		List<SpecimenUploaderDetail> specimenUploaders = null;
		try {
			specimenUploaders = specimenDAO.getSpecimenUploaderDetails(setId);
			if (specimenUploaders != null && !specimenUploaders.isEmpty()) {
				// Copying into a LinkedHashSet drops details that are equal under equals while
				// keeping the DAO's order, so the counts below are of distinct details and the
				// first element is still the first one returned.
				Set<SpecimenUploaderDetail> specimenUploadersSet = new LinkedHashSet<SpecimenUploaderDetail>(
						specimenUploaders);
				String relation = "";
				// Only the first detail's relation is read; the loop breaks after one step, so a
				// set with mixed relations is decided by whichever detail the DAO returned first.
				for (Iterator iterator = specimenUploadersSet.iterator(); iterator
						.hasNext();) {
					SpecimenUploaderDetail spu = (SpecimenUploaderDetail) iterator
							.next();
					relation = spu.getRelation();
					break;
				}
				if (relation
						.equalsIgnoreCase(Constants.ContainerRelationshipTypes.SELF
								.getValue())) {
					startAnalysis = true;
				} else if (relation
						.equalsIgnoreCase(Constants.ContainerRelationshipTypes.TUMOR_NORMAL
								.getValue())) {
					// Exactly two, not at least two: a third detail in a tumor-normal set makes
					// this false.
					if (specimenUploadersSet.size() == 2) {
						startAnalysis = true;
					}
				} else if (relation
						.equalsIgnoreCase(Constants.ContainerRelationshipTypes.SAMPLE_CONTROL
								.getValue())) {
					if (specimenUploadersSet.size() == 2) {
						startAnalysis = true;
					}
				} else if (relation
						.equalsIgnoreCase(Constants.ContainerRelationshipTypes.TRIO
								.getValue())
						|| relation
								.equalsIgnoreCase(Constants.ContainerRelationshipTypes.MENDELIAN
										.getValue())) {
					if (specimenUploadersSet.size() == 3) {
						startAnalysis = true;
					}
				}  else if (relation
						.equalsIgnoreCase(Constants.ContainerRelationshipTypes.DNA_RNA_FUSIONS
								.getValue())) {
					if (specimenUploadersSet.size() == 2) {
						startAnalysis = true;
					}
				} else if (relation
						.equalsIgnoreCase(Constants.ContainerRelationshipTypes.SINGLE_RNA_FUSION
								.getValue())) {
					startAnalysis = true;
				}
			}
		} catch (GRDatabaseException e) {
			logger.error(e.getMessage(), e);
		} catch (GREntityNotFoundException e) {
			logger.error(e.getMessage(), e);
		}

		return startAnalysis;
	}

	/**
	 * Imports or extends one sample for the user's organization. The optional trailing flag
	 * selects edit mode. Without it, an existing sample of that name is rejected and a missing one
	 * is created from the sample metadata file plus its readsets. With it, a missing sample is
	 * rejected and an existing one only gains readsets. After saving, the bytes of every readset
	 * on the specimen are summed, including readsets it already had, and the total is sent to the
	 * usage API. DAO failures are rethrown wrapped in a plain Exception.
	 */
	public void importSample(String sampleName,
			String sampleMetaDataFilePath, String readSetMetaDataFilePaths,
			User authenticatedUser,String source, boolean... editNonBlockSample) throws Exception {

		logger.info("SampleManagerImpl : importSample : sampleName : "
				+ sampleName);
		logger.info("SampleManagerImpl : importSample : sampleMetaDataFilePath : "
				+ sampleMetaDataFilePath);
		logger.info("SampleManagerImpl : importSample : readSetMetaDataFilePaths : "
				+ readSetMetaDataFilePaths);
		logger.info("SampleManagerImpl : importSample : source : "
				+ source);

		logger.info("SampleManagerImpl : importSample : User Id : "
				+ authenticatedUser.getId());


		// Fetch the sample against name

		Specimen specimen = getSampleByNameForOrganization(sampleName,
				authenticatedUser);

		// If sample is found 210 send failed
		boolean editSample = false;
		// A varargs parameter called with no extra arguments arrives as an empty array, so the
		// length check decides; an explicit null array is also accepted and treated as false.
		if(editNonBlockSample!=null && editNonBlockSample.length>0  ){
			editSample = editNonBlockSample[0];
		}
		if (specimen != null) {
			if (!editSample) {
				logger.info("210 : Sample Upload Failed.. ");
				throw new Exception("210");
			} else {
				// Edit mode keeps the stored attributes and uploader details; setSampleReadset
				// only appends readsets whose file path is not already on the sample.
				specimen = setSampleReadset(specimen, readSetMetaDataFilePaths,
						authenticatedUser);
			}
		} else {
			if (editSample) {
				logger.info("Sample Upload Failed.. ");
				throw new Exception("No Sample found for given name ("
						+ sampleName + ") for given organization ("
						+ authenticatedUser.getOrganizationId() + ") ");
			} else {
				// If sample is not found create a new one
				specimen = new Specimen();
				// Populate the sample from meta info file
				specimen = setSpecimenFromMetaData(specimen, sampleName,
						sampleMetaDataFilePath, authenticatedUser);
				// Process the read set and set inside sample
				specimen = setSampleReadset(specimen, readSetMetaDataFilePaths,
						authenticatedUser);
			}
		}
		// Source is set on both new and edited specimens, so an edit overwrites the source
		// recorded by the first import.
		specimen.setSource(source);
		try {
			// Sizing and the usage call run only after saveUpdateSpecimen has returned. Exceptions
			// they raise are not among the caught DAO types, so they leave the method unwrapped.
			specimenDAO.saveUpdateSpecimen(specimen, authenticatedUser.getId());
			logger.info("SampleManagerImpl : importSample : sample imported");
			long totalSize=getSpecimenTotalSize(specimen,authenticatedUser);
			logger.info("calling SetDataApi with size"+totalSize);
	    	// The total is sent as a decimal string, so 350 bytes becomes "350". The reply is only
	    	// logged, so a usage reply that reports a problem does not fail the import.
	    	String jsonString =wrapperRestApi.setOrgDataUsageByUser(String.valueOf(totalSize), "A16429", authenticatedUser.getId());
	    	logger.info("Api result"+jsonString);

		} catch (GRUniqueConstraintViolationException e) {
			logger.error(e.getMessage(), e);
			throw new Exception(e);
		} catch (GRDatabaseException e) {
			logger.error(e.getMessage(), e);
			throw new Exception(e);
		} catch (GREntityNotFoundException e) {
			logger.error(e.getMessage(), e);
			throw new Exception(e);
		}

	}

	/**
	 * Sums readset sizes by trying the local filesystem first and the user's organization storage
	 * second. A readset with no path adds nothing. A local file adds its length and is not looked
	 * up in storage. A path found in neither place adds zero. For example, a 100-byte local file
	 * plus a 250-byte stored object give 350. The specimen's readset set is iterated directly, so
	 * it has to be non-null.
	 */
	private long getSpecimenTotalSize(Specimen specimen,User authenticatedUser) throws Exception 
	{
		long totalSize=0L;
		Set<SpecimenReadset> readsetLI=specimen.getReadsetLI();
		String userName=authenticatedUser.getUserName();		
		String organizationId=authenticatedUser.getOrganizationId();
		// Util.getEasyStorage receives the organization group's name, not its id, together with
		// the user name.
		UserGroup org1= userGroupDAO.getGroupById(organizationId);
		EasyStorage easyStorage = Util.getEasyStorage(userName,org1.getGroupName());
		for (SpecimenReadset specimenReadSetObject : readsetLI) 
		{

			String filePath = specimenReadSetObject.getFilePath();
			logger.info("filepath"+filePath);
			if (null == filePath) 
			{
				continue;
			}
			File fileObject = new File(filePath);
			if (fileObject.exists()) 
			{
				logger.info("File in local file system");
				long size= fileObject.length();
				totalSize+=size;
				continue;
			}
			if(easyStorage.objectExists(fileObject))
			{
				logger.info("File in S3");
				totalSize+= easyStorage.getSize(fileObject);
				continue;
			}
		}
		
		return totalSize;
	}

	/**
	 * Builds a success notice and sends it to the specimen's creator. Run names and instruments
	 * come from the readsets, and upload directories and workflow names come from the uploader
	 * details. Each is gathered into a HashSet, so repeats appear once and the order is
	 * unspecified. The body template receives seven positional arguments, with the joined run
	 * names in both the second and the fourth place. The contact and thank-you texts are appended
	 * after HTML line breaks. A null specimen raises the SPECIMEN_FILE_NULL error code.
	 */
	private void sampleUploadSuccessMail(Specimen specimen)
			throws GRDatabaseException, GREntityNotFoundException {
		logger.info("Entered into sampleUploadSuccessMail()....");
		if (specimen != null) {
			String messageSubject = "";
			String messageBody = "";
			Set<String> runNameSet = new HashSet<String>();
			Set<String> instrumentNameSet = new HashSet<String>();
			Set<String> destinationPathSet = new HashSet<String>();
			Set<String> WorkFlowNameSet = new HashSet<String>();

			Set<SpecimenReadset> specimenReadSet = specimen.getReadsetLI();
			Set<SpecimenUploaderDetail> specimenUploader = specimen
					.getUploaderDetails();
			String createdById = specimen.getCreatedBy();
			// The creator is looked up by the id stored on the specimen; a lookup failure leaves
			// the method as the declared GRDatabaseException or GREntityNotFoundException.
			User user = userDAO.getUserById(createdById);
			if (specimenReadSet != null && !specimenReadSet.isEmpty()) {
				for (SpecimenReadset readSet : specimenReadSet) {

					logger.info("RUN NAME in ReadSet " + readSet.getRunName());
					String runName = readSet.getRunName();
					runNameSet.add(runName);
					logger.info("INSTRUMENT Name in ReadSet "
							+ readSet.getInstrument());
					String instrumentName = readSet.getInstrument();
					instrumentNameSet.add(instrumentName);
					
				}
			}
			if (specimenUploader != null && !specimenUploader.isEmpty()) {
				for (SpecimenUploaderDetail uploader : specimenUploader) {
					logger.info("DESTINATION PATH "
							+ uploader.getUploadDirectory());
					String destinationPath = uploader.getUploadDirectory();
					destinationPathSet.add(destinationPath);
					logger.info("WORKFLOW NAME " + uploader.getWorkflowName());
					String WorkFlowName = uploader.getWorkflowName();
					WorkFlowNameSet.add(WorkFlowName);
				}
			}
			// Message keys are resolved through Util.getMessage; the subject takes only the joined
			// run names.
			messageSubject = Util.getMessage(
					"sample.upload.success.Subject",
					new Object[] { getListAsString(runNameSet) }, null);
			messageBody = Util.getMessage(
					"sample.upload.success.Body",
					new Object[] {
							(user.getFirstName() + " " + user.getLastName()),getListAsString(runNameSet),getListAsString(instrumentNameSet),getListAsString(runNameSet),getListAsString(destinationPathSet),specimen.getName(),getListAsString(WorkFlowNameSet)}, null);

			messageBody = messageBody
					+ "<br><br>"
					+ Util.getMessage("generic.mail.contact", null, null);
			messageBody = messageBody
					+ "<br><br>"
					+ Util.getMessage("generic.mail.thankyou", null, null);
			logger.info(" Sending SapmleUploadSuccess Email....");
			utilWrapper.sendEmail(null,user.getEmailId(), null, null, messageSubject,messageBody);
			logger.info(" Ending of sampleUploadSuccessMail()....");
		} else {
			logger.info("Sample is null");
			throw Util
					.getErrorCodeException(
							EConstant.SpecimenServiceExceptions.SPECIMEN_FILE_NULL
									.getValue(), logger, null);
		}

	}
	
	/**
	 * Assembles the message the same way as the success notice but uses the failed subject and
	 * body keys. The readset loop also logs each file name, which does not reach the message.
	 */
	private void sampleUploadFailedMail(Specimen specimen)
			throws GRDatabaseException, GREntityNotFoundException {
		logger.info("Entered into sampleUploadFailedMail()....");
		if (specimen != null) {
			String messageSubject = "";
			String messageBody = "";
			Set<String> runNameSet = new HashSet<String>();
			Set<String> instrumentNameSet = new HashSet<String>();
			Set<String> destinationPathSet = new HashSet<String>();
			Set<String> WorkFlowNameSet = new HashSet<String>();

			Set<SpecimenReadset> specimenReadSet = specimen.getReadsetLI();
			Set<SpecimenUploaderDetail> specimenUploader = specimen
					.getUploaderDetails();
			String createdById = specimen.getCreatedBy();
			User user = userDAO.getUserById(createdById);
			if (specimenReadSet != null && !specimenReadSet.isEmpty()) {
				for (SpecimenReadset readSet : specimenReadSet) {
					logger.info("RUN NAME in ReadSet " + readSet.getRunName());
					String runName = readSet.getRunName();
					runNameSet.add(runName);
					logger.info("INSTRUMENT Name in ReadSet "
							+ readSet.getInstrument());
					String instrumentName = readSet.getInstrument();
					instrumentNameSet.add(instrumentName);
					logger.info("SAMPLE NAME in ReadSet "
							+ readSet.getFileName());
				}
			}
			if (specimenUploader != null && !specimenUploader.isEmpty()) {
				for (SpecimenUploaderDetail uploader : specimenUploader) {
					logger.info("DESTINATION PATH "
							+ uploader.getUploadDirectory());
					String destinationPath = uploader.getUploadDirectory();
					destinationPathSet.add(destinationPath);
					logger.info("WORKFLOW NAME " + uploader.getWorkflowName());
					String WorkFlowName = uploader.getWorkflowName();
					WorkFlowNameSet.add(WorkFlowName);
				}
			}
			messageSubject = Util.getMessage(
					"sample.upload.failed.Subject",
					new Object[] { getListAsString(runNameSet) }, null);
			messageBody = Util.getMessage(
					"sample.upload.failed.Body",
					new Object[] {
							(user.getFirstName() + " " + user.getLastName()),
							getListAsString(runNameSet),
							getListAsString(instrumentNameSet),
							getListAsString(runNameSet),
							getListAsString(destinationPathSet),
							specimen.getName(),
							getListAsString(WorkFlowNameSet) }, null);

			messageBody = messageBody
					+ "<br><br>"
					+ Util.getMessage("generic.mail.contact", null, null);
			messageBody = messageBody
					+ "<br><br>"
					+ Util.getMessage("generic.mail.thankyou", null, null);
			logger.info(" Sending SapmleUploadFailed Email....");
			utilWrapper.sendEmail(null,user.getEmailId(), null, null, messageSubject,messageBody);
			logger.info(" Ending of sampleUploadFailedMail()....");
		} else {
			logger.info("Sample is null");
			throw Util
					.getErrorCodeException(
							EConstant.SpecimenServiceExceptions.SPECIMEN_FILE_NULL
									.getValue(), logger, null);
		}

	}

	/*Converting Set<String> Values  to String for messageoby or subject*/
	   private static String getListAsString(Set<String> setString) {
			// Prefixes every element with a comma and then drops the first character, so
			// {"R1","R2"} becomes ",R1,R2" and then "R1,R2". A null or empty set returns an empty
			// string, and a null element appears as the text null.
			String listAsString = "";
		if (null != setString && setString.size() > 0) {
			for (String s : setString) {
				listAsString += "," + s;
			}
			listAsString = listAsString.substring(1, listAsString.length());
		}
		return listAsString;

	}


	/**
	 * Fills a new specimen from the sample metadata properties. It sets the name, the bulk flag
	 * and PUBLISHED status, up to four attributes (gender, cellularity, cancer type and nucleotide
	 * type), and one uploader detail carrying relation, set id, directory, workflow and
	 * application version. An attribute lookup that fails is logged and skips only that attribute.
	 */
	private Specimen setSpecimenFromMetaData(Specimen specimen,
			String specimenName, String sampleMetaDataFilePath,
			User authenticatedUser) {

		Properties sampleMetaProp = fetchPropertyFile(sampleMetaDataFilePath);
		// fetchPropertyFile returns an empty Properties rather than null when the file cannot be
		// read, so this branch is always entered and every key then reads as null.
		if (sampleMetaProp != null) {
			// Set sample name
			specimen.setName(specimenName);
			// Set sample status as published , bulk flag from metadata
			boolean bulkUpload = false;
			try {
				// Boolean.parseBoolean does not throw: a missing key, or any text other than true
				// in any case, gives false.
				bulkUpload = Boolean
						.parseBoolean(sampleMetaProp
								.getProperty(Constants.SampleMetaFileKeys.BULK_UPLOAD
										.getValue()));
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
			}
			specimen.setBulkUpload(bulkUpload);

			// Status is fixed to PUBLISHED regardless of the metadata.
			specimen.setStatus(Constants.SampleStatus.PUBLISHED.toString());
			// Gender processing
			String gender = sampleMetaProp
					.getProperty(Constants.SampleMetaFileKeys.GENDER.getValue());

			if (gender != null && !gender.isEmpty()) {
				try {
					AttributeMaster attr = attributeDAO.getAttributeByName(
							"Gender", authenticatedUser.getId(), true);

					// The gender text must match a term of the Gender attribute's vocabulary,
					// ignoring case, and the term's own spelling is stored. For example, "male" in
					// the file with a "Male" term stores "Male". A missing vocabulary or no
					// matching term only logs an error.
					ControlledVocabulary cv = attr.getControlledVocab();
					VocabularyDetails selectedVD = null;
					boolean vocabFound = false;
					if (cv != null) {
						List<VocabularyDetails> vds = cv.getVocabDetailsLI();
						if (vds != null && !vds.isEmpty()) {
							for (VocabularyDetails vd : vds) {
								if (gender.equalsIgnoreCase(vd.getFieldValue())) {
									selectedVD = vd;
									vocabFound = true;
									break;
								}
							}
						}
					}
					if (vocabFound && selectedVD != null) {
						SpecimenAttribute spar = new SpecimenAttribute();
						spar.setAttribute(attr);
						spar.setSpecimen(specimen);
						spar.setValue(selectedVD.getFieldValue());
						Set<SpecimenAttribute> spras = new HashSet<SpecimenAttribute>();
						spras.add(spar);
						// Gender starts a fresh attribute set that holds only itself. It runs
						// before the other attributes, which then add to this set instead of
						// replacing it.
						specimen.setAttributeLI(spras);
					} else {
						logger.error("Worng gender type sent by IRU..");
					}
				} catch (GREntityNotFoundException e) {
					logger.error(e, e);
				} catch (GRDatabaseException e) {
					logger.error(e, e);
				}
			}
			// Cellularity processing
			String cellularityPercent = sampleMetaProp
					.getProperty(Constants.SampleMetaFileKeys.CELLULARITY_PCT
							.getValue());
			if (cellularityPercent != null && !cellularityPercent.isEmpty()) {
				try {
					// Reuses the set created for gender when present, so the attributes
					// accumulate.
					Set<SpecimenAttribute> spras = specimen.getAttributeLI();
					if (spras == null) {
						spras = new HashSet<SpecimenAttribute>();
						specimen.setAttributeLI(spras);
					}
					SpecimenAttribute spar = new SpecimenAttribute();
					spar.setSpecimen(specimen);
					// The new SpecimenAttribute is built before the lookup; if the lookup throws,
					// it is dropped and the value is not recorded.
					AttributeMaster attr = attributeDAO
							.getAttributeByName(
									Constants.AttributeKeyType.PERCENTAGE_CELLULARITY
											.getValue(), authenticatedUser
											.getId(), true);
					spar.setAttribute(attr);
					spar.setValue(cellularityPercent);
					spras.add(spar);
				} catch (GREntityNotFoundException e) {
					logger.error(e, e);
				} catch (GRDatabaseException e) {
					logger.error(e, e);
				}
			}
			// Cancer type processing
			String cancerType = sampleMetaProp
					.getProperty(Constants.SampleMetaFileKeys.CANCER_TYPE
							.getValue());
			if (cancerType != null && !cancerType.isEmpty()) {
				try {
					Set<SpecimenAttribute> spras = specimen.getAttributeLI();
					if (spras == null) {
						spras = new HashSet<SpecimenAttribute>();
						specimen.setAttributeLI(spras);
					}
					SpecimenAttribute spar = new SpecimenAttribute();
					spar.setSpecimen(specimen);
					AttributeMaster attr = attributeDAO
							.getAttributeByName(
									Constants.AttributeKeyType.CANCER_TYPE
											.getValue(), authenticatedUser
											.getId(), true);
					spar.setAttribute(attr);
					spar.setValue(cancerType);
					spras.add(spar);
				} catch (GREntityNotFoundException e) {
					logger.error(e, e);
				} catch (GRDatabaseException e) {
					logger.error(e, e);
				}
			}
			// SampleType Processing

			String nucleotideType = sampleMetaProp
					.getProperty(Constants.SampleMetaFileKeys.NUCLEOTIDE_TYPE
							.getValue());
			if (nucleotideType != null && !nucleotideType.isEmpty()) {
				// The value is upper-cased before storing, so "dna" becomes "DNA". Unlike gender,
				// no vocabulary check is made here.
				nucleotideType = nucleotideType.toUpperCase();

				try {
					Set<SpecimenAttribute> spras = specimen.getAttributeLI();
					if (spras == null) {
						spras = new HashSet<SpecimenAttribute>();
						specimen.setAttributeLI(spras);
					}
					SpecimenAttribute spar = new SpecimenAttribute();
					spar.setSpecimen(specimen);
					AttributeMaster attr = attributeDAO
							.getAttributeByName(
									Constants.AttributeKeyType.SAMPLE_TYPE
											.getValue(), authenticatedUser
											.getId(), true);
					spar.setAttribute(attr);
					spar.setValue(nucleotideType);
					spras.add(spar);
				} catch (GREntityNotFoundException e) {
					logger.error(e, e);
				} catch (GRDatabaseException e) {
					logger.error(e, e);
				}
			}

			// Create Sample Uploader Details
			SpecimenUploaderDetail sud = new SpecimenUploaderDetail();
			// The uploader detail fields are copied verbatim from the metadata, and missing keys
			// leave them null. canStartAnalysis later reads the relation of details fetched by set
			// id.
			sud.setRelation(sampleMetaProp
					.getProperty(Constants.SampleMetaFileKeys.RELATION
							.getValue()));
			sud.setRelationRole(sampleMetaProp
					.getProperty(Constants.SampleMetaFileKeys.RELATION_ROLE
							.getValue()));
			sud.setSetId(sampleMetaProp
					.getProperty(Constants.SampleMetaFileKeys.SET_ID.getValue()));
			sud.setUploadDirectory(sampleMetaProp
					.getProperty(Constants.SampleMetaFileKeys.SAMPLE_UPLOAD_DIRECTORY
							.getValue()));
			sud.setSpecimen(specimen);
			sud.setWorkflowName(sampleMetaProp
					.getProperty(Constants.SampleMetaFileKeys.WORKFLOW_NAME
							.getValue()));

			String ionDefaultWorkflow = sampleMetaProp.getProperty(Constants.SampleMetaFileKeys.ION_DEFAULT_WORKFLOW.getValue());
	        // Only the YES or NO option values, ignoring case, set the flag; any other text leaves
	        // it at the detail's default.
	        if (ionDefaultWorkflow != null && !ionDefaultWorkflow.trim().isEmpty()){
	        	if(Constants.ConfirmationOption.YES.getValue().equalsIgnoreCase(ionDefaultWorkflow)){
	        		sud.setIonDefaultWorkflow(true);
	        	}else if(Constants.ConfirmationOption.NO.getValue().equalsIgnoreCase(ionDefaultWorkflow)){
	        		sud.setIonDefaultWorkflow(false);
	        	}
	        }
			String appVersionId = sampleMetaProp.getProperty(Constants.SampleMetaFileKeys.APPLICATION_VERSION_ID.getValue());
			Version appVersion = null;
			try {
				// An explicit application version id is looked up, and a blank or missing id uses
				// the latest version. Any failure in the explicit lookup also falls back to the
				// latest version. If that fails too, the detail is saved with a null version.
				if (appVersionId != null && !appVersionId.trim().isEmpty()){
					appVersion = versionDAO.getVersionById(appVersionId);
				}else{
					appVersion = latestVersionProvider.getLatestVersion();
				}
			} catch (Exception e) {
				logger.error(e, e);
				try {
					appVersion = latestVersionProvider.getLatestVersion();
				} catch (GRDatabaseException | GREntityNotFoundException e1) {
					logger.error(e1, e1);
				}
			}
			sud.setAppVersion(appVersion);

			Set<SpecimenUploaderDetail> sudLI = specimen.getUploaderDetails();
			// A LinkedHashSet keeps the uploader details in insertion order.
			if (sudLI == null) {
				sudLI = new LinkedHashSet<SpecimenUploaderDetail>();
			}
			sudLI.add(sud);
			specimen.setUploaderDetails(sudLI);

		}

		return specimen;
	}

	/**
	 * Adds readsets to the specimen from a comma-separated list of readset metadata file paths. A
	 * first pass checks that every metadata file names a readset file, so a bad entry aborts
	 * before any readset is built. The second pass builds one readset per metadata file whose path
	 * is not already on the specimen, links its uploader session, turns .gz and .bcf files into a
	 * saved IRFile, and appends the results. Any failure while preparing the IRFile becomes
	 * INVALID_SPECIMEN_FILE.
	 */
	public Specimen setSampleReadset(Specimen specimen,
			String readSetMetaDataFilePaths, User authenticatedUser) {

		// Two tokenizers read the same string because a StringTokenizer cannot be rewound; one
		// feeds the check pass and the other the build pass. For "a.meta,b.meta", each yields the
		// same two paths in order.
		StringTokenizer readsetPathTokenizer = new StringTokenizer(
				readSetMetaDataFilePaths, ",");
		StringTokenizer readsetPathTokenizerForFilePath = new StringTokenizer(
				readSetMetaDataFilePaths, ",");
		List<String> filePathList = new ArrayList();
		while(readsetPathTokenizerForFilePath.hasMoreElements()){
		String readsetMetaFilePath=readsetPathTokenizerForFilePath.nextElement().toString();
		// An unreadable metadata file gives empty properties here, so it fails this check instead
		// of raising an I/O error.
		Properties readsetMetaProp = fetchPropertyFile(readsetMetaFilePath);
		String readsetFilePath = readsetMetaProp.getProperty(Constants.ReadsetMetaFileKeys.FILE_PATH
				.getValue());	
		if (readsetFilePath == null) {
			throw Util.getErrorCodeException(EConstant.SpecimenServiceExceptions.INVALID_SPECIMEN_FILE.getValue(), logger, null);
		}
		filePathList.add(readsetFilePath);
		}
		Set<SpecimenReadset> readSetLI = new LinkedHashSet<SpecimenReadset>();
		SpecimenReadset readSet = new SpecimenReadset();
		while (readsetPathTokenizer.hasMoreElements()) {
			String readsetMetaFilePath = readsetPathTokenizer.nextElement()
					.toString();
			Properties readsetMetaProp = fetchPropertyFile(readsetMetaFilePath);
			String readsetChipType = readsetMetaProp
					.getProperty(Constants.ReadsetMetaFileKeys.CHIP_TYPE
							.getValue());
			String readsetFilePath = readsetMetaProp
					.getProperty(Constants.ReadsetMetaFileKeys.FILE_PATH
							.getValue());

			// Duplicates are matched only against readsets already on the specimen, ignoring case.
			// Readsets built earlier in this call are not checked, and a skipped path raises no
			// error.
			if (!checkFileAlreadyExists(specimen, readsetFilePath)) {
				readSet = new SpecimenReadset();
				readSet.setBarCode(readsetMetaProp
						.getProperty(Constants.ReadsetMetaFileKeys.BARCODE
								.getValue()));
				readSet.setChipId(readsetMetaProp
						.getProperty(Constants.ReadsetMetaFileKeys.CHIP_ID
								.getValue()));
				readSet.setChipType(readsetChipType);
				// Derive the file name from the readset file path
				String readsetFileName = readsetFilePath.substring(readsetFilePath.lastIndexOf("/")+1, readsetFilePath.length());
				readSet.setFileName(readsetFileName);
				// The readset keeps the path as given in the metadata; the .gz and .bcf handling
				// below changes only the path used for the IRFile.
				readSet.setFilePath(readsetFilePath);
				readSet.setDeviceId(readsetMetaProp
						.getProperty(Constants.ReadsetMetaFileKeys.DEVICE_ID
								.getValue()));
				readSet.setSequencingRuntype(readsetMetaProp
						.getProperty(Constants.ReadsetMetaFileKeys.SEQUENCING_RUN_TYPE
								.getValue()));
				readSet.setLibraryPreprationMethod(readsetMetaProp
						.getProperty(Constants.ReadsetMetaFileKeys.LIBRARY_PREPARATION_METHOD
								.getValue()));
				readSet.setInstrumentQCFilePath(readsetMetaProp
						.getProperty(Constants.ReadsetMetaFileKeys.INSTRUMENT_QC_FILE_PATH
								.getValue()));
				readSet.setFormat(readsetMetaProp
						.getProperty(Constants.ReadsetMetaFileKeys.FORMAT
								.getValue()));
				readSet.setIrUploaderVersion(readsetMetaProp
						.getProperty(Constants.ReadsetMetaFileKeys.IR_UPLOADER_VERSION
								.getValue()));
				readSet.setTorrentSuiteVersion(readsetMetaProp
						.getProperty(Constants.ReadsetMetaFileKeys.TORRENT_SUITE_VERSION
								.getValue()));
				readSet.setIonReporterVersion(readsetMetaProp
						.getProperty(Constants.ReadsetMetaFileKeys.ION_REPORTER_VERSION
								.getValue()));
				readSet.setRunid(readsetMetaProp
						.getProperty(Constants.ReadsetMetaFileKeys.RUN_ID
								.getValue()));
				readSet.setRunName(readsetMetaProp
						.getProperty(Constants.ReadsetMetaFileKeys.RUN_NAME
								.getValue()));
				readSet.setRunFlows(readsetMetaProp
						.getProperty(Constants.ReadsetMetaFileKeys.RUN_FLOWS
								.getValue()));
				String runDate = readsetMetaProp
						.getProperty(Constants.ReadsetMetaFileKeys.RUN_DATE
								.getValue());

				String analysisDate = readsetMetaProp
						.getProperty(Constants.ReadsetMetaFileKeys.ANALYSIS_DATE
								.getValue());

				// new Date(String) uses the deprecated lenient date parser. Text it cannot parse
				// throws IllegalArgumentException, which is not caught here and leaves the method.
				if (runDate != null) {
					readSet.setRunDate(new Date(runDate));
				}

				readSet.setFlowOrder(readsetMetaProp
						.getProperty(Constants.ReadsetMetaFileKeys.FLOW_ORDER
								.getValue()));

				if (analysisDate != null) {
					readSet.setAnalysisDate(new Date(analysisDate));
				}

				readSet.setChipBarcode(readsetMetaProp
						.getProperty(Constants.ReadsetMetaFileKeys.CHIPBARCODE
								.getValue()));
				readSet.setInstrument(readsetMetaProp
						.getProperty(Constants.ReadsetMetaFileKeys.INSTRUMENT
								.getValue()));

				readSet.setResultsName(readsetMetaProp
						.getProperty(Constants.ReadsetMetaFileKeys.RESULTS_NAME
								.getValue()));

				readSet.setNotes(readsetMetaProp
						.getProperty(Constants.ReadsetMetaFileKeys.NOTES
								.getValue()));

				readSet.setUsernNme(readsetMetaProp
						.getProperty(Constants.ReadsetMetaFileKeys.USERNAME
								.getValue()));

				readSet.setControlSequenceKitName(readsetMetaProp
						.getProperty(Constants.ReadsetMetaFileKeys.CONTROL_SEQUENCE_KIT_NAME
								.getValue()));

				readSet.setRunMode(readsetMetaProp
						.getProperty(Constants.ReadsetMetaFileKeys.RUNMODE
								.getValue()));

				readSet.setSamplePrepKitName(readsetMetaProp
						.getProperty(Constants.ReadsetMetaFileKeys.SAMPLE_PREP_KIT_NAME
								.getValue()));

				readSet.setReversePrimer(readsetMetaProp
						.getProperty(Constants.ReadsetMetaFileKeys.REVERSE_PRIMER
								.getValue()));

				readSet.setPlanName(readsetMetaProp
						.getProperty(Constants.ReadsetMetaFileKeys.PLAN_NAME
								.getValue()));
				
				readSet.setLibraryKitName(readsetMetaProp
						.getProperty(Constants.ReadsetMetaFileKeys.LIBRARY_KIT_NAME
								.getValue()));
				readSet.setSequenceKitName(readsetMetaProp
						.getProperty(Constants.ReadsetMetaFileKeys.SEQUENCE_KIT_NAME
								.getValue()));
				readSet.setRegionFile(readsetMetaProp
						.getProperty(Constants.ReadsetMetaFileKeys.REGION_FILE
								.getValue()));
				readSet.setBedFile(readsetMetaProp
						.getProperty(Constants.ReadsetMetaFileKeys.BED_FILE
								.getValue()));
				readSet.setTemplatingKitName(readsetMetaProp
						.getProperty(Constants.ReadsetMetaFileKeys.TEMPLATING_KIT_NAME
								.getValue()));
				readSet.setRunType(readsetMetaProp.getProperty(Constants.ReadsetMetaFileKeys.RUN_TYPE.getValue()));
				readSet.setThreePrimeAdapter(readsetMetaProp.getProperty(Constants.ReadsetMetaFileKeys.THREE_PRIME_ADAPTER.getValue()));
				
				readSet.setProject(readsetMetaProp.getProperty(Constants.ReadsetMetaFileKeys.PROJECT_NAME.getValue()));				

				// IRUploader sessionTracking number
				String sessionTrackingNo = readsetMetaProp
						.getProperty(Constants.ReadsetMetaFileKeys.IR_UPLOADER_SESSIONTRACKING_NUMBER
								.getValue());
				logger.warn("setSampleReadset : file name : " + readsetFileName
						+ " - sessionTrackingNo : " + sessionTrackingNo);
				// A blank tracking number skips the link. A lookup failure or a missing uploader
				// only logs and leaves the readset without an uploader id.
				if (sessionTrackingNo != null
						&& !sessionTrackingNo.trim().equals("")) {
					try {
						IRUploader irUp = irUploaderDAO
								.getIRUploaderBySessionTrackingNo(sessionTrackingNo);
						if (irUp != null) {
							readSet.setIrUploaderId(irUp.getId());
						} else {
							logger.warn("setSampleReadset : IRUploader is null");
						}
					} catch (GRDatabaseException e) {
						// Silent sink will log error
						logger.warn(e, e);
					} catch (GREntityNotFoundException e) {
						// Silent sink will log error
						logger.warn(e, e);
					}
				}

				

				try {
					// A .gz file is decompressed first and the returned path replaces the current
					// one, so a decompressed file ending in .bcf is then converted below.
					if(readsetFilePath.endsWith(".gz")){
						readsetFilePath = IRFileUploadUtil.unzipFile(new File(readsetFilePath));
					}
					if (readsetFilePath.endsWith(".bcf")) {
						// Strips the last extension and adds .vcf in the same directory, so
						// "/d/s.bcf" gives the destination "/d/s.vcf". After conversion, that
						// absolute path is what the IRFile records.
						String bcfFilePath = readsetFilePath.substring(0,
								readsetFilePath.lastIndexOf("."));
						File destinationVcfFile = new File(bcfFilePath + ".vcf");
						IRVerWebserviceClient.convertBcfToVcf(
								serverProperties.getProperty("ir44"),
								readsetFilePath, destinationVcfFile);
						readsetFilePath = destinationVcfFile.getAbsolutePath();
					}

					// The IRFile is built from the final, possibly converted path and saved before
					// it is linked to the readset.
					IRFile irFile = ServiceObjectToEntity.specimenReadSetObjectToIRFileObject(readsetFilePath);

					try {
						logger.info("Calling saveOrUpdateIRFile");
						irFileDAO.saveOrUpdateIRFile(irFile,
								authenticatedUser.getId());
						logger.info("End of saveOrUpdateIRFile");
					} catch (GRDatabaseException | GREntityNotFoundException e) {
						logger.error("Could not save or update IRFile");
						// This error code is thrown inside the outer try, so the catch below
						// receives it and rethrows INVALID_SPECIMEN_FILE with it as the cause.
						throw Util
								.getErrorCodeException(
										"30005",
										logger, e);
					}
					readSet.setIrFile(irFile);
				} catch (Exception e) {
					logger.error(
							"Specimen file is not valid in import sample", e);
					// Any failure in decompression, conversion or the IRFile save ends the whole
					// call. Readsets built earlier in this call have not yet been added to the
					// specimen at that point.
					throw Util
							.getErrorCodeException(
									EConstant.SpecimenServiceExceptions.INVALID_SPECIMEN_FILE
											.getValue(), logger, e);
				}

				readSet.setSpecimen(specimen);
				String readsetPromo=readsetMetaProp.getProperty(Constants.ReadsetMetaFileKeys.PROMO.getValue());
				readSet.setPromo(readsetPromo);
				readSetLI.add(readSet);
			}
		}

		// New readsets are appended to the existing set when there is one; otherwise the built set
		// becomes the specimen's set.
		if (specimen.getReadsetLI() != null) {
			specimen.getReadsetLI().addAll(readSetLI);
		} else {
			specimen.setReadsetLI(readSetLI);
		}
		return specimen;
	}

	/**
	 * True when any readset on the specimen has the same path, ignoring case; a null specimen or
	 * one with no readsets gives false.
	 */
	private boolean checkFileAlreadyExists(Specimen specimen, String filePath) {
		boolean exists = false;
		if (specimen != null) {
			Set<SpecimenReadset> readSetLI = specimen.getReadsetLI();
			if (readSetLI != null && !readSetLI.isEmpty()) {
				for (SpecimenReadset spr : readSetLI) {
					if (spr.getFilePath().equalsIgnoreCase(filePath)) {
						exists = true;
						break;
					}
				}

			}
		}
		return exists;
	}

	/**
	 * Loads a properties file and never returns null. An I/O failure is logged and an empty
	 * Properties is returned, so a missing file reads like a file with no keys. The stream is
	 * closed in finally whether loading succeeded or not.
	 */
	private Properties fetchPropertyFile(String filePath) {
		logger.info("Entering fetchConfig");
		File inputFile;
		InputStream input = null;
		Properties property = new Properties();

		try {
			inputFile = new File(filePath);
			logger.info("Property file from path : "
					+ inputFile.getAbsolutePath());
			input = new FileInputStream(inputFile);
			property.load(input);
		} catch (IOException ex) {
			logger.error(ex.getMessage(), ex);
		} finally {
			try {
				if (input != null) {
					input.close();
				}
			} catch (IOException ex) {
				logger.error(ex.getMessage(), ex);
			}
		}

		logger.info("Exiting fetchConfig");
		return property;
	}

	/**
	 * Returns null both when no sample has that name in the user's organization and on a database
	 * error, so callers cannot tell the two apart; importSample treats either as absent.
	 */
	public Specimen getSampleByNameForOrganization(String sampleName,
			User authenticatedUser) {

		Specimen specimen = null;
		try {
			specimen = specimenDAO.getSpecimenByNameForOrganization(sampleName,
					authenticatedUser.getOrganizationId());
		} catch (GREntityNotFoundException grenfe) {
			// Let it be null since it is not found
			logger.info("SpecimenServiceHelper : getSampleByNameForOrganization - This may be ok since specimen may not exist in DB");
		} catch (GRDatabaseException e) {
			logger.error(
					"SpecimenServiceHelper : getSampleByNameForOrganization",
					e);
		}

		return specimen;
	}

	/**
	 * Describes a local file as a batch specimen file. The absolute path serves as the id, and the
	 * status is set to VALID without reading the content. File.length gives 0 for a file that does
	 * not exist.
	 */
	public BatchSpecimenFile getBatchSpecimenFile(File alertFile) {
		BatchSpecimenFileImpl batchSpecimenFile = new BatchSpecimenFileImpl();
		String absolutePath = alertFile.getAbsolutePath();
		logger.info("Absolute Path of sample file :" + absolutePath);
		batchSpecimenFile.setId(alertFile.getAbsolutePath());
		batchSpecimenFile.setName(alertFile.getName());
		batchSpecimenFile.setLength(alertFile.length());
		batchSpecimenFile.setStatus(FileValidationStatus.VALID);
		return batchSpecimenFile;
	}

    /**
     * Runs in a new transaction of its own, so the save commits or rolls back apart from any
     * caller's transaction. The service object is validated first. It is then merged into the
     * stored entity when it carries an id, or converted to a new entity otherwise, saved, and
     * converted back for the response. DAO exceptions are mapped to error codes for a duplicate
     * name, a database error or a specimen that was not found.
     */
    @Transactional(readOnly = false, propagation = Propagation.REQUIRES_NEW)
	public com.taldetec.ionreporter.mgc.services.model.Specimen save(
			com.taldetec.ionreporter.mgc.services.model.Specimen specimen,
			String userID) {
		logger.info("Saving sample : " + specimen.getName());
		com.taldetec.ionreporter.mgc.services.model.Specimen savedSpecimen = null;
		// Validation throws ValidationException before any database access, so a rejected specimen
		// leaves nothing behind.
		validate(specimen);

		Specimen entitySpecimen = null;
		try {
			// With an id, the stored entity is loaded and handed to the converter for update;
			// without one, null is passed and the converter produces a new entity. An unknown id
			// raises GREntityNotFoundException, which is reported as SPECIMENNOTFOUND.
			if (specimen.getId() != null) {
				entitySpecimen = specimenDAO.getSpecimenById(specimen.getId());
			}
			entitySpecimen = ServiceObjectToEntity.serviceObjectToEntitySpecimen(specimen, false, entitySpecimen);
			specimenDAO.saveUpdateSpecimen(entitySpecimen, userID);

			// this is being called to create a response which would tell the entire
			// specimen with readsets.
			Set<ConversionOptions> conversionOptions = new HashSet<ConversionOptions>();
			// The response conversion is told to skip both action data and organization data.
			conversionOptions.add(ConversionOptions.IGNORE_ACTIONS_CONVERSION);
			conversionOptions
					.add(ConversionOptions.IGNORE_ORGANIZATION_CONVERSION);

			savedSpecimen = EntityToServiceObject
					.specimenToServiceObjectSpecimen(entitySpecimen,
							conversionOptions);
		} catch (GRUniqueConstraintViolationException e) {
			logger.error("Failed to save Sample with exception", e);
			throw Util
					.getErrorCodeException(
							EConstant.SpecimenServiceExceptions.SPECIMEN_NAME_ALREADY_EXISTS
									.getValue(), logger, e);
		} catch (GRDatabaseException e) {
			logger.error("Failed to save workflow with exception", e);
			throw Util
					.getErrorCodeException(
							EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION
									.getValue(), logger, e);
		} catch (GREntityNotFoundException e) {
			logger.error(
					"GREntityNotFoundException occured while retrieving Specimen",
					e);
			throw Util
					.getErrorCodeException(
							EConstant.SpecimenServiceExceptions.SPECIMENNOTFOUND_ERROR_CODE
									.getValue(), logger, e);
		} catch (ErrorCodeException e) {
			// any error code exeption shall be propagated to the rest layer.
			throw e;
		}
		return savedSpecimen;
	}
	
	 /**
	   * Saves a demo sample: sets the creator reference, puts the sample
	   * in locked state and flags the entity as a demo sample.
	   *
	   * @param specimen
	   * @param userID
	   * @return always null
	   * @throws com.taldetec.ionreporter.mgc.services.exceptions.ErrorCodeException for business errors.
	   */
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	public com.taldetec.ionreporter.mgc.services.model.Specimen saveDemo(
			com.taldetec.ionreporter.mgc.services.model.Specimen specimen,
			String userID) {
		logger.info("Saving demo sample : " + specimen.getName());
		com.taldetec.ionreporter.mgc.services.model.Specimen savedSpecimen = null;

		com.taldetec.ionreporter.mgc.services.model.User u = new com.taldetec.ionreporter.mgc.services.model.User();
		u.setId(userID);
		specimen.setCreatedBy(u);
		specimen.setCreatedBy(null);
		specimen.setStatus(SpecimenStatus.LOCKED);

		Specimen entitySpecimen = null;
		// Unlike save, no validator runs here, and the REQUIRED propagation joins an existing
		// transaction rather than starting a new one.
		try {
			if (specimen.getId() != null) {
				entitySpecimen = specimenDAO.getSpecimenById(specimen.getId());
			}
			// The converter receives true where save passes false; as in save, the existing entity
			// is loaded first when the id is set.
			entitySpecimen = ServiceObjectToEntity.serviceObjectToEntitySpecimen(specimen, true, entitySpecimen);

			// Set on the entity after conversion, so the flag is present whatever the converter
			// copied.
			entitySpecimen.setDemoSpecimen(true);
			// save the sample
			specimenDAO.saveUpdateSpecimen(entitySpecimen, userID);

		} catch (GRUniqueConstraintViolationException e) {
			logger.error("Failed to save Sample with exception", e);
			throw Util
					.getErrorCodeException(
							EConstant.SpecimenServiceExceptions.SPECIMEN_NAME_ALREADY_EXISTS
									.getValue(), logger, e);
		} catch (GRDatabaseException e) {
			logger.error("Failed to save workflow with exception", e);
			throw Util
					.getErrorCodeException(
							EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION
									.getValue(), logger, e);
		} catch (GREntityNotFoundException e) {
			logger.error(
					"GREntityNotFoundException occured while retrieving Specimen",
					e);
			throw Util
					.getErrorCodeException(
							EConstant.SpecimenServiceExceptions.SPECIMENNOTFOUND_ERROR_CODE
									.getValue(), logger, e);
		} catch (ErrorCodeException e) {
			// any error code exeption shall be propagated to the rest layer.
			throw e;
		}
		return savedSpecimen;
	}

	 /**
     * This API is expected to validate the files by using the polling technique for valid
     * valid file status.
     * @param batchSpecimenFile
     * @return BatchSpecimenFile
     */ 
	public BatchSpecimenFile validateBatchSpecimenFile(BatchSpecimenFile batchSpecimenFile) {
		
		// Attribute names are looked up for the current requestor, not for a user passed in by the
		// caller.
		String userId=Util.getRequestor().getId();
		// Poll and error counts come from the MGC properties as strings, defaulting to "500" and
		// "50", and are passed unchanged to the polling helper.
		String pollPropertyKey = Util.getMGCProperties().getProperty("specimen.file.service.poll.count.int", "500");
		String errorCountKey = Util.getMGCProperties().getProperty("specimen.file.service.error.count.int", "50");
		IRFile irFile= fileTransferServiceHelper.pollStatusFileUploadForValidOrValidatingOrInvalid(batchSpecimenFile,pollPropertyKey,errorCountKey);
		// The CSV is read from the path stored on the IRFile that the poll returned, not from the
		// batch file object.
		File specimenCSVFile = new File(irFile.getFilePathWithFileName());
		try{
			// Handle any char encoding of the sample file
			String charEncoding=Util.getFileCharEncoding(specimenCSVFile.getAbsolutePath());
			logger.info("Char encoding : "+charEncoding);
			
			List<String> lAttribute=null;
			// When no encoding is detected, the header is read with the default reader.
			if(null==charEncoding)
			{
				lAttribute = Util.getCSVHeader(specimenCSVFile);
			}
			else
			{
				lAttribute = Util.getCSVHeader(specimenCSVFile,charEncoding);
			}
			List<String> fixedHeaders=new ArrayList<String>();
			if(lAttribute !=null && !lAttribute.isEmpty()){
				// Walks backwards so that remove(i) never shifts an index still to be visited.
				// Fixed headers move to fixedHeaders and the rest stay as attribute names. For
				// example, a header with the sample-name column, the file-path column and Gender
				// leaves only Gender to look up.
				for (int i = lAttribute.size()-1; i >-1; i--){
					String hea=lAttribute.get(i);
					if(Constants.ValidBatchSpecimentCSVHeaders.exists(hea)){
						fixedHeaders.add(hea);
						lAttribute.remove(i);
					}
				}
				
			}
				// Status is reset to VALID here whatever the poll returned, and each failing check
				// below lowers it to INVALID.
				irFile.setStatus(Constants.IRFileStatus.VALID.getValue());
				try{
					// Every remaining header must be a known attribute name for this user. The DAO
					// returns the names it found, and any shortfall marks the file invalid; for
					// example, Gender and Foo with only Gender known gives 1 against 2. A header
					// repeated in the file also makes the counts differ, because the returned set
					// holds it once.
					Set<String> dbAttributeName= attributeDAO.getNameFromDB(lAttribute,userId);
					if(dbAttributeName.size()!=lAttribute.size()){
						logger.error("Invalid Batch Specimen Header!!!");
						irFile.setStatus(Constants.IRFileStatus.INVALID.getValue());
					}
				}catch(GRDatabaseException e){
					logger.error("catch Invalid Batch Specimen Header!!!",e);
					irFile.setStatus(Constants.IRFileStatus.INVALID.getValue());
				}
				// The number of fixed headers found must equal the number of
				// ValidBatchSpecimentCSVHeaders constants, so a file lacking one of them, such as
				// one without a file path column, is INVALID.
				if(Constants.ValidBatchSpecimentCSVHeaders.values().length != fixedHeaders.size()){
					logger.error("Invalid Batch Specimen Header!!!");
					irFile.setStatus(Constants.IRFileStatus.INVALID.getValue());
				}
		}catch(IOException e){
			logger.error("catch The file format is invalid! Please check the header and try again");
			irFile.setStatus(Constants.IRFileStatus.INVALID.getValue());
		}
		try {
			// The resulting status is persisted; only a database failure at this step escapes, as
			// an error code.
			specimenDAO.saveOrUpdate(irFile);
		} catch (GRDatabaseException e) {
			logger.error("GRDatabaseException at saveOrUpdate",e);
			throw Util.getErrorCodeException(
					EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION
					.getValue(), logger, e);		}
		// The returned object is rebuilt from the IRFile, so its status reflects the checks above.
		batchSpecimenFile = EntityToServiceObject.irFileToServiceObjectBatchSpecimenFile(irFile);
		return batchSpecimenFile;
	}

	/**
	 * Runs the Spring validator through ValidationUtils and turns any field or global error into a
	 * ValidationException that carries the specimen and the binding result.
	 */
	private void validate(
			com.taldetec.ionreporter.mgc.services.model.Specimen specimen) {
		BeanPropertyBindingResult result = new BeanPropertyBindingResult(
				specimen, "specimen");

		ValidationUtils.invokeValidator(specimenValidator, specimen, result);
		if (result.hasErrors()) {
			throw new ValidationException(specimen, result);
		}
	}

	/**
	 * Read-only lookup of attribute definitions by name for a user, converted to service objects
	 * with the flag set to true. A null or empty DAO result gives an empty list, and a database
	 * error becomes GRDATABASE_EXCEPTION.
	 */
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	public List<Attribute> getAttributeByNames(List<String> attributeNames,
			String userId) {
		List<Attribute> attributes = new ArrayList<Attribute>();
		try {
			Set<AttributeMaster> entityAttributes = attributeDAO.getAttributes(
					attributeNames, userId);
			if (entityAttributes != null && !entityAttributes.isEmpty()) {
				for (AttributeMaster att : entityAttributes) {
					attributes
							.add(EntityToServiceObject
									.attributeMasterToServiceObjectAttribute(
											att, true));
				}
			}
			return attributes;
		} catch (GRDatabaseException e) {
			logger.error(e, e);
			throw Util
					.getErrorCodeException(
							EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION
									.getValue(), logger, e);
		}
	}

	/**
	 * True only if validateSpecimenFile returns without throwing. Any exception, including one
	 * raised by a null list in the log line, is logged and gives false.
	 */
	public boolean isValidFilePaths(List<String> filePaths) {
		boolean valid = false;
		try {
			logger.info("==============filePaths list==============="
					+ filePaths.toString());
			specimenValidator.validateSpecimenFile(
					filePaths, null);
			valid = true;
		} catch (Exception es) {
			logger.error(es, es);
		}
		return valid;
	}

	/**
	 * Converts an IRFile into a VCF service file. With an IRFile, it copies the id, name, length,
	 * creator, last modifier and their dates, and the path becomes the directory chain of the full
	 * file path; a user lookup that fails leaves only that user unset. Without an IRFile, only the
	 * name and the readset file's parent directory chain are set. The casts expect
	 * Util.getVCFSpecimenFileImplementation to return a VCFFile.
	 */
	private VcfSpecimenFile specimenReadsetToServiceObjectVCFSpecimenFile(
			File readsetFile, IRFile irFile, boolean skipAction) {
		logger.info("======inside specimenReadsetToServiceObjectVCFSpecimenFile================");
		VcfSpecimenFile vcfSpecimentFile = null;
		vcfSpecimentFile = Util.getVCFSpecimenFileImplementation();
		if (irFile != null) {
			vcfSpecimentFile.setId(irFile.getId());
			vcfSpecimentFile.setName(irFile.getFileName());
			// The UserDAO is fetched from the application context into a local variable, which
			// hides the injected field of the same name inside this block.
			UserDAO userDAO = ApplicationContextProvider
					.getApplicationContext().getBean(UserDAO.class);
			try {
				if (irFile.getCreatedBy() != null) {
					User user = userDAO.getUserById(irFile.getCreatedBy());
					vcfSpecimentFile
							.setCreatedBy(EntityToServiceObject
									.UserToServiceObjectUser(user, skipAction));
				}
				if (irFile.getUpdatedBy() != null) {
					User lastUpdatedByUser = userDAO.getUserById(irFile
							.getUpdatedBy());
					vcfSpecimentFile
							.setLastModifiedBy(EntityToServiceObject
									.UserToServiceObjectUser(lastUpdatedByUser,
											skipAction));
				}
			} catch (GRDatabaseException e) {
				logger.error(e.getMessage(), e);
			} catch (GREntityNotFoundException e) {
				logger.error(e.getMessage(), e);
			}
			// Dates are converted from java.util.Date to Joda date-times only when they are
			// present.
			if (irFile.getCreatedOn() != null) {
				vcfSpecimentFile.setCreatedOn(Util
						.getJodaDateTimeFromUtilDate(irFile.getCreatedOn()));
			}
			if (irFile.getUpdatedOn() != null) {
				vcfSpecimentFile.setLastModifiedOn(Util
						.getJodaDateTimeFromUtilDate(irFile.getUpdatedOn()));
			}

			((VCFFile) vcfSpecimentFile).setLength(irFile.getLength());
			logger.info("================Util.getLinkedHashSetOfDirectoriesForPath(irFile.getFilePathWithFileName())=================="
					+ Util.getLinkedHashSetOfDirectoriesForPath(irFile
							.getFilePathWithFileName()));
			((VCFFile) vcfSpecimentFile)
					.setPath(Util.getLinkedHashSetOfDirectoriesForPath(irFile
							.getFilePathWithFileName()));
		} else {
			logger.info("IRFile object for SpecimenReadSet is null");
			vcfSpecimentFile.setName(readsetFile.getName());
			((VCFFile) vcfSpecimentFile)
					.setPath(Util.getLinkedHashSetOfDirectoriesForPath(readsetFile
							.getParent()));
		}
		return vcfSpecimentFile;
	}

	/**
	 * Performs the same conversion as the VCF variant for any other readset file and produces the
	 * generic SpecimenFile implementation; the casts expect it to be a SpecimenFileImpl.
	 */
	private SpecimenFile specimenReadsetToServiceObjectSpecimenFile(
			File readsetFile, IRFile irFile, boolean skipAction) {
		SpecimenFile specimentFile = null;
		specimentFile = Util.getSpecimenFileImplementation();
		if (irFile != null) {
			specimentFile.setId(irFile.getId());
			specimentFile.setName(irFile.getFileName());
			UserDAO userDAO = ApplicationContextProvider
					.getApplicationContext().getBean(UserDAO.class);
			try {
				if (irFile.getCreatedBy() != null) {
					User user = userDAO.getUserById(irFile.getCreatedBy());
					specimentFile
							.setCreatedBy(EntityToServiceObject
									.UserToServiceObjectUser(user, skipAction));
				}
				if (irFile.getUpdatedBy() != null) {
					User lastUpdatedByUser = userDAO.getUserById(irFile
							.getUpdatedBy());
					specimentFile
							.setLastModifiedBy(EntityToServiceObject
									.UserToServiceObjectUser(lastUpdatedByUser,
											skipAction));
				}
			} catch (GRDatabaseException e) {
				logger.error(e.getMessage(), e);
			} catch (GREntityNotFoundException e) {
				logger.error(e.getMessage(), e);
			}

			if (irFile.getCreatedOn() != null) {
				specimentFile.setCreatedOn(Util
						.getJodaDateTimeFromUtilDate(irFile.getCreatedOn()));
			}
			if (irFile.getUpdatedOn() != null) {
				specimentFile.setLastModifiedOn(Util
						.getJodaDateTimeFromUtilDate(irFile.getUpdatedOn()));
			}

			((SpecimenFileImpl) specimentFile).setLength(irFile.getLength());
			// Util splits the full path, including the file name, into an ordered set of Directory
			// objects.
			LinkedHashSet<Directory> path = Util
					.getLinkedHashSetOfDirectoriesForPath(irFile
							.getFilePathWithFileName());
			((SpecimenFileImpl) specimentFile).setPath(path);
		} else {
			logger.info("IRFile object for SpecimenReadSet is null");
			specimentFile.setName(readsetFile.getName());
			((SpecimenFileImpl) specimentFile)
					.setPath(Util
							.getLinkedHashSetOfDirectoriesForPath(readsetFile
									.getParent()));
		}
		return specimentFile;
	}

	/**
	 * Chooses the VCF conversion when the readset file name ends in .vcf. The match is
	 * case-sensitive, so "a.VCF" takes the generic SpecimenFile branch.
	 */
	private SpecimenFile getFileObjectFromSpecimenReadset(File readsetFile,
			IRFile irFile, boolean skipAction) {
		logger.info("===========inside getFileObjectFromSpecimenReadset===================");
		logger.info("readsetFile = " + readsetFile.getAbsolutePath());
		SpecimenFile file = null;
		if (readsetFile.getName().endsWith(".vcf")) {
			file = (SpecimenFile) specimenReadsetToServiceObjectVCFSpecimenFile(readsetFile,
					irFile, skipAction);
		} else {
			file = specimenReadsetToServiceObjectSpecimenFile(readsetFile,
					irFile, skipAction);
		}
		return file;
	}

	/**
	 * Parses a batch specimen CSV into per-row results without saving any specimen. The user's
	 * organization name fixes the directory in which relative file paths are resolved. The
	 * uploaded file is polled, a VALIDATING status is promoted to VALID, and only a VALID file is
	 * read. Each data row becomes either a successful item holding a service specimen with its
	 * attributes and files, or a failed item holding the row number and error messages. A missing
	 * file id, a non-VALID file, database failures and I/O errors abort the whole call with an
	 * error code.
	 */
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)//this method calls methods which are annotated with REQUIRED
	public BatchSpecimenResult processBatchFile(BatchSpecimenFile batchSpecimenFile, String userId) {
		BatchSpecimenResult batchSpecimenResult = new BatchSpecimenResult();
		List<BatchResult.ItemSuccessfulResult<com.taldetec.ionreporter.mgc.services.model.Specimen>> successSpecimen = new ArrayList<BatchResult.ItemSuccessfulResult<com.taldetec.ionreporter.mgc.services.model.Specimen>>();
		List<BatchResult.ItemFailedResult<com.taldetec.ionreporter.mgc.services.model.Specimen>> failedSpecimen = new ArrayList<BatchResult.ItemFailedResult<com.taldetec.ionreporter.mgc.services.model.Specimen>>();
		List<BatchResult.ItemResult<com.taldetec.ionreporter.mgc.services.model.Specimen>> items = new ArrayList<BatchResult.ItemResult<com.taldetec.ionreporter.mgc.services.model.Specimen>>();
		List<String> lineErrors = null;
		int lineNumber = 0;
		Specimens specimens = new Specimens();
		String pollPropertyKey = Util.getMGCProperties().getProperty("specimen.file.service.poll.count.int", "500");
		String errorCountKey = Util.getMGCProperties().getProperty("specimen.file.service.error.count.int", "50");
		String orgName="";
		try {
			// A user without an organization leaves orgName empty, and the paths below then
			// resolve directly under the projects root.
			User user=userDAO.getUserById(userId);
			if(user.getOrganizationId()!=null)
			{
				UserGroup org1= userGroupDAO.getById(UserGroup.class,user.getOrganizationId());
				orgName=org1.getGroupName();
			}
		} catch (GRDatabaseException e2) {
			logger.error(e2,e2);
			 throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e2);
		} catch (GREntityNotFoundException e2) {
			logger.error(e2,e2);
			 throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRENTITY_NOTFOUND.getValue(), logger, e2);
		}
		
		// A null or blank file id is reported as UPLOADED_SPECIMEN_CSV_FILE_NOT_FOUND.
		if (batchSpecimenFile != null && batchSpecimenFile.getId() != null && !batchSpecimenFile.getId().trim().isEmpty()) {
			IRFile irFile = null;
			
			irFile = fileTransferServiceHelper.pollStatusFileUploadForValidOrValidatingOrInvalid(batchSpecimenFile, pollPropertyKey, errorCountKey);
			
			// A file still VALIDATING after polling is accepted as VALID and the change is saved.
			// A failed save is only logged, and the in-memory status still lets parsing go on.
			if (Constants.IRFileStatus.VALIDATING.getValue().equalsIgnoreCase(irFile.getStatus())) 
			{
				irFile.setStatus(Constants.IRFileStatus.VALID.getValue());
				try {
					irFileDAO.saveOrUpdate(irFile);
				} catch (GRDatabaseException e) {
					logger.error("Error while updating irFile entry");
				}
			}
			
			// Any other status, such as INVALID, ends in UPLOADED_SPECIMEN_CSV_FILE_NOT_VALID.
			if (Constants.IRFileStatus.VALID.getValue().equalsIgnoreCase(irFile.getStatus())) {
				File csvFile = new File(irFile.getFilePathWithFileName());
				String charEncoding=Util.getFileCharEncoding(csvFile.getAbsolutePath());
				logger.info("Char encoading : "+charEncoding);
				List<String> headers = null;
				int csvFileSize = 0;
				try {
					if(null!=charEncoding)
					{
						headers = Util.getCSVHeader(csvFile,charEncoding);
					}
					else
					{
						headers = Util.getCSVHeader(csvFile);
					}
					// With no headers or no data rows, the result is returned without setResults
					// ever being called.
					if (headers != null && !headers.isEmpty()) {
						List<Map<String, String>> csvData =null;
						if(null!=charEncoding)
						{
							csvData = Util.readEncodedCSVFile(csvFile, charEncoding);
						}
						else
						{
							csvData = Util.readCSVFile(csvFile);
						}
						if (csvData != null && !csvData.isEmpty()) {
							// The header-to-attribute mapping is computed once per file. Headers
							// that are neither fixed nor known attributes are absent from it, and
							// their cells are ignored.
							Map<String, Attribute> headerAttribute = getHeaderAttribute(headers, userId);
							for (Map<String, String> data : csvData) {
								StringBuffer lineContents = new StringBuffer();
								// Errors are collected per row, so each failed item lists only
								// that row's messages.
								lineErrors = new ArrayList<String>();
								csvFileSize = csvData.size(); 
									com.taldetec.ionreporter.mgc.services.model.Specimen sp = new com.taldetec.ionreporter.mgc.services.model.Specimen();
									Set<com.taldetec.ionreporter.mgc.services.model.SpecimenAttribute> spas = new LinkedHashSet<com.taldetec.ionreporter.mgc.services.model.SpecimenAttribute>();
									Set<SpecimenFile> spFiles = new LinkedHashSet<SpecimenFile>();
	
									// An invalid attribute value or file path stops reading the rest of the row
									for (String h : headers) {
										// A header missing from the row map yields null. The
										// checks below handle null like an empty cell, except for
										// plain attributes, which store it as is.
										String value = data.get(h);
										String spValue = null;
										if (headerAttribute.containsKey(h)) 
										{
											Attribute a = headerAttribute.get(h);
											// List-of-values cells must match a vocabulary term,
											// ignoring case, and are stored in the term's
											// spelling; an empty cell adds neither an attribute
											// nor an error.
											if (AttributeType.LOV.equals(a.getType())) 
											{
												if (value != null && !value.trim().isEmpty()) {
													spValue = getValidVocabDetailString( a.getControlledVocabulary(), value);
													if (spValue != null) {
														com.taldetec.ionreporter.mgc.services.model.SpecimenAttribute spa = new com.taldetec.ionreporter.mgc.services.model.SpecimenAttribute(a, sp);
														spa.setValue(spValue);
														spas.add(spa);
													} else {
														String error = Util.getMessage(EConstant.AttributeException.INVALID_ATTRIBUTE_VALUE.getValue(), null, null);
														logger.error("null vocab detail string: " + error);
														if (null != error) {
															lineErrors.add(error);
														}
														// This break leaves the header loop, so columns
														// after a bad value are not read and add no errors
														// to this row.
														break;
													}
												}
											} else if (AttributeType.BOOLEAN.equals(a.getType())) 
											{
												if (value != null && !value.trim().isEmpty()) {
													// Boolean cells are lower-cased and then accept
													// true, false, 0 or 1, so "TRUE" becomes "true" and
													// "1" becomes "true"; anything else is an invalid
													// value.
													value = value.toLowerCase();
													spValue = getValidBooleanString(value);
													if (spValue != null) {
														com.taldetec.ionreporter.mgc.services.model.SpecimenAttribute spa = new com.taldetec.ionreporter.mgc.services.model.SpecimenAttribute(a, sp);
														spa.setValue(spValue);
														spas.add(spa);
													} else {
														String error = Util.getMessage(EConstant.AttributeException.INVALID_ATTRIBUTE_VALUE.getValue(), null, null);
														logger.error("null vocab detail string: " + error);
														if (null != error) {
															lineErrors.add(error);
														}
														break;
													}
												}
											} else 
											{
												// Other attribute types are stored as given, with no
												// check, even when the value is empty or missing.
												com.taldetec.ionreporter.mgc.services.model.SpecimenAttribute spa = new com.taldetec.ionreporter.mgc.services.model.SpecimenAttribute(a, sp);
												spa.setValue(value);
												spas.add(spa);
											}
										} else if (Constants.ValidBatchSpecimentCSVHeaders.SAMPLE_NAME.getValue().equalsIgnoreCase(h)) 
										{
											// An empty sample name records an error but does not
											// break, unlike the other failures. Later columns are
											// therefore still checked and can add more errors to
											// the same row.
											if (value != null && !value.isEmpty()) {
												sp.setName(value);
											} 
											else 
											{
												String error = Util.getMessage(EConstant.SpecimenServiceExceptions.SPECIMEN_NAME_NULL.getValue(), null, null);
												logger.error("null specimen name : " + error);
	
												if (null != error) {
													lineErrors.add(error);
												}
											}
										} else if (Constants.ValidBatchSpecimentCSVHeaders.FILE_PATH.getValue().equalsIgnoreCase(h)) {
											if (value != null && !value.isEmpty()) {
												String[] readFiles = null;
												// Several files in one cell are separated by
												// semicolons, so "run1/a.bam;run1/b.bam" gives two
												// entries. A cell of only ";" splits to an empty
												// array and takes the SPECIMEN_FILE_NULL branch
												// below.
												readFiles = value.split(";");
												
												
												if (readFiles != null && readFiles.length > 0) {
													List<String> trimmedPath = getTrimmedFilePaths(readFiles,orgName);
													
													// When every entry points outside the organization
													// directory, the list is empty and the column is
													// skipped without an error, so the row can succeed
													// with no files.
													if(trimmedPath==null || trimmedPath.isEmpty()){
														continue;
													}
													
													// The validator checks the whole list at once. A
													// rejection marks the row with INVALID_SPECIMEN_FILE
													// and stops reading its columns.
													if (isValidFilePaths(trimmedPath)) {
														logger.info("=================inside isValidFilePaths==============");
														for (String readFile : trimmedPath) {
																logger.info("==========readFile================= :" + readFile);
																File f = new File(readFile);
																logger.info("===========file exists====================");
																Map<String, Object> parameters = new HashMap<String, Object>();
																// toRealPath resolves the parent directory against
																// the filesystem and throws IOException if it does
																// not exist. That exception is caught only by the
																// outer handler, which aborts the whole batch with
																// FATAL_ERROR instead of failing just this row.
																Path path1 = Paths
																		.get(f.getParent());
																String filePath = path1
																		.toRealPath()
																		.toString();
																logger.info("=============filePath f.getParent()==================="
																		+ f.getParent());
																logger.info("=============filepath converted==="
																		+ filePath);
																parameters
																		.put("filePath",
																				filePath);
																logger.info("===============f.getName()============="
																		+ f.getName());
																parameters
																		.put("fileName",
																				f.getName());
																try {
	
																	// The IRFile is matched on the resolved parent path
																	// and the bare file name; when several entries
																	// match, the first in the DAO's order is used.
																	List<IRFile> irFiles = irFileDAO
																			.getList(
																					IRFile.class,
																					parameters);
	
																	if (irFiles != null && !irFiles.isEmpty()) {
																		logger.info("===========list of irFiles is not empty===========");
	
																		IRFile readsetIRFile = irFiles
																				.get(0);
																		logger.info("=readsetIRFile=================:"
																				+ readsetIRFile
																						.getFileName());
																		SpecimenFile spFile = getFileObjectFromSpecimenReadset(
																				f,
																				readsetIRFile,
																				true);
																		if (spFile != null) {
																			spFiles.add(spFile);
																		} else {
																			String error = Util.getMessage(EConstant.SpecimenServiceExceptions.INVALID_SPECIMEN_FILE.getValue(), null, null);
																			logger.error("Error while creating SpecimenFile : "
																					+ error);
																			if (null != error) {
																				lineErrors.add(error);
																			}
																			// The breaks inside this inner loop leave only the
																			// loop over the cell's files, so the remaining
																			// columns of the row are still processed after the
																			// error is recorded.
																			break;
																		}
																	} else 
																	{
																		String error = Util.getMessage(EConstant.SpecimenServiceExceptions.INVALID_SPECIMEN_FILE.getValue(), null, null);
																		logger.error("Specimen file entry not found in IRFile : "
																				+ error);
																		if (null != error) {
																			lineErrors.add(error);
																		}
																		break;
																	}
	
																} catch (HibernateException he) {
																	logger.error(he,
																			he);
																	String error = Util.getMessage(EConstant.SpecimenServiceExceptions.INVALID_SPECIMEN_FILE.getValue(), null, null);
																	if (null != error) {
																		lineErrors.add(error);
																	}
																	break;
																}
	
															}
													} 
													else 
													{
														String error = Util.getMessage(EConstant.SpecimenServiceExceptions.INVALID_SPECIMEN_FILE.getValue(), null, null);
														logger.error("specimen file path is not valid : " + error);
														if (null != error) {
															lineErrors.add(error);
														}
														// From here on, the breaks leave the header loop
														// itself.
														break;
													}
												} 
												else 
												{
													String error = Util.getMessage(EConstant.SpecimenServiceExceptions.SPECIMEN_FILE_NULL.getValue(), null, null);
													logger.error("null specimen file : " + error);
													if (null != error) {
														lineErrors.add(error);
													}
													break;
												}
											} 
											else 
											{
												String error = Util.getMessage(EConstant.SpecimenServiceExceptions.SPECIMEN_FILE_NULL.getValue(), null, null);
												logger.error("null specimen file : " + error);
												if (null != error) {
													lineErrors.add(error);
												}
												break;
											}
										}
									}
									logger.info("===========csvFileSize==========="+ csvFileSize);
									// lineNumber counts data rows from zero and advances for every
									// row, so the third data row is reported as 2 whether or not
									// earlier rows failed.
									if (lineErrors != null && !lineErrors.isEmpty()) 
									{
										logger.info("lineErrors size " + lineErrors.size());
										logger.info("line number " + lineNumber);
										logger.info("line content " + lineContents.toString());
										BatchResult.Error error = BatchResult.Error.build(lineNumber,
												lineContents.toString(),
												lineErrors);
	
										BatchResult.ItemFailedResult<com.taldetec.ionreporter.mgc.services.model.Specimen> itemFailedResult = new BatchResult.ItemFailedResult<com.taldetec.ionreporter.mgc.services.model.Specimen>(
												error);
										failedSpecimen.add(itemFailedResult);
									} 
									else 
									{	sp.setAttributes(spas);
										sp.setFiles(spFiles);
										BatchResult.ItemSuccessfulResult<com.taldetec.ionreporter.mgc.services.model.Specimen> itemSuccessfulResult 
											= new BatchResult.ItemSuccessfulResult<com.taldetec.ionreporter.mgc.services.model.Specimen>(sp);
										successSpecimen.add(itemSuccessfulResult);
										specimens.add(sp);
									}
									lineNumber++;
								}
	
							// Successful items are listed before failed ones, so the results are
							// not in file order.
							items.addAll(successSpecimen);
							items.addAll(failedSpecimen);
							batchSpecimenResult.setResults(items);
	
						}
					}
				} catch (IOException e1) {
					logger.error(e1, e1);
					throw Util
							.getErrorCodeException(
									EConstant.GenericCodeExcpetion.FATAL_ERROR
											.getValue(), logger, e1);
				}

			}
			else
			{
				throw Util
						.getErrorCodeException(
								EConstant.SpecimenServiceExceptions.UPLOADED_SPECIMEN_CSV_FILE_NOT_VALID
										.getValue(), logger, null);
			}
		}
		else
		{
			throw Util
					.getErrorCodeException(
							EConstant.SpecimenServiceExceptions.UPLOADED_SPECIMEN_CSV_FILE_NOT_FOUND
									.getValue(), logger, null);
		}
		return batchSpecimenResult;
	}

	/**
	 * Parses a batch specimen CSV into service specimens and returns only the valid rows. The
	 * optional trailing flag marks a demo import: the IRFile is then loaded directly by id instead
	 * of being polled, and file paths skip the validator. Invalid rows are dropped silently, with
	 * only a log counter. If no row survives, or the file is not VALID,
	 * UPLOADED_SPECIMEN_CSV_FILE_NOT_VALID is thrown; a missing id gives NOT_FOUND.
	 */
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	public Specimens process(BatchSpecimenFile batchSpecimenFile, String userId, boolean... isDemoSamples)
	{
		boolean isDemoSampleImport=false;
		if(isDemoSamples!=null && isDemoSamples.length>0)
		{
			isDemoSampleImport=isDemoSamples[0];
		}
		Specimens specimens = new Specimens();
		String pollPropertyKey = Util.getMGCProperties().getProperty("specimen.file.service.poll.count.int", "500");
		String errorCountKey = Util.getMGCProperties().getProperty("specimen.file.service.error.count.int", "50");
		String orgName="";
		try {
			User user=userDAO.getUserById(userId);
			if(user.getOrganizationId()!=null)
			{
				UserGroup org1= userGroupDAO.getById(UserGroup.class,user.getOrganizationId());
				orgName=org1.getGroupName();
			}
		} catch (GRDatabaseException e2) {
			logger.error(e2,e2);
			 throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e2);
		} catch (GREntityNotFoundException e2) {
			logger.error(e2,e2);
			 throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRENTITY_NOTFOUND.getValue(), logger, e2);
		}
		
		if (batchSpecimenFile != null && batchSpecimenFile.getId() != null && !batchSpecimenFile.getId().trim().isEmpty()) {
			IRFile irFile = null;
			if(isDemoSampleImport)
			{
				// Demo import reads the IRFile entry directly instead of polling
				try 
				{
					// The entry is used as stored, without the VALIDATING promotion, so a demo
					// entry must already carry VALID status, as importDemoSample gives it.
					irFile=irFileDAO.getIRFileById(batchSpecimenFile.getId());
				} catch (GRDatabaseException e) {
					logger.error(e,e);
					throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
				} catch (GREntityNotFoundException e) {
					logger.error(e,e);
					throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRENTITY_NOTFOUND.getValue(), logger, e);
				}
			}
			else
			{
				// Non-demo imports poll and then promote VALIDATING to VALID, as processBatchFile
				// does.
				irFile = fileTransferServiceHelper.pollStatusFileUploadForValidOrValidatingOrInvalid(batchSpecimenFile, pollPropertyKey, errorCountKey);
				if (Constants.IRFileStatus.VALIDATING.getValue().equalsIgnoreCase(irFile.getStatus())) 
				{
					irFile.setStatus(Constants.IRFileStatus.VALID.getValue());
					try {
						irFileDAO.saveOrUpdate(irFile);
					} catch (GRDatabaseException e) {
						logger.error("Error while updating irFile entry");
					}
				}
			}
			if (Constants.IRFileStatus.VALID.getValue().equalsIgnoreCase(irFile.getStatus())) {
				File csvFile = new File(irFile.getFilePathWithFileName());
				// Handle any char encoding of the sample file
				String charEncoding=Util.getFileCharEncoding(csvFile.getAbsolutePath());
				logger.info("Char encoading : "+charEncoding);
				List<String> headers = null;
				// count tallies rejection events across the whole file and is only logged. An
				// empty sample name followed by a bad value adds two for a single row.
				int count=0;
				int csvFileSize = 0;
				try {
					if(null!=charEncoding)
						{
							headers = Util.getCSVHeader(csvFile,charEncoding);
						}
						else
						{
							headers = Util.getCSVHeader(csvFile);
						}
					if (headers != null && !headers.isEmpty()) {
						List<Map<String, String>> csvData =null;
						if(null!=charEncoding)
						{
							csvData = Util.readEncodedCSVFile(csvFile, charEncoding);
						}
						else
						{
							csvData = Util.readCSVFile(csvFile);
						}
						if (csvData != null && !csvData.isEmpty()) {
							Map<String, Attribute> headerAttribute = getHeaderAttribute(headers, userId);
							for (Map<String, String> data : csvData) {
								
								csvFileSize = csvData.size(); 
								// invalidData marks the row to be dropped; once set, it is never
								// cleared for that row.
								boolean invalidData = false;
								com.taldetec.ionreporter.mgc.services.model.Specimen sp = new com.taldetec.ionreporter.mgc.services.model.Specimen();
								Set<com.taldetec.ionreporter.mgc.services.model.SpecimenAttribute> spas = new LinkedHashSet<com.taldetec.ionreporter.mgc.services.model.SpecimenAttribute>();
								Set<SpecimenFile> spFiles = new LinkedHashSet<SpecimenFile>();
								// An invalid attribute value or file path stops reading the rest of the row
								for (String h : headers) {
									String value = data.get(h);
									String spValue = null;
									if (headerAttribute.containsKey(h)) 
									{
										
										Attribute a = headerAttribute.get(h);
										if (AttributeType.LOV.equals(a.getType())) 
										{
											if (value != null && !value.trim().isEmpty()) 
											{
												spValue = getValidVocabDetailString(a.getControlledVocabulary(),value);
												if (spValue != null) 
												{
													com.taldetec.ionreporter.mgc.services.model.SpecimenAttribute spa = new com.taldetec.ionreporter.mgc.services.model.SpecimenAttribute(a,sp);
													spa.setValue(spValue);
													spas.add(spa);
												}
												else 
												{
													// A bad value stops reading the row, and the row is
													// discarded.
													invalidData=true;
													count++;
													break;
												}
											}
											}else if (AttributeType.BOOLEAN.equals(a.getType())){
												if (value != null && !value.trim().isEmpty()) {
													value = value.toLowerCase();
													
													spValue = getValidBooleanString(value);
													if (spValue != null) {
														com.taldetec.ionreporter.mgc.services.model.SpecimenAttribute spa = new com.taldetec.ionreporter.mgc.services.model.SpecimenAttribute(a, sp);
														spa.setValue(spValue);
														spas.add(spa);
													} else {
														invalidData=true;
														count++;
														break;
													}
												}
											} 
											else 
											{
												com.taldetec.ionreporter.mgc.services.model.SpecimenAttribute spa = new com.taldetec.ionreporter.mgc.services.model.SpecimenAttribute(
														a, sp);
												spa.setValue(value);
												spas.add(spa);
											}
										}
										else if (Constants.ValidBatchSpecimentCSVHeaders.SAMPLE_NAME
												.getValue() 
												.equalsIgnoreCase(h)) 
												{
														if (value != null && !value.isEmpty()) 
														{
															sp.setName(value);
														} else {
															// An empty sample name marks the row invalid without
															// stopping the header loop.
															invalidData=true;
															count++;
														}
												}
										else if (Constants.ValidBatchSpecimentCSVHeaders.FILE_PATH
												.getValue()
												.equalsIgnoreCase(h)) 
										{
											if (value != null && !value.isEmpty()) {
												String[] readFiles = null;
												readFiles = value.split(";");
												if (readFiles != null && readFiles.length > 0) 
												{
													
													List<String> trimmedPath = getTrimmedFilePaths(readFiles,orgName);
													
													if(trimmedPath==null || trimmedPath.isEmpty()){
														// As in processBatchFile, a cell whose every entry
														// lies outside the organization directory is skipped
														// and does not make the row invalid.
														continue;
													}
													// Demo imports skip isValidFilePaths; all other
													// imports check the whole list first.
													if(isDemoSampleImport || isValidFilePaths(trimmedPath)) 
													{
														logger.info("=================inside isValidFilePaths==============");
														for (String readFile : trimmedPath) 
														{
															
																logger.info("==========readFile================= :" +readFile);
																File f = new File(readFile);
																logger.info("===========file exists====================");
																Map<String, Object> parameters = new HashMap<String, Object>();
																Path path1 = Paths.get(f.getParent());
																// As in processBatchFile, a missing parent directory
																// throws IOException here and aborts the file with
																// FATAL_ERROR.
																String filePath = path1.toRealPath().toString();
																logger.info("=============filePath f.getParent()===================" + f.getParent());
																logger.info("=============filepath converted==="+ filePath);
																parameters.put("filePath",filePath);
																logger.info("===============f.getName()=============" + f.getName());
																parameters.put("fileName",f.getName());
																try {
	
																	List<IRFile> irFiles = irFileDAO.getList(IRFile.class, parameters);
	
																	if (irFiles != null && !irFiles.isEmpty()) {
																		logger.info("===========list of irFiles is not empty===========");
																		IRFile readsetIRFile = irFiles.get(0);
																		logger.info("=readsetIRFile=================:"+ readsetIRFile.getFileName());
																		SpecimenFile spFile = getFileObjectFromSpecimenReadset(f,readsetIRFile, true);
																		if (spFile != null) {
																			spFiles.add(spFile);
																		} else {
																			invalidData=true;
																			count++;
																			// These breaks leave only the loop over the cell's
																			// files; the row is already marked invalid and will
																			// be dropped.
																			break;
																		}
																	} else {
																		invalidData=true;
																		count++;
																		break;
																	}
																} catch (HibernateException he) {
																	logger.error(he, he);
																	invalidData=true;
																	count++;
																	break;
																}
															}
														}
														else 
														{
															invalidData=true;
															count++;
															break;
														}
													} 
													else 
													{
														invalidData=true;
														count++;
														break;
													}
											} 
											else 
											{
												invalidData=true;
												count++;
												break;
											}
									}
								}
								logger.info("=============invalidData=============="+invalidData);
								logger.info("===========csvFileSize==========="+csvFileSize);
								logger.info("========count==============="+count);
								// Only rows with no failure are added; rejected rows leave no
								// trace in the result.
								if (!invalidData) {
									sp.setAttributes(spas);
									sp.setFiles(spFiles);
									specimens.add(sp);
								}
							}
						}
					}
				} catch (IOException e1) {
					logger.error(e1, e1);
					throw Util
							.getErrorCodeException(
									EConstant.GenericCodeExcpetion.FATAL_ERROR
											.getValue(), logger, e1);
				}
			
			// This also covers a file with no headers or no data rows, because nothing was added
			// in those cases.
			if(specimens.isEmpty())
			{
				logger.info("not a single row is valid");
				throw Util
				.getErrorCodeException(
						EConstant.SpecimenServiceExceptions.UPLOADED_SPECIMEN_CSV_FILE_NOT_VALID
								.getValue(), logger, null);
			}
			return specimens;
		}else
		{
			// A polled or loaded file whose status is not VALID ends here.
			throw Util
			.getErrorCodeException(
					EConstant.SpecimenServiceExceptions.UPLOADED_SPECIMEN_CSV_FILE_NOT_VALID
							.getValue(), logger, null);
		}
		}
		else
		{
		throw Util
		.getErrorCodeException(
				EConstant.SpecimenServiceExceptions.UPLOADED_SPECIMEN_CSV_FILE_NOT_FOUND
						.getValue(), logger, null);
		}
	}

	/**
	 * Maps each non-fixed header to its attribute definition. The caller's list is copied so that
	 * its header list is left untouched. Fixed headers are removed walking backwards, the rest are
	 * looked up for the user, and each header is paired with the first attribute whose name
	 * matches ignoring case. Keys keep the header's spelling, so a "gender" column matched to the
	 * Gender attribute is stored under "gender", the same key the row maps use.
	 */
	private Map<String, Attribute> getHeaderAttribute(List<String> headersO, String userId) {
		List<String> headers=new ArrayList<String>(headersO);
		Map<String, Attribute> headerAttributes = new HashMap<String, Attribute>();
		for (int i = headers.size()-1; i > -1; i--) 
		{
			
			if (Constants.ValidBatchSpecimentCSVHeaders.exists(headers.get(i))) 
			{
				headers.remove(i);
			}
		}
		List<Attribute> attributes = getAttributeByNames(headers, userId);
		
		if (!attributes.isEmpty()) 
		{
			for (String header : headers) 
			{
				for (Attribute att : attributes) 
				{
					if (header.equalsIgnoreCase(att.getName())) 
					{
						headerAttributes.put(header, att);
						break;
					}
				}
			}
		}
		return headerAttributes;
	}

	/**
	 * Returns the first term whose value equals the input, ignoring case, in the term's own
	 * spelling, so "tumor" against a "Tumor" term gives "Tumor". A missing vocabulary, no terms or
	 * no match gives null, which the callers treat as an invalid value.
	 */
	private String getValidVocabDetailString(com.taldetec.ionreporter.mgc.services.model.ControlledVocabulary cv,
			String vocabDetail) {
		if (cv != null) {
			List<ControlledVocabularyTerm> vocabularyDetails = cv.getTerms();
			if (vocabularyDetails != null && !vocabularyDetails.isEmpty()) {
				for (ControlledVocabularyTerm vd : vocabularyDetails) {
					if (vd.getFieldValue().equalsIgnoreCase(vocabDetail)) {
						return vd.getFieldValue();
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Accepts true, false, 0 and 1. The first two are returned as given, and the callers
	 * lower-case the value first; "0" maps to "false" and "1" to "true". Anything else, such as
	 * "yes", or null gives null.
	 */
	private String getValidBooleanString(String value) {
		if(value!=null){
			if(value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false") ){
				return value;
			}else if (value.equalsIgnoreCase("0") || value.equalsIgnoreCase("1")){
				if(value.equalsIgnoreCase("0"))
					return "false";
				else 
					return "true";
			}
		}
		return null;
	}
	
	
	
	
	
	
	 /**
     * This API is expected to import a demo sample.
     */
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
    public void importDemoSample(String userID)
    {
    	// Registers the bundled demo CSV as a VALID IRFile so that process can read it by id in
    	// demo mode. It then saves every parsed row with saveDemo and deletes the temporary IRFile
    	// entry. The delete is reached only when parsing and all saves finish without an
    	// exception.
    	File sampleFile = new File(VersionConstant.DEMO_SAMPLE_BATCH_SPECIMEN_FILE_NAME);
		IRFile irFile = new IRFile();
		irFile.setFileName(sampleFile.getName());
		irFile.setFilePath(sampleFile.getParent());
		irFile.setLength(sampleFile.length());
		irFile.setMediaType("CSV");
		irFile.setOperationType("UPLOAD");
		irFile.setStatus(Constants.IRFileStatus.VALID.getValue());
		try {
			logger.info("Saving IRFile in db with name" +irFile.getFileName() );
			irFileDAO.saveOrUpdateIRFile(irFile, userID);
			logger.info("IRFileSaved with id " + irFile.getId());
		} catch (GRDatabaseException e) {
			logger.error(e,e);
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
		} catch (GREntityNotFoundException e) {
			logger.error(e,e);
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRENTITY_NOTFOUND.getValue(), logger, e);
		}
		// Only the id and length are set, because demo mode reads the IRFile by id and never
		// polls.
		BatchSpecimenFileImpl batchSpecimenFile = new BatchSpecimenFileImpl(); 
		batchSpecimenFile.setId(irFile.getId());
		batchSpecimenFile.setLength(irFile.getLength());
		// true selects demo mode, which skips both polling and path validation.
		Specimens specimens = process(batchSpecimenFile, userID,true); 
		if(specimens!=null && ! specimens.isEmpty()){
			for (com.taldetec.ionreporter.mgc.services.model.Specimen sp : specimens) {
				logger.info("Saving spceimen : " + sp.getName());
				saveDemo(sp, userID);
			}	
		}
		try {
			irFileDAO.delete(irFile);
		} catch (GRDatabaseException e) {
			logger.error(e,e);
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
		}
    	
    }


	/**
	 * Turns relative file entries into absolute paths under the organization directory, trimming
	 * each one. Entries that resolve outside it are logged and dropped. For example,
	 * "../Other/x.bam" under "/projects/My_Lab" normalizes to "/projects/Other/x.bam" and is
	 * skipped.
	 */
	private ArrayList<String> getTrimmedFilePaths(String[] readFiles,String organizationName){
		ArrayList<String> updatedreadFiles = new ArrayList<String>();
		String orgDirectory =getOganizationDirectory(organizationName);
		for(String readFile :readFiles){
			logger.info("Relative readset file directory : "+ readFile);
			readFile = orgDirectory + File.separator + readFile.trim();
			logger.info("Absolute readset file directory : "+ readFile);
			if(!isInsideDirectory(orgDirectory, readFile)){
				logger.error("Readset file path is outside the organization directory : "+ readFile);
				continue;
			}
			if(!readFile.isEmpty()){
				updatedreadFiles.add(readFile);
			}
		}
		return updatedreadFiles;
	}

	/**
	 * Both paths are made absolute and normalized, which removes "." and ".." segments lexically
	 * without following symbolic links. Path.startsWith compares whole name elements, so
	 * "/projects/Lab2/x" is not inside "/projects/Lab". A path that cannot be parsed counts as
	 * outside.
	 */
	private boolean isInsideDirectory(String baseDirectory, String filePath) {
		try {
			Path base = Paths.get(baseDirectory).toAbsolutePath().normalize();
			Path target = Paths.get(filePath).toAbsolutePath().normalize();
			return target.startsWith(base);
		} catch (InvalidPathException e) {
			logger.error(e, e);
			return false;
		}
	}

	/**
	 * Reads the server property file on every call and appends the organization name with spaces
	 * turned into underscores. For example, "My Lab" under a projects root of "/projects" gives
	 * "/projects/My_Lab".
	 */
	private String getOganizationDirectory(String organizationName) {
		Properties serverProp=VersionConstant.fetchConfig(VersionConstant.SERVER_PROPERTY_FILE_NAME);
		return serverProp
				.getProperty("lifescope.projects") + File.separator + organizationName.replaceAll(" ","_");

	}

	/**
	 * Rejects a sample that is part of a running analysis by throwing
	 * SPECIMEN_FILE_IN_USE_BY_RUNNING_ANALYSISD when its id is in the supplied set; a null set
	 * means no check is made.
	 */
	public void checkAnalysisRunningOnSpecimen(
			com.taldetec.ionreporter.mgc.services.model.Specimen sample,
			Set<String> specimenIdsInRunningState
		) {

		logger.info("Entering in checkAnalysisRunningOnSpecimen");
		logger.info("Check if any of the referenced specimen is contained in the list of running analysis's sample.");

		if(null != specimenIdsInRunningState  && specimenIdsInRunningState.contains(sample.getId()) ){
			throw Util
			.getErrorCodeException(
					EConstant.SpecimenServiceExceptions.SPECIMEN_FILE_IN_USE_BY_RUNNING_ANALYSISD
							.getValue(), logger, null);
		}
	}
	
	 /**
	  * Collects readsets of the given specimens by calling specimenDAO.getSpecimenUsingReadsetFile
	  * with each readset's path and the full id set; only readsets for which it returns false are
	  * kept. A database error maps to GRDATABASE_EXCEPTION, and any other failure, such as an
	  * unknown specimen id, maps to FATAL_ERROR. A null id set returns an empty set.
	  */
	 public Set<SpecimenReadset> getReadSetsTobeDeleted(Set<String> specimenIds){
		 logger.info("getReadSetsTobeDeleted method started");
		 Set<SpecimenReadset> readsetsTobeDeleted = new HashSet<SpecimenReadset>();
		 try{
		 if(null != specimenIds){
			for(String specimenId: specimenIds){
				logger.info("Specimen Id in getReadSetsTobeDeleted :" + specimenId);
				Specimen entitySpecimen = specimenDAO.getSpecimenById(specimenId);
				for(SpecimenReadset readset : entitySpecimen.getReadsetLI()){
					boolean isReadSetUsedInOtherSample = specimenDAO.getSpecimenUsingReadsetFile(readset.getFilePath(), specimenIds);
					logger.info("IS READSET USED IN OTHER SAMPLE :: " + isReadSetUsedInOtherSample);
					if(!isReadSetUsedInOtherSample){
						// readset is not used in other samples, mark it for deletion
						readsetsTobeDeleted.add(readset);
					}
				}
			}
		 }
		 
		 }catch (GRDatabaseException e) {
			logger.error(e,e);
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
		} catch(Exception e){
			logger.error(e,e);
			throw Util
			.getErrorCodeException(
					EConstant.SpecimenServiceExceptions.FATAL_ERROR
							.getValue(), logger, e);
		}
		 logger.info("getReadSetsTobeDeleted method endeds with readsetsTobeDeleted size :" + readsetsTobeDeleted.size());
		return readsetsTobeDeleted;
		 
	 }
	 
	/**
	 * Read-only delegation to EntityToServiceObject for the ids of specimens in the given
	 * container statuses. Hibernate failures, database failures and any other failure are each
	 * mapped to their own error code.
	 */
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	public Set<String> getAnalysisRunningOnSpecimenIdsSet(
			String[] containerStatus) {
		
		logger.info("getAnalysisRunningOnSpecimenIdsSet() API starts");
		Set<String> specimenIdsInRunningState = null;
		try {
		 specimenIdsInRunningState = EntityToServiceObject.getSpecimensIdsForContainerStatus(containerStatus);
		 return specimenIdsInRunningState;
		 } catch (HibernateException e) {
	    	logger.error(e,e);
	        throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.HIBERNATE_EXCEPTION.getValue(), logger, e);
	    } catch (GRDatabaseException e) {
			logger.error(e,e);
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
		} catch(Exception e){
			logger.error(e,e);
			throw Util
			.getErrorCodeException(
					EConstant.SpecimenServiceExceptions.FATAL_ERROR
							.getValue(), logger, e);
		}
    
    }
	
	
	/**
	 * Builds a storage client from the configuration file, scoped by the organization's group name
	 * and the user name; the configuration is re-read on every call.
	 */
	public EasyStorage getEZStorgaeObject(User user) throws GRDatabaseException, GREntityNotFoundException{
		logger.info("Creating a EZSConfig object");
		EZSConfig cfg = EZSConfig.fromFile();
		logger.info("Creating a EZStorageFactory object");
		EZStorageFactory factory = EZStorageFactory.getFactory(cfg);
		logger.info("Passing the Parameter to EZStorageFactory, Organization Id :: " + user.getOrganizationId() + " userName :: " + user.getUserName());
		
		UserGroup org1= userGroupDAO.getGroupById(user.getOrganizationId());
		
		factory.setOrganizationName(org1.getGroupName());
		factory.setUserName(user.getUserName());
		logger.info("Creating a EasyStorage object");
		EasyStorage storage = factory.getStorage();
		return 	storage;	
	}
	
	/**
	 * Deletes readset files from storage and soft-deletes the specimens while keeping organization
	 * usage in step. It runs in its own transaction. First, the sizes of the distinct paths that
	 * exist are summed and deducted up front. Next, each specimen's pass deletes the files and
	 * records any failures. Finally, the size of anything still present after a failed delete is
	 * handed back.
	 */
	@Transactional(readOnly = false, propagation = Propagation.REQUIRES_NEW)
	public List<BatchResult.ItemResult<com.taldetec.ionreporter.mgc.services.model.Specimen>> deleteReadsetFilesFromEZStorage(User user, EasyStorage storage, Set<SpecimenReadset> readsets, Specimens specimens) throws GRDatabaseException, GREntityNotFoundException{
		logger.info("deleteReadsetFilesFromEZStorage API started");
		List<BatchResult.ItemResult<com.taldetec.ionreporter.mgc.services.model.Specimen>> items= new ArrayList<BatchResult.ItemResult<com.taldetec.ionreporter.mgc.services.model.Specimen>>();
		List<BatchResult.ItemSuccessfulResult<com.taldetec.ionreporter.mgc.services.model.Specimen>> succeedItems = new ArrayList<BatchResult.ItemSuccessfulResult<com.taldetec.ionreporter.mgc.services.model.Specimen>>();
		List<BatchResult.ItemFailedResult<com.taldetec.ionreporter.mgc.services.model.Specimen>> failedItems = new ArrayList<BatchResult.ItemFailedResult<com.taldetec.ionreporter.mgc.services.model.Specimen>>();
		long usage=0L;
		boolean isFileDeleted = false;
		Set<SpecimenReadset> readSets = new HashSet<SpecimenReadset>();
		Set<String> readSetFilePath = new HashSet<String>();
		// Deduplicates by file path so that a file shared by several readsets is sized only once.
		for(SpecimenReadset readset: readsets ){
			if(!readSetFilePath.contains(readset.getFilePath())){
				readSets.add(readset);
				readSetFilePath.add(readset.getFilePath());
			}
		}
		
		logger.info("readSets in delete API before usage deduction:"+readSets.size());
		
		
		for(SpecimenReadset readset:readSets){
			 File file = new File(readset.getFilePath());
			if (storage.objectExists(file)) {
				logger.info("file exists " + file.getAbsolutePath());
				// For .vcf and .bam files, the containing directory is measured, so the size
				// covers the whole directory that is deleted below.
				if (file.getName().endsWith(".vcf")) {
					logger.info("getting directory holding vcf file");
					file = Util.getVCFDirectory(readset.getFilePath());
				}else if (file.getName().endsWith(".bam")) {
					logger.info("getting directory holding BAM file");
					file = Util.getBAMDirectory(file.getAbsolutePath());
				}
				usage +=storage.getSize(file);
			}
		}
		// Usage is deducted before any delete happens; the final step returns the part that could
		// not be removed.
		if(usage >0){
			logger.info("total size to be deducted is "+usage);
			organizationServiceHelper.setOrganizationDataUsage(user, usage, true);
			logger.info("successfully deducted usage "+usage);
		}
		logger.info("performing physical deletion of files ");
		long unDeletedUsage = 0;
		// Each specimen's pass walks the whole readset set passed in, not only that specimen's
		// readsets, and does not use the path deduplication above. Files removed in an earlier
		// pass no longer exist and count as deleted for later specimens.
		for (com.taldetec.ionreporter.mgc.services.model.Specimen specimen : specimens) {
			Set<Boolean> fileStatusSet = new HashSet<Boolean>();
			if(readsets !=null && readsets.size()>0){
				for(SpecimenReadset readset : readsets){
					File file = new File(readset.getFilePath());

					if (storage.objectExists(file)) {
						logger.info("file path does exist deleting the same " + file.getAbsolutePath());
						try {
							if (file.getName().toString().endsWith(".vcf")) {
								logger.info("deleting directory holding vcf file");
								file = Util.getVCFDirectory(readset.getFilePath());
								storage.deleteDirectory(file);
								logger.info("Deleted directory " + file.getAbsolutePath());
							}else if (file.getName().toString().endsWith(".bam")) {
								logger.info("deleting directory holding BAM file");
								file = Util.getBAMDirectory(file.getAbsolutePath());
								storage.deleteDirectory(file);
								logger.info("Deleted directory " + file.getAbsolutePath());
							}else {
								logger.info("deleting file " + file.getAbsolutePath());
								storage.deleteObject(file);
								logger.info("deleted file " + file.getAbsolutePath());
							}
							isFileDeleted = true;
							fileStatusSet.add(isFileDeleted);
							
							IRFile irFile = readset.getIrFile();
							// The linked IRFile's status is changed on the entity only; no
							// explicit save is made here.
							irFile.setStatus(Constants.IRFileStatus.INVALID.getValue());
							logger.info("physical file deleted and status updated in IRFILE " + file.getAbsolutePath() + " irfile ID "+irFile.getId());
						} catch (IOException ie) {
							logger.error("IOexception occurred while deleting file "+ file.getAbsolutePath()+" message "+ie.getMessage());
							String errorMessage = Util.getMessage(
									EConstant.GenericCodeExcpetion.IOEXCEPTION
											.getValue(), null, null);
										// A failed delete adds a failed item for this specimen.
										buildFailedItem(errorMessage,specimen,failedItems);
										isFileDeleted = false;
										fileStatusSet.add(isFileDeleted);
										
										// The size is read from the object as it now stands and is
										// added back only if the object still exists.
										long fileSize = storage.getSize(file);
										if(storage.objectExists(file))
										{
											logger.info("system was unable to delete file " + file.getAbsolutePath() + " file size is ::" + " " + fileSize);
											unDeletedUsage = unDeletedUsage + fileSize;
										}	
						}
					}else{
						logger.info("File doesnot exists in the storage");
						isFileDeleted = true;
						fileStatusSet.add(isFileDeleted);
					}			
				}			
			}else{
				logger.info("ReadSetFiles to be deleted size is zero");
				isFileDeleted = true;
				fileStatusSet.add(isFileDeleted);
			}
			if(fileStatusSet!=null && !fileStatusSet.isEmpty()){
				logger.info("fileStatusSet is :" + fileStatusSet.toString());
				// One deleted or absent file is enough: the specimen is marked DELETED and gets a
				// success item even if another of its files failed, so it can appear in both
				// lists.
				if(fileStatusSet.contains(true)){
					//sample is marked as deleted, we will not change any reference link.
					logger.info("Marking the sample as deleted");
					Specimen entitySpecimen = null;
					try {
						entitySpecimen = specimenDAO.getSpecimenById(specimen.getId());
						entitySpecimen.setStatus(Constants.SampleStatus.DELETED.toString());
						specimenDAO.saveOrUpdate(entitySpecimen);
						BatchResult.ItemSuccessfulResult<com.taldetec.ionreporter.mgc.services.model.Specimen> succeedItem
							= new BatchResult.ItemSuccessfulResult<com.taldetec.ionreporter.mgc.services.model.Specimen>(specimen);
						succeedItems.add(succeedItem);
					} catch (GRUniqueConstraintViolationException e) {
						logger.error(
								"Failed to soft delete Sample with exception, not found or already deleted.", e);
						throw Util
								.getErrorCodeException(
										EConstant.SpecimenServiceExceptions.SPECIMENNOTFOUND_ERROR_CODE
												.getValue(), logger, e);
					} catch (GRDatabaseException e) {
						logger.error(e,e);
				    	 throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
					} catch (GREntityNotFoundException e) {
				    	logger.error(e,e);
				    	 throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRENTITY_NOTFOUND.getValue(), logger, e);
				    } catch(Exception e){
				    	logger.error(e,e);
						throw Util
						.getErrorCodeException(
								EConstant.SpecimenServiceExceptions.FATAL_ERROR
										.getValue(), logger, e);
					}
				}
			}
		}
		// Passes false, the opposite flag to the deduction call, with the size still present in
		// storage.
		if(unDeletedUsage != 0){
			logger.info("undeleted usage which needs to be reverted back from system is  :: "+unDeletedUsage);
			organizationServiceHelper.setOrganizationDataUsage(user,unDeletedUsage, false);
			logger.info("successfully reverted undeleted usage of ::: "+unDeletedUsage);
		}
		// Successes are listed before failures.
		items.addAll(succeedItems);
		items.addAll(failedItems);
		logger.info("deleteReadsetFilesFromEZStorage API ended");
		return items;
	}
	
	/**
	 * Appends a failed result for the specimen, carrying a single message, to the caller's list,
	 * which is modified in place.
	 */
	public void buildFailedItem(String errorMessage, com.taldetec.ionreporter.mgc.services.model.Specimen specimen, List<BatchResult.ItemFailedResult<com.taldetec.ionreporter.mgc.services.model.Specimen>> failedItems){
		BatchResult.Error error = BatchResult.Error.build(errorMessage);
		BatchResult.ItemFailedResult<com.taldetec.ionreporter.mgc.services.model.Specimen> failedItem
		= new BatchResult.ItemFailedResult<com.taldetec.ionreporter.mgc.services.model.Specimen>(specimen, error);
		failedItems.add(failedItem);
	}
	
	/**
	 * Builds a Criteria on Specimen from the search criteria using the DAO's current session. Each
	 * filter is applied only when its field is non-null, and deleted specimens are excluded in
	 * every case.
	 */
	public Criteria convertToHibCriteria(SpecimenSearchCriteria criteria) {
		Criteria crit = specimenDAO.getCurrentSession().createCriteria(Specimen.class);

		// convert unanalyzed to hib criteria
		if (null != criteria.getUnanalyzed()) {
			logger.info("criteria.getUnanalyzed():" + criteria.getUnanalyzed());
			
			// Analyzed here means having a container in COMPLETED status. The ids come from
			// EntityToServiceObject, and any failure in that call aborts with FATAL_ERROR.
			String[] statusArray = {Constants.ContainerStatus.COMPLETED.getValue()};
			Set<String> specimenIdSet = null;
			try {
				long startTime = Calendar.getInstance().getTimeInMillis();
				logger.info("Calling a web service to fetch Specimen IDs for Analyzed Samples");
				specimenIdSet = EntityToServiceObject.getSpecimensIdsForContainerStatus(statusArray);
				long totalTime = Calendar.getInstance().getTimeInMillis() - startTime;
				logger.info("Time taken for a web service to fetch Specimen IDs for Analyzed Samples:" + totalTime + " milliseconds");
			} catch (Exception e) {
				logger.error("Error while calling webservice for analyzed specimen ids " + e.getMessage(), e);
				throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, e);
			}
			// With no analyzed specimens, no id filter is added, so unanalyzed=false then matches
			// every specimen rather than none.
			if (null != specimenIdSet && !specimenIdSet.isEmpty()) {
				if (criteria.getUnanalyzed()) {
					crit.add(Restrictions.not(Restrictions.in("id", specimenIdSet)));
				} else {
					crit.add(Restrictions.in("id", specimenIdSet));
				}
			}
		}

		// convert flagged to hib criteria
		if (null != criteria.getFlagged()) {
			// Only nullness is tested, so flagged=false applies the same filter as flagged=true.
			logger.info("criteria.getFlagged():" + criteria.getFlagged());
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("userId", Util.getRequestor().getId());
			params.put("flag", true);
			// Flags are matched on the current requestor, a true flag value, and an entity type
			// equal to Specimen's simple class name.
			params.put("entityType", Specimen.class.getSimpleName());
			try {
				List<ConsoleEntityFlag> consoleEntityFlagResults = specimenDAO.getList(ConsoleEntityFlag.class, params);
				// When the user has no flags, no restriction is added, so the flagged filter then
				// returns unflagged specimens as well.
				if (consoleEntityFlagResults != null && !consoleEntityFlagResults.isEmpty()) {
					Set<String> flaggedIds = new HashSet<String>();
					for (ConsoleEntityFlag consoleEntityFlag : consoleEntityFlagResults) {
						flaggedIds.add(consoleEntityFlag.getEntityId());
					}
					crit.add(Restrictions.in("id", flaggedIds));
				}
			} catch (HibernateException e) {
				logger.error("HibernateException " + e.getMessage(), e);
				// The Hibernate exception is converted by HibernateExceptionConverter and passed
				// as the cause of the thrown error code.
				throw Util.getErrorCodeException("30013", logger, HibernateExceptionConverter.convert(e));
			}
		}
		
		// Soft-deleted specimens carry the DELETED status string and are always excluded.
		crit.add(Restrictions.ne("status", Constants.SampleStatus.DELETED.toString()));
		return crit;
	}

}
