/*
 * Stand-in for the Python visualization API (called by MultiSampleVizServiceImpl through
 * PythonAPIClient at <python.server.url>/<module>/<method>): a small working replacement written
 * from its callers that computes its answers from the variomes of the variant store on this
 * machine (the decision-support data folder, see com.taldetec.ngs.decisionsupport.Config).
 */
package standin.pythonapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.taldetec.ngs.decisionsupport.Config;
import com.taldetec.ngs.decisionsupport.Variant;
import com.taldetec.ngs.decisionsupport.VariantIterator;
import com.taldetec.ngs.decisionsupport.Variome;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.log4j.Logger;

import standin.StandInServer;

/**
 * Serves GET /variants/&lt;method&gt; with the parameters the client sends: mongoserver (the
 * variant store to read, which must be the one of this process: Config.get(Config.SERVER)),
 * analysisids and variomeids (comma separated; an analysis stands for its variomes, those named
 * "&lt;sample&gt;_&lt;analysis id&gt;"), varfilter (see VariantQuery) and the method's own
 * parameters. The variants looked at are those of the variomes that pass the filter, hidden ones
 * included. Methods, answering JSON:
 * <ul>
 * <li>counts (parameter "by", a variant value, default "t", the variant type): for each variome
 * its id, sampleId, analysisId, the number of variants ("total"), the number per value of "by"
 * ("counts") and the number without one ("missing");</li>
 * <li>shared: the variomes ("variomes") and, for each set of them that has variants (by id) in
 * common that no other variome has, those variomes and the number of such variants ("areas").</li>
 * </ul>
 */
public class PythonApiStandIn implements HttpHandler {

	private static final Logger logger = Logger.getLogger(PythonApiStandIn.class);

	/**
	 * Starts the stand-in on localhost at the port, reading the variant store that Config names in
	 * this process.
	 */
	public static StandInServer start(int port) throws IOException {
		logger.info("Variant store read: " + Config.get(Config.SERVER));
		return StandInServer.start("Python visualization API stand-in", port, new PythonApiStandIn());
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			if (!"GET".equals(exchange.getRequestMethod())) {
				StandInServer.send(exchange, 405, "text/plain", "Only GET is served");
				return;
			}
			String[] path = exchange.getRequestURI().getPath().replaceAll("^/+", "").split("/");
			if (path.length != 2 || !path[0].equals("variants")
					|| !(path[1].equals("counts") || path[1].equals("shared"))) {
				StandInServer.send(exchange, 404, "text/plain", "No such module and method: "
						+ exchange.getRequestURI().getPath());
				return;
			}
			Map<String, String> parameters = StandInServer.queryParameters(exchange);
			Object server = Config.get(Config.SERVER);
			String wanted = parameters.get("mongoserver");
			if (wanted == null || server == null || !wanted.equals(server.toString())) {
				StandInServer.send(exchange, 400, "text/plain", "Only the variant store " + server
						+ " is served, not " + wanted);
				return;
			}
			List<Variome> variomes = variomes(parameters);
			if (variomes == null) {
				StandInServer.send(exchange, 404, "text/plain", "No such variome: " + parameters.get("variomeids"));
				return;
			}
			VariantQuery query = VariantQuery.parse(parameters.get("varfilter"));
			JsonObject answer = path[1].equals("counts") ? counts(variomes, query, by(parameters))
					: shared(variomes, query);
			StandInServer.send(exchange, 200, "application/json", answer.toString());
		} catch (IllegalArgumentException | JsonParseException | IllegalStateException e) {
			StandInServer.send(exchange, 400, "text/plain", String.valueOf(e.getMessage()));
		} catch (RuntimeException e) {
			logger.error("Python visualization API stand-in failed on " + exchange.getRequestURI(), e);
			StandInServer.send(exchange, 500, "text/plain", String.valueOf(e.getMessage()));
		}
	}

	private static String by(Map<String, String> parameters) {
		String by = parameters.get("by");
		return by == null || by.isEmpty() ? "t" : by;
	}

	private static List<String> ids(String text) {
		List<String> ids = new ArrayList<String>();
		if (text != null) {
			for (String id : text.split(",")) {
				if (!id.trim().isEmpty()) {
					ids.add(id.trim());
				}
			}
		}
		return ids;
	}

	/** The variomes named and those of the analyses named, or null when a named variome is missing. */
	private static List<Variome> variomes(Map<String, String> parameters) {
		Set<Variome> variomes = new LinkedHashSet<Variome>();
		for (String id : ids(parameters.get("variomeids"))) {
			Variome variome = Variome.getVariome(id);
			if (variome == null) {
				return null;
			}
			variomes.add(variome);
		}
		List<String> analyses = ids(parameters.get("analysisids"));
		if (!analyses.isEmpty()) {
			String[] tables = new File(Config.getDataRoot(), "variomes").list();
			if (tables != null) {
				Arrays.sort(tables);
				for (String table : tables) {
					for (String analysis : analyses) {
						if (table.endsWith("_" + analysis)) {
							Variome variome = Variome.getVariome(table);
							if (variome != null && analysis.equals(variome.getAnalysisID())) {
								variomes.add(variome);
							}
						}
					}
				}
			}
		}
		return new ArrayList<Variome>(variomes);
	}

	/** The variants of the variome that meet the query, shown and hidden ones. */
	private static List<Variant> selected(Variome variome, VariantQuery query) {
		List<Variant> selected = new ArrayList<Variant>();
		for (VariantIterator variants : Arrays.asList(variome.filter(null), variome.garbageCollectionIterator(null))) {
			while (variants.hasNext()) {
				Variant variant = variants.next();
				if (query.matches(variant)) {
					selected.add(variant);
				}
			}
		}
		return selected;
	}

	private static JsonObject counts(List<Variome> variomes, VariantQuery query, String by) {
		JsonArray list = new JsonArray();
		for (Variome variome : variomes) {
			List<Variant> selected = selected(variome, query);
			Map<String, Integer> counts = new TreeMap<String, Integer>();
			int missing = 0;
			for (Variant variant : selected) {
				Set<String> values = new LinkedHashSet<String>(variant.valuesOf(by));
				if (values.isEmpty()) {
					missing++;
				}
				for (String value : values) {
					Integer count = counts.get(value);
					counts.put(value, count == null ? 1 : count + 1);
				}
			}
			JsonObject entry = new JsonObject();
			entry.addProperty("id", variome.getTableName());
			entry.addProperty("sampleId", variome.getSampleID());
			entry.addProperty("analysisId", variome.getAnalysisID());
			entry.addProperty("total", selected.size());
			JsonObject byValue = new JsonObject();
			for (Map.Entry<String, Integer> count : counts.entrySet()) {
				byValue.addProperty(count.getKey(), count.getValue());
			}
			entry.add("counts", byValue);
			entry.addProperty("missing", missing);
			list.add(entry);
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("by", by);
		answer.add("variomes", list);
		return answer;
	}

	private static JsonObject shared(List<Variome> variomes, VariantQuery query) {
		Map<String, BitSet> holders = new LinkedHashMap<String, BitSet>();
		for (int i = 0; i < variomes.size(); i++) {
			for (Variant variant : selected(variomes.get(i), query)) {
				String id = variant.getIDAsString();
				BitSet holding = holders.get(id);
				if (holding == null) {
					holding = new BitSet();
					holders.put(id, holding);
				}
				holding.set(i);
			}
		}
		Map<String, Integer> areas = new TreeMap<String, Integer>();
		Map<String, BitSet> sets = new LinkedHashMap<String, BitSet>();
		for (BitSet holding : holders.values()) {
			String key = holding.toString();
			Integer count = areas.get(key);
			areas.put(key, count == null ? 1 : count + 1);
			sets.put(key, holding);
		}
		JsonArray names = new JsonArray();
		for (Variome variome : variomes) {
			names.add(variome.getTableName());
		}
		JsonArray list = new JsonArray();
		for (Map.Entry<String, Integer> area : areas.entrySet()) {
			JsonArray members = new JsonArray();
			BitSet holding = sets.get(area.getKey());
			for (int i = holding.nextSetBit(0); i >= 0; i = holding.nextSetBit(i + 1)) {
				members.add(variomes.get(i).getTableName());
			}
			JsonObject entry = new JsonObject();
			entry.add("variomes", members);
			entry.addProperty("count", area.getValue());
			list.add(entry);
		}
		JsonObject answer = new JsonObject();
		answer.add("variomes", names);
		answer.add("areas", list);
		return answer;
	}
}
