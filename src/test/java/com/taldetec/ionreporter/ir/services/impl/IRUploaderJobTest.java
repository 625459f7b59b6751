/*
 * A single test signs in and first checks that the shipped descriptor offers no uploaders. It then
 * writes three zip files and a descriptor naming four items into the uploader folder and asks the
 * service again. old.zip is disabled and missing.zip has no file, so only cli.zip and plugin.zip
 * remain. They come back sorted by their order fields, "1" before "2", even though cli.zip is
 * listed last in the descriptor.
 */
package com.taldetec.ionreporter.ir.services.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

import com.pelrotra.iontorrent.ionreporter.ir.services.IRUploaderService;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.IRUploader;
import com.taldetec.ionreporter.server.TestServer;
import com.taldetec.ngs.ver.util.VersionConstant;

/**
 * The uploader tools offered for download, as the installation's download descriptor lists them:
 * first the shipped (empty) descriptor, then one naming tools in their order, a disabled one and
 * one whose file is missing.
 */
public class IRUploaderJobTest {

	@Test
	public void uploadersAreListedFromTheDescriptorInTheirOrder() throws Exception {
		TestServer.signInAsAdmin();
		IRUploaderService service = TestServer.bean(IRUploaderService.class);
		// Asked before any file is written, so this sees only what the installation ships.
		assertTrue(service.getIRUploaders().isEmpty());

		File folder = new File(VersionConstant.IRUPLOADER_DIR_PATH);
		FileUtils.writeStringToFile(new File(folder, "cli.zip"), "command line uploader", StandardCharsets.UTF_8);
		FileUtils.writeStringToFile(new File(folder, "plugin.zip"), "server plugin", StandardCharsets.UTF_8);
		FileUtils.writeStringToFile(new File(folder, "old.zip"), "old uploader", StandardCharsets.UTF_8);
		FileUtils.writeStringToFile(new File(folder, "download.descriptor.json"), "{\"items\":["
				+ "{\"file\":\"plugin.zip\",\"description\":\"Server plugin\",\"enabled\":true,\"order\":\"2\"},"
				+ "{\"file\":\"old.zip\",\"description\":\"Old uploader\",\"enabled\":false,\"order\":\"3\"},"
				+ "{\"file\":\"missing.zip\",\"description\":\"Not installed\",\"enabled\":true,\"order\":\"4\"},"
				+ "{\"file\":\"cli.zip\",\"description\":\"Command line uploader\",\"enabled\":true,\"order\":\"1\"}]}",
				StandardCharsets.UTF_8);
		List<IRUploader> uploaders = service.getIRUploaders();
		// Two of the four descriptor items survive: the disabled one and the one without a file
		// are dropped.
		assertEquals(2, uploaders.size());
		assertEquals("cli.zip", uploaders.get(0).getName());
		assertEquals("Command line uploader", uploaders.get(0).getDescription());
		// The reported length is the byte length of the file on disk, here the 21 UTF-8 bytes of
		// "command line uploader".
		assertEquals(new File(folder, "cli.zip").length(), uploaders.get(0).getLength());
		assertEquals("plugin.zip", uploaders.get(1).getName());
	}
}
