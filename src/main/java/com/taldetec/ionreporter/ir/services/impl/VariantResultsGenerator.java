/*
 * Builds table rows of variants for a results view on top of the annotation summary base class.
 * The constructor hands its arguments to the superclass, stores the model converter and then calls
 * init. The filter-chain hooks turn the model filter chain into a decision-support filter chain.
 * getTableVariants then runs the variant-group filter and wraps each matching row in a
 * TableVariant.
 */
package com.taldetec.ionreporter.ir.services.impl;

import com.taldetec.ionreporter.ir.services.decisionsupport.wrapper.FilterBuilderWrapper;
import com.taldetec.ionreporter.ir.services.decisionsupport.wrapper.SetAreaIteratorWrapper;
import com.taldetec.ionreporter.ir.services.helpers.VariantAnnotationValueHelper;
import com.taldetec.ngs.decisionsupport.Filter;
import com.taldetec.ngs.decisionsupport.Variant;
import com.taldetec.ngs.decisionsupport.VariantIterator;
import com.taldetec.ngs.decisionsupport.Variome;
import com.taldetec.ngs.ver.entities.Container;
import com.pelrotra.iontorrent.ionreporter.ir.services.VariantAnnotationsSearchCriteria;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Analysis;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationClassification;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationSource;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.ApplicationType;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.FilterChain;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.SpecimenGroup;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.SpecimenGroupType;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.TargetRegion;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.VariantTypeDetection;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class VariantResultsGenerator extends VariantAnnotationsResultsSummaryImpl {

  /**
   * Turns the model FilterChain into decision-support filter chains for both filter-chain hooks.
   */
  private ModelConverter modelConverter;

  public VariantResultsGenerator(Container spc, Analysis analysis,
      SpecimenGroup specGrp, Variome dseSpecVariome, List<Variome> variomes,
      Set<AnnotationSource> sources, Set<AnnotationClassification> classifications, FilterChain dseFilterChain,
      Set<String> selectedIds, VariantAnnotationsSearchCriteria searchCriteria,
      VariantTypeDetection variantTypeHelper, ApplicationType applicationType, SpecimenGroupType specimenGroupType, TargetRegion targetRegion,
                                     VariantAnnotationValueHelper variantAnnotationValueHelper,SetAreaIteratorWrapper setAreaIteratorWrapper, String organizationId, Map<Integer, String> sampleNames, FilterBuilderWrapper filterBuilderWrapper, ModelConverter modelConverter) {
    // The superclass gets null for one collaborator and a fixed false flag. Note that variomes and
    // dseSpecVariome are passed in the opposite order to this constructor's parameters.
    super(spc,analysis,specGrp,variomes, dseSpecVariome,sources, null,
        classifications, dseFilterChain, selectedIds, searchCriteria,
        variantTypeHelper, applicationType, specimenGroupType,
        targetRegion, variantAnnotationValueHelper,setAreaIteratorWrapper, organizationId, sampleNames, false, filterBuilderWrapper);
    // The converter is assigned before init is called, so any overridden hook that init reaches
    // can already use it.
    this.modelConverter = modelConverter;
    init(analysis,variomes, dseFilterChain, searchCriteria, setAreaIteratorWrapper);
  }

  @Override
  protected void populateDSEFilterChain() {
    // With a model chain, filters are appended in this order: the converted chain, then the
    // fusion-type filter (fusion tab only), then the specimen inclusion, then the search filter
    // last.
    if (null != filterChain) {
      this.filters = filterChain.getFilters();
      this.dseFilterChain = modelConverter
              .convertModelFilterChainToDSEFilterChain(filterChain);
      if (isFusionTab) {
          Filter defaultFusionFilter = filterBuilderWrapper.getFusionTypeFilter();
          this.dseFilterChain.addFilter(defaultFusionFilter);
      }
      includeVariantsBySpecimenFilter();
      if(null != searchFilter){
          this.dseFilterChain.addFilter(searchFilter);
      }
    } else {
      // Without a model chain, only the specimen inclusion step runs and no chain is converted.
      includeVariantsBySpecimenFilter();
    }
  }

  @Override
  protected com.taldetec.ngs.decisionsupport.FilterChain getDSEFilterChainWithoutSearch(){
    com.taldetec.ngs.decisionsupport.FilterChain dseFilterChainWithoutSearchFilter = null;
    // This returns null when there is no model chain. Otherwise the chain includes parent filters,
    // and no search filter is added here.
    if (null != filterChain) {
      this.filters = filterChain.getFilters();
      dseFilterChainWithoutSearchFilter = modelConverter.serviceObjectToDSEFilterChainWithParentDSEFilters(filterChain);
    }
    return dseFilterChainWithoutSearchFilter;
  }

  /**
   * The filter comes from getFilterByVariantGroup, so the rows are limited to the current variant
   * group.
   */
  public Iterable<TableVariant> getTableVariants() throws Exception {
      return getTableVariantsForFilter(getFilterByVariantGroup());
  }


    private Iterable<TableVariant> getTableVariantsForFilter(final Filter filter) throws Exception{

        return new Iterable<TableVariant>() {

            // The source iterator is created once, when the Iterable is built. Every iterator()
            // call shares it, so a second traversal continues from where the first stopped instead
            // of restarting.
            Iterator<Variant[]> variantsIterator = getVariantIterator(filter);

            @Override
            public Iterator<TableVariant> iterator() {
                return new Iterator<TableVariant>() {
                    @Override
                    public boolean hasNext() {
                        return variantsIterator.hasNext();
                    }

                    @Override
                    public TableVariant next() {
                        // Each row array is wrapped as is. hasNext and next simply forward to the
                        // shared iterator.
                        Variant[] tableRow = variantsIterator.next();
                        return new TableVariant(tableRow);
                    }
  
                    @Override
                    public void remove() {
                        // The rows are read-only, so removal is rejected.
                        throw new UnsupportedOperationException();
                    }
                };
            }
        };
    }
    
    private Iterator<Variant[]> getVariantIterator(Filter filter) throws Exception {
        // The base class's iterator is preferred. The variome is only filtered directly when that
        // iterator is null.
        Iterator<Variant[]> variantsIterator = getVariantsIterator((filter));
        if (variantsIterator == null) {
            // Get the iterator
            final VariantIterator variantIterator = variome.filter(filter);
            variantsIterator = new Iterator<Variant[]>() {
                @Override
                public boolean hasNext() {
                    return variantIterator.hasNext();
                }

                @Override
                public Variant[] next() {
                    // Each single variant is wrapped in a one-element array, so callers see the
                    // same row shape as the base iterator.
                    return new Variant[]{variantIterator.next()};
                }

                @Override
                public void remove() {
                    throw new UnsupportedOperationException();
                }
            };
        }
        return variantsIterator;
    }
}
