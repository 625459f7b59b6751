/*
 * Resolves, reads and removes files that were uploaded to or are referenced by the reporter.
 * Download requests go through getFilePathForDownload, which either uses the file id as a
 * filesystem path or looks the file up in the IR file or reference file tables, and zips factory
 * fusion panels together with their design bed file. readFile then opens that path through data
 * path or local storage, while readFileWithOffset returns a character slice of it. Two polling
 * methods re-read an IR file record every half second until its status reaches a wanted value or a
 * count limit is hit. The delete methods remove the file on disk, and delete also marks the record
 * invalid and updates organization data usage.
 */
package com.taldetec.ionreporter.services.helpers;

import com.taldetec.ionreporter.common.services.model.FileValidationStatus;
import com.taldetec.ionreporter.services.impl.TransactionalBean;
import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ngs.common.EConstant;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.IRFileDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.ReferenceFileDAO;
import com.taldetec.ngs.ezstorage.EZSConfig;
import com.taldetec.ngs.ezstorage.EasyStorage;
import com.taldetec.ngs.ezstorage.passthrough.LocalStorage;
import com.taldetec.ngs.mgc.entities.IRFile;
import com.taldetec.ngs.mgc.entities.User;
import com.taldetec.ngs.ver.entities.ReferenceFile;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.FusionPanelFile;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.HotspotRegionFile;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.TargetRegionFile;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Component("fileTransferServiceHelper")
public class FileTransferServiceHelper {

    @Autowired
    private OrganizationServiceHelper organizationServiceHelper;
    @Autowired
    private UserDAO userDAO;
    @Autowired
    private IRFileDAO irFileDAO;
    /**
     * Used only by the two polling methods to re-read IR file records on each attempt.
     */
    @Autowired
    private TransactionalBean transactionalBean;
    @Autowired
    private ReferenceFileDAO referenceFileDAO;

    private static final Logger LOGGER = Logger.getLogger(FileTransferServiceHelper.class);

    /**
     * Runs in its own new transaction, so the status save commits or rolls back apart from any
     * caller's transaction. Every failure is logged and swallowed, and the same record object is
     * returned either way.
     */
    @Transactional(readOnly = false, propagation = Propagation.REQUIRES_NEW)
    public IRFile delete(IRFile irFile, String userId) {
        String filePath = irFile.getFilePathWithFileName();
        File physicalFile = new File(filePath);
        LOGGER.info("About to delete uploaded invalid file : " + filePath);
        // When the file is already gone, the database is not touched and the record keeps its
        // previous status.
        if (physicalFile.exists()) {
            try {
                // deleteIfExists still tolerates the file vanishing between the exists check and
                // this call.
                Files.deleteIfExists(Paths.get(filePath));
                LOGGER.info("File deleted");
                irFile.setStatus(FileValidationStatus.INVALID.toString());
                // this will update database status as well as update the organization data usage
                irFileDAO.saveOrUpdateIRFile(irFile, userId);
                User user = userDAO.getUserById(userId);
                // Usage changes by the record's length, with the flag passed as true. This runs
                // after the status save, so if the user lookup fails the INVALID status is already
                // saved but usage is left unchanged.
                organizationServiceHelper.setOrganizationDataUsage(user, irFile.getLength(), true);
            } catch (IOException | GREntityNotFoundException | GRDatabaseException e) {
                LOGGER.error("File could not be deleted : " + e.getMessage());
            }
        } else {
            LOGGER.warn("Could not delete uploaded file because it was not found at location : " + filePath);
        }
        return irFile;
    }

    /**
     * Opens the resolved file as a stream that the caller owns and must close. Lookup failures
     * come from getFilePathForDownload as its error codes, and an IOException on open becomes
     * error 30012.
     */
    public InputStream readFile(com.taldetec.ionreporter.common.services.model.File sourceFile) {
        LOGGER.info("Entering in readFile with param sourceFile");
        EasyStorage storage = null;
        // getting Filepath to download from source file object.
        String filePath = getFilePathForDownload(sourceFile);
        // creating file object file path obtained above.
        File file = new File(filePath);

        // Checking whether file is on data path storage or LOCAL Storage.
        if (Util.isDataPath(file.getPath())) {
            filePath = file.getAbsolutePath();
            // The storage config is read on each call that hits a data path file.
            EZSConfig config = EZSConfig.fromFile();
            // from data path storage.
            storage = Util.getEasyStorage(config, filePath);
        } else {
            // from LOCAL Storage.
            storage = new LocalStorage("");
        }

        // Recomputed after both branches, so local storage also receives an absolute path.
        filePath = new File(filePath).getAbsolutePath();
        LOGGER.info("filePath " + filePath);

        InputStream input = null;
        try {
            input = storage.openFile(new java.io.File(filePath));
        }
        catch (IOException e) {
            LOGGER.error("Could not read file at :" + filePath + " because " + e.getMessage());
            throw Util.getErrorCodeException("30012", LOGGER, e);
        }
        LOGGER.warn("Exiting in readFile with param sourceFile");
        return input;
    }

    /**
     * Unlike readFile, this opens the path directly with FileInputStream and does not choose a
     * storage backend. The slice is built in memory and re-encoded with the platform default
     * charset, so the returned byte count can differ from the number of characters read.
     */
    public InputStream readFileWithOffset(com.taldetec.ionreporter.common.services.model.File sourceFile, long offSet,
            long length) {
        InputStream input = null;
        try {
            String filePath = getFilePathForDownload(sourceFile);
            LOGGER.info("filePath " + filePath);
            // getStringFromInputStream closes this stream. A missing file throws
            // FileNotFoundException, which is an IOException and so maps to 30004.
            String content = getStringFromInputStream(new FileInputStream(filePath), offSet, length);
            input = new ByteArrayInputStream(content.getBytes());
            LOGGER.info("content:" + content);
            return input;
        }
        catch (IOException e) {
            throw Util.getErrorCodeException("30004", LOGGER, e);
        }

    }

    /**
     * To read a file between starting and ending position.
     *
     * @param inputStream the InputStream Object.
     * @param offSet the starting position.
     * @param length the continiutum length.
     * @return the String read from offSet.
     */
    public static String getStringFromInputStream(InputStream inputStream, long offSet, long length) {

        BufferedReader bufferedReader = null;
        // The buffer size treats length as an inclusive end position, and the second loop also
        // stops once i reaches length. For example, offSet 10 and length 19 give size 10 and read
        // characters 10 to 19. offSet 0 and length 5 give size 6, but the loop stops at i == 5, so
        // five characters are read.
        long size = length - offSet + 1;
        // size must not be negative, so length must be at least offSet - 1. length 0 with offSet 0
        // gives a one-slot buffer and an empty result.
        char[] charsArray = new char[(int) size];
        int i = 0;

        try {
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            // Skipping counts decoded characters, not bytes. Hitting end of stream here only stops
            // the skip, and the next read then returns -1 at once, giving an empty string.
            for (i = 0; i < offSet; i++) {
                int skippedChar = bufferedReader.read();
                if (skippedChar == -1) {
                    break;
                }
            }
            // Reading stops at end of stream, so a short file yields fewer characters than
            // requested.
            for (i = 0; i != length && i < size; i++) {
                int nextChar = bufferedReader.read();
                if (nextChar == -1) {
                    break;
                }
                charsArray[i] = (char) nextChar;
            }
        } catch (IOException e) {
            throw Util.getErrorCodeException("30006", LOGGER, e);
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    throw Util.getErrorCodeException("30006", LOGGER, e);
                }
            }
        }
        // i holds the number of characters actually stored, so unfilled buffer slots are dropped.
        return new String(charsArray, 0, i);
    }

    /**
     * Method to get the file path to download, either from the database or from the File object
     *
     * @param sourceFile
     * @return the file path.
     */
    private String getFilePathForDownload(com.taldetec.ionreporter.common.services.model.File sourceFile) {
        LOGGER.info("Entering in getFilePathForDownload with param sourceFile");
        // The id doubles as a path. A bare name such as "5f3a" that is not an existing file is
        // looked up in the database. Anything with a parent directory, such as "/data/x.bam", is
        // used directly, even if it does not exist.
        String filePath = "";
        // checking whether path is available or not in sourcefile object.
        File file = new File(sourceFile.getId());
        // fetching from database.
        if (!file.exists() && file.getParent() == null) {

            LOGGER.info("Fetching file from IRFile Table " + filePath);
            try {
                LOGGER.info("Passing the sourceFile Object to pollStatusFileUpload() method with id :: " + sourceFile.getId());
                //get Filepath for Target Region or Hotspot Region File.
                if (sourceFile instanceof TargetRegionFile || sourceFile instanceof HotspotRegionFile) {
                    LOGGER.info("Download source file is of type TargetRegionFile or  HotspotRegionFile");
                    // Target and hotspot region files are served from the reference file's stored
                    // path as is.
                    ReferenceFile referenceFile = referenceFileDAO.getReferenceFileById(sourceFile.getId());
                    filePath = referenceFile.getFilePath();

                } else if (sourceFile instanceof FusionPanelFile) {
                    ReferenceFile referenceFile = referenceFileDAO.getReferenceFileById(sourceFile.getId());
                    // A custom panel is served from the IR file it was uploaded as. A factory
                    // panel is served as a zip built beside it.
                    if (!referenceFile.getFactoryProvided()) {
                        IRFile irFile = irFileDAO.getIRFileById(referenceFile.getIrFileId());
                        filePath = irFile.getFilePathWithFileName();
                        LOGGER.info("Filepath of custom fusion panel file to download is  :" + filePath);
                    } else {
                        LOGGER.info("Creating zip file for factory provided Fusion Panel");
                        List<String> sourceFiles = new ArrayList<String>();
                        filePath = referenceFile.getFilePath();
                        String fileName = new File(filePath).getName(); // Extracting file name
                        //Removing extension from file name
                        String fileNameWithoutExt = fileName.replaceFirst("[.][^.]+$", "");
                        sourceFiles.add(filePath);
                        String panelName = referenceFile.getPanelName();
                        // The panel name is preferred for the zip name. The bare file name is used
                        // only when no panel name is stored.
                        String zipFileName = panelName;
                        if (zipFileName == null) {
                            zipFileName = fileNameWithoutExt;
                        }
                        File fusionPanelParentFile = (new File(filePath)).getParentFile();
                        // The zip is placed in the same directory as the panel file.
                        File zipFile = new File(fusionPanelParentFile.getAbsolutePath(), zipFileName + ".zip");
                        LOGGER.info("Path of Zip File of factory provided fusion panel is :" + zipFile.getAbsolutePath());

                        //Looking for the design bed file next to the fusion panel file
                        for (File extractedFile : fusionPanelParentFile.listFiles()) {

                            //Getting BedFile
                            String designBedFileName = fileNameWithoutExt + ".bed";

                            // The match ignores case, so "panel.BED" is included for "panel.txt".
                            // Only a bed file sharing the panel's base name is added.
                            if (extractedFile.getName().toUpperCase().equalsIgnoreCase(designBedFileName)) {
                                LOGGER.info("Adding bed file in zip  :" + extractedFile.getName());
                                sourceFiles.add(extractedFile.getAbsolutePath());
                            }
                        }
                        try {
                            // The returned file is used as the download path. Any exception from
                            // zipping becomes a fatal error code.
                            zipFile = com.taldetec.ionreporter.ir.services.util.Util.zipSourcesFiles(zipFile, sourceFiles);

                        } catch (Exception e) {
                            LOGGER.info("Error while creating zip of factory provided fusion Panel");
                            throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), LOGGER, e);
                        }
                        filePath = zipFile.getAbsolutePath();
                    }

                } else {
                    //get Filepath for IR File.
                    IRFile irFile = irFileDAO.getIRFileById(sourceFile.getId());
                    // A record with any status first waits until it is validating, valid or
                    // invalid. "invalidKey" is passed as both property keys, so the 500 poll and
                    // 50 error defaults apply unless the properties define that key. A record with
                    // no status is used without waiting.
                    if (null != irFile.getStatus()) {
                        irFile = pollStatusFileUploadForValidOrValidatingOrInvalid(sourceFile, "invalidKey", "invalidKey");
                    }
                    filePath = irFile.getFilePathWithFileName();
                }
                LOGGER.info("File Path :: " + filePath);
                // This check covers every database branch, so a record without a stored path fails
                // with 30004 rather than returning an empty path.
                if (filePath == null || filePath.isEmpty()) {
                    LOGGER.error("FilePath in download api is null");
                    throw Util.getErrorCodeException("30004", LOGGER, null);
                }
            } catch (GREntityNotFoundException | GRDatabaseException e) {
                // Missing records and database errors in any lookup are reported as 30004.
                throw Util.getErrorCodeException("30004", LOGGER, e);
            }
        } //fetching from its path (ID) field.
        else {
            // Made absolute so later storage checks and stream opens do not depend on the working
            // directory.
            filePath = file.getAbsolutePath();
            LOGGER.info("Fetching file from its path (ID) " + filePath);
        }
        LOGGER.info("Exiting in getFilePathForDownload with param sourceFile");
        return filePath;
    }

    /**
     * Blocks the calling thread until the record reports VALIDATING. With the defaults that takes
     * at most 500 polls of half a second each, about 250 seconds.
     */
    @Transactional(propagation = Propagation.REQUIRED, readOnly = true)
    public IRFile pollStatusFileUpload(com.taldetec.ionreporter.common.services.model.File file, String pollPropertyKey,
            String errorCountKey) {
        IRFile irFile = null;
        int pollCount = 0;
        int errorCount = 0;
        // The keys name properties holding the limits. A non-numeric value throws
        // NumberFormatException before any polling starts.
        int pollCountThreshold = Integer.parseInt(Util.getMGCProperties().getProperty(pollPropertyKey, "500"));
        int errorCountThreshold = Integer.parseInt(Util.getMGCProperties().getProperty(errorCountKey, "50"));
        LOGGER.info("START - Polling for IR File Status with ID : " + file.getId());
        do {
            try {
                // The sleep comes before each fetch, so even the first read waits half a second.
                // An interrupt is counted as an error like any fetch failure.
                Thread.sleep(500);
                pollCount++;
                // A failed fetch leaves irFile holding the last record that was read successfully.
                irFile = transactionalBean.getIRFileById(file.getId());
            } catch (Exception e) {
                errorCount++;
                LOGGER.error("Error fetching IR File with id : " + file.getId() + " - ERROR : " + e.getMessage(), e);
            }
            LOGGER.info("Polling for IR File Status with path : " + (irFile == null ? null : irFile.getFilePathWithFileName()) + " Status is: " + (irFile == null ? null : irFile.getStatus()) + " pollCount: " + pollCount);
        } while (!FileValidationStatus.VALIDATING.toString().equalsIgnoreCase(irFile == null ? null : irFile.getStatus()) && errorCount < errorCountThreshold && pollCount < pollCountThreshold);

        //If error count or poll count exeeds throw the exception.
        if (errorCount >= errorCountThreshold) {
            LOGGER.error(" Error fetching file, errorCount exeeds the threshold. for path :: " + (irFile == null ? null : irFile.getFilePathWithFileName()) + " status :: " + (irFile == null ? null : irFile.getStatus()));
            LOGGER.error(" errorCount - " + errorCount + "  errorCountThreshold - " + errorCountThreshold);
            throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), null, null);
        }
        // The error limit is checked first, so when both limits are reached the error path is
        // logged. This check runs even if the status became VALIDATING on the final allowed poll,
        // so with a limit of 500 a success on poll 500 still throws.
        if (pollCount >= pollCountThreshold) {
            LOGGER.error(" Error fetching file, pollCount exeeds the threshold. for path :: " + (irFile == null ? null : irFile.getFilePathWithFileName()) + " status :: " + (irFile == null ? null : irFile.getStatus()));
            LOGGER.error(" pollCount - " + pollCount + "  pollCountThreshold - " + pollCountThreshold);
            throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), null, null);
        }
        // irFile is non-null here, because the loop can only end without throwing once a fetched
        // record reports the wanted status.
        LOGGER.info("END - Polling for IR File Status with ID : " + file.getId() + " for path :: " + irFile.getFilePathWithFileName() + " status :: " + irFile.getStatus());
        return irFile;
    }

    /**
     * Works the same as pollStatusFileUpload, but stops as soon as the status is any of
     * VALIDATING, VALID or INVALID. A record already in one of those states therefore returns
     * after a single half-second poll.
     */
    @Transactional(propagation = Propagation.REQUIRED, readOnly = true)
    public IRFile pollStatusFileUploadForValidOrValidatingOrInvalid(com.taldetec.ionreporter.common.services.model.File file,
            String pollPropertyKey, String errorCountKey) {
        IRFile irFile = null;
        int pollCount = 0;
        int errorCount = 0;
        int pollCountThreshold = Integer.parseInt(Util.getMGCProperties().getProperty(pollPropertyKey, "500"));
        int errorCountThreshold = Integer.parseInt(Util.getMGCProperties().getProperty(errorCountKey, "50"));
        LOGGER.info("START - Polling for IR File Status with ID : " + file.getId());
        do {
            try {
                Thread.sleep(500);
                pollCount++;
                // Each fetch goes through the injected bean, not through irFileDAO, so every
                // attempt reads the record again.
                irFile = transactionalBean.getIRFileById(file.getId());
            } catch (Exception e) {
                errorCount++;
                LOGGER.error("Error fetching IR File with id : " + file.getId() + " - ERROR : " + e.getMessage(), e);
            }
            LOGGER.info("Polling for IR File Status with path : " + (irFile == null ? null : irFile.getFilePathWithFileName()) + " Status is: " + (irFile == null ? null : irFile.getStatus()) + " pollCount: " + pollCount);
        } while (!FileValidationStatus.VALIDATING.toString().equalsIgnoreCase(irFile == null ? null : irFile.getStatus()) && !FileValidationStatus.VALID.toString().equalsIgnoreCase(irFile == null ? null : irFile.getStatus()) && !FileValidationStatus.INVALID.toString().equalsIgnoreCase(irFile == null ? null : irFile.getStatus()) && errorCount < errorCountThreshold && pollCount < pollCountThreshold);

        //If error count or poll count exeeds throw the exception.
        if (errorCount >= errorCountThreshold) {
            LOGGER.error(" Error fetching file, errorCount exeeds the threshold. for path :: " + (irFile == null ? null : irFile.getFilePathWithFileName()) + " status :: " + (irFile == null ? null : irFile.getStatus()));
            LOGGER.error(" errorCount - " + errorCount + "  errorCountThreshold - " + errorCountThreshold);
            throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), null, null);
        }
        if (pollCount >= pollCountThreshold) {
            LOGGER.error(" Error fetching file, pollCount exeeds the threshold. for path :: " + (irFile == null ? null : irFile.getFilePathWithFileName()) + " status :: " + (irFile == null ? null : irFile.getStatus()));
            LOGGER.error(" pollCount - " + pollCount + "  pollCountThreshold - " + pollCountThreshold);
            throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), null, null);
        }
        // Reaching here means a record was fetched with one of the three accepted statuses, so
        // irFile is non-null.
        LOGGER.info("END - Polling for IR File Status with ID : " + file.getId() + " for path :: " + irFile.getFilePathWithFileName() + " status :: " + irFile.getStatus());
        return irFile;
    }

    /**
     * Method to delete the physical file on disk
     *
     * @param irFile
     * @throws IOException
     */
    public void deletePhysicalFile(IRFile irFile) throws IOException {
        // Does nothing for a null record and ignores a missing file. Unlike delete, it leaves the
        // database record and usage untouched, and it lets any IOException reach the caller.
        if (null != irFile) {
            String filePath = irFile.getFilePathWithFileName();
            LOGGER.info("deleting physical file " + filePath);
            Files.deleteIfExists(Paths.get(filePath));
            LOGGER.info("deleted physical file successfully " + filePath);
        }
    }
}
