/*
 * Reports how the system is deployed: a cloud deployment is HOSTED and anything else LOCAL, and
 * SSO status comes from ComergentUtil.
 */
package com.taldetec.ionreporter.services.impl;

import com.taldetec.comergent.service.ComergentUtil;
import com.taldetec.ionreporter.common.services.SystemConfigService;
import com.taldetec.ionreporter.common.services.model.InstallationType;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service("systemConfigService")
public class SystemConfigServiceImpl implements SystemConfigService {
	
	@Autowired
	private ComergentUtil comergentUtil;
	
	@Override
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	public InstallationType getInstallationType() {
		boolean flag = comergentUtil.isCloudDeployment();
		if(flag){
		return InstallationType.HOSTED;
		}
		return InstallationType.LOCAL;
	}
	
	@Override
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	public boolean isSSOEnabled(){
		InstallationType intsallationType = getInstallationType();
		// A LOCAL installation returns false without asking comergentUtil, so only HOSTED reaches
		// its SSO flag.
		if(intsallationType.equals(InstallationType.LOCAL)){
			return false;
		}
		return comergentUtil.isSSOEnabled();
	}
}
