/*
 * Loads review-screen metadata when Spring builds this bean, asking the shared AnnotationMetadata
 * instance for the DNA, aneuploidy and annotate-variants application types in that order. A
 * FileNotFoundException is logged and not rethrown, so the bean is still created.
 */
package com.taldetec.ngs.server.ver.parser;

import com.taldetec.ionreporter.ir.services.impl.AnnotationMetadata;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.ApplicationType;

import java.io.FileNotFoundException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.stereotype.Component;

@Component("reviewScreenJSONParser")
public class ReviewScreenJSONParser {
	
	private Log logger = LogFactory.getLog(ReviewScreenJSONParser.class);
	
	private AnnotationMetadata annotationMetadata = AnnotationMetadata.INSTANCE;
	
	
	public ReviewScreenJSONParser(){
		// A failure on one type skips every type after it; for example, if the DNA load throws,
		// neither aneuploidy nor annotate variants is loaded.
		try{
			logger.info("Reading dna.json");
			annotationMetadata.getData(ApplicationType.DNA);
			logger.info("Reading aneuploidy.json");
			annotationMetadata.getData(ApplicationType.ANEUPLOIDY);
			logger.info("Reading annotate.json");
			annotationMetadata.getData(ApplicationType.ANNOTATE_VARIANTS);
			logger.info("JSON reading completed");
		}catch(FileNotFoundException e){
			logger.error("Failed to load review screen data from JSON file.");
		    logger.error(e.getMessage(),e);
		}
	}
}
