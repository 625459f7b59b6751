/*
 * Stand-in for a grid engine behind DRMAA (org.ggf.drmaa, whose Debian package libdrmaa1.0-java
 * binds Grid Engine): a DRMAA session that runs each job's command as a local process on this
 * machine and reports its exit status (see LocalSessionFactory).
 */
package localgrid;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.ggf.drmaa.AlreadyActiveSessionException;
import org.ggf.drmaa.DeniedByDrmException;
import org.ggf.drmaa.DrmCommunicationException;
import org.ggf.drmaa.DrmaaException;
import org.ggf.drmaa.ExitTimeoutException;
import org.ggf.drmaa.InternalException;
import org.ggf.drmaa.InvalidJobException;
import org.ggf.drmaa.InvalidJobTemplateException;
import org.ggf.drmaa.JobInfo;
import org.ggf.drmaa.JobTemplate;
import org.ggf.drmaa.NoActiveSessionException;
import org.ggf.drmaa.Session;
import org.ggf.drmaa.Version;

/**
 * Jobs get the ids 1, 2, ... in the order they are run, and start at once. A job stays known to
 * the session until wait has reported it (or synchronize disposed of it). Of the controls only
 * TERMINATE is offered: local processes are not held, released, suspended or resumed. While the
 * grid is stopped (see LocalGrid) no session starts, as none reaches a grid engine that is down.
 */
public class LocalSession implements Session {

	private boolean active;
	private int lastJobId;
	private final Map<String, LocalJob> jobs = new LinkedHashMap<String, LocalJob>();

	@Override
	public synchronized void init(String contact) throws DrmaaException {
		if (active) {
			throw new AlreadyActiveSessionException("The session is already active");
		}
		if (LocalGrid.isStopped()) {
			throw new DrmCommunicationException("The grid engine is stopped (" + LocalGrid.folder() + ")");
		}
		active = true;
	}

	/** Ends the session; jobs still running go on. */
	@Override
	public synchronized void exit() throws DrmaaException {
		checkActive();
		active = false;
	}

	@Override
	public synchronized JobTemplate createJobTemplate() throws DrmaaException {
		checkActive();
		return new LocalJobTemplate();
	}

	/** A template holds nothing of the session's, so there is nothing to free. */
	@Override
	public synchronized void deleteJobTemplate(JobTemplate jobTemplate) throws DrmaaException {
		checkActive();
		if (!(jobTemplate instanceof LocalJobTemplate)) {
			throw new InvalidJobTemplateException("Not a template of this session");
		}
	}

	@Override
	public synchronized String runJob(JobTemplate jobTemplate) throws DrmaaException {
		return start(jobTemplate, null);
	}

	/** One job for each index from start to end by incr, the index filling $drmaa_incr_ph$. */
	@Override
	public synchronized List runBulkJobs(JobTemplate jobTemplate, int start, int end, int incr)
			throws DrmaaException {
		List<String> jobIds = new ArrayList<String>();
		for (int index = start; index <= end; index += incr) {
			jobIds.add(start(jobTemplate, String.valueOf(index)));
		}
		return jobIds;
	}

	private String start(JobTemplate jobTemplate, String bulkIndex) throws DrmaaException {
		checkActive();
		if (jobTemplate == null || jobTemplate.getRemoteCommand() == null) {
			throw new InvalidJobTemplateException("The template has no remote command");
		}
		String jobId = String.valueOf(++lastJobId);
		try {
			jobs.put(jobId, new LocalJob(jobId, jobTemplate, bulkIndex));
		} catch (IOException e) {
			throw new DeniedByDrmException("Job " + jobId + " could not start: " + e.getMessage());
		}
		return jobId;
	}

	@Override
	public synchronized void control(String jobId, int action) throws DrmaaException {
		checkActive();
		if (action != TERMINATE) {
			throw new DeniedByDrmException("Local jobs can only be terminated");
		}
		for (LocalJob job : select(jobId)) {
			job.terminate();
		}
	}

	@Override
	public void synchronize(List jobIds, long timeout, boolean dispose) throws DrmaaException {
		long deadline = System.currentTimeMillis() + timeout * 1000;
		List<LocalJob> selected = new ArrayList<LocalJob>();
		synchronized (this) {
			checkActive();
			for (Object jobId : jobIds) {
				selected.addAll(select(String.valueOf(jobId)));
			}
		}
		for (LocalJob job : selected) {
			long left = timeout == TIMEOUT_WAIT_FOREVER ? TIMEOUT_WAIT_FOREVER
					: Math.max(0, (deadline - System.currentTimeMillis()) / 1000);
			if (!await(job, left)) {
				throw new ExitTimeoutException("The jobs did not end in " + timeout + " seconds");
			}
		}
		if (dispose) {
			synchronized (this) {
				jobs.values().removeAll(selected);
			}
		}
	}

	/**
	 * Waits for the job (or any job of the session, JOB_IDS_SESSION_ANY) to end and reports it;
	 * the job is then forgotten.
	 */
	@Override
	public JobInfo wait(String jobId, long timeout) throws DrmaaException {
		long deadline = System.currentTimeMillis() + timeout * 1000;
		while (true) {
			List<LocalJob> selected;
			synchronized (this) {
				checkActive();
				selected = select(jobId);
				for (LocalJob job : selected) {
					if (job.hasEnded()) {
						jobs.values().remove(job);
						return job.getInfo();
					}
				}
			}
			if (JOB_IDS_SESSION_ANY.equals(jobId)) {
				// Look at all jobs again shortly, or give up at the deadline.
				if (timeout != TIMEOUT_WAIT_FOREVER && System.currentTimeMillis() >= deadline) {
					throw new ExitTimeoutException("No job ended in " + timeout + " seconds");
				}
				sleep();
			} else {
				long left = timeout == TIMEOUT_WAIT_FOREVER ? TIMEOUT_WAIT_FOREVER
						: Math.max(0, (deadline - System.currentTimeMillis()) / 1000);
				if (!await(selected.get(0), left)) {
					throw new ExitTimeoutException("Job " + jobId + " did not end in " + timeout + " seconds");
				}
			}
		}
	}

	@Override
	public synchronized int getJobProgramStatus(String jobId) throws DrmaaException {
		checkActive();
		return select(jobId).get(0).getProgramStatus();
	}

	@Override
	public String getContact() {
		return "localhost";
	}

	@Override
	public Version getVersion() {
		return new Version(1, 0);
	}

	@Override
	public String getDrmSystem() {
		return "local processes";
	}

	@Override
	public String getDrmaaImplementation() {
		return "localgrid";
	}

	private void checkActive() throws NoActiveSessionException {
		if (!active) {
			throw new NoActiveSessionException("The session is not active");
		}
	}

	/** The job, or all jobs of the session for JOB_IDS_SESSION_ALL and JOB_IDS_SESSION_ANY. */
	private List<LocalJob> select(String jobId) throws InvalidJobException {
		List<LocalJob> selected = new ArrayList<LocalJob>();
		if (JOB_IDS_SESSION_ALL.equals(jobId) || JOB_IDS_SESSION_ANY.equals(jobId)) {
			selected.addAll(jobs.values());
			if (selected.isEmpty() && JOB_IDS_SESSION_ANY.equals(jobId)) {
				throw new InvalidJobException("The session has no jobs");
			}
			return selected;
		}
		LocalJob job = jobs.get(jobId);
		if (job == null) {
			throw new InvalidJobException("No job " + jobId);
		}
		selected.add(job);
		return selected;
	}

	private static boolean await(LocalJob job, long timeout) throws InternalException {
		try {
			return job.await(timeout);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new InternalException("Interrupted while waiting for job");
		}
	}

	private static void sleep() throws InternalException {
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new InternalException("Interrupted while waiting for a job");
		}
	}
}
