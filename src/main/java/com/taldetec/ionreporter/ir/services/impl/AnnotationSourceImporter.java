/*
 * Validates an annotation source against the uploaded IR file it references and records the
 * outcome on that file. validateAnnotationSourceImport first loads the file through the
 * transactional bean. It returns false unless the file's status is VALID, INVALID or VALIDATING.
 * Otherwise it copies the file id into a per-thread slot and the file path onto the source,
 * converts the entity to the service model and runs the validator. On errors it marks the file
 * INVALID and throws; without errors it marks the file VALID and returns true.
 */
package com.taldetec.ionreporter.ir.services.impl;

import com.taldetec.ionreporter.ir.services.helpers.AnnotationSetHelper;
import com.taldetec.ionreporter.ir.services.util.EntityToServiceObject;
import com.taldetec.ionreporter.ir.services.validators.AnnotationSourceValidator;
import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ionreporter.mgc.services.exceptions.ValidationException;
import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.dataaccess.spring.api.IRFileDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.AnnotationSourceDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.ReferenceAssemblyDAO;
import com.taldetec.ngs.mgc.entities.IRFile;
import com.taldetec.ngs.ver.entities.AnnotationSource;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.validation.BeanPropertyBindingResult;
import org.springframework.validation.ValidationUtils;

@Service("annotationSourceImporter")
public class AnnotationSourceImporter<T> {
    @Autowired
    private AnnotationSourceDAO annotationSourceDAO;
    @Autowired
    private IRFileDAO<T> irFileDAO;
    
    /**
     * Qualified by name so that the verTransactionalBean implementation is injected;
     * checkIRFileUploadStatus reads the IR file through it.
     */
    @Autowired
    @Qualifier("verTransactionalBean")
    private TransactionalBean transactionalBean;
    @Autowired
    private ReferenceAssemblyDAO referenceAssemblyDAO;
    @Autowired
    private AnnotationSourceValidator annotationSourceValidator;
    @Autowired
    AnnotationSetHelper annotationSetHelper;
    // Per thread, so a concurrent validation cannot swap in another request's file.
    private final ThreadLocal<String> irFile = new ThreadLocal<String>();

    /**
     * Returns the id that setIrFile stored on the calling thread only, or null if that thread has
     * not set one.
     */
    public String getIrFile() {
		return irFile.get();
	}

	public void setIrFile(String irFile) {
		this.irFile.set(irFile);
	}

	private static Logger logger = Logger.getLogger(AnnotationSourceImporter.class);

    

    /**
     * REQUIRES_NEW suspends any caller transaction and runs the file lookup and the status update
     * in a separate, writable one.
     */
    @Transactional(readOnly = false, propagation = Propagation.REQUIRES_NEW)
	public boolean validateAnnotationSourceImport(AnnotationSource annotationSource) {
		IRFile irFileById = checkIRFileUploadStatus(annotationSource);
		
		// Any other status makes the method return false without running the validator or touching
		// the file's status.
		if(!irFileById.getStatus().equals(Constants.IRFileStatus.VALID.name()) && 
				!irFileById.getStatus().equals(Constants.IRFileStatus.INVALID.name()) &&
				!irFileById.getStatus().equals(Constants.IRFileStatus.VALIDATING.name())) return false;
		
                // Set before the validator runs, so getIrFile on this thread returns this file's
                // id during and after validation.
                setIrFile(irFileById.getId());
                annotationSource.setFilePath(irFileById.getFilePathWithFileName());
		
                com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationSource modelAnnotationSource=EntityToServiceObject.annotationSourceToServiceObjectAnnotationSource(annotationSource);
                BeanPropertyBindingResult resultForSource = new BeanPropertyBindingResult(modelAnnotationSource, "AnnotationSource");
		
		ValidationUtils.invokeValidator(annotationSourceValidator,
				modelAnnotationSource, resultForSource);
		
                // On errors the file is marked INVALID first, and then the exception carries the
                // model and the binding result to the caller, so the VALID update below is never
                // reached.
                if (resultForSource.hasErrors()) {
                        annotationSetHelper.updateIRFileStatus(irFileById.getId(), Constants.IRFileStatus.INVALID.getValue());
			logger.info("resultForSource.hasErrors():" + resultForSource.hasErrors());
                        throw new ValidationException(modelAnnotationSource, resultForSource);
                }
                annotationSetHelper.updateIRFileStatus(irFileById.getId(), Constants.IRFileStatus.VALID.getValue());
                
		return true;
	}

    private IRFile checkIRFileUploadStatus(AnnotationSource annotationSource) {
        IRFile irFileById = null;
        try {
            // Any failure of the lookup, checked or not, is logged and rethrown as the exception
            // built for error code 30005.
            irFileById = transactionalBean.getIRFileById(annotationSource.getIrFileId());
        } catch (Exception e) {
            logger.error(e.getMessage(),e);
            throw Util.getErrorCodeException("30005", logger, e);
        }

        logger.info("Polling for IR File Status with ID : " + irFileById
                .getId() + " Status is: " + irFileById.getStatus().toString());
        return irFileById;
    }
}
