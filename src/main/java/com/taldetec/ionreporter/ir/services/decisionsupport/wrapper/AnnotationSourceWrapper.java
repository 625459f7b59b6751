/*
 * Fronts the static AnnotationSource API for importing, looking up and validating annotation
 * sources. Failures are handled in three ways. importAnnotationWrapper logs and rethrows the same
 * exception. validateCompability wraps it in a plain Exception that keeps the original as its
 * cause. getDSEAnnotationSource replaces it with an error-code exception.
 */
package com.taldetec.ionreporter.ir.services.decisionsupport.wrapper;

import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ngs.common.EConstant;
import com.taldetec.ngs.decisionsupport.AnnotationSource;
import com.taldetec.ngs.decisionsupport.AnnotationSourceType;
import com.taldetec.ngs.decisionsupport.Config;
import com.taldetec.ngs.ver.util.VersionConstant;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Service;

/**
 * <p>
 * Service class to wrap AnnotationSource APIs.
 * </p>
 */
@Service("annotationSourceWrapper")
public class AnnotationSourceWrapper {

    private Logger logger = Logger.getLogger(AnnotationSourceWrapper.class);
    
    public AnnotationSource importAnnotationWrapper(String refGenomeFile, String srcName, String srcVersion, AnnotationSourceType srcType, File src) throws Exception {
        try {
            AnnotationSource annotationSource = AnnotationSource.importFile(refGenomeFile, srcName, srcVersion, srcType, src);
            return annotationSource;
        } catch (Exception e) {
            logger.error("error message from DSE" + e.getMessage());
            throw e;
        }
    }
    
    public AnnotationSource getAnnotationSource(String tableName) throws Exception {
        return AnnotationSource.getAnnotationSource(tableName);
    }
    
    /**
     * Wrapping keeps the original message and cause, so callers see a single exception type
     * whatever the validation raised.
     */
    public void validateCompability(List<AnnotationSource> dseAnnotationList, String canonicalTranscriptFileName) throws Exception{
    	try{
    		AnnotationSource.validateCustomAnnotationSources((ArrayList<AnnotationSource>)dseAnnotationList, canonicalTranscriptFileName);
    	}catch(Exception e){
    		throw new Exception(e.getMessage(), e);
    	}
    }
    
    public AnnotationSource getDSEAnnotationSource(String tableName){
    	AnnotationSource dseAnnotationSource =  null;
		try {
			// The build root is set on every call, before the constructor runs, so it is in place
			// even if no earlier call set it.
			Config.setBuildRoot(VersionConstant.BIOSCOPEROOT_VERSION_PATH);
			dseAnnotationSource = new AnnotationSource(tableName);
		} catch (Exception e) {
			logger.error("Annotation source table name is invalid.");
			throw Util.getErrorCodeException(EConstant.AnnotationSetExceptions.INVALID_ANNOTATION_SOURCE_TABLE_NAME.getValue(), null, null);
		}
		
		return dseAnnotationSource;
    }
}
