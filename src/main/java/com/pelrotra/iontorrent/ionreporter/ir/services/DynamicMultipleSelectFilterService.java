package com.pelrotra.iontorrent.ionreporter.ir.services;

import com.taldetec.ionreporter.mgc.services.SecureIRService;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

/**
 * Values that a dynamic multiple-select filter may take, paged and narrowed by search text.
 */
public interface DynamicMultipleSelectFilterService extends SecureIRService {

	Page<String> findByCriteria(DynamicMultipleSelectFilterCriteria criteria, Pageable pageable);
}
