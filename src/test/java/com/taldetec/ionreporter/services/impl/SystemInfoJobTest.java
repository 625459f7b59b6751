/*
 * Checks what the running server reports about itself: system information, installation type, SSO
 * flag and application versions. All of these come from beans of that server. The second test
 * wraps each check in TestServer.withSettings, which takes a settings file path, a callable and
 * key=value lines that hold only while the callable runs. billingSettings builds the path of one
 * such file under the server root, and the server configuration file is the other.
 */
package com.taldetec.ionreporter.services.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.taldetec.ionreporter.common.services.SystemConfigService;
import com.taldetec.ionreporter.common.services.model.ApplicationVersion;
import com.taldetec.ionreporter.common.services.model.InstallationType;
import com.taldetec.ionreporter.mgc.services.exceptions.ErrorCodeException;
import com.taldetec.ionreporter.server.TestServer;
import com.taldetec.ionreporter.system.services.ApplicationVersionService;
import com.taldetec.ionreporter.system.services.SystemInfoService;
import com.taldetec.ionreporter.system.services.model.SystemInfo;
import com.taldetec.ngs.mgc.util.VersionConstant;

/**
 * The system information, installation type, SSO flag and application versions of the
 * running server, from its shipped settings and seeded versions.
 */
public class SystemInfoJobTest {

	/** The billing server settings of the running server's root. */
	static String billingSettings() {
		// Gets the running server before the path is built; the returned value is not used.
		TestServer.get();
		return VersionConstant.IONREPORTERMANAGERROOT_MGC_VERSION_PATH + File.separator + "server" + File.separator
				+ "comergent_service.properties";
	}

	@Test
	public void systemInfoInstallationTypeAndVersions() {
		TestServer.signInAsAdmin();
		SystemInfo info = TestServer.bean(SystemInfoService.class).getSystemInfo();
		assertEquals("1.0", info.getApiVersion());
		// The list order pairs each getter with its expected shipped value of 5.0.
		assertEquals(Arrays.asList("5.0", "5.0", "5.0", "5.0", "5.0"), Arrays.asList(info.getIrServiceVersion(),
				info.getMgcServiceVersion(), info.getPipelineVersion(), info.getSystemVersion(), info.getDseVersion()));

		SystemConfigService config = TestServer.bean(SystemConfigService.class);
		assertEquals(InstallationType.LOCAL, config.getInstallationType());
		assertFalse(config.isSSOEnabled());

		ApplicationVersionService versions = TestServer.bean(ApplicationVersionService.class);
		// Only one application version is seeded, and it is both the current one and the only
		// available one.
		assertEquals("version-ir44", versions.getCurrentApplicationVersion().getId());
		List<String> available = new ArrayList<String>();
		for (ApplicationVersion version : versions.getAvailableApplicationVersions()) {
			available.add(version.getId());
		}
		assertEquals(Arrays.asList("version-ir44"), available);
	}

	/**
	 * Only a hosted (cloud) installation reads the SSO flag; system information needs one version
	 * key at least.
	 */
	@Test
	public void ssoOnlyWhenHostedAndSystemInfoWithMissingKeys() throws Exception {
		final SystemConfigService config = TestServer.bean(SystemConfigService.class);
		// The SSO key alone, without the cloud key, leaves SSO reported as off.
		TestServer.withSettings(billingSettings(), () -> {
			assertFalse(config.isSSOEnabled());
			return null;
		}, "isSSOEnabled=true");
		TestServer.withSettings(billingSettings(), () -> {
			assertEquals(InstallationType.HOSTED, config.getInstallationType());
			assertTrue(config.isSSOEnabled());
			return null;
		}, "IsCloudDeployment=true", "isSSOEnabled=true");

		final SystemInfoService service = TestServer.bean(SystemInfoService.class);
		// A blank dse_version makes only the DSE version null; the API version still comes
		// through.
		TestServer.withSettings(VersionConstant.SERVERCONFIG_FILE_NAME, () -> {
			SystemInfo info = service.getSystemInfo();
			assertNull(info.getDseVersion());
			assertEquals("1.0", info.getApiVersion());
			return null;
		}, "dse_version=");
		// With every version key blank, system information fails with code 32903 instead of
		// returning empty fields.
		TestServer.withSettings(VersionConstant.SERVERCONFIG_FILE_NAME, () -> {
			try {
				service.getSystemInfo();
				fail("system information without any version");
			} catch (ErrorCodeException e) {
				assertEquals("32903", e.getErrorCode().getErrorCode());
			}
			return null;
		}, "service_api_version=", "dse_version=", "IR_service_version=", "MGC_service_version=",
				"Pipeline_version=", "System_version=");
	}
}
