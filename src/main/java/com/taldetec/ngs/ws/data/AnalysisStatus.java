package com.taldetec.ngs.ws.data;

import java.io.Serializable;
import java.util.List;

/**
 * Status of a running analysis as the pipeline reports it: the analysis folder, the process id and
 * its status ("started", "completed", "failed", "cancelled", ...) and the progress of each module.
 * It travels as JSON to /wsVerRest/updateAnalysisStatus and as a JMS object message.
 */
public class AnalysisStatus implements Serializable {

	private static final long serialVersionUID = 1L;

	private String dir;
	private String pid;
	private String pidStatus;
	private List<Module> modules;

	public String getDir() {
		return dir;
	}

	public void setDir(String dir) {
		this.dir = dir;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getPidStatus() {
		return pidStatus;
	}

	public void setPidStatus(String pidStatus) {
		this.pidStatus = pidStatus;
	}

	public List<Module> getModules() {
		return modules;
	}

	public void setModules(List<Module> modules) {
		this.modules = modules;
	}
}
