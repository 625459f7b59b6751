/*
 * Stand-in for GeneOntology of the variant decision-support library (com.taldetec.ngs.decisionsupport),
 * which no registry serves: a small working replacement written from its callers.
 */
package com.taldetec.ngs.decisionsupport;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * The Gene Ontology terms, read from gene_ontology.tsv in the data folder ("id&lt;tab&gt;name"
 * lines, "#" comments); no terms when there is no such file.
 */
public class GeneOntology {

	public static Ontology getOntology() throws IOException {
		Ontology ontology = new Ontology();
		File file = new File(Config.getDataRoot(), "gene_ontology.tsv");
		if (!file.isFile()) {
			return ontology;
		}
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.startsWith("#") || line.trim().isEmpty()) {
					continue;
				}
				String[] columns = line.split("\t");
				if (columns.length >= 2) {
					ontology.add(new OntologyEntity(columns[0].trim(), columns[1].trim()));
				}
			}
		} finally {
			reader.close();
		}
		return ontology;
	}
}
