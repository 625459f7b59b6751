/*
 * Builds a zip of one analysis's results for a user who holds a share token, either unfiltered or
 * with the analysis's stored filter applied. Each public download method decodes the token into an
 * email and an analysis id with decryptAndValidateToken. It then loads the container, rejects it
 * if it is deleted or no longer shared with that email (isSharedWith), and confirms it is
 * completed (initilizeParametersToDownloadAnalysis). Next it generates the zip under a lock on
 * this class and wraps an open stream on it in a bundle. DAO and other failures are turned into
 * ErrorCodeException codes, while codes already raised pass through unchanged.
 */
package com.taldetec.ionreporter.ir.services.impl;

import com.taldetec.ionreporter.common.services.model.MediaType;
import com.taldetec.ionreporter.ir.services.helpers.AnalysisServiceHelper;
import com.taldetec.ionreporter.ir.services.helpers.CollaborationServiceHelper;
import com.taldetec.ionreporter.ir.services.model.impl.SharedAnalysisResultsBundleImpl;
import com.taldetec.ionreporter.mgc.services.exceptions.ErrorCodeException;
import com.taldetec.ionreporter.services.impl.EncryptDecryptStrings;
import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.common.EConstant;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.IRFileDAO;
import com.taldetec.ngs.dataaccess.spring.api.SpecimenDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserGroupDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.ContainerDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.SharedMetaDataDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.SpecimenRelationDAO;
import com.taldetec.ngs.decisionsupport.Filter;
import com.taldetec.ngs.decisionsupport.Variome;
import com.taldetec.ngs.mgc.entities.Specimen;
import com.taldetec.ngs.mgc.util.EncryptDecryptUtil;
import com.taldetec.ngs.ver.entities.Analysis;
import com.taldetec.ngs.ver.entities.Container;
import com.taldetec.ngs.ver.entities.SharedMetaData;
import com.pelrotra.iontorrent.ionreporter.ir.services.SharedAnalysisService;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysisResultsBundle;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service("sharedAnalysisService")
public class SharedAnalysisServiceImpl implements SharedAnalysisService {

	@Autowired
	private EncryptDecryptStrings encryptDecryptStrings;

	@Autowired
	private SpecimenRelationDAO specimenRelationDAO;

	@Autowired
	protected ContainerDAO containerDAO;

	@Autowired
	private AnalysisServiceHelper analysisServiceHelper;

	@Autowired
	private SpecimenDAO specimenDAO;

	@Autowired
	protected UserDAO userDAO;

	@Autowired
	protected UserGroupDAO userGroupDAO;

	@Autowired
	protected IRFileDAO<AnalysisResultsBundle> irFileDAO;

	@Autowired
	protected SharedMetaDataDAO sharedMetaDataDAO;
	
	@Autowired
	private CollaborationServiceHelper collaborationServiceHelper;

	private static final Logger logger = Logger.getLogger(SharedAnalysisServiceImpl.class);

	/**
	 * 
	 * @param token
	 * @return SharedAnalysisResultsBundle object
	 */
	@Override
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	public SharedAnalysisResultsBundle downloadUnfilteredAnalysisResultsBundle(String token) {

		long length = 0;
		MediaType mediaType = null;
		InputStream inputStream = null;
		SharedAnalysisResultsBundle sharedAnalysisResultsBundle = null;

		// Initialize parameters for generating zip file of analysis
		List<Variome> variomeList = new ArrayList<Variome>();
		List<Analysis> analysisList =  new ArrayList<Analysis>();
		List<String> annotationMap =  new ArrayList<String>();
		List<Specimen> specimenList =  new ArrayList<Specimen>();
		List<String> relationList =  new ArrayList<String>();
		
		Filter filter = new Filter();
	
		//Decrypt the string to get the user info
		 Map<String, String> decryptedValueMap =  decryptAndValidateToken(token);
		
		 // Token parsing runs before the try block, so a decrypted string with no underscore
		 // raises a StringIndexOutOfBoundsException that none of the catches below turn into an
		 // error code.
		 String emailId = decryptedValueMap.get("email");
		 String analysisId = decryptedValueMap.get("analysisId");
		 logger.info("Decrypted email in unfiltered" + emailId);
		 logger.info("Decrypted analysisid  in unfiltered" + analysisId);
		 try
		 {
			 // A lookup failure (GRDatabaseException or GREntityNotFoundException) is reported as
			 // ORIGINAL_ANALYSIS_DELETED by the catches below. The status test ignores case, and a
			 // null status throws a NullPointerException that ends up as RESULT_BUNDLE_ERROR.
			 Container container = containerDAO.getContainerById(analysisId);
			 if(container.getStatus().equalsIgnoreCase(Constants.ContainerStatus.DELETED.getValue()))
				 throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.ORIGINAL_ANALYSIS_DELETED.getValue(),
							null, null);
			
			 List<SharedMetaData> smdList = sharedMetaDataDAO.getSharedMetaDataList(Container.class, analysisId);
			 // A null or empty share list, or a list with no entry for this email, all give
			 // ORIGINAL_ANALYSIS_UNSHARED. Because of this, a token for an analysis that was later
			 // unshared stops working.
			 if(smdList == null || smdList.isEmpty() || !isSharedWith(smdList, emailId))
			 {
				 logger.info("Exception because Analysis is unshared with the current user");
				 throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.ORIGINAL_ANALYSIS_UNSHARED.getValue(),
							null, null);
				 
			 }
			//Set the values for remaining parameters
			 Map<String, Specimen> variantAndSpecimenRelationsMap =  initilizeParametersToDownloadAnalysis(emailId, analysisId, 
											container, analysisList, specimenList, variomeList, annotationMap , relationList);
			
			File zipFile  = null;
			// The lock is on the class object, so only one zip is built at a time across every
			// instance in the JVM. Opening the stream happens outside the lock.
			synchronized (SharedAnalysisServiceImpl.class) {
				zipFile = analysisServiceHelper.generateZipForVariome(container, variomeList, null, specimenList, relationList,variantAndSpecimenRelationsMap,
						null, null, emailId, false);
			}
			try {
				// The bundle keeps this open FileInputStream and nothing here closes it, so
				// whoever consumes the bundle owns the stream and must close it.
				InputStream is = new FileInputStream(zipFile);

				if (is != null) {
					length = zipFile.length();
					mediaType = MediaType.APPLICATION_ZIP;
					inputStream = is;
					sharedAnalysisResultsBundle = new SharedAnalysisResultsBundleImpl(length, mediaType, inputStream);
				}
				
			} catch (IOException e) {
				// FileNotFoundException is an IOException, so a missing zip file lands here as
				// RESULT_BUNDLE_ERROR.
				throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.RESULT_BUNDLE_ERROR.getValue(),
						null, null);
			}
		}
		catch (GRDatabaseException exception) {
			
			logger.info("Exception because original Analysis is deleted");
			throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.ORIGINAL_ANALYSIS_DELETED.getValue(),
					null, null);
		} catch (GREntityNotFoundException e) {
			
			logger.info("Exception because original Analysis is deleted");
			throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.ORIGINAL_ANALYSIS_DELETED.getValue(),
					null, null);
		} 
		catch (ErrorCodeException ex) {
			// This catch must stay ahead of the generic Exception catch. Without it, the deleted,
			// unshared and noncompleted codes thrown in the try would be rewritten as
			// RESULT_BUNDLE_ERROR.
			throw ex;
		}
		
		catch (Exception ex) {
			// Any other failure, including ones from populateLists or zip generation, is reported
			// as RESULT_BUNDLE_ERROR with no logger or cause passed along.
			throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.RESULT_BUNDLE_ERROR.getValue(),
					null, null);
		}
		// This stays null only if no exception was thrown and the stream branch was not taken.
		return sharedAnalysisResultsBundle;
	}

	/**
	 * 
	 * @param token
	 * @return SharedAnalysisResultsBundle object
	 */
	@Override
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	public SharedAnalysisResultsBundle downloadFilteredAnalysisResultsBundle(String token) {
	
		// Unlike the unfiltered path, the bundle is created empty up front and filled through
		// setters after the zip exists.
		SharedAnalysisResultsBundleImpl sharedAnalysisResultsBundleImpl = new SharedAnalysisResultsBundleImpl();
		// Decrypt email and get analysisId from token.
		Map<String, String> decryptedValueMap = decryptAndValidateToken(token);

		

		// The same token keys, deleted check and sharing check are used as in the unfiltered
		// download, so both paths reject the same tokens.
		String emailId = decryptedValueMap.get("email");
		String analysisId = decryptedValueMap.get("analysisId");
		logger.info("Decrypted email in filtered" +emailId);
		logger.info("Decrypted analysisid  in filtered" +analysisId);

		// Initialize parameters for generating zip file of analysis
		List<Variome> variomeList = new ArrayList<Variome>();
		List<Analysis> analysisList = new ArrayList<Analysis>();
		List<String> annotationMap =  new ArrayList<String>();
		List<Specimen> specimenList =  new ArrayList<Specimen>();
		List<String> relationList =  new ArrayList<String>();
		
	    Filter filter  = new Filter();
		try {
			Container container = containerDAO.getContainerById(analysisId);
			if(container.getStatus().equalsIgnoreCase(Constants.ContainerStatus.DELETED.getValue()))
				 throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.ORIGINAL_ANALYSIS_DELETED.getValue(),
							null, null);	
			List<SharedMetaData> smdList = sharedMetaDataDAO.getSharedMetaDataList(Container.class, analysisId);
			 if(smdList == null || smdList.isEmpty() || !isSharedWith(smdList, emailId))
			 {
				 logger.info("Exception because Analysis is unshared with the current user");
				 throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.ORIGINAL_ANALYSIS_UNSHARED.getValue(),
							null, null);
				
			 }
			//Set the values for remaining parameters
			 Map<String, Specimen> variantAndSpecimenRelationsMap =  initilizeParametersToDownloadAnalysis(emailId, analysisId, 
											container, analysisList, specimenList, variomeList, annotationMap , relationList);
			 
			 // The filter read from the container replaces the default one and is passed to zip
			 // generation. This is the only input that differs from the unfiltered download, which
			 // passes null instead.
			 filter = analysisServiceHelper.getFilter(container);
			//Generate the zip file 
			File  file = null;
			logger.info("++++++++++++++++filter in downloadFilteredAnalysisResultsBundle++++++++++ " +filter);
			synchronized (SharedAnalysisServiceImpl.class) {
			 file = analysisServiceHelper.generateZipForVariome(container, variomeList, filter, specimenList, relationList,variantAndSpecimenRelationsMap,
							null, null, emailId, false);
			}
			InputStream inputStream;
			// There is no inner IOException catch here, so a missing file falls through to the
			// generic catch and still comes out as RESULT_BUNDLE_ERROR.
			inputStream = new FileInputStream(file);
				
			if (inputStream != null) {
				sharedAnalysisResultsBundleImpl.setLength(file.length());
				sharedAnalysisResultsBundleImpl.setResultBundleMediaType(MediaType.APPLICATION_ZIP);
				sharedAnalysisResultsBundleImpl.setResuleBundleInputStream(inputStream);
		    }
		}
		catch (GRDatabaseException exception) {
			
			logger.info("Exception because original Analysis is deleted");
			throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.ORIGINAL_ANALYSIS_DELETED.getValue(),
					null, null);
		} catch (GREntityNotFoundException e) {
			
			logger.info("Exception because original Analysis is deleted");
			throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.ORIGINAL_ANALYSIS_DELETED.getValue(),
					null, null);
		} 
		catch (ErrorCodeException ex) {
			// This rethrow keeps the specific codes raised inside the try from being replaced by
			// the generic catch below.
			throw ex;
		}
		
		catch (Exception ex) {
			throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.RESULT_BUNDLE_ERROR.getValue(),
					null, null);
		}

		// The returned bundle holds an open stream that the caller must close.
		return sharedAnalysisResultsBundleImpl;

	}
	/**
	 * Decrypt email and get analysisId from token.
	 * @param token
	 * @return
	 */
	private Map<String, String> decryptAndValidateToken(String token)
	{
		String email = null;
		String analysisId = null;
		String encodedEncryptedString  = token;
		
		logger.info("Decrypting shared analysis token");
		
		// Whatever decryptString returns is split below, and no check here confirms it has the
		// expected shape.
		String decryptedString = EncryptDecryptUtil.decryptString(encodedEncryptedString);
				

		Map<String, String> decryptedValueMap = new HashMap<String, String>();
		
		// Token format: <email>_<analysisId>
	    email = decryptedString.substring(0,
					decryptedString.lastIndexOf("_"));
	    // The split is at the last underscore, so the email part may itself contain underscores.
	    // For example, decrypted text u_v_42 gives email u_v and analysisId 42, and text ending in
	    // an underscore gives an empty analysisId.
	    analysisId = decryptedString.substring(decryptedString.lastIndexOf("_")+1,
				decryptedString.length());
	
	    // Both download methods read these exact keys, "email" and "analysisId", so renaming a key
	    // here breaks them.
	    decryptedValueMap.put("email", email);
	    decryptedValueMap.put("analysisId", analysisId);
	
	    Map<String,Object> comparableMap = new HashMap<String, Object>();
		List<SharedMetaData> smdList = new ArrayList<SharedMetaData>();
		comparableMap.put("entityId", analysisId);
		comparableMap.put("sharedWithEmail", email);
	
		return decryptedValueMap;
	}
	/**
	 *  Set the values for remaining parameters which are required for generating zip filefor unfiltered and filtered analysis.
	 * @param emailId
	 * @param analysisId
	 * @param container
	 * @param analysisList
	 * @param specimenList
	 * @param variomeList
	 * @param annotationMap
	 * @param relationList
	 */
	private Map<String, Specimen>  initilizeParametersToDownloadAnalysis(String emailId, String analysisId, Container container ,  List<Analysis> analysisList , List<Specimen> specimenList, List<Variome> variomeList,  List<String> annotationMap , 
																List<String> relationList)
	{
	try
	{
		logger.info("Populating lists for result bundle ");

		// The container is fetched again by id, replacing the one passed in. The result therefore
		// reflects the current stored status, not the object the caller already checked.
		container = containerDAO.getContainerById(analysisId);

		// The test is exact and case-sensitive against COMPLETED, and a null status is rejected
		// too. A container that passed the case-insensitive deleted check can still fail here with
		// ANALYSIS_NONCOMPLETED.
		if (null == container.getStatus()
				|| !container.getStatus().equals(
						Constants.ContainerStatus.COMPLETED.getValue())) {
			throw Util
					.getErrorCodeException(
							EConstant.AnalysisSpecificException.ANALYSIS_NONCOMPLETED
									.getValue(), null, null);
		}
		
		// The caller's lists are handed to populateLists, and the returned map goes to zip
		// generation as the variant-to-specimen relations.
		return analysisServiceHelper.populateLists(container, analysisList, specimenList, variomeList, annotationMap, relationList);

	} catch (ErrorCodeException e) {
		throw e;
	} catch (Exception e) {
		// Unlike the download methods, this wrap passes the logger and the cause, so the
		// underlying exception is logged before it is hidden behind RESULT_BUNDLE_ERROR.
		throw Util.getErrorCodeException(
				EConstant.AnalysisSpecificException.RESULT_BUNDLE_ERROR.getValue(),
				logger, e);
	}
  }

	/**
	 * Returns true on the first entry whose shared-with email matches, ignoring case. Null entries
	 * are skipped, and a null emailId or an empty list yields false.
	 */
	private boolean isSharedWith(List<SharedMetaData> smdList, String emailId) {
		for (SharedMetaData smd : smdList) {
			if (smd != null && emailId != null && emailId.equalsIgnoreCase(smd.getSharedWithEmail())) {
				return true;
			}
		}
		return false;
	}
}
