package com.taldetec.ionreporter.ir.services.helpers;

import com.taldetec.ionreporter.ir.services.decisionsupport.wrapper.UtilWrapper;
import com.taldetec.ionreporter.ir.services.impl.AppZip;
import com.taldetec.ionreporter.ir.services.util.EntityToServiceObject;
import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.common.EConstant;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.UserDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserGroupDAO;
import com.taldetec.ngs.decisionsupport.VariantKnowledgeBase;
import com.taldetec.ngs.mgc.entities.IRFile;
import com.taldetec.ngs.mgc.entities.User;
import com.taldetec.ngs.mgc.entities.UserGroup;
import com.taldetec.ngs.ver.entities.Container;
import com.taldetec.ngs.ver.util.VersionConstant;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.MyVariantsBundle;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.UUID;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("analysisServiceHelper")
public class AnalysisServiceHelper {
	@Autowired
	private UserDAO userDAO;
	@Autowired
	private UserGroupDAO userGroupDAO;
	private static Properties properties = null;
	private static final Logger logger = Logger.getLogger(AnalysisServiceHelper.class);
	@Autowired
	private UtilWrapper utilWrapper;
	@Autowired
	private VariantServiceHelper variantServiceHelper;

	
	/**
	 * Loads once: the instance is assigned before loading, so a failed load leaves an empty set
	 * that is never reloaded, and later lookups return null.
	 */
	private static void initializeProperties() {
		if(null == properties){
			String buildRoot= VersionConstant.BIOSCOPEROOT_VERSION_PATH;
			logger.info(" buildRoot = "+ buildRoot);
			properties =new Properties();
			// With no configured root, paths resolve against the working directory.
			if(buildRoot==null){
				buildRoot=".";
			}
			File f =new File(buildRoot+File.separator  +"message_en_US.properties");
			logger.info(" message_en_US.properties Properties file path "+f.getPath());
			// Falls back to etc/messages_en_US.properties (note the different file name) when the
			// root-level file is absent.
			if(!f.exists()){
				f =new File(buildRoot+File.separator+"etc"+File.separator  +"messages_en_US.properties");
			}
			try {
				try(FileInputStream inputStream = new FileInputStream(f)){
					properties.load(inputStream );
				}
			} catch (FileNotFoundException fnfe) {
				logger.error(" Error file not found"+fnfe);
			}catch (IOException e) {
				logger.error(" Error while loading the file"+e);
			}
			
		}
	}

	
	/**
	 * Joins with commas, e.g. ["a","b"] builds ",a,b" and drops the leading comma to give "a,b";
	 * null or empty gives "".
	 */
	private static String getListAsString(List<String> list){
		String listAsString="";
		if(null !=list && list.size()>0){
			for (String str : list) {
				listAsString +=","+str;
			}
			listAsString=listAsString.substring(1,listAsString.length());
		}
		return listAsString;
	}
	
	/**
	 * Send email to Analysis user and his Reports
	 * 
	 * @param container
	 * @param reportRoleUsers
	 */

	public void sendBackEmail(Container container, List<User> reportRoleUsers) throws GRDatabaseException, GREntityNotFoundException {
		logger.info("Entered into SendSentBackEmail()....");
		String messageSubject = "";
		String messageBody = "";
		String analysisUserMailId = "";
		String analysisUserName = "";
		List<String> ccReportRoleList = new ArrayList<String>();
		
		// A null list means no CC recipients; the CC string is then "".
		if(null != reportRoleUsers){
			logger.info("reportRoleUsers size "+reportRoleUsers.size());
			logger.info("Sharing container " + container.getName() + " with : ");
			for (User reportRoleUser : reportRoleUsers) {
				logger.info(reportRoleUser.getUserName());
				ccReportRoleList.add(reportRoleUser.getEmailId());
				logger.info("Report Role added to the toReportRoleList " + reportRoleUser.getEmailId());
			}
		}

		// Must run before the message keys below are read.
		initializeProperties();
		User userObj = userDAO.getUserById(container.getAnalyzeRoleUser());
		analysisUserName = userObj.getFirstName() + " " + userObj.getLastName();
		analysisUserMailId = userObj.getEmailId();
		// The sender of the notice is the current requestor, not the analysis user.
		String sendBackUserId = Util.getRequestor().getId();
		User sendBackUser = userDAO.getUserById(sendBackUserId);
        
		// Adding message subject and body to the email
		messageSubject = String.format(properties.getProperty("AnalysisSentBackSubject"), (container.getName()));

		messageBody = String.format(properties.getProperty("AnalysisSentBackBody"), analysisUserName,(container.getName()), (sendBackUser.getFirstName() + " " + sendBackUser.getLastName()));
		
		// These texts still pass through String.format, so a literal % in them is read as a format
		// specifier.
		messageBody += "<br>" + "<br>" + String.format(properties.getProperty("contactUsAtText"));
		messageBody += "<br>" + "<br>" + String.format(properties.getProperty("ThankYouTeamMessage"));
		logger.info("In SendBack Mail Analysis name : "+analysisUserName+"Analysis MailID "+analysisUserMailId);
		// sending email to all the reports..and analysis user
		
		logger.info(" Sending SentBack Email....");
		utilWrapper.sendEmail(null,analysisUserMailId, getListAsString(ccReportRoleList), null, messageSubject, messageBody);
		logger.info(" Ending of SentBackEmail()....");
	}
	
	/**
	 * Example: "123" and "a1" give "s123_a1". An empty sampleID throws at charAt(0).
	 */
	private String getVariomeId(String sampleID, String analysisID) {
		// ids starting with a digit get an "s" prefix
		if (Character.isDigit(sampleID.charAt(0)))
			sampleID = "s" + sampleID;
		return (sampleID + "_" + analysisID);
	}

	

	public MyVariantsBundle getMyVariantsBundle(String myVariantBundleScratchPath, String organizationId, String userId)
			throws Exception {
		// The TSV is written inside the scratch directory so the file list built below includes
		// it.
		File myVariantTsvFile = new File(
				myVariantBundleScratchPath + File.separator + "MyVariants" + ".tsv");
		List<String> variomeIds = variantServiceHelper.getVariomeIds(organizationId);
		VariantKnowledgeBase vkb = variantServiceHelper.getOrganizationVKB(organizationId, variomeIds);
		vkb.exportKB(myVariantTsvFile,null);
		File tempDirectory = new File(myVariantBundleScratchPath);
		// The zip goes in the parent directory so it is not part of the tree being zipped and
		// outlives the scratch directory removal.
		File myVariantZipBundle = new File(tempDirectory.getParentFile(), UUID.randomUUID().toString() + ".zip");
		AppZip appZip = new AppZip(tempDirectory.getAbsolutePath());
		// Generate The Zip file
		appZip.generateFileList(tempDirectory);
		appZip.zipIt(myVariantZipBundle.getAbsolutePath());
		IRFile irFile;
		irFile = saveIRFile(myVariantZipBundle, userId);
		MyVariantsBundle myVariantsBundle = EntityToServiceObject.irFileToServiceObjectMyVariantsBundle(irFile);
		delete(tempDirectory);
		return myVariantsBundle;
	}

	public String getMyVariantBundleScratchFilePath(String organizationId){
		UserGroup organization = null;
		try {
			organization = userGroupDAO.getGroupById(organizationId);
		} catch (GRDatabaseException e) {
			logger.error("GRDatabaseException " + e.getMessage(), e);
			// DAO failures are rethrown as error-code exceptions, so callers never see the checked
			// DAO types.
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
		} catch (GREntityNotFoundException e) {
			logger.error("GREntityNotFoundException " + e.getMessage(), e);
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRENTITY_NOTFOUND.getValue(), logger, e);
		}
		List<String> directoryNames = new ArrayList<String>();
		directoryNames.add(Constants.IRFileFolderNames.TEMP.getValue());
		// A fresh UUID per call gives each export its own scratch directory under the
		// organization's TEMP folder.
		directoryNames.add(UUID.randomUUID().toString());
		String tempDirectoryPath = Util.makeDirectoriesAndGetAbsolutePath(organization.getGroupName(), directoryNames,
				null);
		return tempDirectoryPath;
	}

}
