package com.pelrotra.iontorrent.ionreporter.ir.services.model;

import com.taldetec.ionreporter.mgc.services.model.BaseIdentifiableNameableDescribableFactoryProvidable;
import com.taldetec.ionreporter.mgc.services.model.Versionable;

import java.util.Set;

/**
 * A source of variant annotations (a database such as dbSNP, or a file uploaded by users) over
 * one genome reference.
 */
public class AnnotationSource extends BaseIdentifiableNameableDescribableFactoryProvidable
		implements Versionable {

	private static final long serialVersionUID = 1L;

	private AnnotationSourceType type;

	private AnnotationSourceStatus status;

	private String version;

	private Reference reference;

	/**
	 * The workflow application types the source can be used with.
	 */
	private Set<ApplicationType> applicableApplicationType;

	public AnnotationSourceType getType() {
		return type;
	}

	public void setType(AnnotationSourceType type) {
		this.type = type;
	}

	public AnnotationSourceStatus getStatus() {
		return status;
	}

	public void setStatus(AnnotationSourceStatus status) {
		this.status = status;
	}

	@Override
	public String getVersion() {
		return version;
	}

	@Override
	public void setVersion(String version) {
		this.version = version;
	}

	public Reference getReference() {
		return reference;
	}

	public void setReference(Reference reference) {
		this.reference = reference;
	}

	public Set<ApplicationType> getApplicableApplicationType() {
		return applicableApplicationType;
	}

	public void setApplicableApplicationType(Set<ApplicationType> applicableApplicationType) {
		this.applicableApplicationType = applicableApplicationType;
	}
}
