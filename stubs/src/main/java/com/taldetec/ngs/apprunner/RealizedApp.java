/*
 * Stand-in for RealizedApp of the plugin runner library (com.taldetec.ngs.apprunner), which no registry
 * serves: a small working replacement written from its callers.
 */
package com.taldetec.ngs.apprunner;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * One run of a plugin for an analysis. It works in the folder plugins/&lt;appId&gt; of the
 * analysis: the plugin's standard output and error go to stdout.txt and stderr.txt, its exit code
 * is kept in exitcode.txt, and the plugin writes its outputs ("name=value" lines, such as
 * linkout=index.html) to outputs.properties.
 */
public class RealizedApp {

	static final String EXIT_CODE_FILE = "exitcode.txt";

	static final String OUTPUTS_FILE = "outputs.properties";

	private final AppMeta appMeta;

	private final File workDir;

	private volatile Process process;

	RealizedApp(AppMeta appMeta, File workDir) {
		this.appMeta = appMeta;
		this.workDir = workDir;
	}

	void setProcess(Process process) {
		this.process = process;
	}

	AppMeta getAppMeta() {
		return appMeta;
	}

	public File getWorkDir() {
		return workDir;
	}

	public File getStdErr() {
		return new File(workDir, "stderr.txt");
	}

	File getStdOut() {
		return new File(workDir, "stdout.txt");
	}

	public boolean isRunning() {
		Process running = process;
		return running != null && running.isAlive();
	}

	/**
	 * The exit code of the finished run, or -1 when the app has not run or is still running.
	 */
	public int getExitCode() {
		if (isRunning()) {
			return -1;
		}
		File file = new File(workDir, EXIT_CODE_FILE);
		if (!file.isFile()) {
			return -1;
		}
		try {
			return Integer.parseInt(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim());
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read " + file, e);
		}
	}

	/**
	 * The outputs the plugin wrote; empty when it wrote none.
	 */
	public Map<String, Object> getOutputs() {
		Map<String, Object> outputs = new LinkedHashMap<String, Object>();
		File file = new File(workDir, OUTPUTS_FILE);
		if (file.isFile()) {
			Properties properties = new Properties();
			try {
				InputStream input = new FileInputStream(file);
				try {
					properties.load(input);
				} finally {
					input.close();
				}
			} catch (IOException e) {
				throw new IllegalStateException("Cannot read " + file, e);
			}
			for (String name : properties.stringPropertyNames()) {
				outputs.put(name, properties.getProperty(name));
			}
		}
		return outputs;
	}
}
