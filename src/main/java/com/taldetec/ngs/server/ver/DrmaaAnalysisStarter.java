/*
 * Submits an analysis as a DRMAA job and later waits for that job's exit status. startAnalysis
 * writes the analysis data into the working directory and fills a job template from the shared
 * DrmaaConfig: job name, start script, run-time limit, and stdout and stderr log paths. It then
 * runs the template through the config's session. On failure it deletes the template, marks the
 * analysis as failed and rethrows. getExitStatus blocks on the same session until the job ends.
 */
package com.taldetec.ngs.server.ver;

import com.taldetec.ngs.server.ver.impl.AnalysisData;

import java.io.File;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.ggf.drmaa.DrmaaException;
import org.ggf.drmaa.JobInfo;
import org.ggf.drmaa.JobTemplate;
import org.ggf.drmaa.Session;

public class DrmaaAnalysisStarter implements AnalysisStarter {
	private static Log log = LogFactory
			.getLog(DrmaaAnalysisStarter.class);

	private final DrmaaConfig config;

	public DrmaaAnalysisStarter(DrmaaConfig config) {
		this.config = config;
	}

	@Override
	public String startAnalysis(AnalysisData data) throws Exception {	
		config.setWorkingDir(data.getAnalysisDirPath());
		Session session = null;
		JobTemplate jt = null;
		try {
			session = config.getSession();
			jt = session.createJobTemplate();
			String wd = data.getAnalysisDirPath();
			// The log directory sits beside the analysis directory, and each log is named after
			// the analysis directory; e.g. wd /data/a1 gives
			// /data/__drmaa_job_log_files__/a1_stdout.log and a1_stderr.log.
			File pathForOutAndErrorLogFile = new File( new File(wd).getParentFile(), "__drmaa_job_log_files__" );
			pathForOutAndErrorLogFile.mkdirs();
			
			
			File fwd = new File(wd);
			fwd.mkdirs();
			data.toFile(fwd);
			jt.setJobName(config.getNextJobName());
			jt.setWorkingDirectory(wd);
			jt.setOutputPath( new File(pathForOutAndErrorLogFile,  fwd.getName() + "_stdout.log").getPath()  );
			
			String installDir = config.getInstallDir();
			log.debug("Install directory");log.debug(installDir);
			// The install directory is used twice, as the script location and as its only
			// argument; e.g. installDir /opt/x and script run.sh give "/opt/x/bin/run.sh /opt/x".
			String command = String.format(
					"%s/bin/%s %s", installDir, config.getRemoteScriptName(), installDir);
			
			jt.setErrorPath( new File(pathForOutAndErrorLogFile,  fwd.getName() + "_stderr.log").getPath()  );
			
			jt.setRemoteCommand(command);
			jt.setHardRunDurationLimit(config.getHardRuntimeDurationLimit());
			
			File tmp = new File("/tmp", jt.getJobName());
			tmp.mkdirs();
			
			// The template is deleted only after runJob has returned the job id, because the
			// session needs it until the job is submitted.
			String jobid = session.runJob(jt);
			session.deleteJobTemplate(jt);
			return jobid;
		} catch (Exception e){
			if (jt != null) {
				session.deleteJobTemplate(jt);
			}
			if (data!=null) {
				File analysisDir = new File(data.getAnalysisDirPath());
				AnalysisStatusReporter.updateAnalysisStatus(analysisDir, 0, "failed");
			}
			throw e;
			
		}
	}

	@Override
	public int getExitStatus(String jobId) {
		JobInfo jobinfo = null;
		try {
			jobinfo = config.getSession().wait(jobId,
					config.getHardRuntimeDurationLimit());
		} catch (DrmaaException e1) {
			e1.printStackTrace();
		}
		// Two sentinel values: -5 means the wait threw and no job info exists, and -7 below means
		// the info was there but its exit status could not be read.
		if (jobinfo==null) {
			return -5;
		}
		try {
			return jobinfo.getExitStatus();
		} catch (DrmaaException e) {
			e.printStackTrace();
		}
		return -7;
	}


	
}
