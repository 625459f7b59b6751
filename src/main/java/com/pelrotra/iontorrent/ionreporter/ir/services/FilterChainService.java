/*
 * Declares filter chain calls: findAll pages every chain, findByCriteria pages those matching the
 * criteria, and the other calls act on one chain.
 */
package com.pelrotra.iontorrent.ionreporter.ir.services;

import com.pelrotra.iontorrent.ionreporter.ir.services.model.FilterChain;
import com.taldetec.ionreporter.mgc.services.SecureIRService;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

/**
 * Filter chains: list, search, save, delete and lock.
 */
public interface FilterChainService extends SecureIRService {

	Page<FilterChain> findAll(Pageable pageable);

	FilterChain save(FilterChain filterChain);

	void delete(FilterChain filterChain);

	boolean exists(FilterChain filterChain);

	FilterChain findOne(FilterChain withId);

	/**
	 * Returns nothing; save and findOne return the chain.
	 */
	void lock(FilterChain filterChain);

	Page<FilterChain> findByCriteria(FilterChainSearchCriteria criteria, Pageable pageable);
}
