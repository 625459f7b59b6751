package com.taldetec.ionreporter.ir.services.impl;

import com.taldetec.ionreporter.ir.services.helpers.SetAreaIteratorHelper;
import com.taldetec.ionreporter.services.util.Util;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Analyses;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Analysis;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * This class maintains the metadata for setAreaInterator helper classes so that
 * it can be used as specified the data id.
 *
 */
public enum SetAreaIteratorMetadata {
	/**
	 * The enum holds a single instance, so every caller shares one cache.
	 */
	INSTANCE;

	private static final Logger logger = Logger
			.getLogger(SetAreaIteratorMetadata.class);
	
	/**
	 * The outer key is the number of analyses. The inner key is the id from getAnalysesId, or a
	 * single analysis id when the size is 1. Nothing in this enum removes entries.
	 */
	private Map<Integer, Map<String, SetAreaIteratorHelper>> setAreaIteratorCache = new HashMap<Integer, Map<String, SetAreaIteratorHelper>>();

	/**
	 * This method generates the id for given list of analyses by combining the
	 * ids of analysis with $ sign. The ids are combined in the same order as
	 * they appear in input list of analyses.
	 * 
	 * @param analyses
	 * @return id for given list of analyses.
	 */
	public String getAnalysesId(Analyses analyses) {
		// Ids are built only for two or more analyses; null, empty or single-analysis input
		// returns null. The key depends on order: analyses A, B, C give "A$B$C", and B, A gives a
		// different key.
		if (null != analyses && !analyses.isEmpty() && analyses.size() > 1) {
			StringBuffer id = new StringBuffer("");
			int count = 0;
			for (Analysis analysis : analyses) {
				id.append(analysis.getId());
				// Puts the separator between ids only, never after the last one.
				if (count < analyses.size() - 1) {
					id.append("$");
				}
				count++;
			}
			Util.logVariantReivewInfo(logger, "analyses id is ::" + id.toString());
			return id.toString();
		}
		return null;
	}

	/**
	 * This method adds the setAreaIteratoHelper into the cache.
	 * 
	 * @param analysesSize The number of analyses used for preparing this setAreaIterator helper.
	 *@param setAreaIteratorId The id of setAreaIterator.
	 * @param setAreaIteratorHelper
	 */
	public void addSetAreaIteratorHelper(int analysesSize,
			String setAreaIteratorId,
			SetAreaIteratorHelper setAreaIteratorHelper) {
		// The inner map is created the first time a size is used. Adding the same id again under
		// the same size replaces the earlier helper.
		Map<String, SetAreaIteratorHelper> setAreaIteratorMap = setAreaIteratorCache.get(analysesSize);
		if (null != setAreaIteratorMap) {
			Util.logVariantReivewInfo(logger, "Adding entry in data cache for size" + analysesSize);
			setAreaIteratorMap.put(setAreaIteratorId, setAreaIteratorHelper);
		} else {
			Util.logVariantReivewInfo(logger, "Adding first entry in data cache for size " + analysesSize);
			setAreaIteratorMap = new HashMap<String, SetAreaIteratorHelper>();
			setAreaIteratorMap.put(setAreaIteratorId, setAreaIteratorHelper);
			setAreaIteratorCache.put(analysesSize, setAreaIteratorMap);
		}
	}

	/**
	 * This method return the setAreaIteratorHelper for given setAreaIteratorId
	 * id and list of analyses.
	 * 
	 * @param setAreaIteratorId
	 * @return the setAreaIteratorHelper
	 */
	public SetAreaIteratorHelper getSetAreaIteratorHelper(String setAreaIteratorId, Analyses analyses) {
		// analyses must be non-null. Lookup is by size first, then by id, and returns null when
		// either is missing.
		Map<String, SetAreaIteratorHelper> setAreaIteratorMap = setAreaIteratorCache.get(analyses.size());
		if(null != setAreaIteratorMap){
			Set<String> keys = setAreaIteratorMap.keySet();
			if (null != keys && !keys.isEmpty()) {
				if (keys.contains(setAreaIteratorId)) {
					Util.logVariantReivewInfo(logger, "Found SetAreaIteratorHelper with given id ::" + setAreaIteratorId);
					return setAreaIteratorMap.get(setAreaIteratorId);
				}
				Util.logVariantReivewInfo(logger, "Not found setAreaIteratorHelper with given id::" + setAreaIteratorId);
			}
		}
		return null;
	}

	/**
	 * This method return the setAreaIteratorHelper for given analysis. 
	 * * @param analysis
	 * @return the setAreaIteratorHelper
	 */
	public SetAreaIteratorHelper getSetAreaIteratorHelper(Analysis analysis) {
		// Helpers for one analysis are stored under size 1 and keyed by that analysis's id.
		Map<String, SetAreaIteratorHelper> setAreaIteratorMap = setAreaIteratorCache.get(1);
		if(null != setAreaIteratorMap){
			return setAreaIteratorMap.get(analysis.getId());
		}
		return null;
	}
}
