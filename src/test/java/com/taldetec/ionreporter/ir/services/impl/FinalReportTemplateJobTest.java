/*
 * Each test signs in as the administrator and fetches the template service before it runs.
 * Templates are built from the service's default sections with the header's organization filled
 * in, then saved, read back, listed, locked and deleted. The helpers turn a refused call into
 * error codes: refusals collects the validation codes of a failed save, assertErrorCode reads the
 * code of a refused call, and listed counts saved templates by name. Names end in
 * System.nanoTime() so that templates saved by earlier runs on the same server never clash with
 * these.
 */
package com.taldetec.ionreporter.ir.services.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.springframework.data.domain.PageRequest;

import com.pelrotra.iontorrent.ionreporter.ir.services.FinalReportTemplateSearchCriteria;
import com.pelrotra.iontorrent.ionreporter.ir.services.FinalReportTemplateService;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.CommentsSection;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.FinalReportSection;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.FinalReportTemplate;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.FinalReportTemplateStatus;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.HeaderSection;
import com.taldetec.ionreporter.mgc.services.exceptions.ErrorCodeException;
import com.taldetec.ionreporter.mgc.services.exceptions.ValidationException;
import com.taldetec.ionreporter.server.TestServer;

/**
 * Final report templates as a signed-in user makes them: from the sections of the factory default
 * template, saved, listed, locked and deleted; the rules on their sections, names and state.
 */
public class FinalReportTemplateJobTest {

	/**
	 * Fetched again before each test, after the sign-in, so each test uses a service looked up in
	 * a signed-in context.
	 */
	private FinalReportTemplateService service;

	@Before
	public void signIn() {
		TestServer.signInAsAdmin();
		service = TestServer.bean(FinalReportTemplateService.class);
	}

	/** A template of the default sections, its header naming the organization. */
	private FinalReportTemplate template(String name) {
		// The header's organization name is filled because a header with an empty one is refused
		// with 33611, as the second test shows.
		List<FinalReportSection> sections = service.findAllSections();
		for (FinalReportSection section : sections) {
			if (section instanceof HeaderSection) {
				((HeaderSection) section).setOrganizationName("Main Laboratory");
			}
		}
		FinalReportTemplate template = new FinalReportTemplate();
		template.setName(name);
		template.setSections(sections);
		return template;
	}

	/**
	 * fail throws an AssertionError, which this catch does not take, so a save that succeeds ends
	 * the test instead of returning.
	 */
	private List<String> refusals(FinalReportTemplate template) {
		try {
			service.save(template);
			fail("saved " + template.getName());
			return null;
		} catch (ValidationException e) {
			return WorkflowServiceJobTest.codes(e);
		}
	}

	/**
	 * Any exception other than ErrorCodeException, and a call that returns normally, both end the
	 * test with a failure.
	 */
	private static void assertErrorCode(String code, Runnable call) {
		try {
			call.run();
			fail("no error " + code);
		} catch (ErrorCodeException e) {
			assertEquals(code, e.getErrorCode().getErrorCode());
		}
	}

	/**
	 * Counts only within the first page of 1000 templates; a matching template beyond that page is
	 * not counted.
	 */
	private int listed(String name) {
		int count = 0;
		for (FinalReportTemplate listed : service.findByCriteria(new FinalReportTemplateSearchCriteria(),
				new PageRequest(0, 1000))) {
			if (listed.getName().equals(name)) {
				count++;
			}
		}
		return count;
	}

	@Test
	public void templateIsMadeFromTheDefaultSectionsListedLockedAndDeleted() {
		assertEquals(9, service.findAllSections().size());
		// A name that is new on every run, because a second template of the same name is refused
		// with 33603.
		String name = "Report" + System.nanoTime();
		final FinalReportTemplate saved = service.save(template(name));
		assertEquals(FinalReportTemplateStatus.PUBLISHED, saved.getStatus());
		assertEquals(9, service.findOne(saved).getSections().size());
		assertEquals(1, listed(name));

		// The first lock moves the template to LOCKED. A second lock is refused with 33608, and
		// saving the locked template reports 33609 among its codes.
		service.lock(saved);
		assertEquals(FinalReportTemplateStatus.LOCKED, service.findOne(saved).getStatus());
		assertErrorCode("33608", new Runnable() {
			public void run() {
				service.lock(saved);
			}
		});
		assertTrue(refusals(service.findOne(saved)).contains("33609"));

		// After the delete the template neither exists nor appears in the listing.
		service.delete(saved);
		assertFalse(service.exists(saved));
		assertEquals(0, listed(name));
	}

	@Test
	public void templatesBreakingTheRulesAreRefused() {
		String name = "Rules" + System.nanoTime();
		// The first save succeeds. A new template with the same name is then refused with 33603.
		service.save(template(name));
		assertTrue(refusals(template(name)).contains("33603"));
		assertTrue(refusals(template("bad/name")).contains("33613"));

		FinalReportTemplate noComments = template("NoComments" + System.nanoTime());
		// The new list keeps every section except the comments section; the save then fails on
		// exactly one code, [33601].
		List<FinalReportSection> sections = new ArrayList<FinalReportSection>();
		for (FinalReportSection section : noComments.getSections()) {
			if (!(section instanceof CommentsSection)) {
				sections.add(section);
			}
		}
		noComments.setSections(sections);
		assertEquals("[33601]", refusals(noComments).toString());

		FinalReportTemplate unnamedOrganization = template("Unnamed" + System.nanoTime());
		for (FinalReportSection section : unnamedOrganization.getSections()) {
			if (section instanceof HeaderSection) {
				((HeaderSection) section).setOrganizationName("");
			}
		}
		// Only the organization name changed, so the save fails on the single code 33611.
		assertEquals("[33611]", refusals(unnamedOrganization).toString());

		// the factory default template is opened by every user, not deleted nor locked
		final FinalReportTemplate factoryDefault = new FinalReportTemplate();
		factoryDefault.setId("report-template-default");
		FinalReportTemplate found = service.findOne(factoryDefault);
		assertEquals("Default Final Report Template", found.getName());
		assertErrorCode("33602", new Runnable() {
			public void run() {
				service.delete(factoryDefault);
			}
		});
		// (locked already once a workflow that uses it is locked)
		assertErrorCode(found.getStatus() == FinalReportTemplateStatus.LOCKED ? "33608" : "33602", new Runnable() {
			public void run() {
				service.lock(factoryDefault);
			}
		});
	}
}
