/*
 * Stand-in for VariomeSearch of the variant decision-support library (com.taldetec.ngs.decisionsupport),
 * which no registry serves: a small working replacement written from its callers.
 */
package com.taldetec.ngs.decisionsupport;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns the text users search variants with into a filter. The text holds terms separated by
 * spaces, semicolons or commas (a comma before a digit belongs to a number); a variant passes when it matches any term. A term is a locus
 * ("chr7:55249071", "7:55249000-55250000"), a chromosome ("chrX") or a gene name.
 */
public class VariomeSearch {

	private static final Pattern LOCUS = Pattern.compile("(?i)(?:chr)?([0-9]+|X|Y|M|MT):([0-9,]+)(?:-([0-9,]+))?");

	private static final Pattern CHROMOSOME = Pattern.compile("(?i)chr([0-9]+|X|Y|M|MT)");

	/** The filter for the search text, or null when the text is empty. */
	public static Filter convertToFilter(String searchText) {
		if (searchText == null || searchText.trim().isEmpty()) {
			return null;
		}
		Expression any = null;
		for (String term : searchText.trim().split("[\\s;]+|,(?=[^0-9])")) {
			if (term.isEmpty()) {
				continue;
			}
			Expression condition = condition(term);
			any = any == null ? condition
					: new LogicalExpression("search", LogicalExpression.LogicalOperation.OR, any, condition);
		}
		if (any == null) {
			return null;
		}
		Filter filter = new Filter();
		filter.setName("search");
		filter.setExpression(any);
		return filter;
	}

	private static Expression condition(String term) {
		Matcher locus = LOCUS.matcher(term);
		if (locus.matches()) {
			Expression chromosome = equals(Variant.KEY_CHROMOSOME, locus.group(1));
			long start = Long.parseLong(locus.group(2).replace(",", ""));
			if (locus.group(3) == null) {
				return new LogicalExpression("search", LogicalExpression.LogicalOperation.AND, chromosome,
						new SimpleExpression("search", Variant.KEY_POSITION, ValueType.NUMERIC,
								SimpleExpression.SimpleOperation.EQ, start, true));
			}
			long end = Long.parseLong(locus.group(3).replace(",", ""));
			Expression from = new SimpleExpression("search", Variant.KEY_POSITION, ValueType.NUMERIC,
					SimpleExpression.SimpleOperation.GE, start, true);
			Expression to = new SimpleExpression("search", Variant.KEY_POSITION, ValueType.NUMERIC,
					SimpleExpression.SimpleOperation.LE, end, true);
			return new LogicalExpression("search", LogicalExpression.LogicalOperation.AND, chromosome,
					new LogicalExpression("search", LogicalExpression.LogicalOperation.AND, from, to));
		}
		Matcher chromosome = CHROMOSOME.matcher(term);
		if (chromosome.matches()) {
			return equals(Variant.KEY_CHROMOSOME, chromosome.group(1));
		}
		return equals(Variant.KEY_GENES, term);
	}

	private static SimpleExpression equals(String key, String value) {
		return new SimpleExpression("search", key, ValueType.TEXT, SimpleExpression.SimpleOperation.EQ, value, true);
	}
}
