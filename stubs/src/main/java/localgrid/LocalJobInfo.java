/*
 * Stand-in for a grid engine behind DRMAA (org.ggf.drmaa): what the local session (see
 * LocalSessionFactory) reports about a job that ran as a local process on this machine.
 */
package localgrid;

import java.util.HashMap;
import java.util.Map;

import org.ggf.drmaa.JobInfo;

/**
 * A job either exited (with its exit status) or was killed by the session, through
 * Session.TERMINATE or its hard run duration limit, with the signal named.
 */
public class LocalJobInfo implements JobInfo {

	private final String jobId;
	private final int exitStatus;
	private final String terminatingSignal;
	private final long wallclockSeconds;

	LocalJobInfo(String jobId, int exitStatus, String terminatingSignal, long wallclockSeconds) {
		this.jobId = jobId;
		this.exitStatus = exitStatus;
		this.terminatingSignal = terminatingSignal;
		this.wallclockSeconds = wallclockSeconds;
	}

	@Override
	public String getJobId() {
		return jobId;
	}

	/**
	 * The wall clock time of the job in seconds, under "wallclock".
	 */
	@Override
	public Map getResourceUsage() {
		Map<String, String> usage = new HashMap<String, String>();
		usage.put("wallclock", String.valueOf(wallclockSeconds));
		return usage;
	}

	@Override
	public boolean hasExited() {
		return terminatingSignal == null;
	}

	/**
	 * The process's exit status; for a killed job the shell's 128 plus the signal number.
	 */
	@Override
	public int getExitStatus() {
		return exitStatus;
	}

	@Override
	public boolean hasSignaled() {
		return terminatingSignal != null;
	}

	@Override
	public String getTerminatingSignal() {
		return terminatingSignal;
	}

	@Override
	public boolean hasCoreDump() {
		return false;
	}

	@Override
	public boolean wasAborted() {
		return false;
	}
}
