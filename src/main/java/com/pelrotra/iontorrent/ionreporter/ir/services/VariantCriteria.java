package com.pelrotra.iontorrent.ionreporter.ir.services;

import com.taldetec.ionreporter.mgc.services.ServiceCriteria;

/**
 * Says which variants of an analysis to show: those passing the analysis's default filter chain
 * ({@link DefaultVariantCriteria}), a stored filter chain ({@link FilterChainBasedVariantCriteria})
 * or filters given with the request ({@link TransientFiltersBasedVariantCriteria}).
 */
public interface VariantCriteria extends ServiceCriteria {

}
