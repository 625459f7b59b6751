/*
 * Spring Validator for CNVBaseline objects that records violations in the caller's Errors. Most
 * checks are independent, so one call can report several errors. validate first checks the
 * baseline type against whether a target region is set. It then passes the specimen set to
 * validateSamples and finally checks the name for emptiness, configured maximum length, allowed
 * characters and uniqueness. validateSamples reloads each specimen through SpecimenDAO and passes
 * the entity to validateSampleFiles and validateSampleGender, which add errors on the specimens
 * field. validate runs in a read-only transaction and joins an existing one if present.
 */
package com.taldetec.ionreporter.ir.services.validators;

import com.taldetec.ionreporter.ir.services.helpers.AnalysisServiceHelper;
import com.taldetec.ionreporter.mgc.services.model.Specimen;
import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ionreporter.services.util.ValidationUtils;
import com.taldetec.ngs.common.EConstant;
import com.taldetec.ngs.common.EConstant.CNVBaseLineValidationException;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.SpecimenDAO;
import com.taldetec.ngs.mgc.entities.AttributeMaster;
import com.taldetec.ngs.mgc.entities.SpecimenAttribute;
import com.taldetec.ngs.mgc.entities.SpecimenReadset;
import com.taldetec.ngs.ver.util.VersionConstant;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.CNVBaseline;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.CNVBaselineType;

import java.util.Properties;
import java.util.Set;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.validation.Errors;
import org.springframework.validation.Validator;

/**
 * Class to validate the CNV baseline data
 */
@Component("cnvBaseLineValidator")
public class CNVBaseLineValidator implements Validator {
    /**
     * Logger
     */
    private final static Logger LOGGER = Logger.getLogger(CNVBaseLineValidator.class);
    /**
     * Prefix for error log
     */
    private static final String LOGGER_ERROR_PREFACE = "++++++++++++ Validation error in CNVBaseLineValidator ++++++++++ ";

    /**
     * AnalysisServiceHelper instance used to check baseline name uniqueness
     */
    @Autowired
    private AnalysisServiceHelper analysisServiceHelper;

    /**
     * Used by validateSamples to reload each selected specimen by id as a persistence entity,
     * whose readset and attribute sets are what the file and gender checks read.
     */
    @Autowired
    private SpecimenDAO specimenDAO;

    /**
     * Decide whether check data will be performed on this object
     */
    @Override
    public boolean supports(Class<?> classObject) {
        // Accepts CNVBaseline and any subclass, so the cast at the top of validate holds when
        // callers consult supports first.
        return CNVBaseline.class.isAssignableFrom(classObject);
    }

    /**
     * Validates the given object i.e CNVBaseline.
     * @param object
     * @param errors
     */
    @Override
    @Transactional(readOnly=true, propagation = Propagation.REQUIRED)
    public void validate(Object object, Errors errors) {
        // Any object that is not a CNVBaseline throws ClassCastException here before any error is
        // recorded.
        CNVBaseline cnvBaseline = (CNVBaseline)object;

        // Loaded on every call; only its maxAllowedCharacterLength property is read, in the
        // name-length check further down.
        Properties version_properties = VersionConstant.fetchConfig(VersionConstant.VERSION_PROPERTY_FILE_NAME);
        CNVBaselineType type = cnvBaseline.getType();

        // dont allow empty type of baseline selection
        // dont select AmpliSeq, AmpliSeq+exome or targetseq+Exome without selecting a target bed
        // dont select Whole genome low coverage together with a target bed

        if (null == type) {
            LOGGER.error(LOGGER_ERROR_PREFACE+ EConstant.CNVBaseLineValidationException.NO_TYPE_SELECTED_EXCEPTION.getValue());
            // The same constant value is passed as the error code and as the key that
            // Util.getMessage resolves into the default message; every rejection in this class
            // follows that pattern after logging.
            errors.rejectValue("type", CNVBaseLineValidationException.NO_TYPE_SELECTED_EXCEPTION.getValue(),null,
                    Util.getMessage(CNVBaseLineValidationException.NO_TYPE_SELECTED_EXCEPTION.getValue(),null,null));
        }

        // The null guard keeps a missing type, already reported above, away from equals. Each of
        // the three targeted types needs a target region: for example, TARGETSEQ_EXOME with no
        // region adds NO_BED_FILE_SELECTED.
        if(null != type && (type.equals(CNVBaselineType.AMPLISEQ) 
                || type.equals(CNVBaselineType.AMPLISEQ_EXOME) 
                || type.equals(CNVBaselineType.TARGETSEQ_EXOME))) {
            // no TargetRegion selected
            if(null == cnvBaseline.getTargetRegion()) {
                LOGGER.error(LOGGER_ERROR_PREFACE+ EConstant.CNVBaseLineValidationException.NO_BED_FILE_SELECTED_EXCEPTION.getValue());
                errors.rejectValue("type", CNVBaseLineValidationException.NO_BED_FILE_SELECTED_EXCEPTION.getValue(),null,
                        Util.getMessage(CNVBaseLineValidationException.NO_BED_FILE_SELECTED_EXCEPTION.getValue(),null,null));
            }
        }

        // The opposite rule: low-coverage whole genome must not carry a target region. Both region
        // errors are bound to the type field, not to the target region.
        if(null != type && type.equals(CNVBaselineType.WHOLEGENOME_LOWCOVERAGE)) {
            //target region is selected
            if(null != cnvBaseline.getTargetRegion()) {
                LOGGER.error(LOGGER_ERROR_PREFACE+ EConstant.CNVBaseLineValidationException.INVALID_BED_FILE_SELECTED_EXCEPTION.getValue());
                errors.rejectValue("type", CNVBaseLineValidationException.INVALID_BED_FILE_SELECTED_EXCEPTION.getValue(),null,
                        Util.getMessage(CNVBaseLineValidationException.INVALID_BED_FILE_SELECTED_EXCEPTION.getValue(),null,null));
            }
        }

        //validate the samples selected
        validateSamples(cnvBaseline.getSpecimens(), errors);

        // dont allow null
        // dont allow exceeding max allowed length of string 
        // dont allow special chars
        // dont allow the same name as existing baseline

        if(ValidationUtils.isNullOrEmptyString(cnvBaseline.getName())){
            // The name checks are separate ifs, not else-if, so one bad name can collect several
            // errors on the name field in the same pass.
            LOGGER.error(LOGGER_ERROR_PREFACE+ EConstant.CNVBaseLineValidationException.BASELINE_NAME_NULL_EXCEPTION.getValue());
            errors.rejectValue("name", CNVBaseLineValidationException.BASELINE_NAME_NULL_EXCEPTION.getValue(),null,
                    Util.getMessage(CNVBaseLineValidationException.BASELINE_NAME_NULL_EXCEPTION.getValue(),null,null));

        }

        // The limit is parsed on each call, so a missing or non-numeric maxAllowedCharacterLength
        // makes Integer.parseInt throw NumberFormatException, which validate does not catch.
        if(ValidationUtils.isExceedingAllowedMaximumLength(cnvBaseline.getName(), 
                Integer.parseInt(version_properties.getProperty("maxAllowedCharacterLength")))) {
            LOGGER.error(LOGGER_ERROR_PREFACE+ EConstant.CNVBaseLineValidationException.BASELINE_NAME_EXCEEDS_MAX_LENGTH_EXCEPTION.getValue());
            errors.rejectValue("name", CNVBaseLineValidationException.BASELINE_NAME_EXCEEDS_MAX_LENGTH_EXCEPTION.getValue(),null,
                    Util.getMessage(CNVBaseLineValidationException.BASELINE_NAME_EXCEEDS_MAX_LENGTH_EXCEPTION.getValue(),null,null));
        }

        if (!ValidationUtils.isAlphaNumericWithAllowedSpChr(cnvBaseline.getName())) {
            LOGGER.error(LOGGER_ERROR_PREFACE+ EConstant.CNVBaseLineValidationException.BASELINE_NAME_CONTAINS_SPECIAL_CHARS_EXCEPTION.getValue());
            errors.rejectValue("name",CNVBaseLineValidationException.BASELINE_NAME_CONTAINS_SPECIAL_CHARS_EXCEPTION.getValue(),null,
                    Util.getMessage(CNVBaseLineValidationException.BASELINE_NAME_CONTAINS_SPECIAL_CHARS_EXCEPTION.getValue(),null,null));
        }

        //validate if the name is unique
        if(null != cnvBaseline.getName() && !cnvBaseline.getName().isEmpty()) {
            // Uniqueness is checked only for a non-empty name and only when the helper was
            // injected; with a null helper the check is skipped without any log entry.
            if(null != analysisServiceHelper) {
                // Passes null as the second argument; a true result adds BASELINE_NAME_NOT_UNIQUE
                // alongside any name errors already added above.
                if(analysisServiceHelper.isExist(cnvBaseline.getName(),null)) {
                    LOGGER.error(LOGGER_ERROR_PREFACE+ EConstant.CNVBaseLineValidationException.BASELINE_NAME_NOT_UNIQUE_EXCEPTION.getValue());
                    errors.rejectValue("name",CNVBaseLineValidationException.BASELINE_NAME_NOT_UNIQUE_EXCEPTION.getValue(),null,
                            Util.getMessage(CNVBaseLineValidationException.BASELINE_NAME_NOT_UNIQUE_EXCEPTION.getValue(),null,null));
                }
            }
        }
    }

    /**
     * Checks the minimum count of samples
     * Samples made of files other than BAM are not allowed
     * Only male gender samples are allowed for CNV
     *
     * @param specimens
     * @param errors
     *
     */
    private void validateSamples(Set<Specimen> specimens, Errors errors) {
        try {
            int allowedSampleCount = com.taldetec.ngs.dataaccess.org.util.Util.getCNVSampleCount();
            // The minimum comes from getCNVSampleCount on each call. For example, with a minimum
            // of 3, a set of 2 specimens is rejected. A null or empty set is rejected whatever the
            // minimum is.
            if (null == specimens || specimens.isEmpty() || specimens.size() < allowedSampleCount) {
                LOGGER.error(LOGGER_ERROR_PREFACE+ EConstant.CNVBaseLineValidationException.MINIMUM_NUMBER_OF_SAMPLES_NOT_SELETCTED_EXCEPTION.getValue());
                errors.rejectValue("specimens", CNVBaseLineValidationException.MINIMUM_NUMBER_OF_SAMPLES_NOT_SELETCTED_EXCEPTION.getValue(),null,
                        Util.getMessage(CNVBaseLineValidationException.MINIMUM_NUMBER_OF_SAMPLES_NOT_SELETCTED_EXCEPTION.getValue(),null,null));
            }

            // File and gender checks still run after a failed count check, so a set that is too
            // small can also report errors for individual samples.
            if(null != specimens && !specimens.isEmpty()) {
                for(Specimen specimen:specimens) {
                    // Each model specimen is reloaded by id. Because the catch blocks sit outside
                    // the loop, an exception here or in the nested checks skips the remaining
                    // specimens.
                    com.taldetec.ngs.mgc.entities.Specimen entitySp = specimenDAO.getSpecimenById(specimen.getId());
                    validateSampleFiles(entitySp, errors);
                    validateSampleGender(entitySp, errors);
                }
            }
        } catch (GRDatabaseException e) {
            // Failures are reported with reject, a global error not tied to a field. The final
            // catch turns any other exception, including runtime errors from the nested checks,
            // into FATAL_ERROR.
            LOGGER.error(e.toString(), e);
            LOGGER.error(LOGGER_ERROR_PREFACE+ EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue());
            errors.reject(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(),null,
                    Util.getMessage(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(),null,null));
        } catch (GREntityNotFoundException e) {
            LOGGER.error(e.toString(), e);
            LOGGER.error(LOGGER_ERROR_PREFACE+EConstant.GenericCodeExcpetion.GRENTITY_NOTFOUND.getValue());
            errors.reject(EConstant.GenericCodeExcpetion.GRENTITY_NOTFOUND.getValue(),null,
                    Util.getMessage(EConstant.GenericCodeExcpetion.GRENTITY_NOTFOUND.getValue(),null,null));
        } catch (Exception e) {
            LOGGER.error(e.toString(), e);
            LOGGER.error(LOGGER_ERROR_PREFACE+ EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue());
            errors.reject(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(),null,
                    Util.getMessage(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(),null,null));
        } 

    }

    /**
     *Checks if the sample is bam file 
     * @param specimen
     * @param errors
     */
    private void validateSampleFiles(com.taldetec.ngs.mgc.entities.Specimen specimen,Errors errors) {
        // A null or empty readset set gives exactly one SAMPLES_READSET_NULL error for this
        // sample, and no file-name checks follow.
        Set<SpecimenReadset> readsetLI = specimen.getReadsetLI();

        if (null == readsetLI || readsetLI.isEmpty()) {
            LOGGER.error("sample readset is null or empty");
            LOGGER.error(LOGGER_ERROR_PREFACE+EConstant.CNVBaseLineValidationException.SAMPLES_READSET_NULL_EXCEPTION.getValue());
            errors.rejectValue("specimens", CNVBaseLineValidationException.SAMPLES_READSET_NULL_EXCEPTION.getValue(), null,
                    Util.getMessage(CNVBaseLineValidationException.SAMPLES_READSET_NULL_EXCEPTION.getValue(), null, null));
        } else {
            for (SpecimenReadset specimenReadset : readsetLI) {
                String fileName = specimenReadset.getFileName();
                // The suffix test is case-sensitive, so sample.BAM fails. The break limits each
                // sample to one non-BAM error, though every failing sample adds its own.
                if (!fileName.endsWith(".bam")) {
                    LOGGER.error(LOGGER_ERROR_PREFACE+ EConstant.CNVBaseLineValidationException.SAMPLES_NOT_MADE_OF_BAM_FILE_EXCEPTION.getValue());
                    errors.rejectValue("specimens", CNVBaseLineValidationException.SAMPLES_NOT_MADE_OF_BAM_FILE_EXCEPTION.getValue(), null,
                            Util.getMessage(CNVBaseLineValidationException.SAMPLES_NOT_MADE_OF_BAM_FILE_EXCEPTION.getValue(), null, null));
                    break;
                }   
            }
        }
    }

    /**
     * Validates only Male sample gender is going to be added in baseline
     * @param specimen
     * @param errors
     */
    private void validateSampleGender(com.taldetec.ngs.mgc.entities.Specimen specimen,Errors errors) {
        // A null or empty attribute set only logs a warning, so such a sample passes the gender
        // rule.
        Set<SpecimenAttribute> attributeLI = specimen.getAttributeLI();
        if(null != attributeLI && !attributeLI.isEmpty()) {
            for(SpecimenAttribute attribute: attributeLI) {
                AttributeMaster attributeMaster = attribute.getAttribute();
                // Only attributes whose master name equals Gender, ignoring case, are examined. A
                // sample with no Gender attribute passes.
                if("Gender".equalsIgnoreCase(attributeMaster.getName())) {
                    String value = attribute.getValue();
                    // The value must equal Male, ignoring case; a null value or any other value
                    // fails.
                    if(!"Male".equalsIgnoreCase(value)) {
                        //non-male sample is selected
                        LOGGER.error(LOGGER_ERROR_PREFACE+ EConstant.CNVBaseLineValidationException.INVALID_SAMPLE_GENDER_EXCEPTION.getValue());
                        errors.rejectValue("specimens", CNVBaseLineValidationException.INVALID_SAMPLE_GENDER_EXCEPTION.getValue(), null,
                                Util.getMessage(CNVBaseLineValidationException.INVALID_SAMPLE_GENDER_EXCEPTION.getValue(), null, null));
                        // Stops at the first failing Gender attribute, so each sample adds at most
                        // one gender error.
                        break;
                    }
                }
            }
        } else {
            LOGGER.warn("Attribute list is null");
        }
    }
}
