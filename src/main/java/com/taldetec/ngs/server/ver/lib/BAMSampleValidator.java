package com.taldetec.ngs.server.ver.lib;

import com.apldbio.aga.common.model.plugins.ModuleException;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.sf.samtools.SAMFileHeader;
import net.sf.samtools.SAMFileReader;
import net.sf.samtools.SAMReadGroupRecord;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class validates BAM Sample which comes in form of BAMSample Objects in a List. 
 * This class checks the following properties across the list of BAMSamples.
 * 1. Sample Name(SM) - checks that the same sample name is not used by more than one sample
 * 2. FlowOrder(FO) - checks if this value does not change in BAMFiles across Samples
 * 
 */
public class BAMSampleValidator {
	/** The logger. */
	private static final Log logger =
			LogFactory.getLog(BAMSampleValidator.class);  
	/**
	 * EMPTY means no flow order has been seen yet. A real flow order is never empty, because
	 * getFlowOrder throws on an empty value.
	 */
	private static final String EMPTY = "";
	private String flowOrder = null;
	private List<Set<String>> sampleList = null;
	private boolean validateSMTag = true;
	private boolean validateFOTag = true;

	private void init() {
		this.sampleList = new ArrayList<Set<String>>();
		this.flowOrder = EMPTY;
	}

	private void init(boolean validateSMTag,boolean validateFOTag) {
		init();
		this.validateSMTag = validateSMTag;
		this.validateFOTag = validateFOTag;
	}

	private void reset() {
		this.sampleList = null;
		this.flowOrder = null;
		this.validateSMTag = true;
		this.validateFOTag = true;
	}

	/**
	 * Working state lives in fields, so one instance must not run two validations at once. The
	 * finally block resets it whether validation passes or throws.
	 */
	public void validateBAMSamples(
			List<BAMSample> bamSamples,
			boolean vSMtag,
			boolean vFOtag
			) throws Exception {
		try{
			init(vSMtag,vFOtag);
			validateBAMSamplesList(bamSamples);
			// if no tag validation is needed return 
			if(!validateSMTag && !validateFOTag) {
				return ;
			}
			for (BAMSample bamSample : bamSamples) {
				if(validateSMTag)
					addSampleSet(bamSample.getBamFiles());
				if(validateFOTag)
					validateFlowOrder(bamSample.getBamFiles());
			}
			if(validateSMTag)
				validateSampleNames();
			reset();
		} 
		catch(Exception e){			
			logger.error(String.format("%s : %s", "Input samples are not valid", e.getMessage()));
			throw e;
		}
		finally {
			reset();
		}
	}// end of function
	private void validateBAMSamplesList(List<BAMSample> bamSamples) throws Exception {
		if(null == bamSamples || bamSamples.isEmpty()) {
			String logMessage = "Input Sample list is null or empty";
			logger.error(logMessage);
			throw new ModuleException(logMessage);
		}
	}// end of function
	/**
	 * Names are gathered into a set per sample, so several files of one sample may share a name.
	 * Only a name appearing in two different samples fails later.
	 */
	private void addSampleSet(List<File> bamFiles) throws Exception {
		Set<String> sampleSet = new HashSet<String>();
		for (File bamFile : bamFiles) {
			sampleSet.add(BamUtils.getSampleName(bamFile));
		}
		sampleList.add(sampleSet);
	}// end of function
	/**
	 * The first file's flow order becomes the reference for every later file in every sample.
	 * Example: FO "TACG" then "TACGA" throws at the second file.
	 */
	private void validateFlowOrder(List<File> bamFiles) throws Exception {
		for (File bamFile : bamFiles) {
			String currentFlowOrder = BamUtils.getFlowOrder(bamFile);
			if(flowOrder.equals(EMPTY)) {
				flowOrder = currentFlowOrder;
			}
			else {
				if(!flowOrder.equals(currentFlowOrder)){
					String logMessage = "All BAM files across all Samples, do not have Same Flow Order(FO) ";
					logger.error(logMessage);
					throw new Exception(logMessage);
				}
			}
		}
	}// end of function

	/**
	 * GetFlowOrder: returns the flow order value of the input bam file
	 * @param inputBamFile
	 *            the BAM file
	 * @return the flow order value
	 */
	public static String getFlowOrder(File inputBamFile) {
		if(null == inputBamFile) {
			throw new ModuleException("Input Bam File is null");
		}
		if(!inputBamFile.isFile()) {
			throw new ModuleException(
					"Input Bam File does not exists. : "
							+inputBamFile.getAbsolutePath());
		}
		String flowOrder = null;
		SAMFileReader samFileReader  = new SAMFileReader(inputBamFile);
		SAMFileHeader samFileHeader = samFileReader.getFileHeader();
		// closing file reader.
		samFileReader.close();
		if(null == samFileHeader) {
			throw new ModuleException(
					"SamFileHeader object is null for input bam file : "
							+inputBamFile.getAbsolutePath());
		}		
		List<SAMReadGroupRecord> samReadGroupRecords = samFileHeader.getReadGroups();
		if(null == samReadGroupRecords || samReadGroupRecords.isEmpty()) {
			throw new ModuleException(
					"SamReadGroupRecords List is null or empty for input bam file : "
							+inputBamFile.getAbsolutePath());
		}		
		SAMReadGroupRecord samReadGroupRecord = samReadGroupRecords.get(0);
		if(null == samReadGroupRecord) {
			throw new ModuleException(
					"SamReadGroup Object is null for input bam file : "
							+inputBamFile.getAbsolutePath());
		}
		flowOrder = samReadGroupRecord.getFlowOrder();
		if(null == flowOrder || flowOrder.isEmpty()) {
			throw new ModuleException(
					"Flow order is null or empty.");
		}		
		return flowOrder;
	}// end of function


	/**
	 * Example: sample A has {"s1"} and sample B has {"s1", "s2"}. The second add of "s1" returns
	 * false, and the error names "s1".
	 */
	private void validateSampleNames() throws Exception {
		// Checks that sample names are unique across all type of samples
		List<String> smList = new ArrayList<String>();
		Set<String> smSet = new HashSet<String>();
		// Create a list of sample names
		for (Set<String> sampleSet : sampleList) {
			for (String sampleName : sampleSet) {
				smList.add(sampleName);
			}
		}
		// Adding to set identifies uniqueness of sample name
		for (String sm : smList) {
			boolean added = smSet.add(sm);
			if(!added){
				String logMessage = "Some BAM files across different types of Samples, have Same Sample Name(SM) ";
				logger.error(String.format("%s : %s",logMessage, sm));
				throw new Exception(String.format("%s : %s",logMessage, sm));
			}
		}
	}// end of function
}
