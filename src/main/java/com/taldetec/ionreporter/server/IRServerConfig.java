package com.taldetec.ionreporter.server;

import com.taldetec.comergent.service.WrapperRestApi;
import com.taldetec.ionreporter.common.services.SystemConfigService;
import com.taldetec.ionreporter.ir.services.decisionsupport.wrapper.UtilWrapper;
import com.taldetec.ionreporter.jms.activemq.AnalysisStatusUpdateMessageListener;
import com.taldetec.ionreporter.mgc.services.AuthenticationService;
import com.taldetec.ionreporter.security.services.IRServiceBasedAuthorityGranter;
import com.taldetec.ionreporter.security.services.IRServiceBasedLoginModule;
import com.taldetec.ionreporter.services.aop.Aspects;
import com.taldetec.ionreporter.services.security.RoleRepository;
import com.taldetec.ionreporter.services.util.CheckE1UpJob;
import com.taldetec.ionreporter.services.util.StorageEmailNotifier;
import com.taldetec.ngs.dataaccess.spring.DataAccessConfig;
import com.taldetec.ngs.dataaccess.spring.api.UserDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserGroupDAO;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.Session;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.AppConfigurationEntry.LoginModuleControlFlag;
import javax.ws.rs.Path;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.ComponentScan.Filter;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.EnableAspectJAutoProxy;
import org.springframework.context.annotation.Import;
import org.springframework.context.support.ResourceBundleMessageSource;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.security.authentication.jaas.AuthorityGranter;
import org.springframework.security.authentication.jaas.DefaultJaasAuthenticationProvider;
import org.springframework.security.authentication.jaas.memory.InMemoryConfiguration;
import org.springframework.security.config.annotation.method.configuration.EnableGlobalMethodSecurity;
import org.springframework.web.client.RestTemplate;

/**
 * The Spring context of the server: every @Service and @Component of the code (and the web service
 * resources, which carry only @Path), the database and transactions of DataAccessConfig, the
 * aspects, method security signed in through JAAS, the scheduled jobs and the listener of the
 * analysis status queue. Beans are proxied by class, as many services are injected by class.
 */
@Configuration
@Import(DataAccessConfig.class)
@ComponentScan(basePackages = { "com.taldetec", "com.pelrotra" },
		includeFilters = @Filter(Path.class))
@EnableAspectJAutoProxy(proxyTargetClass = true)
@EnableGlobalMethodSecurity(prePostEnabled = true, proxyTargetClass = true)
@EnableScheduling
public class IRServerConfig {

	private static Logger logger = Logger.getLogger(IRServerConfig.class);

	@Bean
	public Aspects aspects() {
		return new Aspects();
	}

	/** Messages of error codes and mails (Util.getMessage, Util.getLocalizedError). */
	@Bean
	public ResourceBundleMessageSource messageSource() {
		ResourceBundleMessageSource messageSource = new ResourceBundleMessageSource();
		messageSource.setBasename("messages");
		return messageSource;
	}

	/**
	 * Sign-in for method security and SecurityHelper: the JAAS login module checks a name and
	 * password through the authentication service (the SSO one when SSO is enabled) and a token
	 * through the authentication service, the granter gives the user's roles as authorities.
	 */
	@Bean
	public DefaultJaasAuthenticationProvider jaasAuthProvider(SystemConfigService systemConfigService,
			@Qualifier("authenticationService") AuthenticationService authenticationService,
			@Qualifier("authenticationServiceSSO") AuthenticationService authenticationServiceSSO) {
		Map<String, Object> options = new HashMap<String, Object>();
		options.put(IRServiceBasedLoginModule.AUTHENTICATION_SERVICE_OPTION,
				systemConfigService.isSSOEnabled() ? authenticationServiceSSO : authenticationService);
		options.put(IRServiceBasedLoginModule.TOKEN_AUTHENTICATION_SERVICE_OPTION, authenticationService);
		AppConfigurationEntry loginModule = new AppConfigurationEntry(IRServiceBasedLoginModule.class.getName(),
				LoginModuleControlFlag.REQUIRED, options);
		IRServiceBasedAuthorityGranter granter = new IRServiceBasedAuthorityGranter();
		granter.setRoleRepository(new RoleRepository());

		DefaultJaasAuthenticationProvider provider = new DefaultJaasAuthenticationProvider();
		provider.setConfiguration(new InMemoryConfiguration(new AppConfigurationEntry[] { loginModule }));
		provider.setAuthorityGranters(new AuthorityGranter[] { granter });
		return provider;
	}

	/** Calls of the Python visualization API (MultiSampleVizServiceImpl). */
	@Bean
	public RestTemplate restTemplate() {
		return new RestTemplate();
	}

	@Bean
	public CheckE1UpJob checkE1UpJob() {
		return new CheckE1UpJob();
	}

	@Bean
	public StorageEmailNotifier storageEmailNotifier(UserGroupDAO userGroupDAO, WrapperRestApi wrapperRestApi,
			UserDAO userDAO, UtilWrapper utilWrapper) {
		StorageEmailNotifier.setUserGroupDAO(userGroupDAO);
		StorageEmailNotifier.setWrapperRestApi(wrapperRestApi);
		StorageEmailNotifier.setUserDAO(userDAO);
		StorageEmailNotifier.setUtilWrapper(utilWrapper);
		return new StorageEmailNotifier();
	}

	/**
	 * The listener of analysis status messages, on the queue of the setting analysis.status.queue
	 * of the embedded broker; closed with the context.
	 */
	@Bean(destroyMethod = "close")
	public Connection analysisStatusConnection(AnalysisStatusUpdateMessageListener listener) throws JMSException {
		String queue = IRServer.setting(IRServer.STATUS_QUEUE_SETTING, IRServer.DEFAULT_STATUS_QUEUE);
		ActiveMQConnectionFactory factory = new ActiveMQConnectionFactory(IRServer.LOCAL_BROKER_URL);
		factory.setTrustedPackages(Arrays.asList("com.taldetec.ngs.ws.data", "java.lang", "java.util"));
		Connection connection = factory.createConnection();
		Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
		session.createConsumer(session.createQueue(queue)).setMessageListener(listener);
		connection.start();
		logger.info("Listening for analysis status messages on queue " + queue);
		return connection;
	}
}
