package com.taldetec.ionreporter.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import htsjdk.samtools.SAMFileHeader;
import htsjdk.samtools.SAMFileWriter;
import htsjdk.samtools.SAMFileWriterFactory;
import htsjdk.samtools.SAMReadGroupRecord;
import htsjdk.samtools.SAMRecord;
import htsjdk.samtools.SAMSequenceRecord;

import com.taldetec.ionreporter.common.services.FileTransferService;
import com.taldetec.ionreporter.common.services.model.FileValidationStatus;
import com.taldetec.ionreporter.common.services.model.SpecimenFile;
import com.taldetec.ionreporter.mgc.services.SpecimenFileService;
import com.taldetec.ionreporter.mgc.services.SpecimenService;
import com.taldetec.ionreporter.mgc.services.model.Specimen;
import com.taldetec.ionreporter.services.model.impl.SpecimenFileImpl;
import com.taldetec.ionreporter.services.model.impl.VCFFile;

/**
 * Sample files and samples made through the program's own upload path, for tests of the jobs
 * that need them (call signed in, e.g. after TestServer.signInAsAdmin()). The files are written
 * at test time in a temporary folder: a one-record VCF and a BAM with a read group (sample name
 * and flow order) and the unmapped reads asked for. An upload is written and validated by the
 * upload queue, which takes one pass (about 6 seconds) before the file is VALID or INVALID.
 */
public final class TestSamples {

	private static final long WAIT_MILLIS = 60000;

	private TestSamples() {
	}

	/** A valid VCF of one variant of one sample. */
	public static File vcf(String fileName) throws Exception {
		return write(fileName, "##fileformat=VCFv4.1\n"
				+ "##contig=<ID=chr1,length=249250621>\n"
				+ "##FORMAT=<ID=GT,Number=1,Type=String,Description=\"Genotype\">\n"
				+ "#CHROM\tPOS\tID\tREF\tALT\tQUAL\tFILTER\tINFO\tFORMAT\tsample1\n"
				+ "chr1\t14653\t.\tC\tT\t50\tPASS\t.\tGT\t0/1\n");
	}

	/** A file of the given text in a fresh temporary folder. */
	public static File write(String fileName, String text) throws Exception {
		File file = new File(Files.createTempDirectory("testsamples").toFile(), fileName);
		OutputStream out = new FileOutputStream(file);
		try {
			out.write(text.getBytes(StandardCharsets.UTF_8));
		} finally {
			out.close();
		}
		return file;
	}

	/** A BAM of one read group (sample name, flow order) on chr1, with unmapped reads of the given bases. */
	public static File bam(String fileName, String sampleName, String... reads) throws Exception {
		SAMFileHeader header = new SAMFileHeader();
		header.addSequence(new SAMSequenceRecord("chr1", 249250621));
		SAMReadGroupRecord readGroup = new SAMReadGroupRecord("RG1");
		readGroup.setSample(sampleName);
		readGroup.setFlowOrder("TACGTACGTCTGAGCATCGATCGATGTACAGC");
		header.addReadGroup(readGroup);
		File file = new File(Files.createTempDirectory("testsamples").toFile(), fileName);
		SAMFileWriter writer = new SAMFileWriterFactory().makeBAMWriter(header, true, file);
		for (int i = 0; i < reads.length; i++) {
			SAMRecord read = new SAMRecord(header);
			read.setReadName("read" + i);
			read.setReadUnmappedFlag(true);
			read.setReadString(reads[i]);
			read.setBaseQualityString(reads[i].replaceAll(".", "I"));
			read.setAttribute("RG", readGroup.getId());
			writer.addAlignment(read);
		}
		writer.close();
		return file;
	}

	/**
	 * Uploads a VCF as a sample file (SpecimenFileService.uploadAndValidate) and waits until the
	 * upload queue has written and validated it; returns the file as the service gives it.
	 */
	public static SpecimenFile uploadVcf(File vcf) throws Exception {
		VCFFile file = new VCFFile();
		file.setName(vcf.getName());
		file.setLength(vcf.length());
		InputStream in = new FileInputStream(vcf);
		String id = (String) TestServer.bean(SpecimenFileService.class).uploadAndValidate(file, in).getId();
		return waitForValidation(id);
	}

	/**
	 * Uploads a BAM as a sample file (FileTransferService.upload of a SpecimenFile) and waits until
	 * the upload queue has written it; a BAM is checked when a sample takes it.
	 */
	public static SpecimenFile uploadBam(File bam) throws Exception {
		SpecimenFileImpl file = new SpecimenFileImpl();
		file.setName(bam.getName());
		file.setLength(bam.length());
		String id = (String) TestServer.bean(FileTransferService.class).upload(file, new FileInputStream(bam)).getId();
		return waitForValidation(id);
	}

	/** Waits until the upload of the file is done: VALID or INVALID, or VALIDATING for a BAM. */
	public static SpecimenFile waitForValidation(String fileId) throws Exception {
		SpecimenFileImpl withId = new SpecimenFileImpl();
		withId.setId(fileId);
		long end = System.currentTimeMillis() + WAIT_MILLIS;
		while (true) {
			SpecimenFile file = TestServer.bean(SpecimenFileService.class).getSpecimenFile(withId);
			FileValidationStatus status = file.getStatus();
			boolean bamWritten = status == FileValidationStatus.VALIDATING && file.getName().endsWith(".bam");
			if (status == FileValidationStatus.VALID || status == FileValidationStatus.INVALID || bamWritten) {
				return file;
			}
			if (System.currentTimeMillis() > end) {
				throw new IllegalStateException("the upload of " + fileId + " did not end: " + status);
			}
			Thread.sleep(500);
		}
	}

	/** A sample of the given (unique) name with a freshly uploaded one-variant VCF. */
	public static Specimen sampleWithVcf(String sampleName) throws Exception {
		SpecimenFile vcf = uploadVcf(vcf(sampleName + ".vcf"));
		if (vcf.getStatus() != FileValidationStatus.VALID) {
			throw new IllegalStateException("the VCF of " + sampleName + " is " + vcf.getStatus());
		}
		Specimen sample = new Specimen();
		sample.setName(sampleName);
		sample.setFiles(Collections.singleton(vcf));
		return TestServer.bean(SpecimenService.class).save(sample);
	}
}
