/*
 * Spring service that returns one page of the values a dynamic multiple-select filter can offer
 * for a search text. findByCriteria sets the decision-support build root and finds the filter
 * expression by the filter's id among the organization's annotation sources. It asks
 * FilterBuilderWrapper for the matching canonical values and then slices the requested page out of
 * them. A null criteria, a null filter or an unknown expression gives an empty page with a total
 * of zero, while any failure while fetching values becomes an error-code exception.
 */
package com.taldetec.ionreporter.ir.services.impl;

import com.taldetec.ionreporter.ir.services.decisionsupport.wrapper.FilterBuilderWrapper;
import com.taldetec.ionreporter.ir.services.helpers.AnnotationSetHelper;
import com.taldetec.ionreporter.ir.services.util.DSEToServiceObject;
import com.taldetec.ionreporter.services.aop.AuthorizeUser;
import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ngs.common.EConstant;
import com.taldetec.ngs.decisionsupport.AnnotationSource;
import com.taldetec.ngs.decisionsupport.Config;
import com.taldetec.ngs.decisionsupport.Expression;
import com.taldetec.ngs.decisionsupport.SimpleExpression;
import com.taldetec.ngs.ver.util.VersionConstant;
import com.pelrotra.iontorrent.ionreporter.ir.services.DynamicMultipleSelectFilterCriteria;
import com.pelrotra.iontorrent.ionreporter.ir.services.DynamicMultipleSelectFilterService;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.filter.DynamicMultipleSelectFilter;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service("dynamicMultipleSelectFilterService")
public class DynamicMultipleSelectFilterServiceImpl implements DynamicMultipleSelectFilterService {

    private static final Logger logger = Logger.getLogger(DynamicMultipleSelectFilterServiceImpl.class);

    @Autowired
    private AnnotationSetHelper annotationSetHelper;

    @Autowired
    private FilterBuilderWrapper filterBuilderWrapper;


    /**
     * @see com.pelrotra.iontorrent.ionreporter.ir.services.DynamicMultipleSelectFilterService#findByCriteria(com.pelrotra.iontorrent.ionreporter.ir.services.DynamicMultipleSelectFilterCriteria, org.springframework.data.domain.Pageable)
     */
    @Override
    @Transactional(readOnly = false, propagation = Propagation.REQUIRED)
    @AuthorizeUser
    public Page<String> findByCriteria(DynamicMultipleSelectFilterCriteria criteria, Pageable pageable) {
        Util.logInfo(logger, "Inside findByCriteria");
        //set BUILDROOT For getting annotation list
        Config.setBuildRoot(VersionConstant.BIOSCOPEROOT_VERSION_PATH);
        // Both lists start empty, so every early exit below still builds a valid empty page.
        List<String> canonicalValues = new ArrayList<String>();
        List<String> pageableValues = new ArrayList<String>();

        if (criteria != null) {
            DynamicMultipleSelectFilter filter = criteria.getFilter();
            if ( null != filter) {
                List<AnnotationSource> annotationSourcesForOrganization = annotationSetHelper.getDSEAnnotationSourcesForOrganization();
                // The expression is looked up by filter id, although the log messages below report
                // the filter name.
                Expression expression = DSEToServiceObject.getDSEFilterExpressionByName(filter.getId(), annotationSourcesForOrganization);
                if (null != expression) {
                    Util.logInfo(logger, "DSE filter Expression found with name : " + filter.getId());
                    Util.logInfo(logger, "Searching in : " + filter.getId() + " and search text is " + '\"' + criteria.getSearchText() + '\"');

                    try {
                        // The cast assumes a simple expression; a ClassCastException is caught
                        // below and reported like any other fetch failure.
                        SimpleExpression simpleExpression = (SimpleExpression) expression;
                        // the whole annotation source list is passed for the filter
                        canonicalValues = filterBuilderWrapper.getCanonicalValueRange(annotationSourcesForOrganization, simpleExpression, criteria.getSearchText());
                    } catch (Exception e) {
                        logger.error("Failed to get canonical values for filter : " + filter.getName());
                        // Wrapped with the fatal filter error code, so the caller never gets a
                        // partial page.
                        throw Util.getErrorCodeException(EConstant.FilterException.FILTER_FATALERROR.getValue(), logger, e);
                    }
                    // Paging is skipped when nothing matched, which leaves an empty page.
                    if (!canonicalValues.isEmpty()) {
                        pageableValues  = getPageableValues(canonicalValues,pageable) ;
                    }
                } else {
                    logger.error("DSE filter not found for model filter name - " + filter.getName());
                }
            } else {
                logger.warn("Filter object in DynamicMultipleSelectFilterCriteria is null");
            }
        } else {
            logger.warn("DynamicMultipleSelectFilterCriteria is null");
        }
        // The total is the full count of canonical values, not the page length, so callers can
        // compute the page count.
        Page<String> page = new PageImpl<String>(pageableValues, pageable, canonicalValues.size());
        Util.logInfo(logger, "Finished findByCriteria");
        return page;
    }

    /**
     * A null pageable returns every value. Otherwise it returns the slice for the requested page:
     * with 25 values and size 10, page 1 gives indexes 10 to 19, and page 2 gives 20 to 24.
     */
    private List<String> getPageableValues(List<String> canonicalValues,Pageable pageable) {
        List<String> valuesToReturn = new ArrayList<String>();
        if (null != pageable) {
            int pageNumber = pageable.getPageNumber();
            int pageSize = pageable.getPageSize();
            int numberOfRecordsToSkip = pageNumber * pageSize;
            // When all values fit in one page the end index is the list size: with 8 values and
            // size 10, page 0 gives indexes 0 to 7. Otherwise the end is skip plus size, and the
            // loop also stops at the list size.
            int indexUptoRecordsToReturn = canonicalValues.size() > pageSize ? numberOfRecordsToSkip + pageSize :  canonicalValues.size();
            if (numberOfRecordsToSkip < canonicalValues.size()) {
                for (int i = numberOfRecordsToSkip ; i < indexUptoRecordsToReturn && i < canonicalValues.size(); i++) {
                    valuesToReturn.add(canonicalValues.get(i));
                }
            } else {
                // A page starting at or past the end, such as page 1 of 8 values with size 10, is
                // logged and returns an empty list.
                logger.error("Invalid pagesize ");
            }
        } else {
            valuesToReturn = canonicalValues;
        }
        return valuesToReturn;
    }

}
