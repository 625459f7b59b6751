/*
 * Lazily builds and caches one WorkflowTemplateRuleFactory per active version. The first lookup
 * finds the map empty, reads the active versions from VersionDAO and parses each version's rules
 * XML through WorkflowTemplateRuleXMLDocumentParser. Later lookups are served straight from the
 * map by version name. The lookup method is synchronized, so the load and the reads of the map
 * happen one thread at a time.
 */
package com.taldetec.ngs.server.ver.parser;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.spring.api.VersionDAO;
import com.taldetec.ngs.mgc.entities.Version;
import com.taldetec.ngs.ver.util.VersionConstant;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Parser class to parse workflow templates rules for the active versions.
 */
@Component("workflowTemplateRuleParser")
public class WorkflowTemplateRuleParser {
    
    private Log logger = LogFactory.getLog(WorkflowTemplateRuleParser.class);

    /** Map to store various workflow descriptors by version. */
    private Map<String, WorkflowTemplateRuleFactory> workflowTemplateRuleFactories = new HashMap<String, WorkflowTemplateRuleFactory>();
    
    @Autowired(required=true)
    private VersionDAO versionDAO;

    /**
     * Parses the workflow template rules file of every active version and caches the result by version name.
     */
    private void init() throws GRDatabaseException {
        try {
            WorkflowTemplateRuleXMLDocumentParser parser = new WorkflowTemplateRuleXMLDocumentParser();
            List<Version> activeVersions = versionDAO.getActiveVersion();
          
            // With no active versions the map stays empty, so the next lookup runs the whole load
            // again.
            if (activeVersions != null && !activeVersions.isEmpty()) {
            	
            	String templateFileName = File.separator + "server"
                + File.separator + "workflowTemplatesRules.xml";
            	
            	for(Version version : activeVersions){
            			String verionStr = version.getVersionName();
                	
            			// The path is built from the lower-cased version name, but the map key
            			// keeps the original case, so lookups must use the DAO's spelling.
            			String filePath = VersionConstant.getVersionPath(verionStr.toLowerCase()) + templateFileName;
            			logger.info("Parsing workflow document at path " + filePath);
            			WorkflowTemplateRuleFactory workflowTemplateRuleFactory = parser.parseWorkflowXMLDocument(filePath);
            			workflowTemplateRuleFactories.put(verionStr, workflowTemplateRuleFactory);
            	}
            }
        } catch (GRDatabaseException e) {
            // Database failures are logged here and still passed on to the caller.
            logger.error(e, e);
            throw e;
        }
    }
    
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED)
    public synchronized WorkflowTemplateRuleFactory getWorkflowTemplateRuleFactoryByVersion(String versionString) throws GRDatabaseException {
    	logger.info("Finding WorkflowTemplateRuleFactory for version : " + versionString);
    	// An empty map triggers the load, whether this is the first call or an earlier load found
    	// no active versions.
    	if (workflowTemplateRuleFactories.isEmpty()) {
    		init();
    	}
    	return workflowTemplateRuleFactories.get(versionString);
    }
}
