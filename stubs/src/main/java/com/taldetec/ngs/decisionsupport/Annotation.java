/*
 * Stand-in for Annotation of the variant decision-support library (com.taldetec.ngs.decisionsupport),
 * which no registry serves: a small working replacement written from its callers.
 */
package com.taldetec.ngs.decisionsupport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What one annotation source says about a variant: named fields with text values. In a variome
 * file the fields of source S are the INFO entries "a.S.&lt;field&gt;".
 */
public class Annotation implements Record {

	private final String source;

	private final Map<String, String> fields;

	public Annotation(String source, Map<String, String> fields) {
		this.source = source;
		this.fields = new LinkedHashMap<String, String>(fields);
	}

	/** The name of the annotation source. */
	public String getSource() {
		return source;
	}

	Map<String, String> getFields() {
		return Collections.unmodifiableMap(fields);
	}

	void setField(String name, String value) {
		if (value == null) {
			fields.remove(name);
		} else {
			fields.put(name, value);
		}
	}

	/** The value of the field, or null. */
	public Object get(String field) {
		return fields.get(field);
	}

	@Override
	public List<String> valuesOf(String key) {
		String value = fields.get(key);
		List<String> values = new ArrayList<String>();
		if (value != null) {
			Values.split(value, values);
		}
		return values;
	}

	/** The fields as tab-separated "name=value" pairs, in their order. */
	public String formatTSVString() {
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, String> field : fields.entrySet()) {
			if (text.length() > 0) {
				text.append('\t');
			}
			text.append(field.getKey()).append('=').append(field.getValue());
		}
		return text.toString();
	}

	@Override
	public String toString() {
		return source + fields;
	}
}
