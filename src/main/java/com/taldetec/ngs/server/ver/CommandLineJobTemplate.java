/*
 * Holds the settings of one DRMAA job for the command-line session. The working directory comes
 * from DrmaaConfig at construction, and CommandLineSession.createJobTemplate then sets the file
 * transfer mode before handing the template out. Settable attributes are kept in plain fields and
 * read back unchanged by the getters, which CommandLineSession.runJob and fillTemplate use to
 * place and fill the batch script. Attributes the session does not support have setters that
 * discard their argument and getters that return a fixed value, so setting them has no effect.
 */
package com.taldetec.ngs.server.ver;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.ggf.drmaa.DrmaaException;
import org.ggf.drmaa.FileTransferMode;
import org.ggf.drmaa.JobTemplate;
import org.ggf.drmaa.PartialTimestamp;

public class CommandLineJobTemplate implements JobTemplate {
	/**
	 * Submission-state codes; getJobSubmissionState always reports HOLD and setJobSubmissionState
	 * ignores its argument, so this class never reports ACTIVE.
	 */
	static int HOLD = 0;
	static int ACTIVE = 1;
	/**
	 * Created empty, and nothing in this class adds to it, so getAttributeNames returns an empty
	 * set.
	 */
	private Set<String> attributeNames;

	private String remoteCommand;
	private PartialTimestamp startTime;
	private Map<String, String> jobEnvironment;
	private String workingDirectory;
	private String jobName;
	private String inputPath;
	private String outputPath;
	private String errorPath;
	private FileTransferMode transferMode;
	/**
	 * Seconds: 10 * 60 * 60 = 36000, which CommandLineSession.fillTemplate renders as the
	 * wall-time string "10:00:00" unless a caller sets another limit.
	 */
	private long hardRunDurationLimit = 10 * 60 * 60; // 10 hours
	private List<String> args;

	/**
	 * Only the working directory is taken from the config; setWorkingDirectory can still replace
	 * it before the job is run.
	 */
	public CommandLineJobTemplate(DrmaaConfig config) {
		this.workingDirectory = config.getWorkingDir();
		attributeNames = new HashSet<String>();
	}

	@Override
	public List getArgs() {
		return args;
	}

	@Override
	public Set getAttributeNames() {
		return attributeNames;
	}

	/**
	 * Fixed answer: setBlockEmail does not store anything, so email is always reported as blocked.
	 */
	@Override
	public boolean getBlockEmail() {
		return true;
	}

	@Override
	public PartialTimestamp getDeadlineTime() throws DrmaaException {
		return null;
	}

	@Override
	public Set getEmail() throws DrmaaException {
		return null;
	}

	@Override
	public String getErrorPath() {
		return errorPath;
	}

	@Override
	public long getHardRunDurationLimit() {
		return hardRunDurationLimit;
	}

	/**
	 * Fixed at Long.MAX_VALUE because setHardWallclockTimeLimit discards its value; only the
	 * run-duration limit reaches the batch script.
	 */
	@Override
	public long getHardWallclockTimeLimit() {
		return Long.MAX_VALUE;
	}

	@Override
	public String getInputPath() {
		return inputPath;
	}

	@Override
	public String getJobCategory() throws DrmaaException {
		return "NONE";
	}

	@Override
	public Map getJobEnvironment() throws DrmaaException {
		return jobEnvironment;
	}

	@Override
	public String getJobName() {
		return this.jobName;
	}

	@Override
	public int getJobSubmissionState() {
		return HOLD;
	}

	@Override
	public boolean getJoinFiles() throws DrmaaException {
		return false;
	}

	@Override
	public String getNativeSpecification() throws DrmaaException {
		return null;
	}

	@Override
	public String getOutputPath() {
		return this.outputPath;
	}

	@Override
	public String getRemoteCommand() {
		return remoteCommand;
	}

	@Override
	public long getSoftRunDurationLimit() {
		return Long.MAX_VALUE;
	}

	@Override
	public long getSoftWallclockTimeLimit() {
		return Long.MAX_VALUE;
	}

	@Override
	public PartialTimestamp getStartTime() {
		return startTime;
	}

	@Override
	public FileTransferMode getTransferFiles() {
		return transferMode;
	}

	@Override
	public String getWorkingDirectory() {
		return workingDirectory;
	}

	/**
	 * Stores the caller's list itself rather than a copy, so later changes the caller makes to
	 * that list show through getArgs.
	 */
	@Override
	public void setArgs(List arguments) throws DrmaaException {
		args = arguments;
	}

	@Override
	public void setBlockEmail(boolean blockEmail) throws DrmaaException {
		// not implemented
	}

	@Override
	public void setDeadlineTime(PartialTimestamp deadlineTime)
			throws DrmaaException {
		// not implemented
	}

	@Override
	public void setEmail(Set emails) throws DrmaaException {
		// not implemented
	}

	@Override
	public void setErrorPath(String path) throws DrmaaException {
		this.errorPath = path;
	}

	/**
	 * The one time limit that is kept; fillTemplate adds wall-time variables only when this is
	 * greater than 0.
	 */
	@Override
	public void setHardRunDurationLimit(long limit) throws DrmaaException {
		hardRunDurationLimit = limit;

	}

	@Override
	public void setHardWallclockTimeLimit(long limit) throws DrmaaException {
		// not implemented

	}

	@Override
	public void setInputPath(String path) throws DrmaaException {
		this.inputPath = path;

	}

	@Override
	public void setJobCategory(String category) throws DrmaaException {
		// not implemented

	}

	/**
	 * Keeps the caller's map itself, not a copy.
	 */
	@Override
	public void setJobEnvironment(Map environment) throws DrmaaException {
		this.jobEnvironment = environment;

	}

	@Override
	public void setJobName(String name) throws DrmaaException {
		jobName = name;

	}

	@Override
	public void setJobSubmissionState(int state) throws DrmaaException {
		// rejected always setting state "hold"

	}

	@Override
	public void setJoinFiles(boolean join) throws DrmaaException {
		// not implemented

	}

	@Override
	public void setNativeSpecification(String specification)
			throws DrmaaException {
		// not implemented

	}

	@Override
	public void setOutputPath(String path) throws DrmaaException {
		this.outputPath = path;

	}

	/**
	 * Becomes the "command" variable that the cluster template runs.
	 */
	@Override
	public void setRemoteCommand(String command) throws DrmaaException {
		this.remoteCommand = command;

	}

	@Override
	public void setSoftRunDurationLimit(long limit) throws DrmaaException {
		// not implemented
	}

	@Override
	public void setSoftWallclockTimeLimit(long limit) throws DrmaaException {
		// not implemented

	}

	@Override
	public void setStartTime(PartialTimestamp time) throws DrmaaException {
		startTime = time;

	}

	@Override
	public void setTransferFiles(FileTransferMode mode) throws DrmaaException {
		this.transferMode = mode;

	}

	/**
	 * runJob writes script.sh and submit.sh into this directory, and the submit wrapper writes
	 * jobid.dat into it, so two jobs sharing a directory overwrite each other's files.
	 */
	@Override
	public void setWorkingDirectory(String directory) throws DrmaaException {
		workingDirectory = directory;

	}
}
