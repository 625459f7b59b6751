/*
 * Spring Validator for FilterChain objects that adds field errors on the name and the filters
 * list. The name must be non-empty, use allowed characters and stay within 256 characters. It is
 * then looked up through FilterChainDAO for a user and an app version: the stored chain's version
 * when the chain has an id, otherwise the latest version from LatestVersionProvider. Finally the
 * chain needs at least one filter and may not repeat filter names. validate runs in a read-only
 * transaction.
 */
package com.taldetec.ionreporter.ir.services.validators;

import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ionreporter.services.util.ValidationUtils;
import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.common.EConstant.FilterChainException;
import com.taldetec.ngs.common.EConstant.GenericCodeExcpetion;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.UserDAO;
import com.taldetec.ngs.dataaccess.spring.util.LatestVersionProvider;
import com.taldetec.ngs.dataaccess.ver.spring.api.FilterChainDAO;
import com.taldetec.ngs.mgc.entities.Version;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Filter;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.FilterChain;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.validation.Errors;
import org.springframework.validation.Validator;

/**
 * This class contains validation for Filter Chain
 */
@Component("filterChainValidator")
public class FilterChainValidator implements Validator {

    private static Logger logger = Logger.getLogger(FilterChainValidator.class);

    @Autowired
    private FilterChainDAO filterChainDAO;
    @Autowired
    private UserDAO userDAO;
    @Autowired
    private LatestVersionProvider latestVersionProvider;

    @Override
    public boolean supports(Class<?> classObject) {
        // Accepts FilterChain and any subclass, matching the cast at the start of validate.
        return FilterChain.class.isAssignableFrom(classObject);
    }

    @Override
    @Transactional(readOnly=true, propagation = Propagation.REQUIRED)
    public void validate(Object object, Errors errors) {

        FilterChain filterChain = (FilterChain) object;

        if (ValidationUtils.isNullOrEmptyString(filterChain.getName())) {
            errors.rejectValue("name", FilterChainException.FILTERCHAIN_NAME_NULL.getValue(), null,
                    Util.getMessage(FilterChainException.FILTERCHAIN_NAME_NULL.getValue(), null, null));
        }

        if (!ValidationUtils.isAlphaNumericWithAllowedSpChr(filterChain.getName())) {
            errors.rejectValue("name", FilterChainException.INVALID_FILTERCHAIN_NAME.getValue(), null,
                    Util.getMessage(FilterChainException.INVALID_FILTERCHAIN_NAME.getValue(), null, null));
        }

        // Here the limit is fixed at 256 characters rather than read from configuration.
        if (ValidationUtils.isExceedingAllowedMaximumLength(filterChain.getName(), 256)) {
            errors.rejectValue("name", FilterChainException.FILTERCHAIN_NAME_MORE_THAN_MAX.getValue(), null,
                    Util.getMessage(FilterChainException.FILTERCHAIN_NAME_MORE_THAN_MAX.getValue(), null, null));
        }

        // check whether filter chain name already exists
        try {
            // A null name skips the duplicate lookup and is only logged.
            if (null != filterChain.getName()) {
                Version appVersion = null;
                // When filter chain obj has id
                if (null != filterChain.getId()) {
                    com.taldetec.ngs.ver.entities.FilterChain entityFilterChain = filterChainDAO
                            .getById(com.taldetec.ngs.ver.entities.FilterChain.class, filterChain.getId());
                    appVersion = entityFilterChain.getAppVersion();
                } else {
                    appVersion = latestVersionProvider.getLatestVersion();
                }
                // Duplicates are searched for the chain's creator when one is set, otherwise for
                // the current requestor.
                String userId = (filterChain.getCreatedBy() != null) ? filterChain.getCreatedBy().getId() : Util.getRequestor().getId();
                com.taldetec.ngs.ver.entities.FilterChain filterChainByName = filterChainDAO.getAnalysisFilterByNameForUserOrganization(filterChain.getName().trim(), userId, appVersion, false);
                // A match whose status equals DELETED, ignoring case, never counts as a clash. A
                // live match counts only if its id differs from this chain's, so re-validating a
                // saved chain against itself passes. For a new chain with a null id, any live
                // match is a clash.
                if (filterChainByName != null && filterChainByName.getStatus().equalsIgnoreCase(Constants.GenericPublishStatus.DELETED.getValue())) {
                    // Ignore this for deleted record
                } else if (filterChainByName != null && !filterChainByName.getId().equals(filterChain.getId())) {
                    errors.rejectValue("name", FilterChainException.FILTERCHAIN_ALREADY_EXISTS.getValue(), null,
                            Util.getMessage(FilterChainException.FILTERCHAIN_ALREADY_EXISTS.getValue(), null, null));
                }
            } else {
                logger.error("Filter chain name is null.");
            }
        } catch (GREntityNotFoundException e) {
            // We can ignore this
            logger.warn("This is for validation check, we can ignore this exception. " + e.getMessage());
        } catch (GRDatabaseException e) {
            logger.error(e.getMessage(), e);
            // A database failure is reported as such, not as a duplicate name.
            errors.rejectValue("name", GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), null,
                    Util.getMessage(GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), null, null));
        }

        List<Filter> filters = filterChain.getFilters();
        // Both a null and an empty list produce FILTER_NOTFOUND.
        if (filters == null || filters.size() == 0) {
            errors.rejectValue("filters", FilterChainException.FILTER_NOTFOUND.getValue(), null,
                    Util.getMessage(FilterChainException.FILTER_NOTFOUND.getValue(), null, null));
        }

        // Duplicates are found by comparing counts: each non-null name goes into both the set and
        // the list, so a repeat leaves the set smaller. For example, names A, B, A give a set size
        // of 2 and a list size of 3. Names match exactly, with case and spaces kept; null filters
        // and null names are skipped.
        Set<String> namesSet = new HashSet<String>();
        List<String> namesList = new ArrayList<String>();
        if (filters != null) {
            for (Filter filter : filters) {
                if (filter != null && null != filter.getName()) {
                    namesSet.add(filter.getName());
                    namesList.add(filter.getName());
                }
            }
        }
        if (namesSet.size() != namesList.size()) {
            errors.rejectValue("filters", FilterChainException.DUPLICATE_FILTER_NOT_ALLOWED.getValue(), null,
                    Util.getMessage(FilterChainException.DUPLICATE_FILTER_NOT_ALLOWED.getValue(), null, null));
        }
    }
}
