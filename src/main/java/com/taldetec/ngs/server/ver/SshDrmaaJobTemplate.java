/*
 * A minimal DRMAA JobTemplate that keeps only the remote command and the input path. The
 * constructor stores the command and discards its session and id. The other setters keep nothing,
 * and the other getters return a fixed null, false or zero. So values such as the working
 * directory, output and error paths or the run-time limit read back empty after being set.
 */
package com.taldetec.ngs.server.ver;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.ggf.drmaa.DrmaaException;
import org.ggf.drmaa.FileTransferMode;
import org.ggf.drmaa.JobTemplate;
import org.ggf.drmaa.PartialTimestamp;
import org.ggf.drmaa.Session;

public class SshDrmaaJobTemplate implements JobTemplate {

	SshDrmaaJobTemplate(Session session, int id, String remoteCommand ) {
		this.remoteCommand = remoteCommand;
	}

	public List getArgs() {
		return null;
	}

	public Set getAttributeNames() {
		return null;
	}

	public boolean getBlockEmail() {
		return false;
	}

	public PartialTimestamp getDeadlineTime() throws DrmaaException {
		return null;
	}

	public Set getEmail() throws DrmaaException {
		return null;
	}

	@Override
	public String getErrorPath() {
		return null;
	}

	@Override
	public long getHardRunDurationLimit() {
		return 0;
	}

	public long getHardWallclockTimeLimit() throws DrmaaException {
		return 0;
	}

	/**
	 * Null until setInputPath is called; it is the only setting besides the command that is read
	 * back.
	 */
	private String inputPath;
	@Override
	public String getInputPath() throws DrmaaException {
		return inputPath;
	}

	public String getJobCategory() throws DrmaaException {
		return null;
	}

	public Map getJobEnvironment() throws DrmaaException {
		return null;
	}

	/**
	 * A UUID's text minus its four dashes leaves 32 hex digits; nothing is cached, so two calls on
	 * one template give different names.
	 */
	@Override
	public String getJobName() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	public int getJobSubmissionState() throws DrmaaException {
		return 0;
	}

	public boolean getJoinFiles() throws DrmaaException {
		return false;
	}

	public String getNativeSpecification() throws DrmaaException {
		return null;
	}

	@Override
	public String getOutputPath() {
		return null;
	}

	/**
	 * Set by the constructor and replaced by setRemoteCommand.
	 */
	private String remoteCommand;
	
	@Override
	public String getRemoteCommand() {
		return remoteCommand;
	}

	public long getSoftRunDurationLimit() {
		return 0;
	}

	public long getSoftWallclockTimeLimit() {
		return 0;
	}

	public PartialTimestamp getStartTime() {
		return null;
	}

	public FileTransferMode getTransferFiles() {
		return null;
	}

	/**
	 * Returns null whatever setWorkingDirectory received, since that setter keeps nothing.
	 */
	@Override
	public String getWorkingDirectory() {
		return null;
	}

	public void setArgs(List args) throws DrmaaException {

	}

	public void setBlockEmail(boolean blockEmail) throws DrmaaException {

	}

	public void setDeadlineTime(PartialTimestamp deadlineTime) throws DrmaaException {

	}

	public void setEmail(Set email) throws DrmaaException {

	}

	@Override
	public void setErrorPath(String errorPath) throws DrmaaException {

	}

	@Override
	public void setHardRunDurationLimit(long hardRunDurationLimit) throws DrmaaException {

	}

	public void setHardWallclockTimeLimit(long hardWallclockTimeLimit) throws DrmaaException {

	}

	public void setInputPath(String inputPath) throws DrmaaException {
		this.inputPath = inputPath;
	}

	public void setJobCategory(String jobCategory) throws DrmaaException {

	}

	public void setJobEnvironment(Map jobEnvironment) throws DrmaaException {

	}

	@Override
	public void setJobName(String jobName) throws DrmaaException {

	}

	public void setJobSubmissionState(int jobSubmissionState) throws DrmaaException {

	}

	public void setJoinFiles(boolean joinFiles) throws DrmaaException {

	}

	public void setNativeSpecification(String nativeSpecification) throws DrmaaException {

	}

	@Override
	public void setOutputPath(String outputPath) throws DrmaaException {

	}

	@Override
	public void setRemoteCommand(String remoteCommand) throws DrmaaException {
		this.remoteCommand = remoteCommand;
	}

	public void setSoftRunDurationLimit(long softRunDurationLimit) throws DrmaaException {

	}

	public void setSoftWallclockTimeLimit(long softWallclockTimeLimit) throws DrmaaException {

	}

	public void setStartTime(PartialTimestamp startTime) throws DrmaaException {

	}

	@Override
	public void setTransferFiles(FileTransferMode transferFiles) throws DrmaaException {

	}

	@Override
	public void setWorkingDirectory(String workingDirectory) throws DrmaaException {

	}

}
