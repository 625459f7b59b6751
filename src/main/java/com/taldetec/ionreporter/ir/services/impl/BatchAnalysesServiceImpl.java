/*
 * Serves variant-annotation lookups across a batch of analyses and shares per-batch data through
 * the BatchAnnotationMetadata singleton. Each of the four lookup methods sets the decision-support
 * build root, derives a key from the analyses and reads the cached LinkedHashSet of
 * BatchAnalysisServiceData. On a miss, the method validates the analyses into containers, builds
 * the data from them and caches it under that key. The cached data then feeds the classification,
 * annotation-key, variome and chromosome queries; getChromosomes removes the entry when it
 * finishes, so the next call rebuilds it. getFilteredResultsBundle uses no cache and only picks a
 * helper.
 */
package com.taldetec.ionreporter.ir.services.impl;

import com.taldetec.ionreporter.ir.services.decisionsupport.wrapper.FilterBuilderWrapper;
import com.taldetec.ionreporter.ir.services.decisionsupport.wrapper.SetAreaIteratorWrapper;
import com.taldetec.ionreporter.ir.services.helpers.AnalysisServiceHelper;
import com.taldetec.ionreporter.ir.services.helpers.BatchAnalysesServiceHelper;
import com.taldetec.ionreporter.ir.services.helpers.VariantAnnotationValueHelper;
import com.taldetec.ionreporter.ir.services.helpers.VariantServiceHelper;
import com.taldetec.ionreporter.ir.services.model.impl.ChromosomeImpl;
import com.taldetec.ionreporter.ir.services.util.BatchAnalysisServiceData;
import com.taldetec.ionreporter.services.aop.AuthorizeUser;
import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ngs.common.EConstant;
import com.taldetec.ngs.decisionsupport.Config;
import com.taldetec.ngs.decisionsupport.Variome;
import com.taldetec.ngs.ver.entities.Container;
import com.taldetec.ngs.ver.util.VersionConstant;
import com.pelrotra.iontorrent.ionreporter.ir.services.AnnotationCriteria;
import com.pelrotra.iontorrent.ionreporter.ir.services.BatchAnalysesService;
import com.pelrotra.iontorrent.ionreporter.ir.services.VariantAnnotationsSearchCriteria;
import com.pelrotra.iontorrent.ionreporter.ir.services.VariantCriteria;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Analyses;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysesResultsBundle;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationClassification;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.BatchAnalysisVariantAnnotationsResultsSummary;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Chromosome;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.DescriptiveAnnotationKey;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.FilterChain;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service("batchAnalysesService")
public class BatchAnalysesServiceImpl implements BatchAnalysesService {

    private Logger logger = Logger.getLogger(BatchAnalysesServiceImpl.class);

    @Autowired
    private BatchAnalysesServiceHelper batchAnalysesServiceHelper;
    @Autowired
    private AnalysisServiceHelper analysisServiceHelper;
    @Autowired
    private VariantServiceHelper variantServiceHelper;
    @Autowired
    private VariantAnnotationValueHelper variantAnnotationValueHelper;
    
    @Autowired
    private FilterBuilderWrapper filterBuilderWrapper;
    @Autowired
    private SetAreaIteratorWrapper setAreaIteratorWrapper;
    

    /**
     * Builds a results summary from the cached batch data, the chosen classifications' annotation
     * keys, the sorted variomes and a filter chain made from the variant criteria. A null criteria
     * means all classifications and a null variant criteria.
     */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED)
    @AuthorizeUser
    public BatchAnalysisVariantAnnotationsResultsSummary findVariantAnnotationsByCriteria(Analyses analyses, VariantAnnotationsSearchCriteria criteria, Pageable pageable) {
        Util.logVariantReivewInfo(logger, "findVariantAnnotationsByCriteria started");
        // Config.setBuildRoot is a static setting; each entry point sets it first, before any
        // variome or helper work in the call.
        Config.setBuildRoot(VersionConstant.BIOSCOPEROOT_VERSION_PATH);

        BatchAnalysisVariantAnnotationsResultsSummary batchAnalysisVariantAnnotationsResultsSummary = null;

        String analysesKey = BatchAnnotationMetadata.INSTANCE.getAnalysesId(analyses);
        // null means there is no cached entry for this key, which triggers validation and a
        // rebuild below.
        LinkedHashSet<BatchAnalysisServiceData> batchAnalysesServiceData = BatchAnnotationMetadata.INSTANCE.getBatchAnalysisServiceData(analysesKey);

        if (null == batchAnalysesServiceData) {
            Util.logVariantReivewInfo(logger, "batch analysis service data already fetched. Getting it from cache.");
            // validate turns the analyses into containers, and the data built from them is cached
            // under analysesKey before any query uses it.
            List<Container> containers = batchAnalysesServiceHelper.validate(analyses);
            batchAnalysesServiceData = batchAnalysesServiceHelper.getBatchAnalysesServiceData(containers);
            BatchAnnotationMetadata.INSTANCE.addBatchAnalysisServiceData(analysesKey, batchAnalysesServiceData);
        } else {
            Util.logVariantReivewInfo(logger, "Using batch analysis service data from cache");
        }
        if (null != criteria) {
            Util.logVariantReivewInfo(logger, "VariantAnnotationsSearchCriteria : " + criteria.toString());
            Util.logVariantReivewInfo(logger, "criteria.getAnnotationCriteria() :" + criteria.getAnnotationCriteria());
        }

        Set<AnnotationClassification> classifications = null;
        // Classifications come from the criteria only when it has annotation criteria; otherwise
        // every classification returned by the helper is used.
        if (criteria != null && criteria.getAnnotationCriteria() != null) {
            classifications = criteria.getAnnotationCriteria().getClassifications();
        } else {
            // getting all classification for batch analysis.
            classifications = batchAnalysesServiceHelper.getAnnotationClassifications(false);
        }

        VariantCriteria variantCriteria = null;
        if (criteria != null && criteria.getVariantCriteria() != null) {
            variantCriteria = criteria.getVariantCriteria();
        }

        Util.logVariantReivewInfo(logger, "Variant Criteria is ::" + variantCriteria);

        // variantCriteria may be null here, and the second argument is passed as null.
        FilterChain modelFilterChain = analysisServiceHelper.getFilterChain(variantCriteria, null);

        // getting annotation keys of the classifications for all Analyses.
        LinkedHashSet<DescriptiveAnnotationKey> annotationKeys = batchAnalysesServiceHelper
				.getAnnotationKeys(classifications, batchAnalysesServiceData, false);

        List<Variome> variomes = batchAnalysesServiceHelper.getVariomes(batchAnalysesServiceData);
        analysisServiceHelper.sortVariomes(pageable, variomes);

        // fetching org id.
        String organizationId = variantServiceHelper.getOrganizationId(batchAnalysesServiceData.iterator().next().getContainer());

        batchAnalysisVariantAnnotationsResultsSummary = new BatchAnalysisVariantAnnotationsResultsSummaryImpl(analyses, 
                variomes, modelFilterChain, criteria, pageable, annotationKeys, batchAnalysesServiceData, variantAnnotationValueHelper, setAreaIteratorWrapper, organizationId);
        return batchAnalysisVariantAnnotationsResultsSummary;
    }

    /**
     * criteria is dereferenced without a null check, so callers must pass one. A null or empty
     * classification set falls back to all classifications from the helper.
     */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED)
    @AuthorizeUser
    public LinkedHashSet<DescriptiveAnnotationKey> findAllAnnotationKeys(Analyses analyses, AnnotationCriteria criteria) {
        Config.setBuildRoot(VersionConstant.BIOSCOPEROOT_VERSION_PATH);
        Util.logVariantReivewInfo(logger, "findAllAnnotationKeys started");
        String analysesKey = BatchAnnotationMetadata.INSTANCE.getAnalysesId(analyses);
        LinkedHashSet<BatchAnalysisServiceData> batchAnalysesServiceData = BatchAnnotationMetadata.INSTANCE.getBatchAnalysisServiceData(analysesKey);

        // Same cache-or-build step as findVariantAnnotationsByCriteria: validate the analyses,
        // build the data from the containers and store it before use.
        if (null == batchAnalysesServiceData) {
            Util.logVariantReivewInfo(logger, "batch analysis service data not fetched.");
            List<Container> containers = batchAnalysesServiceHelper.validate(analyses);
            batchAnalysesServiceData = batchAnalysesServiceHelper.getBatchAnalysesServiceData(containers);
            BatchAnnotationMetadata.INSTANCE.addBatchAnalysisServiceData(analysesKey, batchAnalysesServiceData);
        } else {
            Util.logVariantReivewInfo(logger, "Using batch analysis service data from cache");
        }

        Set<AnnotationClassification> classifications = criteria.getClassifications();

        if (classifications == null || classifications.size() == 0) {
            Util.logVariantReivewInfo(logger, "Classification received from UI is NULL. Finding classification based on analysis list.");
            // To get all availbe classification
            classifications = batchAnalysesServiceHelper.getAnnotationClassifications(false);
        }

        LinkedHashSet<DescriptiveAnnotationKey> annotationKeys = batchAnalysesServiceHelper.getAnnotationKeys(classifications, batchAnalysesServiceData, false);
        Util.logVariantReivewInfo(logger, "findAllAnnotationKeys ended");
        return annotationKeys;
    }

    /**
     * Fills the cache for these analyses if needed, but the returned set comes only from
     * getAnnotationClassifications(false) and does not depend on the cached data. A later call for
     * the same analyses finds the entry already cached.
     */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED)
    @AuthorizeUser
    public LinkedHashSet<AnnotationClassification> getAnnotationClassifications(Analyses analyses) {
        Config.setBuildRoot(VersionConstant.BIOSCOPEROOT_VERSION_PATH);
        String analysesKey = BatchAnnotationMetadata.INSTANCE.getAnalysesId(analyses);
        LinkedHashSet<BatchAnalysisServiceData> batchAnalysesServiceData = BatchAnnotationMetadata.INSTANCE.getBatchAnalysisServiceData(analysesKey);

        if (null == batchAnalysesServiceData) {
            Util.logVariantReivewInfo(logger, "batch analysis service data not fetched.");
            List<Container> containers = batchAnalysesServiceHelper.validate(analyses);
            batchAnalysesServiceData = batchAnalysesServiceHelper.getBatchAnalysesServiceData(containers);
            BatchAnnotationMetadata.INSTANCE.addBatchAnalysisServiceData(analysesKey, batchAnalysesServiceData);
        } else {
            Util.logVariantReivewInfo(logger, "Using batch analysis service data from cache");
        }

        LinkedHashSet<AnnotationClassification> annotationClassifications = batchAnalysesServiceHelper.getAnnotationClassifications(false);
        return annotationClassifications;
    }
    
    /**
     * Returns the chromosome names from the first variome of each cached analysis, with 'All'
     * added, de-duplicated and ordered by a TreeSet using Chromosome's natural ordering.
     */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED)
    @AuthorizeUser
    public LinkedHashSet<Chromosome> getChromosomes(Analyses analyses) {
        Util.logVariantReivewInfo(logger, "getChromosomes started");
        Config.setBuildRoot(VersionConstant.BIOSCOPEROOT_VERSION_PATH);
        
        LinkedHashSet<Chromosome> chromosomes = null;
        String analysesKey = BatchAnnotationMetadata.INSTANCE.getAnalysesId(analyses);
        LinkedHashSet<BatchAnalysisServiceData> batchAnalysesServiceData =
                BatchAnnotationMetadata.INSTANCE.getBatchAnalysisServiceData(analysesKey);
        
        if (null == batchAnalysesServiceData) {
            Util.logVariantReivewInfo(logger, "batch analysis service data not fetched.");
            List<Container> containers = batchAnalysesServiceHelper.validate(analyses);
            batchAnalysesServiceData = batchAnalysesServiceHelper.getBatchAnalysesServiceData(containers);
            BatchAnnotationMetadata.INSTANCE.addBatchAnalysisServiceData(analysesKey, batchAnalysesServiceData);
        } else {
            Util.logVariantReivewInfo(logger, "Using batch analysis service data from cache");
        }

        // Null or empty data skips the loop and leaves chromosomes null rather than empty.
        if (null != batchAnalysesServiceData && !batchAnalysesServiceData.isEmpty()) {
            chromosomes = new LinkedHashSet<Chromosome>();
            TreeSet<Chromosome> chromosomesTreeSet = new TreeSet<Chromosome>();
            
            try {
                for (BatchAnalysisServiceData batchAnalysisServiceData : batchAnalysesServiceData) {
                    // Only the variome at index 0 of each entry is read; an entry without one is
                    // logged and skipped.
                    Variome primaryVariome = batchAnalysisServiceData.getVariomeByIndex(0);
                    if (primaryVariome != null) {
                        List<Object> values = filterBuilderWrapper.getCanonicalValueRange(primaryVariome);
                        if (values != null) {
                            // 'All' is put at the front of each range, but the TreeSet below
                            // decides the final order.
                            values.add(0, "All");//TODO: Replace this with Constant and make sure it doesn't match field values?
                        }
                        // The else branch is reached only when values is null, because a non-null
                        // list holds at least 'All' after the insert.
                        if (values != null && values.size() > 0) {
        
                            for (Object object : values) {
                                Chromosome chromosome = new ChromosomeImpl();
                                chromosome.setName(object.toString());
                                // Example: ranges [chr1, chr2] and [chr2, chrX] both get 'All'
                                // prepended. The set then keeps All, chr1, chr2 and chrX once
                                // each, provided the ordering treats equal names as equal.
                                chromosomesTreeSet.add(chromosome);
                            }
        
                        } else {
                            Util.logVariantReivewInfo(logger, "Values are null");
                        }
                    } else {
                        Util.logVariantReivewInfo(logger, "Variome is null");
                    }
                }
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
                throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, e);
            }
            // Copying into a LinkedHashSet keeps the TreeSet's sorted order for the caller.
            chromosomes.addAll(chromosomesTreeSet);
        }
        // The cached entry is removed after each normal return from this method, so later lookups
        // for these analyses rebuild their data.
        BatchAnnotationMetadata.INSTANCE.clearBatchAnalysisServiceData(analysesKey);
        Util.logVariantReivewInfo(logger, "getChromosomes ended");
        return chromosomes;
    }
   

    /**
     * A null filter chain returns the unfiltered bundle from analysisServiceHelper, called with
     * flags false and true; otherwise batchAnalysesServiceHelper filters the bundle with flag
     * true. Unlike the read-only lookups, this transaction is writable.
     */
    @Override
    @Transactional(readOnly = false, propagation = Propagation.REQUIRED)
    @AuthorizeUser
    public AnalysesResultsBundle getFilteredResultsBundle(Analyses analyses, FilterChain filterChain) {
        Util.logVariantReivewInfo(logger, "BatchAnalysesServiceImpl: getFilteredResultsBundle start");
        if (filterChain == null) {
            Util.logVariantReivewInfo(logger, "FilterChain found to be null... calling analysisServiceHelper.getResultsBundle...");
            return analysisServiceHelper.getResultsBundle(analyses, false, true);
        } else {
            Util.logVariantReivewInfo(logger, "FilterChain found... calling batchAnalysesServiceHelper.getResultsBundle...");
            return batchAnalysesServiceHelper.getFilteredResultsBundle(analyses, filterChain, true);
        }
    }

}
