package com.taldetec.ngs.server.ver.lib;

import com.apldbio.aga.common.model.plugins.ModuleException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

import net.sf.samtools.SAMFileHeader;
import net.sf.samtools.SAMFileReader;
import net.sf.samtools.SAMReadGroupRecord;
import net.sf.samtools.SAMSequenceDictionary;
import net.sf.samtools.util.BlockCompressedInputStream;
import net.sf.samtools.util.IOUtil;

/**
 * 
 * Utility methods for reading information from BAM file headers.
 * 
 */
public class BamUtils {

	/**
	 * getContigNumber.
	 * Figure out which contig number is represented by given bamFile
	 * The contig name is the file name up to its last "."
	 * If the contig is not found, error is not thrown, but zero is returned
	 * @param bamFile the bam file name
	 * @return the contig number to whom bamFile belongs to
	 */
	public static int getContigNumber(File bamFile) {
		if(null == bamFile) { 
			throw new ModuleException(
					"BamFiles to detect contig number is null");
		}
		if(!bamFile.exists()) { 
			throw new ModuleException(
					"BamFiles to detect contig number does not exist: "
					+bamFile.getAbsolutePath());
		}		
		String baseName = bamFile.getName();
		int dotIndex = baseName.lastIndexOf(".");
		if(dotIndex < 0) {
			return 0;
		}
		String contigName = baseName.substring(0, dotIndex);
		SAMFileReader sfr = new SAMFileReader(bamFile);
		SAMFileHeader header = sfr.getFileHeader();
		// closing file reader.
		sfr.close();
		if(null == header) { 
			throw new ModuleException(
					"Failed to get reference to Bam file header.");
		}
		SAMSequenceDictionary dict = header.getSequenceDictionary();		
		if(null == dict) { 
			throw new ModuleException(
					"Failed to get reference to Sam Sequence Dictionary.");
		}
		// The result is 1-based. The first dictionary entry gives 1, and a name not in the
		// dictionary gives -1 + 1 = 0.
		int sequenceIndex = dict.getSequenceIndex(contigName);
		// sequence index starts from 0, contig numbers start from 1.
		return sequenceIndex + 1;
	}//getContigNumber

	/**
	 * contigNumber is used as the dictionary's 0-based index, one less than what getContigNumber
	 * returns for the same contig.
	 */
	public static String getContigName(File bamFile, int contigNumber) {
		if(null == bamFile){	
			throw new ModuleException("Bam file name is not provided.");						
		}
		if(!bamFile.exists()){	
			throw new ModuleException("Bam file does not exists : "
										+bamFile.getAbsolutePath());						
		}		
		SAMFileReader sfr = new SAMFileReader(bamFile);
		SAMFileHeader header = sfr.getFileHeader();
		// closing file reader.
		sfr.close();
		if(null == header) { 
			throw new ModuleException(
					"Failed to get reference to Bam file header.");
		}
		SAMSequenceDictionary dict = header.getSequenceDictionary();		
		if(null == dict) { 
			throw new ModuleException(
					"Failed to get reference to Sam Sequence Dictionary.");
		}
		String contigName = dict.getSequence(contigNumber).getSequenceName();
		if(null == contigName || contigName.isEmpty()) { 
			throw new ModuleException(
					"Contig name is not found or is empty.");
		}
		return contigName;
	}//end of function

	/**
	 * Function to check if Bam File is an unmapped Bam
	 * @param bamFileName
	 * @return true if bam is unmapped bam false if bam is not unmapped bam
	 * @throws ModuleException
	 */
	public static boolean isUnmappedBAM(File bamFileName) throws ModuleException {		
		if(null == bamFileName) {
			throw new ModuleException("Bam file name is not provided.");						
		}
		if(!bamFileName.exists()) {
			throw new ModuleException("Bam file does not exists : "
										+bamFileName.getAbsolutePath());						
		}		
		SAMFileReader sfr = new SAMFileReader(bamFileName);
		boolean binary = sfr.isBinary();
		SAMFileHeader header = sfr.getFileHeader();
		// closing file reader.
		sfr.close();
		if (!binary){
			// File is not a binary file, so it is not an unmapped bam.
			return false ;
		}
		BufferedInputStream bufferedStream = null;
		try {
			// Open input file, and create a (possibly compressed) reader.
			FileInputStream is = new FileInputStream(bamFileName);
			// isValidFile reads the start of the stream and resets it, which needs the mark
			// support that BufferedInputStream provides.
			bufferedStream = new BufferedInputStream(is, IOUtil.STANDARD_BUFFER_SIZE);
			// If bam file is valid, then check if it is an unmapped bam.
			// An unmapped bam will have valid header, but no contig/sequence tag.
			if(BlockCompressedInputStream.isValidFile(bufferedStream)) {
				if(null == header) { 
					throw new ModuleException(
							"Failed to get reference to Bam file header.");
				}
				SAMSequenceDictionary dict = header.getSequenceDictionary();
				if (dict == null || dict.isEmpty()) {
					// ummapped file
					return true;
				} else {
					// file has sequence tags, so it is a mapped bam.
					return false;
				}
			}
		} catch (IOException e) {
			throw new ModuleException("Error validation input bam file. ", e);
		} finally {
			// A failure to close is thrown as ModuleException, and it replaces any return value or
			// exception from the try block.
			try{
				if(null != bufferedStream) {
					bufferedStream.close();			
				}
			}
			catch(IOException ioe){				
				throw new ModuleException("Error closing file stream for bam file.", ioe);				
			}
		}
		return false; // default return value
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
		// isFile also rejects directories, unlike the exists checks in the contig methods.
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
	 * GetSampleName: returns the sample name value of the input bam file
	 * @param inputBamFile
	 *            the BAM file
	 * @return the sample name value
	 */
	public static String getSampleName(File inputBamFile) {
		if(null == inputBamFile) {
			throw new ModuleException("Input Bam File is null");
		}
		if(!inputBamFile.isFile()) {
			throw new ModuleException(
					"Input Bam File does not exists. : "
							+inputBamFile.getAbsolutePath());
		}
		String sampleName = null;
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
		sampleName = samReadGroupRecord.getSample();
		if(null == sampleName || sampleName.isEmpty()) {
			throw new ModuleException(
					"Sample Name is null or empty.");
		}		
		return sampleName;
	}// end of function
}
