/*
 * Holds one specimen from a Torrent Suite server: gender, creation time, user name and an ordered
 * metadata map, added to whatever BaseIdentifiableNameable holds. Every field is mutable and stays
 * null until it is set.
 */
package com.taldetec.ionreporter.ts.services.model;

import com.taldetec.ionreporter.mgc.services.model.BaseIdentifiableNameable;

import org.joda.time.DateTime;

/**
 * Represents a specimen from a TorrentServer
 *
 */
public class TSSpecimen extends BaseIdentifiableNameable {
    /**
     * Gender is free text, so any string is accepted.
     */
    private String gender;
    private DateTime createdOn;
    private String userName;
    /**
     * TSSpecimenMetaData is a LinkedHashMap, so keys keep their insertion order. The setter stores
     * the given reference and does not copy it.
     */
    private TSSpecimenMetaData specimenMetaData;

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public DateTime getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(DateTime createdOn) {
        this.createdOn = createdOn;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public TSSpecimenMetaData getSpecimenMetaData() {
        return specimenMetaData;
    }

    public void setSpecimenMetaData(TSSpecimenMetaData specimenMetaData) {
        this.specimenMetaData = specimenMetaData;
    }

}
