/*
 * Holds the process-wide DRMAA settings and the one Session that starters submit through. The
 * first getInstance builds the single config and takes its session from the given factory, or else
 * from the version properties. The first getSession initialises that session and registers a
 * shutdown hook that exits it. Starters read the settings filled in by the setters (install dir,
 * remote script, host, working dir, run-time limit) for each job. shutDown resets both flags, so
 * the next getInstance and getSession build and initialise again.
 */
package com.taldetec.ngs.server.ver;

import com.taldetec.ngs.ver.util.VersionConstant;

import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.ggf.drmaa.DrmaaException;
import org.ggf.drmaa.Session;
import org.ggf.drmaa.SessionFactory;

public class DrmaaConfig {
	private static final String FACTORY_KEY = "ionreporter.remote.factory";

	private static final String COMMAND_LINE = "COMMAND_LINE";
	private static final String SSH = "SSH";
	private static final String HOST_KEY = "ionreporter.remote.host";
	private static final String REMOTE_INSTALL_DIR_KEY = "ionreporter.remote.install.dir";
	private static Log log = LogFactory.getLog(DrmaaConfig.class);

	/**
	 * Shared by all callers and replaced only by the first getInstance after shutDown.
	 */
	private static DrmaaConfig instance;
	private static AtomicBoolean firstInstance = new AtomicBoolean(true);
	private static AtomicBoolean firstSession = new AtomicBoolean(true);

	public List<String> getOutputCapture() {
		return outputCapture;
	}

	public static DrmaaConfig getInstance() {
		return getInstance(null);
	}

	/**
	 * The factory argument only counts on the first call, or the first call after shutDown; later
	 * calls return the existing instance and ignore it.
	 */
	public static DrmaaConfig getInstance(SessionFactory factory) {
		if (firstInstance.get()) {
			instance = new DrmaaConfig(factory);
			firstInstance.set(false);
		}
		return instance;
	}

	/**
	 * With no factory, the version properties decide. "COMMAND_LINE" gives a CommandLineSession
	 * bound to this config, "SSH" an SshDrmaaSession to the host and install directory of the
	 * settings "ionreporter.remote.host" and "ionreporter.remote.install.dir". Any other value, or
	 * none, uses the default DRMAA factory.
	 */
	private DrmaaConfig(SessionFactory factory) {
		if (factory == null) {
			Properties  versionProperties = VersionConstant.fetchConfig(VersionConstant.VERSION_PROPERTY_FILE_NAME);
			String factoryKey = versionProperties.getProperty(FACTORY_KEY);
			if (COMMAND_LINE.equals(factoryKey)) {
				session = new CommandLineSession(this);
			} else if (SSH.equals(factoryKey)) {
				setHost(versionProperties.getProperty(HOST_KEY));
				setInstallDir(versionProperties.getProperty(REMOTE_INSTALL_DIR_KEY));
				session = new SshDrmaaSession(this);
			} else {
				factory = SessionFactory.getFactory();
				session = factory.getSession();
			}
		} else {
			session = factory.getSession();
		}

	}

	private List<String> outputCapture;
	private Session session;
	private String remoteScriptName;

	public void setOutputCapture(List<String> outputs) {
		this.outputCapture = outputs;
	}

	public Session getSession() {
		// Only the first call after construction or shutDown runs init; DRMAA takes the null
		// contact string as the default system.
		if (firstSession.get()) {
			try {
				session.init(null);
				// The hook ends the DRMAA session when the JVM exits, even if no caller ever exits
				// it.
				Runtime.getRuntime().addShutdownHook(
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									log.debug("Running shutdown hook");
									session.exit();
								} catch (DrmaaException e) {
									log.error(
											"Problem shutting down DRMAA session.",
											e);
								}
							}
						}));
				firstSession.set(false);
			} catch (DrmaaException e) {
				log.error("Problem initializing DRMAA session", e);
				throw new RuntimeException(e);
			}
		}
		return session;
	}

	public String getRemoteScriptName() {
		return remoteScriptName;
	}

	public void setRemoteScript(String testScript) {
		remoteScriptName = testScript;
	}

	private String sshHost;

	public void setHost(String host) {
		this.sshHost = host;
	}

	public String getHost() {
		return sshHost;
	}

	private String workingDir;

	public String getWorkingDir() {
		return workingDir;
	}

	public void setWorkingDir(String workingDir) {
		this.workingDir = workingDir;
	}

	private int count;

	/**
	 * Each call returns a new name, job-0, then job-1 and so on; a new instance created after
	 * shutDown starts again at job-0.
	 */
	public String getNextJobName() {
		return "job-" + count++;
	}

	private String installDir;

	public String getInstallDir() {
		return installDir;
	}

	public void setInstallDir(String installDir) {
		this.installDir = installDir;
	}

	/**
	 * Used both as the template's hard run-duration limit and as the wait timeout in
	 * DrmaaAnalysisStarter.getExitStatus; it is zero until set.
	 */
	private long hardRuntimeDurationLimit;
	
	public long getHardRuntimeDurationLimit() {
		return hardRuntimeDurationLimit;
	}

	public void setHardRuntimeDurationLimit(long timeLimit) {
		this.hardRuntimeDurationLimit = timeLimit;
	}

	/**
	 * Only the static state is reset; the current session is not exited here and stays with the
	 * shutdown hook registered for it.
	 */
	public static void shutDown() {
		instance = null;
		firstInstance.set(true);
		firstSession.set(true);
	}

}
