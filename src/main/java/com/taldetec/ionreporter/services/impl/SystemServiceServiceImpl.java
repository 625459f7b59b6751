/*
 * Lists a fixed set of server services (tomcat, mysql, mongod, sge), starts, stops and restarts
 * them, and packs their log files into zip archives, driving each service through a script run as
 * "sudo" under /bin/sh. Every public method re-reads the server config file: etc_dir_path prefixes
 * each script, key_services names the services, and the *_logs_dir properties name the log
 * directories. getAllowedActions gates each control and export call, and stop, start and restart
 * finish by writing fresh allowed actions and status into the object they were given and returning
 * it. sge is handled apart: its script is gridengine-all, its status output is parsed differently,
 * and its log export is only the accounting file. Stopping sge or mongod first asks the DAOs
 * whether an analysis is running for the requesting user's organization.
 */
package com.taldetec.ionreporter.services.impl;

import com.taldetec.ionreporter.mgc.services.model.AuthenticatedUser;
import com.taldetec.ionreporter.services.aop.AuthorizeUser;
import com.taldetec.ionreporter.services.model.impl.SystemServiceLogImpl;
import com.taldetec.ionreporter.services.model.impl.SystemServicesLogImpl;
import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ionreporter.system.services.SystemServiceService;
import com.taldetec.ionreporter.system.services.model.SystemService;
import com.taldetec.ionreporter.system.services.model.SystemServiceAction;
import com.taldetec.ionreporter.system.services.model.SystemServiceLog;
import com.taldetec.ionreporter.system.services.model.SystemServiceStatus;
import com.taldetec.ionreporter.system.services.model.SystemServicesLog;
import com.taldetec.ngs.common.EConstant;
import com.taldetec.ngs.dataaccess.spring.api.UserDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.ContainerDAO;
import com.taldetec.ngs.mgc.entities.User;
import com.taldetec.ngs.mgc.util.VersionConstant;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service("systemServiceService")
public class SystemServiceServiceImpl implements SystemServiceService {
	
	/**
	 * Used only by getStopErrorMessage, to ask whether an analysis is running for an organization.
	 */
	@Autowired
	private ContainerDAO containerDAO;

	/**
	 * Used only by getStopErrorMessage, to turn the requestor's id into a User and read its
	 * organization id.
	 */
	@Autowired
	private UserDAO userDAO;
	
	private static Logger logger = Logger.getLogger(SystemServiceServiceImpl.class);

	
	/**
	 * Builds one SystemService per key_services entry, running a status script for each, so the
	 * call takes as long as all those scripts together.
	 */
	@Transactional(readOnly=true, propagation=Propagation.REQUIRED)
	@AuthorizeUser
	public List<SystemService> findAll() {
		logger.info("Entering findAll() ");
		List<SystemService> systemServicesList = new ArrayList<SystemService>();
		Properties server_properties = VersionConstant.fetchConfig(VersionConstant.SERVERCONFIG_FILE_NAME);
		
		String keyServices = server_properties.getProperty("key_services");
		
		// Entries are used exactly as split, without trimming, so each one becomes the id, the
		// name and the script name unchanged.
		String extensions[] = keyServices.split(",");
		SystemServiceStatus status = null;
		for(int i=0; i < extensions.length; i++) {
			SystemService systemService = new SystemService();
			systemService.setId(extensions[i]);
			systemService.setName(extensions[i]);
			// sge needs its own status query because its script is gridengine-all rather than the
			// service id.
			if(extensions[i].equalsIgnoreCase("sge")) {
				status = getSGEStatus();
			} else {
				status = getStatus(extensions[i]);
			}
			systemService.setStatus(status);
			systemService.setAllowedActions(getAllowedActions(extensions[i]));			
			systemServicesList.add(systemService);
		}
		logger.info("Exiting findAll() ");
		return systemServicesList;
	}

	/**
	 * Stops a service if STOP is allowed for its id, then returns the same object with its allowed
	 * actions and status refreshed.
	 */
	@Transactional(readOnly=true, propagation=Propagation.REQUIRED)	
	public SystemService stop(SystemService service) {
		logger.info("Entering stop(SystemService service) ");
        Properties server_properties = VersionConstant.fetchConfig(VersionConstant.SERVERCONFIG_FILE_NAME);
        int iExitCode = 0;
        // When STOP is not allowed, no script runs but the method still goes on: tomcat (allowed
        // only EXPORT_LOG and RESTART) comes back with its current status and no error, while an
        // unknown id reaches the empty check below and throws.
        if(getAllowedActions(service.getId()).contains(SystemServiceAction.STOP)){		
			if(service.getId().equalsIgnoreCase("sge")){
				try
				{
				 // Throws before the stop script is built whenever an analysis is running, so the
				 // command is never issued in that case.
				 getStopErrorMessage("sge");
			     String sCommand = "sudo " + server_properties.getProperty("etc_dir_path") + "gridengine-all" + " stop";
			     logger.info("STOP COMMAND FOR \"SEG\" :: "+ sCommand);
				 // /bin/sh -c lets the shell split the whole string into sudo and its arguments.
				 String[] cmd = {"/bin/sh", "-c", sCommand};
				 Process p = Runtime.getRuntime().exec(cmd);
				 
				 try {
						 // An interrupt in this sge branch is only logged, and the method goes on
						 // to query status.
						 iExitCode = p.waitFor();
					} catch(InterruptedException e) {
						 logger.error("SystemServiceServiceImpl:stop(SystemService service):InterruptedException!!!", e);
					}
				 }
				 catch(IOException e){
					 logger.error("SystemServiceServiceImpl:restart(SystemService service):Error while restarting application", e);
					 throw Util.getErrorCodeException("30012", logger, e);
				 }
			} else {
			
			try
			{
				if(service.getId().equalsIgnoreCase("mongod"))
				{
					getStopErrorMessage("mongod");
				}
				
				String sCommand = "sudo " + server_properties.getProperty("etc_dir_path") + service.getId() + " stop";
				logger.info("STOP COMMAND FOR \"" + service.getId() + "\" :: "+sCommand);
				String[] cmd = {"/bin/sh", "-c", sCommand};
				Process p = Runtime.getRuntime().exec(cmd);
				// Unlike the sge branch, an interrupt while waiting for this script becomes error
				// 30012.
				try {
					p.waitFor();
				} catch(InterruptedException e) {
					logger.error("SystemServiceServiceImpl:restart(SystemService service):Error while restarting application", e);
					throw Util.getErrorCodeException("30012", logger, e);
				}
			}catch(IOException e){
				logger.error("SystemServiceServiceImpl:restart(SystemService service):Error while restarting application", e);
				throw Util.getErrorCodeException("30012", logger, e);
			}
		}
	}
        
		// Recomputed after the action, so an unknown id such as "redis" runs no script and then
		// fails here with INVALID_SYSTEM_SPECIFIED_ACTION.
		List<SystemServiceAction> allowedActions = getAllowedActions(service.getId());
		if(allowedActions.isEmpty()) {
			logger.error("Invalid User Action Specified");
			throw Util.getErrorCodeException(EConstant.systemServiceExceptions.INVALID_SYSTEM_SPECIFIED_ACTION.getValue(), logger, null);
		}
		service.setAllowedActions(allowedActions);
		// The status is read only after the script has been waited on, so it reflects the state
		// after the action.
		if(service.getId().equalsIgnoreCase("sge")) {
			service.setStatus(getSGEStatus());
		} else {
		service.setStatus(getStatus(service.getId()));
	 }
        logger.info("Exiting stop(SystemService service) ");
	return service;
}
	/**
	 * Returns normally or throws; any exception while loading the requestor's user or checking
	 * analyses, including a missing requestor, becomes FATAL_ERROR.
	 */
	private void getStopErrorMessage(String serviceName) {
		AuthenticatedUser authenticatedUser = Util.getRequestor();
		boolean flag = false;
		try {
			User user = userDAO.getUserById(authenticatedUser.getId());
			flag = containerDAO.isAnalysisRunning(user.getOrganizationId());
		} catch(Exception e1){
			logger.error("Exception :: ", e1);
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, e1);
		}
		
		logger.info("Check whether the anlysis is running. FLAG :: "+flag);
		
		// Only the names "sge" and "mongod" lead to an error; any other name returns even while an
		// analysis runs.
		if(flag) {
			if(serviceName.equalsIgnoreCase("sge")) {
				logger.error("Anlysis is in running state while stopping the \"SGE\" service");
				throw Util.getErrorCodeException(EConstant.SystemServiceServiceException.SGE_SERVICE_STOP_ERROR.getValue(), logger, null);
			} else if(serviceName.equalsIgnoreCase("mongod")) {
				logger.error("Anlysis is in running state while stopping the \"MONGOD\" service");
				throw Util.getErrorCodeException(EConstant.SystemServiceServiceException.MONGOD_SERVICE_STOP_ERROR.getValue(), logger, null);
			}
		}
	}
	
	/**
	 * Starts a service if START is allowed; unlike stop, there is no running-analysis check, and
	 * an interrupt while waiting is only logged in both branches.
	 */
	public SystemService start(SystemService service) {
		logger.info("Entering start(SystemService service) ");
		
		Properties server_properties = VersionConstant.fetchConfig(VersionConstant.SERVERCONFIG_FILE_NAME);
		int iExitCode = 0;
			// tomcat lacks START, so for it no script runs and the refreshed object is returned
			// without error.
			if(getAllowedActions(service.getId()).contains(SystemServiceAction.START))
			{
			if(service.getId().equalsIgnoreCase("sge")){
				try
				{
				 String sCommand = "sudo " + server_properties.getProperty("etc_dir_path") + "gridengine-all" + " start";
				 logger.info("START COMMAND FOR \"SEG\" :: "+ sCommand);
				 String[] cmd = {"/bin/sh", "-c", sCommand};
				 Process p = Runtime.getRuntime().exec(cmd);
				 try {
						 iExitCode = p.waitFor();
					} catch(InterruptedException e) {
						 logger.error("SystemServiceServiceImpl:start(SystemService service):InterruptedException!!!", e);
					}
				 }
				 catch(IOException e){
					 logger.error("SystemServiceServiceImpl:restart(SystemService service):Error while restarting application", e);
					 throw Util.getErrorCodeException("30012", logger, e);
				 }
			} else {
				try
				{
					String sCommand = "sudo " + server_properties.getProperty("etc_dir_path") + service.getId() + " start";
					logger.info("START COMMAND FOR \"" + service.getId() + "\" :: "+sCommand);
					String[] cmd = {"/bin/sh", "-c", sCommand};
					Process p = Runtime.getRuntime().exec(cmd);
					try {
						iExitCode = p.waitFor();
					} catch(InterruptedException e) {
						logger.error("SystemServiceServiceImpl:restart(SystemService service):InterruptedException!!!", e);
					}
				}catch(IOException e){
				logger.error("SystemServiceServiceImpl:restart(SystemService service):Error while restarting application", e);
				throw Util.getErrorCodeException("30012", logger, e);
				}
			}
		}
		// As in stop, an id with no allowed actions throws here only after the optional script
		// step has been skipped.
		List<SystemServiceAction> allowedActions = getAllowedActions(service.getId());
		if(allowedActions.isEmpty()) {
			logger.error("Invalid User Action Specified");
			throw Util.getErrorCodeException(EConstant.systemServiceExceptions.INVALID_SYSTEM_SPECIFIED_ACTION.getValue(), logger, null);
		}
		service.setAllowedActions(allowedActions);
		if(service.getId().equalsIgnoreCase("sge")) {
			service.setStatus(getSGEStatus());
		} else {
			service.setStatus(getStatus(service.getId()));
		}
		logger.info("Exiting start(SystemService service) ");
	return service;
}
	
	/**
	 * Restart is the only control action tomcat allows, so it is the only one that runs a tomcat
	 * script.
	 */
	public SystemService restart(SystemService service) {
		logger.info("Entering restart(SystemService service) ");
        Properties server_properties = VersionConstant.fetchConfig(VersionConstant.SERVERCONFIG_FILE_NAME);
			if(getAllowedActions(service.getId()).contains(SystemServiceAction.RESTART))
			{
			if(service.getId().equalsIgnoreCase("sge")){
				try
				{
				 String sCommand = "sudo " + server_properties.getProperty("etc_dir_path") + "gridengine-all" + " restart";
				 logger.info("RESTART COMMAND FOR \"SEG\" :: "+ sCommand);
				 String[] cmd = {"/bin/sh", "-c", sCommand};
				 Process p = Runtime.getRuntime().exec(cmd);
				 try {
						 p.waitFor();
					} catch(InterruptedException e) {
						 logger.error("SystemServiceServiceImpl:restart(SystemService service):InterruptedException!!!", e);
					}
				 }
				 catch(IOException e){
					 logger.error("SystemServiceServiceImpl:restart(SystemService service):Error while restarting application", e);
					 throw Util.getErrorCodeException("30012", logger, e);
				 }
			} else {
				try
				{
					// The shell treats the two spaces before "restart" as one separator, so the
					// script receives the same argument as in the sge branch.
					String sCommand = "sudo " + server_properties.getProperty("etc_dir_path") + service.getId() + "  restart";
					logger.info("RESTART COMMAND FOR \"" + service.getId() + "\" :: "+sCommand);
					String[] cmd = {"/bin/sh", "-c", sCommand};
					Process p = Runtime.getRuntime().exec(cmd);
					try {
						p.waitFor();
					} catch(InterruptedException e){
						logger.error("SystemServiceServiceImpl:restart(SystemService service):InterruptedException!!!", e);
					}
				}catch(IOException e){
				logger.error("SystemServiceServiceImpl:restart(SystemService service):Error while restarting application", e);
				throw Util.getErrorCodeException("30012", logger, e);
			}
		}
	}
        
		// Same refresh as stop and start: allowed actions checked for emptiness, then status
		// re-queried.
		List<SystemServiceAction> allowedActions = getAllowedActions(service.getId());
		if(allowedActions.isEmpty()) {
			logger.error("Invalid User Action Specified");
			throw Util.getErrorCodeException(EConstant.systemServiceExceptions.INVALID_SYSTEM_SPECIFIED_ACTION.getValue(), logger, null);
		}
		service.setAllowedActions(allowedActions);
		if(service.getId().equalsIgnoreCase("sge")) {
			service.setStatus(getSGEStatus());
		} else {
			service.setStatus(getStatus(service.getId()));
		}
        logger.info("Exiting restart(SystemService service) ");
	return service;
}

	/**
	 * Zips the log files of one service into the fixed SERVICES_LOGS_FILE_NAME path and returns
	 * that file's path, size and name.
	 */
	@Transactional(readOnly=true, propagation=Propagation.REQUIRED)	
	@AuthorizeUser
	public SystemServiceLog log(SystemService service) {
		SystemServiceLogImpl systemServicesLog = new SystemServiceLogImpl();
		String srcFilename="";
		String zipFile = VersionConstant.SERVICES_LOGS_FILE_NAME;
		Properties server_properties = VersionConstant.fetchConfig(VersionConstant.SERVERCONFIG_FILE_NAME);
		Map<String, String> servicesMap = getServiceLoggerStaticMap();
		Set<String> keySet = servicesMap.keySet();
		Iterator<String> itr = keySet.iterator();
		if(getAllowedActions(service.getId()).contains(SystemServiceAction.EXPORT_LOG))
		{
			// The id is matched to a map key ignoring case; no match leaves srcFilename empty and
			// a missing property leaves it null, and either way an empty zip is produced.
			while(itr.hasNext()){
				String sValue = itr.next();
				if(sValue.equalsIgnoreCase(service.getId())){
					srcFilename = server_properties.getProperty(servicesMap.get(sValue));
					break;
				}
			}
			ZipOutputStream zos = null;
			FileInputStream fis = null;
			try {
					byte[] buffer = new byte[1024];
                    String sFileName = "";
                    // The zip file is created or overwritten on every allowed call, even when no
                    // entry ends up in it.
                    FileOutputStream fos = new FileOutputStream(zipFile);
                    zos = new ZipOutputStream(fos);
                    List<String> results = new ArrayList<String>();
                    if(srcFilename != null && !srcFilename.equals("")){
                                    File dir = new File(srcFilename);
                                    File[] fileList = dir.listFiles();
                                    // listFiles gives null when the path is not a directory or
                                    // cannot be read, which this turns into error 30012.
                                    if (fileList == null) {
                                        throw new IOException("Unable to list log directory " + srcFilename);
                                    }
							// Only the direct regular files of the directory are taken;
							// subdirectories are not descended into.
							for (File file : fileList) {
									if (file.isFile()) {
                                                // For sge the first regular file found adds the
                                                // accounting path once and ends the scan, so a
                                                // directory with no regular files exports nothing; a
                                                // missing accounting file makes FileInputStream
                                                // throw and the call fail with 30012.
                                                if(!service.getId().equalsIgnoreCase("sge")){
                                                    results.add(file.getAbsolutePath());
                                                }
                                                else {
                                                                    // SGE only exports its accounting file
                                                                    results.add(server_properties.getProperty(servicesMap.get(service.getId().toLowerCase())) + File.separatorChar + "accounting");
                                                                    break;
                                                }
                                    }
							}
					}
                    int index = 0;
                    Iterator<String> itrRel = results.iterator();
                    while(itrRel.hasNext()){
                                    sFileName = itrRel.next();
                                    fis = new FileInputStream(sFileName);
                                    // Everything up to the first "/" is dropped, so
                                    // "/var/log/mysql/error.log" becomes the entry
                                    // "var/log/mysql/error.log", and a name without "/" gives
                                    // index -1 and is kept whole.
                                    index = sFileName.indexOf("/");
                                    sFileName = sFileName.substring(index + 1);
                                    zos.putNextEntry(new ZipEntry(sFileName));
                                    int length;
                                    // Copies each file in 1024-byte chunks until read returns -1.
                                    while ((length = fis.read(buffer)) > 0) {
                                        zos.write(buffer, 0, length);
                                    }
                                    zos.closeEntry();
                                    fis.close();
                }
					zos.close();
				} catch(IOException ioe) {
						logger.error("SystemServiceServiceImpl:log(SystemService service):Error creating zip file", ioe);
						throw Util.getErrorCodeException("30012", logger, ioe);
				} finally {
						IOUtils.closeQuietly(fis);
						IOUtils.closeQuietly(zos);
				}
				// The zip is reopened only to report its absolute path and its length in bytes.
				File logzipFile = new File(zipFile);
				systemServicesLog.setId(logzipFile.getAbsolutePath());
				systemServicesLog.setLength(logzipFile.length());
				systemServicesLog.setName(logzipFile.getName());
		}else{
			// Reached for any id without EXPORT_LOG, which with getAllowedActions means any id
			// other than tomcat, mysql, mongod or sge.
			logger.error("Invalid User Action Specified");
			throw Util.getErrorCodeException(EConstant.systemServiceExceptions.INVALID_SYSTEM_SPECIFIED_ACTION.getValue(), logger, null);
		}
		return systemServicesLog;
	}
	
	
	/**
	 * Zips the logs of all configured services into APPLICATION_LOGS_FILE_NAME, filtering files by
	 * the extensions in logs_extension.
	 */
	@Transactional(readOnly=true, propagation=Propagation.REQUIRED)	
	@AuthorizeUser
	public SystemServicesLog logs() {
		SystemServicesLogImpl systemServicesLog = new SystemServicesLogImpl();
		String zipFile = VersionConstant.APPLICATION_LOGS_FILE_NAME;
		Properties server_properties = VersionConstant.fetchConfig(VersionConstant.SERVERCONFIG_FILE_NAME);
		String logextension = server_properties.getProperty("logs_extension");
		
		// FileUtils.listFiles matches these against the part of a file name after its last dot, so
		// they are given without the dot and are used untrimmed.
		String extensions[] = logextension.split(",");
		List<String> dirList = new ArrayList<String>();
		// Directories are added in the fixed order tomcat, mysql, mongoDB, SGE; SGE being last is
		// what the loop below relies on, e.g. with only mysql and SGE set, SGE sits at index 1 of
		// a list of 2.
		if(server_properties.getProperty("tomcat_logs_dir") != null && !server_properties.getProperty("tomcat_logs_dir").isEmpty() && !server_properties.getProperty("tomcat_logs_dir").equals("")) {
				dirList.add(server_properties.getProperty("tomcat_logs_dir"));
		} if(server_properties.getProperty("mysql_logs_dir") != null && !server_properties.getProperty("mysql_logs_dir").isEmpty() && !server_properties.getProperty("mysql_logs_dir").equals("")){
				dirList.add(server_properties.getProperty("mysql_logs_dir"));
		} if(server_properties.getProperty("mongoDB_logs_dir") != null && !server_properties.getProperty("mongoDB_logs_dir").isEmpty() && !server_properties.getProperty("mongoDB_logs_dir").equals("")){
				dirList.add(server_properties.getProperty("mongoDB_logs_dir"));
        } if(server_properties.getProperty("SGE_logs_dir") != null && !server_properties.getProperty("SGE_logs_dir").isEmpty() && !server_properties.getProperty("SGE_logs_dir").equals("")) {
				dirList.add(server_properties.getProperty("SGE_logs_dir"));
		}
		// With no log directory configured nothing is written and INVALID_SYSTEM_LOG_PATH is
		// thrown instead.
		if(dirList.size() > 0) {
				int iListCount = dirList.size();
				List<File> filesfilter = null;
				ZipOutputStream zos = null;
				FileInputStream fis = null;
				try {
						byte[] buffer = new byte[1024];
                        String sFileName = "";
                        FileOutputStream fos = new FileOutputStream(zipFile);
                        zos = new ZipOutputStream(fos);
                        List<String> results = new ArrayList<String>();
						Iterator<String> dirIter = dirList.iterator();
						int iCount = 0;
                    while(dirIter.hasNext()){
								String dirFile = dirIter.next();
								if(dirFile != null && !dirFile.equals("")){
										File dir = new File(dirFile);
										// the SGE directory, when configured, is the last one and only exports its accounting file
										if(iCount == (iListCount - 1) && dirFile.equals(server_properties.getProperty("SGE_logs_dir"))){
												results.add(dirList.get(iListCount - 1) + File.separatorChar + "accounting");
												// continue skips the count update, but this
												// directory is the last one, so the loop ends
												// anyway.
												continue;
										}
										// Unlike log(), this search descends into subdirectories,
										// and getPath keeps the form of the configured directory,
										// so a relative setting gives relative paths.
										filesfilter = (List<File>) FileUtils.listFiles(dir,extensions,true);
										for (File file : filesfilter) {
												if (file.isFile()) {
                                                    results.add(file.getPath());
                                                }
                                        }
								}
								iCount++;
						}
                    Iterator<String> itr = results.iterator();
                    int index = 0;
                    // Entry names are formed as in log(); two files giving the same entry name,
                    // for example when two properties hold the same directory, make putNextEntry
                    // throw a ZipException, which ends as error 30012.
                    while(itr.hasNext()){
                                    sFileName = itr.next();
                                    fis = new FileInputStream(sFileName);
                                    index = sFileName.indexOf("/");
                                    sFileName = sFileName.substring(index + 1);
                                    zos.putNextEntry(new ZipEntry(sFileName));
                                    int length;
                                    while ((length = fis.read(buffer)) > 0) {
                                        zos.write(buffer, 0, length);
                                    }
                                    zos.closeEntry();
                                    fis.close();
                    }
						zos.close();
				} catch(IOException ioe) {
						logger.error("SystemServiceServiceImpl:logs():Error creating zip file", ioe);
						throw Util.getErrorCodeException("30012", logger, ioe);
				} finally {
						IOUtils.closeQuietly(fis);
						IOUtils.closeQuietly(zos);
				}
				// Reports the zip the same way as log(): absolute path as id, byte length and file
				// name.
				File logzipFile = new File(zipFile);
				systemServicesLog.setId(logzipFile.getAbsolutePath());
				systemServicesLog.setLength(logzipFile.length());
				systemServicesLog.setName(logzipFile.getName());
		}else{
			logger.error("SystemServiceServiceImpl:logs():log Directory is not present");
			throw Util.getErrorCodeException(EConstant.systemServiceExceptions.INVALID_SYSTEM_LOG_PATH.getValue(), logger, null);
		}
		return systemServicesLog;
	}
	
	/**
	 * Matches the id ignoring case and builds a new list each call: tomcat gets EXPORT_LOG and
	 * RESTART, mongod, mysql and sge get all four actions, and any other id gets an empty list
	 * that stop, start, restart and log treat as invalid.
	 */
	private List<SystemServiceAction> getAllowedActions(String appId) { 
		List<SystemServiceAction> allowedActions = new ArrayList<SystemServiceAction>();
			if(appId.equalsIgnoreCase("tomcat"))
			{
				allowedActions = getTomcatSpecificAction();
			}
			if(appId.equalsIgnoreCase("mongod")) {
				allowedActions = getAllallowedAction();
			}if(appId.equalsIgnoreCase("mysql")) {
				allowedActions = getAllallowedAction();
			}if(appId.equalsIgnoreCase("sge")) {
				allowedActions = getAllallowedAction();
		}
		return allowedActions;
	}
	
	/**
	 * Runs "<etc_dir_path><appId> status" through sudo and maps the script's standard output to a
	 * status.
	 */
	private SystemServiceStatus getStatus(String appId) {
		 logger.info("Entering getStatus(String appId) :: "+appId); 
		 SystemServiceStatus status = null;
		 Properties server_properties = VersionConstant.fetchConfig(VersionConstant.SERVERCONFIG_FILE_NAME);
		 
		 try {
			 String command = "sudo " + server_properties.getProperty("etc_dir_path") +appId+" "+"status";
			 logger.info("STATUS COMMAND FOR \"" + appId + "\" :: "+command);
             String[] cmd = {"/bin/sh", "-c", command};
			 Process p = Runtime.getRuntime().exec(cmd);
			 try {
				// The output is read only after the script has exited; an interrupt here is logged
				// and reading goes on.
				p.waitFor();
			 } catch(InterruptedException e) {
				 e.printStackTrace();								   
				 logger.error("SystemServiceServiceImpl:getStatus():Error getting status from backend", e);
			 }
			 
			 BufferedReader input =  new BufferedReader(new InputStreamReader(p.getInputStream()));
			 String line;
			 // Every line overwrites the result, so the last line decides: "stopped" compared
			 // untrimmed and ignoring case gives STOPPED and any other text RUNNING, while no
			 // output leaves null.
			 while ((line = input.readLine()) != null) {
				 String sStatus = line;
				 logger.info("RETURN STATUS FOR \"" + appId + "\" :: "+sStatus);
				 if(sStatus.equalsIgnoreCase("stopped")){
					status = SystemServiceStatus.STOPPED;
				 }else{
					status = SystemServiceStatus.RUNNING;	
				}
			 }
			 input.close();
			
		} catch(IOException e) {
			e.printStackTrace();
			logger.error("SystemServiceServiceImpl:getStatus():Error getting status from backend", e);
			throw Util.getErrorCodeException("30012", logger, e);		
		}
		logger.info("Exiting getStatus(String appId) :: "+appId);
		return status;
	}
	
	/**
	 * Same query against gridengine-all, but lines are trimmed and the first "stopped" line wins:
	 * output "stopped" then "running" gives STOPPED here, where getStatus would return RUNNING.
	 */
	private SystemServiceStatus getSGEStatus() {
		logger.info("Entering getSGEStatus()");
		SystemServiceStatus status = null;
		Properties server_properties = VersionConstant.fetchConfig(VersionConstant.SERVERCONFIG_FILE_NAME);
		try {
			 String command = "sudo " + server_properties.getProperty("etc_dir_path") + "gridengine-all" +" "+"status";
			 logger.info("STATUS COMMAND FOR \"SEG\" :: "+command);
			 String[] cmd = {"/bin/sh", "-c", command};
			 Process p = Runtime.getRuntime().exec(cmd);
			 try {
				p.waitFor();
			 } catch(InterruptedException e) {
				 e.printStackTrace();								   
				 logger.error("SystemServiceServiceImpl:getStatus():Error getting status from backend", e);
			 }
			 
			 BufferedReader input =  new BufferedReader(new InputStreamReader(p.getInputStream()));
			 String line;
			 while((line = input.readLine()) != null) {
				 String sStatus = line;
				 logger.info("RETURN STATUS FOR \"SEG\" :: "+sStatus);
				 if(sStatus.trim().equalsIgnoreCase("stopped")) {
					status = SystemServiceStatus.STOPPED;
					break;
				 }else {
					status = SystemServiceStatus.RUNNING;	
				}
			 }
			 input.close(); 
		} catch(IOException e) {
				e.printStackTrace();
				logger.error("SystemServiceServiceImpl:getStatus():Error getting status from backend", e);
				throw Util.getErrorCodeException("30012", logger, e);
		}
		logger.info("Exiting getSGEStatus()");
		return status;
	}
	
	/**
	 * The four actions offered for mongod, mysql and sge; a new list each call, so callers may
	 * change it freely.
	 */
	private List<SystemServiceAction> getAllallowedAction() {
		List<SystemServiceAction> allowedActions = new ArrayList<SystemServiceAction>();
		allowedActions.add(SystemServiceAction.EXPORT_LOG);
		allowedActions.add(SystemServiceAction.RESTART);
		allowedActions.add(SystemServiceAction.START);
		allowedActions.add(SystemServiceAction.STOP);
		return allowedActions;
	
	}
	
	/**
	 * tomcat may only export logs and restart, which is why its stop and start calls run no
	 * script.
	 */
	private List<SystemServiceAction> getTomcatSpecificAction() {
		List<SystemServiceAction> allowedActions = new ArrayList<SystemServiceAction>();
		allowedActions.add(SystemServiceAction.EXPORT_LOG);
		allowedActions.add(SystemServiceAction.RESTART);
		return allowedActions;
	
	}
	
	/**
	 * Maps lower-case service ids to the config keys of their log directories; a new unmodifiable
	 * map is built on each call.
	 */
	private Map<String,String>  getServiceLoggerStaticMap(){
		Map<String, String> servicesMap = new HashMap<String, String>();
		servicesMap.put("tomcat", "tomcat_logs_dir");
		servicesMap.put("mysql", "mysql_logs_dir");
		servicesMap.put("mongod", "mongoDB_logs_dir");
		servicesMap.put("sge", "SGE_logs_dir");
		servicesMap = Collections.unmodifiableMap(servicesMap);
		return servicesMap;
	}


}
