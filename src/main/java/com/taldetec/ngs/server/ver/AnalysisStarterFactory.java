/*
 * Chooses and builds the analysis starter named by the configuration's starter type: a local
 * starter wrapping an analysis runner, or a DRMAA starter set up from the shared DrmaaConfig
 * instance.
 */
package com.taldetec.ngs.server.ver;

import com.taldetec.ngs.server.ver.impl.AnalysisData;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AnalysisStarterFactory {

    private static final Log LOGGER = LogFactory.getLog(AnalysisStarterFactory.class);

    public static AnalysisStarter getStarter(AnalyzerConfig config, AnalysisData analysisData) {

        AnalysisStarter starter = null;
        AnalysisStarter.type starterType = config.getAnalsysStarterType();

        LOGGER.info("Analysis Starter Type= " + starterType);

        switch (starterType) {
            case LOCAL:
                starter = LocalAnalysisStarter.newStarter(new AnalysisRunner(config));
                break;
            case REMOTE:
                // The remote case writes the version's install directory, the startAnalysis.sh
                // script name and the configured hard runtime limit into the shared DrmaaConfig
                // first, so the starter is built from an instance already holding them.
                DrmaaConfig instance = DrmaaConfig.getInstance();
                String installDir = config.getInstallDir(analysisData.getAppVersion());
                LOGGER.info("installDir = " + installDir);
                instance.setInstallDir(installDir);
                instance.setRemoteScript("startAnalysis.sh");
                instance.setHardRuntimeDurationLimit(config.getHardRuntimeDurationLimit());
                starter = new DrmaaAnalysisStarter(instance);
                break;
            default:
                break;

        }
        return starter;

    }

}
