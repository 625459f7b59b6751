/*
 * Exercises the organization and permission services as the seeded administrator of "Main
 * Laboratory": reading the hierarchy and its admins, saving and renaming a new organization with a
 * department, the storage quota and the permissions of each installation type, and refused calls.
 * The hosted test switches the installation type by rewriting the IsCloudDeployment setting in the
 * server's properties file under the manager root, and writes the file's original bytes back in
 * finally, so a failed assertion still leaves the file as shipped for the tests that follow.
 */
package com.taldetec.ionreporter.services.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.springframework.security.authentication.AuthenticationCredentialsNotFoundException;
import org.springframework.security.core.context.SecurityContextHolder;

import com.taldetec.ionreporter.common.services.PermissionService;
import com.taldetec.ionreporter.common.services.model.Permission;
import com.taldetec.ionreporter.mgc.services.OrganizationService;
import com.taldetec.ionreporter.mgc.services.exceptions.ValidationException;
import com.taldetec.ionreporter.mgc.services.model.Department;
import com.taldetec.ionreporter.mgc.services.model.DiskUsage;
import com.taldetec.ionreporter.mgc.services.model.Organization;
import com.taldetec.ionreporter.mgc.services.model.User;
import com.taldetec.ionreporter.server.TestServer;
import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ngs.mgc.util.VersionConstant;

/** Hierarchy, saving organizations and departments, admins, disk usage; permissions. */
public class OrganizationServiceJobTest {

	/** The job, as the seeded administrator. */
	@Test
	public void organizationOfTheSignedInUser() {
		TestServer.signInAsAdmin();
		OrganizationService service = TestServer.bean(OrganizationService.class);
		Organization hierarchy = service.getHierarchy();
		assertEquals(TestServer.ORGANIZATION_ID, hierarchy.getId());
		assertEquals("Main Laboratory", hierarchy.getName());
		List<User> admins = service.getOrganizationAdmins();
		boolean listed = false;
		for (User admin : admins) {
			// Other tests add admins to this organization, so the seeded address is looked for
			// among all of them instead of being expected alone.
			listed |= TestServer.ADMIN.equals(admin.getEmail());
		}
		assertTrue(listed);

		String name = "Org " + System.nanoTime();
		Organization organization = new Organization(name);
		organization.getDepartments().add(new Department("Sequencing", organization));
		// The department is saved in the same call as its organization, and the saved copy reports
		// it back.
		Organization saved = service.save(organization);
		assertEquals(name, saved.getName());
		assertEquals(1, saved.getDepartments().size());
		assertEquals("Sequencing", saved.getDepartments().iterator().next().getName());
		// The data folder path is derived from the organization's name, so the folder has to exist
		// right after the save.
		assertTrue("the organization gets its data folder", new File(Util.getDataFolderPathForOrganization(name)).isDirectory());
		saved.setName(name + " renamed");
		// Saving the renamed copy keeps its id, so save updates the organization instead of
		// inserting a second one.
		assertEquals(saved.getId(), service.save(saved).getId());

		// a local installation: the organization's usage of its storage, against the 20 TiB quota
		DiskUsage usage = service.getDiskUsage();
		// 20 × 1024^4 = 21,990,232,555,520 bytes.
		assertEquals(21990232555520L, usage.getBytesAvailable());
		assertTrue(usage.getBytesUsed() >= 0);
		PermissionService permissions = TestServer.bean(PermissionService.class);
		assertTrue(permissions.hasPermission(Permission.LAUNCH_ANALYSIS));
		// A local installation grants LOCAL_INSTALL and withholds HOSTED_INSTALL; the hosted test
		// expects the reverse.
		assertTrue(permissions.hasPermission(Permission.LOCAL_INSTALL));
		assertFalse(permissions.hasPermission(Permission.HOSTED_INSTALL));
	}

	/** A hosted installation without a linked payment account: the 100 GiB quota of the cloud. */
	@Test
	public void hostedInstallation() throws Exception {
		TestServer.signInAsAdmin();
		// The server sees the rewritten setting without a restart, as the assertions right after
		// the write depend on.
		File settings = new File(VersionConstant.IONREPORTERMANAGERROOT_MGC_VERSION_PATH, "server/comergent_service.properties");
		byte[] shipped = Files.readAllBytes(settings.toPath());
		// Only the exact text IsCloudDeployment=false is replaced; a file worded any other way is
		// written back unchanged.
		Files.write(settings.toPath(), new String(shipped, "UTF-8").replace("IsCloudDeployment=false", "IsCloudDeployment=true").getBytes("UTF-8"));
		try {
			// 100 × 1024^3 = 107,374,182,400 bytes.
			assertEquals(107374182400L, TestServer.bean(OrganizationService.class).getDiskUsage().getBytesAvailable());
			PermissionService permissions = TestServer.bean(PermissionService.class);
			assertTrue(permissions.hasPermission(Permission.HOSTED_INSTALL));
			assertFalse(permissions.hasPermission(Permission.LOCAL_INSTALL));
		} finally {
			// Writing back the bytes read before the change restores the file exactly, encoding
			// included.
			Files.write(settings.toPath(), shipped);
		}
	}

	/** A nameless organization is refused; nothing is served without a signed-in user. */
	@Test
	public void refusals() {
		TestServer.signInAsAdmin();
		try {
			// An empty name is refused with a field error on "name", before anything is stored.
			TestServer.bean(OrganizationService.class).save(new Organization(""));
			fail("a nameless organization was saved");
		} catch (ValidationException e) {
			assertEquals("name", e.getErrors().getFieldError().getField());
		}
		// With no authentication in the context, Spring Security refuses the call with
		// AuthenticationCredentialsNotFoundException instead of serving it.
		SecurityContextHolder.clearContext();
		try {
			TestServer.bean(OrganizationService.class).getHierarchy();
			fail("served without a signed-in user");
		} catch (AuthenticationCredentialsNotFoundException expected) {
		}
	}
}
