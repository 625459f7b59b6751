/*
 * Stand-in for SemanticAnnotationEngine of the variant decision-support library
 * (com.taldetec.ngs.decisionsupport), which no registry serves: a small working replacement
 * written from its callers.
 */
package com.taldetec.ngs.decisionsupport;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Writes descriptive sentences about a variant from its annotations, one per annotation source,
 * by rules: a rule is a text in which "${field}" stands for a field of the source's annotation.
 * The default rules are read from semantic_rules.properties in the data folder ("&lt;source
 * name&gt;=&lt;text&gt;"); a source without a rule is described by its fields.
 */
public class SemanticAnnotationEngine {

	private static final Pattern FIELD = Pattern.compile("\\$\\{([^}]+)\\}");

	private final Properties rules = new Properties();

	public void loadDefaultRules() throws IOException {
		rules.clear();
		File file = new File(Config.getDataRoot(), "semantic_rules.properties");
		if (file.isFile()) {
			InputStream input = new FileInputStream(file);
			try {
				rules.load(input);
			} finally {
				input.close();
			}
		}
	}

	/** A sentence for each annotation source of the variant, by source name. */
	public Map<String, String> generateAnnotationsBySource(Variant variant) {
		Map<String, String> sentences = new LinkedHashMap<String, String>();
		for (Annotation annotation : variant.getAnnotations().values()) {
			String rule = rules.getProperty(annotation.getSource());
			sentences.put(annotation.getSource(), rule == null ? describe(annotation) : apply(rule, annotation));
		}
		return sentences;
	}

	private static String apply(String rule, Annotation annotation) {
		Matcher matcher = FIELD.matcher(rule);
		StringBuffer text = new StringBuffer();
		while (matcher.find()) {
			Object value = annotation.get(matcher.group(1));
			matcher.appendReplacement(text, Matcher.quoteReplacement(value == null ? "" : value.toString()));
		}
		matcher.appendTail(text);
		return text.toString();
	}

	private static String describe(Annotation annotation) {
		StringBuilder text = new StringBuilder(annotation.getSource()).append(':');
		String separator = " ";
		for (Map.Entry<String, String> field : annotation.getFields().entrySet()) {
			text.append(separator).append(field.getKey()).append(' ').append(field.getValue());
			separator = ", ";
		}
		return text.toString();
	}
}
