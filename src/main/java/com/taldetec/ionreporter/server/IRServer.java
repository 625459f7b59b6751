package com.taldetec.ionreporter.server;

import com.sun.jersey.spi.spring.container.servlet.SpringServlet;
import com.taldetec.ngs.mgc.util.VersionConstant;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.EnumSet;
import java.util.Properties;

import javax.servlet.DispatcherType;

import org.apache.activemq.broker.BrokerService;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.springframework.web.context.request.RequestContextListener;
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
 *
 * While it runs, the server logs to logs/server.log of the working folder (the folder
 * tomcat_logs_dir of serverconfig.properties that the system services page offers for download) and
 * keeps its process id in run/ir-server.pid of the analysis root, where the service control script
 * etc/init.d/tomcat of that root finds it.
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
	private FileAppender logFile;
	private File pidFile;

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
		logFile = new FileAppender(new PatternLayout("%d{ISO8601} %-5p %c{1} - %m%n"),
				new File(VersionConstant.getWorkDir(), "logs" + File.separator + "server.log").getPath(), true);
		Logger.getRootLogger().addAppender(logFile);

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
		// Binds each web request to its thread: the services read the injected HttpServletRequest
		web.addEventListener(new RequestContextListener());
		web.addFilter(new FilterHolder(new TokenSignInFilter(context)), REST_PATH, EnumSet.of(DispatcherType.REQUEST));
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
		pidFile = new File(com.taldetec.ngs.ver.util.VersionConstant.BIOSCOPEROOT_VERSION_PATH, "run"
				+ File.separator + "ir-server.pid");
		writePid(pidFile);
		logger.info("Server started at " + getUrl());
	}

	/** Writes the process id of this server (the JVM's) to the file. */
	private static void writePid(File file) throws IOException {
		String pid = ManagementFactory.getRuntimeMXBean().getName().split("@")[0];
		Files.createDirectories(file.getParentFile().toPath());
		Files.write(file.toPath(), (pid + "\n").getBytes(StandardCharsets.US_ASCII));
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
		if (pidFile != null) {
			pidFile.delete();
		}
		if (logFile != null) {
			Logger.getRootLogger().removeAppender(logFile);
			logFile.close();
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
