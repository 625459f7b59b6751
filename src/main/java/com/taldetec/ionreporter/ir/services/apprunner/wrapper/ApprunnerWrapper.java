/*
 * Exposes AppRunner operations as a Spring bean so callers reach them through one injectable
 * service. A caller first builds an AppRunner from a build directory and an analysis directory. It
 * then passes that same instance into the listing, activation and realization methods, and
 * getOutputs works on a RealizedApp obtained from getRealizedApp. The class keeps no per-call
 * state, so one bean can serve every caller.
 */
package com.taldetec.ionreporter.ir.services.apprunner.wrapper;

import com.taldetec.ngs.apprunner.ActivationStatus;
import com.taldetec.ngs.apprunner.AppMeta;
import com.taldetec.ngs.apprunner.AppRunner;
import com.taldetec.ngs.apprunner.RealizedApp;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Service;

/**
 * <p>
 * Service class to wrap AppRunner APIs.
 * </p>
 */
@Service("apprunnerWrapper")
public class ApprunnerWrapper
{
    private static Logger logger = Logger.getLogger(ApprunnerWrapper.class);

    /**
     * A new AppRunner is created on every call and nothing is cached, so each caller owns the
     * instance it receives.
     */
    public AppRunner getApprunner(File buildDir, File analysisDir) {
        AppRunner appRunner = new AppRunner(buildDir, analysisDir);
        return appRunner;
    }
    
    public ActivationStatus postActivatePlugin(AppRunner appRunner, AppMeta am, String userid, String transid, String context) throws Exception{
    	ActivationStatus postActivatePlugin = appRunner.postActivatePlugin(am, userid, transid, context); 
    	return postActivatePlugin;
	}
    
    public ActivationStatus preActivatePlugin(AppRunner appRunner, AppMeta am, String userid, String context) throws Exception{
    	ActivationStatus preActivatePlugin = appRunner.preActivatePlugin(am, userid, context);
    	return preActivatePlugin;
	}
    
    public List<AppMeta> listApps(AppRunner appRunner){
    	List<AppMeta> allApps = appRunner.listApps();
    	return allApps;
    }
    
    public RealizedApp getRealizedApp(AppRunner appRunner, AppMeta appMeta) {
        return appRunner.getRealizedApp(appMeta);
    }
    
    public Map<String, Object> getOutputs(RealizedApp realizedApp){
        return realizedApp.getOutputs();
    }
}
