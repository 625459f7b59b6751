/*
 * Uploads VCF samples through TestSamples as the administrator and checks that the sample file
 * service finds them by type, text and folder, and that the file transfer services give their
 * bytes back whole or in part. Other tests convert a BCF written by the bcftools command, which
 * has to be on the path, and feed bad input: a wrong extension, an empty file, a broken header, a
 * gzipped file, a stream that fails, a name that climbs out of its folder and a folder outside the
 * organization. Names carry System.nanoTime, so a text search matches only this run's uploads.
 * folderOf maps an upload to the folder getFolders lists, and read drains a stream and decodes it
 * as UTF-8.
 */
package com.taldetec.ionreporter.services.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;
import org.springframework.data.domain.PageRequest;

import com.pelrotra.iontorrent.ionreporter.ir.services.IRFileTransferService;
import com.taldetec.ionreporter.common.services.FileTransferService;
import com.taldetec.ionreporter.common.services.model.Directory;
import com.taldetec.ionreporter.common.services.model.FileValidationStatus;
import com.taldetec.ionreporter.common.services.model.SpecimenFile;
import com.taldetec.ionreporter.mgc.services.SpecimenFileCriteria;
import com.taldetec.ionreporter.mgc.services.SpecimenFileService;
import com.taldetec.ionreporter.mgc.services.exceptions.ErrorCodeException;
import com.taldetec.ionreporter.server.TestSamples;
import com.taldetec.ionreporter.server.TestServer;
import com.taldetec.ionreporter.services.model.impl.FileImpl;
import com.taldetec.ionreporter.services.model.impl.VCFFile;
import com.taldetec.ngs.common.EConstant;

/**
 * Sample files uploaded, validated, listed by folder, searched and downloaded through the
 * sample file and file transfer services of the running server, signed in as the administrator.
 */
public class SpecimenFileServiceJobTest {

	@Test
	public void uploadValidateFindAndDownloadAVcf() throws Exception {
		TestServer.signInAsAdmin();
		String name = "upload" + System.nanoTime();
		File vcf = TestSamples.vcf(name + ".vcf");
		SpecimenFile uploaded = TestSamples.uploadVcf(vcf);
		// The upload validates the file as it stores it, so the status is final when uploadVcf
		// returns; the stored name is the original one.
		assertEquals(FileValidationStatus.VALID, uploaded.getStatus());
		assertEquals(name + ".vcf", uploaded.getName());

		SpecimenFileService service = TestServer.bean(SpecimenFileService.class);
		SpecimenFileCriteria criteria = new SpecimenFileCriteria();
		criteria.setFileType(SpecimenFileCriteria.SpecimenFileType.VCF);
		// The search text is the unique name, so exactly the one upload matches; the same text
		// with the BAM type finds nothing.
		criteria.setSearchText(name);
		List<SpecimenFile> found = service.findByCriteria(criteria, new PageRequest(0, 10)).getContent();
		assertEquals(1, found.size());
		assertEquals(uploaded.getId(), found.get(0).getId());
		criteria.setFileType(SpecimenFileCriteria.SpecimenFileType.BAM);
		assertEquals(0, service.findByCriteria(criteria, new PageRequest(0, 10)).getTotalElements());

		// the folders hold the organization's data folder and the upload's folder, each once
		List<String> folders = new ArrayList<String>();
		// add returns false for an id already in the set, which is how a folder listed twice fails
		// the test.
		Set<String> paths = new HashSet<String>();
		for (Directory folder : service.getFolders()) {
			folders.add(folder.getName());
			assertTrue(folder.getId() + " listed twice", paths.add(folder.getId()));
		}
		// The list must hold all three folder names; printing it makes a failure show what was
		// listed.
		assertTrue(folders.toString(), folders.contains("Main_Laboratory") && folders.contains("data")
				&& folders.contains("VCF_Uploads"));

		assertEquals(new String(Files.readAllBytes(vcf.toPath()), "UTF-8"),
				read(TestServer.bean(FileTransferService.class).download(uploaded)));
		// a part from the start holds the characters asked for and nothing more
		assertEquals(new String(Files.readAllBytes(vcf.toPath()), "UTF-8").substring(0, 10),
				read(TestServer.bean(FileTransferService.class).download(uploaded, 0, 10)));

		// the analysis side's file transfer: a plain file, read back once the upload queue wrote it
		FileImpl notes = new FileImpl();
		notes.setName("notes.txt");
		// The length is the five bytes of "hello" that the stream carries.
		notes.setLength(5);
		IRFileTransferService irTransfer = TestServer.bean(IRFileTransferService.class);
		// Upload and download use the same FileImpl, so the text read back is the text written.
		irTransfer.upload(notes, new ByteArrayInputStream("hello".getBytes()));
		assertEquals("hello", read(irTransfer.download(notes)));
	}

	/** A BCF as bcftools writes it (BCF 2.2) is converted to a VCF with its records. */
	@Test
	public void bcfFromBcftoolsIsConvertedToAValidVcf() throws Exception {
		TestServer.signInAsAdmin();
		File vcf = TestSamples.vcf("bcf" + System.nanoTime() + ".vcf");
		File bcf = new File(vcf.getParentFile(), vcf.getName().replace(".vcf", ".bcf"));
		// bcftools view -O b writes a BCF next to the sample; the exit code must be 0, and
		// inheritIO sends its output to the test log.
		assertEquals(0, new ProcessBuilder("bcftools", "view", "-O", "b", "-o", bcf.getPath(), vcf.getPath())
				.inheritIO().start().waitFor());
		SpecimenFile uploaded = TestSamples.uploadVcf(bcf);
		assertEquals(FileValidationStatus.VALID, uploaded.getStatus());
		// The download is VCF text, so a tab-separated record of the sample showing up in it
		// proves the records survived the conversion.
		assertTrue(read(TestServer.bean(FileTransferService.class).download(uploaded)).contains("chr1\t14653\t.\tC\tT"));
	}

	/** The files of every folder asked for are listed, not only those of one of them. */
	@Test
	public void filesOfEveryFolderAskedForAreListed() throws Exception {
		TestServer.signInAsAdmin();
		SpecimenFile first = TestSamples.uploadVcf(TestSamples.vcf("first" + System.nanoTime() + ".vcf"));
		SpecimenFile second = TestSamples.uploadVcf(TestSamples.vcf("second" + System.nanoTime() + ".vcf"));
		SpecimenFileCriteria criteria = new SpecimenFileCriteria();
		// Both uploads' folders go into one criteria, and the result must hold the files of both.
		criteria.setDirectory(new HashSet<Directory>(Arrays.asList(folderOf(first), folderOf(second))));
		Set<Object> ids = new HashSet<Object>();
		for (SpecimenFile file : TestServer.bean(SpecimenFileService.class)
				.findByCriteria(criteria, new PageRequest(0, 10)).getContent()) {
			ids.add(file.getId());
		}
		// A set comparison: exactly these two ids, in any order.
		assertEquals(new HashSet<Object>(Arrays.asList(first.getId(), second.getId())), ids);
	}

	/** The folder that getFolders lists for the folder an upload went to. */
	private static Directory folderOf(SpecimenFile file) {
		// The last element of the upload's path is the folder it went to; for an empty path the
		// name stays null and the error says no folder null.
		String name = null;
		for (Directory directory : file.getPath()) {
			name = directory.getName();
		}
		for (Directory folder : TestServer.bean(SpecimenFileService.class).getFolders()) {
			if (folder.getName().equals(name)) {
				return folder;
			}
		}
		throw new AssertionError("no folder " + name);
	}

	private static String read(InputStream in) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// read() gives -1 at the end of the stream, which ends the loop; an IOException propagates
		// to the test.
		for (int b = in.read(); b >= 0; b = in.read()) {
			bytes.write(b);
		}
		// The stream is closed only after a full read; a failure before this leaves it open.
		in.close();
		return bytes.toString("UTF-8");
	}

	@Test
	public void badFilesAreRefusedOrMarkedInvalid() throws Exception {
		TestServer.signInAsAdmin();
		SpecimenFileService service = TestServer.bean(SpecimenFileService.class);
		VCFFile text = new VCFFile();
		text.setName("notes.txt");
		text.setLength(3);
		try {
			// The extension is checked before the content: a .txt name is refused with the
			// extension code.
			service.uploadAndValidate(text, new ByteArrayInputStream("abc".getBytes()));
			fail("a .txt file was taken as a VCF");
		} catch (ErrorCodeException e) {
			assertEquals(EConstant.SpecimenServiceExceptions.SPECIMEN_FILE_EXTENSION_NOT_VALID.getValue(),
					e.getErrorCode().getErrorCode());
		}
		VCFFile empty = new VCFFile();
		empty.setName("empty.vcf");
		try {
			// A zero-length stream is refused with FILE_LENGTH_ZERO instead of being stored.
			service.uploadAndValidate(empty, new ByteArrayInputStream(new byte[0]));
			fail("an empty file was uploaded");
		} catch (ErrorCodeException e) {
			assertEquals(EConstant.FileValidationException.FILE_LENGTH_ZERO_EXCEPTION.getValue(),
					e.getErrorCode().getErrorCode());
		}

		String name = "broken" + System.nanoTime();
		// A broken header does not stop the upload: the file is stored and marked INVALID.
		File broken = TestSamples.write(name + ".vcf", "##fileformat=VCFv4.1\nthis is not a header\n");
		SpecimenFile invalid = TestSamples.uploadVcf(broken);
		assertEquals(FileValidationStatus.INVALID, invalid.getStatus());
		// a gzipped VCF is unpacked, then validated
		File vcf = TestSamples.vcf("packed" + System.nanoTime() + ".vcf");
		File gz = new File(vcf.getPath() + ".gz");
		OutputStream out = new GZIPOutputStream(new FileOutputStream(gz));
		out.write(Files.readAllBytes(vcf.toPath()));
		out.close();
		// The gzip is unpacked before validation, and the stored name drops the .gz, matching the
		// VCF it was made from.
		SpecimenFile unpacked = TestSamples.uploadVcf(gz);
		assertEquals(FileValidationStatus.VALID, unpacked.getStatus());
		assertEquals(vcf.getName(), unpacked.getName());

		// a write through the stream that fails reading is reported as failed
		FileImpl target = new FileImpl();
		target.setId("failing");
		target.setLength(0);
		// The stream throws on its first read; run catches the failure and records ERROR instead
		// of throwing.
		UploaderThread streamed = new UploaderThread(target, new InputStream() {
			public int read() throws java.io.IOException {
				throw new java.io.IOException("connection reset");
			}
		}, TestSamples.write("failing" + System.nanoTime() + ".vcf", "").getPath(), TestServer.ADMIN_ID);
		// run is called directly on the test thread, so the status is final when it returns.
		streamed.setUseNIO(false);
		streamed.run();
		assertEquals(UploaderThread.UploaderThreadStatus.ERROR, streamed.getUploadStatus());

		// the analysis side's file transfer: a name that is no single file name is refused
		IRFileTransferService irTransfer = TestServer.bean(IRFileTransferService.class);
		FileImpl escaping = new FileImpl();
		escaping.setName("../escape.txt");
		escaping.setLength(3);
		try {
			irTransfer.upload(escaping, new ByteArrayInputStream("abc".getBytes()));
			fail("a file was uploaded outside its folder");
		} catch (ErrorCodeException e) {
			// The service refuses the escaping name with error code 30008 and stores nothing.
			assertEquals("30008", e.getErrorCode().getErrorCode());
		}
		SpecimenFileCriteria criteria = new SpecimenFileCriteria();
		criteria.setSearchText(name);
		// The INVALID upload made above is not returned by a text search for its own name.
		assertEquals(0, service.findByCriteria(criteria, new PageRequest(0, 10)).getTotalElements());

		// a folder outside the organization's is refused
		SpecimenFileCriteria outside = new SpecimenFileCriteria();
		com.taldetec.ionreporter.services.model.impl.DirectoryImpl directory = new com.taldetec.ionreporter.services.model.impl.DirectoryImpl();
		// A folder id climbing out with ".." makes findByCriteria throw IllegalArgumentException
		// instead of listing anything.
		directory.setId("/../../etc");
		outside.setDirectory(Collections.<Directory> singleton(directory));
		try {
			service.findByCriteria(outside, new PageRequest(0, 10));
			fail("listed a folder outside the organization");
		} catch (IllegalArgumentException expected) {
		}
	}
}
