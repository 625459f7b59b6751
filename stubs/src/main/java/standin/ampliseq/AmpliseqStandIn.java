/*
 * Stand-in for the Ampliseq panel design web service (called by AmpliseqWebServiceClient for
 * AmpliseqServiceImpl): a small working replacement written from its callers that serves panel
 * designs kept in a folder on this machine.
 */
package standin.ampliseq;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.log4j.Logger;

import standin.StandInServer;

/**
 * Serves the panel designs of a folder:
 * <ul>
 * <li>users.properties: the accounts, one "user name=password" a line; every request must carry
 * one of them as HTTP Basic credentials, else it gets 401;</li>
 * <li>fixed/&lt;panel id&gt;/: a fixed panel, open to every account;</li>
 * <li>custom/&lt;user name&gt;/&lt;design id&gt;/&lt;solution id&gt;/: a solution of a custom design
 * of that account.</li>
 * </ul>
 * A panel folder holds the files its download zip is made of: plan.json and the BED files it
 * names. The lists are made from the panels' plan.json: design_name, description,
 * request_id_and_solution_ordering_id (the solution's name, default the folder name), pipeline and
 * genome. The request paths are those of the settings the client reads
 * (ampliseq.services.list.custom.panels.webservice.url and the others of version.properties).
 */
public class AmpliseqStandIn implements HttpHandler {

	private static final Logger logger = Logger.getLogger(AmpliseqStandIn.class);

	private static final String PLAN = "plan.json";

	private final File root;

	private final String customListPath;

	private final String fixedListPath;

	private final Pattern customZipPath;

	private final Pattern fixedZipPath;

	AmpliseqStandIn(File root, Properties settings) {
		this.root = root;
		customListPath = settings.getProperty("ampliseq.services.list.custom.panels.webservice.url", "/ws/design/list");
		fixedListPath = settings.getProperty("ampliseq.services.list.fixed.panels.webservice.url",
				"/ws/tmpldesign/list/active");
		customZipPath = pattern(settings.getProperty("ampliseq.services.import.custom.panels.solution.webservice.url",
				"/ws/design/%s/solutions/%s/download/results"));
		fixedZipPath = pattern(settings.getProperty("ampliseq.services.import.fixed.panels.webservice.url",
				"/ws/tmpldesign/%s/download/results"));
	}

	/**
	 * Starts the stand-in on localhost at the port, serving the panels of the folder, with the
	 * request paths of the settings (version.properties).
	 */
	public static StandInServer start(int port, File root, Properties settings) throws IOException {
		logger.info("Panel designs served from " + root.getAbsolutePath());
		return StandInServer.start("Ampliseq stand-in", port, new AmpliseqStandIn(root, settings));
	}

	/** A path template with %s slots as a pattern that takes one path segment for each. */
	private static Pattern pattern(String template) {
		String[] parts = template.split("%s", -1);
		StringBuilder regex = new StringBuilder();
		for (int i = 0; i < parts.length; i++) {
			if (i > 0) {
				regex.append("([^/]+)");
			}
			regex.append(Pattern.quote(parts[i]));
		}
		return Pattern.compile(regex.toString());
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			if (!"GET".equals(exchange.getRequestMethod())) {
				StandInServer.send(exchange, 405, "text/plain", "Only GET is served");
				return;
			}
			String user = authenticatedUser(exchange);
			if (user == null) {
				StandInServer.send(exchange, 401, "text/plain", "The user name or password is not correct");
				return;
			}
			String path = exchange.getRequestURI().getPath();
			Matcher custom = customZipPath.matcher(path);
			Matcher fixed = fixedZipPath.matcher(path);
			if (path.equals(customListPath)) {
				sendJson(exchange, listCustom(new File(new File(root, "custom"), user)));
			} else if (path.equals(fixedListPath)) {
				sendJson(exchange, listFixed(new File(root, "fixed")));
			} else if (custom.matches()) {
				sendZip(exchange, panel(new File(root, "custom"), user, custom.group(1), custom.group(2)));
			} else if (fixed.matches()) {
				sendZip(exchange, panel(new File(root, "fixed"), fixed.group(1)));
			} else {
				StandInServer.send(exchange, 404, "text/plain", "No such service: " + path);
			}
		} catch (RuntimeException e) {
			logger.error("Ampliseq stand-in failed on " + exchange.getRequestURI(), e);
			StandInServer.send(exchange, 500, "text/plain", String.valueOf(e.getMessage()));
		}
	}

	/** The account of the request's Basic credentials when users.properties holds it, else null. */
	private String authenticatedUser(HttpExchange exchange) throws IOException {
		return StandInServer.basicUser(exchange.getRequestHeaders().getFirst("Authorization"),
				new File(root, "users.properties"));
	}

	/** The panel folder named by the path segments under the folder, or null when there is none. */
	private static File panel(File under, String... names) {
		File folder = under;
		for (String name : names) {
			if (name.isEmpty() || name.equals(".") || name.equals("..") || name.contains("\\")) {
				return null;
			}
			folder = new File(folder, name);
		}
		return new File(folder, PLAN).isFile() ? folder : null;
	}

	private static File[] folders(File folder) {
		File[] found = folder.listFiles();
		if (found == null) {
			return new File[0];
		}
		Arrays.sort(found);
		return found;
	}

	private static JsonObject plan(File panel) throws IOException {
		InputStreamReader reader = new InputStreamReader(new FileInputStream(new File(panel, PLAN)),
				StandardCharsets.UTF_8);
		try {
			return new JsonParser().parse(reader).getAsJsonObject();
		} finally {
			reader.close();
		}
	}

	private static JsonElement field(JsonObject plan, String key) {
		JsonElement value = plan.get(key);
		return value == null ? JsonNull.INSTANCE : value;
	}

	private static String text(JsonObject plan, String key, String otherwise) {
		JsonElement value = plan.get(key);
		return value == null || value.isJsonNull() ? otherwise : value.getAsString();
	}

	/** {"designs": [{id, designName, designDescription, DesignSolutions: [{id, solutionId, designDescription, pipeline, genome}]}]} */
	private static JsonObject listCustom(File userFolder) throws IOException {
		JsonArray designs = new JsonArray();
		for (File design : folders(userFolder)) {
			JsonArray solutions = new JsonArray();
			JsonObject firstPlan = null;
			for (File solution : folders(design)) {
				if (panel(design, solution.getName()) == null) {
					continue;
				}
				JsonObject plan = plan(solution);
				if (firstPlan == null) {
					firstPlan = plan;
				}
				JsonObject entry = new JsonObject();
				entry.addProperty("id", solution.getName());
				entry.addProperty("solutionId", text(plan, "request_id_and_solution_ordering_id", solution.getName()));
				entry.add("designDescription", field(plan, "description"));
				entry.addProperty("pipeline", text(plan, "pipeline", ""));
				entry.addProperty("genome", text(plan, "genome", ""));
				solutions.add(entry);
			}
			if (firstPlan == null) {
				continue;
			}
			JsonObject entry = new JsonObject();
			entry.addProperty("id", design.getName());
			entry.addProperty("designName", text(firstPlan, "design_name", design.getName()));
			entry.add("designDescription", field(firstPlan, "description"));
			entry.add("DesignSolutions", solutions);
			designs.add(entry);
		}
		JsonObject list = new JsonObject();
		list.add("designs", designs);
		return list;
	}

	/** {"designs": [{id, name, description, pipeline, genome}]} */
	private static JsonObject listFixed(File fixedFolder) throws IOException {
		JsonArray designs = new JsonArray();
		for (File panel : folders(fixedFolder)) {
			if (panel(fixedFolder, panel.getName()) == null) {
				continue;
			}
			JsonObject plan = plan(panel);
			JsonObject entry = new JsonObject();
			entry.addProperty("id", panel.getName());
			entry.addProperty("name", text(plan, "design_name", panel.getName()));
			entry.add("description", field(plan, "description"));
			entry.addProperty("pipeline", text(plan, "pipeline", ""));
			entry.addProperty("genome", text(plan, "genome", ""));
			designs.add(entry);
		}
		JsonObject list = new JsonObject();
		list.add("designs", designs);
		return list;
	}

	private static void sendJson(HttpExchange exchange, JsonObject body) throws IOException {
		StandInServer.send(exchange, 200, "application/json", body.toString());
	}

	/** The files of the panel folder as a zip, named by their paths in the folder. */
	private static void sendZip(HttpExchange exchange, File panel) throws IOException {
		if (panel == null) {
			StandInServer.send(exchange, 404, "text/plain", "No such panel: " + exchange.getRequestURI().getPath());
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", "application/zip");
		exchange.sendResponseHeaders(200, 0);
		OutputStream out = exchange.getResponseBody();
		ZipOutputStream zip = new ZipOutputStream(out);
		addFiles(zip, panel, "");
		zip.close();
	}

	private static void addFiles(ZipOutputStream zip, File folder, String prefix) throws IOException {
		for (File file : folders(folder)) {
			if (file.isDirectory()) {
				addFiles(zip, file, prefix + file.getName() + "/");
			} else if (file.isFile()) {
				zip.putNextEntry(new ZipEntry(prefix + file.getName()));
				Files.copy(file.toPath(), zip);
				zip.closeEntry();
			}
		}
	}
}
