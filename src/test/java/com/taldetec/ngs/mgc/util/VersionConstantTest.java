/*
 * Checks VersionConstant in three ways against a TemporaryFolder: how a root folder is resolved
 * from a setting or the work folder, how installDefaults fills a root with shipped files without
 * overwriting existing ones, and how fetchConfig reads properties files. Every system property a
 * test changes is restored in a finally block.
 */
package com.taldetec.ngs.mgc.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class VersionConstantTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void rootComesFromItsSettingElseFromTheWorkingFolder() throws Exception {
		// A setting name unique to this run, so no existing property of that name can decide the
		// result.
		String setting = "IR_TEST_ROOT_" + System.nanoTime();
		File work = tmp.newFolder("work");
		String previousWork = System.getProperty(VersionConstant.WORK_DIR_SETTING);
		System.setProperty(VersionConstant.WORK_DIR_SETTING, work.getPath());
		try {
			// With the setting unset, the root is mgc under the work folder, as an absolute path.
			assertEquals(new File(work, "mgc").getAbsolutePath(), VersionConstant.resolveRoot(setting, "mgc"));

			File root = tmp.newFolder("elsewhere");
			// Once the setting is set, it takes precedence over the work folder.
			System.setProperty(setting, root.getPath());
			assertEquals(root.getAbsolutePath(), VersionConstant.resolveRoot(setting, "mgc"));
		} finally {
			System.clearProperty(setting);
			if (previousWork == null) {
				System.clearProperty(VersionConstant.WORK_DIR_SETTING);
			} else {
				System.setProperty(VersionConstant.WORK_DIR_SETTING, previousWork);
			}
		}
	}

	@Test
	public void shippedFilesFillAnEmptyRootWithTheFoldersInUseAndKeepLocalChanges() throws Exception {
		File root = tmp.newFolder("root");
		File serverProperties = new File(root, "server/server.properties");
		File comergent = new File(root, "server/comergent_service.properties");
		comergent.getParentFile().mkdirs();
		// Written before the install; its false must survive, proving existing files are kept.
		Files.write(comergent.toPath(), "isE1Enabled=false\n".getBytes(StandardCharsets.ISO_8859_1));

		VersionConstant.installDefaults("mgc", root.getPath());

		Properties server = VersionConstant.fetchConfig(serverProperties.getPath());
		String projects = server.getProperty("lifescope.projects");
		// The projects path in the written server properties has no unresolved placeholder and
		// lies under IONREPORTERMANAGERROOT_MGC_VERSION_PATH.
		assertFalse(projects.contains("${"));
		assertEquals(new File(VersionConstant.IONREPORTERMANAGERROOT_MGC_VERSION_PATH, "IR/data"), new File(projects));
		assertEquals("false", VersionConstant.fetchConfig(comergent.getPath()).getProperty("isE1Enabled"));
		assertTrue(new File(root, "etc/user_import_example.csv").isFile());

		// a second install leaves what is there
		try (OutputStream out = new FileOutputStream(serverProperties)) {
			// Replaces the installed server properties with a file holding only a port.
			out.write("ir.server.port=9999\n".getBytes(StandardCharsets.ISO_8859_1));
		}
		VersionConstant.installDefaults("mgc", root.getPath());
		// The port is still 9999 after a second install, so installDefaults leaves an existing
		// file alone.
		assertEquals("9999", VersionConstant.fetchConfig(serverProperties.getPath()).getProperty("ir.server.port"));
	}

	@Test
	public void aMissingPropertiesFileReadsAsEmpty() throws Exception {
		// A missing file yields empty Properties instead of an exception.
		assertTrue(VersionConstant.fetchConfig(new File(tmp.getRoot(), "none.properties").getPath()).isEmpty());
	}
}
