package com.taldetec.ionreporter.ir.services.util;

import com.apldbio.aga.common.model.plugins.ParameterInfo;
import com.apldbio.aga.common.model.plugins.PluginDescriptor;
import com.apldbio.aga.common.model.plugins.PluginFinder;
import com.taldetec.ionreporter.common.services.model.Revision;
import com.taldetec.ionreporter.ir.reports.model.AnalysisInfoProperty;
import com.taldetec.ngs.ver.entities.Module;
import com.taldetec.ngs.ver.util.VersionConstant;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Analysis;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Reference;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;

public class EntityToServiceObject {
	
	private static final Logger logger = Logger.getLogger(EntityToServiceObject.class);
	
	private static final Properties VERSION_PROPERTIES = VersionConstant.fetchConfig(VersionConstant.VERSION_PROPERTY_FILE_NAME);
	
	/**
	 * Builds the rows of the analysis info table in display order. A null analysis gives an empty
	 * list, never null.
	 */
	public static List<AnalysisInfoProperty> getAnalysisInfoPropertiesList(Analysis analysis, String version){
		List<AnalysisInfoProperty> list = new ArrayList<AnalysisInfoProperty>();
		String SPACE=" ";
		AnalysisInfoProperty analysisInfoProperty = null;
		logger.info("processing getAnalysisInfoPropertiesList ");
		
		if(null != analysis){
			logger.info("Analysis  "+analysis.getName());
			// The version row is always first. Each later row is added only when its source value
			// is present.
			analysisInfoProperty = new AnalysisInfoProperty("Ion Reporter Version", version);
			list.add(analysisInfoProperty);
			if(null != analysis.getCreatedBy()){
				logger.info("setting created by");
				String fullName = analysis.getCreatedBy().getFirstName()+" "+analysis.getCreatedBy().getLastName();
				analysisInfoProperty = new AnalysisInfoProperty("Launched By", fullName);
				list.add(analysisInfoProperty);
			}
			if(null != analysis.getAnalyzedBy()){
				logger.info("Setting analyzed by");
				String analyzedByUser = analysis.getAnalyzedBy().getFirstName()+" "+analysis.getAnalyzedBy().getLastName();
				analysisInfoProperty = new AnalysisInfoProperty("Analyzed By", analyzedByUser);
				list.add(analysisInfoProperty);
			}
			// get the Date format from the property
			Properties VERSION_PROPERTIES = VersionConstant.fetchConfig(VersionConstant.VERSION_PROPERTY_FILE_NAME);
			// Falls back to a format such as "March 05, 2015" when the properties do not set
			// pdfDateFormat.
			String pdfDateFormat = VERSION_PROPERTIES.getProperty("pdfDateFormat", "MMMM dd, yyyy");
			
			if(null != analysis.getCreatedOn()){
				logger.info("Setting created on");
				String dateFormatForPDF = com.taldetec.ionreporter.services.util.Util.getDateFormatForPDF(com.taldetec.ionreporter.services.util.Util.getUtilDateFromJodaDateTime(analysis.getCreatedOn()), pdfDateFormat);
				analysisInfoProperty = new AnalysisInfoProperty("Launched On", dateFormatForPDF);
				list.add(analysisInfoProperty);
			}
			if(null != analysis.getCreatedOn()){
				logger.info("Setting Analyzed on");
				String dateFormatForPDF = com.taldetec.ionreporter.services.util.Util.getDateFormatForPDF(com.taldetec.ionreporter.services.util.Util.getUtilDateFromJodaDateTime(analysis.getCreatedOn()), pdfDateFormat);
				analysisInfoProperty = new AnalysisInfoProperty("Analyzed On", dateFormatForPDF);
				list.add(analysisInfoProperty);
			}
			
			if(null != analysis.getBaseline()){
				logger.info("setting baseline info "+analysis.getBaseline().getName());
				String cnvBaseLine = analysis.getBaseline().getName();
				analysisInfoProperty = new AnalysisInfoProperty("Copy Number Baseline", cnvBaseLine);
				list.add(analysisInfoProperty);
			}
			if(null != analysis.getWorkflow()){
				logger.info("setting workflow "+analysis.getWorkflow().getName());
				String workflow = analysis.getWorkflow().getName();
				Revision wfRevision = analysis.getWorkflow().getRevision();
				if(wfRevision!=null){
					String workflowRevisionNumber = wfRevision.getName();
						// A null or blank revision name leaves the workflow name bare. Otherwise
						// "Germline" with revision " 3 " becomes "Germline r.3".
						if(null!=workflowRevisionNumber && !workflowRevisionNumber.trim().equals("")){
							logger.info("setting workflow revision number "+workflowRevisionNumber);
							workflow = workflow+" r."+workflowRevisionNumber.trim(); 
						}
				}
				analysisInfoProperty = new AnalysisInfoProperty("Workflow", workflow);
				list.add(analysisInfoProperty);
			}
			if(null != analysis.getAnnotationSet()){
				logger.info("setting annotation set "+analysis.getAnnotationSet().getName());
				String annotations = analysis.getAnnotationSet().getName();
				analysisInfoProperty = new AnalysisInfoProperty("Annotations", annotations);
				list.add(analysisInfoProperty);
			}
			String comma = VERSION_PROPERTIES.getProperty("pdf.comma.seperator.character", ",");
			if(null != analysis.getReferences()){
				logger.info(" references present in analysis  "+analysis.getReferences().size());
				String referenceString = "";
				// Each name is followed by the separator, so "hg19" and "hg38" give "hg19,hg38,"
				// before stripping.
				for(Reference reference:analysis.getReferences()){
					referenceString = referenceString+reference.getName()+comma;
				}
				// Removes the trailing separator left by the loop. Only the first character of the
				// configured separator is passed.
				referenceString = com.taldetec.ionreporter.services.util.Util.stripLastOccurence(referenceString, comma.charAt(0));
				logger.info("setting referenceString "+referenceString);
				analysisInfoProperty = new AnalysisInfoProperty("Reference", referenceString);
				list.add(analysisInfoProperty);
			}
			if(null != analysis.getCalledGender()){
				logger.info("Setting called Gender "+analysis.getCalledGender());
				String calledGender = analysis.getCalledGender().toString();
				analysisInfoProperty = new AnalysisInfoProperty("Called Gender", calledGender);
				list.add(analysisInfoProperty);
			}
			
			// A ratio of exactly 0.0 counts as not set, so no row is added for it.
			if(0.0 != analysis.getmDNAToAutosomalDNARatio()){
				logger.info("mtDNA/autosomalDNA "+analysis.getmDNAToAutosomalDNARatio());
				String mtDNARatio = analysis.getmDNAToAutosomalDNARatio()+"";
				analysisInfoProperty = new AnalysisInfoProperty("mtDNA/autosomalDNA", mtDNARatio);
				list.add(analysisInfoProperty);
			}
			
		}else{
			logger.info("expected objects are null for getAnalysisInfoList ");
		}
		logger.info("returning getAnalysisInfoPropertiesList with size "+list.size());
		
		return list;
	}
	
	/**
	 * A module counts as hidden unless its plugin has at least one visible parameter. A null XML
	 * name, no descriptor, or a plugin with no parameters all leave it hidden. mod must not be
	 * null.
	 */
	public static boolean isHiddenModule(Module mod) {
		boolean hidden = true;
		if (mod.getModuleXMLName() != null) {
			// The plugin id is the lower-cased XML name plus ".run", so "CoverageAnalysis" looks
			// up "coverageanalysis.run".
			String pluginId = mod.getModuleXMLName().toLowerCase() + ".run";
			logger.info(pluginId);
			PluginDescriptor desc = getPluginDescription(pluginId);
			
			if (desc != null) {
				List<ParameterInfo> info = desc.getAllParamInfo();
				Iterator<ParameterInfo> it = info.iterator();
				while (it.hasNext()) {
					ParameterInfo in = it.next();
					logger.info("in.isHidden() : " + in.isHidden());
					if (in.isHidden()) {
						continue;
					} else {
						hidden = false;
						logger.info("Found parameter info : " + in.getName()
								+ ", hidden=" + hidden);
						// one visible parameter makes the whole module visible
						logger.info("Exiting loop of parameters.");
						break;
					}
				}
				logger.info("Found plugin: " + desc.getName() + " hidden="
						+ hidden);
				return hidden;
			}
		} else {
			logger.info("Got no plugins list");
		}

		return hidden;
	}
	
	// finds the plugin description for the given plugin id
	private static PluginDescriptor getPluginDescription(String pluginId) {
		PluginDescriptor descriptor = null;
		// Searches the workflow plugin directory afresh on every call.
		PluginFinder pluginFinder = new PluginFinder(new File(
				VersionConstant.WORKFLOW_PLUGIN_PATH));
		// An IOException is only logged and null is returned, which isHiddenModule treats as
		// hidden.
		try {
			descriptor = pluginFinder.findPlugin(pluginId);
		} catch (IOException e) {
			logger.error(e,e);
		}
		return descriptor;
	}

}
