/*
 * Builds a SystemInfo of component version strings read from the server config properties, one
 * property key per field. Each missing or empty key is logged and counted, and its field is left
 * unset. Only when all six keys fail does the method throw an error-code exception, so callers can
 * receive partially filled results.
 */
package com.taldetec.ionreporter.services.impl;

import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ionreporter.system.services.SystemInfoService;
import com.taldetec.ionreporter.system.services.model.SystemInfo;
import com.taldetec.ngs.common.EConstant;
import com.taldetec.ngs.mgc.util.VersionConstant;

import java.util.Properties;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

/**
 * Registered as a Spring bean under the name "systemInfoService".
 */
@Service("systemInfoService")
public class SystemInfoServiceImpl implements SystemInfoService {
    private static Logger logger = Logger.getLogger( SystemInfoServiceImpl.class);

    @Override
    public SystemInfo getSystemInfo() {
        SystemInfo sysInfo = new SystemInfo();
        // Counts failed keys; the total is compared against 6, the number of checks below.
        int iFailCount = 0;
        // The config is loaded again on each call, and keys are then looked up by exact,
        // case-sensitive name.
        Properties server_properties =VersionConstant.fetchConfig(VersionConstant.SERVERCONFIG_FILE_NAME);
        // StringUtils.isEmpty treats an absent key (null) and an empty value alike, so both count
        // as a failure.
        if(!StringUtils.isEmpty(server_properties.getProperty("service_api_version"))) {
        	sysInfo.setApiVersion(server_properties.getProperty("service_api_version"));
        } else {
        	logger.error("API version in property file is missing !!!");
        	iFailCount++;
        }
        
        if(!StringUtils.isEmpty(server_properties.getProperty("dse_version"))) {
        	sysInfo.setDseVersion(server_properties.getProperty("dse_version"));              	
        } else {
        	logger.error("DSE version in property file is missing !!!");
        	iFailCount++;
        }
        
        if(!StringUtils.isEmpty(server_properties.getProperty("IR_service_version"))) {
        	sysInfo.setIrServiceVersion( server_properties.getProperty("IR_service_version")  );
        } else {
        	logger.error("IR Service version in property file is missing !!!");
        	iFailCount++;
        }
        
        if(!StringUtils.isEmpty(server_properties.getProperty("MGC_service_version"))) {	
        	sysInfo.setMgcServiceVersion(server_properties.getProperty("MGC_service_version"));             	
        }  else {
        	logger.error("MGC Service version in property file is missing !!!");
        	iFailCount++;
        }
        
        if(!StringUtils.isEmpty(server_properties.getProperty("Pipeline_version"))) {
        	sysInfo.setPipelineVersion( server_properties.getProperty("Pipeline_version")  );
        } else {
        	logger.error("Pipeline Service version in property file is missing !!!");
        	iFailCount++;
        }
        
        if(!StringUtils.isEmpty(server_properties.getProperty("System_version"))) {
        	sysInfo.setSystemVersion( server_properties.getProperty("System_version") );
        } else {
        	logger.error("System Service version in property file is missing !!!");
        	iFailCount++;
        }
        
        logger.info("ErrorCount :" + iFailCount );
        // Example: with five keys missing the count is 5, no exception is thrown, and only one
        // field is set. Adding another check means this 6 must change too.
        if(iFailCount == 6) {
        	throw Util.getErrorCodeException(
					EConstant.systemServiceExceptions.INVALID_SYSTEM_SPECIFIED_DETAILS
					.getValue(), logger, null);
        }
        // Fields whose keys were missing keep whatever default SystemInfo gives them.
        return sysInfo;
    }

}
