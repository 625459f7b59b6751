/*
 * Static helpers that collect files and write export output into an organization's temp folder.
 * getFile names and places each output file and creates the temp folder when needed. exportTSV,
 * createLogFile and zip write to such files. createLogFile also trims the caller's source list to
 * the files that exist, so calling it before zip keeps missing paths out of the archive. getFiles
 * finds files by extension under a directory, and getQuery joins parameters into an AND query
 * string.
 */
package com.taldetec.ionreporter.ir.webservices.helper.util;

import com.apldbio.aga.analysis.io.Store;
import com.taldetec.ionreporter.ir.services.util.Util;
import com.taldetec.ngs.common.Constants;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

/**
 * A utility class for export webservices
 *
 */
public class ExportWebServicesUtil {

	private static final Logger LOGGER = Logger
			.getLogger(ExportWebServicesUtil.class);

	public static final String ERR_EMPTY_FILE_NAMES = "Please provide comma seperated list of absolute file paths";
	public static final String ERR_INVALID_FILE_NAMES = "Please valid absolute file path";
	/**
	 * Byte count used both for the buffered zip output and for each read while copying a file into
	 * an entry.
	 */
	public static final int BUFFER_SIZE = 2048;


	/**
	 * Get files under root directory passed with particular extensions passed.
	 * Search will be recursively on all the files under root directory
	 * 
	 * @param dir
	 * @param ext
	 * @return Collection<String> - List of file absolute paths
	 * @throws Exception
	 */
	public static Collection<String> getFiles(String dir, String[] ext)
			throws Exception {
		// Stays null only if listFiles returns null; an empty directory gives an empty list.
		List<String> fileNames = null;
		File directory = new File(dir);
		if (!directory.isDirectory()) {
			throw new Exception("Provided directory is invalid");
		}
		// Extensions are given without the leading dot, the search descends into subdirectories,
		// and a null ext array matches every file.
		Collection<File> files = FileUtils.listFiles(directory, ext, true);
		if (null != files) {
			fileNames = new ArrayList<String>();
			for (File file : files) {
				fileNames.add(file.getAbsolutePath());
			}
		}
		return fileNames;
	}

	/**
	 * Construct query with the given key-value pairs. All the key-value pairs
	 * are appended with AND condition
	 * 
	 * @param map
	 * @return String - query string generated with params passed
	 */
	public static String getQuery(Map<String, Object> map) {
		LOGGER.info("Inside getQuery");

		// Pairs are written as key:value with " AND " between them, and only the name value is
		// wrapped in double quotes. For example, name=run 1 and stage=done give name:"run 1" AND
		// stage:done, in the map's iteration order. A null map gives an empty string.
		StringBuffer query = new StringBuffer();

		if (null != map) {
			for (String key : map.keySet()) {
				// An empty buffer marks the first pair, which gets no AND prefix.
				if (query.toString().isEmpty()) {
					if (key.equals("name")) {
						query.append(key).append(":").append("\"")
								.append(map.get(key)).append("\"");
					} else {
						query.append(key).append(":").append(map.get(key));
					}
				} else {
					query.append(" AND ");
					if (key.equals("name")) {
						query.append(key).append(":").append("\"")
								.append(map.get(key)).append("\"");
					} else {
						query.append(key).append(":").append(map.get(key));
					}
				}
			}
		}
		String queryString = query.toString();
		LOGGER.info("Exiting getQuery :: query : " + queryString);
		return queryString;
	}

	
	/**
	 * Returns a File in the organization's temp folder named
	 * servicesFileAppender_fileName_millis.ext. For example, prefix P, name report and ext zip
	 * give P_report_<millis>.zip. The folder is created here, but the file itself is not.
	 */
	public static File getFile(String fileName, String ext,
			String organizationName) throws IOException {
		String servicesFileAppender = Util.getServicesProperties()
				.getProperty("servicesFileAppender");

		File orgTempDirectory;
		String filePath = com.taldetec.ionreporter.services.util.Util.getDataFolderPathForOrganization(organizationName)
				+ File.separator
				+ Constants.IRFileFolderNames.TEMP.getValue();
		
		LOGGER.info("filePath : " + filePath);

		orgTempDirectory = new File(filePath);

		if (!(orgTempDirectory).exists()) {
			LOGGER
					.info("Temp diretory for Organization does not exist so creating the same"
							+ organizationName
							+ " proposed path for temp "
							+ filePath);
			// mkdirs also creates missing parents. If it fails, an IOException with no message is
			// thrown and nothing is written.
			boolean operationDone = orgTempDirectory.mkdirs();
			if (!operationDone) {
				LOGGER
						.error("Could not create necessary directories CANNOT PROCEED ");
				throw new IOException();
			}
		}

		// The current time in milliseconds keeps repeated exports with the same name apart.
		fileName = servicesFileAppender + "_" + fileName
				+ "_"
				+ Calendar.getInstance().getTimeInMillis() + "."
				+ ext;

		LOGGER.info("fileName : " + fileName);

		File destTSV = new File(filePath, fileName);
		
		return destTSV;
	}
	
	/**
	 * Writes the column headers and data rows to the given TSV file
	 * 
	 * @param destTSV
	 * @param data
	 * @param displayColumns
	 * @param seperator
	 * @throws Exception 
	 */
	public static void exportTSV(File destTSV, Map<Object, StringBuffer> data,
			 String[] displayColumns, String seperator) throws Exception {
		
		LOGGER.debug("Exporting data size " + data.size());
		BufferedWriter bufferedWriter = null;

		try {
			bufferedWriter = new BufferedWriter(new FileWriter(destTSV));
			// Every column name is followed by the separator, including the last one, and two line
			// breaks then separate the header from the rows.
			if (null != displayColumns && displayColumns.length > 0) {
				for (String column : displayColumns) {
					column = column.concat(seperator);
					bufferedWriter.write(column);
				}
				bufferedWriter.newLine();
				bufferedWriter.newLine();
			}
			// Rows are written in the map's value order, one buffer per line; keys are never
			// written.
			if (data != null && !data.isEmpty()) {
				for (StringBuffer buffer : data.values()) {
					bufferedWriter.write(buffer.toString());
					bufferedWriter.newLine();
				}
			}
		} catch (Exception e) {
			LOGGER.error("error in export TSV function  "+e);
			e.printStackTrace();
			throw e;
		} finally {
			if (bufferedWriter != null) {
				bufferedWriter.close();
			}
		}
	}


	/**
	 * creates a log file listing each source file as found or not found
	 * 
	 * @param logFileName
	 * @param sourceFiles
	 * @param extension
	 * @param organizationName
	 * @throws Exception 
	 */
	public static File createLogFile(String logFileName,
			List<String> sourceFiles, String extension, String organizationName)
			throws Exception {
		// The log file is placed and named in the temp folder like the other export files.
		File logFile = ExportWebServicesUtil.getFile(logFileName, extension, organizationName);
		List<String> foundFiles = new ArrayList<String>();
		BufferedWriter bufferedWriter = null;

		try {
			bufferedWriter = new BufferedWriter(new FileWriter(logFile));

			// Each source path goes on its own line, followed by two tabs and the found or
			// notfound label from the services properties.
			if (null != sourceFiles && !sourceFiles.isEmpty()) {
				for (String sourceFile : sourceFiles) {
					File file = new File(sourceFile);
					if (file.exists()) {
						bufferedWriter.write(sourceFile);
						bufferedWriter.write("\t\t");
						bufferedWriter.write(Util.getServicesProperties()
								.getProperty("found"));
						bufferedWriter.newLine();
						foundFiles.add(sourceFile);
					} else {
						bufferedWriter.write(sourceFile);
						bufferedWriter.write("\t\t");
						bufferedWriter.write(Util.getServicesProperties()
								.getProperty("notfound"));
						bufferedWriter.newLine();
					}
				}
			}
		} catch (Exception e) {
			LOGGER.error("error creating log file"+e);
			e.printStackTrace();
			throw e;
		} finally {
			if (bufferedWriter != null) {
				bufferedWriter.close();
			}
		}
		//Keep only the existing files in sourceFiles
		if (null != sourceFiles) {
			// The caller's list is changed in place, so it must be mutable. This step runs only
			// after the log was written without error.
			sourceFiles.clear();
			sourceFiles.addAll(foundFiles);
		}
		return logFile;
	}

	/**
	 * used to create a zip file with all the files
	 * 
	 * @param zipFileName
	 * @param sourceFiles
	 * @throws Exception
	 */
	public static File zip(String zipFileName, List<String> sourceFiles,
			String extension, String organizationName) throws Exception {
		// Every path in sourceFiles is added without an existence check; createLogFile can filter
		// the list first.
		File zipFile = ExportWebServicesUtil.getFile(zipFileName, extension, organizationName);
		ZipOutputStream output = null;
		try {

			// Bytes go through a Store output stream with a BUFFER_SIZE buffer. Closing the zip
			// stream in finally writes the archive's end and closes the stream beneath it.
			output = new ZipOutputStream(new BufferedOutputStream(
					Store.createOutputStream(zipFile), BUFFER_SIZE));
			for (String file : sourceFiles) {
				zipFile(new File(file), output);
			}

		} finally {
			if (null != output) {
				output.close();
			}
		}
		return zipFile;
	}

	/**
	 * Zip each file
	 * 
	 * @param file
	 * @param output
	 * @throws IOException
	 */
	public static void zipFile(File file, ZipOutputStream output)
			throws IOException {
		// Entries are named by file name only, so two sources with the same name in different
		// folders give a duplicate entry name, which ZipOutputStream rejects with an exception.
		ZipEntry entry = new ZipEntry(file.getName());
		output.putNextEntry(entry);
		BufferedInputStream input = null;

		byte[] data = new byte[BUFFER_SIZE];
		try {
			input = new BufferedInputStream(Store.createInputStream(file));
			int count = 0;
			// read returns -1 at the end of the stream. A zero count writes nothing and the loop
			// continues.
			while ((count = input.read(data, 0, BUFFER_SIZE)) > -1) {
				output.write(data, 0, count);
			}
		} finally {
			if (input != null)
				input.close();
		}
	}

}
