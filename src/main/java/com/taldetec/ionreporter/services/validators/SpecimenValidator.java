/*
 * Validates a specimen submitted for create or update, recording each problem on a Spring Errors
 * object under the field it concerns. For a new specimen it checks name format and uniqueness
 * within the creator's organization; for an existing one it checks the stored status and whether
 * an analysis blocks replacing its readset files. Each linked file id is then resolved to a stored
 * path, and validateSpecimenFile checks those paths for location, existence, type mix and format.
 * validateSpecimenFile can also be called with null Errors, in which case it throws
 * ErrorCodeException instead of recording errors.
 */
package com.taldetec.ionreporter.services.validators;

import com.taldetec.ionreporter.common.services.model.SpecimenFile;
import com.taldetec.ionreporter.ir.services.ezstorage.wrapper.EZStorageWrapper;
import com.taldetec.ionreporter.ir.services.util.IRFileUploadUtil;
import com.taldetec.ionreporter.mgc.services.exceptions.ErrorCodeException;
import com.taldetec.ionreporter.mgc.services.exceptions.ServiceException;
import com.taldetec.ionreporter.mgc.services.model.Attribute;
import com.taldetec.ionreporter.mgc.services.model.AuthenticatedUser;
import com.taldetec.ionreporter.mgc.services.model.Specimen;
import com.taldetec.ionreporter.mgc.services.model.SpecimenAttribute;
import com.taldetec.ionreporter.services.helpers.SpecimenServiceHelper;
import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ionreporter.services.util.ValidationUtils;
import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.common.EConstant;
import com.taldetec.ngs.common.SConstants;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.AttributeDAO;
import com.taldetec.ngs.dataaccess.spring.api.IRFileDAO;
import com.taldetec.ngs.dataaccess.spring.api.SpecimenDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserDAO;
import com.taldetec.ngs.ezstorage.EasyStorage;
import com.taldetec.ngs.mgc.entities.AttributeMaster;
import com.taldetec.ngs.mgc.entities.ControlledVocabulary;
import com.taldetec.ngs.mgc.entities.IRFile;
import com.taldetec.ngs.mgc.entities.SpecimenReadset;
import com.taldetec.ngs.mgc.entities.User;
import com.taldetec.ngs.mgc.entities.UserGroup;
import com.taldetec.ngs.mgc.entities.VocabularyDetails;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;
import org.springframework.validation.Validator;

/**
 * 
 * This class validates the specimen object
 * 
 */
@Component("specimenValidator")
public class SpecimenValidator implements Validator {

	/**
	 * Shared by every instance.
	 */
	private static Logger logger = Logger.getLogger(SpecimenValidator.class);

	/**
	 * Looks up the creator or requestor and that user's organization, for the name-uniqueness and
	 * path-location checks.
	 */
	@Autowired
	private UserDAO userDAO;

	/**
	 * Used to find same-named specimens in an organization and to load the stored specimen with
	 * its readsets.
	 */
	@Autowired
	private SpecimenDAO specimenDAO;

	/**
	 * Resolves submitted file ids to stored paths and checks whether a path is registered as a
	 * valid file.
	 */
	@Autowired
	private IRFileDAO irFileDAO;

	/**
	 * Supplies the ids of specimens with running or completed analyses and decides whether the
	 * specimen is among them.
	 */
	@Autowired
	private SpecimenServiceHelper specimenServiceHelper;
	
	/**
	 * A reference to the AttributeDAO object.
	 */
	@Autowired
	private AttributeDAO attributeDAO;
	
	/**
	 * A reference to the EZStorageWrapper object.
	 */
	@Autowired
	private EZStorageWrapper ezStorageWrapper;

	/**
	 * Accepts Specimen and any subclass of it.
	 */
	public boolean supports(Class<?> classObject) {
		return Specimen.class.isAssignableFrom(classObject);
	}

	/* 
	 * Validates the specimen input
	 */
	public void validate(Object obj, Errors errors) {

		// The cast throws ClassCastException for any other type, so callers are expected to check
		// supports first.
		Specimen specimen = (Specimen) obj;
		if (specimen != null) {

			// An empty name gets only the null-name error; the format check runs only when a name
			// is present.
			if (ValidationUtils.isNullOrEmptyString(specimen.getName())) {
				errors.rejectValue(
						"name",
						EConstant.SpecimenServiceExceptions.SPECIMEN_NAME_NULL
								.getValue(),
						null,
						Util.getMessage(
								EConstant.SpecimenServiceExceptions.SPECIMEN_NAME_NULL
										.getValue(), null, null));
			} else {
				if (!ValidationUtils.isAlphaNumericWithAllowedSpChr(specimen
						.getName())) {

					errors.rejectValue(
							"name",
							EConstant.SpecimenServiceExceptions.SPECIMEN_NAME_INVALID
									.getValue(),
							null,
							Util.getMessage(
									EConstant.SpecimenServiceExceptions.SPECIMEN_NAME_INVALID
											.getValue(), null, null));
				}
			}

			// A null id marks a new specimen, so uniqueness is checked only on create; an update
			// may keep its own name.
			if (specimen.getId() == null) {
				// check if the name already exist for specimen
				try {
					// The owner is the createdBy user when one with an id is given, otherwise the
					// current requestor, and that user's organization scopes the name lookup.
					User user = null;

					if (specimen.getCreatedBy() != null
							&& specimen.getCreatedBy().getId() != null) {
						user = userDAO.getUserById(specimen.getCreatedBy()
								.getId());
					} else {
						user = userDAO
								.getUserById(Util.getRequestor().getId());
					}

					com.taldetec.ngs.mgc.entities.Specimen entitySpecimen = specimenDAO
							.getSpecimenByNameForOrganization(
									specimen.getName(),
									user.getOrganizationId());
					// Any hit means another specimen in the same organization already has this
					// name.
					if (entitySpecimen != null) {
						errors.rejectValue(
								"name",
								EConstant.SpecimenServiceExceptions.SPECIMEN_NAME_ALREADY_EXISTS
										.getValue(),
								null,
								Util.getMessage(
										EConstant.SpecimenServiceExceptions.SPECIMEN_NAME_ALREADY_EXISTS
												.getValue(), null, null));
					}

				} catch (GRDatabaseException e) {
					errors.rejectValue(
							"name",
							EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION
									.getValue(),
							null,
							Util.getMessage(
									EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION
											.getValue(), null, null));

					logger.error(e.getMessage(), e);
				} catch (GREntityNotFoundException e) {
					// The DAO reports "no such specimen" with this exception, which here means the
					// name is free, so nothing is recorded.
					logger.warn("This is for validation check, we can ignore this exception. "
							+ e.getMessage());
				}
			} else {

				// Updates are refused while the specimen is LOCKED or PENDING (case-insensitive
				// compare); any other status passes.
				if (specimen
						.getStatus()
						.getValue()
						.equalsIgnoreCase(
								Constants.GenericPublishStatus.LOCKED.getValue())) {
					errors.rejectValue(
							"status",
							EConstant.SpecimenServiceExceptions.SPECIMEN_STATUS_LOCKED_ERROR
									.getValue(),
							null,
							Util.getMessage(
									EConstant.SpecimenServiceExceptions.SPECIMEN_STATUS_LOCKED_ERROR
											.getValue(), null, null));
				} else if (specimen
						.getStatus()
						.getValue()
						.equalsIgnoreCase(
								Constants.GenericPublishStatus.PENDING
										.getValue())) {
					errors.rejectValue(
							"status",
							EConstant.SpecimenServiceExceptions.SPECIMEN_STATUS_PENDING_ERROR
									.getValue(),
							null,
							Util.getMessage(
									EConstant.SpecimenServiceExceptions.SPECIMEN_STATUS_PENDING_ERROR
											.getValue(), null, null));

				}
			}

			// A null or empty file set is rejected, but the checks below still run and simply find
			// no files.
			if (!ValidationUtils.isNotNull(specimen.getFiles())
					|| !ValidationUtils.isNotNullorNotEmptyList(specimen
							.getFiles())) {
				errors.rejectValue(
						"files",
						EConstant.SpecimenServiceExceptions.SPECIMEN_FILE_NULL
								.getValue(),
						null,
						Util.getMessage(
								EConstant.SpecimenServiceExceptions.SPECIMEN_FILE_NULL
										.getValue(), null, null));
			}

			Set<SpecimenAttribute> specimenAttributes = specimen.getAttributes();
			if (specimenAttributes != null && specimenAttributes.size() > 0) {
			
				// An attribute with no nested Attribute is skipped; one with an Attribute but no
				// id is rejected; otherwise its value is checked against the stored attribute
				// type.
				for (SpecimenAttribute specimenAttribute : specimenAttributes) {
					Attribute modelAttribute = specimenAttribute.getAttribute();
					if (ValidationUtils.isNotNull(modelAttribute)) {
						if (!ValidationUtils.isNotNull(modelAttribute.getId())) {
							errors.rejectValue(
									"attributes",
									EConstant.SpecimenServiceExceptions.SPECIMEN_ATTRIBUTEID_REQUIRED
											.getValue(),
									null,
									Util.getMessage(
											EConstant.SpecimenServiceExceptions.SPECIMEN_ATTRIBUTEID_REQUIRED
													.getValue(), null, null));
						} else {
							try {
								if (!isValidAttributeValue(modelAttribute.getId(), specimenAttribute.getValue())) {
									errors.rejectValue(
											"attributes",
											EConstant.AttributeException.INVALID_ATTRIBUTE_VALUE.getValue(),
											null,
											Util.getMessage(
													EConstant.AttributeException.INVALID_ATTRIBUTE_VALUE.getValue(),
													null, null));
								}
							} catch (GREntityNotFoundException e) {
								// An unknown attribute id or a database failure is recorded as an
								// attributes error and the loop moves on to the next attribute.
								errors.rejectValue(
										"attributes",
										EConstant.GenericCodeExcpetion.GRENTITY_NOTFOUND
												.getValue(),
										null,
										Util.getMessage(
												EConstant.GenericCodeExcpetion.GRENTITY_NOTFOUND
														.getValue(), null, null));
								
							} catch (GRDatabaseException e) {
								errors.rejectValue(
										"attributes",
										EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION
												.getValue(),
										null,
										Util.getMessage(
												EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION
														.getValue(), null, null));
							}
						}
					}
				}
			}

			logger.info("++++++++++++Validating the specimen files if the analysis runming on them +++++++++++++++");
			// Detects whether an update drops any file already linked to the stored specimen; if
			// so, the change is refused while an analysis is running on or has completed with the
			// specimen.
			try{
				com.taldetec.ngs.mgc.entities.Specimen entitySpecimen = null; 
				Set<SpecimenReadset> readsetLI = null;
				if(specimen.getId() != null){
					// Only existing specimens are loaded; for a new specimen readsetLI stays null
					// and the change check is skipped.
					entitySpecimen = specimenDAO.getSpecimenById(specimen.getId() );
				} 
				if(null != entitySpecimen){
					readsetLI = entitySpecimen.getReadsetLI();
				}
				boolean isSampleReadSetChanged = false;
									
				Set<SpecimenFile> specimenReadSetFiles = specimen.getFiles();	
				// Ids are collected into a set so each stored readset can be matched against the
				// submitted files.
				Set<String> specimenReadSetFileIds = new HashSet<String>();  
				
				if (specimenReadSetFiles != null) {
					for(SpecimenFile specimenFile : specimenReadSetFiles){ 
						specimenReadSetFileIds.add(specimenFile.getId());
					}
				}
				
				String[] containerStatus = { Constants.ContainerStatus.RUNNING.getValue(), Constants.ContainerStatus.COMPLETED.getValue()};
				
				if ((specimenReadSetFiles != null && specimenReadSetFiles.size() > 0) && (readsetLI != null && !readsetLI.isEmpty()) ) {
					for (SpecimenReadset specimenReadset : readsetLI) {
						// A stored readset whose file id is absent from the submission means a
						// file was removed or replaced. Example: stored {A,B}, submitted {A,C}
						// flags a change, while submitted {A,B,C} does not, because only additions
						// were made.
						if( !specimenReadSetFileIds.contains( specimenReadset.getIrFile().getId() )  ){
							isSampleReadSetChanged = true;
							break;
						}
					}
				}
				
				if(isSampleReadSetChanged){
					// The helper signals a blocking analysis by throwing ErrorCodeException, which
					// is recorded below as a files error.
					Set<String> specimenIdsInRunningState = specimenServiceHelper.getAnalysisRunningOnSpecimenIdsSet(containerStatus);
					specimenServiceHelper.checkAnalysisRunningOnSpecimen(specimen, specimenIdsInRunningState);
				}			

			} catch (GRDatabaseException e) {
				// A database failure while loading the stored specimen is reported with the
				// specimen-not-found code.
				errors.rejectValue(
						"files",
						EConstant.SpecimenServiceExceptions.SPECIMENNOTFOUND_ERROR_CODE.getValue(),
						null,
						Util.getMessage(
								EConstant.SpecimenServiceExceptions.SPECIMENNOTFOUND_ERROR_CODE
										.getValue(), null, null));
						
						
			} catch (GREntityNotFoundException e1) {
				logger.error("GREntityNotFoundException occured while retrieving Specimen",e1);
				errors.rejectValue(
						"files",
						EConstant.SpecimenServiceExceptions.SPECIMENNOTFOUND_ERROR_CODE.getValue(),
						null,
						Util.getMessage(
								EConstant.SpecimenServiceExceptions.SPECIMENNOTFOUND_ERROR_CODE
										.getValue(), null, null));
			} catch (ErrorCodeException e2) {
				logger.info("++++++++++ERROR : Analysis is running on the specimen files+++++++++++");
				errors.rejectValue("files",
						EConstant.SpecimenServiceExceptions.SPECIMEN_FILE_IN_USE_BY_COMPLETED_ANALYSIS.getValue(),
						null,
						Util.getMessage(EConstant.SpecimenServiceExceptions.SPECIMEN_FILE_IN_USE_BY_COMPLETED_ANALYSIS.getValue(),
								null, null));
			}			
			
			// Collects the stored path of each submitted file for validateSpecimenFile.
			List<String> filePathList = new ArrayList<String>();
			
			Set<SpecimenFile> specimenReadSetFiles = specimen.getFiles();
			IRFile irfile = null;
			if (specimenReadSetFiles != null && specimenReadSetFiles.size() > 0) {
				
				for (SpecimenFile specimenFile : specimenReadSetFiles) {
					try {
					// Reset on each pass so a file with a null id is skipped instead of reusing
					// the previous file's path.
					irfile = null;
					if (specimenFile.getId() != null) {
						irfile = irFileDAO.getIRFileById(specimenFile.getId());
					}	
					
					if(irfile != null){
						filePathList.add(irfile.getFilePathWithFileName());
					}

					} catch (GRDatabaseException e) {
						logger.error(e, e);

						// Lookup failures are recorded with errors.reject, which is object-level
						// rather than tied to the files field; the loop continues with the next
						// file.
						errors.reject(
								EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(),
								null,
								Util.getMessage(
										EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(),
										null, null));
					} catch (GREntityNotFoundException e) {
						logger.error(e, e);

						errors.reject(
								EConstant.GenericCodeExcpetion.GRENTITY_NOTFOUND.getValue(),
								null,
								Util.getMessage(
										EConstant.GenericCodeExcpetion.GRENTITY_NOTFOUND.getValue(),
										null, null));
					}
				}
			}
			// Errors is non-null here, so problems found in the file paths are recorded rather
			// than thrown.
			validateSpecimenFile(filePathList, errors);
		}
	}	
		
	/**
	 * Checks each path in order and stops at the first exception, which the outer catch turns into
	 * a recorded or thrown error. count tracks VCF files, isVcf and isBam track which types were
	 * seen, and hasUnregisteredFile together with unregisteredVcfPath decide whether content
	 * checks run after the loop.
	 */
	public void validateSpecimenFile(List<String> filePathList, Errors errors) {		
		//Validate Specimen File
		try {
			int count = 0;
			boolean isVcf = false;
			boolean isBam = false;
			String filePath = "";
			boolean hasUnregisteredFile = false;
			String unregisteredVcfPath = null;
			String organizationName = "";
			AuthenticatedUser requestor = Util.getRequestor();
			requestor.getName();
			for (String path : filePathList) {
				
				// A .gz path is replaced by the path of its unzipped copy, and all later checks in
				// this pass use that copy.
				if (path.endsWith(".gz")) {
					File archiveFile = new File(path);
					path =  IRFileUploadUtil.unzipFile(archiveFile);
				}
				
				boolean isNotValidPath = false;
				try {
					// The organization is looked up again on each pass. If the lookup fails in any
					// way other than GRDatabaseException, isNotValidPath stays false and the
					// location check is skipped for this file.
					User user = userDAO.getUserById(requestor.getId());
					UserGroup userGroup = userDAO.getUserOrganization(user);
					if(null != userGroup){
						organizationName = userGroup.getGroupName();
						// Spaces become underscores to match folder names. Example: "Sample Org"
						// becomes "Sample_Org".
						organizationName = organizationName.replace(" ", "_");
					}
					
					logger.info("============path==============="+path);
					logger.info("===========organizationName================="+organizationName);
					String normalizedPath = new File(path).getAbsoluteFile().toPath().normalize().toString();
					boolean isNotValidPath1 = !normalizedPath.contains("Acme Genomics Division".replace(" ", "_")); 
					// A path passes if it contains the fixed division folder name anywhere, or if
					// one of its normalized segments equals the organization name exactly.
					// Example: for "Sample_Org", "/data/IR/Sample_Org/x.bam" passes but
					// "/data/Sample_Org2/x.bam" fails the segment test.
					boolean isNotValidPath2 = organizationName.isEmpty() || !containsPathSegment(normalizedPath, organizationName);
					if(  (isNotValidPath1 && isNotValidPath2  )){
						isNotValidPath = true;
					}
					
				
				} catch (GRDatabaseException e) {
					logger.error("GRDatabaseException  "+ e.getMessage(),e);
					// This rethrow is caught by the outer handler, which records or throws it
					// depending on errors.
					throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
				} catch (GREntityNotFoundException e) {
					logger.error("GREntityNotFoundException  "+ e.getMessage(),e);
				} catch (ClassCastException e) {
					logger.warn("Escaping util.getRequester call check for demo sample entry.");
				} catch (ServiceException e) {
					logger.info("Not UI call");
				} catch (Exception e) {
					logger.warn("Unknown error",e);
				}
				
				if (isNotValidPath) {
					// When errors is non-null, the outer handler records this as
					// INVALID_SPECIMEN_FILE rather than the path-specific code.
					throw Util.getErrorCodeException(EConstant.SpecimenServiceExceptions.INVALID_BATCH_SPECIMEN_FILE_PATH.getValue(), logger, null);
				}
				
				File file = new File(path);
				File absfile = file.getAbsoluteFile();
				filePath = absfile.getPath();
				EasyStorage storage = ezStorageWrapper.getAppropriateEasyStorage(filePath);
				
				// A missing object throws FileNotFoundException, which the outer handler reports
				// as an invalid specimen file.
				if (!storage.objectExists(absfile)) {
					throw new FileNotFoundException();
				}
				
				if(filePath.endsWith(".bcf")){
					// A BCF file is converted to a .vcf file beside it, and that VCF path is used
					// for the rest of the checks, so it counts as a VCF. Example: "/d/s.bcf"
					// becomes "/d/s.vcf".
					String bcfFilePath = filePath.substring(0, filePath.lastIndexOf("."));
					File destinationVcfFile = new File(bcfFilePath + ".vcf");
					IRFileUploadUtil.convertBcfToVcf(filePath, destinationVcfFile);
					filePath = destinationVcfFile.getAbsolutePath();
				}
				
				File hardFile = new File(filePath);
				logger.info("File Path : " + hardFile.getParent() + ", file Name : " + hardFile.getName() );
				logger.info("irFileDAO : " + irFileDAO );
				// Registration is looked up by parent directory and file name; an unregistered
				// file gets the format checks after the loop.
				IRFile irFile = irFileDAO.getValidIRFileByPathAndName(hardFile.getParent(), hardFile.getName());
				if (irFile == null) {
					hasUnregisteredFile = true;
					if (filePath.endsWith(".vcf")) {
						unregisteredVcfPath = filePath;
					}
				}
				
				if(filePath.endsWith(".vcf")){
					count += 1;
					isVcf = true;
					// Mixing VCF and BAM in any order is an error, recorded when errors is present
					// and thrown when it is null.
					if(isBam){
						logger.error("Sample has mutiple type of files mapped");
						if(errors == null){
							throw Util.getErrorCodeException(EConstant.SpecimenServiceExceptions.MULTIPLE_TYPES_OF_FILES.getValue(), logger, null);
						}
						else{
							errors.rejectValue("files",
									EConstant.SpecimenServiceExceptions.MULTIPLE_TYPES_OF_FILES.getValue(), null,
									Util.getMessage(EConstant.SpecimenServiceExceptions.MULTIPLE_TYPES_OF_FILES.getValue(),
											null, null));
						}
					}
				}
				
				if(filePath.endsWith(".bam")){
					isBam = true;
					if(isVcf){
						logger.error("Sample has mutiple type of files mapped");
						if(errors != null){
							errors.rejectValue("files",
									EConstant.SpecimenServiceExceptions.MULTIPLE_TYPES_OF_FILES.getValue(), null,
									Util.getMessage(EConstant.SpecimenServiceExceptions.MULTIPLE_TYPES_OF_FILES.getValue(),
											null, null));
						}
						else{
							throw Util.getErrorCodeException(EConstant.SpecimenServiceExceptions.MULTIPLE_TYPES_OF_FILES.getValue(), logger, null);
						}
					}
				}
			}
			
			if(hasUnregisteredFile && isBam){
				// BAM content is checked only if some file is unregistered. It receives the list
				// as passed in, not the unzipped or converted paths.
				IRFileUploadUtil.validateBAM(filePathList);
			}
				
			// More than one VCF is rejected outright. Otherwise the single VCF is checked for
			// content, but only when it is unregistered.
			if(count > 1){
				logger.error("Sample has more than one vcf mapped");
				if(errors == null){
					throw Util.getErrorCodeException(EConstant.SpecimenServiceExceptions.VCF_VALIDATION_FAILURE.getValue(), logger, null);
				}
				else{
					errors.rejectValue("files",
							EConstant.SpecimenServiceExceptions.VCF_VALIDATION_FAILURE.getValue(), null,
							Util.getMessage(EConstant.SpecimenServiceExceptions.VCF_VALIDATION_FAILURE.getValue(),
									null, null));
				}
			}
			else if(unregisteredVcfPath != null && isVcf){
				IRFileUploadUtil.validateVCF(unregisteredVcfPath);
			}
		} catch (Exception e) {
			logger.error("Specimen file is not in valid", e);
			if(errors == null){
				// With null Errors, an ErrorCodeException keeps its own code and any other
				// exception becomes INVALID_SPECIMEN_FILE. With Errors present, every failure is
				// recorded as INVALID_SPECIMEN_FILE on the files field.
				if (e instanceof ErrorCodeException) {
					throw (ErrorCodeException) e;
				}
				throw Util.getErrorCodeException(EConstant.SpecimenServiceExceptions.INVALID_SPECIMEN_FILE.getValue(), logger, null);
			}
			else{
				errors.rejectValue("files",
						EConstant.SpecimenServiceExceptions.INVALID_SPECIMEN_FILE.getValue(), null, Util
								.getMessage(
										EConstant.SpecimenServiceExceptions.INVALID_SPECIMEN_FILE.getValue(),
										null, null));
			}
		}
	}  
 

	/**
	 * Compares whole path elements, so a segment matches only a complete folder or file name and
	 * never part of one.
	 */
	private static boolean containsPathSegment(String path, String segment) {
		for (Path part : new File(path).toPath()) {
			if (part.toString().equals(segment)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Check whether the value of the attribute is valid for the attribute type.
	 *
	 * @param attributeId the ID of the attribute.
	 * @param value the value of the attribute.
	 * @return true if the value is valid.
	 * @throws GREntityNotFoundException
	 * @throws GRDatabaseException
	 */
	private boolean isValidAttributeValue(final String attributeId, final String value) throws GREntityNotFoundException, GRDatabaseException {
		
		// Stays false for a null or unrecognised attribute type, so such values are rejected.
		boolean valid = false;
		AttributeMaster attribute = attributeDAO.getAttributeById(attributeId);
		
		String attributeType = attribute.getType();
		if (attributeType != null) {
			if (attributeType.equalsIgnoreCase(SConstants.ATTRIBUTETYPE.BOOLEAN.getValue())) {
				valid = ValidationUtils.isBooleanValue(value);
			} else if (attributeType.equalsIgnoreCase(SConstants.ATTRIBUTETYPE.INTEGER.getValue())) {
				valid = ValidationUtils.isIntegerValue(value);
			} else if (attributeType.equalsIgnoreCase(SConstants.ATTRIBUTETYPE.FLOAT.getValue())) {
				valid = ValidationUtils.isDoubleValue(value);
				// For the cellularity attribute, an inclusive range of 0 to 100 also applies.
				// Example: "100" passes, while "100.5" and "-1" fail.
				if (valid && Constants.AttributeKeyType.PERCENTAGE_CELLULARITY.getValue().equalsIgnoreCase(attribute.getName())) {
					// If name of the attribute is PERCENTAGE_CELLULARITY then check whether it is within a range or not.
					double val = Double.parseDouble(value);
					if ((val < 0) || (val > 100)) {
						valid = false;
					}
				}
			} else if (attributeType.equalsIgnoreCase(SConstants.ATTRIBUTETYPE.STRING.getValue())) {
				valid = ValidationUtils.isAlphaNumericWithAllowedSpChr(value);
			} else if (attributeType.equalsIgnoreCase(SConstants.ATTRIBUTETYPE.LOV.getValue())) {
				// Check whether the value is in one of the controlled vocabulary values
				ControlledVocabulary controlledVocabulary = attribute.getControlledVocab();
				// The match ignores case and returns on the first hit; an empty or absent
				// vocabulary rejects every value.
				List<VocabularyDetails> vocabularyDetails = controlledVocabulary.getVocabDetailsLI();
				if ((vocabularyDetails != null) && (!vocabularyDetails.isEmpty())) {
					for (VocabularyDetails vocabDetail : vocabularyDetails) {
						if (vocabDetail.getFieldValue().equalsIgnoreCase(value)) {
							valid = true;
							break;
						}
					}
				}
			} else if (attributeType.equalsIgnoreCase(SConstants.ATTRIBUTETYPE.FILE.getValue())) {
				// A blank value is invalid; otherwise the value must name a file that exists on
				// the local file system.
				if ((value != null) && (!value.trim().isEmpty())) {
					File file = new File(value);
					if (file.exists()) {
						valid = true;
					} else {
						valid = false;
					}
				}
			}
		}
		
		return valid;
	}
	
	/**
	 * Prints, for a fixed sample path and organization name, the results of plain substring checks
	 * joined with OR. It does not call the validator.
	 */
	public static void main(String args[]){
		String orgName = "Sample Org";
		orgName = orgName.replace(" ", "_");
		System.out.println("orgname :"+orgName);
		String path = "/data/IR/data/IR_Org/data/IDP_daughter.small.bam";
		System.out.println("first condition :"+( !path.contains("Acme Genomics Division".replace(" ", "_")) ));
		System.out.println("second condition :"+( !path.contains(orgName) ));
		
		if (( !path.contains("Acme Genomics Division".replace(" ", "_")) ) || (  !path.contains(orgName) ) ){
			System.out.println("in if ");
		}
		
		if(path.contains(orgName)){
			System.out.println("contains");
		} else{
			System.out.println("bad luck");
		}
	}

}
