/*
 * Finishes chunked uploads that QueueManager queues per file id. Each processThread pass sleeps,
 * then for each file id takes the next UploaderThread, runs it to write its bytes, and subtracts
 * its length from the file's remaining size. When nothing remains, the file is dropped from both
 * shared maps and set to VALIDATING. A .gz file is then unpacked, a .bcf file converted, and a
 * .vcf file validated and moved into EasyStorage. Organization usage is reported unless the file
 * ended INVALID. Each failing step marks the file INVALID, deletes its physical copy and raises an
 * error code on a separate thread.
 */
package com.taldetec.ionreporter.services.impl;

import com.taldetec.ionreporter.common.services.model.File;
import com.taldetec.ionreporter.common.services.model.FileValidationStatus;
import com.taldetec.ionreporter.ir.services.util.IRFileUploadUtil;
import com.taldetec.ionreporter.services.helpers.FileTransferServiceHelper;
import com.taldetec.ionreporter.services.helpers.OrganizationServiceHelper;
import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.common.EConstant;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.IRFileDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserGroupDAO;
import com.taldetec.ngs.ezstorage.EasyStorage;
import com.taldetec.ngs.ezstorage.passthrough.LocalStorage;
import com.taldetec.ngs.mgc.entities.IRFile;
import com.taldetec.ngs.mgc.entities.User;
import com.taldetec.ngs.mgc.entities.UserGroup;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service(value = "mgcTransactionalBean")
public class TransactionalBean<T> {
	private static Logger logger = Logger.getLogger(TransactionalBean.class);

	@Autowired
	private IRFileDAO<T> irFileDAO;
	
	@Autowired
	QueueManager queueManager;
	
	@Autowired
	private OrganizationServiceHelper organizationServiceHelper;
	
	@Autowired
	private FileTransferServiceHelper fileTransferServiceHelper;
	
	@Autowired
	private UserDAO userDAO;
	
	@Autowired
	private UserGroupDAO userGroupDAO;

	/**
	 * Read-only lookup in its own transaction, used by processThread to reload the file record
	 * after each chunk.
	 */
	@Transactional(readOnly = true, propagation = Propagation.REQUIRES_NEW)
	public IRFile getIRFileById(String irFileId) throws GRDatabaseException, GREntityNotFoundException {
		return irFileDAO.getIRFileById(irFileId);
	}
	
	/**
	 * Each call runs in a new transaction, and ThreadProcessor calls it over and over.
	 */
	@Transactional(readOnly = false, propagation = Propagation.REQUIRES_NEW)
	public void processThread(IRFileDAO<File> irFileDAO) {
		IRFile irFile;
		UploaderThread upThread;
		User user = null;
		int i;
		try {
			// The pause comes from the MGC property, with a default of 6000 ms. An interrupt only
			// prints a stack trace and the pass goes on.
			int threadSleepCount = Integer.parseInt(Util.getMGCProperties().getProperty(
					"thread.processor.thread.sleep.miliseconds.int", "6000"));
			Thread.sleep(threadSleepCount);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		// Both maps are owned by QueueManager and changed in place here: the chunk queue per file
		// id, and the bytes still expected per file id.
		Map<String, LinkedList<UploaderThread>> fileWiseThreadsMap = queueManager.getFileWiseThreadsMap();
		Map<String, Long> fileSizeMap = queueManager.getFileSizeMap();

		//Iterate over each file
		if (!fileWiseThreadsMap.isEmpty()) {
			Set<String> fileIdKeySet = fileWiseThreadsMap.keySet();
			List<String> fileIdList = null;
			if (fileIdKeySet != null && !fileIdKeySet.isEmpty()) {
				fileIdList = new ArrayList<String>(fileIdKeySet);
			}

			if (null != fileIdList && !fileIdList.isEmpty()) {
				// The key set is copied into a list and walked from the last index down. Removing
				// index i on completion then does not shift entries that are still to be visited.
				for (i = fileIdList.size() - 1; i > -1; i--) {
					String fileId = fileIdList.get(i);
					LinkedList<UploaderThread> threadsQueue = fileWiseThreadsMap.get(fileId);

					if(threadsQueue == null || threadsQueue.isEmpty() || threadsQueue.size() == 0){
						continue;	
					}
					
					// pollFirst removes the chunk, so each chunk taken here is written once by
					// this call.
					upThread = threadsQueue.pollFirst(); // get and remove the
															// next item from
															// queue for
															// processing

					String userId = upThread.getUserId();

					logger.info("threadsQueue  size " + threadsQueue.size());
					logger.info("+++++++++++UploaderThread upThread fileId++++++++++++++++ " + upThread.getFile().getId());
					logger.info("UploaderThread fileId " + fileId);
					logger.info("UploaderThread input stream size " + upThread.getStreamLength());
					logger.info("UploaderThread file path is " + upThread.getFilePath());
					logger.info("UploaderThread status is " + upThread.getUploadStatus());

					// run is a plain synchronous call, so the chunk is fully written, or has
					// failed, before the byte count is used.
					upThread.run();
					
					long inputStreamSize = upThread.getStreamLength();

					logger.info("Input Stream Size:" + inputStreamSize);

					// The remaining count is the size still expected minus this chunk's length as
					// recorded when the chunk was built. For example, 10000 expected and a
					// 4000-byte chunk leave 6000, which is stored back below.
					long remainingBytes = fileSizeMap.get(fileId) - inputStreamSize;

					irFile = null;
					try {
						irFile = getIRFileById(upThread.getFile().getId());
					} catch (GRDatabaseException | GREntityNotFoundException e) {
						logger.error(e.getMessage(), e);
					}
					
					if (irFile != null) {
						user = null;
						logger.info("remaining bytes : " + remainingBytes);
						// Completion is an exact match to zero; a negative remainder takes the
						// else branch and is stored like any other.
						if (remainingBytes == 0) {
							boolean notifyUsage = true;
							try {
								// A failed user lookup leaves user null. Later steps that need the
								// user then fail inside their own try blocks and mark the file
								// invalid.
								user = userDAO.getUserById(irFile.getCreatedBy());
							} catch (GRDatabaseException e) {
								logger.error(e.getMessage(), e);
							} catch (GREntityNotFoundException e) {
								logger.error(e.getMessage(), e);
							} catch (Exception e) {
								logger.error(e.getMessage(), e);
							}

							logger.info("File upload completed");

							// Entries are removed before validation starts, so a later pass does
							// not pick this file up again.
							fileSizeMap.remove(fileId);
							fileWiseThreadsMap.remove(fileId);
							fileIdList.remove(i);
							logger.info("Setting irFile status to Validating..");
							irFile.setStatus(FileValidationStatus.VALIDATING.toString());
							queueManager.updateFileObj(irFile, userId);
							String filePath = upThread.getFilePath();
							
					        // The extensions are checked in sequence on the updated path. A .gz
					        // that unpacks to a .bcf is converted, and the result is then
					        // validated as .vcf. A step that fails returns the old path, so the
					        // later checks do not match.
					        if (filePath.endsWith(".gz")) {
					            filePath = unpackGZ(filePath, irFile, user, notifyUsage);
					        }
					        
					        if (filePath.endsWith(".bcf")) {
					        	filePath = convertBCFtoVCF(filePath, irFile, user, notifyUsage);
					        }
					        
					        if (filePath.endsWith(".vcf")) {
					            validateVCF(filePath, irFile, user, notifyUsage);
					        }
					        
							// The flag is recomputed from the persisted status because the helpers
							// only change their own copy of the parameter.
							notifyUsage = !FileValidationStatus.INVALID.toString().equals(irFile.getStatus());
							if (notifyUsage) {
								notifyUsage(filePath, irFile, user);
							}
						} else {
							// Not complete yet: the reduced remainder is stored for the next pass.
							fileSizeMap.put(fileId, remainingBytes);
							if (!threadsQueue.isEmpty()) {
								logger.info("threadsQueue  size " + threadsQueue.size());
								// getFirst runs the next chunk without removing it. It stays at
								// the head and is polled and run again on a later pass.
								UploaderThread nextThread =threadsQueue.getFirst();
								nextThread.run();
							}
						}
					} else {
						logger.error("Could not find irFile with id : " + upThread.getFile().getId());
					}
				}
			}
		}
	}
	

 /**
  * The exception is thrown inside a new thread, so it ends only that thread and processing in the
  * caller continues.
  */
 private void notifyError(final String errorCode, final Exception e) {
    Thread runnerThread = new Thread(new Runnable() {
      public void run() {
        throw Util.getErrorCodeException(errorCode, logger, e);
      }
    });
    runnerThread.start();
  }

  /**
   * Deletes the file at the path stored on the record, then persists the INVALID status through
   * QueueManager under the given user id.
   */
  private void markFileAsInValid(IRFile irFile, String userId) {
    String filePath = irFile.getFilePathWithFileName();
    deletePhysicalFile(filePath);
    irFile.setStatus(FileValidationStatus.INVALID.toString());
    queueManager.updateFileObj(irFile, userId);
    logger.info("status of file updated successfully " + irFile.getId());
  }


  /**
   * deleteIfExists treats a missing file as success. An IOException is only logged, so callers go
   * on either way.
   */
  private void deletePhysicalFile(String filePath) {
      try {
        logger.info("deleting physical file " + filePath);
        Files.deleteIfExists(Paths.get(filePath));
        logger.info("file deleted successfully " + filePath);
      } catch (IOException e) {
                logger.error("Error while deleting file "+filePath+" message "+e.getMessage());
        logger.error(e,e);
      }
  }
  
  /**
   * Returns 0 when the directory or user is null, or when the storage lookup fails. The result
   * becomes the file length used for usage reporting.
   */
  private long getVCFDirectorySize(java.io.File vcfDir, User user) {
      logger.info("start calculating size ");
      long usage = 0l;
      if (null != vcfDir && null != user) {
          EasyStorage storage;
          UserGroup userGroup = null;
          try {
              storage = getEasyStorage(user);
              usage = storage.getSize(vcfDir);
          } catch (GRDatabaseException | GREntityNotFoundException e) {
              logger.info("error calculating usage " + vcfDir.getAbsolutePath());
          }
      }
      logger.info("returning usage " + usage);
      return usage;
  }

  /**
   * Any exception, including a failed move or a null user, reaches the outer catch, which marks
   * the file INVALID and raises INVALID_SPECIMEN_FILE.
   */
  private void validateVCF(String filePath, IRFile irFile,User user,boolean notifyUsage) {
          java.io.File vcfFile = new java.io.File(filePath);
          try {
              logger.info("==============filePath in validation of vcf ============" + filePath);
              IRFileUploadUtil.validateVCF(filePath);
              irFile.setFileName(vcfFile.getName());
              // The record keeps name and directory separately; for "/up/7/s.vcf" the directory
              // stored is "/up/7".
              String updatedFilePath = filePath.substring(0, filePath.lastIndexOf(java.io.File.separator));
              logger.info("updated file path =========" + updatedFilePath);
              irFile.setFilePath(updatedFilePath);
              EasyStorage storage = null;
              // The storage is chosen by path, so annotation-source files go to local storage
              // instead of the user's group storage.
              storage = getEasyStorage(user, filePath);
              try {
                storage.moveFileToEZS(new java.io.File(filePath));
              } catch (Exception e) {
                logger.error(e.getMessage(), e);
                throw new RuntimeException(e);
              }
          irFile.setStatus(FileValidationStatus.VALID.toString());
          java.io.File vcfDirectory = Util.getVCFDirectory(updatedFilePath);
          // The length saved is the size of the whole VCF directory derived from the file's
          // folder, not the size of the single file.
          long usage = getVCFDirectorySize(vcfDirectory, user);
          irFile.setLength(usage);
          queueManager.updateFileObj(irFile, user.getId());
          } catch (Exception e) {
          logger.error("VCF File is invalid ", e);
          notifyUsage = false;
          markFileAsInValid(irFile, irFile.getCreatedBy());
          notifyError(EConstant.SpecimenServiceExceptions.INVALID_SPECIMEN_FILE.getValue(), e);
        }
      }

  private String convertBCFtoVCF(String filePath, IRFile irFile,User user,boolean notifyUsage) {
      logger.info("=================filePath ===============:" + filePath);
      // Everything after the last dot is dropped, so "x/s.bcf" gives "x/s" and the target
      // "x/s.vcf".
      String bcfFilePath = filePath.substring(0, filePath.lastIndexOf("."));

      logger.info("============bcfFilePath=============" + bcfFilePath);
      java.io.File destinationVcfFile = new java.io.File(bcfFilePath + ".vcf");
      logger.info("==========destinationVcfFile filepath :===========" + destinationVcfFile.getAbsolutePath());
      try {
        IRFileUploadUtil.convertBcfToVcf(filePath, destinationVcfFile);
        filePath = destinationVcfFile.getAbsolutePath();
      } catch (Exception e) {
        logger.error("++++++++BCF File is invalid+++++++++++++++ ", e);
        markFileAsInValid(irFile, irFile.getCreatedBy());
        notifyError(EConstant.SpecimenServiceExceptions.INVALID_SPECIMEN_FILE.getValue(), e);
      }
      return filePath;
  }

  /**
   * On success the .gz file is deleted and the unpacked path is returned. On failure the file is
   * marked INVALID and the .gz path is returned unchanged.
   */
  private String unpackGZ(String filePath, IRFile irFile,User user,boolean notifyUsage) {
      try {
        String gzFilePath = filePath;
          filePath = IRFileUploadUtil.unzipFile(new java.io.File(filePath));
          deletePhysicalFile(gzFilePath);
      } catch (Exception e) {
      logger.error("Could not unzip the bcf.gz file ", e);
      markFileAsInValid(irFile, irFile.getCreatedBy());
    }
      return filePath;
  }

  private void notifyUsage(String filePath, IRFile irFile, User user) {
    // BATCH media type, compared without case, is never charged. Other files report their stored
    // length, and every exception is only logged.
    if (!Constants.MediaType.BATCH.getValue().equalsIgnoreCase(irFile.getMediaType())) {
      try {
        logger.info("Preparing for setOrganizationDataUsage call for file :" + irFile.getFilePathWithFileName()
            + " usage :: " + irFile.getLength() + " mediatype is :: " + irFile.getMediaType());
        organizationServiceHelper.setOrganizationDataUsage(user, irFile.getLength(), false);
        logger.info("setOrganizationDataUsage call finished for uploaded file");
      } catch (GRDatabaseException e) {
        logger.error(e.getMessage(), e);
      } catch (GREntityNotFoundException e) {
        logger.error(e.getMessage(), e);
      } catch (Exception e) {
        logger.error(e.getMessage(), e);
      }
    }
  }

  /**
   * Annotation-source paths get a LocalStorage whose constructor argument is ignored per its own
   * text; all other paths resolve storage through the user's group.
   */
  public EasyStorage getEasyStorage(User user, String filePath) throws GRDatabaseException, GREntityNotFoundException {
    if (isAnnotationSource(filePath))
      return new LocalStorage("doesn't matter");
    else
      return getEasyStorage(user);
  }

  // True when, above the file's directory, an "AnnotationSource" directory sits two levels below a "data" directory
  static boolean isAnnotationSource(String filePath) {
    // The scan starts one level above the file's directory, so that directory itself is never
    // matched. For "/r/data/IR/AnnotationSource/sub/f.vcf", the scan visits AnnotationSource (1),
    // IR (2) and data (3), and the path matches.
    java.io.File test = new java.io.File(filePath).getParentFile();
    int next = 0;
    while (test != null) {
      test = test.getParentFile();
      if (test == null) {
      } else {

        String name = test.getName();
        // The state resets to 0 on any name that breaks the sequence AnnotationSource, then any
        // name, then "data". A match breaks out at once.
        if ("AnnotationSource".equals(name)) {
          next = 1;
        } else if (next == 1) {
          next = 2;
        } else if (next == 2 && "data".equals(name)) {
          next = 3;
          break;
        } else if (next == 3 && !("IR".equals(name) || "shared".equals(name))) {
          next = 0;
        } else {
          next = 0;
        }
      }
    }
    return next == 3;
  }

  public EasyStorage getEasyStorage(User user) throws GRDatabaseException, GREntityNotFoundException {
    // The group comes from the user's organization id, and its name, together with the user name,
    // picks the storage. A null user or group throws here.
    UserGroup userGroup = userGroupDAO.getGroupById(user.getOrganizationId());
    logger.info("creating easystorage object");
    EasyStorage storage = Util.getEasyStorage(user.getUserName(), userGroup.getGroupName());
    return storage;
  }
  
  public static void main(String args[]) {
	  String path = "D:\\LatestWorkSpace\\bed-file\\VCF_Uploads\\123\\435";
	System.out.println(!Constants.MediaType.BATCH.getValue().equalsIgnoreCase("BATCH"));  
  }
}
