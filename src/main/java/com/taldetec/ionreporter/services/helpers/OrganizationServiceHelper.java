/*
 * Checks that an organization has enough free storage, and reports changes in storage use to a
 * remote REST wrapper. checkUsage reads disk usage through OrganizationService and either returns
 * true or throws. setOrganizationDataUsage turns a byte count into a signed string and passes it,
 * with a fixed code and the user id, to WrapperRestApi. The response is only logged.
 */
package com.taldetec.ionreporter.services.helpers;

import com.taldetec.comergent.service.WrapperRestApi;
import com.taldetec.ionreporter.mgc.services.OrganizationService;
import com.taldetec.ionreporter.mgc.services.model.DiskUsage;
import com.taldetec.ionreporter.services.aop.LogExecutionTime;
import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.LTCredentialDAO;
import com.taldetec.ngs.mgc.entities.User;

import org.apache.commons.lang3.Validate;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Helper class for Organization Service
 * 
 * 
 */
@Component("organizationServiceHelper")
public class OrganizationServiceHelper {

    @Autowired
    private OrganizationService organizationService;

    @Autowired
    private LTCredentialDAO ltCredentialDAO;

    @Autowired
    private WrapperRestApi wrapperRestApi;

    private static final Logger LOGGER = Logger.getLogger(OrganizationServiceHelper.class);

    /**
     * Returns true or throws, never false. Free space is bytesAvailable minus bytesUsed and must
     * be strictly greater than MIN_REQ_STORAGE_SPACE; for example, 100 available and 40 used
     * leaves 60 to compare. Otherwise it throws the error-code exception "30007".
     */
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED)
    public boolean checkUsage() {
        boolean flag = false;
        LOGGER.info("start Check Usage");

        DiskUsage diskUsage = organizationService.getDiskUsage();

        long remaining = diskUsage.getBytesAvailable() - diskUsage.getBytesUsed();

        if(remaining > Constants.MIN_REQ_STORAGE_SPACE) {
            flag = true;
            LOGGER.info("end Check Usage");
            return flag;
        } else {
            LOGGER.error("Insufficient Space");
            throw Util.getErrorCodeException("30007", LOGGER, null);
        }
    }

    /**
     * Method to set Organization Data usage for analysis.
     * 
     * @param user
     * @param usedStorageSpace
     * @param isForDelete
     * @throws GREntityNotFoundException
     * @throws GRDatabaseException
     */
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED)
    @LogExecutionTime
    public void setOrganizationDataUsage(User user, Long usedStorageSpace, Boolean isForDelete)
            throws GREntityNotFoundException, GRDatabaseException {
        LOGGER.info("start Set Organization Data usage for analysis.");
        LOGGER.info("Is operation type delete " + isForDelete);
        // Validate.notNull throws a NullPointerException when user is null. isForDelete is unboxed
        // below, so it must not be null either.
        Validate.notNull(user);
        String fileSize = null;
        // Deletions are sent as a negative size: 500 gives "-500". A null size counts as 0, giving
        // "-0" for a delete and "0" otherwise.
        if(isForDelete) {
            fileSize = "-" + Long.toString(null != usedStorageSpace ? usedStorageSpace : 0L);
        } else {
            fileSize = Long.toString(null != usedStorageSpace ? usedStorageSpace : 0L);
        }
        LOGGER.info(" fileSize : " + fileSize + " is delete operation " + isForDelete);
        String jsonString = wrapperRestApi.setOrgDataUsageByUser(fileSize, "A16429", user.getId());
        LOGGER.info("JSON STRING COMING FROM E1 setOrgDataUsageByUser web services :: " + jsonString);
        LOGGER.info("end Set Organization Data usage for analysis.");
    }

}
