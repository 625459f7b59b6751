/*
 * Stand-in for the sequencer's server that accounts are linked to (called by TSSpecimenServiceImpl
 * and TSSpecimenServiceHelper for the accounts of TSLinkedAccountService): a small working
 * replacement written from its callers that serves the runs kept in a folder on this machine.
 */
package standin.ts;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.log4j.Logger;

import standin.StandInServer;

/**
 * Serves the runs of a folder:
 * <ul>
 * <li>users.properties: the accounts, one "user name=password" a line;</li>
 * <li>runs/&lt;run id&gt;/: the files of a run (its &lt;sample&gt;_rawlib.bam, VCF files,
 * Samples.csv, report.csv) and, if wanted, run.properties: sample_name (default the run id),
 * assay_name (default empty) and created_date (yyyy-MM-dd, default the day the folder last
 * changed).</li>
 * </ul>
 * Requests, as the callers make them:
 * <ul>
 * <li>GET /rundb/api/v1/ir/samples/ with the parameters limit, offset, start_date and end_date
 * (MM-dd-yyyy), username and password: the runs created within the dates, by run id, the page of
 * limit from offset, as {"meta": {limit, offset, total_count}, "objects": [{"sample": {sample_id,
 * sample_name, sample_file (the run's first VCF), assay_name, base_url (/runs/&lt;run id&gt;),
 * created_date}}]}; credentials of no account get 403;</li>
 * <li>GET &lt;base_url&gt;/&lt;file name&gt; with HTTP Basic credentials (without them 401 and a
 * Basic challenge): the run's file, or for CHECKSUM "&lt;md5&gt;  &lt;file name&gt;" a line for
 * each file of the run (run.properties left out).</li>
 * </ul>
 * Each answer goes with its Content-Length, and its head and the start of its body in one write:
 * the caller reads CHECKSUM only while bytes are already there (in.available() &gt; 0).
 */
public class TSStandIn implements Closeable {

	private static final Logger logger = Logger.getLogger(TSStandIn.class);

	private static final String LIST = "/rundb/api/v1/ir/samples/";

	private static final String RUNS = "/runs/";

	private static final String RUN_SETTINGS = "run.properties";

	private static final String CHECKSUM = "CHECKSUM";

	private final File root;

	private final ServerSocket socket;

	private final ExecutorService executor = Executors.newCachedThreadPool();

	private TSStandIn(File root, ServerSocket socket) {
		this.root = root;
		this.socket = socket;
	}

	/** Starts the stand-in on localhost at the port, serving the runs of the folder. */
	public static TSStandIn start(int port, File root) throws IOException {
		final TSStandIn standIn = new TSStandIn(root, new ServerSocket(port, 50, InetAddress.getLoopbackAddress()));
		standIn.executor.execute(standIn::accept);
		logger.info(standIn.getName() + " listening on " + standIn.getUrl() + ", runs served from "
				+ root.getAbsolutePath());
		return standIn;
	}

	public String getName() {
		return "Sequencer's server stand-in";
	}

	public String getUrl() {
		return "http://localhost:" + socket.getLocalPort();
	}

	public void stop() throws IOException {
		socket.close();
		executor.shutdownNow();
	}

	@Override
	public void close() throws IOException {
		stop();
	}

	private void accept() {
		try {
			while (true) {
				Socket connection = socket.accept();
				executor.execute(() -> serve(connection));
			}
		} catch (IOException e) {
			if (!socket.isClosed()) {
				logger.error(getName() + " stopped", e);
			}
		}
	}

	/** Reads one request (request line and headers) and answers it; one request a connection. */
	private void serve(Socket connection) {
		try (Socket open = connection) {
			BufferedReader in = new BufferedReader(new InputStreamReader(open.getInputStream(), StandardCharsets.ISO_8859_1));
			String[] request = String.valueOf(in.readLine()).split(" ");
			String authorization = null;
			for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
				if (line.regionMatches(true, 0, "Authorization:", 0, 14)) {
					authorization = line.substring(14).trim();
				}
			}
			OutputStream out = new BufferedOutputStream(open.getOutputStream(), 1 << 16);
			try {
				answer(request, authorization, out);
			} catch (RuntimeException e) {
				logger.error(getName() + " failed on " + Arrays.toString(request), e);
				send(out, "500 Internal Server Error", String.valueOf(e.getMessage()));
			}
			out.flush();
		} catch (IOException e) {
			logger.error(getName() + " could not answer", e);
		}
	}

	private void answer(String[] request, String authorization, OutputStream out) throws IOException {
		if (request.length < 2 || !"GET".equals(request[0])) {
			send(out, "405 Method Not Allowed", "Only GET is served");
			return;
		}
		int question = request[1].indexOf('?');
		// the callers ask for <url>/<base_url>/CHECKSUM: a path with "//"
		String path = (question < 0 ? request[1] : request[1].substring(0, question)).replaceAll("/+", "/");
		if (path.equals(LIST)) {
			Map<String, String> query = StandInServer.queryParameters(request[1].substring(question + 1));
			if (!known(query.get("username"), query.get("password"))) {
				send(out, "403 Forbidden", "The user name or password is not correct");
			} else {
				reply(out, "200 OK", "application/json", list(query).toString().getBytes(StandardCharsets.UTF_8));
			}
			return;
		}
		String[] names = path.startsWith(RUNS) ? path.substring(RUNS.length()).split("/") : new String[0];
		File run = names.length == 2 && !names[0].startsWith(".") ? new File(new File(root, "runs"), names[0]) : null;
		File file = run == null || names[1].startsWith(".") || names[1].equals(RUN_SETTINGS) ? null : new File(run, names[1]);
		if (file != null && StandInServer.basicUser(authorization, new File(root, "users.properties")) == null) {
			reply(out, "401 Unauthorized", "text/plain", new byte[0], "WWW-Authenticate: Basic realm=\"runs\"");
		} else if (file != null && run.isDirectory() && names[1].equals(CHECKSUM)) {
			reply(out, "200 OK", "text/plain", checksums(run));
		} else if (file != null && file.isFile()) {
			out.write(head("200 OK", "application/octet-stream", file.length()));
			Files.copy(file.toPath(), out);
		} else {
			send(out, "404 Not Found", "No such file: " + path);
		}
	}

	/** The page of the runs created within the dates asked for. */
	private JsonObject list(Map<String, String> query) throws IOException {
		DateTimeFormatter asked = DateTimeFormatter.ofPattern("MM-dd-yyyy");
		LocalDate start = query.containsKey("start_date") ? LocalDate.parse(query.get("start_date"), asked) : LocalDate.MIN;
		LocalDate end = query.containsKey("end_date") ? LocalDate.parse(query.get("end_date"), asked) : LocalDate.MAX;
		JsonArray found = new JsonArray();
		for (File run : files(new File(root, "runs"))) {
			Properties settings = StandInServer.properties(new File(run, RUN_SETTINGS));
			String created = settings.getProperty("created_date",
					Instant.ofEpochMilli(run.lastModified()).atZone(ZoneId.systemDefault()).toLocalDate().toString());
			if (!run.isDirectory() || LocalDate.parse(created).isBefore(start) || LocalDate.parse(created).isAfter(end)) {
				continue;
			}
			String vcf = "";
			for (File file : files(run)) {
				vcf = vcf.isEmpty() && file.getName().endsWith(".vcf") ? file.getName() : vcf;
			}
			JsonObject sample = new JsonObject();
			sample.addProperty("sample_id", run.getName());
			sample.addProperty("sample_name", settings.getProperty("sample_name", run.getName()));
			sample.addProperty("sample_file", vcf);
			sample.addProperty("assay_name", settings.getProperty("assay_name", ""));
			sample.addProperty("base_url", RUNS + run.getName());
			sample.addProperty("created_date", created);
			JsonObject object = new JsonObject();
			object.add("sample", sample);
			found.add(object);
		}
		int offset = Math.min(Integer.parseInt(query.getOrDefault("offset", "0")), found.size());
		int limit = Integer.parseInt(query.getOrDefault("limit", String.valueOf(found.size())));
		JsonArray objects = new JsonArray();
		for (int i = offset; i < found.size() && i < offset + limit; i++) {
			objects.add(found.get(i));
		}
		JsonObject meta = new JsonObject();
		meta.addProperty("limit", limit);
		meta.addProperty("offset", offset);
		meta.addProperty("total_count", found.size());
		JsonObject page = new JsonObject();
		page.add("meta", meta);
		page.add("objects", objects);
		return page;
	}

	/** "<md5>  <file name>" a line for each file of the run. */
	private static byte[] checksums(File run) throws IOException {
		StringBuilder lines = new StringBuilder();
		for (File file : files(run)) {
			if (file.isFile() && !file.getName().equals(RUN_SETTINGS) && !file.getName().equals(CHECKSUM)) {
				try (InputStream in = new FileInputStream(file)) {
					lines.append(DigestUtils.md5Hex(in)).append("  ").append(file.getName()).append('\n');
				}
			}
		}
		return lines.toString().getBytes(StandardCharsets.UTF_8);
	}

	/** Whether users.properties holds the account with that password. */
	private boolean known(String user, String password) throws IOException {
		return StandInServer.knownUser(new File(root, "users.properties"), user, password);
	}

	/** The entries of the folder by name, none starting with ".". */
	private static File[] files(File folder) {
		File[] found = folder.listFiles((dir, name) -> !name.startsWith("."));
		if (found == null) {
			return new File[0];
		}
		Arrays.sort(found);
		return found;
	}

	private static void send(OutputStream out, String status, String text) throws IOException {
		reply(out, status, "text/plain", text.getBytes(StandardCharsets.UTF_8));
	}

	/** The head and the body, into the connection's buffer that is written out at the end. */
	private static void reply(OutputStream out, String status, String type, byte[] body, String... headers)
			throws IOException {
		out.write(head(status, type, body.length, headers));
		out.write(body);
	}

	private static byte[] head(String status, String type, long length, String... headers) {
		StringBuilder head = new StringBuilder("HTTP/1.1 ").append(status).append("\r\nContent-Type: ").append(type)
				.append("\r\nContent-Length: ").append(length).append("\r\nConnection: close\r\n");
		for (String header : headers) {
			head.append(header).append("\r\n");
		}
		return head.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1);
	}
}
