/*
 * Stand-in for PeptideChange of the variant decision-support library (com.taldetec.ngs.decisionsupport),
 * which no registry serves: a small working replacement written from its callers.
 */
package com.taldetec.ngs.decisionsupport;

import java.util.HashMap;
import java.util.Map;

/**
 * The change a variant makes to the protein of one transcript: the reference and observed amino
 * acids ("aaref", "aaobs", one-letter codes, "*" for stop) at a position ("aapos"), and any other
 * fields the gene model gave for it.
 */
public class PeptideChange extends Annotation {

	private static final Map<String, String> THREE_LETTER = new HashMap<String, String>();

	static {
		String[][] codes = { { "A", "Ala" }, { "R", "Arg" }, { "N", "Asn" }, { "D", "Asp" }, { "C", "Cys" },
				{ "Q", "Gln" }, { "E", "Glu" }, { "G", "Gly" }, { "H", "His" }, { "I", "Ile" }, { "L", "Leu" },
				{ "K", "Lys" }, { "M", "Met" }, { "F", "Phe" }, { "P", "Pro" }, { "S", "Ser" }, { "T", "Thr" },
				{ "W", "Trp" }, { "Y", "Tyr" }, { "V", "Val" }, { "*", "Ter" }, { "X", "Ter" } };
		for (String[] code : codes) {
			THREE_LETTER.put(code[0], code[1]);
		}
	}

	PeptideChange(String source, Map<String, String> fields) {
		super(source, fields);
	}

	public String getRefAllele() {
		return (String) get("aaref");
	}

	public String getObsAllele() {
		return (String) get("aaobs");
	}

	/** The change in HGVS protein notation, such as "p.Arg97Cys" or "p.Arg97=". */
	public String toHGVS() {
		Object given = get("hgvsProt");
		if (given != null) {
			return given.toString();
		}
		String ref = getRefAllele();
		String obs = getObsAllele();
		Object pos = get("aapos");
		if (ref == null || obs == null || pos == null) {
			return "";
		}
		String change = ref.equals(obs) ? "=" : threeLetter(obs);
		return "p." + threeLetter(ref) + pos + change;
	}

	private static String threeLetter(String aminoAcids) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < aminoAcids.length(); i++) {
			String code = THREE_LETTER.get(String.valueOf(Character.toUpperCase(aminoAcids.charAt(i))));
			text.append(code == null ? aminoAcids.charAt(i) : code);
		}
		return text.toString();
	}
}
