/*
 * Reports an analysis's progress and process status to the server, trying up to five times with a
 * 30-second pause after each failed attempt, and logging an error once every attempt has failed.
 */
package com.taldetec.ngs.server.ver;

import com.taldetec.ngs.ws.data.AnalysisStatus;
import com.taldetec.ngs.ws.data.Module;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AnalysisStatusReporter {
    
    private static Log LOG = LogFactory.getLog(AnalysisStatusReporter.class);
    
    private static final int DEFAULT_NUM_RETRY = 5;
    private static final int DEFAULT_RETRY_INTERVAL = 30000;
    
    public static void updateAnalysisStatus(File analysisDir, int percentage, String processStatus) {
        // Worst case: five failed attempts with a 30-second sleep after each, so the call blocks
        // about 150 seconds plus request time before giving up.
        int numOfRetries = DEFAULT_NUM_RETRY;
        int sleepInterval = DEFAULT_RETRY_INTERVAL;
        for (int i = 0; i < numOfRetries; i++) {
            // updateStatus returns true only for an HTTP 200 reply, so any other status code or an
            // exception counts as a failure and leads to another attempt.
            if (updateStatus(analysisDir, percentage, processStatus)) {
                return ;
            }
            try {
                Thread.sleep(sleepInterval);
            } catch (InterruptedException e) {
                //Swallow and continue
            }
        }
        LOG.error(String.format("Status update failed for analysis dir : %s.", analysisDir));
        
    }
    
    /**
     * Method to report analysis status information to the server.
     * @param analysisDir
     * @param percentage
     * @param processStatus
     * @return true if the server answered with status 200
     */
    private static boolean updateStatus(File analysisDir, int percentage, String processStatus) {
        try {
            List<Module> modules = new ArrayList<Module>();
            Module module = new Module();
            module.setName("");
            module.setStatus("");
            // A percentage of 0 is not set on the module; any other value is. The single module
            // sent always carries an empty name and status.
            if (0 != percentage) {
                module.setPercentage(percentage);
            }
            modules.add(module);
            
            AnalysisStatus as = new AnalysisStatus();
            as.setDir(analysisDir.getAbsolutePath());
            as.setPid("");
            as.setModules(modules);
            as.setPidStatus(processStatus);
        
            int responseStatus = AnalysisStatusReporterUtil.writeAnalysisStatus(as);
            if (responseStatus != 200) {
                return false; 
            }
        } catch (Exception e) {
            LOG.error(e);
            LOG.warn("Error Analysis status update through Web Service :" + e.getMessage());
            return false;
        }
        return true;
    }
}
