/*
 * Lists the annotation sources visible to the requesting user for the latest application version,
 * and validates one on request by delegating to AnnotationSourceImporter. findAll queries the DAO
 * in its own read-only transaction, turns failures into error-code exceptions and converts each
 * entity to the service model. validate moves the model's status from PENDING to PUBLISHED only
 * when the importer reports success.
 */
package com.taldetec.ionreporter.ir.services.impl;

import com.taldetec.ionreporter.ir.services.util.EntityToServiceObject;
import com.taldetec.ionreporter.ir.services.util.ServiceObjectToEntity;
import com.taldetec.ionreporter.mgc.services.model.AuthenticatedUser;
import com.taldetec.ionreporter.services.aop.AuthorizeUser;
import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ngs.common.EConstant;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.util.LatestVersionProvider;
import com.taldetec.ngs.dataaccess.ver.spring.api.AnnotationSourceDAO;
import com.taldetec.ngs.mgc.entities.Version;
import com.pelrotra.iontorrent.ionreporter.ir.services.AnnotationSourceService;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationSource;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationSourceStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service("annotationSourceService")
public class AnnotationSourceServiceImpl implements AnnotationSourceService {

    @Autowired
    private AnnotationSourceDAO annotationSourceDAO;
    @Autowired
    private AnnotationSourceImporter annotationSourceImporter;
    @Autowired
    private LatestVersionProvider latestVersionProvider;

    private static final Logger logger = Logger.getLogger(AnnotationSourceServiceImpl.class);

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRES_NEW)
    @AuthorizeUser
    public Set<AnnotationSource> findAll() {
        // Query filter: the '-status' entry holds INVALID and PENDING, and
        // 'applicationVersions.id' holds the latest version's id; the user id and an empty array
        // go to the DAO as separate arguments.
        Map<String, Object> propertyMap = new HashMap<String, Object>();
        List<com.taldetec.ngs.ver.entities.AnnotationSource> annotationSourceList = null;
        Version appversion = null;
        try {
            AuthenticatedUser authenticatedUser = Util.getRequestor();
            String userId = authenticatedUser.getId();
            appversion = latestVersionProvider.getLatestVersion();
            List<String> negetStatus = new ArrayList<String>();
            negetStatus.add(AnnotationSourceStatus.INVALID.name());
            negetStatus.add(AnnotationSourceStatus.PENDING.name());
            propertyMap.put("-status", negetStatus);
            propertyMap.put("applicationVersions.id", appversion.getId());
            annotationSourceList = annotationSourceDAO.getAnnotationSourceList(propertyMap, userId, new String[0]);
        } catch (GRDatabaseException e) {
            logger.error(e.getMessage(), e);
            throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
        } catch (GREntityNotFoundException e) {
            logger.error(e.getMessage(), e);
            throw Util.getErrorCodeException(EConstant.AnnotationSetExceptions.ANNOTATIONSOURCE_NOTFOUND.getValue(), logger, e);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, e);
        }

        // A HashSet is returned, so order is not kept; a null or empty DAO result yields an empty
        // set rather than null.
        Set<AnnotationSource> modelAnnotationSources = new HashSet<AnnotationSource>();
        if (annotationSourceList != null && !annotationSourceList.isEmpty()) {
            for (com.taldetec.ngs.ver.entities.AnnotationSource entityAnnotationSource : annotationSourceList) {
                AnnotationSource annotationSource = EntityToServiceObject.annotationSourceToServiceObjectAnnotationSource(entityAnnotationSource);
                // Each entity is converted first, but it is dropped when checkOldTransScriptSet
                // returns true for it.
                if (!com.taldetec.ionreporter.ir.services.util.Util.checkOldTransScriptSet(entityAnnotationSource)) {
                    modelAnnotationSources.add(annotationSource);
                }
            }
        }
        return modelAnnotationSources;
    }

    /**
     * The importer's method declares its own REQUIRES_NEW writable transaction, so the IR file
     * status it writes is not held under this read-only one.
     */
    @Transactional(readOnly = true, propagation = Propagation.REQUIRES_NEW)
    public void validate(AnnotationSource annotationSource) {
        annotationSource.setStatus(AnnotationSourceStatus.PENDING);
        com.taldetec.ngs.ver.entities.AnnotationSource entityAnnotationSource = ServiceObjectToEntity.serviceObjectToAnnotationSource(annotationSource, null);
        // A false result leaves the status PENDING; a ValidationException from the importer
        // propagates and also leaves it PENDING.
        boolean isValid = annotationSourceImporter.validateAnnotationSourceImport(entityAnnotationSource);
        if (isValid) {
            annotationSource.setStatus(AnnotationSourceStatus.PUBLISHED);
        }
    }
}
