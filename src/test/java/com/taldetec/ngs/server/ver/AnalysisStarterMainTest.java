/*
 * Writes an AnalysisData for a tumor-normal pair into a temporary folder and runs
 * AnalysisStarterMain on it through runMain. It then checks the child's exit status, its console
 * output, and the files the run leaves in the folder. A third test runs with no argument and
 * checks the usage message and exit status.
 */
package com.taldetec.ngs.server.ver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.taldetec.ngs.server.ver.impl.AnalysisData;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs AnalysisStarterMain in a child JVM (it ends with System.exit), with fresh settings under a
 * temporary working folder, so the shipped default starter type LOCAL is used.
 */
public class AnalysisStarterMainTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Filled by runMain: the child's exit status, and its standard output and error merged into
	 * one string.
	 */
	private int exitStatus;
	private String output;

	private void runMain(String... args) throws Exception {
		// newFolder throws if work already exists, so runMain can run only once per test.
		File work = tmp.newFolder("work");
		// Uses the same java binary and class path as the test, with the work folder and both
		// roots pointed into this test's folder.
		List<String> command = new ArrayList<String>(Arrays.asList(
				new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"),
				"-DIR_WORK_DIR=" + work.getPath(),
				"-DIONREPORTERMANAGERROOT=" + new File(work, "mgc").getPath(),
				"-DBIOSCOPEROOT=" + new File(work, "ver").getPath(),
				AnalysisStarterMain.class.getName()));
		command.addAll(Arrays.asList(args));
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		// Output is read to its end before waitFor, so a child that fills the pipe cannot block
		// while the test waits for its exit.
		output = IOUtils.toString(process.getInputStream(), StandardCharsets.UTF_8);
		exitStatus = process.waitFor();
	}

	/** A tumor-normal analysis of the samples "Tumor 1" (S1) and "Normal 1" (S2). */
	private static AnalysisData tumorNormal() throws Exception {
		AnalysisData data = new AnalysisData("TUMOR_NORMAL_SEQUENCING");
		data.setAnalysisName("Tumor_1_20240101120000000");
		data.setAppVersion("ir44");
		data.addSampleId("S1", "Tumor");
		data.addSampleName("Tumor 1");
		data.addSampleId("S2", "Normal");
		data.addSampleName("Normal 1");
		return data;
	}

	@Test
	public void runsTheAnalysisOfAFolderAndEndsWithItsExitStatus() throws Exception {
		File folder = tmp.newFolder("analysis");
		AnalysisData data = tumorNormal();
		// Writes the analysis description into the folder the child is given as its only argument.
		data.toFile(folder);

		runMain(folder.getPath());

		// Each assertion's message is the child's output, shown when the check fails.
		assertEquals(output, 0, exitStatus);
		assertTrue(output, output.contains("Submitted job 1"));
		String result = FileUtils.readFileToString(new File(folder, "outputs/result.txt"), StandardCharsets.UTF_8);
		assertTrue(result, result.contains("Tumor_1_20240101120000000"));
	}

	@Test
	public void theInputFilesOfTheSamplesKeepAHashInTheirNames() throws Exception {
		File folder = tmp.newFolder("analysis");
		AnalysisData data = tumorNormal();
		// Only S1 gets an RRS path; the lines of both samples hold a path containing a hash sign
		// and a space.
		data.putRRSPath("S1", new File(folder, "analysis.rrs").getPath());
		data.putRRSLines("S1", Arrays.asList("Tumor 1\tDefaultLibrary\t0\t/data/run#7/Tumor 1.bam"));
		data.putRRSLines("S2", Arrays.asList("Normal 1\tDefaultLibrary\t1\t/data/run#7/Normal 1.bam"));
		data.toFile(folder);

		runMain(folder.getPath());

		assertEquals(output, 0, exitStatus);
		String samples = FileUtils.readFileToString(new File(folder, "analysisSamples.json"), StandardCharsets.UTF_8);
		// The hash sign survives into analysisSamples.json; it is not cut off as the start of a
		// comment.
		assertTrue(samples, samples.contains("/data/run#7/Tumor 1.bam"));
		assertTrue(samples, samples.contains("/data/run#7/Normal 1.bam"));
	}

	@Test
	public void printsTheUsageAndExits1WithoutAnArgument() throws Exception {
		runMain();

		assertEquals(output, 1, exitStatus);
		assertTrue(output, output.startsWith("Usage: AnalysisStarterMain <analysis folder>"));
	}
}
