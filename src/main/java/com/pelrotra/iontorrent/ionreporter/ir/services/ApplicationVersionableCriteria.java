package com.pelrotra.iontorrent.ionreporter.ir.services;

import com.taldetec.ionreporter.common.services.model.ApplicationVersion;
import com.taldetec.ionreporter.mgc.services.ServiceCriteria;
import com.taldetec.ionreporter.mgc.services.model.ApplicationVersionable;

/**
 * Base of the search criteria that can be narrowed to one application version. With no version,
 * or a version without an id, every version matches.
 */
public abstract class ApplicationVersionableCriteria implements ServiceCriteria, ApplicationVersionable {

	private ApplicationVersion applicationVersion;

	@Override
	public ApplicationVersion getApplicationVersion() {
		return applicationVersion;
	}

	@Override
	public void setApplicationVersion(ApplicationVersion applicationVersion) {
		this.applicationVersion = applicationVersion;
	}
}
