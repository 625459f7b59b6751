/*
 * Stand-in for Variome of the variant decision-support library (com.taldetec.ngs.decisionsupport),
 * which no registry serves: a small working replacement written from its callers.
 */
package com.taldetec.ngs.decisionsupport;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.GZIPInputStream;

/**
 * The variants found in one sample by one analysis, with what users did to them. A variome lives
 * in the folder variomes/&lt;table&gt; of the data folder (see Config), where the table name is
 * "&lt;sample id&gt;_&lt;analysis id&gt;" (with "s" before a sample id that starts with a
 * digit). The folder holds:
 * <ul>
 * <li>variants.vcf (or variants.vcf.gz), the annotated variants as the analysis wrote them. INFO
 * entries "a.&lt;source&gt;.&lt;field&gt;" are annotations (see Annotation and
 * GenomicAnnotation). Header lines "##variome.&lt;setting&gt;=&lt;value&gt;" describe the
 * variome: sampleId, analysisId, type (a VariomeType), annotationSources and
 * customAnnotationSources (table names of annotation sources, comma separated), geneModels and
 * annotationPlugins (names, comma separated);</li>
 * <li>variome.properties, settings that override those of the header;</li>
 * <li>state.json, what users changed on variants (classification, hidden, comments, comment
 * selections, annotations added or removed, descriptive annotations), by variant id;</li>
 * <li>audit.log, one line per saved change while auditing is on.</li>
 * </ul>
 */
public class Variome {

	private static final Gson GSON = new GsonBuilder().create();

	private final String tableName;

	private final File dir;

	private final Properties settings = new Properties();

	private List<String> header;

	private List<Variant> variants;

	private VariantKnowledgeBase vkb;

	private boolean auditOn;

	private List<Filter> appliedFilters = new ArrayList<Filter>();

	private Map<String, Integer> orderBy = new LinkedHashMap<String, Integer>();

	/** What users changed on one variant. */
	static class StoredState {
		String classification;
		boolean hidden;
		List<Boolean> selection;
		List<String> comments;
		Map<String, Map<String, String>> added;
		List<String> removed;
		Map<String, String> semantic;
	}

	private Variome(String tableName, File dir) {
		this.tableName = tableName;
		this.dir = dir;
	}

	static String tableName(String sampleId, String analysisId) {
		String sample = sampleId;
		if (!sample.isEmpty() && Character.isDigit(sample.charAt(0))) {
			sample = "s" + sample;
		}
		return sample + "_" + analysisId;
	}

	/** The variome of the sample in the analysis, or null when there is none. */
	public static Variome getVariome(String sampleId, String analysisId) {
		return getVariome(tableName(sampleId, analysisId));
	}

	/** The variome with the given table name, or null when there is none. */
	public static Variome getVariome(String tableName) {
		if (tableName == null) {
			return null;
		}
		File dir = new File(Config.getVariomesDir(), tableName);
		if (variantsFile(dir) == null) {
			return null;
		}
		Variome variome = new Variome(tableName, dir);
		variome.load();
		return variome;
	}

	private static File variantsFile(File dir) {
		File plain = new File(dir, "variants.vcf");
		if (plain.isFile()) {
			return plain;
		}
		File compressed = new File(dir, "variants.vcf.gz");
		return compressed.isFile() ? compressed : null;
	}

	// ---- reading ----

	private synchronized void load() {
		header = new ArrayList<String>();
		variants = new ArrayList<Variant>();
		Properties headerSettings = new Properties();
		File file = variantsFile(dir);
		try {
			InputStream input = new FileInputStream(file);
			if (file.getName().endsWith(".gz")) {
				input = new GZIPInputStream(input);
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(input, StandardCharsets.UTF_8));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					if (line.startsWith("##")) {
						header.add(line);
						if (line.startsWith("##variome.") && line.indexOf('=') > 0) {
							int equals = line.indexOf('=');
							headerSettings.setProperty(line.substring(10, equals), line.substring(equals + 1).trim());
						}
					} else if (line.startsWith("#")) {
						header.add(line);
					} else if (!line.trim().isEmpty()) {
						variants.add(parse(line));
					}
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			throw new UncheckedIOException("Cannot read variome " + tableName, e);
		}
		settings.putAll(headerSettings);
		File properties = new File(dir, "variome.properties");
		if (properties.isFile()) {
			try {
				InputStream input = new FileInputStream(properties);
				try {
					settings.load(input);
				} finally {
					input.close();
				}
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		Map<String, StoredState> states = readStates();
		for (Variant variant : variants) {
			applyState(variant, states.get(variant.getIDAsString()));
		}
	}

	private Variant parse(String line) {
		String[] columns = line.split("\t", -1);
		if (columns.length < 8) {
			throw new IllegalStateException("Variome " + tableName + ": not a VCF record: " + line);
		}
		Variant variant = new Variant(this, columns[0], Integer.parseInt(columns[1].trim()), columns[2], columns[3],
				columns[4], columns[5], columns[6]);
		variant.setLine(line);
		if (!".".equals(columns[7])) {
			for (String entry : columns[7].split(";")) {
				if (entry.isEmpty()) {
					continue;
				}
				int equals = entry.indexOf('=');
				String key = equals < 0 ? entry : entry.substring(0, equals);
				String value = equals < 0 ? "true" : entry.substring(equals + 1);
				String source = FilterKey.getSrcName(key);
				String field = FilterKey.getField(key);
				if (source != null && field != null) {
					variant.putAnnotationField(source, field, value);
				} else {
					variant.getInfo().put(key, value);
				}
			}
		}
		if (columns.length > 9) {
			String[] keys = columns[8].split(":");
			String[] values = columns[9].split(":");
			for (int i = 0; i < keys.length && i < values.length; i++) {
				variant.getSample().put(keys[i], values[i]);
			}
		}
		return variant;
	}

	private Map<String, StoredState> readStates() {
		File file = new File(dir, "state.json");
		if (!file.isFile()) {
			return new LinkedHashMap<String, StoredState>();
		}
		try {
			String json = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
			Map<String, StoredState> read = GSON.fromJson(json, new TypeToken<LinkedHashMap<String, StoredState>>() {
			}.getType());
			return read == null ? new LinkedHashMap<String, StoredState>() : read;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private void applyState(Variant variant, StoredState state) {
		if (state == null) {
			return;
		}
		if (state.classification != null) {
			variant.setClassification(VariantClassification.valueOf(state.classification));
		}
		variant.setHidden(state.hidden);
		variant.setCommentSelectionArray(state.selection);
		variant.setSemanticAnnotationsBySource(state.semantic);
		if (state.removed != null) {
			for (String source : state.removed) {
				variant.removeAnnotation(source);
			}
		}
		if (state.added != null) {
			for (Map.Entry<String, Map<String, String>> added : state.added.entrySet()) {
				Annotation annotation = added.getValue().containsKey(MyVariant.LABEL)
						? new MyVariant(added.getKey(), added.getValue())
						: new Annotation(added.getKey(), added.getValue());
				variant.addAnnotation(added.getKey(), annotation);
			}
		}
	}

	synchronized List<Variant> allVariants() {
		return variants;
	}

	// ---- description ----

	public String getTableName() {
		return tableName;
	}

	/**
	 * The sample id: as set, or else the table name up to its first "_" (without the "s" put
	 * before a sample id that starts with a digit).
	 */
	public String getSampleID() {
		String sample = settings.getProperty("sampleId");
		if (sample == null) {
			int separator = tableName.indexOf('_');
			sample = separator < 0 ? tableName : tableName.substring(0, separator);
			if (sample.length() > 1 && sample.charAt(0) == 's' && Character.isDigit(sample.charAt(1))) {
				sample = sample.substring(1);
			}
		}
		return sample;
	}

	/** The analysis id: as set, or else the table name after its first "_". */
	public String getAnalysisID() {
		String analysis = settings.getProperty("analysisId");
		if (analysis == null) {
			int separator = tableName.indexOf('_');
			analysis = separator < 0 ? null : tableName.substring(separator + 1);
		}
		return analysis;
	}

	public VariomeType getVariomeType() {
		String type = settings.getProperty("type");
		if (type != null) {
			for (VariomeType value : VariomeType.values()) {
				if (value.name().equalsIgnoreCase(type.trim())) {
					return value;
				}
			}
		}
		return VariomeType.Unknown;
	}

	private List<String> list(String setting) {
		List<String> values = new ArrayList<String>();
		String value = settings.getProperty(setting);
		if (value != null) {
			for (String part : value.split(",")) {
				if (!part.trim().isEmpty()) {
					values.add(part.trim());
				}
			}
		}
		return values;
	}

	private List<AnnotationSource> sources(String setting) {
		List<AnnotationSource> sources = new ArrayList<AnnotationSource>();
		for (String table : list(setting)) {
			AnnotationSource source = AnnotationSource.getAnnotationSource(table);
			if (source != null) {
				sources.add(source);
			}
		}
		return sources;
	}

	/** The annotation sources the variants were annotated with (those still known). */
	public List<AnnotationSource> getAnnotationSources() {
		return sources("annotationSources");
	}

	/** The annotation sources that users added to the analysis (those still known). */
	public List<AnnotationSource> getCustomAnnotationSources() {
		return sources("customAnnotationSources");
	}

	/** The names of the gene models: as set, or else those of its GENEMODEL sources. */
	public List<String> getGeneModels() {
		List<String> models = list("geneModels");
		if (models.isEmpty()) {
			for (AnnotationSource source : getAnnotationSources()) {
				if (source.getType() == AnnotationSourceType.GENEMODEL) {
					models.add(source.getName());
				}
			}
		}
		return models;
	}

	public List<String> getAnnotationPluginNames() {
		return list("annotationPlugins");
	}

	public boolean containsCNVs() {
		for (Variant variant : allVariants()) {
			if (variant.isCNV()) {
				return true;
			}
		}
		return false;
	}

	// ---- queries ----

	/**
	 * Orders later queries by the given keys (1 ascending, -1 descending; "_id" is the locus, "GTA"
	 * the genotype, "FDP" the coverage).
	 */
	public void setOrderBy(HashMap<String, Integer> orderBy) {
		this.orderBy = new LinkedHashMap<String, Integer>(orderBy);
	}

	public void setAppliedFilters(List<Filter> filters) {
		this.appliedFilters = filters == null ? new ArrayList<Filter>() : new ArrayList<Filter>(filters);
	}

	List<Filter> getAppliedFilters() {
		return appliedFilters;
	}

	/**
	 * The variants that pass the filter, in query order: the hidden ones when hidden is set, else
	 * the shown ones (or all, when the filter itself compares "hdn").
	 */
	private List<Variant> select(Filter filter, boolean hidden) {
		List<Variant> selected = new ArrayList<Variant>();
		boolean hiddenCompared = Filter.uses(filter, Variant.KEY_HIDDEN);
		for (Variant variant : allVariants()) {
			if (hidden ? !variant.isHidden() : (variant.isHidden() && !hiddenCompared)) {
				continue;
			}
			if (filter == null || filter.matches(variant)) {
				selected.add(variant);
			}
		}
		sort(selected, orderBy);
		return selected;
	}

	Map<String, Integer> getOrderBy() {
		return orderBy;
	}

	static void sort(List<Variant> variants, final Map<String, Integer> orderBy) {
		if (orderBy == null || orderBy.isEmpty()) {
			return;
		}
		Collections.sort(variants, order(orderBy));
	}

	/** The query order of the keys (see setOrderBy). */
	static Comparator<Variant> order(final Map<String, Integer> orderBy) {
		return new Comparator<Variant>() {
			@Override
			public int compare(Variant a, Variant b) {
				for (Map.Entry<String, Integer> order : orderBy.entrySet()) {
					int result = "_id".equals(order.getKey()) ? byLocus(a, b)
							: byValue(sortValue(a, order.getKey()), sortValue(b, order.getKey()));
					if (result != 0) {
						return order.getValue() != null && order.getValue() < 0 ? -result : result;
					}
				}
				return 0;
			}
		};
	}

	/** The value of a sort key: the genotype (GTA) is GT, the coverage (FDP) without FDP is DP. */
	private static String sortValue(Variant variant, String key) {
		String value = variant.getValueOf("GTA".equals(key) ? "GT" : key);
		return value == null && "FDP".equals(key) ? variant.getValueOf("DP") : value;
	}

	static int byLocus(Variant a, Variant b) {
		int result = Chromosomes.compare(a.getChromosome(), b.getChromosome());
		if (result == 0) {
			result = a.getPos() - b.getPos();
		}
		return result;
	}

	private static int byValue(String a, String b) {
		if (a == null || b == null) {
			return a == null ? (b == null ? 0 : 1) : -1;
		}
		Double na = Values.number(a);
		Double nb = Values.number(b);
		if (na != null && nb != null) {
			return na.compareTo(nb);
		}
		return a.compareToIgnoreCase(b);
	}

	/** The shown (not hidden) variants that pass the filter; with a filter on "hdn", all that pass. */
	public VariantIterator filter(Filter filter) {
		return new VariantIterator(select(filter, false));
	}

	/** The hidden variants that pass the filter. */
	public VariantIterator garbageCollectionIterator(Filter filter) {
		return new VariantIterator(select(filter, true));
	}

	/** The number of shown variants that pass the filter. */
	public long getVariantCount(Filter filter) {
		return select(filter, false).size();
	}

	/** The variants, shown or hidden, with the id of the given one. */
	public Iterator<Variant> find(Variant wanted) {
		List<Variant> found = new ArrayList<Variant>();
		for (Variant variant : allVariants()) {
			if (variant.matchesId(wanted)) {
				found.add(variant);
			}
		}
		return found.iterator();
	}

	/**
	 * Each value of the variant's key with its link: the first link template ("{value}" or "%s"
	 * standing for the value) filled in. Empty when there are no templates or no values.
	 */
	public Map<String, String> getLinkOutsForKey(Variant variant, String key, List<String> links) {
		Map<String, String> linkOuts = new LinkedHashMap<String, String>();
		if (links == null || links.isEmpty()) {
			return linkOuts;
		}
		String template = links.get(0);
		for (String value : variant.valuesOf(key)) {
			String encoded;
			try {
				encoded = URLEncoder.encode(value, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
			linkOuts.put(value, template.replace("{value}", encoded).replace("%s", encoded));
		}
		return linkOuts;
	}

	// ---- what users change ----

	public void setVKB(VariantKnowledgeBase vkb) {
		this.vkb = vkb;
	}

	public void setAuditOn(boolean auditOn) {
		this.auditOn = auditOn;
	}

	/**
	 * Keeps what users changed on the variant, and its comments when given (null keeps them). The
	 * state file is read again first, so that changes made through other copies of the variome
	 * stay.
	 */
	private void update(Variant variant, List<String> comments) {
		if (vkb != null) {
			vkb.refreshFlag(variant);
		}
		StoredState state;
		synchronized (Variome.class) {
			Map<String, StoredState> current = readStates();
			state = current.get(variant.getIDAsString());
			if (state == null) {
				state = new StoredState();
				current.put(variant.getIDAsString(), state);
			}
			state.classification = variant.getClassification().name();
			state.hidden = variant.isHidden();
			state.selection = variant.getCommentSelectionArray();
			state.semantic = variant.getSemanticAnnotationsBySource();
			state.removed = new ArrayList<String>(variant.getRemovedAnnotations());
			state.added = new LinkedHashMap<String, Map<String, String>>();
			for (Map.Entry<String, Annotation> added : variant.getAddedAnnotations().entrySet()) {
				state.added.put(added.getKey(), new LinkedHashMap<String, String>(added.getValue().getFields()));
			}
			if (comments != null) {
				state.comments = comments;
			}
			writeStates(current);
		}
		Variant stored = stored(variant);
		if (stored != null && stored != variant) {
			applyState(stored, state);
		}
		audit("save " + variant.getIDAsString() + " classification=" + state.classification + " hidden=" + state.hidden);
	}

	/** Keeps what users changed on the variant. */
	public void save(Variant variant) {
		update(variant, null);
	}

	private Variant stored(Variant variant) {
		for (Variant candidate : allVariants()) {
			if (candidate.getIDAsString().equals(variant.getIDAsString())) {
				return candidate;
			}
		}
		return null;
	}

	/** Hides the variant. */
	public void remove(Variant variant) {
		variant.setHidden(true);
		save(variant);
	}

	/** Shows the hidden variant again. */
	public void restore(Variant variant) {
		variant.setHidden(false);
		save(variant);
	}

	/** The comments on the variant (each a note as text), as a new list. */
	public List<String> getCommentArray(Variant variant) {
		StoredState state;
		synchronized (Variome.class) {
			state = readStates().get(variant.getIDAsString());
		}
		return state == null || state.comments == null ? new ArrayList<String>() : new ArrayList<String>(state.comments);
	}

	/** Keeps the comments on the variant, with what else users changed on it (its comment selections). */
	@SuppressWarnings("rawtypes")
	public void setCommentArray(Variant variant, List comments) {
		List<String> texts = new ArrayList<String>();
		if (comments != null) {
			for (Object comment : comments) {
				texts.add(String.valueOf(comment));
			}
		}
		update(variant, texts);
	}

	private void writeStates(Map<String, StoredState> states) {
		try {
			Files.write(new File(dir, "state.json").toPath(), GSON.toJson(states).getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private void audit(String change) {
		if (!auditOn) {
			return;
		}
		try {
			Files.write(new File(dir, "audit.log").toPath(),
					(new Date() + "\t" + change + "\n").getBytes(StandardCharsets.UTF_8),
					StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	// ---- copies and exports ----

	/** Copies the variome, with what users changed, to a new table name. */
	public void copyVariome(String targetTableName) {
		File target = new File(Config.getVariomesDir(), targetTableName);
		try {
			Files.createDirectories(target.toPath());
			for (String name : new String[] { variantsFile(dir).getName(), "state.json" }) {
				File file = new File(dir, name);
				if (file.isFile()) {
					Files.copy(file.toPath(), new File(target, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
			}
			Properties copied = new Properties();
			copied.putAll(settings);
			copied.setProperty("sampleId", getSampleID());
			String prefix = tableName(getSampleID(), "");
			copied.setProperty("analysisId", targetTableName.startsWith(prefix)
					? targetTableName.substring(prefix.length()) : targetTableName);
			FileOutputStream output = new FileOutputStream(new File(target, "variome.properties"));
			try {
				copied.store(output, "copy of " + tableName);
			} finally {
				output.close();
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Deletes the variome. */
	public void delete() {
		delete(dir);
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		if (file.exists() && !file.delete()) {
			throw new UncheckedIOException(new IOException("Cannot delete " + file));
		}
	}

	/**
	 * Writes the shown variants that pass the filter to each file: as VCF for a ".vcf" file, as a
	 * table of all their values for any other (such as a ".tsv" file).
	 */
	public void exportWithFilter(List<File> files, Filter filter) throws IOException {
		List<Variant> selected = select(filter, false);
		for (File file : files) {
			PrintWriter writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8));
			try {
				if (file.getName().toLowerCase().endsWith(".vcf")) {
					for (String line : header) {
						writer.println(line);
					}
					for (Variant variant : selected) {
						writer.println(variant.getLine());
					}
				} else {
					writeTable(writer, selected);
				}
			} finally {
				writer.close();
			}
			if (writer.checkError()) {
				throw new IOException("Cannot write " + file);
			}
		}
	}

	private static void writeTable(PrintWriter writer, List<Variant> variants) {
		Set<String> infoKeys = new LinkedHashSet<String>();
		Set<String> annotationKeys = new TreeSet<String>();
		for (Variant variant : variants) {
			infoKeys.addAll(variant.getInfo().keySet());
			for (Annotation annotation : variant.getAnnotations().values()) {
				for (String field : annotation.getFields().keySet()) {
					annotationKeys.add(FilterKey.makeAnnotationKey(annotation.getSource(), field));
				}
			}
		}
		List<String> columns = new ArrayList<String>();
		columns.add("locus");
		columns.add("type");
		columns.add("ref");
		columns.add("alt");
		columns.add("genes");
		columns.add("classification");
		columns.add("QUAL");
		columns.add("FILTER");
		columns.addAll(infoKeys);
		columns.addAll(annotationKeys);
		writer.println("# " + join(columns));
		for (Variant variant : variants) {
			List<String> row = new ArrayList<String>();
			row.add(variant.getChromosomeName() + ":" + variant.getPos());
			row.add(variant.getTypeValue());
			row.add(variant.getRefAllele());
			row.add(variant.getAlt());
			row.add(join(variant.getGenes(), ","));
			row.add(variant.getClassification().name());
			row.add(variant.getQuality());
			row.add(variant.getFilterStatus());
			for (String key : infoKeys) {
				row.add(variant.getInfo().get(key));
			}
			for (String key : annotationKeys) {
				row.add(variant.getValueOf(key));
			}
			writer.println(join(row));
		}
	}

	private static String join(List<String> values) {
		return join(values, "\t");
	}

	private static String join(List<String> values, String separator) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < values.size(); i++) {
			if (i > 0) {
				text.append(separator);
			}
			text.append(values.get(i) == null ? "" : values.get(i));
		}
		return text.toString();
	}

	/**
	 * Writes a table of the variants of several variomes (as getSetAreas finds them), one row per
	 * locus and allele, with the genotype ("GT") of each variome's sample in its own column.
	 */
	public static void exportVariomeGenotypes(File destFile, List<Variome> variomes, List<BitSet> include,
			Filter filter, boolean filterOnFirstVariomeOnly) throws IOException {
		SetAreaIterator rows = new SetAreaIterator(variomes, include, filter, filterOnFirstVariomeOnly);
		PrintWriter writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(destFile), StandardCharsets.UTF_8));
		try {
			List<String> columns = new ArrayList<String>();
			columns.add("locus");
			columns.add("ref");
			columns.add("alt");
			columns.add("genes");
			for (Variome variome : variomes) {
				columns.add(variome.getSampleID());
			}
			writer.println("# " + join(columns));
			while (rows.hasNext()) {
				Variant[] row = rows.next();
				Variant first = null;
				for (Variant variant : row) {
					if (variant != null) {
						first = variant;
						break;
					}
				}
				List<String> values = new ArrayList<String>();
				values.add(first.getChromosomeName() + ":" + first.getPos());
				values.add(first.getRefAllele());
				values.add(first.getAlt());
				values.add(join(first.getGenes(), ","));
				for (Variant variant : row) {
					values.add(variant == null ? "./." : variant.getSample().get("GT"));
				}
				writer.println(join(values));
			}
		} finally {
			writer.close();
		}
		if (writer.checkError()) {
			throw new IOException("Cannot write " + destFile);
		}
	}

	/**
	 * Iterates over the loci of several variomes together: each row holds, for each variome, its
	 * variant at the locus or null. See SetAreaIterator.
	 */
	public static Iterator<Variant[]> getSetAreas(List<Variome> variomes, List<BitSet> include, Filter filter) {
		return new SetAreaIterator(variomes, include, filter, false);
	}

	/** As getSetAreas, with the filter applied to the first variome's variant only when asked. */
	public static Iterator<Variant[]> getSetAreas(List<Variome> variomes, List<BitSet> include, Filter filter,
			boolean filterOnFirstVariomeOnly) {
		return new SetAreaIterator(variomes, include, filter, filterOnFirstVariomeOnly);
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof Variome && ((Variome) other).tableName.equals(tableName);
	}

	@Override
	public int hashCode() {
		return tableName.hashCode();
	}

	@Override
	public String toString() {
		return tableName;
	}
}
