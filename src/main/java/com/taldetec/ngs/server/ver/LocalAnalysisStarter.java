package com.taldetec.ngs.server.ver;

import com.apldbio.aga.common.utils.DaemonThread;
import com.taldetec.ngs.server.ver.impl.AnalysisData;

import java.io.File;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.transaction.support.TransactionSynchronizationAdapter;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * Starts analyses on this machine. Each analysis runs through the AnalysisRunner on a thread of
 * its own; its job id is a number counted from 1 within this program. A job submitted inside a
 * transaction (the server saves the analysis records in the launch's transaction) starts when that
 * transaction commits, so that its status reports find the analysis; it does not start on a
 * rollback.
 */
public class LocalAnalysisStarter implements AnalysisStarter {

	private static Log log = LogFactory.getLog(LocalAnalysisStarter.class);

	/** Exit status of a job whose run failed before the pipeline script gave one. */
	static final int RUN_FAILED = -1;

	private static final AtomicInteger nextJobId = new AtomicInteger(1);

	private final AnalysisRunner runner;

	private final Map<String, FutureTask<Integer>> jobs = new ConcurrentHashMap<String, FutureTask<Integer>>();

	private LocalAnalysisStarter(AnalysisRunner runner) {
		this.runner = runner;
	}

	public static LocalAnalysisStarter newStarter(AnalysisRunner runner) {
		return new LocalAnalysisStarter(runner);
	}

	@Override
	public String startAnalysis(final AnalysisData data) throws Exception {
		String jobId = String.valueOf(nextJobId.getAndIncrement());
		FutureTask<Integer> job = new FutureTask<Integer>(new Callable<Integer>() {
			@Override
			public Integer call() throws Exception {
				try {
					return runner.run(data);
				} catch (Exception e) {
					// As for a failed grid submission, the analysis is marked "failed".
					if (data.getAnalysisDirPath() != null) {
						AnalysisStatusReporter.updateAnalysisStatus(new File(data.getAnalysisDirPath()), 0, "failed");
					}
					throw e;
				}
			}
		});
		jobs.put(jobId, job);
		final Thread thread = DaemonThread.factory.newThread("analysis-job-" + jobId, job);
		if (TransactionSynchronizationManager.isSynchronizationActive()) {
			final String submitted = jobId;
			TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronizationAdapter() {
				@Override
				public void afterCompletion(int status) {
					if (status == STATUS_COMMITTED) {
						thread.start();
					} else {
						jobs.remove(submitted);
					}
				}
			});
		} else {
			thread.start();
		}
		return jobId;
	}

	/**
	 * Waits for the job to end. Each job id can be asked once.
	 */
	@Override
	public int getExitStatus(String jobId) {
		FutureTask<Integer> job = jobs.remove(jobId);
		try {
			return job.get();
		} catch (InterruptedException e) {
			log.error("Interrupted while waiting for analysis job " + jobId, e);
		} catch (ExecutionException e) {
			log.error("Analysis job " + jobId + " failed", e.getCause());
		}
		return RUN_FAILED;
	}
}
