/*
 * Declares variant filter calls. Lists come back as LinkedHashSet, in insertion order, either for
 * every filter or for one analysis, and single-filter calls take a Filter.
 */
package com.pelrotra.iontorrent.ionreporter.ir.services;

import com.pelrotra.iontorrent.ionreporter.ir.services.model.Analysis;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Filter;
import com.taldetec.ionreporter.mgc.services.SecureIRService;

import java.util.LinkedHashSet;

/**
 * Variant filters: list, save and delete.
 */
public interface FilterService extends SecureIRService {

	LinkedHashSet<Filter> findAll();

	LinkedHashSet<Filter> findAll(Analysis analysis);

	void delete(Filter arg0);

	boolean exists(Filter arg0);

	Filter save(Filter arg0);

	Filter findOne(Filter filter);
}
