/*
 * Drives the attribute service of the shared test server end to end: it saves attributes made by
 * the attribute and vocabulary helpers, finds them by quoted name, by "name:" text or by type,
 * then deletes them. Each name carries System.nanoTime(), because the in-memory database lives as
 * long as the JVM and keeps rows from earlier tests. assertRejected expects a ValidationException
 * whose errors on one field include a given code. The service is looked up once per class, but
 * each test signs in itself, since other tests replace the signed-in user.
 */
package com.taldetec.ionreporter.services.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.validation.FieldError;

import com.taldetec.ionreporter.mgc.services.AttributeCriteria;
import com.taldetec.ionreporter.mgc.services.AttributeService;
import com.taldetec.ionreporter.mgc.services.exceptions.ErrorCodeException;
import com.taldetec.ionreporter.mgc.services.exceptions.ValidationException;
import com.taldetec.ionreporter.mgc.services.model.Attribute;
import com.taldetec.ionreporter.mgc.services.model.AttributeStatus;
import com.taldetec.ionreporter.mgc.services.model.AttributeType;
import com.taldetec.ionreporter.mgc.services.model.ControlledVocabulary;
import com.taldetec.ionreporter.mgc.services.model.ControlledVocabularyTerm;
import com.taldetec.ionreporter.server.TestServer;
import com.taldetec.ngs.common.EConstant;

/**
 * Sample attributes saved, searched and deleted through the attribute service of the running
 * server, signed in as the administrator.
 */
public class AttributeServiceJobTest {

	private static AttributeService service;

	/**
	 * Only fetches the bean, which also starts the server through TestServer.get on first use; it
	 * signs nobody in.
	 */
	@BeforeClass
	public static void signIn() {
		service = TestServer.bean(AttributeService.class);
	}

	@Test
	public void saveSearchAndDeleteAnAttribute() {
		TestServer.signInAsAdmin();
		// A unique name, so the quoted search below can expect exactly one hit.
		String name = "Tissue " + System.nanoTime();
		// A new STRING attribute comes back with an id, published and not factory provided.
		Attribute saved = service.save(attribute(name, AttributeType.STRING));
		assertNotNull(saved.getId());
		assertEquals(AttributeStatus.PUBLISHED, saved.getStatus());
		assertFalse(saved.isFactoryProvided());

		AttributeCriteria criteria = new AttributeCriteria();
		criteria.setSearchText("\"" + name + "\"");
		// Page 0 of size 10 in the service's default order; getTotalElements counts every match,
		// not just this page.
		Page<Attribute> page = service.findByCriteria(criteria, new PageRequest(0, 10, AttributeService.DEFAULT_SORT));
		assertEquals(1, page.getTotalElements());
		assertEquals(saved.getId(), page.getContent().get(0).getId());
		// The same criteria object is reused: clearing the text and setting the types leaves only
		// LOV attributes, which must include the seeded Gender and Sample Type but not the new
		// STRING one.
		criteria.setSearchText(null);
		criteria.setTypes(Collections.singleton(AttributeType.LOV));
		Set<Attribute> lovs = service.findByCriteria(criteria, AttributeService.DEFAULT_SORT);
		assertTrue(names(lovs).containsAll(Arrays.asList("Gender", "Sample Type")));
		assertFalse(names(lovs).contains(name));
		// Counted over all pages, so the seeded attributes count too.
		assertTrue(service.findAll(new PageRequest(0, 100)).getTotalElements() >= 5);

		service.delete(saved);
		// Types are reset, so only the quoted name filters after the delete.
		criteria.setTypes(null);
		criteria.setSearchText("\"" + name + "\"");
		assertEquals(0, service.findByCriteria(criteria, AttributeService.DEFAULT_SORT).size());
		// a deleted attribute's name can be taken again
		assertNotNull(service.save(attribute(name, AttributeType.STRING)).getId());
	}

	@Test
	public void theValidatorAndTheFactoryAttributesHoldTheRules() {
		TestServer.signInAsAdmin();
		// Saved first, so the padded copy below meets an existing name.
		String name = "Stage " + System.nanoTime();
		service.save(attribute(name, AttributeType.STRING));
		// Spaces around the name and a different type are not enough: the copy is expected to be
		// refused on "name" with code 32102.
		assertRejected(attribute(" " + name + " ", AttributeType.INTEGER), "name", "32102");
		assertRejected(attribute("", AttributeType.STRING), "name", "32105");
		assertRejected(attribute("bad<name>", AttributeType.STRING), "name", "32112");

		Attribute lov = attribute("Grade " + System.nanoTime(), AttributeType.LOV);
		// The two values differ only in case and spaces, and the error is expected on the
		// controlledVocabulary field.
		lov.setControlledVocabulary(vocabulary("High", " high "));
		assertRejected(lov, "controlledVocabulary", "32111");
		lov.setControlledVocabulary(vocabulary());
		// A list with no values is refused by an ErrorCodeException carrying 32110 rather than a
		// validation error, so it is checked here and not by assertRejected.
		try {
			service.save(lov);
			fail("a list of values with no value saved");
		} catch (ErrorCodeException e) {
			assertEquals("32110", e.getErrorCode().getErrorCode());
		}
		lov.setControlledVocabulary(vocabulary("High", "Low"));
		Attribute savedLov = service.save(lov);
		assertEquals(2, savedLov.getControlledVocabulary().getTerms().size());
		// editing: a kept value keeps its id, a dropped one goes, a new one is added
		List<ControlledVocabularyTerm> terms = savedLov.getControlledVocabulary().getTerms();
		// The saved order of the terms is not assumed, so High is picked by its value.
		ControlledVocabularyTerm high = "High".equals(terms.get(0).getFieldValue()) ? terms.get(0) : terms.get(1);
		// The replacement list keeps the saved High term with its id, adds a new Medium term
		// (order 1, no id) and leaves Low out.
		savedLov.getControlledVocabulary().setTerms(new ArrayList<ControlledVocabularyTerm>(
				Arrays.asList(high, vocabulary("Medium").getTerms().get(0))));
		Attribute edited = service.save(savedLov);
		// Saving the edited attribute updates it under the same id instead of making a new one.
		assertEquals(savedLov.getId(), edited.getId());
		List<String> values = new ArrayList<String>();
		for (ControlledVocabularyTerm term : edited.getControlledVocabulary().getTerms()) {
			values.add(term.getFieldValue());
		}
		// Sorted, since the test does not rely on the order the terms come back in.
		Collections.sort(values);
		assertEquals(Arrays.asList("High", "Medium"), values);

		AttributeCriteria criteria = new AttributeCriteria();
		// Finds the seeded Gender attribute by name; the first hit is taken.
		criteria.setSearchText("name:Gender");
		Attribute gender = service.findByCriteria(criteria, AttributeService.DEFAULT_SORT).iterator().next();
		assertTrue(gender.isFactoryProvided());
		try {
			service.delete(gender);
			fail("a factory provided attribute was deleted");
		} catch (ErrorCodeException refused) {
			// The refusal carries the code of EConstant.AttributeException.ION_DEFAULT.
			assertEquals(EConstant.AttributeException.ION_DEFAULT.getValue(), refused.getErrorCode().getErrorCode());
		}
		// Gender is still found once after the refused delete.
		assertEquals(1, service.findByCriteria(criteria, AttributeService.DEFAULT_SORT).size());
	}

	/**
	 * The save must throw a ValidationException, else the test fails naming the attribute; any
	 * other exception ends the test as an error. The codes found on the field are shown in the
	 * failure message.
	 */
	private static void assertRejected(Attribute attribute, String field, String code) {
		try {
			service.save(attribute);
			fail("saved " + attribute.getName());
		} catch (ValidationException e) {
			List<String> codes = new ArrayList<String>();
			for (FieldError error : e.getErrors().getFieldErrors(field)) {
				codes.add(error.getCode());
			}
			assertTrue(codes.toString(), codes.contains(code));
		}
	}

	/**
	 * A new attribute without an id, so save creates it; its description and valueGarbled flag are
	 * fixed.
	 */
	private static Attribute attribute(String name, AttributeType type) {
		Attribute attribute = new Attribute();
		attribute.setName(name);
		attribute.setDescription("test attribute");
		attribute.setType(type);
		attribute.setValueGarbled(Boolean.FALSE);
		return attribute;
	}

	/**
	 * Terms are numbered from 1 in argument order: vocabulary("High", "Low") gives High at order 1
	 * and Low at order 2; with no values the list is empty.
	 */
	private static ControlledVocabulary vocabulary(String... values) {
		ControlledVocabulary vocabulary = new ControlledVocabulary();
		List<ControlledVocabularyTerm> terms = new ArrayList<ControlledVocabularyTerm>();
		for (int i = 0; i < values.length; i++) {
			ControlledVocabularyTerm term = new ControlledVocabularyTerm();
			term.setFieldValue(values[i]);
			term.setFieldOrder(i + 1);
			terms.add(term);
		}
		vocabulary.setTerms(terms);
		return vocabulary;
	}

	/**
	 * A List keeps duplicate names, which a Set of names would merge.
	 */
	private static List<String> names(Set<Attribute> attributes) {
		List<String> names = new ArrayList<String>();
		for (Attribute attribute : attributes) {
			names.add(attribute.getName());
		}
		return names;
	}
}
