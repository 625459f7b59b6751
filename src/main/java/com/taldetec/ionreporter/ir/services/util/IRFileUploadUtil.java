/*
 * Static helpers for uploaded sequencing files: validating a VCF or a set of BAM files, gunzipping
 * a file into a new directory beside it, and converting a BCF to a VCF. The validators log each
 * failure and rethrow a plain Exception whose message is an error-code string from EConstant, so
 * callers read the code from getMessage. convertBcfToVcf sets the global build root before
 * converting. It then removes every non-VCF plain file left in the output directory.
 */
package com.taldetec.ionreporter.ir.services.util;

import com.google.gson.Gson;
import com.taldetec.ngs.common.EConstant;
import com.taldetec.ngs.decisionsupport.BcfToVcf;
import com.taldetec.ngs.decisionsupport.Config;
import com.taldetec.ngs.decisionsupport.vcf.VCFValidator;
import com.taldetec.ngs.server.ver.lib.BAMSample;
import com.taldetec.ngs.server.ver.lib.BAMSampleValidator;
import com.taldetec.ngs.vcfmodel.util.VCFHeaderParseException;
import com.taldetec.ngs.vcfmodel.util.VCFParseException;
import com.taldetec.ngs.ver.util.VersionConstant;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

import org.apache.log4j.Logger;

public class IRFileUploadUtil {

	private static Logger LOGGER = Logger.getLogger(IRFileUploadUtil.class);

	public static void validateVCF(String filePath) throws Exception {
		try {

			if (null == filePath || filePath.isEmpty()) {
				LOGGER.error("Provided file Path: " + filePath
						+ " to validate VCF is null or empty");
				throw new Exception(
						EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue());
			}

			File file = new File(filePath);
			if (!file.exists()) {
				LOGGER.error("VCF file with given path = " + filePath
						+ " does not exists on server");
				throw new Exception("30014");
			}

			LOGGER.info("VCF file with given path = " + filePath
					+ " exists on server");
			long startTime = new Date().getTime();
			VCFValidator.validateVCFFile(file);
			long endTime = new Date().getTime();
			LOGGER.info("VCF Validation for file =" + filePath
					+ ", took  " + (endTime - startTime)
					+ " milliseconds.");

		} catch (VCFParseException parseException) {
			LOGGER.error("validateVCF VCFParseException occurred ");
			LOGGER.error(parseException, parseException);
			throw new Exception(EConstant.FileValidationException.VCF_FILE_PARSING_EXCEPTION.getValue());
		} catch (VCFHeaderParseException headerException) {
			LOGGER.error("validateVCF VCFHeaderParseException occurred ");
			LOGGER.error(headerException, headerException);
			throw new Exception(EConstant.FileValidationException.VCF_FILE_HEADER_EXCEPTION.getValue());
		} catch (Exception e) {
			// Every exception other than the two parse types, including the empty-path and
			// missing-file exceptions thrown above, leaves this method with the FATAL_ERROR code.
			LOGGER.error("validateVCF web service fatal exception  ");
			LOGGER.error(e, e);
			throw new Exception(
					EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue());	
		}	
	}

	/**
	 * Returns the absolute path of the decompressed file. It returns an empty string when the
	 * input is null or not a regular file, when its name does not end in .gz, or when its last
	 * separator is at index 0, as in /a.gz. It also returns an empty string when the new directory
	 * cannot be created. Read and write errors propagate to the caller.
	 */
	public static String unzipFile(File gzipped) throws Exception {
		String targetPath = "";
		byte[] buffer = new byte[1024];

		if (gzipped != null && gzipped.isFile()) {
			File targetVcf = null;

			String path = gzipped.getAbsolutePath();
			if (path.endsWith(".gz")) {
				int index = path.lastIndexOf(File.separator);
				if (index > 0 && index < path.length()) {
					String folder = path.substring(0, index + 1);
					// Drops the folder and the trailing .gz: for /data/run/a.vcf.gz, folder is
					// /data/run/ and fname is a.vcf.
					String fname = path.substring(index + 1, path.length() - 3);
					File dir = null;
					boolean found = false;
					// Draws random UUIDs until one names no existing entry in the folder, so each
					// call writes into a directory that did not exist when it was checked.
					while (!found) {
						UUID uuid = UUID.randomUUID();
						dir = new File(folder + uuid.toString());
						if (dir != null && !dir.exists()) {
							found = true;
						}
					}
					if (!dir.exists()) {
						if (dir.mkdir()) {
							try (FileInputStream instream = new FileInputStream(
									gzipped);

							GZIPInputStream ginstream = new GZIPInputStream(
									instream)) {
							targetVcf = new File(dir.getAbsolutePath()
									+ File.separator + fname);
							// The path is recorded before any bytes are written, but a failure
							// during the copy throws, so the path is not returned.
							targetPath = targetVcf.getAbsolutePath();
							try (FileOutputStream outstream = new FileOutputStream(
									targetVcf)) {

							int len;
							while ((len = ginstream.read(buffer)) > 0) {
								outstream.write(buffer, 0, len);
							}
							}
							}
						}
					}
				}
			}

		}
		return targetPath;
	}

	public static void convertBcfToVcf(String bcfFilePath, File destinationVcfFile)
			throws Exception {
		try {

			// The path check runs inside the try, so its exception is also logged and rethrown by
			// the catch below.
			if (null == bcfFilePath || bcfFilePath.isEmpty()) {
				LOGGER.error("File Path for converting bcf to vcf is invalid or empty");
				throw new Exception("Invalid file path");
			}			
			// Sets the build root on the static Config before converting. Residual files are
			// deleted only after convert returns without throwing.
			Config.setBuildRoot(VersionConstant.BIOSCOPEROOT_VERSION_PATH);			
			BcfToVcf.convert(bcfFilePath, destinationVcfFile);
			deleteResidualFiles(destinationVcfFile);
		} catch (Exception e) {
			LOGGER.error(e, e);
			throw e;
		}
	}
	

	/**
	 * Deletes every plain file except .vcf files from the directory holding destinationVcfFile,
	 * including any unrelated files there. Does nothing when the file or its directory is missing.
	 */
	private static void deleteResidualFiles(File destinationVcfFile)
			throws IOException {
		
		LOGGER.info("deleteResidualFiles destinationVcfFile :: " + destinationVcfFile);
		try {
			if (null != destinationVcfFile && destinationVcfFile.exists()) {
				File vcfDir = new File(destinationVcfFile.getParent());
				if (null != vcfDir && vcfDir.exists()) {					
					LOGGER.info("get list of files to be deleted ");
					// every plain file in the directory that is not a .vcf
					File[] list = vcfDir.listFiles(new FileFilter() {						
						@Override
						public boolean accept(File file) {
							if (file.getName().endsWith(".vcf")
									|| file.isDirectory()) {
								return false;
							}
							return true;
						}
					});
					
					if (null != list && list.length > 0) {
						
						LOGGER.info("list size of files to be deleted " + list.length);
						for (File file : list) {
							LOGGER.info("deleting physical file "
									+ file.getAbsolutePath());
							Files.deleteIfExists(Paths.get(file
									.getAbsolutePath()));
							LOGGER.info("file deleted successfully "
									+ file.getAbsolutePath());
						}

					}					
				}
			}
		} catch (IOException e) {
			// An IOException on one deletion is logged and swallowed, which ends the loop. Files
			// later in the list remain, and the caller sees no error.
			LOGGER.error("======================= FATAL ERROR WHILE DELETING RESIDUAL FILES FOR PROVIDED BCF ===== "+destinationVcfFile.getAbsolutePath());
		}

		LOGGER.info("end deleteResidualFiles ");
	}

	/**
	 * Does nothing for a null or empty list. Otherwise it gathers the paths that exist, logging
	 * and skipping the missing ones, wraps them in one BAMSample and validates it. Every failure,
	 * including the case where no file exists, is rethrown with the INVALID_FO_TAG_EXCEPTION code.
	 */
	public static void validateBAM(List<String> fileList) throws Exception {
		try {
			
			if (null != fileList && !fileList.isEmpty()) {
				
				// The list is turned into JSON and parsed back below, which gives a new list of
				// the same strings to iterate over.
				String filePaths = new Gson().toJson(fileList, List.class);
				if (null == filePaths || filePaths.isEmpty()) {
					LOGGER.error("validateBAM: provided filepaths are null or empty ");
					throw new Exception(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue());
				}	
				
				LOGGER.info("Recieved request to validateBAM for "+filePaths);
				
				List<File> bamFiles = new ArrayList<File>();				
				List<BAMSample> bamSamples = new ArrayList<BAMSample>();
				Gson gson = new Gson();				
			
				List<String> bamFilePaths = (List<String>) gson.fromJson(
						filePaths, List.class);
				LOGGER.info("validateBAM :gson conversion went fine and we have a list of strings for "+filePaths +" and bam file paths size "+bamFilePaths.size());
				
				if(null!=bamFilePaths){
					for (String filePath : bamFilePaths) {
						File file = new File(filePath);
						if(file.exists()){
							bamFiles.add(file);
						}else{
							LOGGER.error("validateBAM: File with given path does not exist "+filePath + " skipping.......");
						}
					
					}
					
					// If every path was missing, validation stops here with FATAL_ERROR, which the
					// outer catch then replaces.
					if(bamFiles.size() <= 0){
						LOGGER.error("validateBAM:bamFiles list is empty");
						throw new Exception(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue());
					}	
					// all existing bam files go into a single BAMSample
			
					final BAMSample bamSample = new BAMSample(bamFiles);
					bamSamples.add(bamSample);
					LOGGER.info("bamFiles size "+bamFiles.size());
					LOGGER.info("bamSamples size "+bamSamples.size());
					final BAMSampleValidator bamSampleValidator = new BAMSampleValidator();
					 bamSampleValidator.validateBAMSamples(bamSamples, false,
							true);
				}
	
			}

		} catch (Exception e) {
			LOGGER.error("validateBAM : Failed to validate bam files with exception", e);
			throw new Exception(EConstant.FileValidationException.INVALID_FO_TAG_EXCEPTION.getValue());
		}

	}

}
