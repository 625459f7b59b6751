/*
 * Models one attribute as a mutable bean: vocabulary, display order, two organization references,
 * lifecycle status, type, a garbled-value flag, audit fields, allowed actions and a key. Every
 * accessor reads or writes its field directly, with no checks or copies, so each value is whatever
 * a caller last stored, and object fields are null until set. It fulfils Auditable with User and
 * DateTime, and Actionable with a list of AttributeAction.
 */
package com.taldetec.ionreporter.mgc.services.model;

import java.util.List;

import org.joda.time.DateTime;

public class Attribute extends BaseIdentifiableNameableDescribableFactoryProvidable implements
        Auditable<User, DateTime>, Actionable<List<AttributeAction>, AttributeAction> {
    private static final long serialVersionUID = -6656232104552337129L;

    private ControlledVocabulary controlledVocabulary;
    private Integer displayOrder;
    /**
     * organization and owner are separate fields; setOwner writes only owner, so the two can
     * differ.
     */
    private Organization organization;
    private Organization owner;
    private AttributeStatus status;
    private AttributeType type;
    /**
     * Boxed, so it can be null; unboxing the result of getValueGarbled() into a boolean throws
     * NullPointerException while it is unset.
     */
    private Boolean valueGarbled;
    private User createdBy;
    private User lastModifiedBy;
    private DateTime createdOn;
    private DateTime lastModifiedOn;
    private List<AttributeAction> actions;
    private AttributeKey key;

    public ControlledVocabulary getControlledVocabulary() {
        return controlledVocabulary;
    }

    public Integer getDisplayOrder() {
        return displayOrder;
    }

    public Organization getOrganization() {
        return organization;
    }

    public Organization getOwner() {
        return owner;
    }

    public AttributeStatus getStatus() {
        return status;
    }

    public AttributeType getType() {
        return type;
    }

    public Boolean getValueGarbled() {
        return valueGarbled;
    }

    public void setControlledVocabulary(ControlledVocabulary controlledVocabulary) {
        this.controlledVocabulary = controlledVocabulary;
    }

    public void setDisplayOrder(Integer displayOrder) {
        this.displayOrder = displayOrder;
    }

    public void setOrganization(Organization organization) {
        this.organization = organization;
    }

    public void setOwner(Organization ownedOrganization) {
        this.owner = ownedOrganization;
    }

    /**
     * Stores any status without calling canTransitionTo, so a caller that wants the
     * AttributeStatus rules checks them before setting.
     */
    public void setStatus(AttributeStatus status) {
        this.status = status;
    }

    public void setType(AttributeType type) {
        this.type = type;
    }

    public void setValueGarbled(Boolean valueGarbled) {
        this.valueGarbled = valueGarbled;
    }

    public AttributeKey getKey() {
        return key;
    }

    public void setKey(AttributeKey key) {
        this.key = key;
    }

    public User getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(User createdBy) {
        this.createdBy = createdBy;
    }

    public User getLastModifiedBy() {
        return lastModifiedBy;
    }

    public void setLastModifiedBy(User lastModifiedBy) {
        this.lastModifiedBy = lastModifiedBy;
    }

    public DateTime getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(DateTime createdOn) {
        this.createdOn = createdOn;
    }

    public DateTime getLastModifiedOn() {
        return lastModifiedOn;
    }

    public void setLastModifiedOn(DateTime lastModifiedOn) {
        this.lastModifiedOn = lastModifiedOn;
    }

    /**
     * Returns the stored list itself, so changes made through it alter this attribute's actions;
     * null until setActions is called.
     */
    public List<AttributeAction> getActions() {
        return this.actions;
    }

    public void setActions(List<AttributeAction> actions) {
        this.actions = actions;
    }

}
