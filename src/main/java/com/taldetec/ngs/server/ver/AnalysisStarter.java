package com.taldetec.ngs.server.ver;

import com.taldetec.ngs.server.ver.impl.AnalysisData;

/**
 * Starts an analysis for an analysis directory and reports on it by the job id that startAnalysis
 * returns.
 */
public interface AnalysisStarter {

    ////////////////////////////////////////////////////////////////////////////
    //                    Constants and Enums
    ////////////////////////////////////////////////////////////////////////////

    public static final String JOB_ID_FILE_NAME = "jobid.dat";

    /**
     * AnalyzerConfig turns the "analysis.starter.type" property into this enum with valueOf, so
     * the property text must match these names exactly, including case.
     */
    public static enum type {
        LOCAL,
        REMOTE,
    }

    ////////////////////////////////////////////////////////////////////////////
    //                    Instance Methods
    ////////////////////////////////////////////////////////////////////////////

    /**
     * Defer analysis: start it later in separate process or submit to a cluster.
     * The jobId is returned to allow monitoring the process.
     * 
     * @return
     * @throws Exception
     */
    public String startAnalysis(AnalysisData launchDirectory) throws Exception;
    
    
    /**
     * Get the exit status of a currently running job.
     * 
     * @param jobId
     * @return
     */
    public int getExitStatus(String jobId);
    
}
