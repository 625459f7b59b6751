/*
 * Stand-in for a grid engine behind DRMAA (org.ggf.drmaa): one job of the local session (see
 * LocalSessionFactory), run as a local process on this machine.
 */
package localgrid;

import java.io.File;
import java.io.IOException;
import java.lang.ProcessBuilder.Redirect;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.ggf.drmaa.DrmaaException;
import org.ggf.drmaa.JobTemplate;
import org.ggf.drmaa.Session;

/**
 * The job's command line (the remote command followed by its arguments) runs through /bin/sh -c,
 * as a grid engine's job script would run it, in the template's working directory (else the
 * current one) with its environment added. Standard input, output and error come from and go to
 * the template's paths ("[host]:path"; output and error are appended to), else /dev/null; joined
 * files send the errors to the output. The placeholders for the home directory, the working
 * directory and the bulk job index are filled in. The grid's accounting file records the job when
 * it has ended (see LocalGrid).
 */
class LocalJob {

	private static final Logger logger = Logger.getLogger(LocalJob.class);

	private static final String NO_FILE = "/dev/null";

	private final String jobId;
	private final String jobName;
	private final Process process;
	private final long startMillis = System.currentTimeMillis();
	private final CountDownLatch ended = new CountDownLatch(1);
	private volatile String terminatingSignal;
	private volatile LocalJobInfo info;

	LocalJob(String jobId, JobTemplate template, String bulkIndex) throws DrmaaException, IOException {
		this.jobId = jobId;
		this.jobName = template.getJobName();
		this.process = processBuilder(template, bulkIndex).start();
		final long limit = template.getHardRunDurationLimit();
		Thread watcher = new Thread(new Runnable() {
			@Override
			public void run() {
				watch(limit);
			}
		}, "localgrid-job-" + jobId);
		watcher.setDaemon(true);
		watcher.start();
	}

	private static ProcessBuilder processBuilder(JobTemplate template, String bulkIndex) throws DrmaaException {
		String workingDirectory = template.getWorkingDirectory() == null ? System.getProperty("user.dir")
				: fill(template.getWorkingDirectory(), null, bulkIndex);
		File workingDir = new File(workingDirectory);

		StringBuilder command = new StringBuilder(fill(template.getRemoteCommand(), workingDirectory, bulkIndex));
		List args = template.getArgs();
		if (args != null) {
			for (Object arg : args) {
				String value = fill(String.valueOf(arg), workingDirectory, bulkIndex);
				command.append(" '").append(value.replace("'", "'\\''")).append('\'');
			}
		}
		ProcessBuilder builder = new ProcessBuilder("/bin/sh", "-c", command.toString());
		builder.directory(workingDir);
		Map environment = template.getJobEnvironment();
		if (environment != null) {
			for (Object key : environment.keySet()) {
				builder.environment().put(String.valueOf(key), String.valueOf(environment.get(key)));
			}
		}
		builder.redirectInput(file(template.getInputPath(), workingDir, bulkIndex));
		builder.redirectOutput(Redirect.appendTo(file(template.getOutputPath(), workingDir, bulkIndex)));
		if (template.getJoinFiles()) {
			builder.redirectErrorStream(true);
		} else {
			builder.redirectError(Redirect.appendTo(file(template.getErrorPath(), workingDir, bulkIndex)));
		}
		return builder;
	}

	/**
	 * A template path without its optional "host:" part, relative to the working directory.
	 */
	private static File file(String path, File workingDir, String bulkIndex) {
		if (path == null) {
			return new File(NO_FILE);
		}
		File file = new File(fill(path.replaceFirst("^[^/]*:", ""), workingDir.getPath(), bulkIndex));
		return file.isAbsolute() ? file : new File(workingDir, file.getPath());
	}

	private static String fill(String value, String workingDirectory, String bulkIndex) {
		value = value.replace(JobTemplate.HOME_DIRECTORY, System.getProperty("user.home"));
		if (workingDirectory != null) {
			value = value.replace(JobTemplate.WORKING_DIRECTORY, workingDirectory);
		}
		if (bulkIndex != null) {
			value = value.replace(JobTemplate.PARAMETRIC_INDEX, bulkIndex);
		}
		return value;
	}

	/**
	 * Waits for the process, killing it once it has run longer than the limit (seconds, 0 for
	 * none), and records how it ended.
	 */
	private void watch(long limit) {
		int exitStatus;
		while (true) {
			try {
				if (limit > 0 && !process.waitFor(limit, TimeUnit.SECONDS)) {
					terminatingSignal = "SIGKILL";
					process.destroyForcibly();
				}
				exitStatus = process.waitFor();
				break;
			} catch (InterruptedException e) {
				// Nothing interrupts this thread on purpose; keep waiting for the process.
			}
		}
		long seconds = (System.currentTimeMillis() - startMillis) / 1000;
		info = new LocalJobInfo(jobId, exitStatus, terminatingSignal, seconds);
		try {
			LocalGrid.account(jobName, info, startMillis, System.currentTimeMillis());
		} catch (IOException e) {
			logger.error("Job " + jobId + " could not be recorded in the grid's accounting file", e);
		}
		ended.countDown();
	}

	/** Session.TERMINATE: the process gets SIGTERM. */
	void terminate() {
		if (ended.getCount() > 0) {
			terminatingSignal = "SIGTERM";
			process.destroy();
		}
	}

	/**
	 * Waits for the end of the job: timeout in seconds, Session.TIMEOUT_WAIT_FOREVER or
	 * Session.TIMEOUT_NO_WAIT.
	 * 
	 * @return whether the job has ended
	 */
	boolean await(long timeout) throws InterruptedException {
		if (timeout == Session.TIMEOUT_WAIT_FOREVER) {
			ended.await();
			return true;
		}
		return ended.await(timeout, TimeUnit.SECONDS);
	}

	boolean hasEnded() {
		return ended.getCount() == 0;
	}

	/** How the job ended; null while it runs. */
	LocalJobInfo getInfo() {
		return info;
	}

	/** Session.RUNNING, or once ended DONE (it exited) or FAILED (it was killed). */
	int getProgramStatus() {
		if (!hasEnded()) {
			return Session.RUNNING;
		}
		return info.hasSignaled() ? Session.FAILED : Session.DONE;
	}
}
