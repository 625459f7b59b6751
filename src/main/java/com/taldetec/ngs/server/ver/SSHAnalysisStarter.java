/*
 * Runs an analysis on a remote host from a local shell script with two lines. The first line
 * rsyncs a JSON dump of the analysis data to the analysis directory on that host. The second runs
 * the install directory's start script there over ssh, with that directory as its argument.
 * startAnalysis launches the script locally and hands its stdout and stderr to OutputLogger tasks,
 * which log the lines or append them to the caller's list. It keys the Process by its toString as
 * the job id, and getExitStatus looks that id up and waits for the process to end.
 */
package com.taldetec.ngs.server.ver;

import com.apldbio.aga.common.utils.IOUtil;
import com.taldetec.ngs.server.ver.impl.AnalysisData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Starts an analysis by copying its data to a remote host with rsync and
 * running the start script there over ssh.
 */
public class SSHAnalysisStarter implements AnalysisStarter {

	static String NORMAL_SCRIPT = "startAnalysis.sh";
	static String TEST_SCRIPT = "testStartAnalysis.sh";

	private static Log log = LogFactory.getLog(SSHAnalysisStarter.class);

	/**
	 * Drains process streams on one pool shared by all instances. Each task blocks until its
	 * stream ends, and a new thread is started when no idle one is available.
	 */
	private static abstract class OutputLogger {
		protected abstract void logLine(String line);

		public static void shutDown() {
			service.shutdown();
		}

		private static ExecutorService service = Executors.newCachedThreadPool();
		public static void logOutputs(Process p) {
			service.execute(new OutputLogger() {
				@Override
				protected void logLine(String line) {log.info(line);
				}
			}.log(p.getInputStream()));
			service.execute(new OutputLogger() {
				@Override
				protected void logLine(String line) {log.error(line);
				}
			}.log(p.getErrorStream()));
		
		}
		

		/**
		 * Both tasks add to the one list from separate threads, so stdout and stderr lines can
		 * interleave in any order.
		 */
		public static void captureOutputs(Process p, final List<String> lines) {
			service.execute(new OutputLogger() {
				@Override
				protected void logLine(String line) {lines.add(line);
				}
			}.log(p.getInputStream()));
			service.execute(new OutputLogger() {
				@Override
				protected void logLine(String line) {
					lines.add(line);
				}
			}.log(p.getErrorStream()));
		
		}
		
		/**
		 * Returns a task instead of running it, so the caller decides the thread; the task reads
		 * until the process closes that stream.
		 */
		public Runnable log(final InputStream inputStream) {
			return new Runnable() {
				@Override
				public void run() {
					BufferedReader input = new BufferedReader(
							new InputStreamReader(inputStream));
					try {
						String line = null;
						while ((line = input.readLine()) != null) {
							logLine(line);
						}
					} catch (Exception e) {
						log.error(e.getMessage(), e);
					}
				}
			};

		}
	};

	private String address;
	private String installDir;
	private String remoteScriptName = NORMAL_SCRIPT;
	private List<String> capture;
	private Map<String, Process> processes = new HashMap<String, Process>();

	public SSHAnalysisStarter(String address, String installDir) {
		this.address = address;
		this.installDir = installDir;
	}

	public SSHAnalysisStarter(String address, String installDir, String remoteScript,
			List<String> outputs) {
		this(address, installDir);
		remoteScriptName = remoteScript;
		capture = outputs;
	}

	public void setRemoteScriptName(String remoteScriptName) {
		this.remoteScriptName = remoteScriptName;
	}

	public List<String> createRunScript(File file, File destination)
			throws Exception {
		List<String> lines = new ArrayList<String>();
		lines.add(transferData(file, destination));
		// E.g. address h, installDir /opt/x, destination /data/a1 give "rsync -s '<json path>'
		// 'h:/data/a1/'" and "ssh h '/opt/x/bin/startAnalysis.sh '\''/data/a1'\'''", which the
		// remote shell receives as /opt/x/bin/startAnalysis.sh '/data/a1'.
		lines.add(invokeRemoteScript(remoteCommand(destination.getPath())));
		return lines;
	}

	public String remoteCommand(String workingDir) {
		return String.format("%s/bin/%s %s", installDir, remoteScriptName,
				shellQuote(workingDir));
	}

	public String invokeRemoteScript(String remoteCommand) {
		return "ssh " + address + " " + shellQuote(remoteCommand);
	}

	public String transferData(File file, File destination) {
		// The -s option of rsync sends the remote path without letting the remote shell split it.
		String line = String.format("rsync -s %s %s", shellQuote(file.getPath()),
				shellQuote(address + ":" + destination + "/"));
		return line;
	}

	/**
	 * Wraps the value in single quotes and turns each inner quote into '\'' so that one shell pass
	 * restores the exact text; e.g. it's becomes 'it'\''s'.
	 */
	private static String shellQuote(String value) {
		return "'" + value.replace("'", "'\\''") + "'";
	}

	File writeDataFile(AnalysisData data) throws IOException,
			JsonGenerationException, JsonMappingException {
		ObjectMapper jsonMapper = new ObjectMapper();
		String content = jsonMapper.writeValueAsString(data);
		// Every call writes a new file in its own temporary directory.
		File file = new File(Files.createTempDirectory("AnalysisData").toFile(), "AnalysisData.json");
		PrintWriter writer = null;
		try {
			writer = new PrintWriter(new FileWriter(file));
			writer.println(content);
		} finally {
			IOUtil.closeQuietly(writer);
		}
		return file;
	}

	@Override
	public String startAnalysis(AnalysisData data) throws Exception {
		// Each call rewrites this same file in the JVM's current directory and then executes it as
		// "./startRemoteAnalysis.sh".
		File script = new File("startRemoteAnalysis.sh");
		File file = writeDataFile(data);
		File destination = new File(data.getAnalysisDirPath());
		List<String> commands = createRunScript(file, destination);
		writeScript(script, commands);
		// The script must be executable because exec starts it directly rather than through a
		// shell.
		script.setExecutable(true, false);
		Process p = Runtime.getRuntime().exec("./" + script.getPath());
		captureOutputs(p);
		// The Process's toString serves only as a lookup key in processes.
		String jobId = p.toString();
		processes.put(jobId, p);
		return jobId;
	}

	void captureOutputs(Process p) {
		if (capture != null) {
			OutputLogger.captureOutputs(p, capture);
		} else {
			OutputLogger.logOutputs(p);
			
		}
	}

	void writeScript(File script, List<String> commands) throws Exception {
		PrintWriter writer = null;
		try {
			writer = new PrintWriter(new FileWriter(script));
			for (String line : commands) {
				writer.println(line);
			}
		} finally {
			IOUtil.closeQuietly(writer);
		}
	}

	public void shutDownOutputLogger() {
		OutputLogger.shutDown();
	}

	public void setRemoteCommand(String remoteCommand) {
		
	}

	@Override
	public int getExitStatus(String jobId) {
		// The entry is removed, so each job id can be queried once.
		Process p = processes.remove(jobId);
		boolean interrupted = false;
		// waitFor is retried after each interrupt and the flag is restored afterwards, so the exit
		// value is always obtained and the interrupt is kept.
		while (true) {
			try {
				p.waitFor();
				break;
			} catch (InterruptedException e) {
				interrupted = true;
			}
		}
		if (interrupted) {
			Thread.currentThread().interrupt();
		}
		return p.exitValue();
	}
}
