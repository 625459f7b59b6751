/*
 * Stand-in for VariantKnowledgeBase of the variant decision-support library
 * (com.taldetec.ngs.decisionsupport), which no registry serves: a small working replacement
 * written from its callers.
 */
package com.taldetec.ngs.decisionsupport;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An organization's knowledge base of variants ("my variants"): the variants its users marked,
 * each with a label, kept as an annotation source (sources/&lt;table&gt;/vkb.json). A variant in
 * the knowledge base carries the entry as its annotation under the source's name. The knowledge
 * base can be scoped to some variomes: its queries then see only the entries marked in them.
 */
public class VariantKnowledgeBase {

	/** The label users give a variant: important, to be ignored, or either. */
	public enum labelType {
		IMPORTANT, IGNORE, EITHER
	}

	static final String ENTRIES = "vkb.json";

	private static final Gson GSON = new Gson();

	/** Guards the read-modify-write of the entries, which every knowledge base object does anew. */
	private static final Object LOCK = new Object();

	/** What vkb.json holds. */
	static class Store {
		LinkedHashMap<String, LinkedHashMap<String, String>> entries = new LinkedHashMap<String, LinkedHashMap<String, String>>();
		LinkedHashMap<String, List<String>> comments = new LinkedHashMap<String, List<String>>();
	}

	private final List<String> variomeIds;

	private final AnnotationSource src;

	private Map<String, Integer> orderBy = new LinkedHashMap<String, Integer>();

	/**
	 * The knowledge base kept under the table name, made empty when there is none yet, seeing only
	 * the given variomes (all when null).
	 */
	public VariantKnowledgeBase(List<String> variomeIds, String tableName) throws IOException {
		this.variomeIds = variomeIds == null ? null : new ArrayList<String>(variomeIds);
		AnnotationSource existing = AnnotationSource.getAnnotationSource(tableName);
		if (existing == null) {
			existing = AnnotationSource.create(tableName, tableName, "1", AnnotationSourceType.VARIANTDB, null, null);
			write(existing, new Store());
		}
		this.src = existing;
	}

	public AnnotationSource getSrc() {
		return src;
	}

	private static Store read(AnnotationSource source) {
		File file = new File(source.getDir(), ENTRIES);
		if (!file.isFile()) {
			return new Store();
		}
		try {
			Store store = GSON.fromJson(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), Store.class);
			return store == null ? new Store() : store;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static void write(AnnotationSource source, Store store) {
		try {
			Files.write(new File(source.getDir(), ENTRIES).toPath(), GSON.toJson(store).getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** The entries of the knowledge base kept by the source, by variant id. */
	static Map<String, MyVariant> entries(AnnotationSource source) {
		Map<String, MyVariant> entries = new LinkedHashMap<String, MyVariant>();
		for (Map.Entry<String, LinkedHashMap<String, String>> entry : read(source).entries.entrySet()) {
			entries.put(entry.getKey(), new MyVariant(source.getName(), entry.getValue()));
		}
		return entries;
	}

	private boolean inScope(MyVariant entry) {
		if (variomeIds == null) {
			return true;
		}
		for (String variome : entry.valuesOf("variomes")) {
			if (variomeIds.contains(variome)) {
				return true;
			}
		}
		return false;
	}

	private List<MyVariant> select(Filter filter) {
		List<MyVariant> selected = new ArrayList<MyVariant>();
		for (MyVariant entry : entries(src).values()) {
			if (inScope(entry) && (filter == null || filter.matches(entry))) {
				selected.add(entry);
			}
		}
		final Integer locusOrder = orderBy.get("_id");
		if (locusOrder != null) {
			Collections.sort(selected, new Comparator<MyVariant>() {
				@Override
				public int compare(MyVariant a, MyVariant b) {
					int result = Chromosomes.compare((String) a.get(Variant.KEY_CHROMOSOME), (String) b.get(Variant.KEY_CHROMOSOME));
					if (result == 0) {
						result = Long.compare(Long.parseLong((String) a.get(Variant.KEY_POSITION)),
								Long.parseLong((String) b.get(Variant.KEY_POSITION)));
					}
					return locusOrder < 0 ? -result : result;
				}
			});
		}
		return selected;
	}

	/** Orders later queries; "_id" (the locus) is the key it knows, 1 ascending and -1 descending. */
	public void setOrderBy(HashMap<String, Integer> orderBy) {
		this.orderBy = new LinkedHashMap<String, Integer>(orderBy);
	}

	/** The number of entries (in scope) that pass the filter. */
	public long count(Filter filter) {
		return select(filter).size();
	}

	/** The entries (in scope) that pass the filter, in the set order. */
	public MyVariantIterator iterator(Filter filter) {
		List<Annotation> entries = new ArrayList<Annotation>(select(filter));
		return new MyVariantIterator(entries.iterator(), this);
	}

	/** A filter that keeps the entries with one of the given labels. */
	public Filter getLabelFilter(labelType[] labels) {
		List<String> names = new ArrayList<String>();
		for (labelType label : labels) {
			names.add(label.name());
		}
		SimpleExpression expression = new SimpleExpression("label", MyVariant.LABEL, ValueType.DICTIONARY,
				SimpleExpression.SimpleOperation.IN, names, true);
		Filter filter = new Filter();
		filter.setName("label");
		filter.setExpression(expression);
		return filter;
	}

	/**
	 * Marks the variant with the label, as seen in the given specimen and analysis; it replaces an
	 * earlier label of the variant.
	 */
	public MyVariant addVariant(Variant variant, String specimenId, String analysisId, labelType label) {
		synchronized (LOCK) {
			Store store = read(src);
			LinkedHashMap<String, String> fields = store.entries.get(variant.getIDAsString());
			List<String> variomes = new ArrayList<String>();
			if (fields == null) {
				fields = new LinkedHashMap<String, String>();
			} else if (fields.get("variomes") != null) {
				variomes.addAll(Arrays.asList(fields.get("variomes").split(",")));
			}
			String variome = variant.getVariome() != null ? variant.getVariome().getTableName()
					: (specimenId == null ? null : Variome.tableName(specimenId, analysisId == null ? "" : analysisId));
			if (variome != null && !variomes.contains(variome)) {
				variomes.add(variome);
			}
			fields.put(MyVariant.ID, variant.getIDAsString());
			fields.put(MyVariant.LABEL, label.name());
			fields.put(Variant.KEY_CHROMOSOME, variant.getChromosomeName());
			fields.put(Variant.KEY_POSITION, String.valueOf(variant.getPos()));
			if (variant.getRefAllele() != null) {
				fields.put(Variant.KEY_REF, variant.getRefAllele());
			}
			if (variant.getAlt() != null) {
				fields.put(Variant.KEY_ALT, variant.getAlt());
			}
			fields.put(MyVariant.GENES, join(variant.getGenes(), ","));
			fields.put("variomes", join(variomes, ","));
			if (specimenId != null) {
				fields.put("specimen", specimenId);
			}
			if (analysisId != null && !analysisId.isEmpty()) {
				fields.put("analysis", analysisId);
			}
			store.entries.put(variant.getIDAsString(), fields);
			write(src, store);
			return new MyVariant(src.getName(), fields);
		}
	}

	/** Takes the variant out of the knowledge base. */
	public void removeVariant(Variant variant, String specimenId, String analysisId) {
		synchronized (LOCK) {
			Store store = read(src);
			if (store.entries.remove(variant.getIDAsString()) != null) {
				write(src, store);
			}
		}
	}

	/** Adds a comment on the variant to the knowledge base. */
	public void setComments(Variant variant, String comment) {
		synchronized (LOCK) {
			Store store = read(src);
			List<String> comments = store.comments.get(variant.getIDAsString());
			if (comments == null) {
				comments = new ArrayList<String>();
				store.comments.put(variant.getIDAsString(), comments);
			}
			comments.add(comment);
			write(src, store);
		}
	}

	/** Gives the variant its knowledge base entry as annotation, when it has one. */
	public void setVKBFlag(Variant variant) {
		MyVariant entry = entries(src).get(variant.getIDAsString());
		if (entry != null) {
			variant.addAnnotation(src.getName(), entry);
		}
	}

	/** Makes the variant's annotation from this knowledge base match its entry; true when it changed. */
	boolean refreshFlag(Variant variant) {
		MyVariant entry = entries(src).get(variant.getIDAsString());
		Annotation current = variant.getAnnotation(src.getName());
		if (entry != null) {
			if (current != null && current.getFields().equals(entry.getFields())) {
				return false;
			}
			variant.addAnnotation(src.getName(), entry);
			return true;
		}
		if (current != null) {
			variant.removeAnnotation(src.getName());
			return true;
		}
		return false;
	}

	/** Brings the knowledge base annotations of the variants of the variomes up to date. */
	public void updateWithVKBFlags(List<Variome> variomes) {
		for (Variome variome : variomes) {
			if (variome == null) {
				continue;
			}
			for (Variant variant : variome.allVariants()) {
				if (refreshFlag(variant)) {
					variome.save(variant);
				}
			}
		}
	}

	/** Writes the entries (in scope) that pass the filter as a tab-separated table. */
	public void exportKB(File file, Filter filter) throws IOException {
		PrintWriter writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8));
		try {
			writer.println("# locus\tref\talt\tgenes\tlabel\tvariomes");
			for (MyVariant entry : select(filter)) {
				writer.println(entry.getLocus() + "\t" + value(entry, Variant.KEY_REF) + "\t" + value(entry, Variant.KEY_ALT)
						+ "\t" + value(entry, MyVariant.GENES) + "\t" + value(entry, MyVariant.LABEL) + "\t"
						+ value(entry, "variomes"));
			}
		} finally {
			writer.close();
		}
		if (writer.checkError()) {
			throw new IOException("Cannot write " + file);
		}
	}

	private static String value(MyVariant entry, String field) {
		Object value = entry.get(field);
		return value == null ? "" : value.toString();
	}

	private static String join(List<String> values, String separator) {
		StringBuilder text = new StringBuilder();
		for (String value : values) {
			if (text.length() > 0) {
				text.append(separator);
			}
			text.append(value);
		}
		return text.toString();
	}
}
