/*
 * Decides whether the requester may perform an action. Install permissions depend only on whether
 * ComergentUtil reports a cloud deployment, while launching an analysis or creating a baseline
 * requires the organization's free disk space, read through OrganizationService in checkUsage, to
 * exceed a minimum.
 */
package com.taldetec.ionreporter.services.impl;

import com.taldetec.comergent.service.ComergentUtil;
import com.taldetec.ionreporter.common.services.PermissionService;
import com.taldetec.ionreporter.common.services.model.Permission;
import com.taldetec.ionreporter.mgc.services.OrganizationService;
import com.taldetec.ionreporter.mgc.services.model.DiskUsage;
import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.common.EConstant;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service("permissionService")
public class PermissionServiceImpl implements PermissionService {

    private static final Logger LOGGER = Logger.getLogger(PermissionServiceImpl.class);

	@Autowired
	private OrganizationService organizationService;

	@Autowired
	private ComergentUtil comergentUtil;

	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	public boolean hasPermission(Permission permission) {
	    LOGGER.info("Entering hasPermission with permission " + permission.name());
	    // Apart from the two disk-checked permissions, only HOSTED_INSTALL and LOCAL_INSTALL are
	    // accepted; any other value gets an IllegalArgumentException, and a null permission
	    // already fails in the log call above.
	    if (!(permission.equals(Permission.LAUNCH_ANALYSIS) || permission.equals(Permission.CREATE_BASELINE))) {
	        // HOSTED_INSTALL is granted exactly on cloud deployments and LOCAL_INSTALL exactly on
	        // non-cloud ones, so exactly one of the two is granted.
	        if (permission.equals(Permission.HOSTED_INSTALL)) {
	            LOGGER.info("Check for disk usage only in case of HOSTED_INSTALL");
	            boolean flag = comergentUtil.isCloudDeployment();
	            LOGGER.info("comergentUtil.isCloudDeployment() method returns :: "+flag);
	            if (flag) return true;
	            else return false;
	        } else if (permission.equals(Permission.LOCAL_INSTALL)) {
	            LOGGER.info("Check for disk usage only in case of LOCAL_INSTALL");
	            boolean flag = comergentUtil.isCloudDeployment();
	            LOGGER.info("comergentUtil.isCloudDeployment() method returns :: "+flag);
	            if (flag) return false;
	            else return true;
	        } else {
	            throw new IllegalArgumentException("Invalid Permission");
	        }
	    }else{
	        LOGGER.info("Check for disk usage only in case of launch analysis, create baseline");
	    // checking if the enough space on the disk to proceed
	    boolean flag = false;
	    // Any failure while reading usage, including a null DiskUsage, is re-raised as
	    // FATAL_ERROR; the install branches have no such wrapping.
	    try {
	        flag = checkUsage();
	    } catch (Exception e) { 
	        LOGGER.error(e.getMessage(), e);
	        throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), LOGGER, e);
	    }
	    LOGGER.info("Exiting hasPermission");
	    return flag;
	    }
	}

	    /**
	    * Checks the disk usage of the organization: the space left (available minus used bytes)
	    * must exceed Constants.MIN_REQ_STORAGE_SPACE.
	    * @return true if there is enough disk space left, false otherwise
	    */
     private boolean checkUsage() {
     LOGGER.info("start Check Usage");
     boolean flag = false;
     DiskUsage diskUsage = organizationService.getDiskUsage();
     LOGGER.info(":::::: Available Bytes ::::::: "+(diskUsage.getBytesAvailable() - diskUsage.getBytesUsed()));
    // The comparison is strict: with 10,000 bytes available and 4,000 used, 6,000 remain, which
    // grants permission only if MIN_REQ_STORAGE_SPACE is below 6,000; equality denies.
    if ( (diskUsage.getBytesAvailable() - (diskUsage.getBytesUsed())) > Constants.MIN_REQ_STORAGE_SPACE ) {//in bytes
    	LOGGER.info(":: PERMISSION FOR LAUNCH ::::::");
    	flag = true;
    }
    LOGGER.info("end Check Usage");
    return flag;
}

}
