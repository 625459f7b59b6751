/*
 * Stand-in for GenomicAnnotation of the variant decision-support library (com.taldetec.ngs.decisionsupport),
 * which no registry serves: a small working replacement written from its callers.
 */
package com.taldetec.ngs.decisionsupport;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What a gene model (such as refgene or ensgene) says about a variant. A field that covers several
 * transcripts holds one value per transcript, separated by "|", in the order of the "tx" field.
 */
public class GenomicAnnotation extends Annotation {

	public GenomicAnnotation(String source, Map<String, String> fields) {
		super(source, fields);
	}

	public List<TranscriptAnnotation> getTranscripts() {
		Map<String, String[]> columns = new LinkedHashMap<String, String[]>();
		int count = 0;
		for (Map.Entry<String, String> field : getFields().entrySet()) {
			String[] values = field.getValue().split("\\|", -1);
			columns.put(field.getKey(), values);
			if ("tx".equals(field.getKey())) {
				count = values.length;
			}
		}
		if (count == 0 && !columns.isEmpty()) {
			count = 1;
		}
		List<TranscriptAnnotation> transcripts = new ArrayList<TranscriptAnnotation>();
		for (int i = 0; i < count; i++) {
			Map<String, String> fields = new LinkedHashMap<String, String>();
			for (Map.Entry<String, String[]> column : columns.entrySet()) {
				String[] values = column.getValue();
				String value = values.length == count ? values[i] : (values.length == 1 ? values[0] : null);
				if (value != null && !value.trim().isEmpty() && !".".equals(value.trim())) {
					fields.put(column.getKey(), value.trim());
				}
			}
			transcripts.add(new TranscriptAnnotation(getSource(), fields));
		}
		return transcripts;
	}
}
