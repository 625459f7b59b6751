/*
 * Stand-in for RNAFusionFilesValidator of the variant decision-support library
 * (com.taldetec.ngs.decisionsupport), which no registry serves: a small working replacement
 * written from its callers.
 */
package com.taldetec.ngs.decisionsupport;

import java.io.File;

/**
 * Checks the two files of a fusion panel: the FASTA of the fusion targets (unique names, bases
 * only) and the BED of their regions, which must lie on those targets.
 */
public class RNAFusionFilesValidator {

	public static void validate(String fusionsFastaFilePath, String fusionsBedFilePath) throws Exception {
		File fasta = new File(fusionsFastaFilePath);
		File bed = new File(fusionsBedFilePath);
		if (!fasta.isFile()) {
			throw new Exception("Fusion FASTA file not found: " + fusionsFastaFilePath);
		}
		if (!bed.isFile()) {
			throw new Exception("Fusion BED file not found: " + fusionsBedFilePath);
		}
		if (Genome.sequences(fasta).isEmpty()) {
			throw new Exception("Fusion FASTA file holds no sequence: " + fusionsFastaFilePath);
		}
		new BedValidator(fasta, bed, true).validate();
	}
}
