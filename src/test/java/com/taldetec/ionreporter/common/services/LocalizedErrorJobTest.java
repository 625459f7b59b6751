package com.taldetec.ionreporter.common.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Locale;

import org.junit.Test;
import org.springframework.context.NoSuchMessageException;

import com.taldetec.ionreporter.common.services.model.ErrorCode;
import com.taldetec.ionreporter.common.services.model.LocalizedError;
import com.taldetec.ionreporter.server.TestServer;

/**
 * J13: the message and corrective action of an error code, from the running server's messages, in
 * the user's locale (the shipped messages are English, which every locale reads).
 */
public class LocalizedErrorJobTest {

	@Test
	public void errorCodeReadsAsItsMessageAndCorrectiveAction() {
		TestServer.signInAsAdmin();
		LocalizedErrorService service = TestServer.bean(LocalizedErrorService.class);
		LocalizedError error = service.get(new ErrorCode("32802"), Locale.JAPAN);
		assertEquals("32802", error.getCode().getErrorCode());
		assertEquals("The grid engine service could not be stopped.", error.getErrorMessage());
		assertEquals("Try again. If the error persists, contact your administrator.", error.getCorrectiveActionMessage());
		try {
			service.get(new ErrorCode("99999"), Locale.US);
			fail("a message for an error code that has none");
		} catch (NoSuchMessageException expected) {
		}
	}
}
