/*
 * Part of the stand-in for the Python visualization API: the variant filter it is sent (the
 * parameter "varfilter", a query document in the MongoDB query language that
 * MultiSampleVizServiceImpl makes from a filter chain, with single quotes for double quotes),
 * applied to the variants of the variant store.
 */
package standin.pythonapi;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.taldetec.ngs.decisionsupport.Variant;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A query document: "$and", "$or" and "$nor" over lists of documents, and per key a value (equal
 * to one of the variant's values) or operators "$ne", "$lt", "$lte", "$gt", "$gte", "$in",
 * "$nin" and "$exists". A key names a value of the variant as the variant store reads it
 * ("_id.c", "_id.p", "t", "a.&lt;source&gt;.&lt;field&gt;", INFO and sample fields, ...); "_id"
 * is the variant itself. Numbers compare as numbers, text ignoring case, and chromosomes with or
 * without "chr".
 */
class VariantQuery {

	private final JsonObject query;

	private VariantQuery(JsonObject query) {
		this.query = query;
	}

	/** The query of the text, or one that every variant meets when the text is null or empty. */
	static VariantQuery parse(String text) {
		if (text == null || text.trim().isEmpty()) {
			return new VariantQuery(new JsonObject());
		}
		JsonReader reader = new JsonReader(new StringReader(text));
		reader.setLenient(true);
		JsonElement element = new JsonParser().parse(reader);
		if (!element.isJsonObject()) {
			throw new IllegalArgumentException("The variant filter is not a query document: " + text);
		}
		return new VariantQuery(element.getAsJsonObject());
	}

	boolean matches(Variant variant) {
		return matches(query, variant);
	}

	private static boolean matches(JsonObject document, Variant variant) {
		for (Map.Entry<String, JsonElement> entry : document.entrySet()) {
			String key = entry.getKey();
			JsonElement condition = entry.getValue();
			boolean met;
			if (key.equals("$and") || key.equals("$or") || key.equals("$nor")) {
				int count = 0;
				int size = condition.getAsJsonArray().size();
				for (JsonElement part : condition.getAsJsonArray()) {
					if (matches(part.getAsJsonObject(), variant)) {
						count++;
					}
				}
				met = key.equals("$and") ? count == size : key.equals("$or") ? count > 0 : count == 0;
			} else if (key.startsWith("$")) {
				throw new IllegalArgumentException("Unknown query operator " + key);
			} else {
				met = meets(key, values(key, variant), condition);
			}
			if (!met) {
				return false;
			}
		}
		return true;
	}

	private static List<String> values(String key, Variant variant) {
		if (key.equals("_id")) {
			List<String> id = new ArrayList<String>();
			id.add(variant.getIDAsString());
			return id;
		}
		return variant.valuesOf(key);
	}

	private static boolean meets(String key, List<String> values, JsonElement condition) {
		if (!condition.isJsonObject() || !isOperators(condition.getAsJsonObject())) {
			return anyEquals(key, values, condition);
		}
		for (Map.Entry<String, JsonElement> test : condition.getAsJsonObject().entrySet()) {
			String operator = test.getKey();
			JsonElement operand = test.getValue();
			boolean met;
			if (operator.equals("$exists")) {
				met = operand.getAsBoolean() != values.isEmpty();
			} else if (operator.equals("$ne")) {
				met = !anyEquals(key, values, operand);
			} else if (operator.equals("$in") || operator.equals("$nin")) {
				boolean any = false;
				for (JsonElement wanted : operand.getAsJsonArray()) {
					any = any || anyEquals(key, values, wanted);
				}
				met = operator.equals("$in") == any;
			} else if (operator.equals("$lt") || operator.equals("$lte") || operator.equals("$gt")
					|| operator.equals("$gte")) {
				met = false;
				for (String value : values) {
					Integer order = compare(value, operand);
					if (order != null && (operator.equals("$lt") ? order < 0 : operator.equals("$lte") ? order <= 0
							: operator.equals("$gt") ? order > 0 : order >= 0)) {
						met = true;
					}
				}
			} else {
				throw new IllegalArgumentException("Unknown query operator " + operator);
			}
			if (!met) {
				return false;
			}
		}
		return true;
	}

	private static boolean isOperators(JsonObject condition) {
		for (String key : condition.keySet()) {
			if (!key.startsWith("$")) {
				return false;
			}
		}
		return condition.size() > 0;
	}

	private static boolean anyEquals(String key, List<String> values, JsonElement wanted) {
		if (wanted.isJsonNull()) {
			return values.isEmpty();
		}
		for (String value : values) {
			if (key.equals("_id.c") ? chromosome(value).equalsIgnoreCase(chromosome(wanted.getAsString()))
					: Integer.valueOf(0).equals(compare(value, wanted))) {
				return true;
			}
		}
		return false;
	}

	/** The order of the value against the operand: as numbers when the operand is one, else as text. */
	private static Integer compare(String value, JsonElement operand) {
		if (!operand.isJsonPrimitive()) {
			return null;
		}
		if (operand.getAsJsonPrimitive().isNumber()) {
			try {
				return Double.compare(Double.parseDouble(value.trim()), operand.getAsDouble());
			} catch (NumberFormatException e) {
				return null;
			}
		}
		return Integer.signum(value.compareToIgnoreCase(operand.getAsString()));
	}

	private static String chromosome(String name) {
		return name.regionMatches(true, 0, "chr", 0, 3) ? name.substring(3) : name;
	}
}
