package com.taldetec.ionreporter.common.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Locale;

import org.junit.Test;
import org.springframework.context.NoSuchMessageException;

import com.taldetec.ionreporter.common.services.model.ErrorCode;
import com.taldetec.ionreporter.common.services.model.LocalizedError;
import com.taldetec.ionreporter.server.TestServer;
import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ngs.common.EConstant;

/**
 * The message and corrective action of an error code, from the running server's messages, in
 * the user's locale (the shipped messages are English, which every locale reads).
 */
public class LocalizedErrorJobTest {

	@Test
	public void errorCodeReadsAsItsMessageAndCorrectiveAction() {
		TestServer.signInAsAdmin();
		LocalizedErrorService service = TestServer.bean(LocalizedErrorService.class);
		// a code raised the way the services raise them
		ErrorCode code = Util.getErrorCodeException(EConstant.SystemServiceServiceException.SGE_SERVICE_STOP_ERROR.getValue(), null, null)
				.getErrorCode();
		LocalizedError error = service.get(code, Locale.JAPAN);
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
