package com.taldetec.ionreporter.common.services.model;

import com.taldetec.ionreporter.mgc.services.model.Auditable;
import com.taldetec.ionreporter.mgc.services.model.User;

import java.util.LinkedHashSet;

import org.joda.time.DateTime;

/**
 * A specimen file - the file that can be added to a specimen
 * 
 */
public interface SpecimenFile extends File, ValidatedFile, Auditable<User, DateTime> {
   /**
    * Redeclares the path with Directory's type, so a file's path holds its directories in order
    * without repeats.
    */
   LinkedHashSet<Directory> getPath();
}
