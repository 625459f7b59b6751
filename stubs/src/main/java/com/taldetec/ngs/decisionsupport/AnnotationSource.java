/*
 * Stand-in for AnnotationSource of the variant decision-support library
 * (com.taldetec.ngs.decisionsupport), which no registry serves: a small working replacement
 * written from its callers.
 */
package com.taldetec.ngs.decisionsupport;

import com.taldetec.ngs.decisionsupport.vcf.VCFValidator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

/**
 * A source of annotations, kept in the folder sources/&lt;table&gt; of the data folder (see
 * Config): source.properties (name, version, type, descriptiveName, reference genome, links) and
 * its data file as imported. By type the data file is:
 * <ul>
 * <li>a VCF (COSMIC, DBSNP, VARIANTDB, FUNCSCORES, LOCUS, ONCOMINE): it annotates the variants at
 * the same locus with the same alleles, with its ID ("id") and INFO fields;</li>
 * <li>a BED (GENEPANEL, PFAM, GENEMODEL): it annotates the variants inside a region with the
 * region's "name" (and "start", "end", "strand");</li>
 * <li>a table of genes (GENESET, OMIM, ONTOLOGY), tab-separated with a header line of column
 * names, the gene first: it annotates the variants of the gene with the row.</li>
 * </ul>
 * A variant knowledge base is a source too (see VariantKnowledgeBase).
 */
public class AnnotationSource {

	static final String PROPERTIES = "source.properties";

	private final String tableName;

	private final Properties properties = new Properties();

	/** The source with the given table name; fails when there is none. */
	public AnnotationSource(String tableName) throws IOException {
		this.tableName = tableName;
		File file = new File(dir(tableName), PROPERTIES);
		if (!file.isFile()) {
			throw new IOException("No annotation source with table name " + tableName);
		}
		InputStream input = new FileInputStream(file);
		try {
			properties.load(input);
		} finally {
			input.close();
		}
	}

	static File dir(String tableName) {
		return new File(Config.getSourcesDir(), tableName);
	}

	File getDir() {
		return dir(tableName);
	}

	/** The source with the given table name, or null when there is none. */
	public static AnnotationSource getAnnotationSource(String tableName) {
		if (tableName == null || !new File(dir(tableName), PROPERTIES).isFile()) {
			return null;
		}
		try {
			return new AnnotationSource(tableName);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Makes a source of the given kind with the given settings and no data yet. */
	static AnnotationSource create(String tableName, String name, String version, AnnotationSourceType type,
			String refGenomeFile, String dataFileName) throws IOException {
		File dir = dir(tableName);
		Files.createDirectories(dir.toPath());
		Properties properties = new Properties();
		properties.setProperty("name", name);
		properties.setProperty("descriptiveName", name);
		properties.setProperty("version", version == null ? "" : version);
		properties.setProperty("type", type.name());
		if (refGenomeFile != null) {
			properties.setProperty("referenceGenome", refGenomeFile);
		}
		if (dataFileName != null) {
			properties.setProperty("data", dataFileName);
		}
		OutputStream output = new FileOutputStream(new File(dir, PROPERTIES));
		try {
			properties.store(output, "annotation source " + name);
		} finally {
			output.close();
		}
		return new AnnotationSource(tableName);
	}

	/** The server's message code of an invalid annotation source file. */
	static final String INVALID_FILE_CODE = "33513";

	/** The server's message code of an annotation source without a name. */
	static final String NAME_EMPTY_CODE = "33516";

	/**
	 * Checks the file as data of the given kind (see the class description; a BED against the
	 * reference genome), then keeps it as a new source under a new table name. A source without a
	 * name, or a file that fails the check, is refused with the message "code:reason", the form the
	 * importers read.
	 */
	public static AnnotationSource importFile(String refGenomeFile, String name, String version,
			AnnotationSourceType type, File source) throws Exception {
		if (name == null || name.trim().isEmpty()) {
			throw new IllegalArgumentException(NAME_EMPTY_CODE + ":An annotation source needs a name");
		}
		if (!source.isFile()) {
			throw new IOException("No such file: " + source);
		}
		try {
			switch (format(type)) {
			case VCF:
				VCFValidator.validateVCFFile(source);
				break;
			case BED:
				if (refGenomeFile == null) {
					throw new IllegalArgumentException("A BED annotation source needs a reference genome");
				}
				new BedValidator(new File(refGenomeFile), source, true).validate();
				break;
			default:
				checkGeneTable(source);
			}
		} catch (Exception invalid) {
			throw new Exception(INVALID_FILE_CODE + ":" + invalid.getMessage(), invalid);
		}
		String tableName = type.name().toLowerCase() + "_" + name.trim().replaceAll("[^A-Za-z0-9]+", "_") + "_"
				+ UUID.randomUUID().toString().substring(0, 8);
		String dataFileName = "data" + (source.getName().endsWith(".gz") ? ".gz" : "");
		AnnotationSource imported = create(tableName, name.trim(), version, type, refGenomeFile, dataFileName);
		Files.copy(source.toPath(), new File(imported.getDir(), dataFileName).toPath(), StandardCopyOption.REPLACE_EXISTING);
		return imported;
	}

	enum Format {
		VCF, BED, GENES, KNOWLEDGE_BASE
	}

	static Format format(AnnotationSourceType type) {
		switch (type) {
		case GENEPANEL:
		case PFAM:
		case GENEMODEL:
			return Format.BED;
		case GENESET:
		case OMIM:
		case ONTOLOGY:
			return Format.GENES;
		default:
			return Format.VCF;
		}
	}

	/** The data file of the source, or null when it has none. */
	File getDataFile() {
		String data = properties.getProperty("data");
		File file = data == null ? null : new File(getDir(), data);
		return file != null && file.isFile() ? file : null;
	}

	Format format() {
		if (new File(getDir(), VariantKnowledgeBase.ENTRIES).isFile()
				|| Boolean.parseBoolean(properties.getProperty("knowledgeBase"))) {
			return Format.KNOWLEDGE_BASE;
		}
		return format(getType());
	}

	private static void checkGeneTable(File file) throws IOException {
		List<String[]> rows = readTable(file);
		if (rows.size() < 2) {
			throw new IOException("A gene table needs a header line and at least one gene: " + file);
		}
		int width = rows.get(0).length;
		for (int i = 1; i < rows.size(); i++) {
			if (rows.get(i).length != width || rows.get(i)[0].trim().isEmpty()) {
				throw new IOException("Row " + (i + 1) + " of " + file + " does not match its header");
			}
		}
	}

	static BufferedReader open(File file) throws IOException {
		InputStream input = new FileInputStream(file);
		if (file.getName().endsWith(".gz")) {
			input = new GZIPInputStream(input);
		}
		return new BufferedReader(new InputStreamReader(input, StandardCharsets.UTF_8));
	}

	static List<String[]> readTable(File file) throws IOException {
		List<String[]> rows = new ArrayList<String[]>();
		BufferedReader reader = open(file);
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.trim().isEmpty()) {
					continue;
				}
				if (line.startsWith("#")) {
					line = line.substring(1).trim();
				}
				rows.add(line.split("\t", -1));
			}
		} finally {
			reader.close();
		}
		return rows;
	}

	/**
	 * Checks that the sources can be used together: distinct names and one reference genome for
	 * all. When a preferred transcript file is named, it must be readable.
	 */
	public static void validateCustomAnnotationSources(ArrayList<AnnotationSource> sources,
			String canonicalTranscriptFileName) throws Exception {
		List<String> names = new ArrayList<String>();
		String genome = null;
		for (AnnotationSource source : sources) {
			if (source == null) {
				continue;
			}
			String name = source.getName().toLowerCase();
			if (names.contains(name)) {
				throw new Exception("Two annotation sources are named " + source.getName());
			}
			names.add(name);
			String sourceGenome = source.properties.getProperty("referenceGenome");
			if (sourceGenome != null) {
				String genomeName = new File(sourceGenome).getName();
				if (genome != null && !genome.equals(genomeName)) {
					throw new Exception("Annotation source " + source.getName() + " is for reference " + genomeName
							+ ", the others for " + genome);
				}
				genome = genomeName;
			}
		}
		if (canonicalTranscriptFileName != null && !new File(canonicalTranscriptFileName).canRead()) {
			throw new Exception("Preferred transcript file cannot be read: " + canonicalTranscriptFileName);
		}
	}

	// ---- description ----

	public String getTableName() {
		return tableName;
	}

	public String getName() {
		return properties.getProperty("name", tableName);
	}

	public String getDescriptiveName() {
		return properties.getProperty("descriptiveName", getName());
	}

	public String getVersion() {
		return properties.getProperty("version");
	}

	public AnnotationSourceType getType() {
		return AnnotationSourceType.valueOf(properties.getProperty("type", AnnotationSourceType.VARIANTDB.name()));
	}

	/** What the source annotates: "gene", "region" or "variant". */
	public String getLevel() {
		switch (format(getType())) {
		case GENES:
			return "gene";
		case BED:
			return getType() == AnnotationSourceType.GENEMODEL ? "gene" : "region";
		default:
			return "variant";
		}
	}

	/** The link templates of the source (setting "links", separated by spaces). */
	public List<String> getLinks() {
		String links = properties.getProperty("links");
		List<String> list = new ArrayList<String>();
		if (links != null) {
			for (String link : links.trim().split("\\s+")) {
				if (!link.isEmpty()) {
					list.add(link);
				}
			}
		}
		return list;
	}

	/** Deletes the source and its data. */
	public void delete() throws IOException {
		File dir = getDir();
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				Files.delete(file.toPath());
			}
		}
		Files.deleteIfExists(dir.toPath());
	}

	// ---- annotating ----

	/** What the source says about the variant: one annotation per matching record. */
	public Iterator<Annotation> find(Variant variant) throws IOException {
		List<Annotation> found = new ArrayList<Annotation>();
		Format format = format();
		if (format == Format.KNOWLEDGE_BASE) {
			MyVariant entry = VariantKnowledgeBase.entries(this).get(variant.getIDAsString());
			if (entry != null) {
				found.add(entry);
			}
			return found.iterator();
		}
		File file = getDataFile();
		if (file == null) {
			return found.iterator();
		}
		if (format == Format.GENES) {
			List<String[]> rows = readTable(file);
			List<String> genes = variant.getGenes();
			for (int i = 1; i < rows.size(); i++) {
				for (String gene : genes) {
					if (gene.equalsIgnoreCase(rows.get(i)[0].trim())) {
						Map<String, String> fields = new LinkedHashMap<String, String>();
						for (int c = 0; c < rows.get(0).length && c < rows.get(i).length; c++) {
							fields.put(rows.get(0)[c].trim(), rows.get(i)[c].trim());
						}
						found.add(new Annotation(getName(), fields));
					}
				}
			}
			return found.iterator();
		}
		BufferedReader reader = open(file);
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.isEmpty() || line.startsWith("#") || line.startsWith("track") || line.startsWith("browser")) {
					continue;
				}
				String[] columns = line.split("\t", -1);
				Annotation annotation = format == Format.BED ? regionAnnotation(columns, variant)
						: variantAnnotation(columns, variant);
				if (annotation != null) {
					found.add(annotation);
				}
			}
		} finally {
			reader.close();
		}
		return found.iterator();
	}

	/** The first annotation the source has for the variant, or null. */
	public Annotation findOne(Variant variant) throws IOException {
		Iterator<Annotation> found = find(variant);
		return found.hasNext() ? found.next() : null;
	}

	private Annotation regionAnnotation(String[] columns, Variant variant) {
		if (columns.length < 3 || !Chromosomes.same(columns[0], variant.getChromosome())) {
			return null;
		}
		long start = Long.parseLong(columns[1].trim());
		long end = Long.parseLong(columns[2].trim());
		if (variant.getPos() <= start || variant.getPos() > end) {
			return null;
		}
		Map<String, String> fields = new LinkedHashMap<String, String>();
		fields.put("start", columns[1].trim());
		fields.put("end", columns[2].trim());
		if (columns.length > 3) {
			fields.put("name", columns[3].trim());
		}
		if (columns.length > 5) {
			fields.put("strand", columns[5].trim());
		}
		return new Annotation(getName(), fields);
	}

	private Annotation variantAnnotation(String[] columns, Variant variant) {
		if (columns.length < 8 || !Chromosomes.same(columns[0], variant.getChromosome())
				|| !columns[1].trim().equals(String.valueOf(variant.getPos()))) {
			return null;
		}
		if (variant.getRefAllele() != null && !columns[3].equalsIgnoreCase(variant.getRefAllele())) {
			return null;
		}
		if (variant.getAlt() != null) {
			List<String> alleles = Arrays.asList(columns[4].toUpperCase().split(","));
			boolean shared = false;
			for (String allele : variant.getObservedAlleles()) {
				shared = shared || alleles.contains(allele.toUpperCase());
			}
			if (!shared) {
				return null;
			}
		}
		Map<String, String> fields = new LinkedHashMap<String, String>();
		if (!".".equals(columns[2])) {
			fields.put("id", columns[2]);
		}
		if (!".".equals(columns[7])) {
			for (String entry : columns[7].split(";")) {
				int equals = entry.indexOf('=');
				if (equals < 0) {
					fields.put(entry, "true");
				} else {
					fields.put(entry.substring(0, equals), entry.substring(equals + 1));
				}
			}
		}
		return new Annotation(getName(), fields);
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof AnnotationSource && ((AnnotationSource) other).tableName.equals(tableName);
	}

	@Override
	public int hashCode() {
		return tableName.hashCode();
	}

	@Override
	public String toString() {
		return getName() + " (" + tableName + ")";
	}
}
