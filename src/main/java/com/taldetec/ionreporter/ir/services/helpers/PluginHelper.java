/*
 * Lists the plugins installed for a software version and filters them by workflow application
 * type. getAllowedPlugins reads apps from the version's install path, and getAllowedPostPlugins
 * reads post-workflow plugins using an analysis directory. Both methods use
 * checkPluginCompatibilityWithGivenType to decide which plugins to keep.
 */
package com.taldetec.ionreporter.ir.services.helpers;

import com.taldetec.ngs.apprunner.AppMeta;
import com.taldetec.ngs.apprunner.AppRunner;
import com.taldetec.ngs.ver.util.VersionConstant;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Service;

@Service("pluginHelper")
public class PluginHelper {

	private static final Logger logger = Logger.getLogger(PluginHelper.class);
	
	/**
	 * Returns null rather than an empty list when no plugin matches or none are installed, so
	 * callers must check for null.
	 */
	public List<AppMeta> getAllowedPlugins(String workflowApplicationType, String appVersion){
		List<AppMeta> finalAppMetaLI = null;
		
		// The version string is lower-cased before it is turned into an install path, so "V5" and
		// "v5" resolve to the same path.
		String versionInstallPath = VersionConstant.getVersionPath(appVersion.toLowerCase());
		logger.info(String.format("Plugin path for %s  version is %s", appVersion,versionInstallPath));
		// The install path is used for both AppRunner arguments here. The post-plugin variant
		// passes the analysis directory as the second one.
		AppRunner appRunner = new AppRunner(new File(versionInstallPath), new File(versionInstallPath));
		List<AppMeta> appMetaList = appRunner.listApps();
		if(appMetaList!=null && !appMetaList.isEmpty()){
			logger.debug(appMetaList.size()+" App Meta records found.");
			for(AppMeta appMeta : appMetaList){
				if(appMeta!=null){
					boolean isValidPuginForWorkflow = checkPluginCompatibilityWithGivenType(appMeta, workflowApplicationType);
					if(isValidPuginForWorkflow){
						if(finalAppMetaLI==null)
							finalAppMetaLI = new ArrayList<>();
						finalAppMetaLI.add(appMeta);
					}
				}
			}
		}else{
			logger.info("No App Meta records found.");
		}
		return finalAppMetaLI;
	}
	
	/**
	 * Behaves like getAllowedPlugins, but it lists post-workflow plugins and returns null when
	 * none match.
	 */
	public List<AppMeta> getAllowedPostPlugins(String workflowApplicationType, String appVersion, String analysisDirectory) throws Exception{
		List<AppMeta> finalAppMetaLI = null; 
		
		String versionInstallPath = VersionConstant.getVersionPath(appVersion.toLowerCase());
		logger.info(String.format("Plugin path for %s  version is %s for analysis directory %s", appVersion,versionInstallPath,analysisDirectory));
		AppRunner appRunner = new AppRunner(new File(versionInstallPath), new File(analysisDirectory));
		List<AppMeta> appMetaList = appRunner.getPostWorkflowPlugins();
		if(appMetaList!=null && !appMetaList.isEmpty()){
			logger.debug(appMetaList.size()+"Post App Meta records found.");
			for(AppMeta appMeta : appMetaList){
		
				if(appMeta!=null){
					boolean isValidPuginForWorkflow = checkPluginCompatibilityWithGivenType(appMeta, workflowApplicationType);
					if(isValidPuginForWorkflow){
						if(finalAppMetaLI==null)
							finalAppMetaLI = new ArrayList<>();
						finalAppMetaLI.add(appMeta);
					}
				}
			
			}	
		}else{
			logger.info("No Post App Meta records found.");
		}
		return finalAppMetaLI;
	}
	
	/**
	 * A plugin that declares no valid types is compatible with every workflow. Otherwise the type
	 * must equal one entry, ignoring case. For example, ["DNA","RNA"] with "rna" gives true. A
	 * null appMeta gives false.
	 */
	public boolean checkPluginCompatibilityWithGivenType(AppMeta appMeta, String workflowApplicationType){
		boolean isValidPuginForWorkflow = false;
		if(appMeta!=null){
			String[] validWorkflowAppTypes = appMeta.getValidWorkflowAppTypes();
			if(validWorkflowAppTypes!=null){
				for(String validWorkflowAppType : validWorkflowAppTypes){
					if(validWorkflowAppType.equalsIgnoreCase(workflowApplicationType)){
						isValidPuginForWorkflow=true;
						break;
					}
				}
			}else{
				isValidPuginForWorkflow=true;
			}
		}
		return isValidPuginForWorkflow;
	}
}
