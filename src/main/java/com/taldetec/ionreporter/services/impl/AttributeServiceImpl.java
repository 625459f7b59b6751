/*
 * Serves attribute requests by loading AttributeMaster entities through the attribute DAO,
 * converting them to Attribute service objects with EntityToServiceObject, and turning persistence
 * failures into error-code exceptions built by Util.getErrorCodeException. Listing and the paged
 * search count first and fetch a page only when the count is positive. Searches build a Hibernate
 * Criteria from AttributeCriteria and hand it, with optional search text, to SearchUtil. Saving
 * validates first; on edit it then matches the stored vocabulary terms against the submitted ones
 * and detaches or deletes specimen data for changed or removed terms before writing the entity.
 * Deleting marks the attribute deleted and detaches it from specimens.
 */
package com.taldetec.ionreporter.services.impl;

import com.taldetec.ionreporter.mgc.services.AttributeCriteria;
import com.taldetec.ionreporter.mgc.services.AttributeService;
import com.taldetec.ionreporter.mgc.services.exceptions.ValidationException;
import com.taldetec.ionreporter.mgc.services.model.Attribute;
import com.taldetec.ionreporter.mgc.services.model.AttributeStatus;
import com.taldetec.ionreporter.mgc.services.model.AttributeType;
import com.taldetec.ionreporter.mgc.services.model.AuthenticatedUser;
import com.taldetec.ionreporter.mgc.services.model.ControlledVocabulary;
import com.taldetec.ionreporter.mgc.services.model.ControlledVocabularyTerm;
import com.taldetec.ionreporter.mgc.services.model.User;
import com.taldetec.ionreporter.services.aop.AuthorizeEntity;
import com.taldetec.ionreporter.services.aop.AuthorizeUser;
import com.taldetec.ionreporter.services.util.EntityToServiceObject;
import com.taldetec.ionreporter.services.util.ServiceObjectToEntity;
import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ionreporter.services.validators.AttributeValidator;
import com.taldetec.ionreporter.services.validators.SearchTextValidator;
import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.common.EConstant;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.exception.GRUniqueConstraintViolationException;
import com.taldetec.ngs.dataaccess.spring.api.AttributeDAO;
import com.taldetec.ngs.dataaccess.spring.api.SpecimenDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserGroupDAO;
import com.taldetec.ngs.dataaccess.spring.util.IRSortField;
import com.taldetec.ngs.dataaccess.spring.util.SearchUtil;
import com.taldetec.ngs.mgc.entities.AttributeMaster;
import com.taldetec.ngs.mgc.entities.VocabularyDetails;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.apache.lucene.queryParser.ParseException;
import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.criterion.Restrictions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.validation.BeanPropertyBindingResult;
import org.springframework.validation.ValidationUtils;

/**
 * Implementation of services layer methods and business logic validations are
 * achieved in this class
 * 
 */

@Service("attributeService")
public class AttributeServiceImpl implements AttributeService
{

	/**
	 * Shared by every method and also handed to Util.getErrorCodeException with each error code.
	 */
	private static Logger log = Logger.getLogger(AttributeServiceImpl.class);

	/**
	 * Reads and writes AttributeMaster entities and supplies the Hibernate session that
	 * convertToHibCriteria builds its search criteria on.
	 */
	@Autowired
	private AttributeDAO attributeDAO;

	@Autowired
	private UserDAO userDAO;

	@Autowired
	private UserGroupDAO userGroupDAO;

	/**
	 * Detaches attribute values from specimen attributes on delete and on vocabulary edits, and
	 * deletes vocabulary details that an edit removed.
	 */
	@Autowired
	private SpecimenDAO specimenDAO;

	/**
	 * Run by validate() before any save is attempted.
	 */
	@Autowired
	private AttributeValidator attributeValidator;

	/**
	 * Runs the count and result queries for both criteria searches, combining the Hibernate
	 * Criteria with optional search text over the configured searchable columns.
	 */
	@Autowired
	private SearchUtil searchUtil;

	/**
	 * Returns one page of the attributes visible to the requesting user, leaving out those with
	 * the deleted status. The total is counted first, and the page itself is only queried when
	 * that count is positive, so an empty result gives an empty page with total 0.
	 */
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	public Page<Attribute> findAll(org.springframework.data.domain.Pageable pageable)
	{

		List<Attribute> attributes = null;
		PageImpl<Attribute> pageImpl = null;
		try
		{
			// The requester's id scopes both the count query and the fetch.
			String userId = Util.getRequestor().getId();
			Map<String, Object> parameters = Util.getParameters(pageable);
			// The same status entry goes into the count parameters and the fetch parameters, so
			// the total and the page content describe the same set of rows.
			parameters.put("-status", Constants.GenericPublishStatus.DELETED.getValue());
			int totalCnt = attributeDAO.getTotalAttributeCounts(parameters, userId);
			List<AttributeMaster> attributeMasters = null;
			if (totalCnt > 0)
			{
				// The fetch gets a fresh map built from pageable, with the same status entry as
				// the count.
				parameters = Util.getParameters(pageable);
				parameters.put("-status", Constants.GenericPublishStatus.DELETED.getValue());
				attributeMasters = attributeDAO.getAttributes(parameters, userId);
				if (attributeMasters != null && !attributeMasters.isEmpty())
				{
					attributes = new ArrayList<Attribute>();
					for (AttributeMaster attributeMaster : attributeMasters)
					{
						attributes.add(EntityToServiceObject.attributeMasterToServiceObjectAttribute(attributeMaster));
					}
				}
			}
			// The list stays null when the count is 0 or the DAO returned nothing. An immutable
			// empty list is used instead, so PageImpl never receives null.
			if (attributes == null)
			{
				attributes = Collections.<Attribute> emptyList();
			}
			// The total comes from the count query, not the list size. For example, 45 matches
			// with a page size of 20 give 3 pages while the content holds at most 20 items.
			pageImpl = new PageImpl<Attribute>(attributes, pageable, totalCnt);
			return pageImpl;
		}
		catch (HibernateException e)
		{
			log.error("HibernateException " + e.getMessage(), e);
			// Each checked persistence failure is logged and rethrown as an unchecked error-code
			// exception. Not-found maps to the attribute-specific code rather than a generic one.
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.HIBERNATE_EXCEPTION.getValue(), log, e);
		}
		catch (GRDatabaseException e)
		{
			log.error("GRDatabaseException " + e.getMessage(), e);
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), log, e);
		}
		catch (GREntityNotFoundException e)
		{
			log.error("GREntityNotFoundException " + e.getMessage(), e);
			throw Util.getErrorCodeException(EConstant.AttributeException.ATTRIBUTE_NOTFOUND.getValue(), log, e);
		}
		catch (IOException e)
		{
			log.error("IOException " + e.getMessage(), e);
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.IOEXCEPTION.getValue(), log, e);
		}

	}

	/**
	 * Reports whether an attribute with the given id is stored. A null attribute or null id throws
	 * IllegalArgumentException, while an empty id is still sent to the DAO. Not-found, whether
	 * thrown directly or wrapped as the cause of a database exception, answers false instead of
	 * raising an error.
	 */
	@Override
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	public boolean exists(Attribute attribute)
	{
		if (attribute != null)
		{
			if (attribute.getId() == null)
			{
				throw new IllegalArgumentException("Attribute Id is null");
			}
			try
			{
				AttributeMaster attributeMasterForExists = attributeDAO.getAttributeById(attribute.getId());
				// A null entity from the DAO is also treated as absent.
				if (attributeMasterForExists == null)
				{
					return false;
				}
				return true;
			}
			catch (GRDatabaseException e)
			{
				// A not-found wrapped inside a database exception counts as absent; any other
				// database failure becomes the GRDATABASE_EXCEPTION error code.
				if (e.getCause() instanceof GREntityNotFoundException)
				{
					log.info("attribute not found for given id " + attribute.getId());
					return false;
				}
				log.error("GRDBException " + e.getMessage(), e);
				throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), log, e);
			}
			catch (GREntityNotFoundException e)
			{
				log.error("GREntityNotFoundException ::  " + e.getMessage());
				return false;
			}
		}
		else
		{
			throw new IllegalArgumentException("Attribute Object Id is null");
		}
	}

	/**
	 * Marks the stored attribute as deleted and detaches it from specimen attributes.
	 * Factory-provided attributes are refused with ION_DEFAULT. Only published or locked
	 * attributes change; any other status leaves the record untouched without an error. A null
	 * argument does nothing.
	 */
	@Override
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	public void delete(Attribute modelAttribute)
	{
		log.info("delete attribute starts");
		// Holds the factory-provided refusal so the catch-all block below can recognise it and
		// rethrow it unchanged, instead of wrapping it as a fatal error.
		RuntimeException refusal = null;
		try
		{
			if (modelAttribute != null)
			{

				// Firstly get the record for DB on the basis of Id
				AttributeMaster entityAttribute = attributeDAO.getAttributeById(modelAttribute.getId());
				// The status is compared ignoring case against the published and locked values
				// below.
				String attributeStatus = entityAttribute.getStatus();
				// Factory provided Attribute can not be deleted, even not soft
				// delete
				if (entityAttribute.getFactoryProvided())
				{
					refusal = Util.getErrorCodeException(EConstant.AttributeException.ION_DEFAULT.getValue(), log, null);
					throw refusal;
				}

				if (attributeStatus.equalsIgnoreCase(Constants.GenericPublishStatus.PUBLISHED.getValue())
						|| attributeStatus.equalsIgnoreCase(Constants.GenericPublishStatus.LOCKED.getValue()))
				{
					// these are user added attributes, soft delete the object of Attribute by status as 'Deleted'
					entityAttribute.setStatus(Constants.GenericPublishStatus.DELETED.toString());
					// The status update and the detachment both run inside this method's
					// read-write transaction.
					attributeDAO.saveOrUpdate(entityAttribute);
					// after soft delete the attribute delete the association of attribute and specimen attribute
					specimenDAO.detachedAttributeFromSpecimenAttribute(entityAttribute.getId());
				}
			}
		}
		catch (GRUniqueConstraintViolationException e)
		{
			log.error("GRUniqueConstraintViolationException occured " + e.getMessage(), e);
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRUNIQUE_CONSTRAINT_VIOLATION_EXCEPTION.getValue(),
					log, e);
		}
		catch (GRDatabaseException e)
		{
			log.error("Failed to get attribute for id " + modelAttribute.getId() + " with exception  ", e);
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), log, e);
		}
		catch (GREntityNotFoundException e)
		{
			log.error("Failed to get attribute for id " + modelAttribute.getId() + " with exception  ", e);
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRENTITY_NOTFOUND.getValue(), log, e);
		}
		catch (Exception e)
		{
			// The identity check separates the refusal from every other exception. Anything else,
			// including a runtime error such as a null status, is logged and rethrown as
			// FATAL_ERROR.
			if (e == refusal)
			{
				throw refusal;
			}
			log.error(e, e);
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), log, e);
		}
		log.info("delete attribute ended");
	}

	/**
	 * Loads one attribute by id and converts it. A null attribute or null id throws
	 * IllegalArgumentException. An empty id skips the lookup and returns null. A missing entity
	 * maps to ATTRIBUTE_NOTFOUND.
	 */
	@Override
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	@AuthorizeEntity
	public Attribute findOne(Attribute attribute)
	{
		Attribute modelAttribute = null;
		if (attribute != null)
		{
			if (attribute.getId() == null)
			{
				throw new IllegalArgumentException("Attribute Id is null");
			}
			if (attribute.getId() != null && !attribute.getId().isEmpty())
			{
				try
				{
					AttributeMaster attributeMaster = attributeDAO.getAttributeById(attribute.getId());
					modelAttribute = EntityToServiceObject.attributeMasterToServiceObjectAttribute(attributeMaster);
				}
				catch (GRDatabaseException e)
				{
					log.error("GRDatabaseException occured " + e.getMessage(), e);
					throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), log, e);
				}
				catch (GREntityNotFoundException e)
				{
					log.error("GRDatabaseException occured " + e.getMessage(), e);
					throw Util.getErrorCodeException(EConstant.AttributeException.ATTRIBUTE_NOTFOUND.getValue(), log, e);
				}
			}
			return modelAttribute;
		}
		else
		{
			throw new IllegalArgumentException("Attribute Object Id is null");
		}
	}

	/**
	 * Validates the attribute, then treats a non-empty id as an edit: it loads the stored entity
	 * and, for LOV attributes, reconciles its vocabulary terms. It then converts the attribute
	 * onto that entity (or a new one), fills defaults for new attributes, saves with the
	 * requester's id and returns the converted saved entity.
	 */
	@Override
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	public Attribute save(Attribute attribute)
	{
		log.info(" ******* Entering save ********* ");
		// Validation runs before any database access, so invalid input fails with a
		// ValidationException carrying every field error.
		validate(attribute);
		AttributeMaster attributeMasterForEditCase = null;
		String userId = Util.getRequestor().getId();
		// A null or empty id means a new attribute. In that case attributeMasterForEditCase stays
		// null when it is passed to the converter.
		if (attribute.getId() != null && !attribute.getId().isEmpty())
		{

			// go to entity get its controlled vocabulary and its controlled vocabulary's terms, now start matching
			// DTO's controlledVocabularyTerms with entity controlled vocabulary terms,
			// on edit case the Attribute Id is present so we will get the Attribute

			List<VocabularyDetails> removedVocabularyDetailsLI = new ArrayList<VocabularyDetails>();
			try
			{
				// The stored entity is passed to the converter later, so the edit is applied to
				// it.
				attributeMasterForEditCase = attributeDAO.getAttributeById(attribute.getId());
				// Only LOV attributes have terms to reconcile; other types go straight to
				// conversion.
				if (attribute.getType().getValue().equalsIgnoreCase(AttributeType.LOV.getValue()))
				{
					// management of controlled vocabulary terms check
					// on edit case the Attribute Id is there
					ControlledVocabulary controlledVocabulary = attribute.getControlledVocabulary();
					// An LOV needs at least one option. A missing vocabulary and an empty term
					// list both fail with CONTROLLED_VOCAB_ATLEAST_ONE_OPTION.
					if (controlledVocabulary == null)
					{
						throw Util.getErrorCodeException(
								EConstant.AttributeException.CONTROLLED_VOCAB_ATLEAST_ONE_OPTION.getValue(), log, null);
					}
					List<ControlledVocabularyTerm> controlledVocabularyTerms = controlledVocabulary.getTerms();
					if (controlledVocabularyTerms == null || controlledVocabularyTerms.isEmpty())
					{
						throw Util.getErrorCodeException(
								EConstant.AttributeException.CONTROLLED_VOCAB_ATLEAST_ONE_OPTION.getValue(), log, null);
					}

					com.taldetec.ngs.mgc.entities.ControlledVocabulary entityCV = attributeMasterForEditCase
							.getControlledVocab();

					// Now here checks need to be put to see if Attribute value is being edited or removed
					// get VocabularyDetails list from DB Entity ControlledVocabular Object on the basis of each
					// VocabularyDetails object check whether it is available in DTO or not, if not then this value is
					// deleted and need to detached the same from SpecimenAttribute
					if (entityCV != null)
					{
						List<VocabularyDetails> entityVocabularyDetailsLI = entityCV.getVocabDetailsLI();
						if (entityVocabularyDetailsLI != null && !entityVocabularyDetailsLI.isEmpty())
						{
							// Each stored term gets two flags. vocabularyDetailsFound is set when
							// a submitted term has the same id (ignoring case), and
							// fieldValueFound when that term also has the same value (ignoring
							// case). Example: stored {id A, "Red"} with submitted {id A, "Blue"}
							// detaches "Red" from specimens but keeps the detail; submitted terms
							// without id A detach it and queue it for deletion. Submitted terms
							// with a null id never match.
							for (VocabularyDetails vocabularyDetails : entityVocabularyDetailsLI)
							{
								// if we found VocabularyDetails Id from DTO then its okay as you are not removing
								// Attribute Value completely but here you are only editing the attribute value so make
								// sure to remove it from DB R removedVocabularyDetailsLI else not
								boolean fieldValueFound = false;
								boolean vocabularyDetailsFound = false;
								for (ControlledVocabularyTerm controlledVocabularyTerm : controlledVocabularyTerms)
								{
									// field value found in DTO ControlledVocabularyTerm
									if (controlledVocabularyTerm.getId() != null
											&& vocabularyDetails.getId().equalsIgnoreCase(
													controlledVocabularyTerm.getId()))
									{
										vocabularyDetailsFound = true;
										if (vocabularyDetails.getFieldValue().equalsIgnoreCase(
												controlledVocabularyTerm.getFieldValue()))
										{
											fieldValueFound = true;
										}
									}
								}
								// if value changed and the Attribute value for which detached will be removed from
								// Specimen Attribute
								if (!fieldValueFound)
								{
									// A failed detachment is only logged, so the loop and the save
									// continue with the remaining terms.
									try
									{
										log.info("Detached Attribute with id :: " + attributeMasterForEditCase.getId()
												+ " and Value :: " + vocabularyDetails.getFieldValue()
												+ " from Specimen");
										specimenDAO.detachedAttributeFromSpecimenAttribute(
												attributeMasterForEditCase.getId(), vocabularyDetails.getFieldValue());
									}
									catch (GRDatabaseException e)
									{
										log.error("GRDatabaseException occured " + e.getMessage(), e);
									}
								}
								// store that information into List which later will be deleted from Specimen Attribute
								if (!vocabularyDetailsFound)
								{
									log.info("ADD VOCUBULARYDETAILS IN removedVocabularyDetailsLI list with ID :: "
											+ vocabularyDetails.getId());
									removedVocabularyDetailsLI.add(vocabularyDetails);
								}
							}
						}
					}
					// if removed vocabularyDetails List has some values then delete operation will be for that Attribute
					// Values
					if (removedVocabularyDetailsLI != null && !removedVocabularyDetailsLI.isEmpty())
					{
						log.info("SIZE OF removedVocabularyDetailsLI list is :: " + removedVocabularyDetailsLI.size());
						specimenDAO.deleteAll(removedVocabularyDetailsLI);
						attributeMasterForEditCase = attributeDAO.getAttributeById(attribute.getId());
					}
				}
			}
			catch (GRUniqueConstraintViolationException e)
			{
				log.error("GRUniqueConstraintViolationException occured " + e.getMessage(), e);
				throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRUNIQUE_CONSTRAINT_VIOLATION_EXCEPTION
						.getValue(), log, e);
			}
			catch (GRDatabaseException e)
			{
				log.error("GRDatabaseException occured " + e.getMessage(), e);
				throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), log, e);
			}
			catch (GREntityNotFoundException e)
			{
				log.error("GREntityNotFoundException occured " + e.getMessage(), e);
				throw Util.getErrorCodeException(EConstant.AttributeException.ATTRIBUTE_NOTFOUND.getValue(), log, e);
			}
		}

		// Convert attribute to Entity
		AttributeMaster attributeMaster = ServiceObjectToEntity.attributeToEntityObjectAttribute(attribute,
				attributeMasterForEditCase);
		try
		{
			// factoryProvided will be false, its User provided Attribute
			if (attributeMaster.getId() == null)
			{
				attributeMaster.setFactoryProvided(false);
				log.info("Attribute FactoryProvided :: " + attributeMaster.getFactoryProvided());
				// status of the Attribute will be there if Attribute is lock or deleted
				// If Attribute is created again then it will always be published
				if (attributeMaster.getStatus() == null)
				{
					attributeMaster.setStatus(Constants.GenericPublishStatus.PUBLISHED.getValue());
					log.info("Attribute Status :: " + attributeMaster.getStatus());
				}
				// Handling for LOV in case of Add of new attribute
				if (attribute.getType().getValue().equalsIgnoreCase(AttributeType.LOV.getValue()))
				{
					// management of controlled vocabulary terms check
					ControlledVocabulary controlledVocabulary = attribute.getControlledVocabulary();
					if (controlledVocabulary == null)
					{
						throw Util.getErrorCodeException(
								EConstant.AttributeException.CONTROLLED_VOCAB_ATLEAST_ONE_OPTION.getValue(), log, null);
					}
					List<ControlledVocabularyTerm> controlledVocabularyTerms = controlledVocabulary.getTerms();
					if (controlledVocabularyTerms == null || controlledVocabularyTerms.isEmpty())
					{
						throw Util.getErrorCodeException(
								EConstant.AttributeException.CONTROLLED_VOCAB_ATLEAST_ONE_OPTION.getValue(), log, null);
					}

					com.taldetec.ngs.mgc.entities.ControlledVocabulary controlledVocabularyEntity = attributeMaster
							.getControlledVocab();

					// inverse mapping to manage factoryProvided and its status
					if (controlledVocabularyEntity != null)
					{
						controlledVocabularyEntity.setName(attributeMaster.getName());
						log.info("ControlledVocabulary Name :: " + attributeMaster.getName());
						controlledVocabularyEntity.setFactoryProvided(attributeMaster.getFactoryProvided());
						log.info("ControlledVocabulary Factory provided :: " + attributeMaster.getFactoryProvided());
						controlledVocabularyEntity.setStatus(attributeMaster.getStatus());
						log.info("ControlledVocabulary Status :: " + attributeMaster.getStatus());
					}
				}
			}
			// when all validations are passed then this service will save the record
			attributeDAO.saveUpdateAttribute(attributeMaster, userId);
		}
		catch (GRUniqueConstraintViolationException e)
		{
			log.error("GRUniqueConstraintViolationException occured " + e.getMessage(), e);
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRUNIQUE_CONSTRAINT_VIOLATION_EXCEPTION.getValue(),
					log, e);
		}
		catch (GRDatabaseException e)
		{
			log.error("GRDatabaseException occured " + e.getMessage(), e);
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), log, e);
		}
		catch (GREntityNotFoundException e)
		{
			log.error("GREntityNotFoundException occured " + e.getMessage(), e);
			throw Util.getErrorCodeException(EConstant.AttributeException.ATTRIBUTE_NOTFOUND.getValue(), log, e);
		}
		// The result is converted from the saved entity rather than from the input.
		Attribute savedAttribute = EntityToServiceObject.attributeMasterToServiceObjectAttribute(attributeMaster);
		log.info(" ******* Exiting save ********* ");
		return savedAttribute;
	}

	/**
	 * 
	 * @param attribute
	 * @throws ValidationException
	 */
	private void validate(Attribute attribute)
	{
		BeanPropertyBindingResult result = new BeanPropertyBindingResult(attribute, "attribute");
		ValidationUtils.invokeValidator(attributeValidator, attribute, result);
		if (result.hasErrors())
		{
			throw new ValidationException(attribute, result);
		}
	}

	
	/**
	 * Paged search over attributes. A null criteria gives an empty page with total 0. Search text
	 * is validated, and the searchable columns are loaded, only when it is non-empty; otherwise
	 * searchFields stays null. The count runs first, and results are fetched only for a positive
	 * count.
	 */
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	public Page<Attribute> findByCriteria(AttributeCriteria attributeSearchCriteria, Pageable pageable)
	{

		log.info("Entering findByCriteria with pageable parameter");
		AuthenticatedUser authenticatedUser = Util.getRequestor();
		String userID = authenticatedUser.getId();

		int totalCnt = 0;

		List<Attribute> modelAttributeList = new ArrayList<Attribute>();
		if (attributeSearchCriteria != null)
		{
			String[] searchFields = null;
			String searchText = attributeSearchCriteria.getSearchText();
			// Lets the catch-all block rethrow the column-loading error as-is instead of wrapping
			// it as a fatal error. A ValidationException from the text check passes through the
			// same way.
			RuntimeException searchError = null;

			try
			{
				if (searchText != null && !searchText.isEmpty())
				{
					validateSearchText(searchText);
					try
					{
						// A failure to load the column list maps to the same code 30012 as the
						// outer IOException handler.
						searchFields = Util.getQueryStringArrayForSearchableColumn("attributeSearchableColumns");
					}
					catch (IOException e)
					{
						log.error("GRDatabaseException " + e.getMessage());
						searchError = Util.getErrorCodeException("30012", log, e);
						throw searchError;
					}

				}

				Criteria totalCriteria = convertToHibCriteria(attributeSearchCriteria);
				totalCnt = searchUtil.getSearchResultCount(AttributeMaster.class, searchText, totalCriteria,
						searchFields, userID);

				List<AttributeMaster> attributeMastersList = null;
				if (totalCnt > 0)
				{
					// Each query gets its own Criteria instance from convertToHibCriteria, rather
					// than reusing the one given to the count.
					Criteria searchCriteria = convertToHibCriteria(attributeSearchCriteria);
					// The sort comes from the pageable, and the page number and size are passed on
					// so only one page is fetched.
					IRSortField[] irSortFields = Util.getIRSortField(pageable);

					attributeMastersList = searchUtil.getSearchResults(AttributeMaster.class, searchText, pageable
							.getPageNumber(), pageable.getPageSize(), searchCriteria, searchFields, userID,
							irSortFields);

				}

				if (attributeMastersList != null && !attributeMastersList.isEmpty())
				{
					for (AttributeMaster entityAttribute : attributeMastersList)
					{
						modelAttributeList.add(EntityToServiceObject
								.attributeMasterToServiceObjectAttribute(entityAttribute));
					}
				}
				log.info("ATTRIBUTE LIST SIZE :: " + modelAttributeList.size());
			}
			catch (ParseException e)
			{
				// A search text that fails to parse maps to code 30013.
				log.error("InvalidSearchQueryException " + e.getMessage());
				throw Util.getErrorCodeException("30013", log, e);
			}
			catch (IOException e)
			{
				log.error("IOException " + e.getMessage(), e);
				throw Util.getErrorCodeException("30012", log, e);
			}
			catch (Exception e)
			{
				if (e instanceof ValidationException || e == searchError)
				{
					throw (RuntimeException) e;
				}
				log.error("Exception " + e.getMessage());
				throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), log, e);
			}

		}

		PageImpl<Attribute> pageImpl = new PageImpl<Attribute>(modelAttributeList, pageable, totalCnt);

		log.info("Exiting findByCriteria with pageable parameter");
		return pageImpl;
	}

	/**
	 * Unpaged search that returns a set. Null page number and size are passed to fetch every
	 * match. Entities whose name equals the FILEPATH key are dropped. Null criteria gives an empty
	 * set. Validation errors propagate, since no catch-all wraps them here.
	 */
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	public Set<Attribute> findByCriteria(AttributeCriteria attributeSearchCriteria, Sort sort)
	{

		log.info("Entering findByCriteria with Sort parameter");
		AuthenticatedUser authenticatedUser = Util.getRequestor();
		String userID = authenticatedUser.getId();

		List<Attribute> modelAttributeList = new ArrayList<Attribute>();
		if (attributeSearchCriteria != null)
		{
			String[] searchFields = null;
			String searchText = attributeSearchCriteria.getSearchText();

			try
			{
				if (searchText != null && !searchText.isEmpty())
				{
					validateSearchText(searchText);
					try
					{
						searchFields = Util.getQueryStringArrayForSearchableColumn("attributeSearchableColumns");
					}
					catch (IOException e)
					{
						log.error("GRDatabaseException " + e.getMessage());
						throw Util.getErrorCodeException("30012", log, e);
					}
				}

				Criteria searchCriteria = convertToHibCriteria(attributeSearchCriteria);
				// The sort is turned into IRSortField values for the query.
				IRSortField[] irSortFields = Util.getIRSortField(sort);

				List<AttributeMaster> attributeMastersList = searchUtil.getSearchResults(AttributeMaster.class,
						searchText, null, null, searchCriteria, searchFields, userID, irSortFields);

				if (attributeMastersList != null && !attributeMastersList.isEmpty())
				{
					for (AttributeMaster entityAttribute : attributeMastersList)
					{
						// Names are compared ignoring case against the FILEPATH metadata key.
						if (!entityAttribute.getName().equalsIgnoreCase(
								Constants.SampleMetaDataKeys.FILEPATH.getValue()))
						{
							modelAttributeList.add(EntityToServiceObject
									.attributeMasterToServiceObjectAttribute(entityAttribute));
						}
					}
				}
				log.info("ATTRIBUTE LIST SIZE :: " + modelAttributeList.size());
			}
			catch (ParseException e)
			{
				log.error("ParseException with error code 30013 " + e.getMessage());
				throw Util.getErrorCodeException("30013", log, e);
			}
			catch (IOException e)
			{
				log.error("IOException " + e.getMessage());
				throw Util.getErrorCodeException("30012", log, e);
			}
		}
		log.info("Exiting findByCriteria with sort parameter");
		// The result is copied into a HashSet, so the returned set's iteration order does not
		// follow the requested sort.
		return new HashSet<Attribute>(modelAttributeList);
	}

	/**
	 * 
	 * @param object
	 * @throws ValidationException
	 */
	private static void validateSearchText(final Object object) throws ValidationException
	{
		SearchTextValidator searchTextValidator = new SearchTextValidator();
		BeanPropertyBindingResult result = new BeanPropertyBindingResult(object, "attributeSearchCriteria");
		ValidationUtils.invokeValidator(searchTextValidator, object, result);
		if (result.hasErrors())
		{
			User user = new User();
			throw new ValidationException(user, result);
		}
	}

	/**
	 * This method convert {@link AttributeCriteria} to {@link Criteria}
	 * 
	 * @param criteria
	 * @return hibernate criteria
	 */
	private Criteria convertToHibCriteria(AttributeCriteria criteria)
	{
		Criteria crit = attributeDAO.getCurrentSession().createCriteria(AttributeMaster.class);
		Set<AttributeType> attributeType = criteria.getTypes();
		Set<AttributeStatus> attributeStatus = criteria.getStatuses();

		if (attributeType != null && !attributeType.isEmpty())
		{

			// String values are collected into a set, so enum values sharing a string appear once.
			Set<String> types = new HashSet<String>();
			for (AttributeType type : attributeType)
			{
				types.add(type.getValue());
			}
			crit.add(Restrictions.in("type", types));
		}

		if (attributeStatus != null && !attributeStatus.isEmpty())
		{
			Set<String> statusStr = new HashSet<String>();
			for (AttributeStatus status : attributeStatus)
			{
				statusStr.add(status.getValue());
			}
			crit.add(Restrictions.in("status", statusStr));
		}

		crit.add(Restrictions.ne("status", Constants.SampleStatus.DELETED.toString()));

		return crit;
	}

}
