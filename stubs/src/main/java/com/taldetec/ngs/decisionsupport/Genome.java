/*
 * Part of the stand-in for the variant decision-support library
 * (com.taldetec.ngs.decisionsupport), which no registry serves: sequence names and lengths of a
 * FASTA file.
 */
package com.taldetec.ngs.decisionsupport;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

final class Genome {

	private Genome() {
	}

	/**
	 * The sequences of a FASTA file with their lengths, in file order: from its samtools index
	 * (&lt;file&gt;.fai) when there is one, otherwise by reading the file.
	 */
	static Map<String, Long> sequences(File fasta) throws IOException {
		Map<String, Long> sequences = new LinkedHashMap<String, Long>();
		File index = new File(fasta.getPath() + ".fai");
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				new FileInputStream(index.isFile() ? index : fasta), StandardCharsets.UTF_8));
		try {
			String line;
			String name = null;
			long length = 0;
			while ((line = reader.readLine()) != null) {
				if (index.isFile()) {
					String[] columns = line.split("\t");
					if (columns.length >= 2) {
						sequences.put(columns[0], Long.parseLong(columns[1].trim()));
					}
				} else if (line.startsWith(">")) {
					if (name != null) {
						sequences.put(name, length);
					}
					name = line.substring(1).trim().split("\\s+")[0];
					if (sequences.containsKey(name)) {
						throw new IOException("Sequence " + name + " occurs twice in " + fasta);
					}
					length = 0;
				} else {
					String bases = line.trim();
					if (name == null && !bases.isEmpty()) {
						throw new IOException("Sequence data before any header in " + fasta);
					}
					for (int i = 0; i < bases.length(); i++) {
						if ("ACGTNRYKMSWBDHVacgtnrykmswbdhv-*".indexOf(bases.charAt(i)) < 0) {
							throw new IOException("Not a base: '" + bases.charAt(i) + "' in sequence " + name + " of " + fasta);
						}
					}
					length += bases.length();
				}
			}
			if (name != null) {
				sequences.put(name, length);
			}
		} finally {
			reader.close();
		}
		return sequences;
	}

	/** The sequence name of the genome for a chromosome name, matching "chr1" with "1" too; null when absent. */
	static String find(Map<String, Long> sequences, String chromosome) {
		if (sequences.containsKey(chromosome)) {
			return chromosome;
		}
		for (String name : sequences.keySet()) {
			if (Chromosomes.number(name) != 0 ? Chromosomes.number(name) == Chromosomes.number(chromosome)
					: Chromosomes.same(name, chromosome)) {
				return name;
			}
		}
		return null;
	}
}
