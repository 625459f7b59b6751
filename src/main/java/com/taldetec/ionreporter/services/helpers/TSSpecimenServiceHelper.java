/*
 * Downloads a specimen's sequencing files over HTTP and registers them. processSpecimen first
 * fetches a "_rawlib.bam" file and checks its MD5 against the expected checksum in the supplied
 * map. Along the way it fetches the samples and report CSV files, whose key/value content becomes
 * a readset metadata properties file. It then writes a sample metadata properties file, hands both
 * files to SpecimenServiceHelper.importSample, and downloads each ".vcf" file and saves it as an
 * IRFile record. Every download goes through connectDownloadReturnChecksum, which sends the
 * Authorization header stored per thread by processSpecimen. Every target path passes through
 * resolveInSaveDir, and the finally block deletes downloaded files when the BAM is not registered.
 */
package com.taldetec.ionreporter.services.helpers;

import com.taldetec.ionreporter.mgc.services.exceptions.ErrorCodeException;
import com.taldetec.ionreporter.services.util.ServiceObjectToEntity;
import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ionreporter.ts.services.model.TSLinkedAccount;
import com.taldetec.ionreporter.ts.services.model.TSSpecimen;
import com.taldetec.ionreporter.ts.services.model.TSSpecimenMetaData;
import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.common.EConstant;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.IRFileDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserDAO;
import com.taldetec.ngs.mgc.entities.IRFile;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.lang.StringUtils;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service("tsSpecimenServiceHelper")
public class TSSpecimenServiceHelper {

	/**
	 * Performs the sample import that processSpecimen triggers once the BAM and both metadata
	 * files exist.
	 */
	@Autowired
	private SpecimenServiceHelper specimenServiceHelper;

	private static Logger logger = Logger
	.getLogger(TSSpecimenServiceHelper.class);

	@Autowired
	private UserDAO userDAO;

	/**
	 * Stores each checksum-verified VCF as an IRFile record under the requester's id.
	 */
	@Autowired
	private IRFileDAO<File> irFileDAO;

	/**
	 * Names of VCF keys recorded as failed by processVCF, read by failedVCFList and by the cleanup
	 * in processSpecimen; like vcfCount it lives on the bean instance, not per thread.
	 */
	private ArrayList<String> failedVCF;

	/**
	 * Number of ".vcf" keys attempted by the latest processVCF run; it stays 0 when processing
	 * stops before the VCF stage.
	 */
	private int vcfCount;

	/**
	 * The Authorization header of the linked account whose files this thread downloads, sent with
	 * each download.
	 */
	private final ThreadLocal<String> authorization = new ThreadLocal<String>();

	/**
	 * Downloads and registers the specimen's BAM and its VCF files in a new
	 * transaction; on failure the downloaded files are removed.
	 */
	@Transactional(readOnly = false, propagation = Propagation.REQUIRES_NEW)
	public boolean processSpecimen(
			TSSpecimen specimen,
			TSLinkedAccount linkedAccount,
			String source,
			String saveDir,
			Map<String, String> fileNameChecksumsMap,
			String fileUrl, String authorization) {
		logger.warn("Process :" + specimen.getName());
		// Must be set before any download, because connectDownloadReturnChecksum reads this
		// thread-local to build the request header.
		this.authorization.set(authorization);
		String sampleMetaDataFilePath = new String();
		// Reset on each call so the cleanup and the getters see only this specimen's VCF results.
		failedVCF = new ArrayList<String>();
		vcfCount = 0;
		boolean registerBAMSuccess = false;
		try {
			boolean isBAMDownloaded = false;
			String readSetBAMMetaFileNm = null;

			// processBAM also downloads the CSV files and writes the readset metadata file; it
			// returns that metadata file's path, or null when no "_rawlib.bam" key downloaded and
			// validated.
			readSetBAMMetaFileNm = processBAM(fileNameChecksumsMap,
					saveDir, specimen, fileUrl);
			isBAMDownloaded = (readSetBAMMetaFileNm != null);
			if (!isBAMDownloaded) {
				throw Util
				.getErrorCodeException(
						EConstant.TSSpecimenServiceErrorCodeException.BAM_NOT_FOUND_EXCEPTION_ERROR_CODE
						.getValue(), logger,
						new Exception());
			}
			// The sample metadata file records the specimen name, a fresh random setId and saveDir
			// as the upload directory.
			sampleMetaDataFilePath = uploadSampleMetaData(specimen, saveDir);
			// The import receives both metadata file paths and the user looked up from the current
			// requester's id.
			specimenServiceHelper
			.importSample(
					specimen.getName(),
					sampleMetaDataFilePath,
					readSetBAMMetaFileNm,
					userDAO.getUserById(Util.getRequestor().getId()),
					source, false);
			// Set before the VCF stage so that VCF failures, which processVCF logs and swallows,
			// never turn a registered BAM into a failed result.
			registerBAMSuccess = true;
			vcfCount = processVCF(specimen, saveDir, fileNameChecksumsMap,
					fileUrl);
		} catch (FileNotFoundException e) {
			logThis(e, "30014", specimen.getName());
		} catch (NoSuchAlgorithmException e) {
			logThis(
					e,
					EConstant.TSSpecimenServiceErrorCodeException.ALGORITHM_NOTFOUND_ERROR_CODE
					.getValue(),
					specimen.getName());
		} catch (GRDatabaseException e) {
			logThis(e, EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION
					.getValue(),
					specimen.getName());
		} catch (GREntityNotFoundException e) {
			logThis(e, EConstant.GenericCodeExcpetion.GRENTITY_NOTFOUND
					.getValue(),
					specimen.getName());
		} catch (UnknownHostException e) {
			logThis(
					e,
					EConstant.TSSpecimenServiceErrorCodeException.UNKNOWNHOST_EXCEPTION_ERROR_CODE
					.getValue(),
					specimen.getName());
		} catch (ConnectTimeoutException e) {
			logThis(
					e,
					EConstant.TSSpecimenServiceErrorCodeException.CONNECTTIMEOUT_EXCEPTION_ERROR_CODE
					.getValue(),
					specimen.getName());
		} catch (ClientProtocolException e) {
			logThis(
					e,
					EConstant.TSSpecimenServiceErrorCodeException.CLIENTPROTOCOL_EXCEPTION_ERROR_CODE
					.getValue(),
					specimen.getName());
		} catch (IOException e) {
			logThis(e, "30012", specimen.getName());
		} catch (ErrorCodeException e) {
			// The exception carries its own error code, which is logged with the message looked up
			// for it.
			logThis(e, e.getErrorCode().getErrorCode(), specimen.getName());
		} catch (Exception e) {
			// Anything else, including runtime errors, is logged with the specimen name only; the
			// result depends on whether registration had already completed.
			logger.error(specimen.getName() + " : " + e.getMessage(), e);
		} finally {
			// Cleanup runs only when registration did not complete. If more VCFs were counted than
			// failed, only the ".bam" files in saveDir are deleted; otherwise the whole saveDir
			// and its contents go. For example, vcfCount 0 and no failures gives 0 > 0 false, so
			// the directory is removed.
			if (registerBAMSuccess != true && null != saveDir) {
				if (vcfCount > failedVCF.size()) {
					File[] bamFiles = new File(saveDir)
					.listFiles(new FilenameFilter() {
						public boolean accept(File dir, String name) {
							return name.toLowerCase().endsWith(".bam");
						}
					});
					if (bamFiles.length > 0) {
						removeFiles(bamFiles);
					}
				} else {
					removeDirectory(new File(saveDir));
				}
			}
		}
		return registerBAMSuccess;
	}

	/**
	 * Logs the error code, the specimen name and the message Util.getMessage returns for that
	 * code, together with the stack trace.
	 */
	private void logThis(Exception e, String errCode, String specimenName) {
		logger.error(String.format(" %s %s %s ", errCode, specimenName,
				Util.getMessage(errCode, null, null)), e);
	}

	/**
	 * Same as the six-argument form, with the message looked up from the error code.
	 */
	private void logThis(Exception e, String errCode, String specimenName,
			String fileType, String fileName) {
		logThis(e, errCode, specimenName, fileType, fileName, Util.getMessage(
				errCode, null, null));
	}

	/**
	 * Callers pass an empty error code with an explicit message when the failure has no code of
	 * its own.
	 */
	private void logThis(Exception e, String errCode, String specimenName,
			String fileType, String fileName, String message) {
		logger.error(String.format(" %s %s %s Type : %s File : %s ", errCode,
				specimenName, message, fileType, fileName), e);
	}

	/**
	 * Tries each "_rawlib.bam" key in the map's iteration order and returns on the first one that
	 * downloads with a matching checksum. A failed candidate is logged and the loop moves on, so
	 * the result is null only when no such key exists or every one failed.
	 */
	private String processBAM(Map<String, String> fileNameChecksumsMap,
			String saveDir, TSSpecimen specimen, String fileUrl)
	throws NoSuchAlgorithmException, IOException {
		String readSetMFName = null;
		for (String fileName : fileNameChecksumsMap.keySet()) {
			// Download bamfile from the list
			try {
				if (fileName.endsWith("_rawlib.bam")) {
					readSetMFName = getBAM(fileUrl, saveDir,
							fileNameChecksumsMap, fileName);
					if (readSetMFName == null) {
						// A null result is turned into an exception so it is logged like other
						// failures before the next candidate is tried.
						throw new Exception();
					} else {
						return readSetMFName;
					}
				}

			} catch (ErrorCodeException e) {
				logThis(e, e.getErrorCode().getErrorCode(),
						specimen.getName(), "RawLib BAM",
						fileName);
			} catch (Exception e) {
				logThis(e, "", specimen.getName(), "RawLib BAM",
						fileName, "Unable to download");
			}
		}
		return readSetMFName;
	}

	/**
	 * Downloads every ".vcf" key, counting each attempt whether or not it succeeds. Each failure
	 * is logged and skipped, so one bad VCF neither stops the rest nor reaches processSpecimen.
	 */
	private int processVCF(TSSpecimen specimen, String saveDir,
			Map<String, String> fileNameChecksumsMap, String fileUrl) {
		int vcfCount = 0;
		for (String fileName : fileNameChecksumsMap.keySet()) {
			if (fileName.endsWith(".vcf")) {
				try {
					// Counted before the download so the total includes failures; with three VCF
					// keys of which one fails, the result is still 3.
					vcfCount++;
					boolean isVCFDownloaded = getVCF(
							fileUrl + fileName, saveDir, specimen,
							fileNameChecksumsMap.get(fileName));
					if (!isVCFDownloaded) {
						failedVCF.add(fileName);
						throw new Exception();
					}
				} catch (ErrorCodeException e) {
					logThis(e, e.getErrorCode().getErrorCode(),
							specimen.getName(), "VCF", fileName);
				} catch (Exception e) {
					logThis(e, "", specimen.getName(), "VCF", fileName,
							"Unable to download");
				}
			}
		}
		return vcfCount;
	}

	/**
	 * Reflects the latest processSpecimen run on this bean.
	 */
	public int getVCFCount() {
		return vcfCount;
	}

	public ArrayList<String> failedVCFList() {
		return failedVCF;
	}

	/**
	 * Download ReadSet BAM
	 * 
	 * @throws IOException
	 * @throws NoSuchAlgorithmException
	 */
	private String getBAM(String url, String saveDir,
			Map<String, String> filenameChecksumMap, String fileName)
	throws NoSuchAlgorithmException, IOException {
		// The download URL is the base URL with the map key appended, and the same key serves as
		// the local file name inside saveDir.
		URL fileUrl = new URL(url + fileName);
		String existingChecksum = filenameChecksumMap.get(fileName);
		String readsetFilePath = null;

		String downloadFilePath = resolveInSaveDir(saveDir, fileName);
		String downloadedChecksum = connectDownloadReturnChecksum(
				downloadFilePath, fileUrl);

		// Only a matching MD5 leads to the metadata step; a mismatch throws the checksum error
		// code and leaves the downloaded file on disk for the caller's cleanup.
		if (checksumValidation(existingChecksum, downloadedChecksum)) {
			String filePath = saveDir + File.separator + fileName;
			// The readset metadata file is named from the BAM key, so "x_rawlib.bam" gives
			// "r.x_rawlib.bam.metadata.properties".
			String metaDataFileName = "r." + fileName + ".metadata.properties";
			readsetFilePath = resolveInSaveDir(saveDir, metaDataFileName);
			// Passing the base URL lets the CSV downloads resolve against the same location as the
			// BAM.
			uploadReadsetMetaData(readsetFilePath, filePath, saveDir,
					filenameChecksumMap, url);
		} else {
			throw Util
			.getErrorCodeException(
					EConstant.TSSpecimenServiceErrorCodeException.CHECKSUM_EXCEPTION_ERROR_CODE
					.getValue(), logger,
					new Exception());
		}

		return readsetFilePath;
	}

	/**
	 * Download VCF File
	 * 
	 * @throws NoSuchAlgorithmException
	 * @throws IOException
	 */
	private boolean getVCF(String fileURL, String saveDir, TSSpecimen specimen,
			String existingChecksum) throws NoSuchAlgorithmException,
			IOException {
		boolean isVCFDownloaded = false;
		URL url = new URL(fileURL);
		// The local name puts the specimen name before the text after the last File.separator in
		// the URL; with separator "/", specimen "S1" and a URL ending in "/calls.vcf", the file is
		// saved as "S1_calls.vcf".
		String vcfFileName = specimen.getName()
				+ "_"
				+ fileURL.substring(fileURL.lastIndexOf(File.separator) + 1);
		String downloadFilePath = resolveInSaveDir(saveDir, vcfFileName);
		String downloadedChecksum = connectDownloadReturnChecksum(
				downloadFilePath, url);

		// A verified VCF becomes an IRFile entity saved under the requester's id; database errors
		// are rethrown as an error-code exception.
		if (checksumValidation(existingChecksum, downloadedChecksum)) {
			try {
				IRFile irFile = ServiceObjectToEntity
				.specimenReadSetObjectToIRFileObject(downloadFilePath);
				irFileDAO.saveOrUpdateIRFile(irFile, Util.getRequestor()
						.getId());
				isVCFDownloaded = true;
			} catch (GRDatabaseException | GREntityNotFoundException e) {
				throw Util.getErrorCodeException("30005", logger, e);
			}
		} else {
			// On a checksum mismatch the method throws rather than returning false.
			throw Util
			.getErrorCodeException(
					EConstant.TSSpecimenServiceErrorCodeException.CHECKSUM_EXCEPTION_ERROR_CODE
					.getValue(), logger,
					new Exception());
		}
		return isVCFDownloaded;
	}

	/**
	 * Parse and Process CSV File
	 * 
	 * @throws IOException
	 * @throws NoSuchAlgorithmException
	 */
	private TSSpecimenMetaData processCsv(Map<String, String> checksumFiles,
			String saveDir, String fileUrl) throws IOException,
			NoSuchAlgorithmException {
		// Process Samples.csv
		TSSpecimenMetaData tsSpecimenMetaDataSamples = new TSSpecimenMetaData();
		// Each CSV is optional: it is fetched only when the checksum map lists it, and a missing,
		// failed or mismatched download leaves that part of the metadata empty.
		String samplesCsv = Constants.TSSpecimenService.FILE_NAME_SAMPLES_CSV
		.getValue();
		if (checksumFiles.containsKey(samplesCsv)) {
			boolean isDownloaded = getCsv(fileUrl + samplesCsv, saveDir,
					checksumFiles.get(samplesCsv));
			if (isDownloaded) {
				String filePath = saveDir + File.separator + samplesCsv;
				tsSpecimenMetaDataSamples = getMetaDataFromSampleCsv(filePath);
			}
		}

		// Process report.csv
		TSSpecimenMetaData metaDataFromReportCsv = new TSSpecimenMetaData();
		String reportCsv = Constants.TSSpecimenService.FILE_NAME_REPORT_CSV
		.getValue();
		if (checksumFiles.containsKey(reportCsv)) {
			boolean isDownloaded = getCsv(fileUrl + reportCsv, saveDir,
					checksumFiles.get(reportCsv));
			if (isDownloaded) {
				String filePath = saveDir + File.separator + reportCsv;
				metaDataFromReportCsv = getMetaDataFromReportCsv(filePath);
			}
		}
		// Combine both Meta Data from Samples.csv and report.csv
		TSSpecimenMetaData combinedMetaData = new TSSpecimenMetaData();
		// Samples.csv entries go in first and report.csv entries after them.
		combinedMetaData.putAll(tsSpecimenMetaDataSamples);
		combinedMetaData.putAll(metaDataFromReportCsv);
		return combinedMetaData;
	}

	/**
	 * Download the csv which can be Samples.csv and report.csv
	 * 
	 */
	private boolean getCsv(String fileURL, String saveDir,
			String existingChecksum) throws IOException,
			NoSuchAlgorithmException {
		URL url = new URL(fileURL);
		boolean csvDownload = false;
		String fileName = "";
		try {
			// The local name is the URL text after the last File.separator, written directly into
			// saveDir.
			fileName = fileURL.substring(fileURL.lastIndexOf(File.separator) + 1);
			String downloadFilePath = resolveInSaveDir(saveDir, fileName);
			String downloadedChecksum = connectDownloadReturnChecksum(
					downloadFilePath, url);
			if (checksumValidation(existingChecksum, downloadedChecksum)) {
				csvDownload = true;
			} else {
				logger.warn(fileName + " Checksum Exception occured.");
			}
		} catch (Exception e) {
			logThis(e, "", "", "csv", fileName, "Download Failed. ");
		}
		return csvDownload;
	}

	/**
	 * Process Samples.csv and Store the META DATA inside TSSpecimenMetaData
	 * 
	 * @param filePath
	 * @return TSSpecimenMetaData more info on
	 *         {@link com.taldetec.ionreporter.ts.services.model.TSSpecimenMetaData}
	 */
	private TSSpecimenMetaData getMetaDataFromSampleCsv(String filePath) {
		TSSpecimenMetaData tsSpecimenMetaData = new TSSpecimenMetaData();
		BufferedReader br = null;
		Map<Integer, String> samplesKeysMap = new HashMap<Integer, String>();
		ArrayList<String> valuesArray = new ArrayList<String>();
		try {
			br = new BufferedReader(new FileReader(filePath));
			String line = null;
			String[] splitString = null;
			int mapIndex = 0;
			int commaCount = 0;
			// The first line is the header: quotes are stripped and each comma-separated field
			// becomes a key at the next index, starting from 0.
			if ((line = br.readLine()) != null) {
				line = line.replaceAll("\"", "");
				splitString = line.split(",");
				// Read Keys
				for (String s : splitString) {
					samplesKeysMap.put(mapIndex++, s);
				}
				// Read Values
				while ((line = br.readLine()) != null) {
					try {
						line = line.replaceAll("\"", "");
						// A line with exactly one comma is treated as an extra key/value pair: its
						// first field becomes a key at the next index and its second field the
						// next value. Any other line adds all its fields as values, in order.
						commaCount = StringUtils.countMatches(line, ",");
						splitString = line.split(",");
						if (commaCount != 1) {
							for (String s : splitString) {
								valuesArray.add(s);
							}
						} else {
							// For a line such as "Notes," split drops the trailing empty field, so
							// the key is added here but the next line throws and only a warning is
							// logged.
							samplesKeysMap.put(mapIndex++, splitString[0]);
							valuesArray.add(splitString[1]);
						}
					} catch (Exception e) {
						logger.warn("Error reading line :: " + line);
					}
				}

			} else {
				logger.error("Samples.CSV File is Empty");
			}
			// Keys and values are paired by position for every key that has a value. For example,
			// header "A,B,C" with row "1,2,3" gives mapIndex 3, so j runs 0..2 and stores A=1, B=2
			// and C=3.
			for (int j = 0; j < mapIndex && j < valuesArray.size(); j++) {
				tsSpecimenMetaData.put(samplesKeysMap.get(j),
						valuesArray.get(j));
			}
		} catch (MalformedURLException e) {
			logger.error("Malformed Url at getMetaDataFromSampleCsv");
		} catch (IOException e) {
			logger.error("IOexception in getMetaDataFromSampleCsv");
		} finally {
			try {
				if (br != null) {
					br.close();
				}
			} catch (Exception e) {
			}
		}
		return tsSpecimenMetaData;
	}

	/**
	 * Process report.csv and Retrieve the META DATA inside TSSpecimenMetaData
	 * 
	 * @param filePath
	 * @return TSSpecimenMetaData more info on
	 *         {@link com.taldetec.ionreporter.ts.services.model.TSSpecimenMetaData}
	 */
	private TSSpecimenMetaData getMetaDataFromReportCsv(String filePath) {
		BufferedReader br = null;
		TSSpecimenMetaData tsSpecimenMetaData = new TSSpecimenMetaData();
		try {
			br = new BufferedReader(new FileReader(filePath));
			String line = null;
			String[] splitString = null;
			// Each line is read as a key/value pair after stripping quotes: the first field is the
			// key, the second the value, and any further fields are ignored.
			while ((line = br.readLine()) != null) {
				try {
					line = line.replaceAll("\"", "");
					splitString = line.split(",");
					// Lines with fewer than two fields are skipped, such as blank lines or "Key,"
					// where split drops the trailing empty field.
					if (splitString.length > 1) {
						tsSpecimenMetaData.put(splitString[0], splitString[1]);
					}
				} catch (Exception e) {
					logger.warn("Error in reading line :" + line);
				}
			}
		} catch (MalformedURLException e) {
			logger.error("Malformed Url at getMetaDataFromReportCsv");
		} catch (IOException e) {
			logger.error("IOexception in getMetaDataFromReportCsv or the File Doesn't Exist");
		} finally {
			try {
				if (br != null) {
					br.close();
				}
			} catch (Exception e) {
			}
		}
		return tsSpecimenMetaData;
	}

	/**
	 * Reads the file from URL and writes it into the download file
	 * 
	 * @param downloadFilePath
	 * @param url
	 * @return checksum of downloaded file
	 * @throws FileNotFoundException
	 * @throws NoSuchAlgorithmException
	 * @throws UnknownHostException
	 * @throws HttpResponseException
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws ConnectTimeoutException
	 */
	private String connectDownloadReturnChecksum(String downloadFilePath,
			URL url) throws FileNotFoundException, NoSuchAlgorithmException,
			UnknownHostException, HttpResponseException,
			ClientProtocolException, ConnectTimeoutException, IOException {
		MessageDigest digest = null;
		InputStream in = null;
		FileOutputStream out = null;
		try {
			HttpURLConnection httpurlconn = (HttpURLConnection) url
			.openConnection();
			// The header value comes from the thread-local set by processSpecimen; on a thread
			// where it was never set, get() returns null.
			httpurlconn.setRequestProperty("Authorization", authorization.get());
			int respCode = httpurlconn.getResponseCode();
			// Only HTTP 200 counts as success; every other status ends in the connection-failure
			// error code before any file is created.
			if (respCode!=200) {
				logger.error(" Download Failed : Unable to Connect to the URL");
				throw Util
				.getErrorCodeException(
						EConstant.TSSpecimenServiceErrorCodeException.CONNECTIONFAIL_EXCEPTION_ERROR_CODE
						.getValue(),
						logger,
						new Exception(
						" Download Failed : Unable to Connect to the URL"));
			}

			in = new BufferedInputStream(httpurlconn.getInputStream());
			out = new FileOutputStream(downloadFilePath);

			int bytesRead = -1;
			byte[] buffer = new byte[1024];
			digest = java.security.MessageDigest.getInstance("md5");

			// Each chunk is written to the file and fed to the MD5 digest in the same pass, so the
			// checksum covers exactly the bytes saved.
			while ((bytesRead = in.read(buffer)) != -1) {
				out.write(buffer, 0, bytesRead);
				digest.update(buffer, 0, bytesRead);
			}
		} finally {
			// Streams are closed even when the download fails, and errors from close are ignored.
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
			}
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
			}
		}
		// Hex.encodeHexString yields lowercase hex, 32 characters for MD5, so expected checksums
		// must use the same form to compare equal.
		return new String(Hex.encodeHexString(digest.digest()));
	}

	/**
	 * Validate the actual checksum with the expected checksum
	 * 
	 * @param expectedChecksum
	 * @param actualChecksum
	 * @return
	 */
	private boolean checksumValidation(String expectedChecksum,
			String actualChecksum) {
		// Exact, case-sensitive string comparison; a null expected checksum throws
		// NullPointerException instead of returning false.
		return expectedChecksum.equals(actualChecksum);
	}

	/**
	 * Generate Properties file for samplesMetaDataFile
	 * 
	 * @param specimen
	 * @param sampleUploadDirectory
	 * @return StringBuffer
	 */
	private StringBuffer writeSampleMetaDataProp(TSSpecimen specimen,
			String sampleUploadDirectory) {
		StringBuffer sb = new StringBuffer();
		sb.append("Sample.Name=" + specimen.getName() + "\n");
		// setId gets a new random UUID on every call, so two imports of the same specimen get
		// different ids; the last property has no trailing newline.
		sb.append("setId=" + UUID.randomUUID().toString() + "\n");
		sb.append("sample.upload.directory=" + sampleUploadDirectory);
		return sb;
	}

	/**
	 * Generate properties for ReadSetMetaData file
	 * 
	 * @param specimen
	 * @param filePath
	 *            (bam file with extension)
	 * @return StringBuffer
	 */
	private StringBuffer generateProperties(TSSpecimen specimen, String filePath) {
		StringBuffer propertiesSb = new StringBuffer();

		// Add set of metadata to Properties Object
		propertiesSb.append(checkValue(
				Constants.ReadsetMetaFileKeys.FILE_PATH.getValue(), filePath));
		propertiesSb.append(checkValue(
				Constants.ReadsetMetaFileKeys.CHIP_TYPE.getValue(),
				specimen.getSpecimenMetaData().get("Chip")));
		propertiesSb.append(checkValue(
				Constants.ReadsetMetaFileKeys.BARCODE.getValue(), specimen
				.getSpecimenMetaData().get("Barcode ID")));
		propertiesSb.append(checkValue(
				Constants.ReadsetMetaFileKeys.SEQUENCE_KIT_NAME.getValue(),
				specimen.getSpecimenMetaData().get("Sequencing Kit")));
		propertiesSb.append(checkValue(
				Constants.ReadsetMetaFileKeys.TORRENT_SUITE_VERSION.getValue(),
				specimen.getSpecimenMetaData().get("ts_dx_version")));
		propertiesSb.append(checkValue(
				Constants.ReadsetMetaFileKeys.PLAN_NAME.getValue(),
				specimen.getSpecimenMetaData().get("Planned Run Name")));
		propertiesSb.append(checkValue(
				Constants.ReadsetMetaFileKeys.FLOW_ORDER.getValue(), specimen
				.getSpecimenMetaData().get("Flow")));

		// Format is chosen from the path suffix; a path ending in neither ".bam" nor ".vcf" gets
		// no format line.
		if (filePath.endsWith(".bam")) {
			propertiesSb.append(Constants.ReadsetMetaFileKeys.FORMAT + "="
					+ "bam");
		} else if (filePath.endsWith(".vcf")) {
			propertiesSb.append(Constants.ReadsetMetaFileKeys.FORMAT + "="
					+ "vcf");
		}
		return propertiesSb;
	}

	/**
	 * Returns a "key=value" line, or an empty string for a null or empty value
	 * 
	 * @param key
	 * @param value
	 * @return
	 */
	private String checkValue(String key, String value) {
		// For example, checkValue("k", "v") gives "k=v\n", while a null value gives an empty
		// string so the key is left out.
		return (value != null && !value.isEmpty()) ? String.format(
				"%s=%s\n", key, value) : "";
	}

	/**
	 * Generates the sample meta data properties file and returns the file path
	 * 
	 * @param specimen
	 * @param saveDir
	 * @return sampleMetaDataFilePath
	 * @throws IOException
	 */
	private String uploadSampleMetaData(TSSpecimen specimen, String saveDir)
	throws IOException {
		String sampleName = specimen.getName();
		// For specimen "S1" the file is "s.S1.metadata.properties" in saveDir, alongside the "r."
		// readset file.
		String samplemetaDataFileName = "s." + sampleName
		+ ".metadata.properties";
		String sampleMetaDataFilePath = resolveInSaveDir(saveDir,
				samplemetaDataFileName);
		BufferedWriter samplemetaData = null;
		try {
			samplemetaData = new BufferedWriter(new FileWriter(
					sampleMetaDataFilePath));
			StringBuffer sb = writeSampleMetaDataProp(specimen, saveDir);
			samplemetaData.write(sb.toString());
			samplemetaData.close();
		} finally {
			try {
				if (samplemetaData != null) {
					samplemetaData.close();
				}
			} catch (IOException e) {
				logger.error(e.getMessage(), e);
			}
		}
		return sampleMetaDataFilePath;
	}

	/**
	 * Generates the readset meta data properties file at readsetFilePath
	 * 
	 * @param readsetFilePath
	 * @param filePath
	 * @param saveDir
	 * @param checksumFiles
	 * @param url
	 * @throws IOException
	 * @throws NoSuchAlgorithmException
	 */
	private void uploadReadsetMetaData(String readsetFilePath, String filePath,
			String saveDir, Map<String, String> checksumFiles, String url)
	throws IOException, NoSuchAlgorithmException {
		BufferedWriter rmetaDataBw = null;
		try {
			// The CSV files are downloaded here, at readset time, and their merged metadata is
			// wrapped in a new TSSpecimen so generateProperties can read it.
			TSSpecimenMetaData csvMetaData = processCsv(checksumFiles, saveDir,
					url);
			TSSpecimen tsSpecimen = new TSSpecimen();
			tsSpecimen.setSpecimenMetaData(csvMetaData);
			StringBuffer properties = generateProperties(tsSpecimen, filePath);
			// The file is opened only after the properties are built, so a CSV failure that throws
			// leaves no partial file.
			rmetaDataBw = new BufferedWriter(new FileWriter(readsetFilePath));
			rmetaDataBw.write(properties.toString());
		} finally {
			try {
				if (rmetaDataBw != null)
					rmetaDataBw.close();
			} catch (IOException e) {
				logger.error(e.getMessage(), e);
			}
		}
	}

	/**
	 * Joins the file name onto saveDir and checks that the result stays
	 * inside saveDir
	 */
	private String resolveInSaveDir(String saveDir, String fileName)
	throws IOException {
		// Both sides are canonicalised so that "..", "." and symbolic links are resolved before
		// the check. A name such as "../x" resolves outside saveDir and "." resolves to saveDir
		// itself, and both throw IOException. Path.startsWith compares whole name elements, so a
		// sibling like "/data2/x" does not count as inside "/data".
		String path = saveDir + File.separator + fileName;
		File base = new File(saveDir + File.separator).getCanonicalFile();
		File target = new File(path).getCanonicalFile();
		if (target.equals(base) || !target.toPath().startsWith(base.toPath())) {
			throw new IOException("File name outside of download directory: "
					+ fileName);
		}
		// The joined, non-canonical path is returned, so callers write to the path they named.
		return path;
	}

	/**
	 * Remove all the files inside the directory and the directory itself
	 * 
	 * @param dir
	 */
	private void removeDirectory(File dir) {
		// File.delete only removes an empty directory, so its contents go first.
		removeFiles(dir.listFiles());
		dir.delete();
	}

	private void removeFiles(File[] files) {
		// listFiles() returns null for a missing or unreadable directory
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				// Subdirectories are emptied recursively before their own delete, which only
				// succeeds on an empty directory.
				removeFiles(file.listFiles());
			}
			// Delete results are not checked, so files that cannot be removed stay in place
			// without any log entry.
			file.delete();
		}
	}
}
