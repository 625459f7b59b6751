/*
 * Stand-in for MyVariant of the variant decision-support library (com.taldetec.ngs.decisionsupport),
 * which no registry serves: a small working replacement written from its callers.
 */
package com.taldetec.ngs.decisionsupport;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * An entry of a variant knowledge base ("my variants"): the variant's locus and genes, the label
 * the organization gave it ("lb"), and where it was seen.
 */
public class MyVariant extends VariantAnnotation {

	static final String LABEL = "lb";

	static final String ID = "id";

	static final String GENES = "genes";

	public MyVariant(String source, Map<String, String> fields) {
		super(source, fields);
	}

	String getVariantId() {
		return (String) get(ID);
	}

	public VariantKnowledgeBase.labelType getLabel() {
		Object label = get(LABEL);
		return label == null ? null : VariantKnowledgeBase.labelType.valueOf(label.toString());
	}

	/** The locus as "chromosome:position". */
	public String getLocus() {
		return get(Variant.KEY_CHROMOSOME) + ":" + get(Variant.KEY_POSITION);
	}

	public List<String> getGenes() {
		return valuesOf(GENES);
	}

	@Override
	public List<String> valuesOf(String key) {
		if (Variant.KEY_GENES.equals(key)) {
			return super.valuesOf(GENES);
		}
		if ("locus".equals(key)) {
			List<String> values = new ArrayList<String>();
			values.add(getLocus());
			return values;
		}
		return super.valuesOf(key);
	}
}
