/*
 * Stand-in for BcfToVcf of the variant decision-support library (com.taldetec.ngs.decisionsupport),
 * which no registry serves: a small working replacement written from its callers. The conversion
 * is handed on to bcftools (Debian's package bcftools), which reads the BCF that it writes.
 */
package com.taldetec.ngs.decisionsupport;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;

/**
 * Converts a BCF file, compressed or not, to a plain text VCF file.
 */
public class BcfToVcf {

	public static void convert(String bcfFilePath, File destinationVcfFile) throws IOException, InterruptedException {
		Process bcftools = new ProcessBuilder("bcftools", "view", "--no-version", "-O", "v", "-o",
				destinationVcfFile.getPath(), bcfFilePath).redirectErrorStream(true).start();
		String output = IOUtils.toString(bcftools.getInputStream(), StandardCharsets.UTF_8);
		if (bcftools.waitFor() != 0) {
			throw new IOException("bcftools could not convert " + bcfFilePath + ": " + output);
		}
	}
}
