/*
 * Runs the batch variant service of a running test server over two completed analyses at once and
 * checks the merged results. bothAnalyses supplies the pair: the shared completed analysis first
 * and, created once and cached, a second analysis launched from a small VCF that repeats the EGFR
 * variant with genotype 1/1 and adds KRAS. Each test asks the service for summaries, pages,
 * chromosomes or a zip bundle of that pair, and the helpers results and genotypes read them back.
 * The counts of four variants and four genes hold because the shared EGFR variant is counted once.
 */
package com.taldetec.ionreporter.ir.services.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipFile;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;

import com.pelrotra.iontorrent.ionreporter.ir.services.BatchAnalysesService;
import com.pelrotra.iontorrent.ionreporter.ir.services.FilterChainService;
import com.pelrotra.iontorrent.ionreporter.ir.services.TransientFiltersBasedVariantCriteria;
import com.pelrotra.iontorrent.ionreporter.ir.services.VariantAnnotationsSearchCriteria;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Analyses;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Analysis;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationKey;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationValue;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.BaseVariantAnnotationsResultsSummary.VariantGroup;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.BatchAnalysisVariantAnnotationsResultsSummary;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Chromosome;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.FilterChain;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.SpecimenVariantIntersection;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.VariantAnnotations;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Workflow;
import com.taldetec.ionreporter.common.services.model.Displayable;
import com.taldetec.ionreporter.server.CompletedAnalysis;
import com.taldetec.ionreporter.server.TestServer;
import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.mgc.util.VersionConstant;

/** The variants of several completed analyses together. */
public class BatchAnalysesServiceJobTest {

	/**
	 * Holds only the second analysis's id; null until the first bothAnalyses call launches it,
	 * then reused by every later call, including calls from other test classes in the package.
	 */
	private static Analysis second;

	@Test
	public void showsAndBundlesTheVariantsOfTwoAnalysesTogether() throws Exception {
		Analyses analyses = bothAnalyses();
		BatchAnalysesService service = TestServer.bean(BatchAnalysesService.class);
		BatchAnalysisVariantAnnotationsResultsSummary summary = results(analyses, VariantResultsJobTest.criteria(null,
				VariantGroup.DEFAULT));
		// Four, not five: MTOR, EGFR and TP53 of the first analysis plus KRAS of the second, with
		// EGFR counted once though both analyses call it.
		assertEquals(4, summary.getTotalVariantsCalled());
		assertEquals(4, summary.getTotalVariantsFilteredIn());
		assertEquals(4, summary.getTotalGenes());
		Page<VariantAnnotations> page = summary.getPage();
		assertEquals(Arrays.asList("MTOR", "EGFR", "KRAS", "TP53"), VariantResultsJobTest.column(page, "a.gene.combined"));
		// The shared EGFR variant carries one genotype per analysis: 0/1 from the first, 1/1 from
		// the second VCF.
		assertEquals(new HashSet<String>(Arrays.asList("0/1", "1/1")), genotypes(page, "EGFR"));

		// variants in both analyses (EGFR), only in the first (MTOR, TP53), only in the second (KRAS)
		List<String> intersections = new ArrayList<String>();
		for (SpecimenVariantIntersection intersection : summary.getSpecimenVariantIntersections()) {
			// Each group becomes text such as "2 analyses: 1", so one sorted list can be compared
			// whatever order the service returns groups in.
			intersections.add(intersection.getIntersectingVariomes().size() + " analyses: " + intersection.getNumIntersectingVariants());
		}
		Collections.sort(intersections);
		assertEquals(Arrays.asList("1 analyses: 1", "1 analyses: 2", "2 analyses: 1"), intersections);

		List<String> chromosomes = new ArrayList<String>();
		for (Chromosome chromosome : service.getChromosomes(analyses)) {
			chromosomes.add(chromosome.getName());
		}
		// An "All" entry comes first; chr12 appears only through the second analysis's KRAS
		// variant.
		assertEquals(Arrays.asList("All", "chr1", "chr7", "chr12", "chr17"), chromosomes);

		// The chain name gets a nanoTime suffix because a chain cannot be saved under a name
		// already taken; its SNV filter is built from the first analysis.
		FilterChain snv = TestServer.bean(FilterChainService.class).save(
				FilterServiceJobTest.chain("Bundle" + System.nanoTime(), VariantResultsJobTest.typeFilter(analyses.iterator().next(), "SNV")));
		ZipFile bundle = new ZipFile(service.getFilteredResultsBundle(analyses, snv).getId());
		try {
			assertEquals(3, bundle.size());
			List<String> matrix = IOUtils.readLines(bundle.getInputStream(bundle.getEntry("variants-samples.tsv")), StandardCharsets.UTF_8);
			assertEquals(5, matrix.size());
			// A matrix row holds locus, ref, alt and gene, then one genotype column per analysis
			// in the order of analyses, so EGFR reads 0/1 then 1/1.
			assertTrue(matrix.contains("chr7:55259515\tT\tG\tEGFR\t0/1\t1/1"));
		} finally {
			bundle.close();
		}
	}

	@Test
	public void filtersAndSearchesTheVariantsOfTwoAnalyses() throws Exception {
		Analyses analyses = bothAnalyses();
		TransientFiltersBasedVariantCriteria deletions = new TransientFiltersBasedVariantCriteria();
		deletions.setFilters(Collections.singletonList(VariantResultsJobTest.typeFilter(analyses.iterator().next(), "DEL")));
		BatchAnalysisVariantAnnotationsResultsSummary filtered = results(analyses,
				VariantResultsJobTest.criteria(deletions, VariantGroup.DEFAULT));
		// None of the four variants is a deletion, so the DEL filter moves all four to filtered
		// out and leaves the page empty.
		assertEquals(0, filtered.getTotalVariantsFilteredIn());
		assertEquals(4, filtered.getTotalVariantsFilteredOut());
		assertEquals(0, filtered.getPage().getContent().size());

		VariantAnnotationsSearchCriteria search = VariantResultsJobTest.criteria(null, VariantGroup.DEFAULT);
		// Only KRAS matches, and only the second analysis has it, so the single locus is the one
		// from the second VCF.
		search.setSearchText("KRAS");
		assertEquals(Arrays.asList("chr12:25398284"), VariantResultsJobTest.column(results(analyses, search).getPage(), "locus"));
	}

	@Test
	public void sortsTheVariantsOfTwoAnalysesByTheColumnAsked() throws Exception {
		// the two analyses the other way round, new to the server (for analyses asked before it
		// keeps the variomes of their first request)
		List<Analysis> both = new ArrayList<Analysis>(bothAnalyses());
		Analyses analyses = new Analyses();
		analyses.add(both.get(1));
		analyses.add(both.get(0));
		// Sorting descending by locus gives the exact reverse of the default order MTOR, EGFR,
		// KRAS, TP53 seen in the first test.
		assertEquals(Arrays.asList("TP53", "KRAS", "EGFR", "MTOR"), VariantResultsJobTest.column(TestServer.bean(
				BatchAnalysesService.class).findVariantAnnotationsByCriteria(analyses, VariantResultsJobTest.criteria(null,
				VariantGroup.DEFAULT), new PageRequest(0, 10, new Sort(Sort.Direction.DESC, "locus"))).getPage(), "a.gene.combined"));
	}

	@Test
	public void aPageOfANewSizeHoldsTheVariantsOfThatPage() throws Exception {
		Analyses analyses = bothAnalyses();
		BatchAnalysesService service = TestServer.bean(BatchAnalysesService.class);
		VariantAnnotationsSearchCriteria criteria = VariantResultsJobTest.criteria(null, VariantGroup.DEFAULT);
		// With pages of one, page 0 holds just the first variant in default order.
		assertEquals(Arrays.asList("MTOR"), VariantResultsJobTest.column(service.findVariantAnnotationsByCriteria(analyses,
				criteria, new PageRequest(0, 1)).getPage(), "a.gene.combined"));
		// Page 1 of size 2 skips MTOR and EGFR and holds the third and fourth variants.
		assertEquals(Arrays.asList("KRAS", "TP53"), VariantResultsJobTest.column(service.findVariantAnnotationsByCriteria(
				analyses, criteria, new PageRequest(1, 2)).getPage(), "a.gene.combined"));
	}

	/**
	 * The first page of ten is large enough for all four variants.
	 */
	private static BatchAnalysisVariantAnnotationsResultsSummary results(Analyses analyses,
			VariantAnnotationsSearchCriteria criteria) {
		return TestServer.bean(BatchAnalysesService.class).findVariantAnnotationsByCriteria(analyses, criteria,
				new PageRequest(0, 10));
	}

	/**
	 * Collects the GT values of every variant on the page whose gene column contains gene; the set
	 * collapses repeats. A GT value that is not Displayable makes the cast throw
	 * ClassCastException.
	 */
	private static HashSet<String> genotypes(Page<VariantAnnotations> page, String gene) {
		HashSet<String> genotypes = new HashSet<String>();
		for (VariantAnnotations variant : page) {
			if (VariantResultsJobTest.column(Collections.singleton(variant), "a.gene.combined").contains(gene)) {
				for (Map.Entry<AnnotationKey, List<AnnotationValue>> annotation : variant.getAnnotationsMap().entrySet()) {
					if ("GT".equals(annotation.getKey().getKeyName())) {
						for (AnnotationValue value : annotation.getValue()) {
							genotypes.add(((Displayable) value).getAsDisplayableString());
						}
					}
				}
			}
		}
		return genotypes;
	}

	/** The completed analysis and a second one, of a sample that shares EGFR with it and adds KRAS. */
	static synchronized Analyses bothAnalyses() throws Exception {
		// Because the method is synchronized, a concurrent caller waits rather than launching a
		// second copy. The completed analysis is always added first, which fixes the order of the
		// genotype columns.
		Analyses analyses = new Analyses();
		analyses.add(CompletedAnalysis.get());
		if (second == null) {
			String name = "Second" + System.nanoTime();
			File vcf = new File(VersionConstant.getWorkDir(), name + ".vcf");
			// A one-sample VCF with EGFR at chr7:55259515 as 1/1 and KRAS at chr12:25398284 as
			// 0/1.
			FileUtils.writeStringToFile(vcf, "##fileformat=VCFv4.1\n"
					+ "##INFO=<ID=DP,Number=1,Type=Integer,Description=\"Total Depth\">\n"
					+ "##INFO=<ID=GENE,Number=1,Type=String,Description=\"Gene\">\n"
					+ "##FORMAT=<ID=GT,Number=1,Type=String,Description=\"Genotype\">\n"
					+ "#CHROM\tPOS\tID\tREF\tALT\tQUAL\tFILTER\tINFO\tFORMAT\t" + name + "\n"
					+ "chr7\t55259515\t.\tT\tG\t100\tPASS\tDP=300;GENE=EGFR\tGT\t1/1\n"
					+ "chr12\t25398284\t.\tC\tA\t100\tPASS\tDP=300;GENE=KRAS\tGT\t0/1\n", StandardCharsets.UTF_8);
			Workflow workflow = CompletedAnalysis.saveWorkflow(name + " workflow");
			String id = CompletedAnalysis.launch(name, workflow, CompletedAnalysis.saveSample(name + " sample", vcf)).getId();
			// A FAILED status fails the assertion before second is set, so the next call launches
			// again.
			String status = CompletedAnalysis.awaitStatus(id, Constants.ContainerStatus.COMPLETED.getValue(),
					Constants.ContainerStatus.FAILED.getValue());
			assertEquals(Constants.ContainerStatus.COMPLETED.getValue(), status);
			second = new Analysis();
			second.setId(id);
		}
		analyses.add(second);
		return analyses;
	}
}
