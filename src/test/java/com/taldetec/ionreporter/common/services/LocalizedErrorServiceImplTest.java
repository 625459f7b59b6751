package com.taldetec.ionreporter.common.services;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.Test;

import com.taldetec.ionreporter.common.services.model.LocalizedError;
import com.taldetec.ionreporter.mgc.services.exceptions.ErrorCodeException;
import com.taldetec.ionreporter.server.TestServer;
import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ngs.common.EConstant;

/**
 * An error code raised through Util.getErrorCodeException reads as the message and corrective
 * action of messages.properties, in any locale.
 */
public class LocalizedErrorServiceImplTest {

	@Test
	public void errorCodeExceptionReadsAsItsMessageAndCorrectiveAction() {
		ErrorCodeException exception = Util.getErrorCodeException(
				EConstant.UserErrorCodeExcpetion.USER_NOTFOUND.getValue(), null, null);
		LocalizedError error = TestServer.bean(LocalizedErrorService.class).get(exception.getErrorCode(), Locale.FRANCE);

		assertEquals("31001", error.getCode().getErrorCode());
		assertEquals("User not found.", error.getErrorMessage());
		assertEquals("Check that it exists and try again.", error.getCorrectiveActionMessage());
	}
}
