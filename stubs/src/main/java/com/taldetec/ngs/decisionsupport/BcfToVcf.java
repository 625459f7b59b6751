/*
 * Stand-in for BcfToVcf of the variant decision-support library (com.taldetec.ngs.decisionsupport),
 * which no registry serves: a small working replacement written from its callers. Reading and
 * writing are handed on to htsjdk.
 */
package com.taldetec.ngs.decisionsupport;

import htsjdk.samtools.util.CloseableIterator;
import htsjdk.variant.variantcontext.VariantContext;
import htsjdk.variant.variantcontext.writer.Options;
import htsjdk.variant.variantcontext.writer.VariantContextWriter;
import htsjdk.variant.variantcontext.writer.VariantContextWriterBuilder;
import htsjdk.variant.vcf.VCFFileReader;

import java.io.File;

/**
 * Converts a BCF file to a plain text VCF file.
 */
public class BcfToVcf {

	public static void convert(String bcfFilePath, File destinationVcfFile) {
		VCFFileReader reader = new VCFFileReader(new File(bcfFilePath), false);
		try {
			VariantContextWriter writer = new VariantContextWriterBuilder().setOutputFile(destinationVcfFile)
					.setOutputFileType(VariantContextWriterBuilder.OutputType.VCF).unsetOption(Options.INDEX_ON_THE_FLY)
					.build();
			try {
				writer.writeHeader(reader.getFileHeader());
				CloseableIterator<VariantContext> records = reader.iterator();
				try {
					while (records.hasNext()) {
						writer.add(records.next());
					}
				} finally {
					records.close();
				}
			} finally {
				writer.close();
			}
		} finally {
			reader.close();
		}
	}
}
