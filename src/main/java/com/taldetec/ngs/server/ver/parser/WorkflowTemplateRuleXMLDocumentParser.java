/*
 * Turns one workflow template rules XML file into a WorkflowTemplateRuleFactory tree. The root
 * element supplies the description and version, each applicationGroup becomes an ApplicationGroup,
 * each sampleGroup under it a SampleGroup, and each template under that a Template filled from its
 * child tags. The private builders call one another from the top down, and getTagValue reads
 * single text values. Any exception during parsing is logged and turns into a null result rather
 * than a partly filled factory.
 */
package com.taldetec.ngs.server.ver.parser;

import com.taldetec.ngs.server.ver.workflow.ApplicationGroup;
import com.taldetec.ngs.server.ver.workflow.SampleGroup;
import com.taldetec.ngs.server.ver.workflow.Template;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Parser class to parse workflow template rules xml files for individual version 
 */
public class WorkflowTemplateRuleXMLDocumentParser {
    private Log logger = LogFactory.getLog(WorkflowTemplateRuleXMLDocumentParser.class);

    /**
     * Returns the filled factory, or null when the file cannot be read or parsed, so callers must
     * check for null.
     */
    public WorkflowTemplateRuleFactory parseWorkflowXMLDocument(String filePath) {
        WorkflowTemplateRuleFactory workflowTemplateRuleFactory = new WorkflowTemplateRuleFactory();
        Document document = null;
        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        try {
            // Do not resolve external entities
            documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            // XInclude processing and entity-reference expansion are switched off as well, so
            // included documents and entity references are not pulled into the tree.
            documentBuilderFactory.setXIncludeAware(false);
            documentBuilderFactory.setExpandEntityReferences(false);
            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            document = documentBuilder.parse(filePath);

            Element managementElement = document.getDocumentElement();
            workflowTemplateRuleFactory.setDescription(managementElement.getAttribute("description"));
            workflowTemplateRuleFactory.setVersion(managementElement.getAttribute("version"));
            
            // getElementsByTagName matches descendants at any depth, not just direct children, and
            // the same holds for every tag lookup in the builders below.
            NodeList applicationGroupsNodes = managementElement.getElementsByTagName("applicationGroups");
            if ( null != applicationGroupsNodes && applicationGroupsNodes.getLength() > 0) {
                for (int i = 0; i < applicationGroupsNodes.getLength(); i++) {
                    Element applicationGroupsNode = (Element) applicationGroupsNodes.item(i);
                    if (null != applicationGroupsNode) {
                        NodeList applicationGroupNodes = applicationGroupsNode.getElementsByTagName("applicationGroup");
                        if (null != applicationGroupNodes && applicationGroupNodes.getLength() > 0) {
                            for (int j = 0; j < applicationGroupNodes.getLength(); j++) {
                                Element applicationGroupNode = (Element) applicationGroupNodes.item(j);
                                
                                ApplicationGroup applicationGroup = getApplicationGroup(applicationGroupNode);
                                // Groups reach the factory in document order.
                                workflowTemplateRuleFactory.addApplicationGroup(applicationGroup);
                            }
                        }
                    }
                }
            }
            return workflowTemplateRuleFactory;
        } catch (Exception ex) {
            logger.error("Failed to parse XML document for workflow template with exception ", ex);
        }
        
        return null;
    }
    
    /**
     * Builds an ApplicationGroup from its type attribute, which is an empty string when absent,
     * and from every sampleGroup element beneath it, in document order.
     */
    private ApplicationGroup getApplicationGroup(Element applicationGroupNode) {
        String type = applicationGroupNode.getAttribute("type");
        ApplicationGroup applicationGroup = new ApplicationGroup(type);
        
        NodeList sampleGroupsNodes = applicationGroupNode.getElementsByTagName("sampleGroup");
        if ( null != sampleGroupsNodes && sampleGroupsNodes.getLength() > 0) {
            for (int i = 0; i < sampleGroupsNodes.getLength(); i++) {
                Element sampleGroupNode = (Element) sampleGroupsNodes.item(i);
                
                SampleGroup sampleGroup = getSampleGroup(sampleGroupNode);
                applicationGroup.addSampleGroup(sampleGroup);
            }
        }
        
        return applicationGroup;
    }

    /**
     * Builds a SampleGroup from its type attribute and every template element beneath it, in
     * document order.
     */
    private SampleGroup getSampleGroup(Element sampleGroupNode) {
        String type = sampleGroupNode.getAttribute("type");
        SampleGroup sampleGroup = new SampleGroup(type);
        
        NodeList templatesNodes = sampleGroupNode.getElementsByTagName("template");
        if ( null != templatesNodes && templatesNodes.getLength() > 0) {
            for (int i = 0; i < templatesNodes.getLength(); i++) {
                Element templateNode = (Element) templatesNodes.item(i);
                
                Template template = getTemplate(templateNode);
                sampleGroup.addTemplate(template);
            }
        }

        return sampleGroup;
    }

    /**
     * Builds a Template from its name attribute and the text of its child tags; a missing tag
     * reads as an empty string.
     */
    private Template getTemplate(Element templateNode) {
    	
        String name = templateNode.getAttribute("name");
        Template template = new Template(name);
        
        String variantDetection = getTagValue(templateNode, "variantDetectionType");
        template.setVariantDetectionType(variantDetection);
        
        String panelTechnology = getTagValue(templateNode, "panelTechnology");
        template.setPanelTechnology(panelTechnology);
        
        String applicationType = getTagValue(templateNode, "applicationType");
        template.setApplicationType(applicationType);
        
        String hasCNVPluginValue = getTagValue(templateNode, "hasCNVPlugin");
        // parseBoolean gives true only for the text true in any letter case; a missing tag or text
        // such as yes gives false.
        boolean hasCNVPlugin = Boolean.parseBoolean(hasCNVPluginValue);
        template.setHasCNVPlugin(hasCNVPlugin);

        String baselineType = getTagValue(templateNode, "baselineType");
        String vcjsonfilepath = getTagValue(templateNode, "vcjsonfilepath");
        template.setVcJsonFilePath(vcjsonfilepath);
        
        // A comma means a list: for example, "A,B" is split into ["A", "B"] and stored in
        // baselineTypes, leaving baselineType null. Without a comma, the whole text goes to
        // baselineType and baselineTypes stays null. Parts are not trimmed, so "A, B" yields " B".
        if(baselineType.indexOf(",") >-1){
            logger.info("Multiple baseline found ::" + baselineType);
            String[] types = baselineType.split(",");
            List<String> baselineTypes = new ArrayList<String>();
            for (String type : types) {
                baselineTypes.add(type);
            }
            template.setBaselineTypes(baselineTypes);
        }else{
            template.setBaselineType(baselineType);
        }
        return template;
    }
    
    /**
     * Returns the text of the first element with this tag anywhere under the node, including the
     * text of nested elements, or an empty string when there is none.
     */
    private String getTagValue(Element templateNode, String tagName){
    	
        NodeList nodes = templateNode.getElementsByTagName(tagName);
        if (nodes == null){
        	return "";
        }
        // item(0) returns null on an empty list, which is how a missing tag is detected.
        Element node = (Element) nodes.item(0);
        if(node == null){
        	return "";
        }
        String tagValue = node.getTextContent();
        return tagValue;
    }
}
