/*
 * Command-line entry point that resolves the analysis folder from the first argument, loads its
 * analysis data and starts it with the configured starter. It then exits with the job's exit
 * status, or with 1 when the argument is missing or any exception is thrown.
 */
package com.taldetec.ngs.server.ver;

import com.taldetec.ngs.server.ver.impl.AnalysisData;

import java.io.File;

public class AnalysisStarterMain {
    

    
    public static void main(String[] args) {
        if (args.length < 1) {
            System.out.println(usageString());
            System.exit(1);
        }
        
        try {
            File wd = new File(args[0]);
            // A file argument is replaced by its parent folder before the canonical path is taken
            // and stored in the analysis data, so passing run1/AnalysisData.json or run1 resolves
            // to the same folder.
            if (wd.isFile()) wd = wd.getParentFile();
            wd = wd.getCanonicalFile();
            AnalysisData data = AnalysisData.fromFile(wd);
            data.setAnalysisDirPath(wd.getPath());
            AnalyzerConfig config = new AnalyzerConfig();
            AnalysisStarter starter = AnalysisStarterFactory.getStarter(config, data);
            
            String jobId = starter.startAnalysis(data);
            System.out.println("Submitted job " + jobId);
            
            System.exit(starter.getExitStatus(jobId));
        } catch (Exception x) {
            x.printStackTrace();
            System.exit(1);
        }
    }
    
    
    private static String usageString() {
        return "Usage: AnalysisStarterMain <analysis folder>\n"
                + "Starts the analysis described by <analysis folder>/AnalysisData.json with the starter of the\n"
                + "setting analysis.starter.type (LOCAL or REMOTE) of $BIOSCOPEROOT/server/version.properties,\n"
                + "prints \"Submitted job <id>\" and exits with the job's exit status.";
    }
    
}
