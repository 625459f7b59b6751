/*
 * Validates an Attribute before it is saved. It first checks the shape of the name, description,
 * type and valueGarbled fields, and for LOV attributes it checks that the submitted vocabulary
 * terms do not repeat each other. It then loads the requesting user and looks up attributes with
 * the same name in that user's organization. A null id is treated as a create and takes a stricter
 * name check; a non-null id is treated as an update, which adds checks on status, the
 * factory-provided flag and stored vocabulary details. Every failure is added to Errors as a field
 * rejection, and checking continues afterwards, so one call can report many problems.
 */
package com.taldetec.ionreporter.services.validators;

import com.taldetec.ionreporter.mgc.services.model.Attribute;
import com.taldetec.ionreporter.mgc.services.model.AttributeType;
import com.taldetec.ionreporter.mgc.services.model.ControlledVocabulary;
import com.taldetec.ionreporter.mgc.services.model.ControlledVocabularyTerm;
import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ionreporter.services.util.ValidationUtils;
import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.common.EConstant;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.AttributeDAO;
import com.taldetec.ngs.dataaccess.spring.api.ControlledVocabularyDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserDAO;
import com.taldetec.ngs.mgc.entities.AttributeMaster;
import com.taldetec.ngs.mgc.entities.User;
import com.taldetec.ngs.mgc.entities.VocabularyDetails;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.validation.Errors;
import org.springframework.validation.Validator;

/**
 * Registered as the "attributeValidator" bean; validate runs in a read-only transaction so that
 * all of its DAO reads share one transaction.
 */
@Component("attributeValidator")
public class AttributeValidator implements Validator {

    private static Logger logger = Logger.getLogger(AttributeValidator.class);

    @Autowired
    private AttributeDAO attributeDAO;

    @Autowired
    private UserDAO userDAO;

    @Autowired
    private ControlledVocabularyDAO controlledVocabularyDAO;

    @Override
    public boolean supports(Class<?> classObject) {
        // Accepts Attribute and its subclasses; validate casts its argument without checking, so
        // callers depend on this test.
        return Attribute.class.isAssignableFrom(classObject);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED)
    public void validate(Object object, Errors errors) {

        logger.info(" ******* Entering Attribute validate ********* ");
        final Attribute attribute = (Attribute) object;

        // No rule returns early: each check runs on its own, so one field can collect several
        // rejections, each carrying an error code and its resolved message as default text.
        if (ValidationUtils.isNullOrEmptyString(attribute.getName())) {
            errors.rejectValue
                    ("name", EConstant.AttributeException.ATTRIBUTE_NAME_NULL.getValue(), null,
                            Util.getMessage(EConstant.AttributeException.ATTRIBUTE_NAME_NULL.getValue(), null, null));
        }

        // The description limit is 65000, far above the name limit of 256 checked below.
        if (ValidationUtils.isExceedingAllowedMaximumLength(attribute.getDescription(), 65000)) {
            errors.rejectValue
                    ("description", EConstant.AttributeException.ATTRIBUTE_DESCRIPTION_MORE_THAN_MAX.getValue(), null, Util.getMessage(EConstant.AttributeException.ATTRIBUTE_DESCRIPTION_MORE_THAN_MAX.getValue(), null, null));

        }
        if (!ValidationUtils.isAlphaNumericWithAllowedSpChr(attribute.getName())) {
            errors.rejectValue
                    ("name", EConstant.AttributeException.INVALID_ATTRIBUTE_NAME.getValue(), null, Util.getMessage(EConstant.AttributeException.INVALID_ATTRIBUTE_NAME.getValue(), null, null));
        }

        if (ValidationUtils.isExceedingAllowedMaximumLength(attribute.getName(), 256)) {
            errors.rejectValue("name", EConstant.AttributeException.ATTRIBUTE_NAME_MORE_THAN_MAX.getValue(), null, Util.getMessage(EConstant.AttributeException.ATTRIBUTE_NAME_MORE_THAN_MAX.getValue(), null, null));
        }

        if (!ValidationUtils.isNotNull(attribute.getType())) {
            errors.rejectValue("type", EConstant.AttributeException.ATTRIBUTE_TYPE_NULL.getValue(), null, Util.getMessage(EConstant.AttributeException.ATTRIBUTE_TYPE_NULL.getValue(), null, null));
        }


        if (!ValidationUtils.isNotNull(attribute.getValueGarbled())) {
            errors.rejectValue("valueGarbled", EConstant.AttributeException.ATTRIBUTE_VALUEGARBLED_NULL.getValue(), null, Util.getMessage(EConstant.AttributeException.ATTRIBUTE_VALUEGARBLED_NULL.getValue(), null, null));
        }

        // The type is compared with AttributeType.LOV's value, ignoring case.
        if (attribute.getType() != null && attribute.getType().getValue().equalsIgnoreCase(AttributeType.LOV.getValue())) {
            ControlledVocabulary modelControlledVocabulary = attribute.getControlledVocabulary();
            if (modelControlledVocabulary != null) {
                List<ControlledVocabularyTerm> modelControlledVocabularyTerms = modelControlledVocabulary.getTerms();
                if (modelControlledVocabularyTerms != null && !modelControlledVocabularyTerms.isEmpty()) {
                    for (ControlledVocabularyTerm controlledVocabularyTerm : modelControlledVocabularyTerms) {
                        // Counts every term whose trimmed value equals this one ignoring case, and
                        // the term always matches itself, so count > 1 means a duplicate. For
                        // example, with terms "Red", " red" and "Blue", both "Red" and " red"
                        // reach count 2, so the rejection is added once for each of them.
                        int count = 0;
                        if (controlledVocabularyTerm.getFieldValue() != null) {
                            for (ControlledVocabularyTerm controlledVocabularyTerm1 : modelControlledVocabularyTerms) {
                                if (controlledVocabularyTerm1 != null && controlledVocabularyTerm1.getFieldValue() != null && controlledVocabularyTerm1.getFieldValue().trim().equalsIgnoreCase(controlledVocabularyTerm.getFieldValue().trim()))
                                    count++;
                            }
                            if (count > 1) {
                                errors.rejectValue("controlledVocabulary", EConstant.AttributeException.DUPLICATE_CONTROLLEDVOCUBLARYTERM.getValue(), null, Util.getMessage(EConstant.AttributeException.DUPLICATE_CONTROLLEDVOCUBLARYTERM.getValue(), null, null));
                            }
                        }
                    }
                }
            }
        }

        AttributeMaster attributeMasterEntity = null;

        // The user is needed only for its organization id, which scopes the name lookups below;
        // lookup exceptions are logged and leave user as null.
        User user = null;
        try {
            user = userDAO.getUserById(Util.getRequestor().getId());
        } catch (GRDatabaseException e1) {
            logger.error(e1.getMessage(), e1);
        } catch (GREntityNotFoundException e1) {
            logger.error(e1.getMessage(), e1);
        }

        // A null id marks a new attribute.
        if (attribute.getId() == null) {

            try {
                attributeMasterEntity = attribute.getName() == null ? null : attributeDAO.getAttributeByNameForOrganization(attribute.getName().trim(), user.getOrganizationId());
                // When creating, any same-name attribute whose status is not DELETED blocks the
                // name; the name is trimmed before the lookup.
                if (attributeMasterEntity != null && !attributeMasterEntity.getStatus().equalsIgnoreCase(Constants.GenericPublishStatus.DELETED.getValue())) {
                    errors.rejectValue("name", EConstant.AttributeException.ATTRIBUTE_ALREADY_EXISTS.getValue(), null, Util.getMessage(EConstant.AttributeException.ATTRIBUTE_ALREADY_EXISTS.getValue(), null, null));
                }
            } catch (GREntityNotFoundException e) {
                // Not found means no attribute holds the name, so this is only logged.
                logger.error(e.getMessage(), e);
            } catch (GRDatabaseException e) {
                // A database exception here is reported, since uniqueness cannot be checked.
                logger.error(e.getMessage(), e);
                errors.rejectValue("name", EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), null, Util.getMessage(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), null, null));
            }

        } else {

            try {
                // The update path does the same lookup, but the clash test comes after the try so
                // that it can take the attribute's own id into account.
                attributeMasterEntity = attribute.getName() == null ? null : attributeDAO.getAttributeByNameForOrganization(attribute.getName().trim(), user.getOrganizationId());
            } catch (GREntityNotFoundException e1) {
                logger.error(e1.getMessage(), e1);
            } catch (GRDatabaseException e1) {
                logger.error(e1.getMessage(), e1);
                errors.rejectValue("name", EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), null, Util.getMessage(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), null, null));
            }

            // The found attribute counts as a clash only when its id differs from this one,
            // compared ignoring case, so saving an attribute under its own name passes.
            if (attributeMasterEntity != null && !attributeMasterEntity.getStatus().equalsIgnoreCase(Constants.GenericPublishStatus.DELETED.getValue()) && !attributeMasterEntity.getId().equalsIgnoreCase(attribute.getId())) {
                errors.rejectValue("name", EConstant.AttributeException.ATTRIBUTE_ALREADY_EXISTS.getValue(), null, Util.getMessage(EConstant.AttributeException.ATTRIBUTE_ALREADY_EXISTS.getValue(), null, null));
            }

            // A LOCKED status, compared ignoring case, blocks the update.
            if (attribute.getStatus().getValue().equalsIgnoreCase(Constants.GenericPublishStatus.LOCKED.getValue())) {
                errors.rejectValue("status", EConstant.AttributeException.ATRRIBUTE_STATUS_LOCKED.getValue(), null, Util.getMessage(EConstant.AttributeException.ATRRIBUTE_STATUS_LOCKED.getValue(), null, null));
            }

            // Factory-provided attributes are rejected on every update.
            if (attribute.isFactoryProvided()) {
                errors.rejectValue("factoryProvided", EConstant.AttributeException.ION_DEFAULT.getValue(), null, Util.getMessage(EConstant.AttributeException.ION_DEFAULT.getValue(), null, null));
            }

            if (attribute.getType() != null && attribute.getType().getValue().equalsIgnoreCase(AttributeType.LOV.getValue())) {

                ControlledVocabulary modelControlledVocabulary = attribute.getControlledVocabulary();

                if (modelControlledVocabulary != null) {

                    com.taldetec.ngs.mgc.entities.ControlledVocabulary entityControlledVocabulary = null;
                    // Starts as an empty list, so a failed lookup leaves no stored details and the
                    // comparison loop below is skipped.
                    List<VocabularyDetails> vocabDetailsLI = new ArrayList<VocabularyDetails>();

                    try {
                        // Stored details are loaded by the submitted vocabulary's id; lookup
                        // failures are only logged.
                        entityControlledVocabulary = controlledVocabularyDAO.getControlledVocabularyById(modelControlledVocabulary.getId());
                        vocabDetailsLI = entityControlledVocabulary.getVocabDetailsLI();
                    } catch (GRDatabaseException e) {
                        logger.error("GRDatabaseException :: " + e.getMessage());
                    } catch (GREntityNotFoundException e) {
                        logger.error("GREntityNotFoundException :: " + e.getMessage());
                    }

                    List<ControlledVocabularyTerm> modelControlledVocabularyTerms = modelControlledVocabulary.getTerms();
                    if (modelControlledVocabularyTerms != null && !modelControlledVocabularyTerms.isEmpty()) {
                        for (ControlledVocabularyTerm modelControlledVocabularyTerm : modelControlledVocabularyTerms) {
                            // Counts stored details whose trimmed value equals this term ignoring
                            // case; a term is rejected only when more than one stored detail
                            // matches. For example, with stored "A", "a" and "B", the term "A"
                            // counts 2 and is rejected, while "B" counts 1 and passes.
                            int count = 0;
                            if (vocabDetailsLI != null && !vocabDetailsLI.isEmpty() && modelControlledVocabularyTerm.getFieldValue() != null) {
                                for (VocabularyDetails vocabularyDetail : vocabDetailsLI) {
                                    if (vocabularyDetail.getFieldValue().trim().equalsIgnoreCase(modelControlledVocabularyTerm.getFieldValue().trim()))
                                        count++;
                                }
                                if (count > 1) {
                                    errors.rejectValue("controlledVocabulary", EConstant.AttributeException.CONTROLLEDVOCUBLARYTERM_ALREADY_EXISTS.getValue(), null, Util.getMessage(EConstant.AttributeException.CONTROLLEDVOCUBLARYTERM_ALREADY_EXISTS.getValue(), null, null));
                                }
                            }
                        }
                    }
                }
            }

        }
        logger.info(" ******* Exiting Attribute validate ********* ");
    }
}
