/*
 * Converts service-layer model objects into persistence entities: files, organizations and
 * departments, users, specimens with their attributes and readsets, attribute masters with
 * controlled vocabularies, and payment preferences. Most converters take an optional trailing
 * entity: when its first element is non-null it is updated in place, otherwise a fresh entity is
 * built, so one method serves both create and edit. Specimen conversion fetches DAOs and the
 * validator from the application context, matches incoming attributes and files against what the
 * entity already holds, and deletes attributes that disappeared. It builds new readsets by finding
 * and parsing a sibling ".metadata.properties" file. Every method is static and keeps no state
 * between calls.
 */
package com.taldetec.ionreporter.services.util;

import com.taldetec.ionreporter.common.services.model.File;
import com.taldetec.ionreporter.common.services.model.FileValidationStatus;
import com.taldetec.ionreporter.common.services.model.SpecimenFile;
import com.taldetec.ionreporter.mgc.services.model.Attribute;
import com.taldetec.ionreporter.mgc.services.model.AttributeStatus;
import com.taldetec.ionreporter.mgc.services.model.AttributeType;
import com.taldetec.ionreporter.mgc.services.model.ControlledVocabularyTerm;
import com.taldetec.ionreporter.mgc.services.model.Department;
import com.taldetec.ionreporter.mgc.services.model.Organization;
import com.taldetec.ionreporter.mgc.services.model.SpecimenStatus;
import com.taldetec.ionreporter.mgc.services.model.UserFlags;
import com.taldetec.ionreporter.mgc.services.model.UserState;
import com.taldetec.ionreporter.services.model.impl.VCFFile;
import com.taldetec.ionreporter.services.validators.SpecimenValidator;
import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.common.EConstant;
import com.taldetec.ngs.common.SConstants;
import com.taldetec.ngs.dataaccess.audit.ApplicationContextProvider;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.exception.GRUniqueConstraintViolationException;
import com.taldetec.ngs.dataaccess.spring.api.AttributeDAO;
import com.taldetec.ngs.dataaccess.spring.api.ControlledVocabularyDAO;
import com.taldetec.ngs.dataaccess.spring.api.IRFileDAO;
import com.taldetec.ngs.dataaccess.spring.api.SpecimenDAO;
import com.taldetec.ngs.mgc.entities.AttributeMaster;
import com.taldetec.ngs.mgc.entities.ControlledVocabulary;
import com.taldetec.ngs.mgc.entities.IRFile;
import com.taldetec.ngs.mgc.entities.PaymentPreference;
import com.taldetec.ngs.mgc.entities.Role;
import com.taldetec.ngs.mgc.entities.Specimen;
import com.taldetec.ngs.mgc.entities.SpecimenAttribute;
import com.taldetec.ngs.mgc.entities.SpecimenReadset;
import com.taldetec.ngs.mgc.entities.User;
import com.taldetec.ngs.mgc.entities.UserGroup;
import com.taldetec.ngs.mgc.entities.VocabularyDetails;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.VcfSpecimenFile;
import com.pelrotra.iontorrent.ionreporter.payment.services.model.PaymentPreferences;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

import org.apache.log4j.Logger;

/**
 * This class convert service objects to entity objects
 * 
 * 
 */

public class ServiceObjectToEntity {

	private static final Logger logger = Logger.getLogger(ServiceObjectToEntity.class);

	/**
	 * This method converts java object to entity
	 * 
	 * @param file
	 *            service object layer
	 * @return the entity object
	 */

	public static IRFile serviceObjectFileToIRFile(final File file, final IRFile... irFiles) {
		// Returns null when file is null, even if an existing IRFile was passed. Otherwise the
		// first element of irFiles is updated, or a new IRFile in PENDING status is made when none
		// or a null is given. Only length and media type are copied, so an existing entity keeps
		// its name, path and status.
		logger.info("START serviceObjectFileToIRFile");
		IRFile irFile = null;
		if (file != null) {
			logger.info("if(file!=null){");

			if (irFiles != null && irFiles.length > 0) {
				logger.info("if(irFiles != null && irFiles.length>0){");
				// Only the first element is used; any further entries in the varargs array are
				// ignored.
				irFile = irFiles[0];
				if (irFile == null) {
					logger.info("if(irFile == null){");
					irFile = getNewIRFile(file);
				}
			} else {
				logger.info("else -- if(irFiles != null && irFiles.length>0){");
				irFile = getNewIRFile(file);
			}

			irFile.setLength(file.getLength());
			logger.info("Before file.getMediaType()!=null");
			// VcfSpecimenFile is tested before SpecimenFile, so an object matching both gets the
			// VCF type. A plain File takes its content type, and if it has none the entity's
			// previous media type is left as it was.
			if (file instanceof VcfSpecimenFile) {
				irFile.setMediaType(Constants.MediaType.VCF.getValue());
			} else if (file instanceof SpecimenFile) {
				irFile.setMediaType(Constants.MediaType.BAM.getValue());
			} else if (file.getMediaType() != null) {
				irFile.setMediaType(file.getMediaType().getContentType());
			}
			logger.info("After file.getMediaType()!=null");
		} else {
			logger.error("File object is null");
		}
		logger.info("END serviceObjectFileToIRFile");
		return irFile;
	}

	/**
	 * Copies id, length, media type, path and name onto the instance from
	 * Util.getVCFSpecimenFileImplementation. The media type object is passed through as the same
	 * type, whereas serviceObjectFileToIRFile stores a content-type string.
	 */
	public static VCFFile serviceObjectVCFSpecimenFileToVCFFile(final VcfSpecimenFile vcfSpecimenFile) {
		final VCFFile specimenFile = Util.getVCFSpecimenFileImplementation();
		if (vcfSpecimenFile != null) {
			// Never returns null. A null input yields a blank VCFFile.
			specimenFile.setId(vcfSpecimenFile.getId());
			specimenFile.setLength(vcfSpecimenFile.getLength());
			specimenFile.setMediaType(vcfSpecimenFile.getMediaType());
			specimenFile.setPath(vcfSpecimenFile.getPath());
			specimenFile.setName(vcfSpecimenFile.getName());
		} else {
			logger.error("VCFSpecimenFile object is null");
		}
		return specimenFile;
	}

	/**
	 * Maps an organization or department, and recursively every department below it, to a
	 * UserGroup tree. The first supplied group is reused if non-null. A null organization returns
	 * that group, or a fresh one, with nothing set.
	 */
	public static UserGroup serviceObjectOrganizationToUserGroup(final Organization organizationOrDepartment,
			final UserGroup... userGroupArr) {
		UserGroup userGroup = null;
		if (userGroupArr != null && userGroupArr.length > 0) {
			userGroup = userGroupArr[0];
			if (userGroup == null) {
				userGroup = new UserGroup();
			}
		} else {
			userGroup = new UserGroup();
		}
		if (organizationOrDepartment != null) {
			// Department is tested first because departments are passed back into this same method
			// as an Organization in the recursion below, so Department is a subtype and would
			// otherwise also match the Organization branch. Departments get isOrganization false
			// and keep whatever type the group already had.
			if (organizationOrDepartment instanceof Department) {
				userGroup.setIsOrganization(false);
			} else if (organizationOrDepartment instanceof Organization) {
				userGroup.setIsOrganization(true);
				userGroup.setType("ORGANIZATION");
			}
			userGroup.setGroupName(organizationOrDepartment.getName());

			// Each department becomes a new UserGroup through a recursive call without an existing
			// group and is appended to the parent's child groups. Existing children are not
			// cleared first, so on a reused group the new children are added next to the old ones.
			final Set<Department> departments = organizationOrDepartment.getDepartments();
			if (departments != null && !departments.isEmpty()) {
				for (final Department dept : departments) {
					final UserGroup deptUserGroup = serviceObjectOrganizationToUserGroup(dept);
					userGroup.getChildGroups().add(deptUserGroup);
				}
			}

		}
		return userGroup;
	}

	/**
	 * convert service object to user entity object
	 * 
	 * @param user
	 *            service object layer
	 * @param entityUserArray
	 *            existing user entity
	 */
	public static User ServiceObjectUserToUser(final com.taldetec.ionreporter.mgc.services.model.User user,
			final User... entityUserArray) {

		// Returns null for a null user, even when an entity was supplied. Otherwise it fills the
		// first supplied entity or a new one. The user name, email, first name and last name must
		// be non-null because they are trimmed without a check, while the middle name is optional.
		User entityUser = null;
		if (user != null) {

			if (entityUserArray != null && entityUserArray.length > 0) {
				entityUser = entityUserArray[0];
				if (entityUser == null) {
					entityUser = new User();
				}
			} else {
				entityUser = new User();
			}

			// The entity id is overwritten by the model id on both create and edit, including with
			// null.
			entityUser.setId(user.getId());
			entityUser.setUserName(user.getUserName().trim());
			entityUser.setEmailId(user.getEmail().trim());
			entityUser.setFirstName(user.getFirstName().trim());
			if (null != user.getMiddleName()) {
				entityUser.setMiddleName(user.getMiddleName().trim());
			}
			entityUser.setLastName(user.getLastName().trim());
			// The full name joins the trimmed names with one space; for example, first " x " and
			// last "y " give "x y".
			entityUser.setFullName(user.getFirstName().trim() + " " + user.getLastName().trim());
			entityUser.setCreatedOn(Util.getUtilDateFromJodaDateTime(user.getCreatedOn()));

			// Reset to false before the flags are read, so an edited entity loses an earlier
			// expiry unless PASSWORD_EXPIRED is still among the flags.
			entityUser.setPasswordExpired(false);

			/* Set Organization ID */
			if (user.getOrganization() != null) {
				logger.info("ORGANIZATION == " + user.getOrganization().getId());
				entityUser.setOrganizationId(user.getOrganization().getId());
			} else {
				logger.info("ORGANIZATION NOT SET");
			}

			/* Set SSO User ID */
			if (user.isSsoUser() != null) {
				entityUser.setSsoUser(true);
				entityUser.setSsoUID(user.isSsoUser().getSsoUserId());
			} else {
				entityUser.setSsoUser(false);
			}

			/* Set Language */
			if (user.getLocale() != null) {
				// Only the language part of the locale is stored; for example, a French-Canada
				// locale yields "fr".
				entityUser.setLanguage(user.getLocale().getLanguage());
			}

			// Any flag other than PASSWORD_EXPIRED is ignored here, and a null flag set keeps the
			// false set above.
			final Set<UserFlags> flags = user.getFlags();
			if (flags != null) {
				for (final UserFlags userFlag : flags) {
					switch (userFlag) {
					case PASSWORD_EXPIRED:
						entityUser.setPasswordExpired(true);
						break;
					default:
						break;
					}
				}
			}

			// The state must be non-null, because switching on a null enum throws
			// NullPointerException. Only PENDING also clears the accepted flag; other states leave
			// accepted as it was.
			final UserState state = user.getState();
			switch (state) {
			case DELETED:
				entityUser.setStatus(Constants.GenericPublishStatus.DELETED.getValue());
				break;
			case DISABLED:
				entityUser.setStatus(Constants.GenericPublishStatus.DISABLED.getValue());
				break;
			case ENABLED:
				entityUser.setStatus(Constants.GenericPublishStatus.ENABLED.getValue());
				break;
			case PENDING:
				entityUser.setAccepted(false);
				entityUser.setStatus(Constants.GenericPublishStatus.PENDING.getValue());
				break;
			case REJECTED:
				entityUser.setStatus(Constants.GenericPublishStatus.REJECTED.getValue());
				break;
			case LOCKED:
				entityUser.setStatus(Constants.GenericPublishStatus.LOCKED.getValue());
				break;
			default:
				break;
			}

			// Roles are rebuilt from scratch and replace the entity's role set. Each model role is
			// resolved by its enum name through Util.getEntityRole. The first unknown name throws
			// USER_ROLE_NOT_FOUND, which leaves the entity updated except for its roles. A null
			// role set gives the entity an empty one.
			final Set<Role> roleSet = new HashSet<Role>();
			final Set<com.taldetec.ionreporter.mgc.services.model.Role> roles = user.getRoles();

			if (roles != null) {
				for (final com.taldetec.ionreporter.mgc.services.model.Role role : roles) {

					final Role entityRole = Util.getEntityRole(role.name());
					if (null != entityRole) {
						roleSet.add(entityRole);
					} else {
						throw Util.getErrorCodeException(
								EConstant.UserErrorCodeExcpetion.USER_ROLE_NOT_FOUND.getValue(), null, null);
					}
				}
			}

			entityUser.setRoleSet(roleSet);
		}
		return entityUser;
	}

	/**
	 * The file argument is not read. Every new IRFile starts in PENDING validation status, which
	 * serviceObjectFileToIRFile does not change afterwards.
	 */
	private static IRFile getNewIRFile(final File file) {
		logger.info("START getNewIRFile");
		final IRFile irFile = new IRFile();
		irFile.setStatus(FileValidationStatus.PENDING.toString());
		logger.info("END getNewIRFile");
		return irFile;
	}

	/**
	 * Deletes through the specimen DAO each existing attribute whose id is not found, ignoring
	 * case, among the ids of the new set. New attributes without an id are skipped in the
	 * comparison, so they never keep an old attribute alive. A failed delete is logged and the
	 * loop goes on with the rest. Existing attributes must have a non-null id, attribute and
	 * specimen, since all three are read.
	 */
	private static void detachedSpecimenAttribute(final Set<SpecimenAttribute> entitySpecimenAttributes,
			final Set<SpecimenAttribute> newEntitySpecimenAttributes) {
		logger.info("*********** Entering detachedSpecimenAttribute");
		boolean flag;
		final SpecimenDAO specimenDAO = (SpecimenDAO) ApplicationContextProvider.getBean("specimenDAO");
		if (entitySpecimenAttributes != null && !entitySpecimenAttributes.isEmpty()) {
			for (final SpecimenAttribute entitySpecimenAttribute : entitySpecimenAttributes) {
				flag = false;
				if (newEntitySpecimenAttributes != null && !newEntitySpecimenAttributes.isEmpty()) {
					for (final SpecimenAttribute newEntitySpecimenAttribute : newEntitySpecimenAttributes) {
						// Example: old ids {a1, a2} and new ids {A1, null} give a1 a match through
						// equalsIgnoreCase, so only a2 is deleted.
						if (newEntitySpecimenAttribute.getId() != null
								&& entitySpecimenAttribute.getId().equalsIgnoreCase(newEntitySpecimenAttribute.getId())) {
							flag = true;
							break;
						}
					}
				}
				logger.info("CHECK FLAG :: " + flag + " FOR ATTRIBUTE :: "
						+ entitySpecimenAttribute.getAttribute().getId() + " :: "
						+ entitySpecimenAttribute.getAttribute().getName());
				if (!flag) {
					try {
						logger.info("DETACHED THE ATTRIBUTE :: " + entitySpecimenAttribute.getId()
								+ " WITH ATTRIBUTEID ::" + entitySpecimenAttribute.getAttribute().getId()
								+ " AND SPECIMEN ID :: " + entitySpecimenAttribute.getSpecimen().getId());
						specimenDAO.delete(entitySpecimenAttribute);
					} catch (final GRDatabaseException e) {
						logger.error("GRDatabaseException :: " + e.getMessage());
					}
				}
			}
		}
		logger.info("*********** Exiting detachedSpecimenAttribute");
	}

	/**
	 * This method converts specimen object to entity
	 * 
	 * @param specimen
	 *            model object
	 * @return entity objects
	 */
	public static Specimen serviceObjectToEntitySpecimen(final com.taldetec.ionreporter.mgc.services.model.Specimen specimen,
			boolean isDemoSample, final Specimen... entitySpecimenArray) {
		// Builds or updates a Specimen in three phases: attributes, then status and source, then
		// readsets from the specimen's files. A new Specimen is created up front, so a missing or
		// null existing entity yields a new one, and a null model returns that new entity blank.
		// isDemoSample only decides whether file validation runs.
		logger.info("*********** Starting serviceObjectToEntitySpecimen");
		Specimen entitySpecimen = null;
		entitySpecimen = new Specimen();
		Set<SpecimenReadset> readsetLI = null;
		Set<SpecimenAttribute> entitySpecimeAttributes = new HashSet<SpecimenAttribute>();
		logger.info("checking specimen object " + specimen);
		if (specimen != null) {
			logger.info("specimen is not null");
			if (entitySpecimenArray != null && entitySpecimenArray.length > 0) {
				logger.info("entitySpecimenArray is not null");
				if (entitySpecimenArray[0] != null) {
					entitySpecimen = entitySpecimenArray[0];
					// On edit, readsetLI and entitySpecimeAttributes are the entity's own
					// collections rather than copies, which is why later steps must read them
					// before clearing the entity's lists. With no entity array at all, readsetLI
					// stays null and the attribute set stays empty.
					readsetLI = entitySpecimen.getReadsetLI();
					entitySpecimeAttributes = entitySpecimen.getAttributeLI();
				} else {
					logger.info("Creating new readSetList");
					readsetLI = new HashSet<SpecimenReadset>();
					entitySpecimeAttributes = new HashSet<SpecimenAttribute>();
				}
			}
			// A new random UUID is written on every call, including edits, so the assay type
			// changes each time the specimen is converted.
			entitySpecimen.setAssaytype(UUID.randomUUID().toString());
			entitySpecimen.setName(specimen.getName());
			// The updater id is set only when present; the creator is not set here.
			if (specimen.getLastModifiedBy() != null) {
				entitySpecimen.setUpdatedBy(specimen.getLastModifiedBy().getId());
			}

			final Set<com.taldetec.ionreporter.mgc.services.model.SpecimenAttribute> specimenAttributes = specimen
					.getAttributes();

			Set<SpecimenAttribute> newEntitySpecimenAttributes = new HashSet<SpecimenAttribute>();
			SpecimenAttribute entitySpecimenAttribute = null;

			if (specimenAttributes != null && specimenAttributes.size() > 0) {
				logger.info("++++++++++specimenAttributes is not null++++++++++");
				for (final com.taldetec.ionreporter.mgc.services.model.SpecimenAttribute specimenAttribute : specimenAttributes) {

					logger.info("+++++++++++entitySpecimeAttributes++++++++++++++++++++" + entitySpecimeAttributes.toString());

					// Existing attributes are matched by the id of their attribute master. A match
					// is updated in place; otherwise a new SpecimenAttribute is built. Either way
					// it is linked to this specimen and collected, so newEntitySpecimenAttributes
					// holds the entity for each incoming model attribute.
					entitySpecimenAttribute = getMatchingSpecimenAttribute(entitySpecimeAttributes, specimenAttribute);
					if (entitySpecimenAttribute == null) {
						logger.info("++++++++entitySpecimenAttribute is null++++++++++++++");

						/* Logic to add new Specimen Attributes */
						entitySpecimenAttribute = ServiceObjectToEntity.specimenAttributeToEntityObjectSpecimenAttribute(specimenAttribute);
						entitySpecimenAttribute.setSpecimen(entitySpecimen);
						newEntitySpecimenAttributes.add(entitySpecimenAttribute);

					} else {
						logger.info("Editing specimen attribute : " + entitySpecimenAttribute.getValue() + " to "
								+ specimenAttribute.getValue());
						entitySpecimenAttribute = ServiceObjectToEntity.specimenAttributeToEntityObjectSpecimenAttribute(specimenAttribute,
										entitySpecimenAttribute);
						entitySpecimenAttribute.setSpecimen(entitySpecimen);
						newEntitySpecimenAttributes.add(entitySpecimenAttribute);
					}
				}
				// When the specimen already held attributes, deletion of the dropped ones must run
				// before the clear. On an edit, entitySpecimeAttributes is the very set returned
				// by getAttributeLI, so clearing first would leave nothing to compare and nothing
				// would be deleted.
				if (entitySpecimeAttributes != null && !entitySpecimeAttributes.isEmpty()) {
					if (entitySpecimen.getAttributeLI() != null && !entitySpecimen.getAttributeLI().isEmpty()) {
						logger.info("CLEAR ENTITY SPECIMEN ATTRIBUTE LIST and ADD ENTITY SPECIMEN ATTRIBUTE");
						detachedSpecimenAttribute(entitySpecimeAttributes, newEntitySpecimenAttributes);
						entitySpecimen.getAttributeLI().clear();
						logger.info("ENTITY SPECIMEN ATTRIBUTE SIZE 1 newEntitySpecimenAttributes :: "
								+ newEntitySpecimenAttributes.size());
						// After the clear, a new HashSet is put in place and filled with the kept
						// and new attributes.
						entitySpecimen.setAttributeLI(new HashSet<SpecimenAttribute>());
						logger.info("ENTITY SPECIMEN ATTRIBUTE SIZE 2 entitySpecimen.getAttributeLI() :: "
								+ entitySpecimen.getAttributeLI().size());
						entitySpecimen.getAttributeLI().addAll(newEntitySpecimenAttributes);
					} else {
						logger.info("ADD ENTITY SPECIMEN ATTRIBUTE");
						logger.info("ENTITY SPECIMEN ATTRIBUTE SIZE :: " + newEntitySpecimenAttributes.size());
						// Reached when the entity had no attributes, so the collected set becomes
						// the attribute list directly.
						entitySpecimen.setAttributeLI(newEntitySpecimenAttributes);
					}
				} else {
					logger.info("ADD ENTITY SPECIMEN ATTRIBUTE");
					logger.info("ENTITY SPECIMEN ATTRIBUTE SIZE :: " + newEntitySpecimenAttributes.size());
					entitySpecimen.setAttributeLI(newEntitySpecimenAttributes);
				}

			} else {
				logger.info("ADD ENTITY SPECIMEN ATTRIBUTE");
				logger.info("ENTITY SPECIMEN ATTRIBUTE SIZE :: " + newEntitySpecimenAttributes.size());
				// With no incoming attributes, the empty comparison set makes
				// detachedSpecimenAttribute delete every attribute the entity held, and the list
				// is then emptied.
				detachedSpecimenAttribute(entitySpecimeAttributes, newEntitySpecimenAttributes);
				if (entitySpecimen.getAttributeLI() != null && !entitySpecimen.getAttributeLI().isEmpty()) {
					entitySpecimen.getAttributeLI().clear();
				}
			}

			/* Set Status */
			if (specimen.getStatus() != null) {
				if (specimen.getStatus().equals(SpecimenStatus.DELETED)) {
					entitySpecimen.setStatus(Constants.SampleStatus.DELETED.name());
				} else if (specimen.getStatus().equals(SpecimenStatus.LOCKED)) {
					entitySpecimen.setStatus(Constants.SampleStatus.LOCKED.name());
				} else if (specimen.getStatus().equals(SpecimenStatus.PENDING)) {
					entitySpecimen.setStatus(Constants.SampleStatus.PENDING.name());
				} else if (specimen.getStatus().equals(SpecimenStatus.PUBLISHED)) {
					entitySpecimen.setStatus(Constants.SampleStatus.PUBLISHED.name());
				}
			} else {
				entitySpecimen.setStatus(Constants.SampleStatus.PUBLISHED.name());
			}
			/* Set Status End */
			if (entitySpecimen.getSource() == null) {
				entitySpecimen.setSource(Constants.SpecimenSource.IRAPPLICATION.getValue());
			}

			final Set<SpecimenFile> specimenReadSetFiles = specimen.getFiles();
			final List<String> filePathList = new ArrayList<String>();
			SpecimenFile specimenFile;
			SpecimenReadset readset = null;
			// Both beans are looked up even when the specimen has no files.
			final SpecimenValidator specimenValidator = (SpecimenValidator) ApplicationContextProvider.getBean("specimenValidator");
			final IRFileDAO irFileDAO = (IRFileDAO) ApplicationContextProvider.getBean("irFileDAO");
			IRFile irfile = null;

			final Set<SpecimenReadset> entitytSpecimenReadsets = new HashSet<SpecimenReadset>();
			boolean readsetFound;
			// For each file with an id, the IRFile is loaded and its full path is collected for
			// validation. Files without an id, or whose lookup returns null, are skipped. An
			// existing readset whose IRFile id equals the file id, ignoring case, is kept;
			// otherwise a new readset is built from the file's metadata.
			if (specimenReadSetFiles != null && specimenReadSetFiles.size() > 0) {
				for (final Iterator<SpecimenFile> iterator = specimenReadSetFiles.iterator(); iterator.hasNext();) {
					specimenFile = iterator.next();
					try {
						// Reset for each file so that a readset or IRFile from the previous
						// iteration cannot carry over into this one.
						readset = null;
						irfile = null;
						if (specimenFile.getId() != null) {
							irfile = irFileDAO.getIRFileById(specimenFile.getId());
						}
						if (irfile != null) {

							filePathList.add(irfile.getFilePathWithFileName());

							if (readsetLI != null && !readsetLI.isEmpty()) {
								readsetFound = false;
								for (final SpecimenReadset specimenReadset : readsetLI) {
									// Existing readsets must have an IRFile with a non-null id.
									// The loop stops at the first match, and readsetFound is true
									// only when the loop ended through that break.
									if (!specimenReadset.getIrFile().getId().equalsIgnoreCase(specimenFile.getId())) {
										logger.info("READSET NOT FOUND (EDIT SAMPLE)");
										readsetFound = false;
									} else {
										logger.info("READSET FOUND (EDIT SAMPLE)");
										readsetFound = true;
										readset = specimenReadset;
										readset.setSpecimen(entitySpecimen);

										entitytSpecimenReadsets.add(readset);
										break;
									}
								}

								if (!readsetFound) {
									logger.info("READSET NOT FOUND THEN ADD CHANGED READSET TO ENTITY SPECIMEN READSETS (EDIT SAMPLE)");

									// getSpecimenReadSet fills the metadata fields. File name and
									// path are then overwritten from the IRFile, so they do not
									// depend on whether a metadata file was found or parsed.
									readset = new SpecimenReadset();

									readset = getSpecimenReadSet(readset, irfile.getFilePathWithFileName(), entitySpecimen);
									readset.setFileName(irfile.getFileName());
									readset.setFilePath(irfile.getFilePathWithFileName());
									readset.setIrFile(irfile);
									readset.setSpecimen(entitySpecimen);

									entitytSpecimenReadsets.add(readset);
								}
							} else {
								// With no existing readsets, as for a new specimen, every resolved
								// file gets a new readset.
								logger.info("NEW READSET ADDED (ADD SAMPLE)");

								readset = new SpecimenReadset();

								readset = getSpecimenReadSet(readset, irfile.getFilePathWithFileName(), entitySpecimen);
								readset.setFileName(irfile.getFileName());
								readset.setFilePath(irfile.getFilePathWithFileName());
								readset.setIrFile(irfile);
								readset.setSpecimen(entitySpecimen);

								entitytSpecimenReadsets.add(readset);
							}
						}

					} catch (final GRDatabaseException e) {
						logger.error("Failed to save specimen with exception", e);
						throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
					} catch (final GREntityNotFoundException e) {
						logger.error("GREntityNotFoundException occured while retrieving Specimen", e);
						throw Util.getErrorCodeException(EConstant.SpecimenServiceExceptions.SPECIMENNOTFOUND_ERROR_CODE.getValue(),
								logger, e);
					}
				}

				/*
				 * If sample is demo sample then no need to validate specimen
				 * file
				 */
				if (!isDemoSample) {
					specimenValidator.validateSpecimenFile(filePathList, null);
				}
			}
			// When the entity already had readsets, its own set is cleared and refilled, keeping
			// the same set instance; otherwise the collected set is assigned. An empty result, as
			// when the specimen has no files, leaves the entity with an empty readset set.
			if (entitytSpecimenReadsets != null && !entitytSpecimenReadsets.isEmpty()) {
				if (entitySpecimen.getReadsetLI() != null && !entitySpecimen.getReadsetLI().isEmpty()) {
					logger.info("CLEAR ENTITY SPECIMEN READSETS LIST and ADD ENTITY SPECIMEN READSETS");
					entitySpecimen.getReadsetLI().clear();
					logger.info("ENTITY SPECIMEN READSET SIZE :: " + entitytSpecimenReadsets.size());
					entitySpecimen.getReadsetLI().addAll(entitytSpecimenReadsets);
				} else {
					logger.info("ADD ENTITY SPECIMEN READSETS");
					logger.info("ENTITY SPECIMEN READSET SIZE :: " + entitytSpecimenReadsets.size());
					entitySpecimen.setReadsetLI(entitytSpecimenReadsets);
				}
			} else {
				logger.info("ADD ENTITY SPECIMEN READSETS");
				logger.info("ENTITY SPECIMEN READSET SIZE :: " + entitytSpecimenReadsets.size());
				entitySpecimen.setReadsetLI(entitytSpecimenReadsets);
			}
		}

		return entitySpecimen;
	}

	/**
	 * Returns the first entity attribute whose attribute master id equals the model attribute's,
	 * ignoring case. It returns null when nothing matches or the set is empty or null. The model
	 * attribute and both attribute ids must be non-null.
	 */
	private static SpecimenAttribute getMatchingSpecimenAttribute(final Set<SpecimenAttribute> specimenAttributes,
			final com.taldetec.ionreporter.mgc.services.model.SpecimenAttribute specimenAttribute) {
		SpecimenAttribute spAttribute = null;
		logger.info("++++++++inside getMatchingSpecimenAttribute+++++ ");
		if (specimenAttributes != null && !specimenAttributes.isEmpty()) {
			for (final SpecimenAttribute spAttr : specimenAttributes) {
				if (specimenAttribute.getAttribute().getId().equalsIgnoreCase(spAttr.getAttribute().getId())) {
					spAttribute = spAttr;
					break;
				}
			}
		}
		return spAttribute;
	}

	/**
	 * Fills the first supplied entity or a new one. The attribute master is resolved by id through
	 * AttributeDAO, and the value is copied whenever the model is non-null. A null model returns
	 * the supplied or new entity unchanged.
	 */
	public static SpecimenAttribute specimenAttributeToEntityObjectSpecimenAttribute(
			final com.taldetec.ionreporter.mgc.services.model.SpecimenAttribute specimenAttribute,
			final SpecimenAttribute... entitySpecimenAttributes) {
		SpecimenAttribute entitySpecimenAttribute = null;

		if (entitySpecimenAttributes != null && entitySpecimenAttributes.length > 0) {
			if (entitySpecimenAttributes[0] != null) {
				entitySpecimenAttribute = entitySpecimenAttributes[0];
			} else {
				entitySpecimenAttribute = new SpecimenAttribute();
			}
		} else {
			entitySpecimenAttribute = new SpecimenAttribute();
		}

		if (specimenAttribute != null) {
			Attribute modelAttribute = null;
			AttributeMaster attributeMasterEntity = null;
			modelAttribute = specimenAttribute.getAttribute();
			final AttributeDAO attributeDAO = ApplicationContextProvider.getApplicationContext()
					.getBean(AttributeDAO.class);
			if (modelAttribute != null) {
				try {
					// A model attribute without an id leaves attributeMasterEntity null, so the
					// entity's attribute reference is cleared below. A null model attribute leaves
					// the reference untouched.
					if (modelAttribute.getId() != null) {
						attributeMasterEntity = attributeDAO.getAttributeById(modelAttribute.getId());
					}

				} catch (final GRDatabaseException e) {
					logger.error("Failed to save specimen with exception", e);
					throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(),
							logger, e);
				} catch (final GREntityNotFoundException e) {
					logger.error("GREntityNotFoundException occured while retrieving Specimen attribute master", e);
					throw Util.getErrorCodeException(
							EConstant.SpecimenServiceExceptions.SPECIMEN_ATTRIBUTEMASTER_NOTFOUND.getValue(), logger, e);
				}
				entitySpecimenAttribute.setAttribute(attributeMasterEntity);
			}
			entitySpecimenAttribute.setValue(specimenAttribute.getValue());
		}
		return entitySpecimenAttribute;
	}

	/**
	 * Copies status, type, controlled vocabulary and descriptive fields from the model onto the
	 * first supplied AttributeMaster or a new one. A null attribute returns that entity unchanged.
	 */
	public static AttributeMaster attributeToEntityObjectAttribute(final Attribute attribute,
			final AttributeMaster... attributeMasters) {
		AttributeMaster attributeMasterEntity = null;
		if (attributeMasters != null && attributeMasters.length > 0) {
			if (attributeMasters[0] != null) {
				attributeMasterEntity = attributeMasters[0];
			} else {
				attributeMasterEntity = new AttributeMaster();
			}
		} else {
			attributeMasterEntity = new AttributeMaster();
		}
		if (attribute != null) {
			if (attribute.getStatus() != null) {
				// Statuses are compared by string value, ignoring case. Model PENDING maps to
				// UNPUBLISHED, the others map to the status of the same name, and an unmatched
				// value leaves the previous status.
				if (attribute.getStatus().getValue().equalsIgnoreCase(AttributeStatus.PUBLISHED.getValue())) {
					attributeMasterEntity.setStatus(Constants.GenericPublishStatus.PUBLISHED.getValue());
				} else if (attribute.getStatus().getValue().equalsIgnoreCase(AttributeStatus.PENDING.getValue())) {
					attributeMasterEntity.setStatus(Constants.GenericPublishStatus.UNPUBLISHED.getValue());
				} else if (attribute.getStatus().getValue().equalsIgnoreCase(AttributeStatus.DISABLED.getValue())) {
					attributeMasterEntity.setStatus(Constants.GenericPublishStatus.DISABLED.getValue());
				} else if (attribute.getStatus().getValue().equalsIgnoreCase(AttributeStatus.LOCKED.getValue())) {
					attributeMasterEntity.setStatus(Constants.GenericPublishStatus.LOCKED.getValue());
				} else if (attribute.getStatus().getValue().equalsIgnoreCase(AttributeStatus.DELETED.getValue())) {
					attributeMasterEntity.setStatus(Constants.GenericPublishStatus.DELETED.getValue());
				}

				logger.info("Attribute Status :: " + attribute.getStatus().getValue());
			}

			if (attribute.getType() != null) {
				// Types map by value to the matching ATTRIBUTETYPE constant. An unmatched type
				// leaves the previous type but is still logged.
				if (attribute.getType().getValue().equalsIgnoreCase(AttributeType.BOOLEAN.getValue())) {
					attributeMasterEntity.setType(SConstants.ATTRIBUTETYPE.BOOLEAN.getValue());
				} else if (attribute.getType().getValue().equalsIgnoreCase(AttributeType.INTEGER.getValue())) {
					attributeMasterEntity.setType(SConstants.ATTRIBUTETYPE.INTEGER.getValue());
				} else if (attribute.getType().getValue().equalsIgnoreCase(AttributeType.FLOAT.getValue())) {
					attributeMasterEntity.setType(SConstants.ATTRIBUTETYPE.FLOAT.getValue());
				} else if (attribute.getType().getValue().equalsIgnoreCase(AttributeType.STRING.getValue())) {
					attributeMasterEntity.setType(SConstants.ATTRIBUTETYPE.STRING.getValue());
				} else if (attribute.getType().getValue().equalsIgnoreCase(AttributeType.LOV.getValue())) {
					attributeMasterEntity.setType(SConstants.ATTRIBUTETYPE.LOV.getValue());
				} else if (attribute.getType().getValue().equalsIgnoreCase(AttributeType.FILE.getValue())) {
					attributeMasterEntity.setType(SConstants.ATTRIBUTETYPE.FILE.getValue());
				}
				logger.info("Attribute Type :: " + attribute.getType().getValue());
			}

			// A vocabulary is attached only to LOV attributes that carry one. With an id, the
			// stored vocabulary is loaded and updated; without one, a new vocabulary entity is
			// built. Other types keep whatever vocabulary the entity had.
			if (attribute.getType() != null
					&& attribute.getType().getValue().equalsIgnoreCase(AttributeType.LOV.getValue())
					&& attribute.getControlledVocabulary() != null) {
				if (attribute.getControlledVocabulary().getId() != null) {
					ControlledVocabulary controlledVocabulary;
					final ControlledVocabularyDAO controlledVocabularyDAO = (ControlledVocabularyDAO) ApplicationContextProvider
							.getBean("controlledVocabularyDAO");
					try {
						controlledVocabulary = controlledVocabularyDAO.getControlledVocabularyById(attribute
								.getControlledVocabulary().getId());
						attributeMasterEntity
								.setControlledVocab(controlledVocabularyToEntityObjectControlledVocabulary(
										attribute.getControlledVocabulary(), attribute, controlledVocabulary));
					} catch (final GRUniqueConstraintViolationException e) {
						logger.error("GRUniqueConstraintViolationException occured " + e.getMessage(), e);
						throw Util
								.getErrorCodeException(
										EConstant.GenericCodeExcpetion.GRUNIQUE_CONSTRAINT_VIOLATION_EXCEPTION
												.getValue(),
										logger, e);
					} catch (final GRDatabaseException e) {
						logger.error("GRDatabaseException :: " + e.getMessage());
						throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(),
								logger, e);
					} catch (final GREntityNotFoundException e) {
						logger.error("GREntityNotFoundException :: " + e.getMessage());
						throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRENTITY_NOTFOUND.getValue(),
								logger, e);
					}
				} else {
					attributeMasterEntity
							.setControlledVocab(controlledVocabularyToEntityObjectControlledVocabulary(
									attribute.getControlledVocabulary(), attribute));
				}
			}

			logger.info("Attribute Description :: " + attribute.getDescription());
			attributeMasterEntity.setDescription(attribute.getDescription());
			attributeMasterEntity.setDisplayOrder(attribute.getDisplayOrder());
			attributeMasterEntity.setFactoryProvided(attribute.isFactoryProvided());
			logger.info("Attribute Name :: " + attribute.getName());
			attributeMasterEntity.setName(attribute.getName());

			attributeMasterEntity.setValueGarbled(attribute.getValueGarbled());
		}
		return attributeMasterEntity;
	}

	/**
	 * Fills the first supplied ControlledVocabulary or a new one. Status, name and factory flag
	 * come from the attribute, not from the vocabulary, so attribute must be non-null whenever
	 * controlledVocabulary is.
	 */
	public static ControlledVocabulary controlledVocabularyToEntityObjectControlledVocabulary(
			final com.taldetec.ionreporter.mgc.services.model.ControlledVocabulary controlledVocabulary,
			final Attribute attribute, final ControlledVocabulary... controlledVocabularies) {
		ControlledVocabulary entityControlledVocabulary = new ControlledVocabulary();
		if (controlledVocabularies != null && controlledVocabularies.length > 0) {
			entityControlledVocabulary = controlledVocabularies[0];
			if (entityControlledVocabulary == null) {
				entityControlledVocabulary = new ControlledVocabulary();
			}
		} else {
			entityControlledVocabulary = new ControlledVocabulary();
		}
		if (controlledVocabulary != null) {
			List<VocabularyDetails> vocabularyDetailsList = null;
			entityControlledVocabulary.setDescription(controlledVocabulary.getDescription());
			// Same status mapping as for the attribute master: PENDING becomes UNPUBLISHED, and an
			// unmatched or null status leaves the vocabulary's previous status.
			if (attribute.getStatus() != null) {
				if (attribute.getStatus().getValue().equalsIgnoreCase(AttributeStatus.PUBLISHED.getValue())) {
					entityControlledVocabulary.setStatus(Constants.GenericPublishStatus.PUBLISHED.getValue());
				} else if (attribute.getStatus().getValue().equalsIgnoreCase(AttributeStatus.PENDING.getValue())) {
					entityControlledVocabulary.setStatus(Constants.GenericPublishStatus.UNPUBLISHED.getValue());
				} else if (attribute.getStatus().getValue().equalsIgnoreCase(AttributeStatus.DISABLED.getValue())) {
					entityControlledVocabulary.setStatus(Constants.GenericPublishStatus.DISABLED.getValue());
				} else if (attribute.getStatus().getValue().equalsIgnoreCase(AttributeStatus.LOCKED.getValue())) {
					entityControlledVocabulary.setStatus(Constants.GenericPublishStatus.LOCKED.getValue());
				} else if (attribute.getStatus().getValue().equalsIgnoreCase(AttributeStatus.DELETED.getValue())) {
					entityControlledVocabulary.setStatus(Constants.GenericPublishStatus.DELETED.getValue());
				}
				logger.info("ControlledVocabulary Status :: " + attribute.getStatus());
			}
			logger.info("ControlledVocabulary Factory Provided :: " + attribute.isFactoryProvided());
			entityControlledVocabulary.setFactoryProvided(attribute.isFactoryProvided());
			logger.info("ControlledVocabulary Name :: " + attribute.getName());
			entityControlledVocabulary.setName(attribute.getName());

			// Each term with an id is loaded as VocabularyDetails and updated; each term without
			// one becomes a new entry; null terms are skipped. Every entry is pointed back at this
			// vocabulary.
			List<ControlledVocabularyTerm> controlledVocabularyTermList = controlledVocabulary.getTerms();
			if (controlledVocabularyTermList != null && controlledVocabularyTermList.size() > 0) {
				vocabularyDetailsList = new ArrayList<VocabularyDetails>();
				for (final Iterator<ControlledVocabularyTerm> iterator = controlledVocabularyTermList.iterator(); iterator
						.hasNext();) {
					final ControlledVocabularyTerm controlledVocabularyTerm = iterator
							.next();
					final ControlledVocabularyDAO controlledVocabularyDAO = (ControlledVocabularyDAO) ApplicationContextProvider
							.getBean("controlledVocabularyDAO");
					if (controlledVocabularyTerm != null) {
						VocabularyDetails vocabularyDetails = null;
						if (controlledVocabularyTerm.getId() != null) {
							try {

								final VocabularyDetails entityVocabularyDetails = controlledVocabularyDAO.getById(
										VocabularyDetails.class, controlledVocabularyTerm.getId());
								vocabularyDetails = controlledVocabularyTermToEntityObjectVocabularyDetails(
										controlledVocabularyTerm, entityVocabularyDetails);
							} catch (final GRDatabaseException e) {
								logger.error("GRDatabaseException :: " + e.getMessage());
								throw Util.getErrorCodeException(
										EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
							} catch (final GREntityNotFoundException e) {
								logger.error("GREntityNotFoundException :: " + e.getMessage());
								throw Util.getErrorCodeException(
										EConstant.GenericCodeExcpetion.GRENTITY_NOTFOUND.getValue(), logger, e);
							}
						} else {
							vocabularyDetails = controlledVocabularyTermToEntityObjectVocabularyDetails(controlledVocabularyTerm);
						}

						vocabularyDetails.setControlledVocabulary(entityControlledVocabulary);
						vocabularyDetailsList.add(vocabularyDetails);
					}
				}
			}
			// The detail list is replaced as a whole with entries for the terms sent, and with no
			// terms it is set to null.
			entityControlledVocabulary.setVocabDetailsLI(vocabularyDetailsList);
		}
		return entityControlledVocabulary;
	}

	/**
	 * Copies field value, type and order onto the first supplied VocabularyDetails or a new one; a
	 * null term returns it unchanged.
	 */
	public static VocabularyDetails controlledVocabularyTermToEntityObjectVocabularyDetails(
			final ControlledVocabularyTerm controlledVocabularyTerm,
			final VocabularyDetails... controlledVocabularyEntity) {
		VocabularyDetails vocabularyDetails = new VocabularyDetails();
		if (controlledVocabularyEntity != null && controlledVocabularyEntity.length > 0) {
			if (controlledVocabularyEntity[0] != null) {
				vocabularyDetails = controlledVocabularyEntity[0];
			} else {
				vocabularyDetails = new VocabularyDetails();
			}
		} else {
			vocabularyDetails = new VocabularyDetails();
		}
		if (controlledVocabularyTerm != null) {
			logger.info("VocabularyDetails Field Value :: " + controlledVocabularyTerm.getFieldValue());
			vocabularyDetails.setFieldValue(controlledVocabularyTerm.getFieldValue());
			logger.info("VocabularyDetails Field Type :: " + controlledVocabularyTerm.getFieldType());
			vocabularyDetails.setFieldType(controlledVocabularyTerm.getFieldType());
			logger.info("VocabularyDetails Field Order :: " + controlledVocabularyTerm.getFieldOrder());
			vocabularyDetails.setFieldOrder(controlledVocabularyTerm.getFieldOrder());
		}

		return vocabularyDetails;

	}

	/**
	 * This method fetch the specimen readSet object for the provided file path
	 * 
	 * @param readSet
	 *            specimen readSet
	 * 
	 * @param filePath
	 *            file path of the corresponding specimen readSet
	 * 
	 * @param specimen
	 *            specimen
	 * 
	 * @return specimen readSet
	 */
	public static SpecimenReadset getSpecimenReadSet(SpecimenReadset readSet, final String filePath,
			final Specimen specimen) {

		// A null readset is replaced by a new one, so callers may pass null.
		if (null == readSet) {
			readSet = new SpecimenReadset();
		}

		// Nothing happens for a null or empty path or for a file that does not exist; the readset
		// is returned as given.
		if (filePath != null && !filePath.equalsIgnoreCase("")) {
			java.io.File file = new java.io.File(filePath);
			if (file.exists()) {
				String metaFile = getCorrespondingMetaDataFile(filePath);
				if (null != metaFile) {
					// A metadata failure is only logged. The file path is set after parsing, so on
					// failure it is not set here, while fields parsed before the failure remain on
					// the readset.
					try {
						createSpecimenReadSetFromMetaDataFile(specimen, readSet, metaFile);
						readSet.setFilePath(filePath);
					} catch (final Exception e) {
						logger.error("Failed to get metafile for file path " + filePath + ".");
					}
				} else {
					// With no metadata file, these instrument fields are cleared, so a reused
					// readset keeps none of them from earlier metadata. Fields such as run name
					// are left alone.
					readSet.setChipType(null);
					readSet.setBarCode(null);
					readSet.setChipId(null);
					readSet.setDeviceId(null);
					readSet.setSequencingRuntype(null);
					readSet.setLibraryPreprationMethod(null);
					readSet.setInstrumentQCFilePath(null);
				}
			}
		}
		return readSet;
	}

	/**
	 * Returns meta data file name corresponding to the specimen readset file.
	 */
	public static String getCorrespondingMetaDataFile(final String filePath) {

		// Searches the file's own directory for an entry ending in "r." plus the name without its
		// extension plus ".metadata.properties" and returns its full path, or null if there is
		// none. Example: "/data/run1/S1.bam" gives "S1", so a sibling
		// "run1_r.S1.metadata.properties" matches. The first match in listing order wins, and
		// File.list defines no order. The path needs a parent directory that can be listed.
		logger.info("======inside getCorrespondingMetaDataFile method");
		String metaDataFile = null;
		String parent = null;
		java.io.File file = new java.io.File(filePath);
		String fileName = file.getName();
		logger.debug("!!!!!!!!!!!!!fileName :: " + fileName);
		String fileNameWithoutExtension = getFileNameWithoutExtension(fileName);
		logger.debug("!!!!!!!!!!!!!fileNameWithoutExtension :: " + fileNameWithoutExtension);
		parent = file.getParent();
		logger.debug("!!!!!!!!!!!!!parent :: " + parent);
		java.io.File parentfile = new java.io.File(parent);
		String[] childs = parentfile.list();
		for (final String child : childs) {
			logger.debug("!!!!!!!!!!!!! CHILD FILES :: " + child);
			if (child.endsWith("r." + fileNameWithoutExtension + ".metadata.properties")) {
				metaDataFile = parent + java.io.File.separator + child;
				break;
			}
		}
		logger.debug("!!!!!!!!!!!!!metaDataFile :: " + metaDataFile);
		return metaDataFile;

	}

	/**
	 * Return file name without extension.
	 */
	private static String getFileNameWithoutExtension(final String fileName) {
		// The name must contain a dot. Only the last extension is removed; for example, "a.b.bam"
		// gives "a.b".
		int endIndex = fileName.lastIndexOf('.');
		String fileNameWithoutExtension = (String) fileName.subSequence(0, endIndex);
		return fileNameWithoutExtension;
	}

	/**
	 * Copies each metadata key onto the readset, and a missing key leaves that field null.
	 * FILE_PATH is the exception: it must be present because its value is split. Any failure,
	 * including a missing FILE_PATH or an unparsable date, is rethrown as a plain Exception whose
	 * message starts with "501:" and names the sample.
	 */
	public static SpecimenReadset createSpecimenReadSetFromMetaDataFile(final Specimen specimen,
			final SpecimenReadset readSet, final String metaDataFile) throws Exception {
		try {
			// fetchPropertyFile returns a Properties object even when reading fails. An unreadable
			// file therefore reaches the code below with every key missing and fails at FILE_PATH.
			Properties readsetMetaProp = fetchPropertyFile(metaDataFile);
			if (null != readsetMetaProp) {
				String readsetChipType = readsetMetaProp.getProperty(Constants.ReadsetMetaFileKeys.CHIP_TYPE.getValue());
				readSet.setBarCode(readsetMetaProp.getProperty(Constants.ReadsetMetaFileKeys.BARCODE.getValue()));
				logger.info("!!!!!!!!!!!! BARCODE :: " + readSet.getBarCode());
				readSet.setChipId(readsetMetaProp.getProperty(Constants.ReadsetMetaFileKeys.CHIP_ID.getValue()));
				logger.info("!!!!!!!!!!!! CHIP_ID :: " + readSet.getChipId());
				readSet.setChipType(readsetChipType);
				logger.info("!!!!!!!!!!!! CHIP_TYPE :: " + readSet.getChipType());
				String readsetFilePath = readsetMetaProp.getProperty(Constants.ReadsetMetaFileKeys.FILE_PATH.getValue());
				logger.info("!!!!!!!!!!!! FILE_PATH :: " + readsetFilePath);
				// Keeps the part after the last platform separator; for example,
				// "/results/x/R1.bam" becomes "R1.bam". A path with no separator is kept whole,
				// since lastIndexOf gives -1 and the substring starts at 0.
				String readsetFileName = readsetFilePath.substring(
						readsetFilePath.lastIndexOf(java.io.File.separator) + 1, readsetFilePath.length());
				readSet.setFileName(readsetFileName);
				logger.info("!!!!!!!!!!!! readsetFileName :: " + readSet.getFileName());
				readSet.setDeviceId(readsetMetaProp.getProperty(Constants.ReadsetMetaFileKeys.DEVICE_ID.getValue()));
				logger.info("!!!!!!!!!!!! DEVICE_ID :: " + readSet.getDeviceId());
				readSet.setSequencingRuntype(readsetMetaProp.getProperty(Constants.ReadsetMetaFileKeys.SEQUENCING_RUN_TYPE
						.getValue()));
				logger.info("!!!!!!!!!!!! SEQUENCING_RUN_TYPE :: " + readSet.getSequencingRuntype());
				readSet.setLibraryPreprationMethod(readsetMetaProp
						.getProperty(Constants.ReadsetMetaFileKeys.LIBRARY_PREPARATION_METHOD.getValue()));
				logger.info("!!!!!!!!!!!! LIBRARY_PREPARATION_METHOD :: " + readSet.getLibraryPreprationMethod());
				readSet.setIrUploaderVersion(readsetMetaProp
						.getProperty(Constants.ReadsetMetaFileKeys.IR_UPLOADER_VERSION.getValue()));
				logger.info("!!!!!!!!!!!! IR_UPLOADER_VERSION :: " + readSet.getIrUploaderVersion());
				readSet.setTorrentSuiteVersion(readsetMetaProp.getProperty(Constants.ReadsetMetaFileKeys.TORRENT_SUITE_VERSION
						.getValue()));
				logger.info("!!!!!!!!!!!! TORRENT_SUITE_VERSION :: " + readSet.getTorrentSuiteVersion());
				readSet.setIonReporterVersion(readsetMetaProp.getProperty(Constants.ReadsetMetaFileKeys.ION_REPORTER_VERSION
						.getValue()));
				logger.info("!!!!!!!!!!!! ION_REPORTER_VERSION :: " + readSet.getIonReporterVersion());
				readSet.setRunid(readsetMetaProp.getProperty(Constants.ReadsetMetaFileKeys.RUN_ID.getValue()));
				logger.info("!!!!!!!!!!!! RUN_ID :: " + readSet.getRunid());
				readSet.setRunName(readsetMetaProp.getProperty(Constants.ReadsetMetaFileKeys.RUN_NAME.getValue()));
				logger.info("!!!!!!!!!!!! RUN_NAME :: " + readSet.getRunName());
				readSet.setRunFlows(readsetMetaProp.getProperty(Constants.ReadsetMetaFileKeys.RUN_FLOWS.getValue()));
				logger.info("!!!!!!!!!!!! RUN_FLOWS :: " + readSet.getRunFlows());
				final String runDate = readsetMetaProp.getProperty(Constants.ReadsetMetaFileKeys.RUN_DATE.getValue());
				logger.info("!!!!!!!!!!!! RUN_DATE :: " + readSet.getRunDate());
				final String analysisDate = readsetMetaProp.getProperty(Constants.ReadsetMetaFileKeys.ANALYSIS_DATE
						.getValue());
				logger.info("!!!!!!!!!!!! ANALYSIS_DATE :: " + readSet.getAnalysisDate());
				// Dates use the Date(String) constructor, which throws IllegalArgumentException
				// for text it cannot parse. That exception is caught below and becomes the 501
				// error.
				if (runDate != null) {
					readSet.setRunDate(new Date(runDate));
				}
				readSet.setFlowOrder(readsetMetaProp.getProperty(Constants.ReadsetMetaFileKeys.FLOW_ORDER.getValue()));
				logger.info("!!!!!!!!!!!! FLOW_ORDER :: " + readSet.getFlowOrder());
				if (analysisDate != null) {
					readSet.setAnalysisDate(new Date(analysisDate));
				}
				readSet.setChipBarcode(readsetMetaProp.getProperty(Constants.ReadsetMetaFileKeys.CHIPBARCODE.getValue()));
				logger.info("!!!!!!!!!!!! CHIPBARCODE :: " + readSet.getChipBarcode());
				readSet.setInstrument(readsetMetaProp.getProperty(Constants.ReadsetMetaFileKeys.INSTRUMENT.getValue()));
				logger.info("!!!!!!!!!!!! INSTRUMENT :: " + readSet.getInstrument());
				readSet.setResultsName(readsetMetaProp.getProperty(Constants.ReadsetMetaFileKeys.RESULTS_NAME.getValue()));
				logger.info("!!!!!!!!!!!! RESULTS_NAME :: " + readSet.getResultsName());
				readSet.setNotes(readsetMetaProp.getProperty(Constants.ReadsetMetaFileKeys.NOTES.getValue()));
				logger.info("!!!!!!!!!!!! NOTES :: " + readSet.getNotes());
				readSet.setUsernNme(readsetMetaProp.getProperty(Constants.ReadsetMetaFileKeys.USERNAME.getValue()));
				logger.info("!!!!!!!!!!!! USERNAME :: " + readSet.getUsernNme());
				readSet.setControlSequenceKitName(readsetMetaProp.getProperty(Constants.ReadsetMetaFileKeys.CONTROL_SEQUENCE_KIT_NAME
						.getValue()));
				logger.info("!!!!!!!!!!!! CONTROL_SEQUENCE_KIT_NAME :: " + readSet.getControlSequenceKitName());
				readSet.setRunMode(readsetMetaProp.getProperty(Constants.ReadsetMetaFileKeys.RUNMODE.getValue()));
				logger.info("!!!!!!!!!!!! RUNMODE :: " + readSet.getRunMode());
				readSet.setSamplePrepKitName(readsetMetaProp.getProperty(Constants.ReadsetMetaFileKeys.SAMPLE_PREP_KIT_NAME
						.getValue()));
				logger.info("!!!!!!!!!!!! SAMPLE_PREP_KIT_NAME :: " + readSet.getSamplePrepKitName());
				readSet.setReversePrimer(readsetMetaProp.getProperty(Constants.ReadsetMetaFileKeys.REVERSE_PRIMER.getValue()));
				logger.info("!!!!!!!!!!!! REVERSE_PRIMER :: " + readSet.getReversePrimer());
				readSet.setPlanName(readsetMetaProp.getProperty(Constants.ReadsetMetaFileKeys.PLAN_NAME.getValue()));
				logger.info("!!!!!!!!!!!! PLAN_NAME :: " + readSet.getPlanName());
				readSet.setLibraryKitName(readsetMetaProp.getProperty(Constants.ReadsetMetaFileKeys.LIBRARY_KIT_NAME
						.getValue()));
				logger.info("!!!!!!!!!!!! LIBRARY_KIT_NAME :: " + readSet.getLibraryKitName());
				readSet.setSequenceKitName(readsetMetaProp.getProperty(Constants.ReadsetMetaFileKeys.SEQUENCE_KIT_NAME
						.getValue()));
				logger.info("!!!!!!!!!!!! SEQUENCE_KIT_NAME :: " + readSet.getSequenceKitName());
				readSet.setRegionFile(readsetMetaProp.getProperty(Constants.ReadsetMetaFileKeys.REGION_FILE.getValue()));
				logger.info("!!!!!!!!!!!! REGION_FILE :: " + readSet.getRegionFile());
				readSet.setBedFile(readsetMetaProp.getProperty(Constants.ReadsetMetaFileKeys.BED_FILE.getValue()));
				logger.info("!!!!!!!!!!!! BED_FILE :: " + readSet.getBedFile());
				readSet.setTemplatingKitName(readsetMetaProp.getProperty(Constants.ReadsetMetaFileKeys.TEMPLATING_KIT_NAME
						.getValue()));
				logger.info("!!!!!!!!!!!! TEMPLATING_KIT_NAME :: " + readSet.getTemplatingKitName());
				readSet.setRunType(readsetMetaProp.getProperty(Constants.ReadsetMetaFileKeys.RUN_TYPE.getValue()));
				logger.info("!!!!!!!!!!!! RUN_TYPE :: " + readSet.getRunType());
				readSet.setThreePrimeAdapter(readsetMetaProp.getProperty(Constants.ReadsetMetaFileKeys.THREE_PRIME_ADAPTER.getValue()));
				logger.info("!!!!!!!!!!!! THREE_PRIME_ADAPTER :: " + readSet.getThreePrimeAdapter());
				readSet.setProject(readsetMetaProp.getProperty(Constants.ReadsetMetaFileKeys.PROJECT_NAME.getValue()));
				logger.info("!!!!!!!!!!!! PROJECT_NAME :: " + readSet.getProject());

				final String sessionTrackingNo = readsetMetaProp
						.getProperty(Constants.ReadsetMetaFileKeys.IR_UPLOADER_SESSIONTRACKING_NUMBER.getValue());
				logger.info("!!!!!!!!!!!! IR_UPLOADER_SESSIONTRACKING_NUMBER :: " + sessionTrackingNo);

				final String insQCFilePath = readsetMetaProp.getProperty(Constants.ReadsetMetaFileKeys.INSTRUMENT_QC_FILE_PATH
						.getValue());
				// The instrument QC path is stored as an absolute path only when that file exists
				// on this machine; otherwise the readset's previous value stays.
				if (insQCFilePath != null && !insQCFilePath.isEmpty()) {
					java.io.File instrumentQCFile = new java.io.File(insQCFilePath);
					if (instrumentQCFile.exists()) {
						readSet.setInstrumentQCFilePath(instrumentQCFile.getAbsolutePath());
						logger.info("!!!!!!!!!!!! INSTRUMENT_QC_FILE_PATH :: " + readSet.getInstrumentQCFilePath());
					}
				}

				if (null != specimen) {
					readSet.setSpecimen(specimen);
				}

				String readsetPromo = readsetMetaProp.getProperty(Constants.ReadsetMetaFileKeys.PROMO.getValue());
				readSet.setPromo(readsetPromo);

				logger.info("!!!!!!!!!!!! readsetFileName :: " + readSet.getFileName());
			}
		} catch (final Exception e) {
			// With no specimen the sample name is empty, so the message ends right after
			// "Sample.". Only the message text is carried into the new exception.
			String sampleName = "";
			if (null != specimen) {
				sampleName = specimen.getName();
			}
			throw new Exception("501: Not a valid metadata file for Sample. " + sampleName);
		}
		logger.info("%%%%%%%%%%%%%%%% METADATA FILE READS END %%%%%%%%%%%%%%%%%%%%%");
		return readSet;
	}

	/**
	 * Returns property key-value pairs from property file.
	 * 
	 * @param filePath
	 *            - property file path
	 * @return Properties
	 */
	public static Properties fetchPropertyFile(final String filePath) {
		// Loads a properties file from disk. An IOException on open or load is logged, and the
		// Properties object is returned anyway, possibly empty but never null. The stream is
		// closed in finally whether or not loading succeeded.
		Properties property = new Properties();
		InputStream input = null;
		try {
			final java.io.File inputFile = new java.io.File(filePath);
			logger.info("%%%%%%%%%%%%%%%% METADATA FILE READS START %%%%%%%%%%%%%%%%%%%%%");
			logger.info("Property file from path : " + inputFile.getAbsolutePath());
			input = new FileInputStream(inputFile);
			// load a properties file
			property.load(input);
		} catch (final IOException ex) {
			logger.error(ex.getMessage(), ex);
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (final IOException ex) {
					logger.error(ex.getMessage(), ex);
				}
			}
		}
		return property;
	}

	/**
	 * convert service object PaymentPreferences to PaymentPreference entity
	 * 
	 * @param modelPaymentPreferences
	 * @return PaymentPreference entity
	 */
	public static PaymentPreference paymentPreferencesToEntityObjectPaymentPreference(
			final PaymentPreferences modelPaymentPreferences) {
		// A null model returns null. Creator and updater ids are copied only when the user is
		// present and its id is non-empty. Both timestamps are converted through
		// Util.getUtilDateFromJodaDateTime.
		PaymentPreference entityPaymentPreference = null;
		if (modelPaymentPreferences != null) {
			entityPaymentPreference = new PaymentPreference();
			entityPaymentPreference.setDefaultPurchaseOrder(modelPaymentPreferences.getDefaultPurchaseOrderNumber());
			entityPaymentPreference.setCreatedOn(Util.getUtilDateFromJodaDateTime(modelPaymentPreferences
					.getCreatedOn()));
			if (modelPaymentPreferences.getCreatedBy() != null) {
				final com.taldetec.ionreporter.mgc.services.model.User modelCreatedByUser = modelPaymentPreferences
						.getCreatedBy();
				if (modelCreatedByUser.getId() != null && !modelCreatedByUser.getId().isEmpty()) {
					entityPaymentPreference.setCreatedBy(modelCreatedByUser.getId());
				}
			}
			entityPaymentPreference.setUpdatedOn(Util.getUtilDateFromJodaDateTime(modelPaymentPreferences
					.getLastModifiedOn()));
			if (modelPaymentPreferences.getLastModifiedBy() != null) {
				final com.taldetec.ionreporter.mgc.services.model.User modelLastModifiedByUser = modelPaymentPreferences
						.getLastModifiedBy();
				if (modelLastModifiedByUser.getId() != null && !modelLastModifiedByUser.getId().isEmpty()) {
					entityPaymentPreference.setUpdatedBy(modelLastModifiedByUser.getId());
				}
			}
		}

		return entityPaymentPreference;
	}

	/**
	 * Convert file path to IRFile object
	 * 
	 * @param readsetFilePath
	 * @return IRFile entity for the given path
	 */
	public static IRFile specimenReadSetObjectToIRFileObject(final String readsetFilePath) {
		// Splits the path into its parent directory and file name. The status is VALID, whereas
		// getNewIRFile uses PENDING. The length comes from File.length, which gives 0 when the
		// file is missing.
		IRFile irFile = new IRFile();
		java.io.File file = new java.io.File(readsetFilePath);
		String filePath = file.getParent();
		irFile.setFilePath(filePath);
		String readsetFileName = file.getName();
		irFile.setFileName(readsetFileName);
		irFile.setStatus(FileValidationStatus.VALID.toString());
		irFile.setLength(file.length());
		// The media type is chosen by a case-sensitive extension check. For example, "S1.BAM"
		// matches neither branch, so the media type stays unset.
		if (readsetFileName.endsWith(".vcf")) {
			irFile.setMediaType(Constants.MediaType.VCF.getValue());
		} else if (readsetFileName.endsWith(".bam")) {
			irFile.setMediaType(Constants.MediaType.BAM.getValue());
		}
		return irFile;
	}

}
