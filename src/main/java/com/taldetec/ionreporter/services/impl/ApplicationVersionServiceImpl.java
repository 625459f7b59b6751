/*
 * Serves application version data by delegating to ApplicationVersionServiceHelper. The current
 * version comes back from the helper already as a service model object. The available versions
 * arrive as Version entities, and each is converted through EntityToServiceObject into an ordered
 * set. Both methods join a running transaction or start a read-only one.
 */
package com.taldetec.ionreporter.services.impl;

import com.taldetec.ionreporter.common.services.model.ApplicationVersion;
import com.taldetec.ionreporter.ir.services.helpers.ApplicationVersionServiceHelper;
import com.taldetec.ionreporter.services.util.EntityToServiceObject;
import com.taldetec.ionreporter.system.services.ApplicationVersionService;
import com.taldetec.ngs.mgc.entities.Version;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service("applicationVersionService")
public class ApplicationVersionServiceImpl implements ApplicationVersionService {
	private static Logger logger = Logger
			.getLogger(ApplicationVersionServiceImpl.class);
	@Autowired
	private ApplicationVersionServiceHelper applicationVersionServiceHelper;
	
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	@Override
	public ApplicationVersion getCurrentApplicationVersion() {
		// No conversion happens on this path: the helper already returns the service model type,
		// and it is passed through as is.
		com.taldetec.ionreporter.common.services.model.ApplicationVersion applicationVersion = applicationVersionServiceHelper
				.getCurrentApplicationVersion();
		return applicationVersion;
	}
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	@Override
	public LinkedHashSet<com.taldetec.ionreporter.common.services.model.ApplicationVersion> getAvailableApplicationVersions() {
		// LinkedHashSet keeps the helper's list order but drops a converted object equal to one
		// already added, so the second logged size can be lower than the first, for example 3 then
		// 2.
		LinkedHashSet<ApplicationVersion> applicationVersions = new LinkedHashSet<ApplicationVersion>();
		List<Version> versions = applicationVersionServiceHelper
				.getAvailableApplicationVersions();
		// The helper's list must not be null, because size() and iterator() are called on it
		// directly.
		logger.info("Size of versions = " + versions.size());
		Iterator<Version> iter = versions.iterator();
		while (iter.hasNext()) {
			Version version = iter.next();
			com.taldetec.ionreporter.common.services.model.ApplicationVersion applicationVersion = EntityToServiceObject
					.versionToServiceObjectApplicationVersion(version);
			applicationVersions.add(applicationVersion);
		}
		logger.info("Size of applicationVersions = "
				+ applicationVersions.size());
		return applicationVersions;
	}

}
