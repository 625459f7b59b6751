/*
 * Serializable bean for an uploaded fusion panel file. It joins file data (length and media type),
 * a validation status, the region settings read from the panel's plan, the offered actions, an
 * application version and full audit data. Every accessor reads or writes one field without
 * checks, and the panel's own record shares the same FusionPanelAction type for its actions.
 */
package com.pelrotra.iontorrent.ionreporter.ir.services.model;

import com.taldetec.ionreporter.common.services.model.ApplicationVersion;
import com.taldetec.ionreporter.common.services.model.File;
import com.taldetec.ionreporter.common.services.model.FileValidationStatus;
import com.taldetec.ionreporter.common.services.model.MediaType;
import com.taldetec.ionreporter.common.services.model.ValidatedFile;
import com.taldetec.ionreporter.mgc.services.model.ApplicationVersionable;
import com.taldetec.ionreporter.mgc.services.model.Auditable;
import com.taldetec.ionreporter.mgc.services.model.BaseIdentifiableNameableFactoryProvidable;
import com.taldetec.ionreporter.mgc.services.model.User;

import java.util.List;

import org.joda.time.DateTime;

/**
 * An uploaded fusion panel file (a zip with the panel's regions and plan). The id is the id of
 * the reference file holding it.
 */
public class FusionPanelFile extends BaseIdentifiableNameableFactoryProvidable implements File,
		ValidatedFile, Auditable<User, DateTime>, ApplicationVersionable {

	/**
	 * Changing this value breaks deserialization of instances written under the old value.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Primitive, so it reads 0 rather than null until set.
	 */
	private long length;
	private MediaType mediaType;
	/**
	 * Read through getStatus, as ValidatedFile requires, but written through setValidationStatus;
	 * JavaBeans introspection therefore sees a read-only status property and a write-only
	 * validationStatus property.
	 */
	private FileValidationStatus validationStatus;
	/**
	 * Settings read from the panel's plan.
	 */
	private RegionSettings settings;
	/**
	 * Holds DELETE and DOWNLOAD values of FusionPanelAction, the type the fusion panel itself
	 * uses.
	 */
	private List<FusionPanelAction> actions;
	private ApplicationVersion applicationVersion;
	/**
	 * Audit fields that fulfil Auditable with User and joda DateTime; nothing here sets them.
	 */
	private User createdBy;
	private DateTime createdOn;
	private User lastModifiedBy;
	private DateTime lastModifiedOn;

	@Override
	public long getLength() {
		return length;
	}

	public void setLength(long length) {
		this.length = length;
	}

	@Override
	public MediaType getMediaType() {
		return mediaType;
	}

	public void setMediaType(MediaType mediaType) {
		this.mediaType = mediaType;
	}

	/**
	 * The validation status of the file.
	 */
	@Override
	public FileValidationStatus getStatus() {
		return validationStatus;
	}

	public void setValidationStatus(FileValidationStatus validationStatus) {
		this.validationStatus = validationStatus;
	}

	public RegionSettings getSettings() {
		return settings;
	}

	public void setSettings(RegionSettings settings) {
		this.settings = settings;
	}

	public List<FusionPanelAction> getActions() {
		return actions;
	}

	public void setActions(List<FusionPanelAction> actions) {
		this.actions = actions;
	}

	@Override
	public ApplicationVersion getApplicationVersion() {
		return applicationVersion;
	}

	@Override
	public void setApplicationVersion(ApplicationVersion applicationVersion) {
		this.applicationVersion = applicationVersion;
	}

	@Override
	public User getCreatedBy() {
		return createdBy;
	}

	@Override
	public void setCreatedBy(User createdBy) {
		this.createdBy = createdBy;
	}

	@Override
	public DateTime getCreatedOn() {
		return createdOn;
	}

	@Override
	public void setCreatedOn(DateTime createdOn) {
		this.createdOn = createdOn;
	}

	@Override
	public User getLastModifiedBy() {
		return lastModifiedBy;
	}

	@Override
	public void setLastModifiedBy(User lastModifiedBy) {
		this.lastModifiedBy = lastModifiedBy;
	}

	@Override
	public DateTime getLastModifiedOn() {
		return lastModifiedOn;
	}

	@Override
	public void setLastModifiedOn(DateTime lastModifiedOn) {
		this.lastModifiedOn = lastModifiedOn;
	}
}
