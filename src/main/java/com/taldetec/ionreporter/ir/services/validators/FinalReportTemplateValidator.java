/*
 * Validates a final report template in three stages and records every failure in the Spring Errors
 * object rather than throwing. First the name is checked for presence, length and characters. Then
 * the section list is checked for five required section types and for an organization name on each
 * header section. Last, the name is checked for uniqueness within the requesting user's
 * organization. For a new template (null id) that lookup always runs; for an existing one, LOCKED
 * or PENDING status is rejected first and the lookup runs only when the name has changed. Lookup
 * failures become validation errors.
 */
package com.taldetec.ionreporter.ir.services.validators;

import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ionreporter.services.util.ValidationUtils;
import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.common.EConstant;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.UserDAO;
import com.taldetec.ngs.dataaccess.spring.util.LatestVersionProvider;
import com.taldetec.ngs.dataaccess.ver.spring.api.ReportTemplateDAO;
import com.taldetec.ngs.mgc.entities.User;
import com.taldetec.ngs.ver.entities.ReportTemplate;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.CommentsSection;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.FinalReportSection;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.FinalReportTemplate;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.HeaderSection;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.ReportedVariantsSection;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.SamplesOverviewSection;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.VariantDetailsSection;

import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.validation.Errors;
import org.springframework.validation.Validator;

@Component("finalReportTemplateValidator")
public class FinalReportTemplateValidator implements Validator {

    private static Logger logger = Logger.getLogger(FinalReportTemplateValidator.class);

    /**
     * Used for reading stored templates, both by id on the update path and by name within an
     * organization for the duplicate checks.
     */
    @Autowired
    private ReportTemplateDAO reportTemplateDAO;

    
    /**
     * Reloads the requesting user so the duplicate-name lookups can be scoped to that user's
     * organization id.
     */
    @Autowired
	private UserDAO userDAOR;

    /**
     * Its value is passed as the version argument of every by-name template lookup below.
     */
    @Autowired
    private LatestVersionProvider latestVersionProvider;

    @Override
    public boolean supports(Class<?> classObject) {
        // isAssignableFrom means subclasses of FinalReportTemplate are accepted as well as the
        // class itself.
        return FinalReportTemplate.class.isAssignableFrom(classObject);
    }

    /**
     * Read-only transaction that joins the caller's transaction if there is one, otherwise starts
     * one, so the user and template reads in one call run in the same transaction.
     */
    @Override
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
    public void validate(Object object, Errors errors) {
        // Every stage runs and appends its own errors, so a single call can report a name, a
        // section and a status problem together; the only early exit is a null name on the create
        // path.
        FinalReportTemplate finalReportTemplate = (FinalReportTemplate) object;

        // validates object property against null,empty string,max length and
        // invalid character.
        if (ValidationUtils.isNullOrEmptyString(finalReportTemplate.getName())) {
            // The else-if chain reports only the first failing name rule: a 300-character name
            // that also has invalid characters gets only the max-length error.
            errors.rejectValue("name", EConstant.FinalReportTemplateServiceExceptions.FINALREPORTTEMPLATE_NAME_NULL.getValue(), null,
                    Util.getMessage(EConstant.FinalReportTemplateServiceExceptions.FINALREPORTTEMPLATE_NAME_NULL.getValue(), null, null));
        } else if (ValidationUtils.isExceedingAllowedMaximumLength(finalReportTemplate.getName(), 256)) {
            errors.rejectValue("name", EConstant.FinalReportTemplateServiceExceptions.FINALREPORTTEMPLATE_NAME_MORE_THAN_MAX.getValue(),
                    null,
                    Util.getMessage(
                            EConstant.FinalReportTemplateServiceExceptions.FINALREPORTTEMPLATE_NAME_MORE_THAN_MAX
                                    .getValue(), null, null));
        } else if (!ValidationUtils.isAlphaNumericWithAllowedSpChr(finalReportTemplate.getName())) {
            errors.rejectValue("name", EConstant.FinalReportTemplateServiceExceptions.INVALID_FINALREPORTTEMPLATE_NAME.getValue(),
                    null,
                    Util.getMessage(
                            EConstant.FinalReportTemplateServiceExceptions.INVALID_FINALREPORTTEMPLATE_NAME
                                    .getValue(), null, null));
        }

        // Final Report Template Section Validation
        List<FinalReportSection> finalReportSections = finalReportTemplate.getSections();
        // Each flag records whether its section type appeared anywhere in the list, so section
        // order does not matter.
        boolean headerSectionFlag = false;
        boolean sampleInfoSectionFlag = false;
        boolean reportedVariantsSectionFlag = false;
        boolean variantDetailsSectionFlag = false;
        boolean commentsSectionFlag = false;

        // A null or empty list leaves every flag false, which yields only the header-required
        // error below.
        if (finalReportSections != null && !finalReportSections.isEmpty()) {

            for (FinalReportSection finalReportSection : finalReportSections) {
                if (finalReportSection instanceof HeaderSection) {
                    logger.info("finalReportSection instanceof HeaderSection");
                    headerSectionFlag = true;
                    HeaderSection headerSection = (HeaderSection) finalReportSection;
                    // Checked per header section, so two header sections that both lack an
                    // organization name record two errors under "sections".
                    if (ValidationUtils.isNullOrEmptyString(headerSection.getOrganizationName())) {
                        logger.info("headerSection.getOrganizationName() is NULL OR EMPTY");
                        errors.rejectValue(
                                "sections",
                                EConstant.FinalReportTemplateServiceExceptions.HEADERSECTION_ORGNAME_REQUIRED.getValue(),
                                null,
                                Util.getMessage(EConstant.FinalReportTemplateServiceExceptions.HEADERSECTION_ORGNAME_REQUIRED
                                        .getValue(), null, null));
                    }
                }
                // These are separate ifs rather than else-ifs, so a section object that is an
                // instance of several types sets each matching flag.
                if (finalReportSection instanceof SamplesOverviewSection) {
                    logger.info("finalReportSection instanceof SamplesOverviewSection");
                    sampleInfoSectionFlag = true;
                }
                if (finalReportSection instanceof ReportedVariantsSection) {
                    logger.info("finalReportSection instanceof ReportedVariantsSection");
                    reportedVariantsSectionFlag = true;
                }
                if (finalReportSection instanceof VariantDetailsSection) {
                    logger.info("finalReportSection instanceof VariantDetailsSection");
                    variantDetailsSectionFlag = true;
                }
                if (finalReportSection instanceof CommentsSection) {
                    logger.info("finalReportSection instanceof CommentsSection");
                    commentsSectionFlag = true;
                }

            }

        }
        // Missing sections are reported one at a time in a fixed priority: a list holding only a
        // header and a comments section reports sample overview as required; once that is added,
        // reported variants is reported next.
        if (!headerSectionFlag) {
            logger.error("HEADER SECTION IS REQUIRED");
            errors.rejectValue("sections", EConstant.FinalReportTemplateServiceExceptions.HEADERSECTION_REQUIRED.getValue(), null,
                    Util.getMessage(EConstant.FinalReportTemplateServiceExceptions.HEADERSECTION_REQUIRED.getValue(), null, null));
        } else if (!sampleInfoSectionFlag) {
            logger.error("SAMPLE OVERVIEW SECTION IS REQUIRED");
            errors.rejectValue(
                    "sections",
                    EConstant.FinalReportTemplateServiceExceptions.SAMPLEOVERVIEWSECTION_REQUIRED.getValue(),
                    null,
                    Util.getMessage(
                            EConstant.FinalReportTemplateServiceExceptions.SAMPLEOVERVIEWSECTION_REQUIRED.getValue(), null,
                            null));
        } else if (!reportedVariantsSectionFlag) {
            logger.error("REPORTED VARIANT SECTION IS REQUIRED");
            errors.rejectValue(
                    "sections",
                    EConstant.FinalReportTemplateServiceExceptions.REPORTEDVARIANTSECTION_REQUIRED.getValue(),
                    null,
                    Util.getMessage(
                            EConstant.FinalReportTemplateServiceExceptions.REPORTEDVARIANTSECTION_REQUIRED.getValue(), null,
                            null));
        } else if (!variantDetailsSectionFlag) {
            logger.error("VARIANT DETAILS SECTION IS REQUIRED");
            errors.rejectValue("sections",
                    EConstant.FinalReportTemplateServiceExceptions.VARIANTDETAILSECTION_REQUIRED.getValue(), null,
                    Util.getMessage(EConstant.FinalReportTemplateServiceExceptions.VARIANTDETAILSECTION_REQUIRED.getValue(),
                            null, null));
        } else if (!commentsSectionFlag) {
            logger.error("COMMENT SECTION IS REQUIRED");
            errors.rejectValue("sections",
                    EConstant.FinalReportTemplateServiceExceptions.COMMENTSECTION_REQUIRED.getValue(), null,
                    Util.getMessage(EConstant.FinalReportTemplateServiceExceptions.COMMENTSECTION_REQUIRED.getValue(), null,
                            null));
        }

        // validates report template name uniqueness

        if (finalReportTemplate.getId() == null) {
            if (finalReportTemplate.getName() == null) {
                // A null name was already rejected above, and the lookup needs a name to trim.
                return;
            }
            try {

                // The organization scope comes from the stored record of the current requestor,
                // not from the template.
                User user = userDAOR.getUserById(Util.getRequestor().getId());

                // The lookup uses the trimmed name while the format checks above used the raw one,
                // so "Panel A " is looked up as "Panel A".
                ReportTemplate reportTemplate = reportTemplateDAO.getReportTemplateByNameForOrganization(
                        finalReportTemplate.getName().trim(), user.getOrganizationId(),
                        latestVersionProvider.getLatestVersion());
                // A same-named template whose status is DELETED, in any letter case, does not
                // block the name.
                if (reportTemplate != null
                        && !reportTemplate.getStatus().equalsIgnoreCase(
                                Constants.GenericPublishStatus.DELETED.getValue())) {
                    errors.rejectValue("name", EConstant.FinalReportTemplateServiceExceptions.FINALREPORTTEMPLATE_ALREADY_EXISTS
                            .getValue(), null,
                            Util.getMessage(
                                    EConstant.FinalReportTemplateServiceExceptions.FINALREPORTTEMPLATE_ALREADY_EXISTS
                                            .getValue(), null, null));
                }
            } catch (GREntityNotFoundException e) {
                // No template has this name, so there is no conflict and no error is recorded.
                logger.info("ReportTemplate not found for given Id..thus name of the final report template is new and unique in my organization.");

            } catch (GRDatabaseException e) {
                // Database failures are logged and recorded against "name" instead of propagating,
                // so the caller sees an ordinary validation failure.
                logger.error(e.getMessage(), e);
                errors.rejectValue("name", EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION
                        .getValue(), null,
                        Util.getMessage(
                                EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(),
                                null, null));
            }
        } else { // report template id is not null: update case.



			// Compares the status enum constant's name with the publish-status strings ignoring
			// case; these errors do not stop the name check that follows.
			if (finalReportTemplate.getStatus().name()
					.equalsIgnoreCase(Constants.GenericPublishStatus.LOCKED.getValue())) {
                errors.rejectValue("status", EConstant.FinalReportTemplateServiceExceptions.FINALREPORTTEMPLATE_STATUS_LOCKED_ERROR
                        .getValue(), null,
                        Util.getMessage(
                        		EConstant.FinalReportTemplateServiceExceptions.FINALREPORTTEMPLATE_STATUS_LOCKED_ERROR.getValue(), null, null));
			} else if (finalReportTemplate.getStatus().name()
					.equalsIgnoreCase(Constants.GenericPublishStatus.PENDING.getValue())) {
                errors.rejectValue("status", EConstant.FinalReportTemplateServiceExceptions.FINALREPORTTEMPLATE_STATUS_PENDING_ERROR
                        .getValue(), null,
                        Util.getMessage(
                        		EConstant.FinalReportTemplateServiceExceptions.FINALREPORTTEMPLATE_STATUS_PENDING_ERROR.getValue(), null, null));
			}






            // check name is unique also.
            try {
                // The stored record is needed only to tell whether the incoming name differs from
                // the saved one.
                ReportTemplate reportTemplate = reportTemplateDAO.getReportTemplateById(finalReportTemplate.getId());
                // The lookup runs only on a real rename: changing "Panel A" to "PANEL A" skips it,
                // while changing it to "Panel B" runs it; a null name skips it too.
                if (finalReportTemplate.getName() != null
                        && !finalReportTemplate.getName().equalsIgnoreCase(reportTemplate.getName())) {
                    User user = userDAOR.getUserById(Util.getRequestor().getId());
                    ReportTemplate reportTemplateObj = reportTemplateDAO.getReportTemplateByNameForOrganization(
                            finalReportTemplate.getName().trim(), user.getOrganizationId(),
                            latestVersionProvider.getLatestVersion());

                    if (reportTemplateObj != null
                            && !reportTemplateObj.getStatus().equalsIgnoreCase(
                                    Constants.GenericPublishStatus.DELETED.getValue())) {
                        errors.rejectValue("name",
                                EConstant.FinalReportTemplateServiceExceptions.FINALREPORTTEMPLATE_ALREADY_EXISTS.getValue(), null,
                                Util.getMessage(
                                        EConstant.FinalReportTemplateServiceExceptions.FINALREPORTTEMPLATE_ALREADY_EXISTS
                                                .getValue(), null, null));
                    }
                }

            } catch (GREntityNotFoundException e) {
                // This catch covers a not-found from any lookup in the try block, including the id
                // lookup, and records no error in every case.
                logger.info("ReportTemplate not found for given Id..thus name of the final report template is new and unique in my organization.");
            } catch (GRDatabaseException e) {
                logger.error(e.getMessage(), e);
                // As on the create path, a database failure becomes a "name" error.
                errors.rejectValue("name", EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION
                        .getValue(), null,
                        Util.getMessage(
                                EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(),
                                null, null));
            }
        }

    }
}
