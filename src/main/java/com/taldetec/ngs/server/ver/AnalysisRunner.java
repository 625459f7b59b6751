package com.taldetec.ngs.server.ver;

import com.taldetec.ngs.server.ver.impl.AnalysisData;
import com.taldetec.ngs.server.ver.impl.PropertyAdder;
import com.taldetec.ngs.server.ver.lib.RrsFile;
import com.taldetec.ngs.server.ver.lib.RrsRecord;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Runs an analysis on this machine. The files that the analysis data describes are written first:
 * AnalysisData.json and the samples' record analysisSamples.json into the analysis directory, and at
 * the paths the analysis parameters name, the read set (.rrs) files, the actor ini files of the
 * property adders and the QC protocol JSON.
 * Then the pipeline script bin/startAnalysis.sh of the app version's install directory runs in the
 * analysis directory, with that directory as its argument, and its output goes to this program's
 * output.
 */
public class AnalysisRunner {

	/** The pipeline script, under bin/ of the install directory of the analysis app version. */
	static final String PIPELINE_SCRIPT = "startAnalysis.sh";

	private static final Log LOGGER = LogFactory.getLog(AnalysisRunner.class);

	private final AnalyzerConfig config;

	public AnalysisRunner(AnalyzerConfig config) {
		this.config = config;
	}

	/**
	 * Writes the analysis inputs, runs the pipeline script and waits for it.
	 * 
	 * @return the exit status of the pipeline script
	 */
	public int run(AnalysisData data) throws Exception {
		File analysisDir = new File(data.getAnalysisDirPath());
		writeInputFiles(data, analysisDir);

		File script = new File(new File(config.getInstallDir(data.getAppVersion()), "bin"), PIPELINE_SCRIPT);
		LOGGER.info("Running " + script.getPath() + " in " + analysisDir.getPath());
		ProcessBuilder builder = new ProcessBuilder(script.getPath(), analysisDir.getPath());
		builder.directory(analysisDir);
		builder.inheritIO();
		int exitStatus = builder.start().waitFor();
		LOGGER.info("Analysis " + data.getAnalysisName() + " ended with exit status " + exitStatus);
		return exitStatus;
	}

	void writeInputFiles(AnalysisData data, File analysisDir) throws Exception {
		analysisDir.mkdirs();
		data.toFile(analysisDir);
		data.writeAnalysisSamplesFile();
		writeReadSetFiles(data);
		for (Map.Entry<String, Map<String, String>> entry : data.getPropertyAdders().entrySet()) {
			new PropertyAdder(entry).updateProperties();
		}
		if (data.getQcProtocolAsJSON() != null && data.getQcProtocolJSONFilePath() != null) {
			FileUtils.writeStringToFile(new File(data.getQcProtocolJSONFilePath()), data.getQcProtocolAsJSON(),
					StandardCharsets.UTF_8);
		}
	}

	/**
	 * Each sample's read set lines go into the read set file recorded under its id. A sample with no
	 * file of its own shares the analysis's only file (one analysis.rrs for all samples, numbered on
	 * across them in sample order).
	 */
	private void writeReadSetFiles(AnalysisData data) throws Exception {
		Map<String, String> paths = data.getRrsFilePaths();
		Map<String, List<String>> linesBySample = data.getRrsLinesMap();
		if (paths == null || linesBySample == null) {
			return;
		}
		Map<String, List<RrsRecord>> recordsByPath = new LinkedHashMap<String, List<RrsRecord>>();
		for (String sampleId : data.getSampleIds()) {
			String path = paths.get(sampleId);
			if (path == null && paths.size() == 1) {
				path = paths.values().iterator().next();
			}
			List<String> lines = linesBySample.get(sampleId);
			if (path == null || lines == null) {
				continue;
			}
			List<RrsRecord> records = recordsByPath.get(path);
			if (records == null) {
				records = new ArrayList<RrsRecord>();
				recordsByPath.put(path, records);
			}
			for (String line : lines) {
				records.add(RrsRecord.newRrsRecord(line));
			}
		}
		for (Map.Entry<String, List<RrsRecord>> entry : recordsByPath.entrySet()) {
			File file = new File(entry.getKey());
			file.getParentFile().mkdirs();
			RrsFile.newRrsFile(entry.getValue()).write(file);
		}
	}
}
