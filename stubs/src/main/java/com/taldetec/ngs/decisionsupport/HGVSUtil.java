/*
 * Stand-in for HGVSUtil of the variant decision-support library (com.taldetec.ngs.decisionsupport),
 * which no registry serves: a small working replacement written from its callers.
 */
package com.taldetec.ngs.decisionsupport;

/**
 * HGVS notation of a variant on a transcript.
 */
public class HGVSUtil {

	/**
	 * The coding DNA change, such as "c.35G>A", "c.68_69del" or "c.12_13insT": taken from the
	 * transcript's "hgvscDNA" field when the gene model gave it, otherwise worked out from the
	 * variant's alleles and the transcript's coding position ("cpos") and strand. Empty when
	 * neither is known.
	 */
	public static String toHGVScDNA(Variant variant, TranscriptAnnotation transcript, PeptideChange change) {
		if (transcript == null) {
			return "";
		}
		Object given = transcript.get("hgvscDNA");
		if (given != null) {
			return given.toString();
		}
		Object cpos = transcript.get("cpos");
		String ref = variant.getRefAllele();
		String alt = variant.getAlt();
		if (cpos == null || ref == null || alt == null || alt.contains(",") || alt.startsWith("<")) {
			return "";
		}
		int position;
		try {
			position = Integer.parseInt(cpos.toString().trim());
		} catch (NumberFormatException e) {
			return "";
		}
		boolean negative = Boolean.TRUE.equals(transcript.isFromNegativeStrand());
		int common = 0;
		while (common < ref.length() && common < alt.length() && ref.charAt(common) == alt.charAt(common)) {
			common++;
		}
		String deleted = ref.substring(common);
		String inserted = alt.substring(common);
		if (negative) {
			deleted = reverseComplement(deleted);
			inserted = reverseComplement(inserted);
		}
		if (deleted.length() == 1 && inserted.length() == 1) {
			return "c." + position + deleted + ">" + inserted;
		}
		if (inserted.isEmpty() && !deleted.isEmpty()) {
			return deleted.length() == 1 ? "c." + position + "del"
					: "c." + position + "_" + (position + deleted.length() - 1) + "del";
		}
		if (deleted.isEmpty() && !inserted.isEmpty()) {
			return "c." + position + "_" + (position + 1) + "ins" + inserted;
		}
		return "c." + position + "_" + (position + Math.max(deleted.length(), 1) - 1) + "delins" + inserted;
	}

	private static String reverseComplement(String bases) {
		StringBuilder result = new StringBuilder();
		for (int i = bases.length() - 1; i >= 0; i--) {
			char base = Character.toUpperCase(bases.charAt(i));
			switch (base) {
			case 'A':
				result.append('T');
				break;
			case 'T':
				result.append('A');
				break;
			case 'C':
				result.append('G');
				break;
			case 'G':
				result.append('C');
				break;
			default:
				result.append(base);
			}
		}
		return result.toString();
	}
}
