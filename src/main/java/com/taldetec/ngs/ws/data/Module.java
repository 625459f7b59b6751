package com.taldetec.ngs.ws.data;

import java.io.Serializable;

/**
 * Progress of one pipeline module inside an AnalysisStatus: its name, its status ("not started",
 * "started", "completed", "failed") and the percentage done, 0 when not reported.
 */
public class Module implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String status;
	private int percentage;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public int getPercentage() {
		return percentage;
	}

	public void setPercentage(int percentage) {
		this.percentage = percentage;
	}
}
