/*
 * Service contract with two calls over a group of analyses, both inherited as secured through
 * SecureIRService.
 */
package com.pelrotra.iontorrent.ionreporter.visualization.services;

import com.pelrotra.iontorrent.ionreporter.ir.services.model.Analyses;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Analysis;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.FilterChain;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Variomes;
import com.taldetec.ionreporter.mgc.services.SecureIRService;

import java.util.List;

import org.springframework.http.ResponseEntity;

/**
 * Visualization of several analyses together through the Python visualization API.
 */
public interface MultiSampleVizService extends SecureIRService {

	/**
	 * The result is a Spring ResponseEntity, so a caller gets the HTTP status and headers along
	 * with the string body.
	 */
	ResponseEntity<String> getResponse(String module, String method, Analyses analyses, Variomes variomes, FilterChain filterChain, String params);

	/**
	 * Returns a List rather than an Analyses set, so its order depends on the implementation.
	 */
	List<Analysis> getAnalysisInfo(Analyses analyses);
}
