/*
 * Reflects over every class nested in EConstant, reads each constant's string code through
 * getValue, and checks two things. Codes must be distinct across all nested classes. The messages
 * bundle must hold a non-empty text for each code and for the code prefixed with CA, in US and
 * German locales.
 */
package com.taldetec.ngs.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.junit.Test;
import org.springframework.context.support.ResourceBundleMessageSource;

public class EConstantMessagesTest {

	@Test
	public void everyErrorCodeIsUniqueAndHasAMessageAndACorrectiveAction() throws Exception {
		ResourceBundleMessageSource messages = new ResourceBundleMessageSource();
		messages.setBasename("messages");
		Set<String> codes = new HashSet<String>();
		// Each nested class must be an enum with a public getValue returning a String; otherwise
		// getMethod or the cast throws, or getEnumConstants returns null.
		for (Class<?> nested : EConstant.class.getDeclaredClasses()) {
			Method getValue = nested.getMethod("getValue");
			for (Object constant : nested.getEnumConstants()) {
				String code = (String) getValue.invoke(constant);
				assertTrue(nested.getSimpleName() + "." + constant + " repeats code " + code, codes.add(code));
				for (Locale locale : new Locale[] { Locale.US, Locale.GERMANY }) {
					String message = messages.getMessage(code, null, locale);
					assertFalse(message.isEmpty());
					assertFalse(messages.getMessage("CA" + code, null, locale).isEmpty());
				}
			}
		}
		// The lower bound stops the test passing when reflection finds few or no constants.
		assertTrue(codes.size() > 300);
	}
}
