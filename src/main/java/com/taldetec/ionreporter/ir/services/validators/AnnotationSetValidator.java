/*
 * Validates an AnnotationSet submitted by the requesting user and records every problem in the
 * Spring Errors object, so one call can report several faults. The checks run in a fixed order. It
 * first checks the name against existing records in the requester's organization, then the name's
 * presence and characters, then whether sources are present. Next it checks that the distinct
 * sources are compatible, using the DAOs and AnnotationSourceWrapper, and then looks for duplicate
 * sources. The last checks are the locked status and the factory-provided flag. Most failures
 * become rejectValue calls on "name" or "sources", but a failed IR file lookup for a preferred
 * transcript set throws instead.
 */
package com.taldetec.ionreporter.ir.services.validators;

import com.taldetec.ionreporter.ir.services.decisionsupport.wrapper.AnnotationSourceWrapper;
import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ionreporter.services.util.ValidationUtils;
import com.taldetec.ngs.common.EConstant;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.IRFileDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserDAO;
import com.taldetec.ngs.dataaccess.spring.util.LatestVersionProvider;
import com.taldetec.ngs.dataaccess.ver.spring.api.AnnotationSourceDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.ReferenceAssemblyDAO;
import com.taldetec.ngs.mgc.entities.IRFile;
import com.taldetec.ngs.mgc.entities.User;
import com.taldetec.ngs.ver.entities.AnnotationSourceFile;
import com.taldetec.ngs.ver.entities.ReferenceAssembly;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationSet;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationSetStatus;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;
import org.springframework.validation.Validator;

/**
 * This class will do validation for incoming {@link AnnotationSet} request
 * Validation :
 * 1. Name can not be empty
 * 2. Name can not be already exists
 * 3. Name must pass the allowed character check
 * 4. Annotation source set can not be empty
 * 5. Annotation source can not be duplicate (same name, version and type).
 * 6. Annotation sources must be compatible with each other.
 * 7. Validate locked status: can not edit locked annotation set.
 * 8. Validate factory provided: can not edit annotation set if its is
 * factory provided.
 * 
 */
@Component(value = "annotationSetValidator")
public class AnnotationSetValidator implements Validator {

	/** The logger. */
	private static Logger logger = Logger.getLogger(AnnotationSetValidator.class);
	/** The user dao. */
	@Autowired
	private UserDAO userDAO;
	/** The reference assembly dao. */
	@Autowired
	private ReferenceAssemblyDAO referenceAssemblyDAO;
	/** The latest version provider. */
	@Autowired
	private LatestVersionProvider latestVersionProvider;
	/** The annotation source wrapper. */
	@Autowired
	private AnnotationSourceWrapper annotationSourceWrapper;
	/** The annotation source dao. */
	@Autowired
	private AnnotationSourceDAO annotationSourceDAO;
	/** The ir file dao. */
	@Autowired
	private IRFileDAO irFileDAO;

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.springframework.validation.Validator#supports(java.lang.Class)
	 */
	@Override
	public boolean supports(Class<?> classObject) {
		// Accepts AnnotationSet and any subclass, so validate may cast without checking the type.
		return AnnotationSet.class.isAssignableFrom(classObject);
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
		// The cast relies on supports having been honoured; any other type throws
		// ClassCastException.
		AnnotationSet annotationSet = (AnnotationSet) object;
		try {
			// The requester's organization scopes the name lookup, so the same name in another
			// organization is not a conflict.
			User user = userDAO.getUserById(Util.getRequestor().getId());
			ReferenceAssembly referenceAssembly = referenceAssemblyDAO.getReferenceAssemblyByNameForOrganization(
					annotationSet.getName(), user.getOrganizationId(), latestVersionProvider.getLatestVersion());
			// A matched record conflicts only when its id differs from the set's id, ignoring
			// case, so a record carrying the set's own id passes.
			if (referenceAssembly != null && !referenceAssembly.getId().equalsIgnoreCase(annotationSet.getId())) {
				errors.rejectValue("name", EConstant.AnnotationSetExceptions.ANNOTATIONSET_NAME_ALREADY_EXISTS
						.getValue(), null, Util.getMessage(
						EConstant.AnnotationSetExceptions.ANNOTATIONSET_NAME_ALREADY_EXISTS.getValue(), null, null));
			}
		} catch (GREntityNotFoundException e) {
			// Not-found means no record holds this name, so no error is added.
			logger.warn("This is for validation check, we can ignore this exception. " + e.getMessage(), e);
		} catch (GRDatabaseException e) {
			// A database failure is reported as such, so the request is rejected rather than passed
			// without the check.
			errors.rejectValue("name", EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(),
					null, Util.getMessage(
							EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), null, null));
			// The database error is already recorded on "name" above, so validation continues with
			// the remaining checks.
			logger.error(e.getMessage(), e);
		}

		// This and the character check below both run, so one bad name can add two errors.
		if (ValidationUtils.isNullOrEmpty(annotationSet.getName())) {
			errors.rejectValue("name", EConstant.AnnotationSetExceptions.ANNOTATIONSET_NAME_EMPTY.getValue(), null,
					Util.getMessage(EConstant.AnnotationSetExceptions.ANNOTATIONSET_NAME_EMPTY.getValue(), null, null));
		}

		if (!ValidationUtils.isAlphaNumericWithAllowedSpChr(annotationSet.getName())) {
			errors.rejectValue("name", EConstant.AnnotationSetExceptions.ANNOTATIONSET_INVALID_NAME.getValue(), null,
					Util.getMessage(EConstant.AnnotationSetExceptions.ANNOTATIONSET_INVALID_NAME.getValue(), null, null));
		}

		// Annotation set can not be missing
		if (!ValidationUtils.isNotNullorNotEmptyList(annotationSet.getSources())) {
			// Missing sources are only recorded; the null case is replaced by an empty set below
			// so the size checks still work.
			errors.rejectValue("sources", EConstant.AnnotationSetExceptions.ANNOTATIONSET_EMPTY_ANNOTATIONSOURCE_SET
					.getValue(), null, Util.getMessage(
					EConstant.AnnotationSetExceptions.ANNOTATIONSET_EMPTY_ANNOTATIONSOURCE_SET.getValue(), null, null));
		}

		// Annotation source can not be duplicate, 2 source is duplicate if has
		// same name,version and type
		Set<AnnotationSource> sources = annotationSet.getSources() != null ? annotationSet.getSources()
				: Collections.<AnnotationSource> emptySet();
		// Two sources compare equal when name and version match ignoring case and the types are
		// the same, so the TreeSet keeps one of them. For example, "dbSNP"/"1.0" and "DBSNP"/"1.0"
		// of one type collapse into a single entry. A null name or version throws
		// NullPointerException here.
		Set<AnnotationSource> uniqueSourcesList = new TreeSet<AnnotationSource>(new Comparator<AnnotationSource>() {
			public int compare(AnnotationSource as1, AnnotationSource as2) {
				int result = as1.getName().compareToIgnoreCase(as2.getName());
				if (result == 0) {
					result = as1.getVersion().compareToIgnoreCase(as2.getVersion());
				}
				// The type comparison is skipped when the types are identical, so result stays 0
				// and the pair counts as a duplicate.
				if (result == 0 && as1.getType() != as2.getType()) {
					result = as1.getType().compareTo(as2.getType());
				}
				return result;
			}
		});
		// Duplicates are dropped on insert; the size comparison near the end detects them.
		uniqueSourcesList.addAll(sources);
		// Stays null unless a preferred transcript set is among the sources, and is passed on as
		// such to the compatibility check.
		String canonicalTranscriptFileName = null;
		
		// Annotation source compatibility checking
		List<com.taldetec.ngs.decisionsupport.AnnotationSource> dseAnnotationList = new ArrayList<com.taldetec.ngs.decisionsupport.AnnotationSource>();
		// Compatibility is checked only when at least two distinct sources remain.
		if (uniqueSourcesList.size() > 1) {
			for (AnnotationSource annotationSource : uniqueSourcesList) {
				boolean isCustomeAnnotationSource = false;
				com.taldetec.ngs.ver.entities.AnnotationSource entityAnnotationSource = null;

				try {
					entityAnnotationSource = annotationSourceDAO.getById(
							com.taldetec.ngs.ver.entities.AnnotationSource.class, annotationSource.getId());
				} catch (GRDatabaseException | GREntityNotFoundException e) {
					logger.error("Invalid annotation Source file name");
					// No error is recorded; the flag sends a preferred transcript set to the IR
					// file lookup and leaves any other type out of the compatibility list.
					isCustomeAnnotationSource = true;
				}

				if (annotationSource.getType().name().equalsIgnoreCase("PREFERRED_TRANSCRIPT_SET")
						&& !isCustomeAnnotationSource) {
					Set<AnnotationSourceFile> annotationSourceFileSet = entityAnnotationSource.getAnnotationSourceFiles();
					Iterator<AnnotationSourceFile> sourceFileIterator = annotationSourceFileSet.iterator();
					// Each file overwrites the name, so the last file in the set's iteration order
					// wins.
					while (sourceFileIterator.hasNext()) {
						AnnotationSourceFile annotationSourceFile = sourceFileIterator.next();
						canonicalTranscriptFileName = annotationSourceFile.getName();
					}
				} else if (annotationSource.getType().name().equalsIgnoreCase("PREFERRED_TRANSCRIPT_SET")) {
					try {
						// The source id is looked up as an IR file because the annotation source
						// lookup failed for it.
						IRFile irFile = irFileDAO.getIRFileById(annotationSource.getId());
						canonicalTranscriptFileName = irFile.getFileName();
					} catch (GRDatabaseException e) {
						logger.error(e.getMessage(), e);
						// Throwing ends validate at once, so the remaining checks do not run for
						// this request.
						throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(),
								logger, e);
					} catch (GREntityNotFoundException e) {
						logger.error(e.getMessage(), e);
						throw Util.getErrorCodeException(
								EConstant.AnnotationSetExceptions.ANNOTATIONSOURCE_NOTFOUND.getValue(), logger, e);
					}
				}
				try {
                    // Preferred transcript sets and unresolved sources are not converted; only
                    // other resolved sources go into the compatibility list, by table name.
                    if (!annotationSource.getType().name().equalsIgnoreCase("PREFERRED_TRANSCRIPT_SET")
                            && !isCustomeAnnotationSource) {
						com.taldetec.ngs.decisionsupport.AnnotationSource dseAnnotationSource = annotationSourceWrapper
								.getDSEAnnotationSource(entityAnnotationSource.getTableName());
						dseAnnotationList.add(dseAnnotationSource);
					}
				} catch (Exception e) {
					// A source whose table name cannot be converted is left out of the
					// compatibility check without an error.
					logger.error("Invalid annotation Source table name");
				}
			}
			try {
				// The list holds only the converted sources, and the transcript file name may be
				// null.
				annotationSourceWrapper.validateCompability(dseAnnotationList, canonicalTranscriptFileName);
			} catch (Exception e) {
				logger.error("Annotation source is incompatible with current list.");
				// The exception's message becomes the default message of the incompatibility
				// error.
				errors.rejectValue("name", EConstant.AnnotationSetExceptions.INCOMPATIBLE_ANNOTATION_SOURCE.getValue(),
						e.getMessage());
			}
		}
		// A smaller unique set means at least one duplicate was dropped; for example, three
		// sources with two equal give 3 versus 2.
		if (sources.size() != uniqueSourcesList.size()) {
			logger.warn("VALIDATION ERROR :: ANNOTATIONSOURCE_NAME_ALREADY_EXISTS -- Annotation Source with same name, version and type is already added.");
			errors.rejectValue("sources", EConstant.AnnotationSetExceptions.ANNOTATIONSOURCE_NAME_ALREADY_EXISTS
					.getValue(), null, Util.getMessage(
					EConstant.AnnotationSetExceptions.ANNOTATIONSOURCE_NAME_ALREADY_EXISTS.getValue(), null, null));
		}
		// Validate locked status: can not edit locked annotation set.
		if (annotationSet.getStatus() != null
				&& AnnotationSetStatus.LOCKED.toString().equalsIgnoreCase(annotationSet.getStatus().toString())) {
			// Status is compared as text, ignoring case, so any status whose string form matches
			// LOCKED is rejected.
			logger.error("Annotation Set is locked, Hence can not be edited.");
			errors.rejectValue("name", EConstant.AnnotationSetExceptions.ANNOTATIONSET_CAN_NOT_EDIT_IT_IS_LOCKED
					.getValue(), null, Util.getMessage(EConstant.AnnotationSetExceptions.ANNOTATIONSET_CAN_NOT_EDIT_IT_IS_LOCKED.getValue(), null, null));
		}
		// Validate factory provided: can not edit annotation set if its is
		// factory provided.
		if (annotationSet.isFactoryProvided()) {
			// A factory-provided set is rejected whatever its other fields hold.
			logger.error("Annotation Set is Ion-default, Hence can not be edited.");
			errors.rejectValue("name", EConstant.AnnotationSetExceptions.ANNOTATIONSET_CAN_NOT_EDIT_IT_IS_FACTORY_PROVIDED
					.getValue(), null, Util.getMessage(EConstant.AnnotationSetExceptions.ANNOTATIONSET_CAN_NOT_EDIT_IT_IS_FACTORY_PROVIDED.getValue(), null, null));
		}
	}
}
