/*
 * Implements the DRMAA Session interface by writing a shell script and running it as a local
 * process through an SSHAnalysisStarter, not by talking to a cluster. The constructor builds the
 * starter from the config, falling back to default script and install directory values. Callers
 * must call init before createJobTemplate, and runJob before wait. runJob stores its process in a
 * field and wait blocks on it, so only the most recently started job can be waited on. Most other
 * Session methods do nothing or return null, 0 or false.
 */
package com.taldetec.ngs.server.ver;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.ggf.drmaa.DrmaaException;
import org.ggf.drmaa.JobInfo;
import org.ggf.drmaa.JobTemplate;
import org.ggf.drmaa.Session;
import org.ggf.drmaa.Version;
import org.springframework.dao.DataAccessResourceFailureException;

public class SshDrmaaSession implements Session {

	/**
	 * Template id counter; it starts at 1 and each createJobTemplate call uses it and then
	 * increments it.
	 */
	private int nextId = 1;
	/**
	 * Default install directory, replaced in the constructor when the config supplies a non-null
	 * one.
	 */
	private String installDir = "/share/apps/IR/ionreporter40";
	private int status;
	private boolean initialized;
	/**
	 * Process started by the latest runJob call; wait reads it, and each new runJob overwrites it.
	 */
	private Process p;
	private SSHAnalysisStarter as;
	private DrmaaConfig config;

	public SshDrmaaSession(DrmaaConfig config) {
		this.config = config;
		String script = config.getRemoteScriptName();
		// A config without a remote script name falls back to the starter's NORMAL_SCRIPT.
		if (script == null) {
			script = SSHAnalysisStarter.NORMAL_SCRIPT;
		}
		String host = config.getHost();
		if (config.getInstallDir() != null) {
			installDir = config.getInstallDir();
		}
		as = new SSHAnalysisStarter(host, installDir, script, config == null ? null : config.getOutputCapture());
	}

	@Override
	public void control(String jobId, int action) throws DrmaaException {
	}

	@Override
	public JobTemplate createJobTemplate() throws DrmaaException {
		// Templates are refused until init has set the flag; init is the only place that sets it.
		if (!initialized) {
			throw new DrmaaException() {
				public String getMessage() {
					return "Session not initialized";
				}
			};
		}
		// Each template takes the next sequential id, plus a remote command the starter builds
		// from the config's working directory.
		return new SshDrmaaJobTemplate(this, nextId++, as.remoteCommand(config.getWorkingDir()));
	}

	@Override
	public void deleteJobTemplate(JobTemplate jobTemplate) throws DrmaaException {
	}

	@Override
	public void exit() throws DrmaaException {
		toString();
	}

	@Override
	public String getContact() {
		return null;
	}

	@Override
	public String getDrmSystem() {
		return null;
	}

	@Override
	public String getDrmaaImplementation() {
		return null;
	}

	@Override
	public int getJobProgramStatus(String jobId) throws DrmaaException {
		return 0;
	}

	@Override
	public Version getVersion() {
		return null;
	}

	@Override
	public void init(String contact) throws DrmaaException {
		// The contact string is ignored; init only sets the flag that createJobTemplate checks.
		initialized = true;
	}

	@Override
	public List runBulkJobs(JobTemplate template, int start, int end, int increment) throws DrmaaException {
		return null;
	}

	@Override
	public String runJob(JobTemplate job) throws DrmaaException {
		try {
			// Relative path, so the script is written to the JVM's current directory and later run
			// from there as "./startRemoteAnalysis.sh".
			File script = new File("startRemoteAnalysis.sh");
			// The template keeps no working directory; the starter has put the analysis data file
			// into the config's working directory when no input path names one.
			File destination = new File(config.getWorkingDir());
			String dataPath = job.getInputPath();
			if (dataPath == null) {
				// For example, a working directory of /tmp/run gives /tmp/run/AnalysisData.json.
				dataPath = new File(destination, "AnalysisData.json").getPath();
			}
			// The template's command replaces the starter's, so createRunScript builds its lines
			// from the command this job carries.
			as.setRemoteCommand(job.getRemoteCommand());
			List<String> commands = as.createRunScript(new File(dataPath), destination);
			as.writeScript(script, commands);
			// Grants execute permission to all users, which the exec call below needs to run the
			// script by its path.
			script.setExecutable(true, false);
			p = Runtime.getRuntime().exec("./" + script.getPath());
			// Output capture is attached only after the process has started.
			as.captureOutputs(p);
		} catch (Exception e) {
			// Every failure is rethrown as an unchecked Spring exception, so callers never get a
			// DrmaaException from this method.
			throw new DataAccessResourceFailureException("OOPS!", e);
		}
		// The returned job id is the template's job name, not its numeric template id.
		return job.getJobName();
	}

	@Override
	public void synchronize(List jobIds, long timeout, boolean dispose) throws DrmaaException {
	}

	@Override
	public JobInfo wait(final String jobId, long seconds) throws DrmaaException {
		try {
			// Blocks until the last started process ends; the jobId and the seconds timeout do not
			// affect which process is awaited or for how long.
			p.waitFor();
		} catch (InterruptedException e1) {
			// Restores the interrupt flag before signalling the interruption as a DrmaaException.
			Thread.currentThread().interrupt();
			throw new DrmaaException() {
				public String getMessage() {
					return "Interrupted while waiting for job";
				}
			};
		}
		status = p.exitValue();
		// Copied into a final local so the anonymous JobInfo keeps this call's value even after a
		// later wait overwrites the status field.
		final int exitStatus = status;
		return new JobInfo() {

			@Override
			public int getExitStatus() throws DrmaaException {
				// Holds the status captured by this wait call.
				return exitStatus;
			}

			@Override
			public String getJobId() throws DrmaaException {
				return jobId;
			}

			@Override
			public Map getResourceUsage() throws DrmaaException {
				return null;
			}

			@Override
			public String getTerminatingSignal() throws DrmaaException {
				return null;
			}

			@Override
			public boolean hasCoreDump() throws DrmaaException {
				return false;
			}

			@Override
			public boolean hasExited() throws DrmaaException {
				// Always true, because the JobInfo is only built after waitFor has returned.
				return true;
			}

			@Override
			public boolean hasSignaled() throws DrmaaException {
				return false;
			}

			@Override
			public boolean wasAborted() throws DrmaaException {
				return false;
			}
		};
	}

}
