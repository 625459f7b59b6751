/*
 * Checks the filter catalogue, the values a filter offers, and saved filter chains on a running
 * test server, signed in as administrator. Two tests first save an annotation set from a new gene
 * set or variant database source with a nanoTime suffix. They then look up the filters derived
 * from it by the id "[" plus source name plus "]", optionally with ".field". Chains are built by
 * chain, found and deleted through withId, and listed checks whether both listing calls still show
 * them. Calls expected to fail are wrapped in lambdas, and the tests compare the codes Refusals
 * returns for them.
 */
package com.taldetec.ionreporter.ir.services.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;

import com.pelrotra.iontorrent.ionreporter.ir.services.DynamicMultipleSelectFilterCriteria;
import com.pelrotra.iontorrent.ionreporter.ir.services.DynamicMultipleSelectFilterService;
import com.pelrotra.iontorrent.ionreporter.ir.services.FilterChainSearchCriteria;
import com.pelrotra.iontorrent.ionreporter.ir.services.FilterChainService;
import com.pelrotra.iontorrent.ionreporter.ir.services.FilterService;
import com.pelrotra.iontorrent.ionreporter.ir.services.TransientFiltersBasedVariantCriteria;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Analysis;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationSourceType;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.BaseVariantAnnotationsResultsSummary.VariantGroup;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Filter;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.FilterChain;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.FilterChainStatus;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.filter.AbstractMultipleValueSelectionFilter.MultipleValueSelectionFilterOption;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.filter.DynamicMultipleSelectFilter;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.filter.RangeFilter;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.filter.SingleSelectFilter;
import com.taldetec.ionreporter.server.CompletedAnalysis;
import com.taldetec.ionreporter.server.TestServer;
import com.taldetec.ngs.common.EConstant.FilterChainException;

/** The filters of the organization's annotation sources, their values, and filter chains. */
public class FilterServiceJobTest {

	@Test
	public void listsTheFiltersOfASourceAndSavesLocksAndDeletesAFilterChainOfThem() throws Exception {
		TestServer.signInAsAdmin();
		String unique = Long.toString(System.nanoTime());
		AnnotationSetServiceJobTest.savedSet("FilterSet" + unique, AnnotationSetServiceJobTest.validatedSource(
				"Disease" + unique, AnnotationSourceType.GENESET, "disease.tsv", AnnotationSetServiceJobTest.GENES));
		List<String> names = new ArrayList<String>();
		for (Filter filter : TestServer.bean(FilterService.class).findAll()) {
			names.add(filter.getName());
		}
		// The list holds built-in filters and one named after each source, here the new gene set.
		assertTrue(names.containsAll(Arrays.asList("[VariantType]", "[Quality]", "[Coverage]", "[Disease" + unique + "]")));
		List<String> sorted = new ArrayList<String>(names);
		Collections.sort(sorted, String.CASE_INSENSITIVE_ORDER);
		// Sorting a copy case-insensitively and comparing checks that the catalogue comes back in
		// that order.
		assertEquals(sorted, names);

		DynamicMultipleSelectFilter diseases = (DynamicMultipleSelectFilter) filter("[Disease" + unique + "]");
		// values uses pages of one, so the page index is the position among matches: "cancer"
		// matches two values, breast cancer at 0 and lung cancer at 1, for a total of 2.
		assertEquals(Arrays.asList("breast cancer"), values(diseases, "cancer", 0).getContent());
		assertEquals(Arrays.asList("lung cancer"), values(diseases, "cancer", 1).getContent());
		assertEquals(2, values(diseases, "cancer", 1).getTotalElements());

		// Enabled with option CONFIGURED and one value, the filter lets the chain keep only "lung
		// cancer".
		diseases.setEnabled(true);
		diseases.setConfiguredFilterOption(MultipleValueSelectionFilterOption.CONFIGURED);
		diseases.setConfiguredValues(Collections.singleton("lung cancer"));
		final FilterChainService chains = TestServer.bean(FilterChainService.class);
		final FilterChain saved = chains.save(chain("Chain" + unique, diseases));
		// A newly saved chain is PUBLISHED; lock later moves it to LOCKED.
		assertEquals(FilterChainStatus.PUBLISHED, saved.getStatus());
		FilterChain found = chains.findOne(withId(saved.getId()));
		DynamicMultipleSelectFilter configured = (DynamicMultipleSelectFilter) found.getFilters().get(0);
		assertEquals("[Disease" + unique + "]", configured.getId());
		assertEquals(Collections.singleton("lung cancer"), configured.getConfiguredValues());
		// "[true, true]" means findAll and findByCriteria both show the chain.
		assertEquals("[true, true]", listed(chains, "Chain" + unique));

		chains.lock(found);
		final FilterChain locked = chains.findOne(withId(saved.getId()));
		assertEquals(FilterChainStatus.LOCKED, locked.getStatus());
		// Locking a chain that is already locked is refused with the locked code.
		assertEquals(FilterChainException.FILTERCHAIN_STATUS_LOCKED.getValue(), Refusals.errorCode(() -> chains.lock(locked)));
		chains.delete(withId(saved.getId()));
		assertEquals(FilterChainException.FILTERCHAINNOTFOUND_ERROR_CODE.getValue(),
				Refusals.errorCode(() -> chains.findOne(withId(saved.getId()))));
		// After deletion findOne reports not found, and neither listing shows the chain.
		assertEquals("[false, false]", listed(chains, "Chain" + unique));
	}

	@Test
	public void aDeletedFilterChainIsNotLockedBack() throws Exception {
		TestServer.signInAsAdmin();
		String name = "Deleted" + System.nanoTime();
		final FilterChainService chains = TestServer.bean(FilterChainService.class);
		final FilterChain saved = chains.save(chain(name, filter("[Quality]")));
		chains.delete(withId(saved.getId()));
		// Locking the stale saved instance after deletion gets the not-found code and does not
		// bring the chain back into the lists.
		assertEquals(FilterChainException.FILTERCHAINNOTFOUND_ERROR_CODE.getValue(), Refusals.errorCode(() -> chains.lock(saved)));
		assertEquals("[false, false]", listed(chains, name));
	}

	@Test
	public void buildsRangesFromAVariantDatabaseAndRefusesBadChains() throws Exception {
		TestServer.signInAsAdmin();
		String unique = Long.toString(System.nanoTime());
		AnnotationSetServiceJobTest.savedSet("DbSet" + unique, AnnotationSetServiceJobTest.validatedSource("Db" + unique,
				AnnotationSourceType.VARIANTDB, "db.vcf", "##fileformat=VCFv4.1\n"
						+ "##INFO=<ID=MAF,Number=1,Type=Float,Description=\"Minor allele frequency\">\n"
						+ "#CHROM\tPOS\tID\tREF\tALT\tQUAL\tFILTER\tINFO\n"
						+ "chr7\t55259515\trs1\tT\tG\t.\t.\tMAF=0.3\n"
						+ "chr17\t7577120\trs2\tC\tT\t.\t.\tMAF=0.01\n"));
		SingleSelectFilter inDb = (SingleSelectFilter) filter("[Db" + unique + "]");
		assertEquals(new HashSet<String>(Arrays.asList("IN", "NIN")), inDb.getCanonical());
		RangeFilter maf = (RangeFilter) filter("[Db" + unique + ".MAF]");
		// The MAF range spans the two records' INFO values, 0.01 on chr17 and 0.3 on chr7,
		// compared with zero tolerance.
		assertEquals(0.01, maf.getCanonical().getFrom().doubleValue(), 0);
		assertEquals(0.3, maf.getCanonical().getTo().doubleValue(), 0);

		final FilterChainService chains = TestServer.bean(FilterChainService.class);
		chains.save(chain("Used" + unique, maf));
		// An empty chain under the name just used gets both codes at once, compared as a set so
		// their order does not matter.
		assertEquals(new HashSet<String>(Arrays.asList(FilterChainException.FILTER_NOTFOUND.getValue(),
				FilterChainException.FILTERCHAIN_ALREADY_EXISTS.getValue())),
				Refusals.validationCodes(() -> chains.save(chain("Used" + unique))));
		// The same filter twice under a new name gets the duplicate code alone.
		assertEquals(Collections.singleton(FilterChainException.DUPLICATE_FILTER_NOT_ALLOWED.getValue()),
				Refusals.validationCodes(() -> chains.save(chain("Twice" + unique, maf, maf))));
		DynamicMultipleSelectFilter unknown = new DynamicMultipleSelectFilter();
		unknown.setId("[no such filter]");
		// An id that no source defines yields zero values, even with null search text.
		assertEquals(0, values(unknown, null, 0).getTotalElements());
	}

	@Test
	public void appliesAndSavesTheGenotypeFilterOfAnAnalysis() throws Exception {
		Analysis analysis = CompletedAnalysis.get();
		DynamicMultipleSelectFilter homozygous = VariantResultsJobTest.configured(analysis, "[Genotype]", "1/1");
		TransientFiltersBasedVariantCriteria criteria = new TransientFiltersBasedVariantCriteria();
		criteria.setFilters(Collections.<Filter>singletonList(homozygous));
		// every variant of the analysis is 0/1
		assertEquals(0, VariantResultsJobTest.results(analysis, VariantResultsJobTest.criteria(criteria, VariantGroup.DEFAULT),
				null).getTotalVariantsFilteredIn());
		FilterChainService chains = TestServer.bean(FilterChainService.class);
		FilterChain saved = chains.save(chain("Genotype" + System.nanoTime(), homozygous));
		// Read back, the saved chain still holds its one genotype filter.
		assertEquals(1, chains.findOne(withId(saved.getId())).getFilters().size());
	}

	/**
	 * The probe is a DynamicMultipleSelectFilter only to carry the id and name; the filter
	 * returned may be of another type, as the casts to SingleSelectFilter and RangeFilter show.
	 */
	private static Filter filter(String id) {
		Filter wanted = new DynamicMultipleSelectFilter();
		wanted.setId(id);
		wanted.setName(id);
		Filter found = TestServer.bean(FilterService.class).findOne(wanted);
		assertNotNull(id, found);
		return found;
	}

	private static Page<String> values(DynamicMultipleSelectFilter filter, String searchText, int page) {
		DynamicMultipleSelectFilterCriteria criteria = new DynamicMultipleSelectFilterCriteria();
		criteria.setFilter(filter);
		criteria.setSearchText(searchText);
		return TestServer.bean(DynamicMultipleSelectFilterService.class).findByCriteria(criteria, new PageRequest(page, 1));
	}

	/**
	 * Package-private so other tests can build chains; the filters are copied into an ArrayList,
	 * and passing none gives an empty chain.
	 */
	static FilterChain chain(String name, Filter... filters) {
		FilterChain chain = new FilterChain();
		chain.setName(name);
		chain.setFilters(new ArrayList<Filter>(Arrays.asList(filters)));
		return chain;
	}

	/**
	 * A chain holding only an id, which is enough for findOne and delete here.
	 */
	private static FilterChain withId(String id) {
		FilterChain chain = new FilterChain();
		chain.setId(id);
		return chain;
	}

	/** Whether the chain is listed by findAll and by findByCriteria. */
	private static String listed(FilterChainService chains, String name) {
		// Index 0 records findAll and index 1 findByCriteria with empty criteria, each over the
		// first 1000 chains. A chain shown by findAll alone gives "[true, false]".
		boolean[] listed = new boolean[2];
		for (FilterChain chain : chains.findAll(new PageRequest(0, 1000))) {
			listed[0] |= name.equals(chain.getName());
		}
		for (FilterChain chain : chains.findByCriteria(new FilterChainSearchCriteria(), new PageRequest(0, 1000))) {
			listed[1] |= name.equals(chain.getName());
		}
		return Arrays.toString(listed);
	}
}
