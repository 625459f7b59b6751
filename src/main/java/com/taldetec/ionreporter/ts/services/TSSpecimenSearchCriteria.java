/*
 * Holds a creation-date interval used as specimen search criteria; it stays null until set.
 */
package com.taldetec.ionreporter.ts.services;

import com.taldetec.ionreporter.mgc.services.ServiceCriteria;

import org.joda.time.Interval;

public class TSSpecimenSearchCriteria implements ServiceCriteria {

    /**
     * A Joda Interval includes its start instant and excludes its end.
     */
    private Interval createdOnInterval;

    public Interval getCreatedOnInterval() {
        return createdOnInterval;
    }

    public void setCreatedOnInterval(Interval createdOnInterval) {
        this.createdOnInterval = createdOnInterval;
    }
    
}
