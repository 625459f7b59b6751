/*
 * Lists the system services of the running server and drives them through their actions, checking
 * the service id, status, allowed actions and the zipped logs. Both tests sign in as an
 * organization administrator created once in the class setup, with an organization of its own.
 * byId turns each listing into a map in listing order. entries cuts zip entry names down to
 * folder/file for comparison. The second test saves a running analysis for that organization to
 * show that the grid engine will not stop, and in finally sets it to completed so that the grid
 * can stop again.
 */
package com.taldetec.ionreporter.services.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.security.access.AccessDeniedException;

import com.taldetec.ionreporter.mgc.services.exceptions.ErrorCodeException;
import com.taldetec.ionreporter.mgc.services.model.Role;
import com.taldetec.ionreporter.mgc.services.model.User;
import com.taldetec.ionreporter.server.TestServer;
import com.taldetec.ionreporter.system.services.SystemServiceService;
import com.taldetec.ionreporter.system.services.model.SystemService;
import com.taldetec.ionreporter.system.services.model.SystemServiceAction;
import com.taldetec.ionreporter.system.services.model.SystemServiceStatus;
import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.dataaccess.spring.api.UserDAO;
import com.taldetec.ngs.ver.entities.Container;

/**
 * The system services of this installation (the server, "tomcat", and the grid engine, "sge")
 * listed, stopped, started and restarted through their control scripts, and their logs, by the
 * administrator of an organization of its own (whose analyses decide whether the grid may stop).
 */
public class SystemServiceJobTest {

	/**
	 * The order matches the allowed actions the service returns for the grid engine.
	 */
	private static final List<SystemServiceAction> ALL_ACTIONS = Arrays.asList(SystemServiceAction.EXPORT_LOG,
			SystemServiceAction.RESTART, SystemServiceAction.START, SystemServiceAction.STOP);

	private static User admin;
	private static String organizationId;

	/**
	 * Runs once for the class, so both tests share the same administrator and organization.
	 */
	@BeforeClass
	public static void organizationOfItsOwn() {
		admin = JobUsers.create("Sysadmin", Role.ROLE_ORGADMIN);
		organizationId = JobUsers.ownOrganization(admin);
	}

	@Test
	public void listStopStartRestartAndLogs() throws Exception {
		TestServer.signIn(admin.getUserName(), JobUsers.PASSWORD);
		SystemServiceService service = TestServer.bean(SystemServiceService.class);
		Map<String, SystemService> services = byId(service.findAll());
		// The LinkedHashMap keeps listing order, so this also checks that the server is listed
		// before the grid engine.
		assertEquals(Arrays.asList("tomcat", "sge"), new ArrayList<String>(services.keySet()));
		assertEquals(SystemServiceStatus.RUNNING, services.get("tomcat").getStatus());
		// The server offers only log export and restart, never stop or start.
		assertEquals(Arrays.asList(SystemServiceAction.EXPORT_LOG, SystemServiceAction.RESTART),
				services.get("tomcat").getAllowedActions());
		SystemService grid = services.get("sge");
		assertEquals(SystemServiceStatus.RUNNING, grid.getStatus());
		assertEquals(ALL_ACTIONS, grid.getAllowedActions());

		// stop returns the service with its new status, and the following listing confirms that
		// the status was kept.
		assertEquals(SystemServiceStatus.STOPPED, service.stop(grid).getStatus());
		assertEquals(SystemServiceStatus.STOPPED, byId(service.findAll()).get("sge").getStatus());
		assertEquals(SystemServiceStatus.RUNNING, service.start(grid).getStatus());
		assertEquals(SystemServiceStatus.RUNNING, service.restart(grid).getStatus());

		// The server's log zip holds at least server.log, while the grid's zip holds exactly one
		// entry, grid/accounting. logs() bundles both.
		assertTrue(entries(service.log(services.get("tomcat")).getId()).contains("logs/server.log"));
		assertEquals(Arrays.asList("grid/accounting"), entries(service.log(grid).getId()));
		List<String> all = entries(service.logs().getId());
		assertTrue(all.toString(), all.contains("logs/server.log") && all.contains("grid/accounting"));
	}

	/**
	 * The grid engine does not stop while an analysis of the organization runs; a service that the
	 * installation does not name has no log; only organization administrators see the services.
	 */
	@Test
	public void refusedStopUnknownServiceAndNoAdministrator() throws Exception {
		TestServer.signIn(admin.getUserName(), JobUsers.PASSWORD);
		final SystemServiceService service = TestServer.bean(SystemServiceService.class);
		final SystemService grid = byId(service.findAll()).get("sge");
		final UserDAO dao = TestServer.bean(UserDAO.class);
		final Container analysis = new Container();
		analysis.setName("services-run");
		analysis.setOrganizationId(organizationId);
		// The analysis is saved as running and tied to this organization, which is what blocks the
		// stop.
		analysis.setStatus(Constants.ContainerStatus.RUNNING.getValue());
		TestServer.inTransaction(() -> {
			dao.saveOrUpdate(analysis);
			return null;
		});
		try {
			service.stop(grid);
			fail("the grid engine stopped under a running analysis");
		} catch (ErrorCodeException e) {
			assertEquals("32802", e.getErrorCode().getErrorCode());
		} finally {
			// The status is reset in finally even if the assertion fails, so a running analysis
			// never blocks later stops.
			analysis.setStatus(Constants.ContainerStatus.COMPLETED.getValue());
			TestServer.inTransaction(() -> {
				dao.saveOrUpdate(analysis);
				return null;
			});
		}
		// A refused stop leaves the grid running.
		assertEquals(SystemServiceStatus.RUNNING, byId(service.findAll()).get("sge").getStatus());

		SystemService unknown = new SystemService();
		// "postgresql" is neither of the two listed ids.
		unknown.setId("postgresql");
		try {
			service.log(unknown);
			fail("log of a service the installation does not name");
		} catch (ErrorCodeException e) {
			assertEquals("32902", e.getErrorCode().getErrorCode());
		}

		// A user with only the report role is refused the listing with AccessDeniedException.
		User reporter = JobUsers.create("Reporter", Role.ROLE_REPORT);
		TestServer.signIn(reporter.getUserName(), JobUsers.PASSWORD);
		try {
			service.findAll();
			fail("system services listed for a user who is no administrator");
		} catch (AccessDeniedException expected) {
		}
	}

	private static Map<String, SystemService> byId(List<SystemService> services) {
		// If two services shared an id, the later one would replace the earlier one.
		Map<String, SystemService> byId = new LinkedHashMap<String, SystemService>();
		for (SystemService service : services) {
			byId.put(service.getId(), service);
		}
		return byId;
	}

	/** The names of a zip's entries, each cut to its last two parts (folder/file). */
	private static List<String> entries(String zip) throws Exception {
		List<String> names = new ArrayList<String>();
		try (ZipFile file = new ZipFile(zip)) {
			for (Enumeration<? extends ZipEntry> e = file.entries(); e.hasMoreElements();) {
				String[] parts = e.nextElement().getName().split("/");
				// For an entry "a/b/c" this gives "b/c". An entry name with no "/" would make the
				// index -1 and throw ArrayIndexOutOfBoundsException.
				names.add(parts[parts.length - 2] + "/" + parts[parts.length - 1]);
			}
		}
		return names;
	}
}
