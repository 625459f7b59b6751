package com.taldetec.ionreporter.common.services;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.support.RootBeanDefinition;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.context.support.ResourceBundleMessageSource;

import com.taldetec.ionreporter.common.services.model.LocalizedError;
import com.taldetec.ionreporter.mgc.services.exceptions.ErrorCodeException;
import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ngs.common.EConstant;
import com.taldetec.ngs.dataaccess.audit.ApplicationContextProvider;

/**
 * An error code raised through Util.getErrorCodeException reads as the message and corrective
 * action of messages.properties, in any locale.
 */
public class LocalizedErrorServiceImplTest {

	private GenericApplicationContext context;

	@Before
	public void startContext() {
		context = new GenericApplicationContext();
		ResourceBundleMessageSource messageSource = new ResourceBundleMessageSource();
		messageSource.setBasename("messages");
		context.getBeanFactory().registerSingleton("messageSource", messageSource);
		context.registerBeanDefinition("applicationContextProvider", new RootBeanDefinition(ApplicationContextProvider.class));
		context.registerBeanDefinition("errorService", new RootBeanDefinition(LocalizedErrorServiceImpl.class));
		context.refresh();
	}

	@After
	public void stopContext() {
		context.close();
	}

	@Test
	public void errorCodeExceptionReadsAsItsMessageAndCorrectiveAction() {
		ErrorCodeException exception = Util.getErrorCodeException(
				EConstant.UserErrorCodeExcpetion.USER_NOTFOUND.getValue(), null, null);
		LocalizedError error = context.getBean(LocalizedErrorService.class).get(exception.getErrorCode(), Locale.FRANCE);

		assertEquals("31001", error.getCode().getErrorCode());
		assertEquals("User not found.", error.getErrorMessage());
		assertEquals("Check that it exists and try again.", error.getCorrectiveActionMessage());
	}
}
