package com.taldetec.ionreporter.common.services;

import com.taldetec.ionreporter.common.services.model.InstallationType;

/**
 * Interface for anything needing system config information
 * that includes property values.
 * 
 */
public interface SystemConfigService {
	
	/**
	 * Check what installation type this IR is running on.
	 * 
	 * @return InstallationType for this IR.
	 */
	InstallationType getInstallationType();
	
	
	/**
	 * Check that the system is configured for SSO.
	 *  
	 * @return true if system is configured to use SSO, 
	 * 		false if not.
	 */
	boolean isSSOEnabled();
	

}
