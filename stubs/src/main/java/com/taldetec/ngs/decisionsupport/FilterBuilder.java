/*
 * Stand-in for FilterBuilder of the variant decision-support library
 * (com.taldetec.ngs.decisionsupport), which no registry serves: a small working replacement
 * written from its callers.
 */
package com.taldetec.ngs.decisionsupport;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Makes the filters that apply to variomes: those on the variants' own values, and those that
 * each annotation source offers from its data. Every built filter starts disabled: a filter chain
 * enables and sets the ones it uses. Their names are bracketed ("[dbsnp]", "[dbsnp.MAF]").
 */
public class FilterBuilder {

	private static final Pattern INFO_HEADER = Pattern.compile("##INFO=<ID=([^,>]+),.*Type=(Integer|Float)[,>].*");

	private static Filter filter(String type, Expression expression) {
		Filter filter = new Filter();
		filter.setName(expression.getName());
		filter.setType(type);
		filter.setExpression(expression);
		return filter;
	}

	/**
	 * The name of a built filter, in brackets: filter chains find their filters by name, also by
	 * one name containing another, which bracketed names never do.
	 */
	static String name(String name) {
		return "[" + name + "]";
	}

	private static SimpleExpression expression(String name, String source, String key, ValueType type,
			SimpleExpression.SimpleOperation op) {
		SimpleExpression expression = new SimpleExpression(name(name), key, type, op, null, false);
		expression.setSrc(source);
		expression.setEnableIncludeMissingOption(source != null);
		return expression;
	}

	/**
	 * The filters for variomes of the given type annotated by the given sources: variant type,
	 * quality, coverage and (but for aneuploidy) allele frequency, genotype for germline, genetic
	 * disease and unknown (any) variomes; genes and effect for gene models; "in the source" for
	 * variant databases, panels and gene sets; a range for each numeric field of a source's VCF; the
	 * terms of a gene table's second column (ontology terms for ONTOLOGY).
	 */
	public static List<Filter> buildApplicableFilters(List<AnnotationSource> sources, VariomeType variomeType)
			throws IOException {
		List<Filter> filters = new ArrayList<Filter>();
		filters.add(filter("variant", expression(FilterConfig.getKeyValue("NAME_TYPE"), null, Variant.KEY_TYPE,
				ValueType.DICTIONARY, SimpleExpression.SimpleOperation.IN)));
		filters.add(filter("variant", expression(FilterConfig.getKeyValue("NAME_QUAL"), null, "QUAL", ValueType.NUMERIC,
				SimpleExpression.SimpleOperation.IN)));
		filters.add(filter("variant", expression(FilterConfig.getKeyValue("NAME_DP"), null, "DP", ValueType.NUMERIC,
				SimpleExpression.SimpleOperation.IN)));
		if (variomeType != VariomeType.Aneuploidy) {
			filters.add(filter("variant", expression(FilterConfig.getKeyValue("NAME_AF"), null, "AF", ValueType.NUMERIC,
					SimpleExpression.SimpleOperation.IN)));
		}
		if (variomeType == VariomeType.Germline || variomeType == VariomeType.GeneticDisease
				|| variomeType == VariomeType.Unknown) {
			filters.add(filter("variant", expression("Genotype", null, "GT", ValueType.DICTIONARY,
					SimpleExpression.SimpleOperation.IN)));
		}
		boolean geneModels = false;
		for (AnnotationSource source : sources == null ? new ArrayList<AnnotationSource>() : sources) {
			String name = source.getName();
			String type = source.getType().name();
			switch (source.getType()) {
			case GENEMODEL:
				geneModels = true;
				filters.add(filter(type, expression(name + ".effect", name, FilterKey.makeAnnotationKey(name, "func"),
						ValueType.DICTIONARY, SimpleExpression.SimpleOperation.IN)));
				break;
			case GENESET:
			case OMIM:
			case ONTOLOGY:
				List<String[]> rows = source.getDataFile() == null ? new ArrayList<String[]>()
						: AnnotationSource.readTable(source.getDataFile());
				if (!rows.isEmpty() && rows.get(0).length > 1) {
					filters.add(filter(type, expression(name, name, FilterKey.makeAnnotationKey(name, rows.get(0)[1].trim()),
							source.getType() == AnnotationSourceType.ONTOLOGY ? ValueType.ONTOLOGY : ValueType.DICTIONARY,
							SimpleExpression.SimpleOperation.IN)));
				} else {
					filters.add(toggle(source));
				}
				break;
			case FUNCSCORES:
			case LOCUS:
				filters.addAll(ranges(source));
				break;
			case GENEPANEL:
			case PFAM:
				filters.add(toggle(source));
				break;
			default:
				if (!source.format().equals(AnnotationSource.Format.KNOWLEDGE_BASE)) {
					filters.add(toggle(source));
					filters.addAll(ranges(source));
				}
			}
		}
		if (geneModels) {
			SimpleExpression genes = expression(FilterConfig.getKeyValue("NAME_GENES"), null, Variant.KEY_GENES,
					ValueType.DICTIONARY, SimpleExpression.SimpleOperation.IN);
			LogicalExpression group = new LogicalExpression(name(FilterConfig.getKeyValue("NAME_GENES")), true);
			group.setLeft(genes);
			group.setGeneModel(true);
			filters.add(filter(AnnotationSourceType.GENEMODEL.name(), group));
		}
		return filters;
	}

	private static Filter toggle(AnnotationSource source) {
		SimpleExpression expression = expression(source.getName(), source.getName(),
				FilterKey.ANNOTATION_PREFIX + source.getName(), ValueType.TOGGLE, SimpleExpression.SimpleOperation.EQ);
		expression.setValue(ToggleState.ON);
		expression.setAddInNotInOptions(true);
		expression.setEnableIncludeMissingOption(false);
		return filter(source.getType().name(), expression);
	}

	private static List<Filter> ranges(AnnotationSource source) throws IOException {
		List<Filter> filters = new ArrayList<Filter>();
		for (String field : numericFields(source)) {
			filters.add(filter(source.getType().name(), expression(source.getName() + "." + field, source.getName(),
					FilterKey.makeAnnotationKey(source.getName(), field), ValueType.NUMERIC,
					SimpleExpression.SimpleOperation.IN)));
		}
		return filters;
	}

	/** The INFO fields that the header of the source's VCF declares as numbers. */
	private static List<String> numericFields(AnnotationSource source) throws IOException {
		List<String> fields = new ArrayList<String>();
		File data = source.getDataFile();
		if (data == null || source.format() != AnnotationSource.Format.VCF) {
			return fields;
		}
		BufferedReader reader = AnnotationSource.open(data);
		try {
			String line;
			while ((line = reader.readLine()) != null && line.startsWith("#")) {
				Matcher matcher = INFO_HEADER.matcher(line);
				if (matcher.matches()) {
					fields.add(matcher.group(1));
				}
			}
		} finally {
			reader.close();
		}
		return fields;
	}

	/**
	 * The values users can choose from for the expression's key, as found in the data of the
	 * sources: for a number, its [lowest, highest] values; otherwise the distinct values in order
	 * that contain the search text (any case). Null when no source has data for the key.
	 */
	public static List<Object> getCanonicalValueRange(List<AnnotationSource> sources, SimpleExpression expression,
			String searchText) throws IOException {
		String key = expression.getKey();
		List<String> values = new ArrayList<String>();
		if (Variant.KEY_TYPE.equals(key)) {
			for (VariantType type : VariantType.values()) {
				values.add(type.name());
			}
		} else if (Variant.KEY_GENES.equals(key)) {
			for (AnnotationSource source : sources) {
				if (source.getType() == AnnotationSourceType.GENEMODEL) {
					values.addAll(sourceValues(source, "name"));
				}
			}
		} else {
			String sourceName = FilterKey.getSrcName(key);
			String field = FilterKey.getField(key);
			if (sourceName == null || field == null) {
				return null;
			}
			for (AnnotationSource source : sources) {
				if (source.getName().equals(sourceName)) {
					values.addAll(sourceValues(source, field));
				}
			}
		}
		if (values.isEmpty()) {
			return null;
		}
		if (expression.getType() == ValueType.NUMERIC) {
			Double low = null;
			Double high = null;
			for (String value : values) {
				Double number = Values.number(value);
				if (number != null) {
					low = low == null || number < low ? number : low;
					high = high == null || number > high ? number : high;
				}
			}
			if (low == null) {
				return null;
			}
			List<Object> range = new ArrayList<Object>();
			range.add(low);
			range.add(high);
			return range;
		}
		Set<String> distinct = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
		for (String value : values) {
			if (searchText == null || value.toLowerCase().contains(searchText.toLowerCase())) {
				distinct.add(value);
			}
		}
		return new ArrayList<Object>(distinct);
	}

	/** The values of a field in the data of a source. */
	private static List<String> sourceValues(AnnotationSource source, String field) throws IOException {
		List<String> values = new ArrayList<String>();
		File data = source.getDataFile();
		if (data == null) {
			return values;
		}
		AnnotationSource.Format format = source.format();
		if (format == AnnotationSource.Format.GENES) {
			List<String[]> rows = AnnotationSource.readTable(data);
			if (rows.isEmpty()) {
				return values;
			}
			int column = -1;
			for (int c = 0; c < rows.get(0).length; c++) {
				if (rows.get(0)[c].trim().equals(field)) {
					column = c;
				}
			}
			for (int i = 1; i < rows.size() && column >= 0; i++) {
				if (column < rows.get(i).length) {
					Values.split(rows.get(i)[column], values);
				}
			}
			return values;
		}
		BufferedReader reader = AnnotationSource.open(data);
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.isEmpty() || line.startsWith("#") || line.startsWith("track") || line.startsWith("browser")) {
					continue;
				}
				String[] columns = line.split("\t", -1);
				if (format == AnnotationSource.Format.BED) {
					if ("name".equals(field) && columns.length > 3) {
						values.add(columns[3].trim());
					}
				} else if (columns.length >= 8) {
					if ("id".equals(field)) {
						Values.split(columns[2], values);
					}
					for (String entry : columns[7].split(";")) {
						if (entry.startsWith(field + "=")) {
							Values.split(entry.substring(field.length() + 1), values);
						}
					}
				}
			}
		} finally {
			reader.close();
		}
		return values;
	}

	/** The distinct values of the key among the variome's variants; chromosomes come in their order. */
	public static List<Object> getCanonicalValueRange(Variome variome, String key, String searchText) {
		Set<String> distinct = new LinkedHashSet<String>();
		for (Variant variant : variome.allVariants()) {
			for (String value : variant.valuesOf(key)) {
				if (searchText == null || value.toLowerCase().contains(searchText.toLowerCase())) {
					distinct.add(value);
				}
			}
		}
		List<String> values = new ArrayList<String>(distinct);
		if (Variant.KEY_CHROMOSOME.equals(key)) {
			Collections.sort(values, new Comparator<String>() {
				@Override
				public int compare(String a, String b) {
					return Chromosomes.compare(a, b);
				}
			});
		}
		return new ArrayList<Object>(values);
	}

	/**
	 * The filter that finds the variant with the given id map ("c" chromosome, "p" position, "a"
	 * alternate alleles, "r" reference allele).
	 */
	public static Filter getFilterFromVariantId(Map<String, Object> idMap) {
		Map<String, String> keys = new LinkedHashMap<String, String>();
		keys.put("c", Variant.KEY_CHROMOSOME);
		keys.put("p", Variant.KEY_POSITION);
		keys.put("a", Variant.KEY_ALT);
		keys.put("r", Variant.KEY_REF);
		Expression all = null;
		for (Map.Entry<String, Object> part : idMap.entrySet()) {
			String key = keys.containsKey(part.getKey()) ? keys.get(part.getKey()) : "_id." + part.getKey();
			Object value = part.getValue();
			Expression condition = new SimpleExpression("id", key,
					value instanceof Number ? ValueType.NUMERIC : ValueType.TEXT, SimpleExpression.SimpleOperation.EQ,
					Variant.KEY_ALT.equals(key) ? value.toString() : value, true);
			all = all == null ? condition : new LogicalExpression("id", LogicalExpression.LogicalOperation.AND, all, condition);
		}
		Filter filter = new Filter();
		filter.setName("id");
		filter.setExpression(all);
		return filter;
	}

	/** The filter that finds hidden variants. */
	public static Filter getHiddenVariantFilter() {
		Filter filter = new Filter();
		filter.setName(FilterConfig.getKeyValue("NAME_HIDDEN"));
		filter.setExpression(new SimpleExpression(FilterConfig.getKeyValue("NAME_HIDDEN"), Variant.KEY_HIDDEN,
				ValueType.TEXT, SimpleExpression.SimpleOperation.EQ, "true", true));
		return filter;
	}

	/** The filter that lets through exactly what the given one stops (nothing, for no filter). */
	public static Filter negateFilter(Filter filter) {
		Filter negated = new Filter();
		negated.setName(filter == null || filter.getName() == null ? "not" : "not " + filter.getName());
		Expression expression = filter == null || !filter.getEnabled() ? null : filter.getExpression();
		negated.setExpression(new LogicalExpression(negated.getName(), LogicalExpression.LogicalOperation.NOT,
				expression, null));
		return negated;
	}

	/** The filter that keeps fusions and the other RNA variant types. */
	public static Filter getFusionTypesFilter() {
		List<String> types = new ArrayList<String>();
		for (VariantType type : new VariantType[] { VariantType.FUSION, VariantType.RNA_HOTSPOT,
				VariantType.GENE_EXPRESSION, VariantType.EXPR_CONTROL, VariantType.ASSAYS_5P_3P }) {
			types.add(type.name());
		}
		Filter filter = new Filter();
		filter.setName("FusionTypes");
		filter.setExpression(new SimpleExpression("FusionTypes", Variant.KEY_TYPE, ValueType.DICTIONARY,
				SimpleExpression.SimpleOperation.IN, types, true));
		return filter;
	}
}
