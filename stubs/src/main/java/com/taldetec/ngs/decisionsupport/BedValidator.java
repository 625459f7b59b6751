/*
 * Stand-in for BedValidator of the variant decision-support library
 * (com.taldetec.ngs.decisionsupport), which no registry serves: a small working replacement
 * written from its callers.
 */
package com.taldetec.ngs.decisionsupport;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Checks a BED file of target regions (or hotspots) against a reference genome: every record has
 * a chromosome of the genome, whole-number start and end with start before end (start not after
 * end for hotspots) and end within the chromosome. Header lines ("track", "browser", "#") are
 * skipped. For target regions, a valid file also yields its unmerged detail BED: the records,
 * unchanged and not merged, in genome order, in &lt;name&gt;.unmerged.detail.bed next to it.
 */
public class BedValidator {

	private static final int MAX_REPORTED_ERRORS = 10;

	private final File referenceFile;

	private final File bedFile;

	private final boolean hotspots;

	public BedValidator(File referenceFile, File bedFile, boolean hotspots) {
		this.referenceFile = referenceFile;
		this.bedFile = bedFile;
		this.hotspots = hotspots;
	}

	static File unmergedDetailBed(File bedFile) {
		String name = bedFile.getName();
		if (name.toLowerCase().endsWith(".bed")) {
			name = name.substring(0, name.length() - 4);
		}
		return new File(bedFile.getAbsoluteFile().getParentFile(), name + ".unmerged.detail.bed");
	}

	/** The unmerged detail BED that validating the file made. */
	public static File getUnmergedDetailBed(File bedFile) throws FileNotFoundException {
		File detail = unmergedDetailBed(bedFile);
		if (!detail.isFile()) {
			throw new FileNotFoundException("No unmerged detail bed for " + bedFile + " (validate it first)");
		}
		return detail;
	}

	public void validate() throws Exception {
		final Map<String, Long> sequences = Genome.sequences(referenceFile);
		final List<String> order = new ArrayList<String>(sequences.keySet());
		List<String[]> records = new ArrayList<String[]>();
		List<String> errors = new ArrayList<String>();
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(bedFile), StandardCharsets.UTF_8));
		try {
			String line;
			int number = 0;
			while ((line = reader.readLine()) != null) {
				number++;
				if (line.trim().isEmpty() || line.startsWith("#") || line.startsWith("track") || line.startsWith("browser")) {
					continue;
				}
				String[] columns = line.split("\t", -1);
				String error = check(columns, sequences);
				if (error != null) {
					errors.add("line " + number + ": " + error);
				} else {
					columns[0] = Genome.find(sequences, columns[0]);
					records.add(columns);
				}
			}
		} finally {
			reader.close();
		}
		if (!errors.isEmpty()) {
			throw new Exception("Invalid BED file " + bedFile.getName() + ": "
					+ errors.subList(0, Math.min(errors.size(), MAX_REPORTED_ERRORS)));
		}
		if (records.isEmpty()) {
			throw new Exception("Invalid BED file " + bedFile.getName() + ": no regions");
		}
		if (!hotspots) {
			Collections.sort(records, new Comparator<String[]>() {
				@Override
				public int compare(String[] a, String[] b) {
					int result = order.indexOf(a[0]) - order.indexOf(b[0]);
					if (result == 0) {
						result = Long.compare(Long.parseLong(a[1].trim()), Long.parseLong(b[1].trim()));
					}
					if (result == 0) {
						result = Long.compare(Long.parseLong(a[2].trim()), Long.parseLong(b[2].trim()));
					}
					return result;
				}
			});
			write(records, unmergedDetailBed(bedFile));
		}
	}

	private String check(String[] columns, Map<String, Long> sequences) {
		if (columns.length < 3) {
			return "fewer than 3 columns";
		}
		String sequence = Genome.find(sequences, columns[0]);
		if (sequence == null) {
			return "chromosome " + columns[0] + " is not in the reference";
		}
		long start;
		long end;
		try {
			start = Long.parseLong(columns[1].trim());
			end = Long.parseLong(columns[2].trim());
		} catch (NumberFormatException e) {
			return "start and end must be whole numbers";
		}
		if (start < 0 || (hotspots ? start > end : start >= end)) {
			return "start " + start + " and end " + end + " do not make a region";
		}
		if (end > sequences.get(sequence)) {
			return "end " + end + " is past the end of " + sequence;
		}
		return null;
	}

	private static void write(List<String[]> records, File file) throws IOException {
		PrintWriter writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8));
		try {
			for (String[] record : records) {
				StringBuilder line = new StringBuilder();
				for (int i = 0; i < record.length; i++) {
					if (i > 0) {
						line.append('\t');
					}
					line.append(record[i]);
				}
				writer.println(line);
			}
		} finally {
			writer.close();
		}
		if (writer.checkError()) {
			throw new IOException("Cannot write " + file);
		}
	}
}
