/*
 * Answers template lookups for a given version. It fetches that version's cached
 * WorkflowTemplateRuleFactory from the injected WorkflowTemplateRuleParser, which loads all active
 * versions on first use, then asks the factory for the template matching the four criteria. The
 * parser can also be replaced through its setter.
 */
package com.taldetec.ngs.server.ver.workflow;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.server.ver.parser.WorkflowTemplateRuleFactory;
import com.taldetec.ngs.server.ver.parser.WorkflowTemplateRuleParser;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("workflowTemplateManagementUtil")
public class WorkflowTemplateManagementUtil {

	@Autowired
	private WorkflowTemplateRuleParser workflowTemplateRuleParser;

	private static Logger logger = Logger.getLogger(WorkflowTemplateManagementUtil.class);

	/**
	 * sets workflowTemplateRuleParser object to this class.
	 */
	public void setWorkflowTemplateRuleParser(WorkflowTemplateRuleParser workflowTemplateRuleParser) {
		this.workflowTemplateRuleParser = workflowTemplateRuleParser;
	}

	/**
	 * Returns the workflow template rule parser object.
	 */
	public WorkflowTemplateRuleParser getWorkflowTemplateRuleParser() {
		return this.workflowTemplateRuleParser;
	}

	/**
	 * Returns null both when the version has no factory (an unknown name or a file that failed to
	 * parse) and when the factory finds no match; only the second case is logged. Database errors
	 * raised while loading versions propagate to the caller.
	 */
	public Template getTemplate(String applicationGroupType, String sampleGroupType, String variantDetectionType,
			String panelTechnology, String versionString) throws GRDatabaseException{
		WorkflowTemplateRuleFactory workflowTemplateRuleFactory = workflowTemplateRuleParser
				.getWorkflowTemplateRuleFactoryByVersion(versionString);
		if (null != workflowTemplateRuleFactory) {
			Template template = workflowTemplateRuleFactory.getTemplate(applicationGroupType, sampleGroupType,
					variantDetectionType, panelTechnology);
			if (null != template) {
				logger.info("Template found " + template.getName());
				return template;

			} else {
				logger.info("No template found returning null");
			}
		}
		return null;
	}
}
