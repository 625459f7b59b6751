/*
 * Holds a container plus a map from a caller-chosen sample index to a pair of specimen and
 * variome. Callers fill the map with addSampleVariome and read it back by the same index. The size
 * counts distinct indices, so the indices do not need to run from zero without gaps.
 */
package com.taldetec.ionreporter.ir.services.util;

import com.taldetec.ngs.decisionsupport.Variome;
import com.taldetec.ngs.mgc.entities.Specimen;
import com.taldetec.ngs.ver.entities.Container;

import java.util.HashMap;
import java.util.Map;

/**
 * Data container which holds data to be processed by the BatchAnalysisService.
 */
public class BatchAnalysisServiceData {
	private Container container = null;

	private Map<Integer, SampleVariome> sampleVariomes = null;

	public BatchAnalysisServiceData(Container container) {
		this.container = container;
		sampleVariomes = new HashMap<Integer, BatchAnalysisServiceData.SampleVariome>();
	}

	public void addSampleVariome(int index, Specimen specimen, Variome variome) {
		SampleVariome sampleVariome = new SampleVariome(specimen, variome);
		// Adding a second pair at an existing index replaces the first pair.
		sampleVariomes.put(index, sampleVariome);
	}

	public Container getContainer() {
		return container;
	}

	public Variome getVariomeByIndex(int index) {
		// If the index was never added, get returns null and the field access then throws
		// NullPointerException; getSpecimenByIndex behaves the same way.
		SampleVariome sampleVariome = sampleVariomes.get(index);
		return sampleVariome.variome;
	}

	public Specimen getSpecimenByIndex(int index) {
		SampleVariome sampleVariome = sampleVariomes.get(index);
		return sampleVariome.specimen;
	}

	public boolean isSampleVariomesEmpty() {
		return sampleVariomes.isEmpty();
	}

	public int getSampleVariomesSize() {
		return sampleVariomes.size();
	}

	private class SampleVariome {
		private Specimen specimen;
		private Variome variome;

		public SampleVariome(Specimen specimen, Variome variome) {
			this.specimen = specimen;
			this.variome = variome;
		}
	}
}
