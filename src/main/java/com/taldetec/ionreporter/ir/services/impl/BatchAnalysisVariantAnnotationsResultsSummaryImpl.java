/*
 * Builds variant review results for one or more analyses. These are counts of called, filtered-in
 * and filtered-out variants, gene counts, filter metrics, one page of variant annotations, and the
 * overlap of variants between two or three variomes. The constructor does all setup in a fixed
 * order: it turns the model filter chain and search text into decision-support filters, takes a
 * chromosome filter and intersection choices from the criteria, and, with more than one variome,
 * fetches or creates a shared set-area iterator helper keyed by the analyses. With one variome,
 * counts and pages come straight from that variome using one combined filter; with several, they
 * come from the helper, whose iterator position and previous page index persist between requests
 * so forward paging continues where the last page ended. Counts, the filtered-in filter, the bit
 * sets and the variome index map are each computed once and then reused from fields.
 */
package com.taldetec.ionreporter.ir.services.impl;

import com.taldetec.ionreporter.ir.services.decisionsupport.wrapper.SetAreaIteratorWrapper;
import com.taldetec.ionreporter.ir.services.helpers.SetAreaIteratorHelper;
import com.taldetec.ionreporter.ir.services.helpers.VariantAnnotationValueHelper;
import com.taldetec.ionreporter.ir.services.util.BatchAnalysisServiceData;
import com.taldetec.ionreporter.ir.services.util.DSEToServiceObject;
import com.taldetec.ionreporter.ir.services.util.EntityToServiceObject;
import com.taldetec.ionreporter.ir.services.util.ServiceObjectToDSE;
import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ngs.common.ConversionOptions;
import com.taldetec.ngs.common.EConstant;
import com.taldetec.ngs.decisionsupport.AnnotationSource;
import com.taldetec.ngs.decisionsupport.Filter;
import com.taldetec.ngs.decisionsupport.FilterConfig;
import com.taldetec.ngs.decisionsupport.SetAreaIterator;
import com.taldetec.ngs.decisionsupport.Variant;
import com.taldetec.ngs.decisionsupport.VariantIterator;
import com.taldetec.ngs.decisionsupport.VariantKnowledgeBase;
import com.taldetec.ngs.decisionsupport.Variome;
import com.taldetec.ngs.mgc.entities.Specimen;
import com.taldetec.ngs.ver.entities.Container;
import com.pelrotra.iontorrent.ionreporter.ir.services.DefaultVariantCriteria;
import com.pelrotra.iontorrent.ionreporter.ir.services.FilterChainBasedVariantCriteria;
import com.pelrotra.iontorrent.ionreporter.ir.services.TransientFiltersBasedVariantCriteria;
import com.pelrotra.iontorrent.ionreporter.ir.services.VariantAnnotationsSearchCriteria;
import com.pelrotra.iontorrent.ionreporter.ir.services.VariantCriteria;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Analyses;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Analysis;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.BaseVariantAnnotationsResultsSummary;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.BatchAnalysisVariantAnnotationsResultsSummary;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Chromosome;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.DescriptiveAnnotationKey;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.FilterChain;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.SpecimenGroup;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.SpecimenGroupRelationship;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.SpecimenVariantIntersection;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.VariantAnnotations;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Variomes;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;

public class BatchAnalysisVariantAnnotationsResultsSummaryImpl implements BatchAnalysisVariantAnnotationsResultsSummary {
  private final transient Logger logger = Logger.getLogger(BatchAnalysisVariantAnnotationsResultsSummaryImpl.class);
  /**
   * Decision-support variomes being reviewed; the code branches on whether it holds exactly one
   * entry (direct queries) or more (set-area iterator helper).
   */
  private transient List<Variome> variomes = null;
  /**
   * Model-side filter chain as chosen by the caller; null means no filtering, which also makes
   * getTotalVariantsFilteredOut report 0.
   */
  private com.pelrotra.iontorrent.ionreporter.ir.services.model.FilterChain filterChain = null;
  /**
   * Search-text filter built in the constructor from the criteria and the first analysis; it is
   * appended to the converted chain and combined with the chromosome filter.
   */
  private transient Filter searchFilter = null;
  /**
   * Set only when the criteria name a chromosome other than "All"; it is kept out of
   * dseFilterChain and combined with other filters on demand.
   */
  private transient Filter chromosomeFilter = null;
  /**
   * Decision-support form of filterChain, plus the search filter appended as its last entry; stays
   * null when no model chain was given.
   */
  private com.taldetec.ngs.decisionsupport.FilterChain dseFilterChain = null;
  private Pageable pageable = null;
  private VariantAnnotationsSearchCriteria criteria = null;
  private transient LinkedHashSet<BatchAnalysisServiceData> batchAnalysesServiceData = null;
  private transient LinkedHashSet<DescriptiveAnnotationKey> keys = null;
  private Map<String, List<String>> srcToLinkMap = null;
  private LinkedHashMap<Analysis, List<SpecimenGroupRelationship>> analysesSpecimenGroupRelationShips = null;
  private String organizationId = null;
  private VariantAnnotationValueHelper variantAnnotationValueHelper = null;
  private Filter filterInVariantFilter = null;
  /**
   * Memo of the two counts, keyed by filterInCountKey and totalVariantCountKey, so repeated calls
   * on this instance query the variomes or helper only once.
   */
  private Map<String, Integer> variantsCounts = null;
  private String filterInCountKey = "filterInCountKey";
  private String totalVariantCountKey = "totalVariantCountKey";
  private transient Chromosome chromosome = null;
  private String searchText = null;
  private transient SetAreaIteratorHelper setAreaIteratorHelper = null;
  /**
   * Key under which the shared helper is stored in SetAreaIteratorMetadata; stays null with a
   * single variome, and then no helper is created.
   */
  private String setAreaIteratorId = null;
  private List<com.pelrotra.iontorrent.ionreporter.ir.services.model.Filter> filters = null;
  private Set<SpecimenVariantIntersection> variantIntersections = null;
  /**
   * Cached list of bit sets, one per requested intersection, where bit i marks the variome at
   * index i of variomesData.
   */
  private List<BitSet> variomesInterSectionBitSets = null;
  private SetAreaIteratorWrapper setAreaIteratorWrapper = null;
  /**
   * Cached map from flattened variome index to its model form, used to turn bit positions back
   * into variomes.
   */
  private Map<Integer, com.pelrotra.iontorrent.ionreporter.ir.services.model.Variome> variomesData = null;

  public BatchAnalysisVariantAnnotationsResultsSummaryImpl(Analyses analysisList, List<Variome> variomes,
      FilterChain filterChain, VariantAnnotationsSearchCriteria criteria, Pageable pageable,
      LinkedHashSet<DescriptiveAnnotationKey> keys, LinkedHashSet<BatchAnalysisServiceData> batchAnalysesServiceData,
      VariantAnnotationValueHelper variantAnnotationValueHelper, SetAreaIteratorWrapper setAreaIteratorWrapper,
      String organizationId) {
    // The setup calls at the end read these fields, so every assignment here has to happen before
    // them.
    this.variomes = variomes;
    this.filterChain = filterChain;
    this.criteria = criteria;
    this.keys = keys;
    this.batchAnalysesServiceData = batchAnalysesServiceData;
    this.variantAnnotationValueHelper = variantAnnotationValueHelper;
    this.pageable = pageable;
    this.setAreaIteratorWrapper = setAreaIteratorWrapper;
    this.organizationId = organizationId;
    // Reads the first analysis unconditionally, so an empty analysis list throws
    // NoSuchElementException from the iterator.
    this.searchFilter = ServiceObjectToDSE.getMongoSearchFilter(criteria, analysisList.iterator().next());
    this.variantsCounts = new HashMap<String, Integer>();

    // Only the multi-variome path uses the helper; without an id, initializeSetAreaIteratorHelper
    // does nothing and setAreaIteratorHelper stays null.
    if (variomes.size() != 1) {
      this.setAreaIteratorId = getSetAreaIteratorId(analysisList);

    }

    if (null != filterChain) {
      Util.logVariantReivewInfo(logger, "Filter chain in BatchAnalysisVariantAnnotationsResultsSummaryImpl is ::"
          + filterChain.getName());
    }
    if (null != criteria) {
      this.searchText = criteria.getSearchText();
      Util.logVariantReivewInfo(logger, "Search Text is ::" + searchText);
    }
    // Order matters: populateDSEFilterChain sets the chromosome filter and variant intersections,
    // which initializeSetAreaIteratorHelper then reads through getFilteredInVariantFilter and
    // getBitSet. The filtered-in filter is cached at that point for the rest of this object's
    // life.
    populateDSEFilterChain();
    populateDSESrcToLinkMap();
    initializeSetAreaIteratorHelper(analysisList);
    populateSpecimenGroupRelationship();
  }

  @Override
  public List<SpecimenGroupRelationship> getSpecimenGroupMembers() {
    // Flattens the per-analysis lists in the LinkedHashMap's insertion order; returns null when no
    // batch analysis data was given.
    if (null != analysesSpecimenGroupRelationShips) {
      List<SpecimenGroupRelationship> members = new ArrayList<SpecimenGroupRelationship>();
      for (List<SpecimenGroupRelationship> relationships : analysesSpecimenGroupRelationShips.values())
        members.addAll(relationships);
      return members;
    }
    return null;
  }

  @Override
  public int getTotalVariantsCalled() {
    Util.logVariantReivewInfo(logger, "inside getTotalVariantsCalled");
    // The first call computes and stores the count; later calls return the stored value even if
    // variome state has changed since.
    if (variantsCounts.containsKey(totalVariantCountKey)) {
      Util.logInfo(logger, "Total variants called already calculated.");
      return variantsCounts.get(totalVariantCountKey);
    }
    int count = getTotalVariantsCount();
    variantsCounts.put(totalVariantCountKey, count);
    Util.logInfo(logger, "end getTotalVariantsCalled");
    return count;
  }

  private int getTotalVariantsCount() {
    Filter totalVariantFilter = null;
    try {
      if (variomes.size() == 1) {
        // A null filter asks the single variome for its unfiltered count.
        return (int) variomes.get(0).getVariantCount(totalVariantFilter);
      } else {
        // The helper's total was computed with the search and chromosome filter when it was
        // initialized, not with the filter chain.
        return setAreaIteratorHelper.getTotalVariantCount();
      }
    } catch (Exception ex) {
      logger.error("Failed to get variats counts :: ");
      throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, ex);
    }
  }

  private int getFilteredVariantsCount(Filter filter) {
    try {
      if (variomes.size() == 1) {
        return (int) variomes.get(0).getVariantCount(filter);
      } else {
        // With several variomes the filter argument is not used; the helper returns the filtered
        // count it computed when its iterator was set up.
        return setAreaIteratorHelper.getFilteredCount();
      }
    } catch (Exception ex) {
      logger.error("Failed to get variats counts :: ");
      throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, ex);
    }
  }

  @Override
  public int getTotalVariantsFilteredOut() {
    int totalFilteredOut = 0;
    // Derived as total minus filtered-in, for example 1200 called and 300 passing gives 900;
    // without a filter chain the result is 0.
    if (null != filterChain) {
      int totalVariants = getTotalVariantsCalled();
      int totalFilteredIn = getTotalVariantsFilteredIn();
      totalFilteredOut = totalVariants - totalFilteredIn;
    }
    return totalFilteredOut;
  }

  @Override
  public int getTotalVariantsFilteredIn() {
    Util.logVariantReivewInfo(logger, "Inside getTotalVariantsFilteredIn");
    if (variantsCounts.containsKey(filterInCountKey)) {
      Util.logInfo(logger, "Filtered In already calculated.");
      return variantsCounts.get(filterInCountKey);
    }
    Filter filterInVariantFilter = getFilteredInVariantFilter();
    int count = getFilteredVariantsCount(filterInVariantFilter);
    variantsCounts.put(filterInCountKey, count);
    Util.logInfo(logger, "end getTotalVariantsFilteredIn");
    return count;
  }

  @Override
  public int getTotalVariantsRequested() {
    // Always returns 0 regardless of input.
    Util.logVariantReivewInfo(logger,
        "Inside getTotalVariantsRequested::Returning zero count as this feature is not supported in 4.2");
    return 0;
  }

  @Override
  public int getTotalGenes() {

    long totalGenesPassed = 0;

    try {
      // Several variomes read the gene count the helper computed; one variome builds a throwaway
      // chain instead.
      if (variomes.size() != 1) {
        return setAreaIteratorHelper.getTotalGenesCount();
      } else {
        // The gene count uses only the search and chromosome filters, never the review filter
        // chain.
        com.taldetec.ngs.decisionsupport.FilterChain totalGenesFilterChain = new com.taldetec.ngs.decisionsupport.FilterChain();
        Filter chromosomeAndSearchFilter = getCombinedSearchFilterWithChromosome();
        if (null != chromosomeAndSearchFilter) {
          totalGenesFilterChain.addFilter(chromosomeAndSearchFilter);
          // The second argument is the number of chain filters to apply: 1 when a search or
          // chromosome filter exists, 0 for an empty chain.
          totalGenesPassed = totalGenesFilterChain.getFilterGeneCount(variomes.get(0),
              totalGenesFilterChain.getFilters().size());
        } else {
          totalGenesPassed = totalGenesFilterChain.getFilterGeneCount(variomes.get(0), 0);
        }
      }
    } catch (Exception e) {
      logger.error("Failed to get total genes counts.");
      throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, e);
    }
    return (int) totalGenesPassed;

  }

  @Override
  public List<FilterMetrics> getFilterMetrics() {
    Util.logVariantReivewInfo(logger, "inside getFilterMetrics");
    List<FilterMetrics> filterMetrics = null;
    // Returns null rather than an empty list when the model chain has no filters or no chain was
    // given.
    if (null != filters && !filters.isEmpty()) {
      filterMetrics = new ArrayList<FilterMetrics>();
      for (com.pelrotra.iontorrent.ionreporter.ir.services.model.Filter filter : filters) {
        // Each model filter is wrapped as-is; no counting against the variomes happens here.
        FilterMetrics filterMetric = new BatchFilterMetricsImpl(filter);
        filterMetrics.add(filterMetric);
      }
    }

    Util.logVariantReivewInfo(logger, "Returning filter metrics for performance improvment of visualization.");
    Util.logVariantReivewInfo(logger, "end getFilterMetrics");
    return filterMetrics;
  }

  @Override
  @SuppressWarnings("unchecked")
  public Page<VariantAnnotations> getPage() {
    Util.logVariantReivewInfo(logger, "inside getPage");
    long startTime = System.currentTimeMillis();
    List<VariantAnnotations> variantAnnotations = new ArrayList<VariantAnnotations>();
    int totalCount = 0;
    // Without a pageable or variomes the method returns an empty page whose total is 0.
    if (null != pageable && null != variomes) {

      // Pushes the chain's filters onto every variome before counting and fetching, so the
      // variomes know which filters are in effect.
      applyFilters();

      Set<TableVariant> variants = null;
      try {
        if (null != criteria && null != criteria.getGroup()) {
          // Only the DEFAULT group is accepted; any other group raises INVALID_VARIANTGROUP_TYPE.
          // A null group is treated the same as DEFAULT.
          if (criteria.getGroup().equals(BaseVariantAnnotationsResultsSummary.VariantGroup.DEFAULT)) {
            Util.logVariantReivewInfo(logger, "Hidden critera found for total count.");
            // The page total is the filtered-in count, so the page count follows the filtered
            // result rather than all called variants.
            totalCount = getTotalVariantsFilteredIn();
          } else {
            throw Util.getErrorCodeException(
                EConstant.BatchAnalysesSpecificException.INVALID_VARIANTGROUP_TYPE.getValue(), logger, null);
          }
        } else {
          Util.logVariantReivewInfo(logger, "No criteria or group found. Using default for total count.");
          totalCount = getTotalVariantsFilteredIn();
        }
        variants = getPageableVariants();
      } catch (Exception ex) {
        throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, ex);
      }
      if (variants.size() > 0) {
        // The organization knowledge base is looked up once per page and shared by every row built
        // below.
        VariantKnowledgeBase vkb = DSEToServiceObject.getOrganizationVKB(organizationId);
        for (TableVariant tableVariant : variants) {
          // Each row is built from the table variant together with all variomes, the
          // source-to-link map and the requested keys.
          VariantAnnotations variantAnnotation = new BatchVariantAnnotationsImpl(tableVariant, vkb, variomes,
              srcToLinkMap, keys, variantAnnotationValueHelper, false);
          if (null != variantAnnotation) {
            variantAnnotations.add(variantAnnotation);
          }
        }
      }
    }
    // PageImpl takes the rows for this page plus the overall total, from which callers derive the
    // page count.
    Page<VariantAnnotations> page = new PageImpl<VariantAnnotations>(variantAnnotations, pageable, totalCount);
    Util.logVariantReivewInfo(logger, "end getPage :: " + (System.currentTimeMillis() - startTime) + " milli");
    return page;
  }

  @Override
  public BaseVariantAnnotationsResultsSummary.VariantGroup getVariantGroup() {
    // Assumes criteria is not null; the constructor accepts null criteria, in which case this call
    // throws NullPointerException.
    return criteria.getGroup();
  }

  @Override
  public Map<Analysis, List<SpecimenGroupRelationship>> getAnalysisSpecimenGroups() {
    // Returns the internal map itself, or null when no batch data was given.
    if (null != analysesSpecimenGroupRelationShips)
      return analysesSpecimenGroupRelationShips;
    return null;
  }

  private void populateDSEFilterChain() {
    Util.logVariantReivewInfo(logger, "Inside populateDSEFilterChain");

    if (null != filterChain) {
      Util.logVariantReivewInfo(logger, "Model FilterChain is not Null");
      // Convert service side filters to DSE Filters
      filters = filterChain.getFilters();
      dseFilterChain = ServiceObjectToDSE.serviceObjectToDSEFilterChainWithParentDSEFilters(filterChain);
      // Runs after the chain is converted so that initilizeChromosomeFilter takes its
      // chain-present branch.
      includeChromosomeFilter();
      // Add Search Text To Filter List
      if (null != searchFilter) {
        // The search filter becomes the last chain entry, so the combined filtered-in filter
        // applies both the review filters and the search.
        dseFilterChain.addFilter(searchFilter);
      }
    } else {
      Util.logVariantReivewInfo(logger, "No filter is applied. Initialize variant chromosome filter.");
      // With no chain the chromosome filter is still built, and is later used alone or combined
      // with the search filter.
      includeChromosomeFilter();
    }
    Util.logVariantReivewInfo(logger, "Finished populateDSEFilterChain");
  }

  private void includeChromosomeFilter() {
    Util.logVariantReivewInfo(logger, "Inside includeVariantsBySpecimenFilter");
    if (null != criteria) {
      Util.logVariantReivewInfo(logger, "Criteria found in includeVariantsBySpecimenFilter");
      VariantCriteria variantCriteria = criteria.getVariantCriteria();
      if (null != variantCriteria) {

        // Reset the chromosome
        this.chromosome = null;

        // The three branches do the same work for the three supported criteria types: take the
        // chromosome and the requested variant intersections. Any other type leaves chromosome
        // null and variantIntersections unchanged.
        if (variantCriteria instanceof DefaultVariantCriteria) {
          Util.logVariantReivewInfo(logger,
              "Criteria found in includeVariantsBySpecimenFilter is DefaultVariantCriteria.");
          DefaultVariantCriteria defaultVariantCriteria = (DefaultVariantCriteria) variantCriteria;
          this.chromosome = defaultVariantCriteria.getChromosome();
          // These intersections later become the bit sets that select which variome overlaps to
          // include.
          this.variantIntersections = defaultVariantCriteria.getVariantIntersections();
          // Apply chromosome filter if present
          if (null != chromosome) {
            Util.logVariantReivewInfo(logger,
                "DefaultVariantCriteria :: Chromosome ::" + chromosome.getName());
            initilizeChromosomeFilter(chromosome);
          }
        }

        else if (variantCriteria instanceof FilterChainBasedVariantCriteria) {
          Util.logVariantReivewInfo(logger,
              "Criteria found in includeVariantsBySpecimenFilter is FilterChainBasedVariantCriteria.");
          FilterChainBasedVariantCriteria filterChainBasedVariantCriteria = (FilterChainBasedVariantCriteria) variantCriteria;
          this.chromosome = filterChainBasedVariantCriteria.getChromosome();
          this.variantIntersections = filterChainBasedVariantCriteria.getVariantIntersections();
          // Apply chromosome filter if present
          if (null != chromosome) {
            Util.logVariantReivewInfo(logger,
                "FilterChainBasedVariantCriteria :: Chromosome ::" + chromosome.getName());
            initilizeChromosomeFilter(chromosome);
          }
        }

        else if (variantCriteria instanceof TransientFiltersBasedVariantCriteria) {
          Util.logVariantReivewInfo(logger,
              "Criteria found in includeVariantsBySpecimenFilter is TransientFiltersBasedVariantCriteria.");
          TransientFiltersBasedVariantCriteria transientFiltersBasedVariantCriteria = (TransientFiltersBasedVariantCriteria) variantCriteria;
          this.chromosome = transientFiltersBasedVariantCriteria.getChromosome();
          this.variantIntersections = transientFiltersBasedVariantCriteria.getVariantIntersections();
          // Apply chromosome filter if present
          if (null != chromosome) {
            Util.logVariantReivewInfo(logger,
                "TransientFiltersBasedVariantCriteria :: Chromosome ::" + chromosome.getName());
            initilizeChromosomeFilter(chromosome);
          }
        }
      }
    }
    Util.logVariantReivewInfo(logger, "Exit includeVariantsBySpecimenFilter");
  }

  @SuppressWarnings("unused")
  private void initilizeChromosomeFilter(Chromosome chromosome) {
    Util.logVariantReivewInfo(logger, "Inside initializeChromosomeFilter");
    // Both branches end with the same chromosome filter; the name "All" means no chromosome
    // restriction, so chromosomeFilter stays null.
    if (null != chromosome && null != dseFilterChain) {
      if (!("All".equals(chromosome.getName()))) {
        List<Filter> filters = dseFilterChain.getFilters();
        this.chromosomeFilter = ServiceObjectToDSE.getChromosomeFilter();
        chromosomeFilter.setEnabledForExpression(FilterConfig.getKeyValue("NAME_CHR"), true);
        // Restricts on the "_id.c" field to the requested chromosome name.
        chromosomeFilter.setValueForKey("_id.c", chromosome.getName());
      }
    } else if (null != chromosome && !("All".equals(chromosome.getName()))) {
      // Apply only chromosome filter as there is no filter chain
      Util.logVariantReivewInfo(
          logger,
          "No filter chain is selected. Applying only chromosome filter. Initializing chromosome filter only in case if filter chain is not applied.");
      this.chromosomeFilter = ServiceObjectToDSE.getChromosomeFilter();
      chromosomeFilter.setEnabledForExpression(FilterConfig.getKeyValue("NAME_CHR"), true);
      chromosomeFilter.setValueForKey("_id.c", chromosome.getName());
    }
    Util.logVariantReivewInfo(logger, "Exit initializeChromosomeFilter");
  }

  private void populateSpecimenGroupRelationship() {
    try {

      // With null or empty batch data the map stays null and both specimen-group getters return
      // null.
      if (null != batchAnalysesServiceData && !batchAnalysesServiceData.isEmpty()) {
        // get the service object for specimen group.
        this.analysesSpecimenGroupRelationShips = new LinkedHashMap<Analysis, List<SpecimenGroupRelationship>>();
        for (BatchAnalysisServiceData batchAnalysisServiceData : batchAnalysesServiceData) {
          Container container = batchAnalysisServiceData.getContainer();
          Analysis analysis = new Analysis();
          analysis.setId(container.getId());
          analysis.setName(container.getName());

          // These options leave out specimen conversion and the normal specimen, so only group
          // membership is produced.
          Set<ConversionOptions> options = new HashSet<ConversionOptions>();
          options.add(ConversionOptions.IGNORE_SPECIMEN_CONVERSION);
          options.add(ConversionOptions.IGNORE_NORMAL_SPECIMEN);
          SpecimenGroup specimenGroup = EntityToServiceObject.getSpecimenGroup(container, options);
          Set<SpecimenGroupRelationship> specimenGroupRelationships = specimenGroup.getMembers();
          // The member set is copied into a new list so the map values are lists as the interface
          // requires.
          analysesSpecimenGroupRelationShips.put(analysis, new ArrayList<SpecimenGroupRelationship>(
              specimenGroupRelationships));
        }
      } else {
        Util.logInfo(logger, "Returning empty specimen relation groups.");
      }
    } catch (Exception ex) {
      throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, ex);
    }
  }

  private Filter getFilteredInVariantFilter() {
    Util.logVariantReivewInfo(logger, "Inside getFilteredInVariantFilter");
    // Memoized in a field; a null result is not stored, so calls with no applicable filter
    // recompute it each time.
    if (null != this.filterInVariantFilter) {
      Util.logVariantReivewInfo(logger, "Filter In is already populated.");
      return this.filterInVariantFilter;
    }

    try {

      // Three cases: with a chain, its filters (search included) are folded together and then the
      // chromosome filter is added. With only a search filter, search plus chromosome is used.
      // With neither, the chromosome filter or null is used.
      if (null != dseFilterChain) {
        Filter combinedFilter = getCombinedFilter(this.dseFilterChain);
        combinedFilter = getFilterWithChromosomeFilter(combinedFilter);
        Util.logVariantReivewInfo(logger, "Exit getFilteredInVariantFilter with filter chain. :: "
            + ((combinedFilter == null) ? "NULL" : combinedFilter.toString()));
        this.filterInVariantFilter = combinedFilter;
      } else if (null != this.searchFilter) {
        // This branch and the next reach the same helper, which combines whatever of search and
        // chromosome filters exist.
        this.filterInVariantFilter = getCombinedSearchFilterWithChromosome();
        Util.logVariantReivewInfo(logger, "Exit getFilteredInVariantFilter with search and chromosome :: "
            + ((this.filterInVariantFilter == null) ? "NULL" : this.filterInVariantFilter.toString()));
      } else {
        Filter filter = getCombinedSearchFilterWithChromosome();
        if (null != filter) {
          Util.logVariantReivewInfo(logger,
              "No filter or search applied...Applying only chromosome filter." + filter);
        }
        Util.logVariantReivewInfo(logger, "No filter or search applied..");
        this.filterInVariantFilter = filter;
        Util.logVariantReivewInfo(logger,
            "Returning getFilteredInVariantsCount.. No filter and search criteria.");
      }
    } catch (Exception ex) {
      logger.error("Excption occured while finding filtered in count.");
      throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, ex);
    }
    return this.filterInVariantFilter;
  }

  private Filter getCombinedFilter(com.taldetec.ngs.decisionsupport.FilterChain filterChain) {
    Filter dssFilter = null;
    // Folds left over the chain: for filters A, B and C the result is
    // A.getCombinedFilter(B).getCombinedFilter(C). An empty or missing filter list gives null.
    if (null != filterChain) {
      // combine all dss filters of the chain into a single filter
      if (null != filterChain.getFilters() && filterChain.getFilters().size() > 0) {
        int counter = 0;
        for (Filter filter : filterChain.getFilters()) {
          if (counter == 0) {
            dssFilter = filter;
          } else {
            dssFilter = dssFilter.getCombinedFilter(filter);
          }
          counter++;
        }
      }
      Util.logVariantReivewInfo(logger, "Combined filter is : "
          + ((dssFilter == null) ? "NULL" : dssFilter.toString()));
    }
    return dssFilter;
  }

  private Filter getFilterWithChromosomeFilter(Filter filter) {
    Util.logVariantReivewInfo(logger, "Inside getFilterWithChromosomeFilter");
    // Uses a temporary two-entry chain so the same fold as above joins the given filter with the
    // chromosome filter; without a chromosome filter the input is returned unchanged.
    if (null != this.chromosomeFilter) {
      com.taldetec.ngs.decisionsupport.FilterChain filterChain = new com.taldetec.ngs.decisionsupport.FilterChain();
      filterChain.addFilter(filter);
      filterChain.addFilter(this.chromosomeFilter);
      Filter combinedFilter = getCombinedFilter(filterChain);
      Util.logVariantReivewInfo(logger, "Exit getFilterWithChromosomeFilter with chromosome filter");
      return combinedFilter;
    } else {
      Util.logVariantReivewInfo(logger, "Exit getFilterWithChromosomeFilter without chromosome filter");
      return filter;
    }
  }

  private Filter getCombinedSearchFilterWithChromosome() {
    // Four cases: both filters are combined, either one alone is returned as-is, and with neither
    // the result is null, meaning no filter.
    if (null != searchFilter) {
      if (null != chromosomeFilter) {
        com.taldetec.ngs.decisionsupport.FilterChain combinedFilterChain = new com.taldetec.ngs.decisionsupport.FilterChain();
        combinedFilterChain.addFilter(searchFilter);
        combinedFilterChain.addFilter(this.chromosomeFilter);
        Filter combinedFilter = getCombinedFilter(combinedFilterChain);
        Util.logVariantReivewInfo(logger, "Combined search and chromosome filter " + combinedFilter);
        return combinedFilter;
      } else {
        Util.logVariantReivewInfo(logger, "No chromosome filter initialized. Returning search filter");
        return searchFilter;
      }
    } else {
      if (null != chromosomeFilter) {
        Util.logVariantReivewInfo(logger, "Search Filter not found.");
        return chromosomeFilter;
      } else {
        Util.logVariantReivewInfo(logger, "No Search and chromosome filter found.");
        return null;
      }
    }
  }

  /**
   * Returns null when variomes is null, otherwise a set that is never null.
   */
  private Set<TableVariant> getPageableVariants() throws Exception {
    Set<TableVariant> variants = null;
    if (null != variomes) {
      Util.logVariantReivewInfo(logger, "variomes is not null");
      variants = new HashSet<TableVariant>();
      if (null != criteria && null != criteria.getGroup()) {
        Util.logVariantReivewInfo(logger, "Group is " + criteria.getGroup());
        // Repeats the group check from getPage, since this method can be reached on its own.
        if (criteria.getGroup().equals(BaseVariantAnnotationsResultsSummary.VariantGroup.DEFAULT)) {
          Util.logVariantReivewInfo(logger, "Applying search and filters query with default group.");
          variants = getFilteredInVariants();
        } else {
          throw Util.getErrorCodeException(
              EConstant.BatchAnalysesSpecificException.INVALID_VARIANTGROUP_TYPE.getValue(), logger, null);
        }
      } else {
        Util.logVariantReivewInfo(logger,
            "Group is not found. Applying only filters with search filter.");
        variants = getFilteredInVariants();
      }
      if (null != variants) {
        Util.logVariantReivewInfo(logger, "Variants found" + variants.size());
      } else {
        // A null result from the multi-variome path, which happens when no iterator is available,
        // becomes an empty set so callers can read its size.
        variants = new HashSet<TableVariant>();
      }
    } else {
      Util.logVariantReivewInfo(logger, "Variome not found");
    }
    return variants;
  }

  private Set<TableVariant> getFilteredInVariants() {
    Util.logVariantReivewInfo(logger, "getting Filtered In Variants");
    // Uses the same cached filter that the filtered-in count used, so page rows and total stay
    // consistent.
    Filter filterInVariantsFilter = getFilteredInVariantFilter();
    Set<TableVariant> filterInVariants = getTableVariantsWithFilter(filterInVariantsFilter);
    Util.logVariantReivewInfo(logger, "Exit getFilteredInVariants");
    return filterInVariants;
  }

  public Set<TableVariant> getTableVariantsWithFilter(Filter filterContent) {
    Set<TableVariant> tableVariants = null;
    Util.logVariantReivewInfo(logger, "Inside getTableVariantsWithFilter::");
    try {
      // Single-variome rows are read directly from the variome; multiple variomes go through the
      // helper's set-area iterator.
      if (variomes.size() == 1) {
        // LinkedHashSet keeps rows in the order the iterator yields them.
        tableVariants = new LinkedHashSet<TableVariant>();
        if (null != filterContent) {
          Util.logVariantReivewInfo(logger,
              "Inside getTableVariantsWithFilter:: using filter with variome one.");
        } else {
          Util.logVariantReivewInfo(logger,
              "Inside getTableVariantsWithFilter:: using no filter with variome one.");
        }
        // Get single  iterator
        Variome variome = variomes.get(0);
        VariantIterator variantIterator = variome.filter(filterContent);
        // Apply pagination only if pageable is not null
        if (null != pageable) {
          int pageNumber = pageable.getPageNumber();
          int pageSize = pageable.getPageSize();
          // Pages are zero-based: page 2 with size 50 skips 100 records and returns records 100 to
          // 149.
          int numberOfRecordsToSkip = pageNumber * pageSize;
          int count = 0;
          Util.logVariantReivewInfo(logger, "For single variome, number of records to skip ::"
              + numberOfRecordsToSkip + " :: and batch size is ::" + pageSize);
          variantIterator.skip(numberOfRecordsToSkip);
          // The batch size only shapes fetching; the count check below is what limits the page to
          // pageSize rows.
          variantIterator.batchSize(pageSize);
          while (variantIterator.hasNext()) {
            if (count >= pageSize) {
              Util.logVariantReivewInfo(logger,
                  "Fetched  variants as mentioned in page size. Exiting loop.");
              break;
            }
            Variant variant = variantIterator.next();
            TableVariant tableVariant = new TableVariant(variant);
            tableVariants.add(tableVariant);
            count++;
          }
        } else {
          Util.logVariantReivewInfo(logger, "Pageable not found. Returning all variants.");

          // With no pageable every matching variant of the single variome is materialized.
          while (variantIterator.hasNext()) {
            Variant variant = variantIterator.next();
            TableVariant tableVariant = new TableVariant(variant);
            tableVariants.add(tableVariant);
          }
        }
      }
      else {
        // Get all variants to merge them
        if (null != filterContent) {
          Util.logVariantReivewInfo(logger,
              "Inside getTableVariantsWithFilter:: for all variomes with filter.");
          // Both branches call the same method; a null filter is passed through and treated there
          // like any other value.
          tableVariants = getTotalVariantsWithFilter(filterContent);
        } else {
          Util.logVariantReivewInfo(logger,
              "Inside getTableVariantsWithFilter:: for all variomes without filter.");
          tableVariants = getTotalVariantsWithFilter(filterContent);
        }
      }
    } catch (Exception e) {
      logger.error("Failed to get variats iterator in getTableVariants with exception ", e);
      throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, e);
    }
    Util.logVariantReivewInfo(logger, "end getTableVariantsWithFilter");
    return tableVariants;
  }

  private Set<TableVariant> getTotalVariantsWithFilter(Filter filterContent) {
    Util.logVariantReivewInfo(logger, "Inside getTotalVariants based on filter..");
    // The returned iterator is already positioned for the requested page, so this method reads
    // from its current position without skipping.
    Iterator<Variant[]> variantsIterator = getVariantsIterator(filterContent);
    Set<TableVariant> totalVariants = null;
    if (null != variantsIterator) {
      totalVariants = new LinkedHashSet<TableVariant>();
      // Apply pagination only if pageable is not null
      if (null != pageable) {
        // Apply pagination
        int pageSize = pageable.getPageSize();
        int count = 0;
        while (variantsIterator.hasNext()) {
          // Each element is an array of variants, one row across variomes; at most pageSize rows
          // are taken.
          if (count >= pageSize) {
            Util.logVariantReivewInfo(logger,
                "Fetched variants as per page size for multi variome scenario. Exiting loop.");
            break;
          }
          Variant[] variants = variantsIterator.next();
          TableVariant tableVariant = new TableVariant(variants);
          totalVariants.add(tableVariant);
          count++;
        }
      } else { // Get all variants
        Util.logVariantReivewInfo(logger, "Pageable found null. Returning all variants.");
        // Without a pageable the whole iterator is drained into the set.
        while (variantsIterator.hasNext()) {
          Variant[] variants = variantsIterator.next();
          TableVariant tableVariant = new TableVariant(variants);
          totalVariants.add(tableVariant);
        }
      }
      Util.logVariantReivewInfo(logger, "Exit getTotalVariants based on filter with " + totalVariants.size());
    }
    return totalVariants;
  }

  private Iterator<Variant[]> getVariantsIterator(Filter filterContent) {
    Iterator<Variant[]> variantsIterator = null;
    // The bit sets are only logged here; the helper's iterator was already set up with them during
    // construction.
    List<BitSet> bitSets = getBitSet();
    Util.logVariantReivewInfo(logger, "Applied bitSets: " + bitSets);
    try {
      if (null != pageable) {
        // Apply pagination
        int pageNumber = pageable.getPageNumber();
        int pageSize = pageable.getPageSize();
        int numberOfRecordsToSkip = 0;
        // The skip depends on where the shared iterator currently stands. The helper keeps it open
        // across requests, and previousPageIndex records the last page read.
        if (pageNumber > 0) {
          // Moving forward continues from the current iterator position
          if (pageNumber > this.setAreaIteratorHelper.getPreviousPageIndex()) {
            Util.logVariantReivewInfo(logger,
                "Request is made for except first page in forward directiion.");
            // Forward from the last page read: the iterator already sits after that page, so only
            // the pages in between are skipped. With a previous page of 1, a request for page 3
            // and size 50, this skips (3-1-1)*50 = 50 records.
            numberOfRecordsToSkip = (pageNumber - this.setAreaIteratorHelper.getPreviousPageIndex() - 1)
                * pageSize;
          } else {
            Util.logVariantReivewInfo(logger, "Request is made for backward pages page.");
            // For the same or an earlier page the constructor has reset the iterator to its start,
            // so the skip is counted from zero: page 1 at size 50 skips 50.
            numberOfRecordsToSkip = (pageNumber) * pageSize;
          }
        } else {
          Util.logVariantReivewInfo(logger, "Request is made for first page.");
          numberOfRecordsToSkip = (pageNumber) * pageSize;
        }

        Util.logVariantReivewInfo(logger, "For multi variome, number of records to skip ::"
            + numberOfRecordsToSkip + " :: and batch size is ::" + pageSize);
        variantsIterator = getSetAreas(bitSets, filterContent, pageSize, numberOfRecordsToSkip);
        // update previous page
        Util.logVariantReivewInfo(logger, "Updating previous page index to :: " + pageNumber);
        // Records this page so the next forward request can skip relative to it.
        this.setAreaIteratorHelper.setPreviousPageIndex(pageNumber);
      } else {
        // Method which returns all variants from setAreaIterators. Fetch the
        // setAreaIterator from SetAreaIteratorHelper
        variantsIterator = this.setAreaIteratorHelper.getSetAreaIterator();
      }
    } catch (Exception e) {
      // Failures are logged and passed on to the caller as an exception.
      logger.error("Failed to get variats iterator with exception ", e);
      throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, e);
    }
    return variantsIterator;
  }

  private Iterator<Variant[]> getSetAreas(List<BitSet> include, Filter f, int pageSize, int numberOfRecordsToSkip)
      throws Exception {
    // Works on the shared iterator in place: the skip advances it and the same object is returned
    // to be read.
    SetAreaIterator setAreaIterator = this.setAreaIteratorHelper.getSetAreaIterator();
    setAreaIterator.skip(numberOfRecordsToSkip);
    setAreaIterator.batchSize(pageSize);
    return setAreaIterator;
  }

  private void applyFilters() {
    // Does nothing without a converted chain, so variomes keep their applied filters unchanged.
    if (null != variomes && !variomes.isEmpty()) {
      if (null != this.dseFilterChain) {
        for (Variome variome : variomes) {
          try {
            variome.setAppliedFilters(this.dseFilterChain.getFilters());
          } catch (Exception e) {
            throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, e);
          }
        }
      }
    }
  }

  private void populateDSESrcToLinkMap() {
    // Always a new map, even when there are no variomes, so row builders receive a non-null map.
    srcToLinkMap = new HashMap<String, List<String>>();
    if (null != variomes) {
      for (Variome variome : variomes) {
        try {
          List<AnnotationSource> dseAnnotationSources = variome.getAnnotationSources();
          if (null != dseAnnotationSources && dseAnnotationSources.size() > 0) {
            for (AnnotationSource annotationSource : dseAnnotationSources) {
              // Keyed by source name; when several variomes report the same source, the last one
              // read supplies the links.
              srcToLinkMap.put(annotationSource.getName(), annotationSource.getLinks());
            }
          }
        } catch (Exception e) {
          throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, e);
        }
      }
    }
  }

  private void initializeSetAreaIteratorHelper(Analyses analysisList) {
    if (null != this.setAreaIteratorId) {
      // SetAreaIteratorMetadata.INSTANCE is a shared holder of helpers keyed by analyses id, which
      // lets later requests for the same analyses reuse the iterator and its page position.
      SetAreaIteratorMetadata setAreaIteratorMetadata = SetAreaIteratorMetadata.INSTANCE;
      Filter filter = getFilteredInVariantFilter();
      List<BitSet> include = getBitSet();
      // Always false here, so every initializer below receives true for the negated flag.
      boolean filterOnFirstVariomeOnly = false;
      boolean isGridParameterChanged = false;
      Filter searchAndChromosomeFilter = getCombinedSearchFilterWithChromosome();
      setAreaIteratorHelper = setAreaIteratorMetadata.getSetAreaIteratorHelper(this.setAreaIteratorId,
          analysisList);
      if (null != setAreaIteratorHelper) {
        setAreaIteratorHelper.setFilterOnFirstVariomeOnly(filterOnFirstVariomeOnly);
        Util.logVariantReivewInfo(logger, "Found setAreaIterator.");
        // This path reads pageable without a null check, so multi-variome construction requires a
        // pageable.
        setAreaIteratorHelper.setCurrentPageIndex(pageable.getPageNumber());
        setAreaIteratorHelper.setCurrentPageSize(pageable.getPageSize());
        // Starts as true and is cleared only when every grid parameter matches and the user moved
        // forward to a different page.
        isGridParameterChanged = true;
        boolean isSameBitSets = setAreaIteratorHelper.isSameBitSets(include);
        boolean isSameSearchText = setAreaIteratorHelper.isSameSearchText(searchText);
        boolean isSameChromosome = setAreaIteratorHelper.isSameChromosome(chromosome);
        boolean isSamePageSize = setAreaIteratorHelper.isSamePageSize();
        // Check whether the grid parameters are unchanged
        if (setAreaIteratorHelper.isSameFilterChain(filterChain) && isSameSearchText && isSameChromosome
            && isSameBitSets && isSamePageSize) {
          // Check for same page index
          if (setAreaIteratorHelper.getCurrentPageIndex() == setAreaIteratorHelper.getPreviousPageIndex()) {
            Util.logVariantReivewInfo(logger, "Request is made for same page. Reseting setAreaIterator");
          } else {
            // Navigating forward with unchanged parameters keeps the current iterator
            if (!setAreaIteratorHelper.isNavigatedBackward()) {
              Util.logVariantReivewInfo(logger, "No change required in set area iterator.");
              isGridParameterChanged = false;
            }
          }
        }
        // Resetting the set area iterator
        if (isGridParameterChanged) {
          Util.logVariantReivewInfo(logger, "Adding new data to set area iteator.");
          // On a reset the helper receives the current filters, search, chromosome and bit sets
          // before its iterator is rebuilt.
          setAreaIteratorHelper.setFilter(filter);
          setAreaIteratorHelper.setFilterChain(filterChain);
          setAreaIteratorHelper.setSearchText(searchText);
          setAreaIteratorHelper.setChromosome(chromosome);
          setAreaIteratorHelper.setInclude(include);
          setAreaIteratorHelper.initializeSetAreaIterator(filterOnFirstVariomeOnly, this.setAreaIteratorWrapper);
          // reset the variant counts
          if (!isSameBitSets || !isSameChromosome || !isSameSearchText) {
            Util.logVariantReivewInfo(logger, "Bitsets/Search Text/Chromosome changed.");
            setAreaIteratorHelper.initilizedTotalVariantCount(!filterOnFirstVariomeOnly, false,
                searchAndChromosomeFilter);
          }
          // The filtered count and gene count are recomputed on every reset, since the filter
          // chain may have changed.
          setAreaIteratorHelper.initilizedFilteredVariantCount(!filterOnFirstVariomeOnly, isSameBitSets,
              isSamePageSize);
          setAreaIteratorHelper.initilizedTotalGenesCount(!filterOnFirstVariomeOnly, searchAndChromosomeFilter);
          // Update previous page number
          setAreaIteratorHelper.setPreviousPageIndex(pageable.getPageNumber());
          setAreaIteratorHelper.setPreviousPageSize(pageable.getPageSize());
        }
      } else {
        // First request for these analyses: build the helper, compute all three counts and
        // register it for later requests.
        setAreaIteratorHelper = new SetAreaIteratorHelper(variomes, filter, include);
        setAreaIteratorHelper.setFilterOnFirstVariomeOnly(filterOnFirstVariomeOnly);
        setAreaIteratorHelper.initializeSetAreaIterator(filterOnFirstVariomeOnly, setAreaIteratorWrapper);
        setAreaIteratorHelper.initilizedTotalVariantCount(!filterOnFirstVariomeOnly, false,
            searchAndChromosomeFilter);
        setAreaIteratorHelper.initilizedFilteredVariantCount(!filterOnFirstVariomeOnly, true, true);
        setAreaIteratorHelper.initilizedTotalGenesCount(!filterOnFirstVariomeOnly, searchAndChromosomeFilter);
        setAreaIteratorHelper.setFilterChain(filterChain);
        setAreaIteratorHelper.setSearchText(searchText);
        setAreaIteratorHelper.setChromosome(chromosome);
        setAreaIteratorHelper.setCurrentPageIndex(pageable.getPageNumber());
        setAreaIteratorHelper.setPreviousPageIndex(pageable.getPageNumber());
        setAreaIteratorHelper.setCurrentPageSize(pageable.getPageSize());
        setAreaIteratorHelper.setPreviousPageSize(pageable.getPageSize());
        // Stored under the analyses id together with the analysis count.
        setAreaIteratorMetadata.addSetAreaIteratorHelper(analysisList.size(), this.setAreaIteratorId,
            setAreaIteratorHelper);
      }
    }

  }

  private String getSetAreaIteratorId(Analyses analyses) {
    // One analysis uses its own id as the key; several use an id the metadata builds from the
    // whole list. Null or empty input gives null, and no helper is created.
    if (null != analyses && !analyses.isEmpty()) {
      if (analyses.size() == 1) {
        Util.logVariantReivewInfo(logger, "Single analysis found.");
        return analyses.iterator().next().getId();
      } else {
        SetAreaIteratorMetadata setAreaIteratorMetadata = SetAreaIteratorMetadata.INSTANCE;
        return setAreaIteratorMetadata.getAnalysesId(analyses);
      }
    }
    return null;
  }

  @SuppressWarnings("unchecked")
  @Override
  public Set<SpecimenVariantIntersection> getSpecimenVariantIntersections() {
    Util.logVariantReivewInfo(logger, "Variomes size is " + variomes.size());

    // Intersections are reported only for two or three variomes; any other number gives an empty
    // set.
    if (variomes.size() != 2 && variomes.size() != 3) {
      return Collections.EMPTY_SET;
    }
    try {
      Map<Integer, com.pelrotra.iontorrent.ionreporter.ir.services.model.Variome> variomesData = getVariomesData();
      Set<SpecimenVariantIntersection> variantIntersections = new HashSet<SpecimenVariantIntersection>();
      Filter filter = getFilteredInVariantFilter();
      SetAreaIterator setAreaIterator = this.setAreaIteratorHelper.getSetAreaIterator();
      boolean filterOnFirstVariomeOnly = this.setAreaIteratorHelper.isFilterOnFirstVariomeOnly();
      // The wrapper returns, for each combination of variomes, a bit set marking its members and
      // the number of variants they share under the filtered-in filter.
      Map<BitSet, Integer> bitSetMap = this.setAreaIteratorWrapper.getBitSetMap(setAreaIterator, variomes,
          filter, !filterOnFirstVariomeOnly);
      if (null != bitSetMap && !bitSetMap.isEmpty()) {
        for (BitSet bitSet : bitSetMap.keySet()) {
          int numIntersectingVariants = bitSetMap.get(bitSet);
          // For example, bits 0 and 2 with a value of 40 become an intersection of variomes 0 and
          // 2 holding 40 variants.
          Variomes modelVariomes = getVariomesByBitSet(bitSet, variomesData);
          SpecimenVariantIntersection variantIntersection = new SpecimenVariantIntersection();
          variantIntersection.setIntersectingVariomes(modelVariomes);
          variantIntersection.setNumIntersectingVariants(numIntersectingVariants);
          variantIntersections.add(variantIntersection);
        }
      }
      return variantIntersections;
    } catch (Exception ex) {
      throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, ex);
    }
  }

  private Variomes getVariomesByBitSet(BitSet bitSet,
      Map<Integer, com.pelrotra.iontorrent.ionreporter.ir.services.model.Variome> variomesData) {

    Util.logVariantReivewInfo(logger, "Fetching sample details for bitset ::" + bitSet);
    Variomes bitSetVariomes = new Variomes();
    // Bit i is read against flattened index i of variomesData, so both must number variomes in the
    // same order.
    for (int i = 0; i < variomes.size(); i++) {
      boolean isBitSet = bitSet.get(i);
      Util.logVariantReivewInfo(logger, "Bit set value is ::" + isBitSet);
      if (isBitSet) {
        com.pelrotra.iontorrent.ionreporter.ir.services.model.Variome variome = variomesData
            .get(i);
        // When no variome exists at index i, the map lookup yields null and null is added.
        bitSetVariomes.add(variome);
      }
    }
    return bitSetVariomes;
  }

  private Map<Integer, com.pelrotra.iontorrent.ionreporter.ir.services.model.Variome> getVariomesData() {
    if (null != variomesData) {
      return variomesData;
    }
    // Built only for two or three variomes; otherwise it stays null and later lookups see no data.
    if (!batchAnalysesServiceData.isEmpty() && (variomes.size() == 2 || variomes.size() == 3)) {
      variomesData = new HashMap<Integer, com.pelrotra.iontorrent.ionreporter.ir.services.model.Variome>();
      int counter = 0;
      for (BatchAnalysisServiceData batchAnalysisServiceData : batchAnalysesServiceData) {
        // The counter runs across all analyses: with one analysis holding one sample variome and a
        // second holding two, the indices are 0, then 1 and 2.
        for (int i = 0; i < batchAnalysisServiceData.getSampleVariomesSize(); i++) {
          Specimen specimen = batchAnalysisServiceData.getSpecimenByIndex(i);
          Container container = batchAnalysisServiceData.getContainer();
          Variome variome = batchAnalysisServiceData.getVariomeByIndex(i);
          com.pelrotra.iontorrent.ionreporter.ir.services.model.Variome modelVariome = getModelVariome(
              specimen, container, variome);
          variomesData.put(counter, modelVariome);
          counter++;
        }
      }
      Util.logVariantReivewInfo(logger, "Specimen data size ::" + variomesData.size());
    }

    return variomesData;
  }

  private com.pelrotra.iontorrent.ionreporter.ir.services.model.Variome getModelVariome(
      Specimen specimen, Container container, Variome variome) {
    com.pelrotra.iontorrent.ionreporter.ir.services.model.Variome modelVariome = new com.pelrotra.iontorrent.ionreporter.ir.services.model.Variome();
    // The variome's table name serves as the model id, and getVariomeBit matches on this id.
    String id = variome.getTableName();
    modelVariome.setId(id);
    com.taldetec.ionreporter.mgc.services.model.Specimen modelSpecimen = new com.taldetec.ionreporter.mgc.services.model.Specimen();
    modelSpecimen.setId(specimen.getId());
    modelSpecimen.setName(specimen.getName());
    modelVariome.setSpecimen(modelSpecimen);
    Analysis modelAnalysis = new Analysis();
    modelAnalysis.setId(container.getId());
    modelAnalysis.setName(container.getName());
    modelVariome.setAnalysis(modelAnalysis);
    return modelVariome;
  }

  public List<BitSet> getBitSet() {
    // Built once from the intersections chosen in the criteria and reused, including by the
    // helper's isSameBitSets comparison.
    if (null != variomesInterSectionBitSets) {
      return variomesInterSectionBitSets;
    }
    // Stays null when no intersections were requested.
    if (null != this.variantIntersections && !this.variantIntersections.isEmpty()) {
      this.variomesInterSectionBitSets = new ArrayList<BitSet>();
      for (SpecimenVariantIntersection variantIntersection : this.variantIntersections) {
        Variomes intersectingVariomes = variantIntersection.getIntersectingVariomes();
        // Each requested intersection becomes one bit set with a bit for each of its member
        // variomes.
        BitSet bitSet = new BitSet();
        for (com.pelrotra.iontorrent.ionreporter.ir.services.model.Variome intersectionVariome : intersectingVariomes) {
          // The index map is built on first use, which is why batch data has to be assigned before
          // this runs in the constructor.
          int specimenBit = getVariomeBit(intersectionVariome, getVariomesData());
          bitSet.set(specimenBit);
        }
        variomesInterSectionBitSets.add(bitSet);
      }
    }
    return this.variomesInterSectionBitSets;
  }

  private int getVariomeBit(
      com.pelrotra.iontorrent.ionreporter.ir.services.model.Variome interSectionVariome,
      Map<Integer, com.pelrotra.iontorrent.ionreporter.ir.services.model.Variome> interSectingVariomes) {

    if (null != interSectingVariomes && !interSectingVariomes.isEmpty()) {
      for (int index : interSectingVariomes.keySet()) {
        com.pelrotra.iontorrent.ionreporter.ir.services.model.Variome variome = interSectingVariomes
            .get(index);
        // Ids are compared without regard to case; the first matching flattened index is returned.
        if (interSectionVariome.getId().equalsIgnoreCase(variome.getId())) {
          return index;

        }
      }
    }
    // With no matching id, or an empty or null map, the result is index 0.
    return 0;
  }
}
