/*
 * Stand-in for AnalysisQcStats of the QC metrics library (com.taldetec.qcapi), which no registry
 * serves: a small working replacement written from its callers.
 */
package com.taldetec.qcapi;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads the QC statistics that an analysis writes under its "qc" folder: every file named
 * qc_stats.txt in that folder tree (in path order). A file holds "name=value" (or tab-separated)
 * lines; a line "[NAME]" starts the statistics of the sample NAME (one of
 * QCApiConstants.QCSamples, or a sample name). Lines before any section belong to GENERAL; blank
 * lines and lines starting with "#" are skipped.
 */
public class AnalysisQcStats {

	public static final String QC_FOLDER = "qc";

	public static final String STATS_FILE_NAME = "qc_stats.txt";

	/**
	 * One entry per sample section found, in file order. The list is empty when the analysis has
	 * no statistics file.
	 */
	public static List<SampleQcStats> getAnalysisQCStats(String analysisDirPath) throws IOException {
		List<File> files = new ArrayList<File>();
		collect(new File(analysisDirPath, QC_FOLDER), files);
		List<SampleQcStats> stats = new ArrayList<SampleQcStats>();
		for (File file : files) {
			read(file, stats);
		}
		return stats;
	}

	private static void collect(File dir, List<File> files) {
		File[] children = dir.listFiles();
		if (children == null) {
			return;
		}
		Arrays.sort(children);
		for (File child : children) {
			if (child.isDirectory()) {
				collect(child, files);
			} else if (STATS_FILE_NAME.equals(child.getName())) {
				files.add(child);
			}
		}
	}

	private static void read(File file, List<SampleQcStats> stats) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
		try {
			SampleQcStats current = null;
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#")) {
					continue;
				}
				if (line.startsWith("[") && line.endsWith("]")) {
					current = new SampleQcStats(line.substring(1, line.length() - 1).trim());
					stats.add(current);
					continue;
				}
				int separator = line.indexOf('=');
				if (separator < 0) {
					separator = line.indexOf('\t');
				}
				if (separator < 0) {
					continue;
				}
				if (current == null) {
					current = new SampleQcStats(QCApiConstants.QCSamples.GENERAL.toString());
					stats.add(current);
				}
				current.put(line.substring(0, separator).trim(), line.substring(separator + 1).trim());
			}
		} finally {
			reader.close();
		}
	}
}
