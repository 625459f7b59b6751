package com.taldetec.ionreporter.ir.services.validators;

import com.taldetec.ionreporter.ir.services.decisionsupport.wrapper.AnnotationSourceWrapper;
import com.taldetec.ionreporter.ir.services.impl.AnnotationSourceImporter;
import com.taldetec.ionreporter.ir.services.impl.TransactionalBean;
import com.taldetec.ionreporter.ir.services.util.Util;
import com.taldetec.ionreporter.services.util.ValidationUtils;
import com.taldetec.ngs.common.EConstant;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.UserDAO;
import com.taldetec.ngs.dataaccess.spring.util.LatestVersionProvider;
import com.taldetec.ngs.dataaccess.ver.spring.api.AnnotationSourceDAO;
import com.taldetec.ngs.decisionsupport.AnnotationSourceType;
import com.taldetec.ngs.decisionsupport.Config;
import com.taldetec.ngs.mgc.entities.IRFile;
import com.taldetec.ngs.mgc.entities.User;
import com.taldetec.ngs.ver.entities.ReferenceFile;
import com.taldetec.ngs.ver.util.VersionConstant;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;
import org.springframework.validation.Validator;

/**
 * This class will do validation for AnnotationSource. Validation : 1.
 * AnnotationSource name can not be null and empty 2. Annotation source name can
 * not be already exists for given organization. name, version and type must be
 * unique. 3. Annotation source name must pass the allowed character check 4.
 * Annotation source version can not be empty. 5. The annotation source file
 * must be importable.
 * 
 * 
 */
@Component(value = "annotationSourceValidator")
public class AnnotationSourceValidator implements Validator {

	/** The logger. */
	private static Logger logger = Logger.getLogger(AnnotationSourceValidator.class);
	/** The user dao. */
	@Autowired
	private UserDAO userDAO;
	/** The annotation source dao. */
	@Autowired
	private AnnotationSourceDAO annotationSourceDAO;
	/** The latest version provider. */
	@Autowired
	private LatestVersionProvider latestVersionProvider;
	/** The transactional bean. */
	@Autowired
	@Qualifier(value="verTransactionalBean")
	private TransactionalBean transactionalBean;
	/** The annotation source importer. */
	@Autowired
	private AnnotationSourceImporter annotationSourceImporter;
	/** The annotation source wrapper. */
	@Autowired
	private AnnotationSourceWrapper annotationSourceWrapper;

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.springframework.validation.Validator#supports(java.lang.Class)
	 */
	@Override
	public boolean supports(Class<?> classObject) {
		return AnnotationSource.class.isAssignableFrom(classObject);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.springframework.validation.Validator#validate(java.lang.Object,
	 * org.springframework.validation.Errors)
	 */
	@Override
	public void validate(Object object, Errors errors) {
		AnnotationSource annotationSource = (AnnotationSource) object;
		// Field checks run first, then the duplicate lookup, then the trial import. Each step adds
		// to the same errors, and none stops the next.
		errors = validdateAnnotationSource(annotationSource, errors);

		// A null result means the type has no decision-support counterpart. The later steps treat
		// that case as a preferred transcript set.
		AnnotationSourceType desisionSupportAST = Util.convertModelSourceTypeToDesisionSupport(annotationSource
				.getType());
		errors = isAlreadyExist(object, errors, desisionSupportAST);

		errors = decisionSupportValidationCheck(annotationSource, errors, desisionSupportAST);
	}

	/**
	 * Check DesisionSupport validation
	 * 
	 * @param annotationSource
	 *            the annotation source
	 * @param errors
	 *            the errors
	 * @param desisionSupportAST
	 *            the desision support ast
	 * @return the errors
	 */
	private Errors decisionSupportValidationCheck(AnnotationSource annotationSource, Errors errors,
			AnnotationSourceType desisionSupportAST) {
		// These defaults stay when a lookup below throws: an empty genome path, no source file,
		// and checkSourceExist false.
		String refGenomeFile = "";
		File sourceFile = null;
		boolean checkSourceExist = false;
		try {
			ReferenceFile referenceFile = transactionalBean.getReferenceFile(annotationSource.getReference().getId());
			refGenomeFile = referenceFile.getFilePath();
			// The file comes from the importer's current IR file, not from the annotation source
			// itself.
			IRFile irFileById = transactionalBean.getIRFileById(annotationSourceImporter.getIrFile());
			sourceFile = new File(irFileById.getFilePathWithFileName());
			checkSourceExist=checkSourcefileExist(sourceFile);
			// Preferred transcript sets get the quick line-format check here instead of the
			// decision-support import.
			if (com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationSourceType.PREFERRED_TRANSCRIPT_SET.toString().equalsIgnoreCase(annotationSource.getType().name())) {
				logger.info("Validating PREFERRED_TRANSCRIPT_SET - path:" + irFileById.getFilePathWithFileName());
				if(!validatePreferredTranscriptSet(irFileById.getFilePathWithFileName()))
				{
					errors.rejectValue("name",
							EConstant.AnnotationSetExceptions.INVALID_PREFERED_TRANSCRIPT_FILE.getValue(),
							null,
							com.taldetec.ionreporter.services.util.Util.getMessage(EConstant.AnnotationSetExceptions.INVALID_PREFERED_TRANSCRIPT_FILE
									.getValue(), null, null));
				}
			}
		} catch (GRDatabaseException e) {
			errors.rejectValue("id", EConstant.AnnotationSetExceptions.ANNOTATIONSOURCE_INVALID_FILE.getValue(), null,
					com.taldetec.ionreporter.services.util.Util.getMessage(EConstant.AnnotationSetExceptions.ANNOTATIONSOURCE_INVALID_FILE
							.getValue(), null, null));
		} catch (GREntityNotFoundException e) {
			errors.rejectValue("id", EConstant.AnnotationSetExceptions.ANNOTATIONSOURCE_INVALID_FILE.getValue(), null,
					com.taldetec.ionreporter.services.util.Util.getMessage(EConstant.AnnotationSetExceptions.ANNOTATIONSOURCE_INVALID_FILE
							.getValue(), null, null));
		}
		try {
			// The trial import runs only with a decision-support type and an existing source file.
			// Any other case, except a preferred transcript set whose file exists, adds an
			// invalid-file error, so a failed lookup above reports on "id" twice.
			if (null != desisionSupportAST && checkSourceExist) {
				// The build root is set on Config before each import.
				Config.setBuildRoot(VersionConstant.BIOSCOPEROOT_VERSION_PATH);
				com.taldetec.ngs.decisionsupport.AnnotationSource dseAnnotationSource = annotationSourceWrapper
				        .importAnnotationWrapper(refGenomeFile, annotationSource.getName(), annotationSource.getVersion(), desisionSupportAST, sourceFile);
				
				// the import was only done for validation, so remove it again
				dseAnnotationSource.delete();
			} 
			else if (null != desisionSupportAST || !checkSourceExist)
			{
					// sourceFile stays null when the file lookup above failed
					errors.rejectValue("id", EConstant.AnnotationSetExceptions.ANNOTATIONSOURCE_INVALID_FILE.getValue(),
							"Error importing annotation file " + (sourceFile != null ? sourceFile.getName() : "")+"- Invalid annotation source file");
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			// The exception message is read as "code:text". For example, "E1:Bad header: line 3"
			// gives code "E1" and default message "Bad header", and text after a second colon is
			// dropped.
			String[] errorCode = String.valueOf(e.getMessage()).split(":");
			errors.rejectValue("name", errorCode[0], errorCode.length > 1 ? errorCode[1] : errorCode[0]);
		}
		logger.info("Exiting DSE validate for Annotation Source" + annotationSource.getName());
		return errors;
	}

	/**
	 * Check sourcefile exist.
	 * 
	 * @param sourceFile
	 *            the source file
	 * @return true, if successful
	 */
	private boolean checkSourcefileExist(File sourceFile) {
		if(sourceFile.exists())
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Checks if is already exist.
	 * 
	 * @param object
	 *            the object
	 * @param errors
	 *            the errors
	 * @param desisionSupportAST
	 *            the desision support ast
	 * @return the errors
	 */
	private Errors isAlreadyExist(Object object, Errors errors, AnnotationSourceType desisionSupportAST) {
		AnnotationSource annotationSource = (AnnotationSource) object;
		// check AnnotationSource Already exists or not
		com.taldetec.ngs.ver.entities.AnnotationSource annotationSourceByName = null;
		logger.info("Checking if Annotation Source with given name already exists");
		try {
			if (null != desisionSupportAST) {
				// The type check runs first. A type that does not map back adds an invalid-name
				// error, but the duplicate lookup still runs.
				errors = validateAnnotationSourceType(desisionSupportAST.name(), errors);
			}
			User user = userDAO.getUserById(com.taldetec.ionreporter.services.util.Util.getRequestor().getId());
			String annotationSourceTypeString;
			// A source without a decision-support type is looked up as PREFERRED_TRANSCRIPT_SET.
			if (desisionSupportAST == null) {
				annotationSourceTypeString = com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationSourceType.PREFERRED_TRANSCRIPT_SET
						.toString();
			} else {
				annotationSourceTypeString = desisionSupportAST.toString();
			}
			annotationSourceByName = annotationSourceDAO.getAnnotationSource(annotationSource.getName(),
					annotationSource.getVersion(), annotationSourceTypeString, user.getOrganizationId());
			// A match with the same id is the source being edited, not a duplicate. Ids compare
			// ignoring case.
			if (annotationSourceByName != null
					&& !annotationSourceByName.getId().equalsIgnoreCase(annotationSource.getId())) {
				errors.rejectValue("name", EConstant.AnnotationSetExceptions.ANNOTATIONSOURCE_NAME_ALREADY_EXISTS
						.getValue(), null, com.taldetec.ionreporter.services.util.Util.getMessage(EConstant.AnnotationSetExceptions.ANNOTATIONSOURCE_NAME_ALREADY_EXISTS.getValue(),
						null, null));
				
			}
		} catch (GREntityNotFoundException e) {
			// ignore this exception
			logger.warn("This is for validation check, we can ignore this exception. " + e.getMessage());
		} catch (Exception e) {
			// Any other failure, including the user lookup, is reported as a duplicate name so the
			// request is not passed without the check.
			errors.rejectValue("name",
					EConstant.AnnotationSetExceptions.ANNOTATIONSOURCE_NAME_ALREADY_EXISTS.getValue(), null,
					com.taldetec.ionreporter.services.util.Util.getMessage(EConstant.AnnotationSetExceptions.ANNOTATIONSOURCE_NAME_ALREADY_EXISTS
							.getValue(), null, null));
			logger.error(e.getMessage(), e);
		}
		return errors;
	}

	/**
	 * Validate annotation source
	 * 
	 * @param annotationSource
	 *            the annotation source
	 * @param errors
	 *            the errors
	 * @return the errors
	 */
	private Errors validdateAnnotationSource(AnnotationSource annotationSource, Errors errors) {
		// The checks do not stop at the first error, so an empty name also goes through the
		// character check.
		if (ValidationUtils.isNullOrEmpty(annotationSource.getName())) {
			errors.rejectValue("name", EConstant.AnnotationSetExceptions.ANNOTATIONSOURCE_NAME_EMPTY.getValue(), null,
					com.taldetec.ionreporter.services.util.Util.getMessage(EConstant.AnnotationSetExceptions.ANNOTATIONSOURCE_NAME_EMPTY.getValue(),
							null, null));
		}
		logger.info("Validation completed for  for name NULL or Empty : " + annotationSource.getName());
		if (!ValidationUtils.isAlphaNumericWithAllowedSpChr(annotationSource.getName())) {
			errors.rejectValue("name", EConstant.AnnotationSetExceptions.ANNOTATIONSOURCE_INVALID_NAME.getValue(),
					null, com.taldetec.ionreporter.services.util.Util.getMessage(EConstant.AnnotationSetExceptions.ANNOTATIONSOURCE_INVALID_NAME
							.getValue(), null, null));
		}
		logger.info("Validation completed for isAlphaNumericWithAllowedSpChr : " + annotationSource.getName());
		if (ValidationUtils.isNullOrEmpty(annotationSource.getVersion())) {
			errors.rejectValue("version", EConstant.AnnotationSetExceptions.ANNOTATIONSOURCE_VERSION_EMPTY.getValue(),
					null, com.taldetec.ionreporter.services.util.Util.getMessage(EConstant.AnnotationSetExceptions.ANNOTATIONSOURCE_VERSION_EMPTY
							.getValue(), null, null));
		}
		return errors;
	}
	
	/**
	 * Validate the PreferredTranscriptSet file format. This is a quick check and not the full file content format check.
	 * 
	 * @param filePath
	 *            the path of the file to check
	 * @return true, if every line has exactly two tab separated tokens
	 */
	private static boolean validatePreferredTranscriptSet(String filePath)
	{
		BufferedReader br = null;
		String line = null;
		boolean status = true;
		StringTokenizer token = null;
		try 
		{
			// Each line is trimmed, then split on tabs, and must give exactly two tokens. "A\tB"
			// passes, and "A\tB\tC" or a blank line fails. "A\t\tB" passes because the tokenizer
			// treats repeated tabs as one separator. An empty file passes.
			FileReader reader  = new FileReader(new File(filePath));
			br = new BufferedReader(reader);
			line = br.readLine();
			while (line != null)
			{
				line = line.trim();
				token = new StringTokenizer(line, "\t");
				if (token != null && token.countTokens() == 2)
			    {
					line = br.readLine();
			    }
				else
				{
					logger.error("PREFERRED_TRANSCRIPT_SET file line invalid :" + line);
					// Closing again after the loop has no effect on a reader that is already
					// closed.
					br.close();
					reader.close();
					status = false;
					break;
				}
			}
			br.close();
			reader.close();
		} catch (Exception e) {
			logger.error("Error occurred while validating PREFERRED_TRANSCRIPT_SET file : " + e.getMessage(), e);
			// Any read failure, including a missing file, counts as an invalid file.
			status = false;
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (Exception closeException) {
					logger.error("Error closing PREFERRED_TRANSCRIPT_SET file : " + closeException.getMessage(), closeException);
				}
			}
		}
		logger.info("Exiting validatePreferredTranscriptSet - returning " + status);
		return status;
	}

	/**
	 * Validate annotation source type.
	 * 
	 * @param annotationSourceType
	 *            the annotation source type
	 * @param errors
	 *            the errors
	 * @return the errors
	 */
	private Errors validateAnnotationSourceType(String annotationSourceType, Errors errors) {
		// valueOf on a constant's own name always returns that constant, so this step only checks
		// that the type converts back to a model type.
		AnnotationSourceType annotationSourceTypeLocal = AnnotationSourceType.valueOf(annotationSourceType);
		com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationSourceType modelAnnotationSourceType = Util
				.convertDesisionSupportSourceTypeToModel(annotationSourceTypeLocal);
		if (null == modelAnnotationSourceType) {
			errors.rejectValue("name", EConstant.AnnotationSetExceptions.ANNOTATIONSOURCE_INVALID_NAME.getValue(),
					null, com.taldetec.ionreporter.services.util.Util.getMessage(EConstant.AnnotationSetExceptions.ANNOTATIONSOURCE_INVALID_NAME
							.getValue(), null, null));
		}
		return errors;
	}
}
