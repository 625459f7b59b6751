/*
 * Builds the variant review results for one analysis: counts of all, filtered-in, filtered-out and
 * hidden variants, per-filter metrics, gene totals and one page of VariantAnnotations. The public
 * constructor stores its arguments and then runs init, which derives a search filter, a
 * decision-support FilterChain and an optional chromosome filter. When there is more than one
 * variome, init also sets up a SetAreaIteratorHelper shared through SetAreaIteratorMetadata, plus
 * one extra count helper. A single variome is queried directly with combined Filter objects, while
 * several variomes are read through the shared set-area iterator. Group filters are built lazily
 * and cached in fields, and counts are memoized in variantsCounts, some derived by subtracting one
 * count from another.
 */
package com.taldetec.ionreporter.ir.services.impl;

import com.taldetec.ionreporter.ir.services.decisionsupport.wrapper.FilterBuilderWrapper;
import com.taldetec.ionreporter.ir.services.decisionsupport.wrapper.SetAreaIteratorWrapper;
import com.taldetec.ionreporter.ir.services.helpers.SetAreaIteratorHelper;
import com.taldetec.ionreporter.ir.services.helpers.SetAreaVariantsCountHelper;
import com.taldetec.ionreporter.ir.services.helpers.VariantAnnotationValueHelper;
import com.taldetec.ionreporter.ir.services.util.DSEToServiceObject;
import com.taldetec.ionreporter.ir.services.util.ServiceObjectToDSE;
import com.taldetec.ionreporter.mgc.services.exceptions.ErrorCodeException;
import com.taldetec.ionreporter.services.aop.LogExecutionTime;
import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ngs.common.EConstant;
import com.taldetec.ngs.common.EConstant.GenericCodeExcpetion;
import com.taldetec.ngs.decisionsupport.Filter;
import com.taldetec.ngs.decisionsupport.FilterBuilder;
import com.taldetec.ngs.decisionsupport.FilterChain;
import com.taldetec.ngs.decisionsupport.FilterConfig;
import com.taldetec.ngs.decisionsupport.SetAreaIterator;
import com.taldetec.ngs.decisionsupport.SimpleExpression;
import com.taldetec.ngs.decisionsupport.SimpleExpression.SimpleOperation;
import com.taldetec.ngs.decisionsupport.Variant;
import com.taldetec.ngs.decisionsupport.VariantIterator;
import com.taldetec.ngs.decisionsupport.VariantKnowledgeBase;
import com.taldetec.ngs.decisionsupport.Variome;
import com.taldetec.ngs.decisionsupport.VariomeType;
import com.taldetec.ngs.ver.entities.Container;
import com.pelrotra.iontorrent.ionreporter.ir.services.DefaultVariantCriteria;
import com.pelrotra.iontorrent.ionreporter.ir.services.FilterChainBasedVariantCriteria;
import com.pelrotra.iontorrent.ionreporter.ir.services.TransientFiltersBasedVariantCriteria;
import com.pelrotra.iontorrent.ionreporter.ir.services.VariantAnnotationsSearchCriteria;
import com.pelrotra.iontorrent.ionreporter.ir.services.VariantCriteria;
import com.pelrotra.iontorrent.ionreporter.ir.services.VariantsBySpecimenFilter;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Analysis;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationClassification;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationSource;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.ApplicationType;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.BaseVariantAnnotationsResultsSummary.FilterMetrics;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.BaseVariantAnnotationsResultsSummary.VariantGroup;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Chromosome;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.DescriptiveAnnotationKey;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.SpecimenGroup;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.SpecimenGroupRelationship;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.SpecimenGroupType;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.TargetRegion;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.TargetRegionType;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.VariantAnnotations;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.VariantAnnotationsResultsSummary;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.VariantTypeDetection;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;

/**
 * An instance's filters and counts are computed once from its constructor inputs and never reset,
 * so a changed request needs a new instance. Fields marked transient are left out if the object
 * goes through Java serialization.
 */
public class VariantAnnotationsResultsSummaryImpl implements VariantAnnotationsResultsSummary {

	private final transient Logger logger = Logger.getLogger(VariantAnnotationsResultsSummaryImpl.class);
	
	private transient Container container = null;
	private Analysis analysis = null;
	private SpecimenGroup specimenGroup = null;
	protected transient Variome variome = null;
	private transient List<Variome> variomes = null;
	/**
	 * Text search filter built by init from the criteria. Null checks throughout treat null as no
	 * search, and when present it is appended last to dseFilterChain.
	 */
	protected transient Filter searchFilter = null;
    /**
     * Set only by initilizeChromosomeFilter, for a named chromosome other than "All". It is never
     * put into dseFilterChain but is combined into each group filter separately.
     */
    private transient Filter chromosomeFilter = null;
	private Set<AnnotationSource> annotationSources = null;
	private Pageable pageable = null;
	private Set<AnnotationClassification> classifications = null;
	private Set<String> analysisProperties = null;
	/**
	 * Decision-support form of filterChain, with the fusion filter (on the fusion tab) and the
	 * search filter appended. It is null when no model chain was given, which also leaves the
	 * filtered-out group without a filter.
	 */
	protected FilterChain dseFilterChain = null;
    /**
     * Model filters of the chain, in chain order; getFilterMetrics builds one metric per entry and
     * runs only when this list is non-empty.
     */
    protected List<com.pelrotra.iontorrent.ionreporter.ir.services.model.Filter> filters = null;
    protected com.pelrotra.iontorrent.ionreporter.ir.services.model.FilterChain filterChain = null;
	/**
	 * Annotation source name mapped to its links, filled from the variome in init and handed to
	 * every VariantAnnotationsImpl on the page.
	 */
	private Map<String, List<String>> srcToLinkMap = null;
	private VariantAnnotationsSearchCriteria criteria = null;
	/**
	 * Which specimens' variants to keep when several variomes are compared; read by getBitSet and
	 * forced to null when there is one variome.
	 */
	private VariantsBySpecimenFilter variantsBySpecimenFilter = null;
	private String organizationId = null;
    /**
     * Lazily built group filters: each getter fills its field on first use and returns the same
     * object afterwards. A getter whose result is null leaves its field unset and tries again on
     * the next call.
     */
    private Filter hiddenVariantFilter = null;
    private Filter filterOutVariantFilter = null;
    private Filter filterInVariantFilter = null;
    private Filter suggestedVariantFilter = null;
    /**
     * Cache for the search filter joined with the chromosome filter, shared by counts, gene totals
     * and the iterator helper setup.
     */
    private Filter searchChromosomeFilter = null;
    /**
     * Memo of computed counts, keyed by the four key strings below. Each count method checks it
     * first, so after the first successful computation later calls return the stored value.
     */
    private Map<String, Integer> variantsCounts = null;
    private String filterInCountKey = "filterInCountKey";
    private String filterOutCountKey = "filterOutCountKey";
    private String hiddenFilterCountKey = "hiddenFilterCountKey";
    private String totalVariantCountKey = "totalVariantCountKey";
   
    private VariantTypeDetection variantTypeDetection = null;
    private ApplicationType applicationType = null;
    private SpecimenGroupType specimenGroupType = null;
    private TargetRegion targetRegion = null;
    /**
     * Extra count helpers, created only with more than one variome. The filtered-in one is created
     * only when the group is HIDDEN and the hidden one only when it is not, because in those cases
     * the shared iterator helper runs on a different group's filter.
     */
    private transient SetAreaVariantsCountHelper batchAnalysesVariantsFilterInCountHelper = null;
    private transient SetAreaVariantsCountHelper batchAnalysesVariantsHiddenCountHelper = null;
    private VariantAnnotationValueHelper variantAnnotationValueHelper = null;
    protected FilterBuilderWrapper filterBuilderWrapper = null;
    /**
     * When true, filterBuilderWrapper's fusion type filter is joined into the group filters,
     * counts and metrics built here.
     */
    protected boolean isFusionTab = false;
    private transient Chromosome chromosome = null;
    private String searchText = null;
    /**
     * Iterator state for several variomes, fetched from or registered in SetAreaIteratorMetadata
     * by analysis, so page position and counts carry over between instances for the same analysis.
     * It is null with one variome.
     */
    private transient SetAreaIteratorHelper setAreaIteratorHelper = null;
    /**
     * Set to the analysis id only when the variome count is not one; while it is null,
     * initializeSetAreaIteratorHelper does nothing.
     */
    private String setAreaIteratorId = null;
    private transient Map<Integer,String> sampleNames = null;

  
    /**
     * The protected constructor below takes variomes before variome, so this delegation swaps
     * their order. Only this constructor goes on to run init, so an instance made through the
     * protected one has no search filter, chains, helpers or counts map until init is called.
     */
    public VariantAnnotationsResultsSummaryImpl(Container container, Analysis analysis, SpecimenGroup specimenGroup,
			Variome variome, List<Variome> variomes,
			Set<AnnotationSource> annotationSources,
			Pageable pageable,
			Set<AnnotationClassification> classifications,
			com.pelrotra.iontorrent.ionreporter.ir.services.model.FilterChain filterChain,
			Set<String> analysisProperties,
			VariantAnnotationsSearchCriteria criteria,
			VariantTypeDetection variantTypeDetection,
		    ApplicationType applicationType,
		    SpecimenGroupType specimenGroupType,
		    TargetRegion targetRegion,
		    VariantAnnotationValueHelper variantAnnotationValueHelper,
		    SetAreaIteratorWrapper setAreaIteratorWrapper,
		    String organizationId,
		    Map<Integer,String> sampleNames,
		    boolean isFusionTab,
		    FilterBuilderWrapper fWrapper) {
		
    	  this(container, analysis, specimenGroup, variomes, variome, annotationSources, pageable, classifications,
    			  filterChain, analysisProperties, criteria, variantTypeDetection,applicationType, specimenGroupType,targetRegion,variantAnnotationValueHelper,setAreaIteratorWrapper,organizationId,sampleNames,isFusionTab,fWrapper);
    	  
    	  // Runs after every field is assigned, because init reads pageable, isFusionTab,
    	  // filterBuilderWrapper and the other settings through the fields; setAreaIteratorWrapper
    	  // is used only here and during init.
    	  init(analysis,variomes,filterChain,criteria,setAreaIteratorWrapper);
	}

    /**
     * Only copies arguments into fields; nothing is derived here, so all derived state waits for
     * init.
     */
    protected VariantAnnotationsResultsSummaryImpl(Container container, Analysis analysis, SpecimenGroup specimenGroup,
			List<Variome> variomes, Variome variome,
			Set<AnnotationSource> annotationSources,
			Pageable pageable,
			Set<AnnotationClassification> classifications,
			com.pelrotra.iontorrent.ionreporter.ir.services.model.FilterChain filterChain,
			Set<String> analysisProperties,
			VariantAnnotationsSearchCriteria criteria,
			VariantTypeDetection variantTypeDetection,
		    ApplicationType applicationType,
		    SpecimenGroupType specimenGroupType,
		    TargetRegion targetRegion,
		    VariantAnnotationValueHelper variantAnnotationValueHelper,
		    SetAreaIteratorWrapper setAreaIteratorWrapper,
		    String organizationId,
		    Map<Integer,String> sampleNames,
		    boolean isFusionTab,
		    FilterBuilderWrapper filterBuilderWrapper) {
    	this.container = container;
    	this.analysis = analysis;
    	this.specimenGroup = specimenGroup;
    	this.variome = variome;
    	this.variomes = variomes;
    	this.annotationSources = annotationSources;
    	this.pageable = pageable;
    	this.classifications = classifications;
    	this.filterChain = filterChain;
    	this.analysisProperties = analysisProperties;
    	this.criteria = criteria;
    	this.filterBuilderWrapper = filterBuilderWrapper;
    	this.isFusionTab = isFusionTab;
    	this.variantTypeDetection = variantTypeDetection;
    	this.applicationType = applicationType;
    	this.specimenGroupType = specimenGroupType;
    	this.targetRegion = targetRegion;
    	this.organizationId = organizationId;
    	this.sampleNames = sampleNames;
    	this.variantAnnotationValueHelper = variantAnnotationValueHelper;
    }

    /**
     * Order matters. searchFilter must exist before populateDSEFilterChain appends it, and the
     * chain and chromosome filter must exist before the iterator helper asks for the group filter
     * and bit sets. The count helpers come last. variomes must be non-null, since its size is read
     * unguarded.
     */
    void init(Analysis analysis, List<Variome> variomes,
    		com.pelrotra.iontorrent.ionreporter.ir.services.model.FilterChain filterChain,
    		VariantAnnotationsSearchCriteria criteria, SetAreaIteratorWrapper setAreaIteratorWrapper) {
      
    	try{
    		// A criteria that cannot be turned into a search filter surfaces as an INVALID_SEARCH
    		// error code instead of the original ErrorCodeException.
    		searchFilter = ServiceObjectToDSE.getMongoSearchFilter(criteria, analysis);
    	}catch(ErrorCodeException e) {
    		throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.INVALID_SEARCH.getValue(),logger,e);
		}
  
    	// Fresh memo per instance; the count getters rely on it being non-null.
    	variantsCounts = new HashMap<String,Integer>();
    	
    	if(null != filterChain) {
            Util.logVariantReivewInfo(logger,"Filter chain in VariantAnnotationsResultsSummaryImpl is ::"+filterChain.getName());

    	}
    	
    	 if(null != criteria) {
    		 searchText = criteria.getSearchText();
    		 Util.logVariantReivewInfo(logger,"Search Text is ::"+searchText);
    	 }
    	
    	
    	
    	// With several variomes the analysis id becomes the key of the shared iterator helper.
    	// With exactly one it stays null and variants are read from variome directly.
    	if(variomes.size() != 1){
    		setAreaIteratorId = analysis.getId();
    	}
    	
    
       // Builds dseFilterChain, picks up the chromosome and by-specimen choices from the criteria,
       // and initializes the chromosome filter.
       populateDSEFilterChain();
       populateDSESrcToLinkMap();
   
       // Needs the group filter, the bit sets and the search/chromosome filter, all of which
       // depend on the two calls above.
       initializeSetAreaIteratorHelper(analysis, setAreaIteratorWrapper);
  
       // Both act only for several variomes and both depend on the group, so exactly one of the
       // two count helpers is created in that case.
       initializeFilteredInVariantsCounts();
      initializeHiddenVariantsCounts();
    }
    
    

	/**
	 * Copies the group's member set into a new list, so the list order is the set's iteration
	 * order; returns null when no specimen group was given.
	 */
	public List<SpecimenGroupRelationship> getSpecimenGroupMembers() {
		if(null != specimenGroup) {
			Set<SpecimenGroupRelationship> specimenGroupRelationships = specimenGroup.getMembers();
			List<SpecimenGroupRelationship> groupRelationships = new ArrayList<SpecimenGroupRelationship>(specimenGroupRelationships);
			return groupRelationships;
		}
		return null;
	}

	/**
	 * Memoized under totalVariantCountKey: the first call counts and stores the number, and later
	 * calls return the stored number. Any failure is rethrown as a FATAL_ERROR code exception.
	 */
	public int getTotalVariantsCalled() {
	    
		if(variantsCounts.containsKey(totalVariantCountKey)){
			Util.logInfo(logger, "Total variants called already calculated.");
			return variantsCounts.get(totalVariantCountKey);
		}
		int count = 0;
		try {
			count = getTotalVariantsCount();
			variantsCounts.put(totalVariantCountKey, count);
		} catch (Exception e) {
			throw Util.getErrorCodeException(GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, e);
		}
	
		Util.logInfo(logger, "TotalVariantsCalled :: " + count);
	    return count;
	}
	
	/**
	 * With one variome, counts the variome's variants matching the search and chromosome filters,
	 * plus the fusion type filter on the fusion tab. With several, returns the helper's total,
	 * which initializeSetAreaIteratorHelper computed with the same search and chromosome filter.
	 * The model filter chain is applied in neither case.
	 */
	private int getTotalVariantsCount() {
		
		try{
			int count = 0;
			
			if(variomes.size() == 1) {
				Filter chromosomeAndSearchFilter = getCombinedSearchFilterWithChromosome();
                // Example: a search filter S on the fusion tab gives S combined with the fusion
                // filter, while no search or chromosome filter gives the fusion filter alone.
                if(isFusionTab) {
                	Filter defaultFusionFilter = filterBuilderWrapper.getFusionTypeFilter();
                    if(null != chromosomeAndSearchFilter) {
                    	chromosomeAndSearchFilter = chromosomeAndSearchFilter.getCombinedFilter(defaultFusionFilter);
                    }else {
                    	chromosomeAndSearchFilter = defaultFusionFilter;
                    }
                }
    			// chromosomeAndSearchFilter can still be null here when there is no search,
    			// chromosome or fusion filter.
    			count = (int)variome.getVariantCount(chromosomeAndSearchFilter);
    			return count;
			}
			
			count = setAreaIteratorHelper.getTotalVariantCount(); 
			
			return count;
		}catch(Exception ex){
			logger.error("Failed to get variats totoal counts :: ");
            throw Util.getErrorCodeException(GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, ex);
		}
	}

   /**
    * Same value as getTotalVariantsFilteredIn, including its memo.
    */
   @Deprecated
	public int getTotalVariantsFiltered() {
		return getTotalVariantsFilteredIn();
	}

	/**
	 * Builds one FilterMetricsImpl per model filter, in chain order. At the moment each one is
	 * constructed, the shared additionalFilters list holds only the filters before it, and
	 * isFinalFilter is true only for the last. For filters A, B and C, A is built with an empty
	 * list, B with A, and C with A and B plus the final flag. Returns null when there is no
	 * variome or no filters; the instance itself is also passed in.
	 */
	public List<FilterMetrics> getFilterMetrics() {
	
		List<FilterMetrics> filterMetrics = null;
		Filter defaultFusionFilter = null;
		if(null!= variome && null != filters && filters.size() > 0) {
		    filterMetrics = new ArrayList<FilterMetrics>();
            
            if(isFusionTab) {
                defaultFusionFilter = filterBuilderWrapper.getFusionTypeFilter();
            }
            
            List<com.pelrotra.iontorrent.ionreporter.ir.services.model.Filter> additionalFilters = new ArrayList<com.pelrotra.iontorrent.ionreporter.ir.services.model.Filter>();
            for(int i=0;i<filters.size();i++){
            	com.pelrotra.iontorrent.ionreporter.ir.services.model.Filter filter = filters.get(i);
            	boolean isFinalFilter = (i == (filters.size()-1));
                Util.logVariantReivewInfo(logger,"Final filter boolean :: "+isFinalFilter);
            	FilterMetrics filterMetric = new FilterMetricsImpl(variome, filter, additionalFilters, searchFilter, chromosomeFilter, defaultFusionFilter, variomes, this,isFinalFilter);
            	filterMetrics.add(filterMetric);
            	additionalFilters.add(filter);
            }
		}
		Util.logVariantReivewInfo(logger,"end getFilterMetrics");
		return filterMetrics;
	}

	/**
	 * Sets the filter chain on the variome, takes the total for the requested group, reads that
	 * group's page of variants and wraps each one in a VariantAnnotationsImpl, returning a Spring
	 * Page. With no pageable or no variome it returns an empty page with total 0. analysis must be
	 * non-null, since its id is read at the end in every case.
	 */
	@LogExecutionTime
	public Page<VariantAnnotations> getPage() {
		long startTime = System.currentTimeMillis();
		List<VariantAnnotations> variantAnnotations = new ArrayList<VariantAnnotations>();
		int totalCount = 0;
		if(null != pageable && null != variome) {
			// Runs before any variant is read, so the variome has the chain's filters set when the
			// counts and the page are taken.
			applyFilters();
            
            Set<TableVariant> variants;
            try {
                
            	// The total has to match the group being paged. HIDDEN, FILTERED_OUT and REQUESTED
            	// use their own counts, DEFAULT and a missing group use the filtered-in count, and
            	// REQUESTED always totals 0.
            	if(criteria != null && criteria.getGroup() != null){
            		
            		if(criteria.getGroup().equals(VariantGroup.HIDDEN)){
            			Util.logVariantReivewInfo(logger, "Hidden critera found for total count.");
            			totalCount = getTotalVariantsHidden();
            		}else if(criteria.getGroup().equals(VariantGroup.FILTERED_OUT)){
            			Util.logVariantReivewInfo(logger, "Filtered out critera found for total count.");
            			totalCount = getTotalVariantsFilteredOut();
            		}else if(criteria.getGroup().equals(VariantGroup.REQUESTED)){
            			Util.logVariantReivewInfo(logger, "Requested critera found for total count.");
            			totalCount = getTotalVariantsRequested();
            		}else if(criteria.getGroup().equals(VariantGroup.DEFAULT)) {
            			Util.logVariantReivewInfo(logger, "Default critera found for total count.");
            			totalCount = getTotalVariantsFilteredIn();
            		}
            	}else {
            		Util.logVariantReivewInfo(logger, "No criteria or group found. Using default for total count.");
            		totalCount = getTotalVariantsFilteredIn();
            	}
            	
            	// Never null here because variome is set; the set keeps the order in which the
            	// variants were read.
            	variants = getPageableVariants();
			
            }catch (Exception ex){
                throw Util.getErrorCodeException(GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, ex);
            }
			if( variants.size() > 0) {
				// Annotation keys, the organization knowledge base and the custom source names are
				// looked up once per page and shared by every row; they are skipped when the page
				// is empty.
				List<DescriptiveAnnotationKey> annotationKeys = getAnnotationKeys();
				VariantKnowledgeBase vkb = DSEToServiceObject.getOrganizationVKB(organizationId);
				Set<String> customAnnotationsSources =  AnnotationMetadata.INSTANCE.getCustomAnnotationsSourcesNames(variomes, analysis.getId());
                for(TableVariant tableVariant: variants){
					VariantAnnotations variantAnnotation = null;
					try {
						variantAnnotation = new VariantAnnotationsImpl(container, variome, tableVariant, 
								annotationSources, analysisProperties, srcToLinkMap, annotationKeys, vkb, variomes,false,
								customAnnotationsSources, sampleNames,variantAnnotationValueHelper);
					} catch (FileNotFoundException e) {
						throw Util.getErrorCodeException(GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, e);
					}
					
					if(null != variantAnnotation) {
						variantAnnotations.add(variantAnnotation);
					}
				}
			}
		}
		Page<VariantAnnotations> page = new PageImpl<VariantAnnotations>(variantAnnotations, pageable, totalCount);
		// Removes this analysis's custom annotation entries from AnnotationMetadata once the page
		// is built; this runs even when the page is empty.
		AnnotationMetadata.INSTANCE.removeCustomAnnoationsByContainerId(analysis.getId());
		Util.logInfo(logger, "end getPage :: "+(System.currentTimeMillis()-startTime)+" milli");
		return page;
	}
	
	/**
	 * With several variomes, returns the gene count the iterator helper computed at init. With
	 * one, builds a FilterChain holding only the search/chromosome filter, if there is one, and
	 * asks it for the gene count on the first variome. The second argument is the chain length: 1
	 * with a filter, 0 without. The single-variome path adds neither the fusion filter nor the
	 * model chain.
	 */
	public int getTotalGenes() {
		
	    long totalGenesPassed = 0L;
	
	    try{
	    	
	    	if(variomes.size() != 1) {
	    		return setAreaIteratorHelper.getTotalGenesCount();
	    	}
        
        FilterChain totalGenesFilterChain = new FilterChain();
        Filter chromosomeAndSearchFilter = getCombinedSearchFilterWithChromosome();
        if(null != chromosomeAndSearchFilter) {
            totalGenesFilterChain.addFilter(chromosomeAndSearchFilter);
            totalGenesPassed = totalGenesFilterChain.getFilterGeneCount(variomes.get(0), totalGenesFilterChain.getFilters().size());
        } else {
            totalGenesPassed = totalGenesFilterChain.getFilterGeneCount(variomes.get(0), 0);
        }
        
	    }catch(Exception e) {
	        logger.error("Failed to get total genes counts.");
            throw Util.getErrorCodeException(GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, e);
	    } 
	    
	    return (int)totalGenesPassed;
	}
	
	/**
	 * Passes the analysis context to AnnotationMetadata. A missing target region gives a null
	 * region type, and a missing variant type detection is passed as an empty name. A
	 * FileNotFoundException becomes an error-code exception with its own code.
	 */
	private List<DescriptiveAnnotationKey> getAnnotationKeys() {
		
		AnnotationMetadata annotationMeta = AnnotationMetadata.INSTANCE;
		List<DescriptiveAnnotationKey> annotationKeys;
		try {
			TargetRegionType targetRegionType = null;
			if(targetRegion != null){
				targetRegionType = targetRegion.getType();
			}else{
				Util.logVariantReivewInfo(logger, "Got no target region for analysis " + analysis.getId());
			}
			annotationKeys = annotationMeta.getAnnotationKeys(analysis.getId(), applicationType, specimenGroupType,
					targetRegionType,
							variantTypeDetection != null ? variantTypeDetection.name() : "", 
									classifications, annotationSources, analysisProperties, variomes,sampleNames);
		} catch (FileNotFoundException e) {
			throw Util.getErrorCodeException("30014", logger, e);
		}
		return annotationKeys;
	}

	
	/**
	 * Hands the chain's filters to the variome before reading; without a model chain the variome
	 * is left as it is.
	 */
	private void applyFilters() {
		if (null != dseFilterChain) {
			try {
				variome.setAppliedFilters(dseFilterChain.getFilters());
			} catch (Exception e) {
				throw Util.getErrorCodeException(GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, e);
			}
		}
	
	}

	/**
	 * Resulting chain order: the converted model filters, then the fusion filter on the fusion
	 * tab, then the search filter. includeVariantsBySpecimenFilter runs after dseFilterChain is
	 * assigned, so the chromosome filter is built with the chain already present. Without a model
	 * chain only the criteria are read, and dseFilterChain stays null.
	 */
	protected void populateDSEFilterChain(){
		
		if(null != filterChain) {
            Util.logVariantReivewInfo(logger,"Model FilterChain is not Null");
			filters = this.filterChain.getFilters();
			dseFilterChain = ServiceObjectToDSE.serviceObjectToDSEFilterChainWithParentDSEFilters(this.filterChain);
			if(isFusionTab) {
                Util.logVariantReivewInfo(logger,"Fusions tab selected.");
                Filter defaultFusionFilter = filterBuilderWrapper.getFusionTypeFilter();
                dseFilterChain.addFilter(defaultFusionFilter);
			}
			// add variantsBySpecimenFilter
			includeVariantsBySpecimenFilter();
			if(null != searchFilter) {
				dseFilterChain.addFilter(searchFilter);
			}
			
		} else{
		    Util.logVariantReivewInfo(logger,"No filter is applied. Initialize variant by specimen criteria.");
		    // add variantsBySpecimenFilter
	      	includeVariantsBySpecimenFilter();        
		}
	}
	
	/**
	 * Converts the model chain afresh on each call, without the fusion, search or chromosome
	 * filters that populateDSEFilterChain adds, so the filtered-out filter can negate the plain
	 * chain. Returns null when there is no model chain.
	 */
	protected FilterChain getDSEFilterChainWithoutSearch(){
       
	    FilterChain dseFilterChainWithoutSearchFilter = null;
	    if(null != filterChain) {
            filters = this.filterChain.getFilters();
            dseFilterChainWithoutSearchFilter = ServiceObjectToDSE.serviceObjectToDSEFilterChainWithParentDSEFilters(this.filterChain); 
	    }
		return dseFilterChainWithoutSearchFilter;
	}

	/**
	 * Reads the chromosome and the by-specimen choice from any of the three known criteria types,
	 * which expose the same two getters. Other VariantCriteria types leave chromosome null and the
	 * by-specimen choice untouched. chromosome is reset first so that an earlier value never
	 * survives. With one variome the by-specimen choice is cleared, as it does not apply to a
	 * single sample.
	 */
	protected void includeVariantsBySpecimenFilter() {
	    
	    if(null != criteria) {
	        Util.logVariantReivewInfo(logger,"Criteria found in includeVariantsBySpecimenFilter");
	        VariantCriteria variantCriteria = criteria.getVariantCriteria();
	        if(null != variantCriteria) {
	            chromosome = null;
	            
	            if(variantCriteria instanceof DefaultVariantCriteria) {
	                Util.logVariantReivewInfo(logger,"DefaultVariantCriteria found.");
	                DefaultVariantCriteria defaultVariantCriteria = (DefaultVariantCriteria)variantCriteria;
	                chromosome = defaultVariantCriteria.getChromosome();
	                variantsBySpecimenFilter = defaultVariantCriteria.getVariantsBySpecimenFilter();
		            if(null != chromosome) {
		                Util.logVariantReivewInfo(logger,"DefaultVariantCriteria :: Chromosome ::"+chromosome.getName());
		                initilizeChromosomeFilter(chromosome);
		            }
	            }else if(variantCriteria instanceof FilterChainBasedVariantCriteria) {
	                Util.logVariantReivewInfo(logger,"FilterChainBasedVariantCriteria found.");
                    FilterChainBasedVariantCriteria filterChainBasedVariantCriteria = (FilterChainBasedVariantCriteria)variantCriteria;
		            chromosome = filterChainBasedVariantCriteria.getChromosome();
		            variantsBySpecimenFilter = filterChainBasedVariantCriteria.getVariantsBySpecimenFilter();
		            if(null != chromosome) {
		                Util.logVariantReivewInfo(logger,"FilterChainBasedVariantCriteria :: Chromosome ::"+chromosome.getName());
		                initilizeChromosomeFilter(chromosome);
		            }
	            }else if(variantCriteria instanceof TransientFiltersBasedVariantCriteria) {
	                Util.logVariantReivewInfo(logger,"TransientFiltersBasedVariantCriteria found.");
                    TransientFiltersBasedVariantCriteria transientFiltersBasedVariantCriteria = (TransientFiltersBasedVariantCriteria)variantCriteria;
                    chromosome = transientFiltersBasedVariantCriteria.getChromosome();
                    variantsBySpecimenFilter = transientFiltersBasedVariantCriteria.getVariantsBySpecimenFilter();
                    if(null != chromosome) {
                        Util.logVariantReivewInfo(logger,"TransientFiltersBasedVariantCriteria :: Chromosome ::"+chromosome.getName());
                        initilizeChromosomeFilter(chromosome);
                    }
	            }
	        }
	        
	        if(variomes.size() ==1){
	        	Util.logVariantReivewInfo(logger,"Variant by specimen filter will not be applicable for single sample filter.");
	        	variantsBySpecimenFilter = null;
	        }
	        
	    }
        Util.logVariantReivewInfo(logger,"Exit includeVariantsBySpecimenFilter");

	}

    /**
     * "All" means no chromosome restriction, so chromosomeFilter stays null. Any other name gets a
     * fresh chromosome filter with the NAME_CHR expression enabled and the _id.c key set to that
     * name, for example chr7.
     */
    private void initilizeChromosomeFilter(Chromosome chromosome) {
        if( null != chromosome && null != dseFilterChain) {
            if(!"All".equals(chromosome.getName())) {
                chromosomeFilter = ServiceObjectToDSE.getChromosomeFilter();
                chromosomeFilter.setEnabledForExpression(FilterConfig.getKeyValue("NAME_CHR"), true);
                chromosomeFilter.setValueForKey("_id.c", chromosome.getName());
            }
        }else if(null != chromosome && !"All".equals(chromosome.getName())) {
            Util.logVariantReivewInfo(logger,"No filter chain is selected. Applying only chromosome filter. Initializing chromosome filter only in case if filter chain is not applied.");
            chromosomeFilter = ServiceObjectToDSE.getChromosomeFilter();
            chromosomeFilter.setEnabledForExpression(FilterConfig.getKeyValue("NAME_CHR"), true);
            chromosomeFilter.setValueForKey("_id.c", chromosome.getName());
        }
    }
	
	/**
	 * Always leaves a non-null map, empty when there is no variome or the variome has no sources.
	 * A source name seen twice keeps the links of the last one, because HashMap.put replaces the
	 * value.
	 */
	private void populateDSESrcToLinkMap() {
		 
		 srcToLinkMap = new HashMap<String, List<String>>();
		 if(null != variome){
			 try{
				 List<com.taldetec.ngs.decisionsupport.AnnotationSource> dseAnnotationSources = variome.getAnnotationSources();
				 if(null != dseAnnotationSources && dseAnnotationSources.size() > 0) {
					 for(com.taldetec.ngs.decisionsupport.AnnotationSource annotationSource: dseAnnotationSources){
						 srcToLinkMap.put(annotationSource.getName(), annotationSource.getLinks());
					 }
				 }
			 } catch(Exception e){
	    		 throw Util.getErrorCodeException(GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, e);
				}
		}
	}
	
	/**
	 * Dispatches on the criteria group. HIDDEN, FILTERED_OUT and REQUESTED have their own readers,
	 * while DEFAULT, any other group or no group read the filtered-in variants. A null result
	 * becomes an empty set, so only a missing variome makes this return null.
	 */
	private Set<TableVariant> getPageableVariants() throws Exception {
        Set<TableVariant> variants = null;
		if(null != variome) {
            Util.logVariantReivewInfo(logger,"variome is not null");
			variants = new HashSet<TableVariant>();
			
            if(criteria != null && criteria.getGroup() != null){
                Util.logVariantReivewInfo(logger,"Group is "+criteria.getGroup());
                if(criteria.getGroup().equals(VariantGroup.HIDDEN)) {
                	variants = getHiddenVariants();
                } else if(criteria.getGroup().equals(VariantGroup.FILTERED_OUT)){
                	variants = getFilteredOutVariants();
                } else if(criteria.getGroup().equals(VariantGroup.REQUESTED)){
                	variants = getRequestedVariants();
                } else if(criteria.getGroup().equals(VariantGroup.DEFAULT)) {
                	Util.logVariantReivewInfo(logger,"Applying search and filters query with default group.");
                	variants = getFilteredInVariants();
                } else {
                	Util.logVariantReivewInfo(logger,"No defined group found. Applying search with given filter.");
                	variants = getFilteredInVariants();
                }
            } else {
            	Util.logVariantReivewInfo(logger,"Group is not found. Applying only filters with search filter.");
            	variants = getFilteredInVariants();
            }
            if(null != variants){
            	Util.logVariantReivewInfo(logger,"Variants found"+variants.size());
            }else {
            	variants = new HashSet<TableVariant>();
            }
            
		}else{
            Util.logVariantReivewInfo(logger,"Variome not found");
        }
		return variants;
	}
	
	private Set<TableVariant> getHiddenVariants(){
		
	    Filter hiddenVariantFilter = getHiddenVariantFilter();
        Set<TableVariant> hiddenVariants = getTableVariantsWithFilter(hiddenVariantFilter);
		return hiddenVariants;
	}
	
	/**
	 * Without a model chain there is no filtered-out filter, so the group is an empty set instead
	 * of a read with a null filter.
	 */
	private Set<TableVariant> getFilteredOutVariants() {
	    
	    Set<TableVariant> filterOutVariants = null;
	    Filter filterOutVariantFilter = getFilteredOutVariantFilter();
	    
	    if(null != filterOutVariantFilter){
	    	filterOutVariants = getTableVariantsWithFilter(filterOutVariantFilter);
	    }else{
	    	filterOutVariants = new HashSet<TableVariant>();
	    }
		return filterOutVariants;
	}
	
	private Set<TableVariant> getFilteredInVariants() {
	  
		Filter filterInVariantsFilter = getFilteredInVariantFilter();
		Set<TableVariant> filterInVariants = getTableVariantsWithFilter(filterInVariantsFilter);
	    return filterInVariants;
	}
	
	/**
	 * The REQUESTED group always yields an empty page, matching getTotalVariantsRequested
	 * returning 0.
	 */
	private Set<TableVariant> getRequestedVariants() {
		Util.logVariantReivewInfo(logger, "Calculating Suggested variants. Returning empty set as this feature is not supported in 4.2");
		return new HashSet<TableVariant>();
	}
	
	/**
	 * Memoized under hiddenFilterCountKey. With one variome, the variome counts the hidden filter
	 * directly. With several, initializeHiddenVariantsCounts created the hidden count helper
	 * unless the group is HIDDEN. In that case the helper argument is null and the shared iterator
	 * helper's filtered count is used, which was built on the hidden filter because
	 * getFilterByVariantGroup picks it for HIDDEN.
	 */
	public int getTotalVariantsHidden() {
	    
		if(variantsCounts.containsKey(hiddenFilterCountKey)){
			Util.logVariantReivewInfo(logger, "Hidden variants already calculated.");
			return variantsCounts.get(hiddenFilterCountKey);
		}
		
		Filter hiddenFilter = getHiddenVariantFilter();
		
		int count = getVariantsCount(hiddenFilter,batchAnalysesVariantsHiddenCountHelper);
		Util.logInfo(logger, "Total hidden variants is "+count);
		variantsCounts.put(hiddenFilterCountKey,count);
		return count;
	}

	/**
	 * Memoized under filterInCountKey. With one variome, the variome counts the filtered-in
	 * filter. With several, DEFAULT or no group reads the shared helper's filtered count, which is
	 * built on the filtered-in filter, or its total when that filter is null. FILTERED_OUT
	 * subtracts, so a total of 500 minus 120 filtered out gives 380. HIDDEN uses the filtered-in
	 * count helper created for that group, and REQUESTED leaves 0.
	 */
	public int getTotalVariantsFilteredIn() {
	    
		if(variantsCounts.containsKey(filterInCountKey)){
	        Util.logInfo(logger, "Filtered In already calculated.");
			return variantsCounts.get(filterInCountKey);
		}
		
		int count = 0;
		
		Filter filterInVariantFilter = getFilteredInVariantFilter();
		
		if(variomes.size() == 1) {
    		count = getVariantsCount(filterInVariantFilter,null);
    	}else{
    		VariantGroup variantGroup = getVariantGroup();
    		
    		if(null != variantGroup && !variantGroup.equals(VariantGroup.DEFAULT)){
    			
        		// getTotalVariantsFilteredOut calls back into this method only for groups other
        		// than FILTERED_OUT, and this branch calls it only for FILTERED_OUT, so the two
        		// never loop.
        		if(variantGroup.equals(VariantGroup.FILTERED_OUT)){
        		    Util.logVariantReivewInfo(logger, "Computing filtered in based on filtered out from SetAreaIterator Helper.");
        		    int filteredOutCount = getTotalVariantsFilteredOut();
                    int totalVariantsCount = getTotalVariantsCalled();
                    count = totalVariantsCount - filteredOutCount;
        		}else if(variantGroup.equals(VariantGroup.HIDDEN)){
        		    Util.logVariantReivewInfo(logger, "Variant group is hidden. Fetching filtered in using batchAnalysesVariantsFilterInCountHelper.");
        		    count = getVariantsCount(filterInVariantFilter,batchAnalysesVariantsFilterInCountHelper);
        		}
        	}else{
        	    Util.logVariantReivewInfo(logger, "FilteredIn:: Fetching filtered in from SetAreaIterator Helper.");
        	    count = getVariantsCount(filterInVariantFilter,null);
        	}
    	}
		
    	variantsCounts.put(filterInCountKey,count);
		Util.logInfo(logger, "TotalVariantsFilteredIn : "+count);
		return count;
	}

	/**
	 * Memoized under filterOutCountKey. With no model chain the filter is null and the count is 0.
	 * With one variome it is total minus filtered in, for example 1000 minus 750 gives 250. With
	 * several, FILTERED_OUT counts directly through the shared helper, whose filter is the
	 * filtered-out filter. HIDDEN, DEFAULT and no group subtract filtered in from total, and
	 * REQUESTED leaves 0.
	 */
	public int getTotalVariantsFilteredOut() {
	   
		if(variantsCounts.containsKey(filterOutCountKey)){
	        Util.logInfo(logger, "Filtered Out already calculated.");
			return variantsCounts.get(filterOutCountKey);
		}
		
		int count = 0;
		Filter filterOutVariantFilter = getFilteredOutVariantFilter();
	
		if(null != filterOutVariantFilter) {
    	    int totalVariantsCount = getTotalVariantsCalled();
    	    
    	    if(variomes.size() == 1) {
    	        int filteredInCount = getTotalVariantsFilteredIn();
                count = totalVariantsCount - filteredInCount;
    	    }else {
        		VariantGroup variantGroup = getVariantGroup();
        		if(null != variantGroup && !variantGroup.equals(VariantGroup.DEFAULT)){
        	
            		if(variantGroup.equals(VariantGroup.FILTERED_OUT)) {
                    	count = getVariantsCount(filterOutVariantFilter,null);
    
            		} else if(variantGroup.equals(VariantGroup.HIDDEN)){
            		    int filteredInCount = getTotalVariantsFilteredIn();
        	    		Util.logVariantReivewInfo(logger, "Hidden :: Total count is :: "+totalVariantsCount + " Filtered In count is ::"+filteredInCount);
            		    count = totalVariantsCount - filteredInCount;
            		}
            	}else {
            	    int filteredInCount = getTotalVariantsFilteredIn();
                    Util.logVariantReivewInfo(logger, "FilteredIn :: Total count is :: "+totalVariantsCount + " Filtered In count is ::"+filteredInCount);
    	        	count = totalVariantsCount - filteredInCount;
            	}
    	    }
		}
	    
    	variantsCounts.put(filterOutCountKey,count);
		Util.logInfo(logger, "TotalVariantsFilteredOut :: COUNT::"+count);
		return count;
	}

	/**
	 * Always 0, so a REQUESTED page reports an empty total.
	 */
	public int getTotalVariantsRequested() {
       
	    Util.logVariantReivewInfo(logger, "Inside getTotalVariantsRequested::Returning zero count as this feature is not supported in 4.2");
        return 0;
	}

	/**
	 * With one variome, the variome counts the given filter and the helper argument is ignored.
	 * With several, a given count helper returns its precomputed count. Without a helper, a null
	 * filter gives the shared helper's total and a non-null filter gives its filtered count. That
	 * filtered count reflects the group filter set at init, not the filter passed here; the
	 * callers in this class pass only the filter matching the current group.
	 */
	protected int getVariantsCount(Filter filter, SetAreaVariantsCountHelper batchAnalysesVariantsCountHelper) {
		
		try{
			int count = 0;
		
			if(variomes.size() == 1) {
				count =(int)variome.getVariantCount(filter);
				return count;
			}
						
				if(null == filter && null==batchAnalysesVariantsCountHelper){
					count = setAreaIteratorHelper.getTotalVariantCount();
					Util.logInfo(logger, "Returning Total count ::"+count);
					return count;
				}else if(null != filter && null==batchAnalysesVariantsCountHelper){
					
					
					count = setAreaIteratorHelper.getFilteredCount();
					Util.logInfo(logger, "Returning filtered count ::"+count);
					
					return count;
				}else if(null==batchAnalysesVariantsCountHelper) {
				    
				    return count;
				}else{
					
				count = batchAnalysesVariantsCountHelper.getVariantCount();
					Util.logInfo(logger, "Returning count ::"+count);
				
					return count;
				}
			}catch(Exception ex){
            logger.error("Failed to get variats counts :: ");
            throw Util.getErrorCodeException(GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, ex);
		}
	
	}

	/**
	 * Null when there is no criteria; every group switch in this class treats null like DEFAULT.
	 */
	public VariantGroup getVariantGroup() {
	   
		return criteria != null ? criteria.getGroup() : null;
	}

	/**
	 * Folds the chain from left to right with Filter.getCombinedFilter: for filters A, B and C, A
	 * is combined with B and that result with C. A single filter comes back as the same object,
	 * and a null or empty chain gives null.
	 */
	private Filter getCombinedFilter(FilterChain filterChain) {
        
	    Filter dssFilter = null;
        if(null != filterChain) {        	
	        if(null != filterChain.getFilters() && filterChain.getFilters().size() >0){

	            int counter = 0;
	            for(Filter filter: filterChain.getFilters()){
	        		
	                if(counter == 0){
	                	dssFilter = filter;
	                }else{
	                	dssFilter = dssFilter.getCombinedFilter(filter);
	                }
	        		counter++;
	        	}
			}
            Util.logVariantReivewInfo(logger,"Combined filter is : "+(dssFilter == null ? "NULL" : dssFilter.toString()));
        }
        return dssFilter;
    }
	
	/**
	 * Picks which specimen combinations the set-area iteration includes. Three variomes give null.
	 * With two or more variomes and a by-specimen choice, UNION gives null and INTERSECTION gives
	 * one set {0,1}, which is empty unless there are exactly two variomes. TUMOR gives {0} and
	 * NORMAL gives {1}, but only with exactly two variomes. Two variomes without a choice, and
	 * every other case, give null, which the log treats as the union.
	 */
	protected List<BitSet> getBitSet() { 
		
         if(variomes.size() == 3){
			
        	Util.logVariantReivewInfo(logger,"Bitsets For Trio or GDS container ::");
        	return null;
		}
		
		if(null != variantsBySpecimenFilter && variomes.size() > 1){
			
			if(variantsBySpecimenFilter.equals(VariantsBySpecimenFilter.UNION)){
				Util.logVariantReivewInfo(logger,"Returning null bitset for union condition to get all results.::.");
				return null;
			}else if(variantsBySpecimenFilter.equals(VariantsBySpecimenFilter.INTERSECTION)){
				Util.logVariantReivewInfo(logger,"Bitset for intersection::(0,1).");
				
				List<BitSet> bitSets = new ArrayList<BitSet>();
				BitSet interSectionBitSet = getBitSetForInterSection();
				bitSets.add(interSectionBitSet);
				return bitSets;
			}else if(variantsBySpecimenFilter.equals(VariantsBySpecimenFilter.TUMOR)){
				
				if(variomes.size() == 2){
					Util.logVariantReivewInfo(logger,"BitSet for Tumor only.:: {0} ");
					List<BitSet> bitSets = new ArrayList<BitSet>();
					BitSet	tumorBitset =getBitSetByLocation(0);
					bitSets.add(tumorBitset);
					return bitSets;
				}  
			}else if(variantsBySpecimenFilter.equals(VariantsBySpecimenFilter.NORMAL)){
				 
				 if(variomes.size() == 2){
					 Util.logVariantReivewInfo(logger,"BitSet for Normal only.::{1}");
					 List<BitSet> bitSets = new ArrayList<BitSet>();
					 BitSet normalBitset = getBitSetByLocation(1);
					 bitSets.add(normalBitset);
					 return bitSets;
				 } 
				 
			 }
		  }else if(variomes.size() == 2){
			Util.logVariantReivewInfo(logger,"Returning null bitset for union condition to get all results.::.");
			 return null;	 
		 }
		
		return null;
	} 
	
	private BitSet getBitSetByLocation(int index){
		// The 3 is only a size hint for the BitSet; only the given index is set.
		BitSet setForIndex =  new BitSet(3);
		setForIndex.set(index); 
		return setForIndex;
	}
	
	private BitSet getBitSetForInterSection(){
		 
		BitSet tumorNormalIntersectionSet = new BitSet(3);
		// The set holds {0,1} only with exactly two variomes; any other count gives an empty set.
		if( variomes.size() == 2){
			tumorNormalIntersectionSet.set(0);
			tumorNormalIntersectionSet.set(1); 
		}
		return tumorNormalIntersectionSet;
    }
	
	/**
	 * Positions the shared set-area iterator for the requested page, and page 0 skips nothing. A
	 * later page past the previous one skips only the pages in between, since the same iterator
	 * was left after reading the previous page: previous 2, page 5 and size 50 skip (5-2-1)*50 =
	 * 100. Otherwise the full offset is skipped, for example page 3 with size 50 skips 150.
	 * Whenever init rebuilds the iterator it also records the current page as previous, so those
	 * requests take the full-offset branch on the fresh iterator. Errors are logged and give null.
	 */
	protected Iterator<Variant[]> getVariantsIterator(Filter filterContent) {
		
	    Iterator<Variant[]> variantsIterator = null;
		List<BitSet> bitSets = getBitSet();
		Util.logVariantReivewInfo(logger,"Applied bitSets: "+bitSets);
		
		try{
			if(null != pageable) {
				int pageNumber = pageable.getPageNumber();
				int pageSize = pageable.getPageSize();
				int numberOfRecordsToSkip = 0;
					
				if(pageNumber >0){
					if(pageNumber > setAreaIteratorHelper.getPreviousPageIndex()){
						Util.logVariantReivewInfo(logger, "Request is made for except first page in forward directiion.");
						numberOfRecordsToSkip = (pageNumber-setAreaIteratorHelper.getPreviousPageIndex()-1)*pageSize;
					}else{
						Util.logVariantReivewInfo(logger, "Request is made for backward pages page.");
						numberOfRecordsToSkip = (pageNumber)*pageSize;
					}
				}else{
					Util.logVariantReivewInfo(logger, "Request is made for first page.");
					numberOfRecordsToSkip = (pageNumber)*pageSize;
				}
				Util.logVariantReivewInfo(logger,"For multi variome, number of records to skip ::"+numberOfRecordsToSkip+" :: and batch size is ::"+pageSize);
				variantsIterator = getSetAreas(bitSets, filterContent, pageSize,numberOfRecordsToSkip);
				
				Util.logVariantReivewInfo(logger,"Updating previous page index to :: "+pageNumber);
				// Recorded after positioning, so the next forward request measures its skip from
				// this page.
				setAreaIteratorHelper.setPreviousPageIndex(pageNumber);
				
			}else{
			    // Without paging, the iterator is used from wherever it stands, with no skip or
			    // batch size.
			    variantsIterator = setAreaIteratorHelper.getSetAreaIterator();
			}
		} catch(Exception e){
			logger.error("Failed to get variats iterator with exception ",e);
		} 
		return variantsIterator; 
	}
	
	/**
	 * Returns the helper's own iterator after skip and batchSize, so its position carries into
	 * later requests for the same analysis.
	 */
	private Iterator<Variant[]> getSetAreas(List<BitSet> include, Filter f, int pageSize,
			int numberOfRecordsToSkip) throws Exception{
		
	    SetAreaIterator setAreaIterator = setAreaIteratorHelper.getSetAreaIterator();
		setAreaIterator.skip(numberOfRecordsToSkip);
        setAreaIterator.batchSize(pageSize);
	
		
		return setAreaIterator;
	}
    
    /**
     * Reads at most one page of rows from the positioned iterator, or every remaining row when
     * there is no pageable, wrapping each Variant[] row in a TableVariant. The LinkedHashSet keeps
     * the read order. Returns null when no iterator could be obtained.
     */
    private Set<TableVariant> getTotalVariantsWithFilter(Filter filterContent) {
     
        Iterator<Variant[]> variantsIterator = getVariantsIterator(filterContent);
        
        Set<TableVariant> totalVariants = null;
        
        if(null != variantsIterator){
        	totalVariants = new LinkedHashSet<TableVariant>();
        	
	        if(null != pageable) {
	        	int pageSize = pageable.getPageSize();
	        	int count = 0;
	           
	            while(variantsIterator.hasNext()){
	            	if(count >= pageSize) {
	            		Util.logVariantReivewInfo(logger,"Fetched variants as per page size for multi variome scenario. Exiting loop.");
	            		break;
	            	}
	        		Variant[] variants = variantsIterator.next();
	        		TableVariant tableVariant = new TableVariant(variants);
	        		totalVariants.add(tableVariant);
	        		count++;
	        	}
	        }else{  // Return all variants without taking account of page size.
	        	Util.logVariantReivewInfo(logger,"Pageable found null. Returning all variants.");
	        	while(variantsIterator.hasNext()){
	        		Variant[] variants = variantsIterator.next();
	        		TableVariant tableVariant = new TableVariant(variants);
	        		totalVariants.add(tableVariant);
	        	}
	        }
	        Util.logVariantReivewInfo(logger,"TotalVariants based on filter with "+totalVariants.size());
        }
        return totalVariants;
    }
    
    /**
     * With one variome, filters the variome afresh, so the full offset is skipped every time: page
     * 2 with size 25 skips 50 and reads up to 25. A null filter is passed through as it is.
     * Several variomes go through the shared iterator. Any exception becomes a FATAL_ERROR code
     * exception.
     */
    private Set<TableVariant> getTableVariantsWithFilter(Filter filterContent){
    	
    	
    	Set<TableVariant> tableVariants = null;
    	
    	try{
    		if(variomes.size() == 1) {
    			
    			tableVariants = new LinkedHashSet<TableVariant>();
    			
    			if(null != filterContent){
                    Util.logVariantReivewInfo(logger,"TableVariantsWithFilter:: filter with one variome.");
    			}else{
    				Util.logVariantReivewInfo(logger,"TableVariantsWithFilter:: no filter with one variome.");
    			}
    			
    			VariantIterator variantIterator = variome.filter(filterContent);
    			
    			if(null != pageable) {
    				
    	        	int pageNumber = pageable.getPageNumber();
    				int pageSize = pageable.getPageSize();
    				int numberOfRecordsToSkip = pageNumber*pageSize;
    				int count = 0;
    					
    				Util.logVariantReivewInfo(logger,"For single variome, number of records to skip ::"+numberOfRecordsToSkip+" :: and batch size is ::"+pageSize);
    				variantIterator.skip(numberOfRecordsToSkip);
    				variantIterator.batchSize(pageSize);
    				
    				while(variantIterator.hasNext()){
    					if(count >= pageSize) {
    						Util.logVariantReivewInfo(logger,"Fetched  variants as mentioned in page size. Exiting loop.");
    						break;
    					}
		        		Variant variant = variantIterator.next();
		        		TableVariant tableVariant = new TableVariant(variant);
		        		tableVariants.add(tableVariant);
		        		count++;
    				}
    				
    			}else{	
    				Util.logVariantReivewInfo(logger,"Pageable not found. Returning all variants.");
    				while(variantIterator.hasNext()){
            			Variant variant = variantIterator.next();
            			TableVariant tableVariant = new TableVariant(variant);
            			tableVariants.add(tableVariant);
    		    	}
    			}
    		} else {
    			if(null != filterContent){
                    Util.logVariantReivewInfo(logger,"Inside getTableVariantsWithFilter:: for all variomes with filter.");
    				tableVariants = getTotalVariantsWithFilter(filterContent);
    			}else{
    				Util.logVariantReivewInfo(logger,"Inside getTableVariantsWithFilter:: for all variomes without filter.");
    				tableVariants = getTotalVariantsWithFilter(filterContent);
    			}
    		}
    	}catch(Exception e){
			logger.error("Failed to get variats iterator in getTableVariants with exception ",e);
			throw Util.getErrorCodeException(GenericCodeExcpetion.FATAL_ERROR.getValue(),logger,e);
		}
    	
    	return tableVariants;
    }

   
    @SuppressWarnings("unused")
	private List<BitSet> getBitSetListForGDS() {
    	
    	Util.logVariantReivewInfo(logger,"Inside getBitSetListForGDS :: ");
    	
    	for(int i=0; i<variomes.size(); i++) {
    		
    		if(variomes.get(i).getVariomeType() == VariomeType.GeneticDisease){
    			return getBitSetListForGDSForGivenIndex(i);
    		}      		
    	}
    	return null;
    }
    
    private List<BitSet> getBitSetListForGDSForGivenIndex(int index) {
    	
    	Util.logVariantReivewInfo(logger,"BitSetListForGDSForGivenIndex with Index ::"+index);
    	
		List<BitSet> bitSets = new ArrayList<BitSet>();
		BitSet bs1 = new BitSet(3); 
		bs1.set(0);bs1.set(1);bs1.set(2);
		bitSets.add(bs1);
		
		for(int i=0; i<=2; i++){
			BitSet bsi = new BitSet(3);
			bsi.set(index);
			if(i != index){
				bsi.set(i);
			}
			bitSets.add(bsi);
		}
		
		return bitSets;
	}
   
    /**
     * Combines the search and chromosome filters once and caches the result. Both filters give
     * their combination, either one alone is returned as it is, and neither gives null, which is
     * not cached. After the first non-null result, later changes to either field are not seen.
     */
    private Filter getCombinedSearchFilterWithChromosome() {
        
        if(null != searchChromosomeFilter) {
            return searchChromosomeFilter;
        }
        
        if(null != searchFilter) {
            if(null != chromosomeFilter) {
                FilterChain combinedFilterChain = new FilterChain();
                combinedFilterChain.addFilter(searchFilter);
                combinedFilterChain.addFilter(chromosomeFilter);
                searchChromosomeFilter =  getCombinedFilter(combinedFilterChain);
                Util.logVariantReivewInfo(logger,"Combined search and chromosome filter "+searchChromosomeFilter);
                return searchChromosomeFilter;
            }else{
                Util.logVariantReivewInfo(logger,"No chromosome filter initialized. Returning search filter");
                searchChromosomeFilter = searchFilter;
                return searchFilter;
            }
        }else if(null != chromosomeFilter){
            Util.logVariantReivewInfo(logger,"Search Filter not found.");
            searchChromosomeFilter = chromosomeFilter;
            return chromosomeFilter;
        }else{
            Util.logVariantReivewInfo(logger,"No Search and chromosome filter found.");
            return null;
        }
    }
    
    /**
     * Adds to and returns the chain passed in, not a copy.
     */
    private FilterChain getFilterChainWithChromosomeFilter(FilterChain filterChain) {
        if(null != chromosomeFilter) {
            filterChain.addFilter(chromosomeFilter);
        }
        return filterChain;
    }
    
    /**
     * Returns the filter combined with the chromosome filter, or the filter itself when there is
     * no chromosome filter.
     */
    private Filter getFilterWithChromosomeFilter(Filter filter) {

        if(null != chromosomeFilter) {
            FilterChain filterChain = new FilterChain();
            filterChain.addFilter(filter);
            filterChain.addFilter(chromosomeFilter);
             Filter combinedFilter =  getCombinedFilter(filterChain);
             return combinedFilter;
        }
        return filter;
    }
    
    /**
     * Hidden group filter: the search/chromosome filter, then the hidden filter from
     * FilterBuilder, then the fusion filter on the fusion tab, all folded into one. Without search
     * or chromosome it is the hidden filter alone, joined with the fusion filter on the fusion
     * tab. The model filter chain is not part of it, and the result is cached after the first
     * build.
     */
    private Filter getHiddenVariantFilter() {
        
        if(null != hiddenVariantFilter) {
        	Util.logVariantReivewInfo(logger,"Hidden variant filter is already populated.");
            return hiddenVariantFilter;
        }
        Util.logVariantReivewInfo(logger,"Populating===Hidden variant filter.");
        Filter filter = getCombinedSearchFilterWithChromosome();
        Filter hiddenFilter =  FilterBuilder.getHiddenVariantFilter();
        
        try{
        	
	        if(null != filter) {
	            FilterChain combinedFilterChain = new FilterChain();
	            combinedFilterChain.addFilter(filter);
	            combinedFilterChain.addFilter(hiddenFilter);

	            if(isFusionTab) {
				   	Filter defaultFusionFilter = filterBuilderWrapper.getFusionTypeFilter();
				   	combinedFilterChain.addFilter(defaultFusionFilter);
				}
	           
	            hiddenVariantFilter= getCombinedFilter(combinedFilterChain);
	        }else {
	        	Util.logVariantReivewInfo(logger,"Returning only hidden filter.");
	        	if(isFusionTab){
			   		Filter defaultFusionFilter = filterBuilderWrapper.getFusionTypeFilter();
			   		hiddenFilter = hiddenFilter.getCombinedFilter(defaultFusionFilter);
			   	}
				hiddenVariantFilter = hiddenFilter;
	        }
        }catch(Exception e){
			logger.error("Excption occured while finding getHiddenVariantFilter."); 
			throw Util.getErrorCodeException(GenericCodeExcpetion.FATAL_ERROR.getValue(),logger,e);
		}
        return hiddenVariantFilter;
    }
    
    /**
     * Filtered-out group filter. The plain model chain is folded and negated first, so the search,
     * fusion and chromosome restrictions stay positive. For chain A, B with search S, the negation
     * of the fold of A and B is combined with S, the fusion filter and the chromosome filter.
     * Without a search it is that negation plus fusion, plus chromosome. Without a model chain it
     * stays null.
     */
    private Filter getFilteredOutVariantFilter() {
        
        if(null != filterOutVariantFilter) {
        	Util.logVariantReivewInfo(logger,"Already populated filtered out filter.");
            return filterOutVariantFilter;
        }
        Util.logVariantReivewInfo(logger,"Inside populating getFilteredOutVariantFilter");
        
        try{
        	Filter negateFilter = null;
        	Filter defaultFusionFilter = null;
        	FilterChain dseFilterChainWithoutSearch =  getDSEFilterChainWithoutSearch();
        	
        	if(null != dseFilterChainWithoutSearch){
        		Filter combinedFilter = getCombinedFilter(dseFilterChainWithoutSearch);
        		Util.logVariantReivewInfo(logger, "Exit getFilteredOutVariantFilter with filter chain. :: "+(combinedFilter == null ? "NULL" : combinedFilter.toString()));
                negateFilter = FilterBuilder.negateFilter(combinedFilter);
                if(isFusionTab) {
                	defaultFusionFilter = filterBuilderWrapper.getFusionTypeFilter();
                }
              
                if(null != searchFilter) {
                    FilterChain dseFilterChainWithSearch =  new FilterChain();
                    dseFilterChainWithSearch.addFilter(negateFilter);
                    dseFilterChainWithSearch.addFilter(searchFilter);
                  
                    if(null != defaultFusionFilter) {
                    	dseFilterChainWithSearch.addFilter(defaultFusionFilter);
                    }
                    
                    dseFilterChainWithSearch = getFilterChainWithChromosomeFilter(dseFilterChainWithSearch);
                    filterOutVariantFilter = getCombinedFilter(dseFilterChainWithSearch);
                    
                    Util.logVariantReivewInfo(logger, "Exit getFilteredOutVariantFilter with combining negate filter and search filter. :: "+(filterOutVariantFilter == null ? "NULL" : filterOutVariantFilter.toString()));
                }else{
                	Util.logVariantReivewInfo(logger, "Exit getFilteredOutVariantFilter with negate filter chain. :: "+(negateFilter == null ? "NULL" : negateFilter.toString()));
                	if(null != defaultFusionFilter){
                		negateFilter = negateFilter.getCombinedFilter(defaultFusionFilter);
                	}
                	filterOutVariantFilter = getFilterWithChromosomeFilter(negateFilter);
                }
        	}
        }catch(Exception ex){
    		logger.error("Excption occured while getFilteredOutVariantFilter.");	
    		throw Util.getErrorCodeException(GenericCodeExcpetion.FATAL_ERROR.getValue(),logger,ex);
    	}
        
        return filterOutVariantFilter;
    }
    
    /**
     * Filtered-in group filter. With a model chain, it is the folded dseFilterChain, which already
     * holds the fusion and search filters, combined with the chromosome filter. Without a chain
     * but with a search, it is the search/chromosome filter plus fusion on the fusion tab. With
     * neither, it is the chromosome filter plus fusion on the fusion tab, or the fusion filter
     * alone, or null.
     */
    private Filter getFilteredInVariantFilter() {
        
        if(null != filterInVariantFilter) {
        	Util.logVariantReivewInfo(logger,"Filter In is already populated.");
            return filterInVariantFilter;
            
        }
        try{
	        if(null != dseFilterChain) {
				Filter combinedFilter = getCombinedFilter(dseFilterChain);
				combinedFilter = getFilterWithChromosomeFilter(combinedFilter);
				Util.logVariantReivewInfo(logger, "Exit getFilteredInVariantFilter with filter chain. :: "+(combinedFilter == null ? "NULL" : combinedFilter.toString()));
				filterInVariantFilter = combinedFilter;
	        }else if(null != searchFilter){
	        	filterInVariantFilter = getCombinedSearchFilterWithChromosome();
	        	if(isFusionTab) {
	        		Filter defaultFusionFilter = filterBuilderWrapper.getFusionTypeFilter();
	        		filterInVariantFilter = filterInVariantFilter.getCombinedFilter(defaultFusionFilter);
	        	}
	        	Util.logVariantReivewInfo(logger, "Exit getFilteredInVariantFilter with search and chromosome :: "+(filterInVariantFilter == null ? "NULL" : filterInVariantFilter.toString()));
	        } else {
	        	
	        	Filter filter = getCombinedSearchFilterWithChromosome();
	        	
	        	
	        	if(null != filter){
	        		if(isFusionTab) {
			        		Filter defaultFusionFilter = filterBuilderWrapper.getFusionTypeFilter();
			        		filter = filter.getCombinedFilter(defaultFusionFilter);
			        	}
	        		Util.logVariantReivewInfo(logger,"No filter or search applied...Applying only chromosome filter."+filter);
	        	}else{
		        	if(isFusionTab) {
		        		Filter defaultFusionFilter = filterBuilderWrapper.getFusionTypeFilter();
		        		filter = defaultFusionFilter;
		        	}
	        	}
	        	
	        	Util.logVariantReivewInfo(logger,"No filter or search applied..");
	        	filterInVariantFilter = filter;
	        	Util.logVariantReivewInfo(logger,"Returning getFilteredInVariantsCount.. No filter and search criteria.");
	        }
        }catch(Exception ex){
    		logger.error("Excption occured while finding filtered in count.");
			throw Util.getErrorCodeException(GenericCodeExcpetion.FATAL_ERROR.getValue(),logger,ex);
    	}
        return filterInVariantFilter;
    }
    
    private Filter getSuggestedVariantFilter() {

        if(null != suggestedVariantFilter) {
            Util.logVariantReivewInfo(logger,"Already populated suggestedVariantFilter.");
            return suggestedVariantFilter;
        }
        
        try{
	        FilterChain suggestedFilterChain = getSuggestToFilter();
		    if(isFusionTab) {
		        Filter defaultFusionFilter = filterBuilderWrapper.getFusionTypeFilter();
		        suggestedFilterChain.addFilter(defaultFusionFilter);
		    }
            
            suggestedVariantFilter = getCombinedFilter(suggestedFilterChain);
        }catch(Exception ex){
    		logger.error("Excption occured while finding getRequestedVariantsCount.");
			throw Util.getErrorCodeException(GenericCodeExcpetion.FATAL_ERROR.getValue(),logger,ex);
    	}
        
        return suggestedVariantFilter;
    }
    
    
    private FilterChain getSuggestToFilter() {
    
    	FilterChain filterChain = new FilterChain();
    	if(null != searchFilter) {
			if(null != searchFilter) {
			    filterChain.addFilter(searchFilter);
			}
		}
		
		if(null != chromosomeFilter) {
			Util.logVariantReivewInfo(logger,"Adding chromosome filter.");
			filterChain.addFilter(chromosomeFilter);	
		}
    	
    	Filter suggestToFilter = new Filter();
    	SimpleExpression expression = new SimpleExpression("suggestToFilterIn", true);
    	expression.key = "suggestToFilterIn";
    	expression.op = SimpleOperation.EQ;
    	expression.value = Boolean.TRUE;
    	expression.setEnabled(true);
    	suggestToFilter.setExpression(expression);
    	
    	filterChain.addFilter(suggestToFilter);
    	
    	return filterChain;
    }
    
    /**
     * Acts only for several variomes in the HIDDEN group. The shared iterator helper then runs on
     * the hidden filter, so a separate helper counts the filtered-in variants with the same bit
     * sets. filterOnFirstVariomeOnly is true exactly when there are three variomes.
     */
    private void initializeFilteredInVariantsCounts(){
    	if(variomes.size() >1 ) {
    		
    		boolean filterOnFirstVariomeOnly = variomes.size() == 3;
    		
    		VariantGroup variantGroup = getVariantGroup();
    		
        	if(null != variantGroup && variantGroup.equals(VariantGroup.HIDDEN)){
            	Util.logVariantReivewInfo(logger, "Initialize filtered in count only in case of hidden group");
            	
            	Filter filterIn = getFilteredInVariantFilter();
                List<BitSet> include = getBitSet();
                
            	batchAnalysesVariantsFilterInCountHelper = 
            			new SetAreaVariantsCountHelper(variomes,filterIn,include);
            	batchAnalysesVariantsFilterInCountHelper.initializeCount(filterOnFirstVariomeOnly);
            }
    	 }
    
    }
	
	/**
	 * The complement of the method above: for several variomes in any group other than HIDDEN, the
	 * shared helper runs on another group's filter, so the hidden count gets its own helper.
	 */
	private void initializeHiddenVariantsCounts(){
    	if(variomes.size() >1 ) {
    		
    		boolean filterOnFirstVariomeOnly = variomes.size() == 3;
    		
    		VariantGroup variantGroup = getVariantGroup();
    		
        	if(null == variantGroup || !variantGroup.equals(VariantGroup.HIDDEN)){
        		{
        			Filter hiddenilter = getHiddenVariantFilter();
                    List<BitSet> include = getBitSet();
                    
                    batchAnalysesVariantsHiddenCountHelper = 
                    		new SetAreaVariantsCountHelper(variomes,hiddenilter,include);
                    batchAnalysesVariantsHiddenCountHelper.initializeCount(filterOnFirstVariomeOnly);
        		}
            }
    	 }
    
    }
	
	/**
	 * Acts only for several variomes, and looks up the helper kept for this analysis in
	 * SetAreaIteratorMetadata. A found helper is kept unchanged only when the filter chain, search
	 * text, chromosome, bit sets and page size all match and the request moves forward to a new
	 * page. A changed parameter, the same page again or backward navigation makes it take the
	 * current group filter and parameters, rebuild its iterator and recompute its counts. Without
	 * a stored helper, a new one is built, initialized and registered.
	 */
	private void initializeSetAreaIteratorHelper(Analysis analysis, SetAreaIteratorWrapper setAreaIteratorWrapper){
		
	    boolean isGridParameterChanged = false;
	    if(null != setAreaIteratorId){
	    	SetAreaIteratorMetadata setAreaIteratorMetadata = SetAreaIteratorMetadata.INSTANCE;
	        Filter filter = getFilterByVariantGroup();
	        List<BitSet> include = getBitSet();
	        // True only with three variomes; the count initializers below receive its negation.
	        boolean filterOnFirstVariomeOnly = variomes.size() == 3;
	       
	        setAreaIteratorHelper = setAreaIteratorMetadata.getSetAreaIteratorHelper(analysis);
	        Filter searchAndChromosomeFilter = getCombinedSearchFilterWithChromosome();
	        
	        if(null != setAreaIteratorHelper){
	        	
	        	Util.logVariantReivewInfo(logger, "Found setAreaIterator.");
	            if(pageable != null){
	           	 	// Set before the argument-less checks isSamePageSize and isNavigatedBackward
	           	 	// below are made.
	           	 	setAreaIteratorHelper.setCurrentPageIndex(pageable.getPageNumber());
	           	 	setAreaIteratorHelper.setCurrentPageSize(pageable.getPageSize());
	            }
	           
	        	isGridParameterChanged = true;
	        	boolean isSameBitSets = setAreaIteratorHelper.isSameBitSets(include);
	        	boolean isSameSearchText  = setAreaIteratorHelper.isSameSearchText(searchText);
	        	boolean isSameChromosome  = setAreaIteratorHelper.isSameChromosome(chromosome);
                boolean isSamePageSize = setAreaIteratorHelper.isSamePageSize();
	        	
	        if(setAreaIteratorHelper.isSameFilterChain(filterChain) && isSameSearchText && isSameChromosome && isSameBitSets && isSamePageSize){ 
	        	if(setAreaIteratorHelper.getCurrentPageIndex() == setAreaIteratorHelper.getPreviousPageIndex()){
		        	Util.logVariantReivewInfo(logger, "Request is made for same page. Reseting setAreaIterator");
		        }else if(!setAreaIteratorHelper.isNavigatedBackward()){
		        	Util.logVariantReivewInfo(logger, "No change required in set area iterator.");
		        	isGridParameterChanged = false;
		        }	
	        }
	        
	            if(isGridParameterChanged) {
	            	Util.logVariantReivewInfo(logger,"Adding new data to set area iteator.");
	            	setAreaIteratorHelper.setFilter(filter);
	                setAreaIteratorHelper.setFilterChain(filterChain);
	                setAreaIteratorHelper.setSearchText(searchText);
	                setAreaIteratorHelper.setChromosome(chromosome);
	                setAreaIteratorHelper.setInclude(include);
	                setAreaIteratorHelper.initializeSetAreaIterator(filterOnFirstVariomeOnly,setAreaIteratorWrapper);
	                if(!isSameBitSets || !isSameSearchText || !isSameChromosome || isSamePageSize) {
	                	Util.logVariantReivewInfo(logger, "Bitsets/Search Text/Chromosome changed.");
	                	setAreaIteratorHelper.initilizedTotalVariantCount(!filterOnFirstVariomeOnly,true,searchAndChromosomeFilter);
	                }
	                setAreaIteratorHelper.initilizedFilteredVariantCount(!filterOnFirstVariomeOnly,isSameBitSets,isSamePageSize);

	                setAreaIteratorHelper.initilizedTotalGenesCount(!filterOnFirstVariomeOnly,searchAndChromosomeFilter);
	                if(pageable != null){
	                	// Recording the current page as previous makes getVariantsIterator skip
	                	// the full offset on the rebuilt iterator.
	                	setAreaIteratorHelper.setPreviousPageIndex(pageable.getPageNumber());
	                	setAreaIteratorHelper.setPreviousPageSize(pageable.getPageSize());
	                }
	            }
	        }else{
	            // New helper: built on the group filter and bit sets, with its iterator and its
	            // total, filtered and gene counts initialized, and the current page recorded as
	            // both current and previous.
	            setAreaIteratorHelper = new SetAreaIteratorHelper(variomes,filter,include);
	            setAreaIteratorHelper.initializeSetAreaIterator(filterOnFirstVariomeOnly,setAreaIteratorWrapper);
	            setAreaIteratorHelper.initilizedTotalVariantCount(!filterOnFirstVariomeOnly,true,searchAndChromosomeFilter);
	            setAreaIteratorHelper.initilizedFilteredVariantCount(!filterOnFirstVariomeOnly,true,true);
	            setAreaIteratorHelper.initilizedTotalGenesCount(!filterOnFirstVariomeOnly, searchAndChromosomeFilter);
	            setAreaIteratorHelper.setFilterChain(filterChain);
            	setAreaIteratorHelper.setSearchText(searchText);
            	setAreaIteratorHelper.setChromosome(chromosome);
	            if(pageable != null){
	            	setAreaIteratorHelper.setCurrentPageIndex(pageable.getPageNumber());
	            	setAreaIteratorHelper.setPreviousPageIndex(pageable.getPageNumber());
	            	setAreaIteratorHelper.setCurrentPageSize(pageable.getPageSize());
	            	setAreaIteratorHelper.setPreviousPageSize(pageable.getPageSize());
	            }
	            // Stored in the shared SetAreaIteratorMetadata under the analysis id, the same
	            // singleton looked up at the start of this method.
	            setAreaIteratorMetadata.addSetAreaIteratorHelper(1,setAreaIteratorId, setAreaIteratorHelper);
	        }
	    }
	
	}
	
	/**
	 * Chooses the filter the shared iterator helper runs on, by group: FILTERED_OUT and HIDDEN get
	 * their own filters, while DEFAULT, REQUESTED and a missing group get the filtered-in filter.
	 * Because of this choice, the helper's filtered count is the count of the current group.
	 */
	protected Filter getFilterByVariantGroup(){
		
		VariantGroup variantGroup = getVariantGroup();
        if(null != variantGroup){
        	
        	if(variantGroup.equals(VariantGroup.DEFAULT)){
                return getFilteredInVariantFilter();
			}else if(variantGroup.equals(VariantGroup.FILTERED_OUT)){
                return getFilteredOutVariantFilter();
			}else if(variantGroup.equals(VariantGroup.HIDDEN)){
				return getHiddenVariantFilter();
			}
        } 		
        return getFilteredInVariantFilter();
	}
}
