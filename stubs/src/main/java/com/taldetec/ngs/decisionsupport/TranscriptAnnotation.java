/*
 * Stand-in for TranscriptAnnotation of the variant decision-support library (com.taldetec.ngs.decisionsupport),
 * which no registry serves: a small working replacement written from its callers.
 */
package com.taldetec.ngs.decisionsupport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What a gene model says about a variant on one transcript: "tx" (transcript id), "g" (gene),
 * "strand" (+ or -), "exon", "func" (the effect, such as missense), "cpos" (position in the coding
 * sequence), and the peptide change fields "aaref", "aaobs", "aapos".
 */
public class TranscriptAnnotation extends Annotation {

	/** Effects from the most to the least damaging. */
	private static final List<String> SEVERITY = Arrays.asList("frameshift", "nonsense", "stoploss", "splicesite",
			"startloss", "nonframeshiftinsertion", "nonframeshiftdeletion", "nonframeshiftblocksubstitution",
			"missense", "synonymous", "utr_5", "utr_3", "ncrna", "intronic", "upstream", "downstream", "intergenic");

	private static final List<String> PEPTIDE_FIELDS = Arrays.asList("aaref", "aaobs", "aapos", "hgvsProt");

	TranscriptAnnotation(String source, Map<String, String> fields) {
		super(source, fields);
	}

	public String getTranscriptId() {
		return (String) get("tx");
	}

	/** The exon number, or -1 when the variant is not in an exon. */
	public int getExon() {
		Object exon = get("exon");
		if (exon == null) {
			return -1;
		}
		try {
			return Integer.parseInt(exon.toString().trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/** True for the minus strand, false for the plus strand, null when the strand is unknown. */
	public Boolean isFromNegativeStrand() {
		Object strand = get("strand");
		if ("-".equals(strand)) {
			return Boolean.TRUE;
		}
		if ("+".equals(strand)) {
			return Boolean.FALSE;
		}
		return null;
	}

	/** The peptide change on this transcript; empty for a change outside the coding sequence. */
	public List<PeptideChange> getPeptideChanges() {
		List<PeptideChange> changes = new ArrayList<PeptideChange>();
		Map<String, String> peptide = new LinkedHashMap<String, String>();
		for (String field : PEPTIDE_FIELDS) {
			Object value = get(field);
			if (value != null) {
				peptide.put(field, value.toString());
			}
		}
		if (peptide.containsKey("aaref") && peptide.containsKey("aaobs")) {
			changes.add(new PeptideChange(getSource(), peptide));
		}
		return changes;
	}

	private int severity() {
		Object effect = get("func");
		if (effect == null) {
			return SEVERITY.size();
		}
		int rank = SEVERITY.indexOf(effect.toString().toLowerCase());
		return rank < 0 ? SEVERITY.size() - 1 : rank;
	}

	/**
	 * The transcript, over all gene models of the variant, with the most damaging effect; the
	 * first such one when several tie. Null when the variant has no transcript annotation.
	 */
	public static TranscriptAnnotation getWorstAffectedTranscript(Variant variant) {
		TranscriptAnnotation worst = null;
		for (String model : variant.getGeneModelSources()) {
			GenomicAnnotation annotation = variant.getTypedAnnotation(model, GenomicAnnotation.class);
			if (annotation == null) {
				continue;
			}
			for (TranscriptAnnotation transcript : annotation.getTranscripts()) {
				if (worst == null || transcript.severity() < worst.severity()) {
					worst = transcript;
				}
			}
		}
		return worst;
	}

	/** The effect on the worst affected transcript, or null when there is none. */
	public static String getMostProcessedFunctionalForm(Variant variant) {
		TranscriptAnnotation worst = getWorstAffectedTranscript(variant);
		return worst == null ? null : (String) worst.get("func");
	}
}
