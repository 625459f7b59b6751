package com.taldetec.ionreporter.server;

import com.sun.jersey.spi.spring.container.servlet.SpringServlet;
import com.taldetec.ngs.mgc.util.VersionConstant;

import java.io.File;
import java.net.URI;
import java.util.Properties;

import org.apache.activemq.broker.BrokerService;
import org.apache.log4j.Logger;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.AnnotationConfigWebApplicationContext;

/**
 * Starts the server: the embedded message broker, the Spring context of IRServerConfig and the web
 * services IRMGCWebservice and IRVerWebservice at http://&lt;ir.server.ip&gt;:&lt;ir.server.port&gt;
 * /&lt;ir.server.defaultcontext&gt;/rest/wsRest and .../rest/wsVerRest, where the code's clients
 * and the analysis pipeline look for them; then runs until the process is stopped.
 *
 * Settings: ir.server.ip, ir.server.port, active.mq.broker.url and analysis.status.queue of the
 * manager server.properties, ir.server.defaultcontext of the analysis server.properties; a Java
 * system property of the same name takes precedence. Port 0 takes a free port.
 */
public class IRServer {

	private static Logger logger = Logger.getLogger(IRServer.class);

	public static final String HOST_SETTING = "ir.server.ip";
	public static final String PORT_SETTING = "ir.server.port";
	public static final String CONTEXT_SETTING = "ir.server.defaultcontext";
	public static final String BROKER_URL_SETTING = "active.mq.broker.url";
	public static final String STATUS_QUEUE_SETTING = "analysis.status.queue";
	public static final String DEFAULT_STATUS_QUEUE = "ir.analysisStatus";

	/** Where the web services live under the web context. */
	public static final String REST_PATH = "/rest/*";

	/** Name of the embedded broker; the server's own JMS connections reach it in the process. */
	public static final String BROKER_NAME = "ir";
	public static final String LOCAL_BROKER_URL = "vm://" + BROKER_NAME + "?create=false";

	private BrokerService broker;
	private AnnotationConfigWebApplicationContext context;
	private Server jetty;

	public static void main(String[] args) throws Exception {
		IRServer server = new IRServer();
		try {
			server.start();
		} catch (Exception e) {
			logger.error("The server did not start", e);
			server.stop();
			throw e;
		}
		Runtime.getRuntime().addShutdownHook(new Thread() {
			@Override
			public void run() {
				server.stop();
			}
		});
		System.out.println("Server started: " + server.getUrl() + "rest/wsVerRest and " + server.getUrl()
				+ "rest/wsRest, message broker " + server.getBrokerUrl());
		server.jetty.join();
	}

	/**
	 * A setting of the server: the system property of that name, else the key of the manager
	 * server.properties, else (for ir.server.defaultcontext) of the analysis server.properties.
	 */
	public static String setting(String name, String defaultValue) {
		String value = System.getProperty(name);
		if (value == null) {
			value = VersionConstant.fetchConfig(VersionConstant.SERVER_PROPERTY_FILE_NAME).getProperty(name);
		}
		if (value == null) {
			Properties analysis = com.taldetec.ngs.ver.util.VersionConstant
					.fetchConfig(com.taldetec.ngs.ver.util.VersionConstant.SERVER_PROPERTY_FILE_NAME);
			value = analysis.getProperty(name);
		}
		return (value == null || value.trim().isEmpty()) ? defaultValue : value.trim();
	}

	public void start() throws Exception {
		broker = new BrokerService();
		broker.setBrokerName(BROKER_NAME);
		broker.setPersistent(false);
		broker.setUseJmx(false);
		broker.setDataDirectoryFile(new File(VersionConstant.getWorkDir(), "activemq"));
		broker.addConnector(setting(BROKER_URL_SETTING, "tcp://localhost:61616"));
		broker.start();

		context = new AnnotationConfigWebApplicationContext();
		context.register(IRServerConfig.class);
		context.refresh();

		ServletContextHandler web = new ServletContextHandler();
		web.setContextPath("/" + setting(CONTEXT_SETTING, "ir"));
		web.setAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE, context);
		ServletHolder jersey = new ServletHolder(new SpringServlet());
		jersey.setInitParameter("com.sun.jersey.config.property.resourceConfigClass",
				"com.sun.jersey.api.core.DefaultResourceConfig");
		// No WADL: it needs JAXB, which Java 17 no longer has
		jersey.setInitParameter("com.sun.jersey.config.feature.DisableWADL", "true");
		jersey.setInitOrder(1);
		web.addServlet(jersey, REST_PATH);

		jetty = new Server();
		ServerConnector connector = new ServerConnector(jetty);
		connector.setHost(setting(HOST_SETTING, "localhost"));
		connector.setPort(Integer.parseInt(setting(PORT_SETTING, "8080")));
		jetty.addConnector(connector);
		jetty.setHandler(web);
		jetty.setStopAtShutdown(false);
		jetty.start();
		if (!web.isAvailable()) {
			throw new IllegalStateException("The web services did not start");
		}
		logger.info("Server started at " + getUrl());
	}

	/** Stops what has started, the web server first. */
	public void stop() {
		try {
			if (jetty != null) {
				jetty.stop();
			}
		} catch (Exception e) {
			logger.error("Stopping the web server", e);
		}
		if (context != null) {
			context.close();
		}
		try {
			if (broker != null) {
				broker.stop();
				broker.waitUntilStopped();
			}
		} catch (Exception e) {
			logger.error("Stopping the message broker", e);
		}
	}

	public WebApplicationContext getContext() {
		return context;
	}

	/** The web context's URL, ending in "/", with the port in use. */
	public String getUrl() {
		ServerConnector connector = (ServerConnector) jetty.getConnectors()[0];
		return "http://" + connector.getHost() + ":" + connector.getLocalPort() + "/"
				+ setting(CONTEXT_SETTING, "ir") + "/";
	}

	/** The broker's URL for other processes, with the port in use. */
	public URI getBrokerUrl() throws Exception {
		return broker.getTransportConnectors().get(0).getPublishableConnectURI();
	}
}
