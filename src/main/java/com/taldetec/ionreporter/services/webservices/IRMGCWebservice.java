/*
 * Exposes POST endpoints under /wsRest that take form-encoded input. Many are stubs that answer
 * 200 with a fixed text body and ignore their parameters. The usage, quota and subscription
 * endpoints pass the caller's form fields to WrapperRestApi, returning its output as 200 or any
 * exception as 500. getAvailableStorageSpace authenticates the Authorization header through
 * UserDAO, then computes quota minus usage from WrapperRestApi's per-user list. Collaborators are
 * field-injected, and the class-level @Transactional wraps the endpoints when Spring proxies the
 * bean.
 */
package com.taldetec.ionreporter.services.webservices;

import com.taldetec.comergent.service.ComergentUtil;
import com.taldetec.comergent.service.WrapperRestApi;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.UserDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserGroupDAO;

import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.FormParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;

/**
 * Specifies Rest API 
 */
@Path(value = "/wsRest")
@Produces(value = MediaType.APPLICATION_JSON)
@Transactional
public class IRMGCWebservice {

	private static Logger logger = Logger.getLogger(IRMGCWebservice.class);

	/**
	 * Used by the three endpoints that take userName, password and userID as form fields.
	 */
	@Autowired
	private WrapperRestApi WrapperRestApiObject;
		
	/**
	 * Used only by getAvailableStorageSpace, through the overload that takes a user id and returns
	 * a list of numbers.
	 */
	@Autowired
    private WrapperRestApi wrapperRestApi;
	
	@Autowired
    private UserGroupDAO userGroupDAO;
	
	/**
	 * Turns the Authorization header into a user in getAvailableStorageSpace.
	 */
	@Autowired
	private UserDAO userDAO;
	@Autowired
	private ComergentUtil comergentUtil;
	
	/**
	 * Fields are injected after construction, so no collaborator is available inside this
	 * constructor.
	 */
	public IRMGCWebservice() {
	}
	
	/**
	 * Stub that always answers with a fixed status.
	 * @param auth
	 * @return
	 */
	@POST
	@Path("/validateAuth")
	@Produces(MediaType.TEXT_HTML)
	@Consumes(MediaType.APPLICATION_FORM_URLENCODED)
	public Response validateAuth( @FormParam("auth") String auth) {
		// The auth parameter is never read; every call gets 200 with the body "sucess".
		return Response.status(200).entity("sucess").build();
	}
	
	
	
	/**
	 * Stub that always answers with a fixed status.
	 * @throws Exception 
	 */
	@POST
	@Path("/getDataUploadPathWithAuth")
	@Produces(MediaType.TEXT_HTML)
	@Consumes(MediaType.APPLICATION_FORM_URLENCODED)
	public Response getDataUploadPathWithAuth(@FormParam("auth") String auth) throws Exception {
		return Response.status(200).entity("sucess").build();
	}

	/**
	 * Stub that always answers with a fixed status.
	 * @throws GRDatabaseException
	 * @throws GREntityNotFoundException
	 */
	@POST
	@Path("/getVersionsWithAuth")
	@Produces(MediaType.TEXT_HTML)
	@Consumes(MediaType.APPLICATION_FORM_URLENCODED)
	public Response getVersionsWithAuth(@FormParam("auth") String auth)
			throws GRDatabaseException, GREntityNotFoundException, Exception {
		// Declares checked exceptions, but the body cannot throw them.
		return Response.status(200).entity("sucess").build();
	}

	/**
	 * Stub that always answers with a fixed status.
	 * @param headers - HTTP headers.
	 * @param sampleName - Sample name
	 * @param sampleMetaDataFilePath - List of sample meta data files
	 * @param readSetMetaDataFilePaths - List of read set meta data files
	 * @return Response.
	 */
	@POST
	@Path("/importSample")
	@Produces(MediaType.TEXT_HTML)
	@Consumes(MediaType.APPLICATION_FORM_URLENCODED)
	public Response importSample(@Context HttpHeaders headers,@FormParam("sampleName") String sampleName,@FormParam("sampleMetaDataFilePaths") String sampleMetaDataFilePath,
			@FormParam("readSetMetaDataFilePaths") String readSetMetaDataFilePaths) {
		return Response.status(200).entity("sucess").build();
	}

	/**
	 * Stub: headers, status and sample name are not read, and the reply is the fixed "sucess"
	 * body.
	 */
	@POST
	@Path("/updateSampleStatus")
	@Produces(MediaType.TEXT_HTML)
	@Consumes(MediaType.APPLICATION_FORM_URLENCODED)
	public Response updateSampleStatus(@Context HttpHeaders headers,@FormParam("status")String uploadStatus ,@FormParam("sampleName")String sampleName ) {
		return Response.status(200).entity("sucess").build();
	}

	@POST
	@Path("/isSampleExists")
	@Produces(MediaType.TEXT_HTML)
	@Consumes(MediaType.APPLICATION_FORM_URLENCODED)
	public Response isSampleExists(@Context HttpHeaders headers, @FormParam("sampleName") String sampleName) {
		// Always answers 200 "sucess", whatever sample name is given, so callers cannot tell
		// whether the sample exists.
		return Response.status(200).entity("sucess").build();
	}

	/**
	 * Stub that always answers with a fixed status.
	 * @param headers - HTTP headers.
	 * @param toUsers - To User name.
	 * @param subject - Subject 
	 * @param body - Message body
	 * @return Response.
	 */
	@POST
	@Path("/email")
	@Produces(MediaType.TEXT_HTML)
	@Consumes(MediaType.APPLICATION_FORM_URLENCODED)
	public Response email(@Context HttpHeaders headers,@FormParam("to") String toUsers,@FormParam("subject") String subject,@FormParam("body") String body) {
		// Nothing is sent; the recipients, subject and body are ignored.
		return Response.status(200).entity("sucess").build();
	}

	@POST
	@Path("/saveUploadTracker")
	@Produces(MediaType.TEXT_HTML)
	@Consumes(MediaType.APPLICATION_FORM_URLENCODED)
	public Response saveUploadTracker(@FormParam("auth") String auth) {
		return Response.status(200).entity("sucess").build();
	}
	
	@POST
	@Path("/updateUploadTracker")
	@Produces(MediaType.TEXT_HTML)
	@Consumes(MediaType.APPLICATION_FORM_URLENCODED)
	public Response updateUploadTracker(@FormParam("auth") String auth) {
		return Response.status(200).entity("sucess").build();
	}

	/**
	 * Stub that always answers "success".
	 * @param relationSetId
	 * @return
	 */
	@POST
	@Path("/canStartAnalysis")
	@Produces(MediaType.TEXT_HTML)
	@Consumes(MediaType.APPLICATION_FORM_URLENCODED)
	public Response canStartAnalysis(@Context HttpHeaders headers, @FormParam("setId") String relationSetId) { 
		// This stub's body is "success", not the "sucess" the others return, so clients that
		// compare strings must expect each exactly.
		return Response.status(200).entity("success").build();
	}
	
	
	 /** This method will be used to get Organization Data Usage and Quota By UserName
     * @param userName
     * @param password
     * @param userID
     * @return the output of the wrapper call, or a 500 response on failure
     */
	@POST
	@Path("/getOrgDataUsageAndQuotaByUser")
	@Produces(MediaType.TEXT_PLAIN)
	@Consumes(MediaType.APPLICATION_FORM_URLENCODED)
	public Response getOrgDataUsageAndQuotaByUser(@FormParam("userName") String userName,@FormParam("password")  String password,@FormParam("userID")  String userID) {
		try{
		    // The password arrives as a plain form field and is passed through unchanged; the
		    // wrapper's string becomes the text/plain body.
		    String output=WrapperRestApiObject.getOrgDataUsageAndQuotaByUser(userName, password, userID);
			return Response.status(200).entity(output).build();
		}
		catch(Exception e){
			// Any exception gives 500 with "Exception occured!" plus its message; a null message
			// is appended as the text "null".
			return Response.status(500).entity("Exception occured!"+e.getMessage()).build();
		}
	}

	@POST
	@Path("/setOrgDataUsageByUser")
	@Produces(MediaType.TEXT_PLAIN)
	@Consumes(MediaType.APPLICATION_FORM_URLENCODED)
	public Response setOrgDataUsageByUser(@FormParam("userName") String userName,@FormParam("password")  String password,@FormParam("userID")  String userID ,@FormParam("size")  String size,@FormParam("sku")  String sku) {
		try{
		    // size and sku are passed on as raw strings, without parsing here.
		    String output=WrapperRestApiObject.setOrgDataUsageByUser(userName, password, userID ,size,sku);
			return Response.status(200).entity(output).build();
		}
		catch(Exception e){
			return Response.status(500).entity("Exception occured!"+e.getMessage()).build();
		}
	}

	@POST
	@Path("/getAvailableSubscriptionCountPriceAndCreditAvailability")
	@Produces(MediaType.TEXT_PLAIN)
	@Consumes(MediaType.APPLICATION_FORM_URLENCODED)
	public Response getAvailableSubscriptionCountPriceAndCreditAvailability(@FormParam("skus") String skus,@FormParam("userName") String userName,@FormParam("password")  String password,@FormParam("userID")  String userID ) {
		try{
		    List<String> skusList =new ArrayList<String>();
		    // Splits on commas without trimming, e.g. "A, B" gives "A" and " B". Trailing empty
		    // pieces are dropped ("A,B," gives two) and a null skus throws into the 500 path.
		    String[] skus1=skus.split(",");
		    for(int i=0;i<skus1.length;i++) skusList.add(skus1[i]);		      	
		    String output=WrapperRestApiObject.getAvailableSubscriptionCountPriceAndCreditAvailability(skusList,userName,password,userID);
			return Response.status(200).entity(output).build();
		}
		catch(Exception e){
			return Response.status(500).entity("Exception occured!"+e.getMessage()).build();
		}
	}
	    
	/**
	  * This api returns the available storage space
	 * @param headers
	 * @return
	 * @throws Exception
	 */
	@POST
	@Path("/getAvailableStorageSpace")
	@Produces(MediaType.TEXT_PLAIN)
	@Consumes(MediaType.APPLICATION_FORM_URLENCODED)
	public Response getAvailableStorageSpace(@Context HttpHeaders headers) throws Exception {
		logger.info("=========getAvailableStorageSpace() execution started=========");
		String auth="";
		logger.info("======== AuthenticateUser =========");
		try {
			// If the header is absent, getRequestHeader yields null and get(0) throws
			// NullPointerException. That is rethrown below, outside the later try, so it leaves
			// the method instead of becoming a 500.
			auth=headers.getRequestHeader("Authorization").get(0);
			logger.info("======== authorizationKey received =========");
		} catch (NullPointerException ne) {
	    	logger.error("============= No authentication information available");
	    	throw new NullPointerException("No authentication information available" +" ==> "+ne.getMessage());
		}
		logger.info(" headers : "+headers);
		long availableStorageSpace=0;
		try{
			// A null result from authenticateUser throws NullPointerException and a null id throws
			// the login-failed exception; both end in the 500 catch below.
			String user = userDAO.authenticateUser(auth).getId();
		    if(user==null){
		    	throw new Exception("login process:  login failed");
		    }else{
		    	List<Long> result = wrapperRestApi.getOrgDataUsageAndQuotaByUser(user);
			    if(null!= result && !result.isEmpty()){
				    // Index 0 is usage and index 1 is quota: usage 300 with quota 1000 gives 700.
				    // A one-element list or a null element throws and ends as 500.
				    Long usage = result.get(0);
				     Long quota = result.get(1);
				    availableStorageSpace = quota - usage;
				    logger.info("Available bytes : "+availableStorageSpace +" Used bytes : "+usage +  " Quota : "+ quota);
			    }
			    logger.info("==========getAvailableStorageSpace() execution finished===========");
		    	// A null or empty result leaves the value at 0 and still answers 200.
		    	return Response.status(200).entity(availableStorageSpace).build();
			 }
		}catch(Exception e){
			logger.error(e.getMessage(), e);
			// The body is only the exception message, which may be null.
			return Response.status(500).entity(e.getMessage()).build();
		}   
	}

	/**
	  * Stub that always returns a fixed account balance
	 * @param headers
	 * @return
	 */
	@POST
	@Path("/getAvailableAccountBalance")
	@Produces(MediaType.TEXT_PLAIN)
	@Consumes(MediaType.APPLICATION_FORM_URLENCODED)
	public Response getAvailableAccountBalance(@Context HttpHeaders headers) {
		// The header is read but not used; a missing header throws NullPointerException uncaught.
		// The balance is always "50".
		String auth=headers.getRequestHeader("Authorization").get(0);
	    return Response.status(200).entity("50").build();
	}

	@POST
	@Path("/deductStorageSpace")
	@Produces(MediaType.TEXT_PLAIN)
	@Consumes(MediaType.APPLICATION_FORM_URLENCODED)
	public Response deductStorageSpace(@Context HttpHeaders headers,@FormParam("size")  String sizeInBytes) {
		// The size parameter is ignored; the deduction status and remaining space are fixed text.
		String auth=headers.getRequestHeader("Authorization").get(0);
		return Response.status(200).entity("deductionStatus: SUCCESS\n" + 
				 					"currentStorageSpaceInBytes: 10").build();
	}	

}
