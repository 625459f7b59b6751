/*
 * Stand-in for FilterChain of the variant decision-support library (com.taldetec.ngs.decisionsupport),
 * which no registry serves: a small working replacement written from its callers.
 */
package com.taldetec.ngs.decisionsupport;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Filters applied one after the other: a variant passes the chain when it passes every filter.
 */
public class FilterChain {

	private List<Filter> filters = new ArrayList<Filter>();

	public List<Filter> getFilters() {
		return filters;
	}

	public void setFilters(List<Filter> filters) {
		this.filters = filters == null ? new ArrayList<Filter>() : new ArrayList<Filter>(filters);
	}

	public void addFilter(Filter filter) {
		if (filter != null) {
			filters.add(filter);
		}
	}

	/**
	 * The number of genes of the variome's (shown) variants that pass the first count filters of
	 * the chain.
	 */
	public long getFilterGeneCount(Variome variome, int count) {
		Filter combined = null;
		for (int i = 0; i < count && i < filters.size(); i++) {
			combined = combined == null ? filters.get(i) : combined.getCombinedFilter(filters.get(i));
		}
		Set<String> genes = new LinkedHashSet<String>();
		VariantIterator variants = variome.filter(combined);
		while (variants.hasNext()) {
			genes.addAll(variants.next().getGenes());
		}
		return genes.size();
	}

	/** The chain as JSON text: its filters with their names, kinds and conditions. */
	public String serialize() {
		JsonArray array = new JsonArray();
		for (Filter filter : filters) {
			JsonObject item = new JsonObject();
			item.addProperty("name", filter.getName());
			item.addProperty("type", filter.getType());
			item.addProperty("enabled", filter.getEnabled());
			if (filter.getExpression() != null) {
				item.add("expression", filter.getExpression().describe());
			}
			array.add(item);
		}
		JsonObject chain = new JsonObject();
		chain.add("filters", array);
		return chain.toString();
	}

	/** Replaces the filters of the chain with those of a serialized chain. */
	public void deserialize(String content) {
		List<Filter> read = new ArrayList<Filter>();
		JsonObject chain = JsonParser.parseString(content).getAsJsonObject();
		for (JsonElement element : chain.getAsJsonArray("filters")) {
			JsonObject item = element.getAsJsonObject();
			Filter filter = new Filter();
			filter.setName(SimpleExpression.text(item, "name"));
			filter.setType(SimpleExpression.text(item, "type"));
			filter.setEnabled(item.get("enabled").getAsBoolean());
			if (item.has("expression")) {
				filter.setExpression(Expression.read(item.getAsJsonObject("expression")));
			}
			read.add(filter);
		}
		filters = read;
	}
}
