/*
 * Stand-in for Variant of the variant decision-support library (com.taldetec.ngs.decisionsupport),
 * which no registry serves: a small working replacement written from its callers.
 */
package com.taldetec.ngs.decisionsupport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One variant of a variome: a record of its VCF file (chromosome, position, alleles, INFO and the
 * first sample's FORMAT values) with what the users changed on it (classification, hidden flag,
 * comment selections, annotations added or removed), kept by the variome.
 * <p>
 * Values are read by key: "_id.c", "_id.p", "_id.r" and "_id.a" (chromosome, position, reference
 * and alternate alleles), "locus" ("chromosome:position"), "t" (type), "hdn" (hidden),
 * "a.gene.combined" (genes), "QUAL", "FILTER",
 * "a.&lt;source&gt;.&lt;field&gt;" (annotation fields) and "a.&lt;source&gt;" (annotated by the
 * source at all), FORMAT keys of the sample, then INFO keys.
 */
public class Variant implements Record {

	static final String KEY_CHROMOSOME = "_id.c";

	static final String KEY_POSITION = "_id.p";

	static final String KEY_REF = "_id.r";

	static final String KEY_ALT = "_id.a";

	static final String KEY_TYPE = "t";

	static final String KEY_HIDDEN = "hdn";

	static final String KEY_GENES = "a.gene.combined";

	static final String KEY_FREQUENCY = "msf";

	private transient Variome variome;

	private final String chromosome;

	private final int position;

	private String id;

	private String ref;

	private String alt;

	private String quality;

	private String filterStatus;

	private String line;

	private final Map<String, String> info = new LinkedHashMap<String, String>();

	private final Map<String, String> sample = new LinkedHashMap<String, String>();

	private final Map<String, Object> extra = new LinkedHashMap<String, Object>();

	private final Map<String, Annotation> annotations = new LinkedHashMap<String, Annotation>();

	private VariantClassification classification = VariantClassification.unclassified;

	private boolean hidden;

	private List<Boolean> commentSelection;

	private Map<String, String> semanticAnnotations;

	private final Set<String> removedAnnotations = new LinkedHashSet<String>();

	private final Map<String, Annotation> addedAnnotations = new LinkedHashMap<String, Annotation>();

	/**
	 * A variant that is only a locus, such as the blank placeholder of a table row
	 * (chromosome "-1").
	 */
	public Variant(String chromosome, int position) {
		this.chromosome = chromosome;
		this.position = position;
	}

	/**
	 * A variant to look for, from its id map ("c" chromosome number, "p" position, optionally "a"
	 * alternate allele), as given by getIDAsMap.
	 */
	public Variant(Map<String, Object> idMap) {
		Object c = idMap.get("c");
		Object p = idMap.get("p");
		this.chromosome = c == null ? null : c.toString();
		this.position = p == null ? -1 : Integer.parseInt(p.toString().trim());
		Object a = idMap.get("a");
		this.alt = a == null ? null : a.toString();
	}

	Variant(Variome variome, String chromosome, int position, String id, String ref, String alt, String quality,
			String filterStatus) {
		this.variome = variome;
		this.chromosome = chromosome;
		this.position = position;
		this.id = id;
		this.ref = ref;
		this.alt = alt;
		this.quality = quality;
		this.filterStatus = filterStatus;
	}

	Variome getVariome() {
		return variome;
	}

	/** The record as its variome file gives it. */
	String getLine() {
		return line;
	}

	void setLine(String line) {
		this.line = line;
	}

	Map<String, String> getInfo() {
		return info;
	}

	Map<String, String> getSample() {
		return sample;
	}

	String getId() {
		return id;
	}

	String getQuality() {
		return quality;
	}

	String getFilterStatus() {
		return filterStatus;
	}

	String getAlt() {
		return alt;
	}

	void putAnnotationField(String source, String field, String value) {
		Annotation annotation = annotations.get(source);
		if (annotation == null) {
			annotation = newAnnotation(source, new LinkedHashMap<String, String>());
			annotations.put(source, annotation);
		}
		annotation.setField(field, value);
	}

	private static Annotation newAnnotation(String source, Map<String, String> fields) {
		return fields.containsKey("tx") ? new GenomicAnnotation(source, fields) : new Annotation(source, fields);
	}

	public void put(String key, Object value) {
		extra.put(key, value);
	}

	// ---- identity ----

	/** The chromosome without its "chr" prefix ("7" for chr7): callers add the prefix themselves. */
	public String getChromosome() {
		return chromosome != null && chromosome.regionMatches(true, 0, "chr", 0, 3) ? chromosome.substring(3)
				: chromosome;
	}

	/** The chromosome as the variome file names it. */
	String getChromosomeName() {
		return chromosome;
	}

	public int getPos() {
		return position;
	}

	public String getRefAllele() {
		return ref;
	}

	/** The alternate alleles. */
	public List<String> getObservedAlleles() {
		List<String> alleles = new ArrayList<String>();
		if (alt != null) {
			for (String allele : alt.split(",")) {
				alleles.add(allele.trim());
			}
		}
		return alleles;
	}

	/** The id as a map: "c" chromosome number, "p" position, "a" alternate alleles. */
	public Map<String, Object> getIDAsMap() {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("c", Chromosomes.number(chromosome));
		map.put("p", position);
		if (alt != null) {
			map.put("a", alt);
		}
		return map;
	}

	/** The id as text: "c:&lt;chromosome number&gt;__p:&lt;position&gt;__a:&lt;alleles&gt;". */
	public String getIDAsString() {
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, Object> part : getIDAsMap().entrySet()) {
			if (text.length() > 0) {
				text.append("__");
			}
			text.append(part.getKey()).append(':').append(part.getValue());
		}
		return text.toString();
	}

	boolean matchesId(Variant wanted) {
		if (wanted.chromosome != null && Chromosomes.number(wanted.chromosome) != Chromosomes.number(chromosome)
				&& !Chromosomes.same(wanted.chromosome, chromosome)) {
			return false;
		}
		if (wanted.position >= 0 && wanted.position != position) {
			return false;
		}
		return wanted.alt == null || wanted.alt.equals(alt);
	}

	// ---- values ----

	/** The type names of the variant ("t"), worked out from the alleles when the file gives none. */
	String getTypeValue() {
		String given = info.get(KEY_TYPE);
		if (given != null) {
			return given;
		}
		String svType = info.get("SVTYPE");
		if (svType != null) {
			if (svType.equalsIgnoreCase("fusion")) {
				return VariantType.FUSION.name();
			}
			if (svType.equalsIgnoreCase("cnv") || svType.equalsIgnoreCase("del") || svType.equalsIgnoreCase("dup")) {
				return VariantType.CNV.name();
			}
		}
		if (ref == null || alt == null) {
			return null;
		}
		if (alt.contains("<CNV>") || alt.contains("<DEL>") || alt.contains("<DUP>")) {
			return VariantType.CNV.name();
		}
		String first = alt.split(",")[0];
		if (ref.length() == 1 && first.length() == 1) {
			return VariantType.SNV.name();
		}
		if (ref.length() == first.length()) {
			return VariantType.MNV.name();
		}
		if (first.length() > ref.length() && first.startsWith(ref)) {
			return VariantType.INS.name();
		}
		if (ref.length() > first.length() && ref.startsWith(first)) {
			return VariantType.DEL.name();
		}
		return VariantType.COMPLEX.name();
	}

	public Set<VariantType> getTypes() {
		Set<VariantType> types = EnumSet.noneOf(VariantType.class);
		String value = getTypeValue();
		if (value != null) {
			List<String> names = new ArrayList<String>();
			Values.split(value, names);
			for (String name : names) {
				for (VariantType type : VariantType.values()) {
					if (type.name().equalsIgnoreCase(name)) {
						types.add(type);
					}
				}
			}
		}
		return types;
	}

	public boolean isCNV() {
		return getTypes().contains(VariantType.CNV);
	}

	/** The names of the gene model sources (such as refgene and ensgene) that annotate the variant. */
	List<String> getGeneModelSources() {
		List<String> models = new ArrayList<String>();
		List<String> declared = variome == null ? Collections.<String>emptyList() : variome.getGeneModels();
		for (Annotation annotation : getAnnotations().values()) {
			if (declared.contains(annotation.getSource()) || annotation.get("tx") != null) {
				models.add(annotation.getSource());
			}
		}
		return models;
	}

	/** The genes of the variant, from its gene models or else its INFO "GENE" value. */
	public List<String> getGenes() {
		LinkedHashSet<String> genes = new LinkedHashSet<String>();
		for (String model : getGeneModelSources()) {
			genes.addAll(getAnnotations().get(model).valuesOf("g"));
		}
		if (genes.isEmpty() && info.get("GENE") != null) {
			List<String> values = new ArrayList<String>();
			Values.split(info.get("GENE"), values);
			genes.addAll(values);
		}
		return new ArrayList<String>(genes);
	}

	@Override
	public List<String> valuesOf(String key) {
		List<String> values = new ArrayList<String>();
		if (KEY_GENES.equals(key) || "genes".equals(key)) {
			return getGenes();
		}
		if (KEY_CHROMOSOME.equals(key)) {
			add(values, chromosome);
		} else if (KEY_POSITION.equals(key)) {
			values.add(String.valueOf(position));
		} else if ("locus".equals(key)) {
			values.add(chromosome + ":" + position);
		} else if (KEY_REF.equals(key)) {
			add(values, ref);
		} else if (KEY_ALT.equals(key)) {
			values.addAll(getObservedAlleles());
		} else if (KEY_TYPE.equals(key)) {
			String type = getTypeValue();
			if (type != null) {
				Values.split(type, values);
			}
		} else if (KEY_HIDDEN.equals(key)) {
			values.add(String.valueOf(hidden));
		} else if ("QUAL".equals(key)) {
			add(values, quality);
		} else if ("FILTER".equals(key)) {
			add(values, filterStatus);
		} else if (key.startsWith(FilterKey.ANNOTATION_PREFIX) && FilterKey.getField(key) == null) {
			if (getAnnotations().containsKey(FilterKey.getSrcName(key))) {
				values.add("true");
			}
		} else if (key.startsWith(FilterKey.ANNOTATION_PREFIX)) {
			Annotation annotation = getAnnotations().get(FilterKey.getSrcName(key));
			if (annotation != null) {
				values.addAll(annotation.valuesOf(FilterKey.getField(key)));
			}
		} else if (sample.containsKey(key)) {
			Values.split(sample.get(key), values);
		} else if (info.containsKey(key)) {
			Values.split(info.get(key), values);
		} else if (extra.containsKey(key) && extra.get(key) != null) {
			values.add(extra.get(key).toString());
		}
		return values;
	}

	private static void add(List<String> values, String value) {
		if (value != null && !value.isEmpty() && !".".equals(value)) {
			values.add(value);
		}
	}

	/** The value of the key as it is stored (several values stay joined), or null. */
	public String getValueOf(String key) {
		if (key.startsWith(FilterKey.ANNOTATION_PREFIX) && FilterKey.getField(key) != null) {
			Annotation annotation = getAnnotations().get(FilterKey.getSrcName(key));
			Object value = annotation == null ? null : annotation.get(FilterKey.getField(key));
			return value == null ? null : value.toString();
		}
		if (KEY_TYPE.equals(key)) {
			return getTypeValue();
		}
		if (sample.containsKey(key)) {
			return sample.get(key);
		}
		if (info.containsKey(key)) {
			return info.get(key);
		}
		if (extra.containsKey(key)) {
			Object value = extra.get(key);
			return value == null ? null : value.toString();
		}
		List<String> values = valuesOf(key);
		if (values.isEmpty()) {
			return null;
		}
		StringBuilder text = new StringBuilder();
		for (String value : values) {
			if (text.length() > 0) {
				text.append(',');
			}
			text.append(value);
		}
		return text.toString();
	}

	/**
	 * The read counts by strand: INFO "allele.strandCounts" when given, otherwise the sample's
	 * reference and alternate counts on the forward and reverse strands (SRF, SRR, SAF, SAR).
	 */
	public String getAlleleStrandCounts() {
		if (info.containsKey("allele.strandCounts")) {
			return info.get("allele.strandCounts");
		}
		String[] keys = { "SRF", "SRR", "SAF", "SAR" };
		String[] labels = { "ref+", "ref-", "alt+", "alt-" };
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < keys.length; i++) {
			String value = sample.containsKey(keys[i]) ? sample.get(keys[i]) : info.get(keys[i]);
			if (value != null) {
				if (text.length() > 0) {
					text.append(", ");
				}
				text.append(labels[i]).append('=').append(value);
			}
		}
		return text.length() == 0 ? null : text.toString();
	}

	/**
	 * The other variants of the variome at the same locus, or null when the variant does not come
	 * from a variome.
	 */
	public List<Variant> getRelatedVariants() {
		if (variome == null) {
			return null;
		}
		List<Variant> related = new ArrayList<Variant>();
		for (Variant other : variome.allVariants()) {
			if (other != this && other.position == position && Chromosomes.same(other.chromosome, chromosome)
					&& !other.getIDAsString().equals(getIDAsString())) {
				related.add(other);
			}
		}
		return related;
	}

	/** The names of the given variant databases that list this variant. */
	public List<String> getVariantDBs(List<AnnotationSource> sources) {
		List<String> names = new ArrayList<String>();
		if (sources != null) {
			for (AnnotationSource source : sources) {
				if (source.getType() == AnnotationSourceType.VARIANTDB && getAnnotations().containsKey(source.getName())) {
					names.add(source.getName());
				}
			}
		}
		return names;
	}

	/**
	 * In a multi-sample comparison, the share of the compared variomes that hold this variant; null
	 * outside one.
	 */
	public Object getMultiSampleComparisonFrequency() {
		return extra.get(KEY_FREQUENCY);
	}

	// ---- annotations ----

	/** The annotations of the variant by source name (live: removeAnnotation changes it). */
	public Map<String, Annotation> getAnnotations() {
		return annotations;
	}

	public Annotation getAnnotation(String sourceName) {
		return annotations.get(sourceName);
	}

	public void addAnnotation(String sourceName, Annotation annotation) {
		if (annotation == null) {
			return;
		}
		annotations.put(sourceName, annotation);
		addedAnnotations.put(sourceName, annotation);
		removedAnnotations.remove(sourceName);
	}

	public void removeAnnotation(String sourceName) {
		annotations.remove(sourceName);
		addedAnnotations.remove(sourceName);
		removedAnnotations.add(sourceName);
	}

	Map<String, Annotation> getAddedAnnotations() {
		return addedAnnotations;
	}

	Set<String> getRemovedAnnotations() {
		return removedAnnotations;
	}

	public AnnotationMap getAnnotationMap() {
		List<String> custom = new ArrayList<String>();
		if (variome != null) {
			for (AnnotationSource source : variome.getCustomAnnotationSources()) {
				custom.add(source.getName());
			}
		}
		return new AnnotationMap(annotations, custom);
	}

	/** The annotation of the source as the given kind (a gene model as GenomicAnnotation), or null. */
	public <T extends Annotation> T getTypedAnnotation(String sourceName, Class<T> type) {
		Annotation annotation = annotations.get(sourceName);
		if (annotation == null) {
			return null;
		}
		if (type.isInstance(annotation)) {
			return type.cast(annotation);
		}
		if (type == GenomicAnnotation.class) {
			return type.cast(new GenomicAnnotation(sourceName, annotation.getFields()));
		}
		return null;
	}

	// ---- what users change ----

	public VariantClassification getClassification() {
		return classification;
	}

	public void setClassification(VariantClassification classification) {
		this.classification = classification == null ? VariantClassification.unclassified : classification;
	}

	boolean isHidden() {
		return hidden;
	}

	void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public List<Boolean> getCommentSelectionArray() {
		return commentSelection;
	}

	public void setCommentSelectionArray(List<Boolean> selection) {
		this.commentSelection = selection == null ? null : new ArrayList<Boolean>(selection);
	}

	/** The comments on the variant, as kept by its variome. */
	public List<String> getCommentArray() {
		return variome == null ? null : variome.getCommentArray(this);
	}

	public Map<String, String> getSemanticAnnotationsBySource() {
		return semanticAnnotations;
	}

	public void setSemanticAnnotationsBySource(Map<String, String> semanticAnnotations) {
		this.semanticAnnotations = semanticAnnotations == null ? null
				: new LinkedHashMap<String, String>(semanticAnnotations);
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof Variant && ((Variant) other).getIDAsString().equals(getIDAsString());
	}

	@Override
	public int hashCode() {
		return getIDAsString().hashCode();
	}

	@Override
	public String toString() {
		return chromosome + ":" + position + " " + ref + ">" + alt;
	}

}
