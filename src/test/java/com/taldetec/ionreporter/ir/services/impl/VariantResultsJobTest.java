/*
 * Tests, against the running test server, how the variants of the completed analysis are paged,
 * filtered, sorted and exported. Each test builds a VariantAnnotationsSearchCriteria with
 * criteria(), runs it through AnalysisService with results() on a first page of ten, and reads one
 * annotation column back with column(). export() reads the TSV whose path
 * getAnalysisCurrentResults returns as its id. typeFilter and configured turn one of the
 * analysis's stored filters into a one-value selection. VariantServiceJobTest reuses criteria and
 * column, and the expected values rest on CompletedAnalysis holding three SNVs at chr1, chr7 and
 * chr17.
 */
package com.taldetec.ionreporter.ir.services.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;

import com.pelrotra.iontorrent.ionreporter.ir.services.AbstractVariantCriteria;
import com.pelrotra.iontorrent.ionreporter.ir.services.AnalysisService;
import com.pelrotra.iontorrent.ionreporter.ir.services.FilterChainBasedVariantCriteria;
import com.pelrotra.iontorrent.ionreporter.ir.services.FilterChainService;
import com.pelrotra.iontorrent.ionreporter.ir.services.FilterService;
import com.pelrotra.iontorrent.ionreporter.ir.services.TransientFiltersBasedVariantCriteria;
import com.pelrotra.iontorrent.ionreporter.ir.services.VariantAnnotationsSearchCriteria;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Analysis;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationKey;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationValue;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.BaseVariantAnnotationsResultsSummary.VariantGroup;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Chromosome;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Filter;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.VariantAnnotations;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.VariantAnnotationsResultsSummary;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.filter.AbstractMultipleValueSelectionFilter.MultipleValueSelectionFilterOption;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.filter.DynamicMultipleSelectFilter;
import com.taldetec.ionreporter.common.services.model.Displayable;
import com.taldetec.ionreporter.server.CompletedAnalysis;

import com.taldetec.ionreporter.server.TestServer;

/** The variants of one completed analysis, filtered, sorted and exported. */
public class VariantResultsJobTest {

	@Test
	public void showsSortsAndExportsTheVariantsOfACompletedAnalysis() throws Exception {
		Analysis analysis = CompletedAnalysis.get();
		// The expected order shows that a descending locus sort compares chromosome numbers: as
		// plain text, chr7 would come before chr17.
		VariantAnnotationsResultsSummary summary = results(analysis, criteria(null, VariantGroup.DEFAULT),
				new Sort(Sort.Direction.DESC, "locus"));
		assertEquals(3, summary.getTotalVariantsCalled());
		assertEquals(3, summary.getTotalVariantsFilteredIn());
		assertEquals(Arrays.asList("chr17:7577120", "chr7:55259515", "chr1:11181327"), column(summary, "locus"));
		assertEquals(Arrays.asList("TP53", "EGFR", "MTOR"), column(summary, "a.gene.combined"));

		// The export takes no sort, and its rows come out in ascending locus order (chr1, chr7,
		// chr17) whatever order the page above used.
		List<String> tsv = export(analysis, criteria(null, VariantGroup.DEFAULT));
		assertTrue(tsv.contains("##filterInCount=3"));
		// Only the rows after the heading line are compared; the "##" lines before it are checked
		// just for their count. If the heading is missing, indexOf gives -1, so subList starts at
		// 0 and the comparison fails on the header lines.
		int headings = tsv.indexOf("Locus\tGenes\tType\tRef\tObserved Allele\tGenotype\tCoverage\tQuality\tVariant Databases");
		// Each row ends in a tab because the Variant Databases column is empty for these variants.
		assertEquals(Arrays.asList("chr1:11181327\tMTOR\tSNV\tC\tT\t0/1\t250\t100\t",
				"chr7:55259515\tEGFR\tSNV\tT\tG\t0/1\t250\t100\t", "chr17:7577120\tTP53\tSNV\tC\tT\t0/1\t250\t100\t"),
				tsv.subList(headings + 1, tsv.size()));
	}

	@Test
	public void filtersByTransientAndStoredFilterChainsChromosomeAndSearchText() throws Exception {
		Analysis analysis = CompletedAnalysis.get();
		TransientFiltersBasedVariantCriteria insertions = new TransientFiltersBasedVariantCriteria();
		// The VariantType filter is set to INS alone, which none of the three SNVs pass.
		insertions.setFilters(Collections.singletonList(typeFilter(analysis, "INS")));
		// FILTERED_OUT asks for the variants the filters reject, so the page holds all three while
		// the filtered-in count is 0.
		VariantAnnotationsSearchCriteria filteredOut = criteria(insertions, VariantGroup.FILTERED_OUT);
		VariantAnnotationsResultsSummary summary = results(analysis, filteredOut, null);
		assertEquals(0, summary.getTotalVariantsFilteredIn());
		assertEquals(3, summary.getTotalVariantsFilteredOut());
		assertEquals(3, summary.getPage().getContent().size());
		// Metric 0 belongs to the single transient filter; none of the three variants passed it.
		assertEquals(0, summary.getFilterMetrics().get(0).getTotalVariantsPassed());
		List<String> tsv = export(analysis, filteredOut);
		assertTrue(tsv.contains("##filteredOutCount=3"));
		// The last exported row is chr17, so the filtered-out export is also in ascending locus
		// order.
		assertTrue(tsv.get(tsv.size() - 1).startsWith("chr17:7577120\t"));

		FilterChainBasedVariantCriteria stored = new FilterChainBasedVariantCriteria();
		stored.setFilterChain(TestServer.bean(FilterChainService.class)
				.save(FilterServiceJobTest.chain("Snv" + System.nanoTime(), typeFilter(analysis, "SNV"))));
		// The Chromosome is taken from the analysis's own list, and only chr7 is set. If chr7 were
		// not in that list, no chromosome would be set and the check below would see all three
		// loci.
		for (Chromosome chromosome : TestServer.bean(AnalysisService.class).getChromosomes(analysis)) {
			if ("chr7".equals(chromosome.getName())) {
				stored.setChromosome(chromosome);
			}
		}
		// The SNV chain lets all three variants through, and the chr7 restriction leaves one.
		assertEquals(Arrays.asList("chr7:55259515"), column(results(analysis, criteria(stored, VariantGroup.DEFAULT), null), "locus"));

		VariantAnnotationsSearchCriteria search = criteria(null, VariantGroup.DEFAULT);
		search.setSearchText("TP53");
		assertEquals(Arrays.asList("chr17:7577120"), column(results(analysis, search, null), "locus"));
	}

	@Test
	public void sortsByGenotype() throws Exception {
		// The first of the two analyses is skipped.
		Iterator<Analysis> analyses = BatchAnalysesServiceJobTest.bothAnalyses().iterator();
		analyses.next();
		// the second analysis: EGFR 1/1 at chr7, KRAS 0/1 at chr12
		assertEquals(Arrays.asList("KRAS", "EGFR"), column(results(analyses.next(), criteria(null, VariantGroup.DEFAULT),
				new Sort("GT")), "a.gene.combined"));
	}

	static DynamicMultipleSelectFilter typeFilter(Analysis analysis, String type) {
		return configured(analysis, "[VariantType]", type);
	}

	/** The analysis's filter with the id, enabled and set to the value. */
	static DynamicMultipleSelectFilter configured(Analysis analysis, String id, String value) {
		// The first filter with a matching id is changed in place and returned, and it is cast to
		// DynamicMultipleSelectFilter, so a filter of any other kind with that id throws
		// ClassCastException.
		for (Filter filter : TestServer.bean(FilterService.class).findAll(analysis)) {
			if (id.equals(filter.getId())) {
				DynamicMultipleSelectFilter configured = (DynamicMultipleSelectFilter) filter;
				configured.setEnabled(true);
				configured.setConfiguredFilterOption(MultipleValueSelectionFilterOption.CONFIGURED);
				configured.setConfiguredValues(Collections.singleton(value));
				return configured;
			}
		}
		// A missing filter fails the calling test and names the id.
		throw new AssertionError("no filter " + id);
	}

	/**
	 * With null variant criteria no filter is applied, which is how the first test gets all three
	 * variants filtered in.
	 */
	static VariantAnnotationsSearchCriteria criteria(AbstractVariantCriteria variantCriteria, VariantGroup group) {
		VariantAnnotationsSearchCriteria criteria = new VariantAnnotationsSearchCriteria();
		criteria.setVariantCriteria(variantCriteria);
		criteria.setGroup(group);
		return criteria;
	}

	static VariantAnnotationsResultsSummary results(Analysis analysis, VariantAnnotationsSearchCriteria criteria,
			Sort sort) {
		// Always page 0 of size 10, and a null sort leaves the service order. Anything past ten
		// rows is not seen, and the analyses here hold at most three.
		return TestServer.bean(AnalysisService.class).findVariantAnnotationsByCriteria(analysis, criteria,
				new PageRequest(0, 10, sort));
	}

	/** The displayed values of one column (annotation key) of the page, a row a variant. */
	static List<String> column(Iterable<? extends VariantAnnotations> page, String keyName) {
		List<String> values = new ArrayList<String>();
		for (VariantAnnotations variant : page) {
			// A variant without the key adds nothing, so the list can be shorter than the page and
			// no longer lines up row by row.
			for (Map.Entry<AnnotationKey, List<AnnotationValue>> annotation : variant.getAnnotationsMap().entrySet()) {
				if (keyName.equals(annotation.getKey().getKeyName())) {
					// Only the first value of the key is read, and it must be Displayable or the
					// cast throws.
					values.add(((Displayable) annotation.getValue().get(0)).getAsDisplayableString());
				}
			}
		}
		return values;
	}

	private static List<String> column(VariantAnnotationsResultsSummary summary, String keyName) {
		return column(summary.getPage(), keyName);
	}

	private static List<String> export(Analysis analysis, VariantAnnotationsSearchCriteria criteria) throws Exception {
		// The returned id is used as a path on this machine's file system.
		String path = TestServer.bean(AnalysisService.class).getAnalysisCurrentResults(analysis, criteria).getId();
		return Files.readAllLines(new File(path).toPath(), StandardCharsets.UTF_8);
	}
}
