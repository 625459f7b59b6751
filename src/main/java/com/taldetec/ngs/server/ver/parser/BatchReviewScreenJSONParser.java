/*
 * Loads batch review metadata once, when Spring builds this bean, by asking the shared
 * BatchAnnotationMetadata instance for its data twice: first with false, then with true. A
 * FileNotFoundException is logged and not rethrown, so the bean is still created even when a file
 * is missing.
 */
package com.taldetec.ngs.server.ver.parser;

import com.taldetec.ionreporter.ir.services.impl.BatchAnnotationMetadata;
import com.taldetec.ionreporter.services.util.Util;

import java.io.FileNotFoundException;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Component;

@Component("batchReviewScreenJSONParser")
public class BatchReviewScreenJSONParser {

	private Logger logger = Logger.getLogger(BatchReviewScreenJSONParser.class);
	
	private BatchAnnotationMetadata batchAnnotationMetadata = BatchAnnotationMetadata.INSTANCE;
	
	public BatchReviewScreenJSONParser() {
		
		// Both loads share one try block, so if the first call throws, the second is never
		// attempted.
		try{
			Util.logInfo(logger, "Reading visualization.json file");
			batchAnnotationMetadata.getData(false);
			Util.logInfo(logger, "Reading visualization.json file completed");
			Util.logInfo(logger, "Reading visualizationDetails.json file");
			batchAnnotationMetadata.getData(true);
			Util.logInfo(logger, "Reading visualizationDetails.json completed");
		}catch(FileNotFoundException e){
			logger.error("Failed to load batch review screen data from JSON file.");
		    logger.error(e.getMessage(),e);
		}
	}
	

}
