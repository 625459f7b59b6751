/*
 * Stand-in for FilterConfig of the variant decision-support library (com.taldetec.ngs.decisionsupport),
 * which no registry serves: a small working replacement written from its callers.
 */
package com.taldetec.ngs.decisionsupport;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Filter settings, read from filter.properties in the data folder over the defaults below:
 * names of built-in filters ("NAME_CHR", ...), default ranges ("range.&lt;key&gt;=from,to") and
 * their operators ("rangeop.&lt;key&gt;=IN|NIN").
 */
public class FilterConfig {

	private static Properties defaults() {
		Properties defaults = new Properties();
		defaults.setProperty("NAME_CHR", "Chromosome");
		defaults.setProperty("NAME_HIDDEN", "hdn");
		defaults.setProperty("NAME_TYPE", "VariantType");
		defaults.setProperty("NAME_QUAL", "Quality");
		defaults.setProperty("NAME_DP", "Coverage");
		defaults.setProperty("NAME_AF", "AlleleFrequency");
		defaults.setProperty("NAME_GENES", "genes");
		defaults.setProperty("range.AF", "0,1");
		defaults.setProperty("rangeop.AF", "IN");
		return defaults;
	}

	private static Properties settings() {
		Properties settings = new Properties(defaults());
		File file = new File(Config.getDataRoot(), "filter.properties");
		if (file.isFile()) {
			try {
				InputStream input = new FileInputStream(file);
				try {
					settings.load(input);
				} finally {
					input.close();
				}
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return settings;
	}

	public static String getKeyValue(String name) {
		return settings().getProperty(name);
	}

	/** The default [from, to] range of the key, or null when none is set. */
	public static Object getDefaultRange(String key) {
		String range = settings().getProperty("range." + key);
		if (range == null) {
			return null;
		}
		List<Number> values = new ArrayList<Number>();
		for (String part : range.split(",")) {
			values.add(Double.valueOf(part.trim()));
		}
		return values;
	}

	/** The operator of the default range of the key, or null when none is set. */
	public static SimpleExpression.SimpleOperation getDefaultRangeOperator(String key) {
		String op = settings().getProperty("rangeop." + key);
		return op == null ? null : SimpleExpression.SimpleOperation.valueOf(op.trim());
	}
}
