/*
 * Validates a request to share an analysis, given as a list holding the source analysis id and
 * then the target email. Once the analysis container is resolved, the email must be present, match
 * an address pattern, differ from the requester's own email and not appear among the analysis's
 * existing shares. Format errors and sharing conflicts are recorded in Errors, while a failed
 * container lookup is thrown as an exception.
 */
package com.taldetec.ionreporter.ir.services.validators;

import com.taldetec.ionreporter.ir.services.helpers.CollaborationServiceHelper;
import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ionreporter.services.util.ValidationUtils;
import com.taldetec.ngs.common.EConstant;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.ver.spring.api.ContainerDAO;
import com.taldetec.ngs.ver.entities.Container;
import com.taldetec.ngs.ver.entities.SharedMetaData;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;
import org.springframework.validation.Validator;

@Component("sharedEmailValidator")
public class SharedEmailValidator implements Validator {

	/**
	 * Supplies the existing share records of an analysis for the already-shared check.
	 */
	@Autowired
	private CollaborationServiceHelper collaborationServiceHelper;

    /**
     * Resolves the analysis id to its container, whose name fills the sharing error messages.
     */
    @Autowired
    protected ContainerDAO containerDAO;

	private static final Logger logger = Logger.getLogger(SharedEmailValidator.class);

	private static final String LOGGER_ERROR_PREFACE = "++++++++++++ Validation error in SharedEmailValidator ++++++++++ ";

	@Override
	public boolean supports(Class<?> classObject) {
		classObject = List.class;
		return true;
	}

	@Override
	public void validate(Object object, Errors errors) {
		List lst = (ArrayList) object;
		// The list is positional: index 0 is the source analysis id and index 1 is the email.
		validateSharedUser(lst, errors);
	}

	private void validateSharedUser(List<String> list, Errors errors) {
		logger.info("start validateSharedUser");
		logger.info("list is :" + (list != null ? list.size() : 0));

		// A null or empty list records no errors at all.
		if (list != null && list.size() > 0) {

			String sourceAnalysisId = list.get(0);
			// A one-element list gives a null email, which leads to the USER_EMAIL_NULL error
			// below.
			String email = list.size() > 1 ? list.get(1) : null;
			logger.info("sourceAnalysisId => " + sourceAnalysisId + " email => " + email);

			Container container=null;

			// The container is loaded before any email check, and lookup failures are thrown
			// rather than recorded, so an unknown id aborts validation even when the email is
			// blank.
			try {
				container = containerDAO.getContainerById(sourceAnalysisId);
			} catch (GRDatabaseException e) {
				throw Util.getErrorCodeException(
                        EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
            } catch (GREntityNotFoundException e) {
                throw Util.getErrorCodeException(
                        EConstant.GenericCodeExcpetion.GRENTITY_NOTFOUND.getValue(), logger, e);
			}


			if (ValidationUtils.isNullOrEmptyString(email)) {
                // Spring records a rejectValue with a null field as an object-level error rather
                // than a field error.
                errors.rejectValue(null, EConstant.UserErrorCodeExcpetion.USER_EMAIL_NULL.getValue(), null, Util.getMessage(
                        EConstant.UserErrorCodeExcpetion.USER_EMAIL_NULL.getValue(), null, null));
			} else if (!email.matches("^[\\w-\\.+]+@([\\w-]+\\.)+[\\w-]{2,}$")) {
				logger.info("Email pattern is not matching");
                errors.rejectValue(null, EConstant.UserErrorCodeExcpetion.USER_EMAIL_INVALID.getValue(), null, Util.getMessage(
                        EConstant.UserErrorCodeExcpetion.USER_EMAIL_INVALID.getValue(), null, null));
			} else {
				// The self-share check compares against the requester's email ignoring case and
				// does not return, so the same email can also trigger already-shared errors.
				String logedInuser = Util.getRequestor().getEmail();

				if (email.equalsIgnoreCase(logedInuser)) {
					logger.error(LOGGER_ERROR_PREFACE + EConstant.AnalysisSpecificException.SELF_SHARING_OF_ANALYSIS_NOT_ALLOWED.getValue());
					errors.reject( EConstant.AnalysisSpecificException.SELF_SHARING_OF_ANALYSIS_NOT_ALLOWED.getValue(), null, Util.getMessage(
							EConstant.AnalysisSpecificException.SELF_SHARING_OF_ANALYSIS_NOT_ALLOWED.getValue() ,new Object[] {container.getName()}, null));
				}

				// A null or empty list of existing shares means the email cannot already be
				// shared.
				List<SharedMetaData> sharedMetaDatas = collaborationServiceHelper.getSharedMetaData(sourceAnalysisId);

				if( null != sharedMetaDatas && sharedMetaDatas.size() >0){

					for(SharedMetaData shareMetaData : sharedMetaDatas){
						// This match ignores case, and each matching share entry adds its own
						// error.
						if(shareMetaData.getSharedWithUsername().equalsIgnoreCase(email)){
							logger.error(LOGGER_ERROR_PREFACE + EConstant.AnalysisSpecificException.ANALYSIS_ALREADY_SHARED.getValue() );
							errors.reject( EConstant.AnalysisSpecificException.ANALYSIS_ALREADY_SHARED.getValue(), null, Util.getMessage(
									EConstant.AnalysisSpecificException.ANALYSIS_ALREADY_SHARED.getValue(), new Object[] {container.getName()}, null));
						}
					}
				}
			}

		}
		logger.info("end validateSharedUser");
	}



}
