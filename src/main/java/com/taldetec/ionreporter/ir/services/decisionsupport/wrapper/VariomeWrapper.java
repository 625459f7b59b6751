/*
 * Looks up a variome by specimen id and analysis id, and exports the genotypes of several variomes
 * to a file. Every argument is passed unchanged to the matching static Variome method.
 */
package com.taldetec.ionreporter.ir.services.decisionsupport.wrapper;

import com.taldetec.ngs.decisionsupport.Filter;
import com.taldetec.ngs.decisionsupport.Variome;

import java.io.File;
import java.util.BitSet;
import java.util.List;

import org.springframework.stereotype.Service;

/**
 * <p>
 * Service class to wrap Variome APIs.
 * </p>
 */
@Service("variomeWrapper")
public class VariomeWrapper {

	public Variome getVariome(String specimenId, String analysisId) throws Exception {
		return Variome.getVariome(specimenId, analysisId);
	}

	/**
	 * Exceptions from the export reach the caller unchanged.
	 */
	public void exportVariomeGenotypes(File destFile, List<Variome> variomes, List<BitSet> bitList, Filter filter, boolean filterOnFirstVariomeOnly) throws Exception{
		Variome.exportVariomeGenotypes(destFile, variomes, bitList, filter, filterOnFirstVariomeOnly);
	}
}
