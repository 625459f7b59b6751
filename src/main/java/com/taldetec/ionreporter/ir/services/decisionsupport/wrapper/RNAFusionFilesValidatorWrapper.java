/*
 * Runs the static RNAFusionFilesValidator check over a fusion FASTA file and BED file pair. It
 * logs the failure message and rethrows the same exception, so callers still receive the original
 * type.
 */
package com.taldetec.ionreporter.ir.services.decisionsupport.wrapper;

import com.taldetec.ngs.decisionsupport.RNAFusionFilesValidator;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Service;

/**
 * <p>
 * Service class to wrap RNAFusionFilesValidator APIs.
 * </p>
 */
@Service("rnaFusionFilesValidatorWrapper")
public class RNAFusionFilesValidatorWrapper {
    
    private Logger logger = Logger.getLogger(RNAFusionFilesValidatorWrapper.class);
    
    public void validate(String fusionsFastaFilePath, String fusionsBedFilePath) throws Exception {
        try {
            RNAFusionFilesValidator.validate(fusionsFastaFilePath, fusionsBedFilePath);
        } catch (Exception e) {
            logger.error("Error while validating the Fusion Panel files :" + e.getMessage());
            // Rethrowing the same object keeps the original stack trace.
            throw e;
        }
    }
}
