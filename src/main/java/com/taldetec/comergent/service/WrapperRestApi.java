/*
 * Sends JSON POST requests to a remote service under BASE_URL/dhap/api/rest for usage and quota,
 * subscription counts, pricing, usage notification and organization onboarding. A static
 * initializer loads the endpoint, protocol and service credentials once, and getClient builds a
 * new Jersey client for each request. Most methods concatenate a JSON body, POST it with username
 * and password headers, and reject unexpected statuses. They then check each responseCode through
 * getServiceResponse and checkWebServiceResponse. The userid-based methods branch on
 * comergentUtil's E1 and cloud flags, authenticate the linked LT credential, and run the request
 * on a single-thread executor bounded by getTimeoutPeriod seconds; otherwise they use local usage
 * bookkeeping or return null.
 */
package com.taldetec.comergent.service;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.taldetec.comergent.service.exception.ServiceFaultException;
import com.taldetec.comergent.service.response.modal.AvailableSubscriptionCount;
import com.taldetec.comergent.service.response.modal.Subscription;
import com.taldetec.comergent.service.response.modal.UserAuthReponse;
import com.taldetec.ionreporter.mgc.services.exceptions.ServiceException;
import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ionreporter.services.util.ValidationUtils;
import com.taldetec.ngs.common.EConstant;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.LTCredentialDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserGroupDAO;
import com.taldetec.ngs.mgc.entities.LTCredential;
import com.taldetec.ngs.mgc.entities.User;
import com.taldetec.ngs.mgc.entities.UserGroup;
import com.taldetec.ngs.mgc.util.EncryptDecryptUtil;
import com.taldetec.ngs.mgc.util.VersionConstant;
import com.pelrotra.iontorrent.ionreporter.payment.services.exceptions.InvalidPaymentCredentialsException;
import com.pelrotra.iontorrent.ionreporter.payment.services.exceptions.PaymentAccountMissingException;
import com.pelrotra.iontorrent.ionreporter.payment.services.exceptions.PaymentProcessingTimeoutException;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.client.config.ClientConfig;
import com.sun.jersey.api.client.config.DefaultClientConfig;
import com.sun.jersey.client.urlconnection.HTTPSProperties;

import java.io.File;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.ws.rs.core.MediaType;
import javax.xml.soap.SOAPException;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Registered as the Spring bean wrapperRestApi, so the four autowired fields are filled only on
 * container-managed instances. The static helpers getServiceResponse, checkWebServiceResponse,
 * authenticateLtCredentials and getClient need no instance.
 */
@Component(value = "wrapperRestApi")
public class WrapperRestApi {


	/**
	 * These are the prefix and scheme shared by every request. The static block replaces a missing
	 * property with an empty string, so URL concatenation and the equalsIgnoreCase test in
	 * getClient never meet null.
	 */
	private static String BASE_URL = "", PROTOCOL = "";
	/**
	 * Sent as the username header on every POST built in this class except the caller-credential
	 * getAvailableSubscriptionCount overload. Falls back to IR when the property is missing or
	 * empty.
	 */
	private static String DHAP_SERVICE_SUPERUSER = "";// superuser name
	/**
	 * Sent as the password header alongside DHAP_SERVICE_SUPERUSER. The static block substitutes a
	 * fixed default when the property is missing or empty.
	 */
	private static String DHAP_SERVICE_PASSWORD = ""; // super password

	/**
	 * Used by the deprecated single-argument subscription lookup and by setOrgDataUsageByUser.
	 * Both load the user record whose organization id drives the next lookup.
	 */
	@Autowired
	private UserDAO userDAO;

	/**
	 * Resolves an organization id to the group whose name setOrgDataUsageByUser passes to the
	 * local usage update.
	 */
	@Autowired
	private UserGroupDAO userGroupDAO;

	/**
	 * Read only by the deprecated single-argument subscription lookup, which fetches the
	 * credential per organization rather than per user through comergentUtil.
	 */
	@Autowired
	private LTCredentialDAO LTCredentiadaoObj;

	/**
	 * Supplies the E1-enabled and cloud-deployment switches, the user's linked LT credential, the
	 * organization name, locally recorded usage, and the handling of onboarding replies.
	 */
	@Autowired
	private ComergentUtil comergentUtil;

	private static Logger logger = Logger.getLogger(WrapperRestApi.class);

	static {
		// Runs once when the class loads, reading the service properties file under the server
		// directory. Every static setting here is assigned only in this block, so edits to that
		// file take effect only after the class is loaded again.
		Properties properties = VersionConstant
				.fetchConfig(VersionConstant.IONREPORTERMANAGERROOT_MGC_VERSION_PATH
						+ File.separator
						+ "server"
						+ File.separator
						+ "comergent_service.properties");

		// getProperty returns null for an absent key. Normalizing it keeps later concatenation
		// from producing a URL that starts with the text null.
		BASE_URL = properties.getProperty("DHAP.service.endpoint.url");
		if (BASE_URL == null)
			BASE_URL = "";
		
		// Read only by getClient. Any value other than https, in any letter case, yields a plain
		// client.
		PROTOCOL = properties.getProperty("DHAP.service.endpoint.protocol");
		if (PROTOCOL == null)
			PROTOCOL = "";

		// A missing or empty superuser falls back to IR, so requests still carry a username
		// header.
		DHAP_SERVICE_SUPERUSER = properties.getProperty("DHAP_SERVICE_SUPERUSER");
		if (DHAP_SERVICE_SUPERUSER == null || DHAP_SERVICE_SUPERUSER.isEmpty()) {
			logger.info("DHAP_user is null or empty, setting default from Constants class");
			DHAP_SERVICE_SUPERUSER = "IR";
		}

		// Same fallback rule as the superuser: a null or empty property is replaced before any
		// request uses it.
		DHAP_SERVICE_PASSWORD = properties.getProperty("DHAP_SERVICE_PASSWORD");
		if (DHAP_SERVICE_PASSWORD == null
				|| DHAP_SERVICE_PASSWORD.isEmpty()) {
			logger.info("DHAP_password is null or empty, setting default from Constants class");
			DHAP_SERVICE_PASSWORD = "<DHAP_SERVICE_PASSWORD>";
		}
	}


	/**
	 * Parses a fixed one-element response array and prints the resulting list, exercising
	 * getServiceResponse without any network call.
	 */
	public static void main(String[] args) {


		// responseCode 100 selects the success branch, so the stored message comes from
		// responseMessage; messageId is never read.
		String str = "[{\"entitlementId\":\"2559656\",\"ebizOrderNumber\":\"93000111\",\"sku\":\"A16438\",\"erpOrderId\":\"93000111\",\"messageId\":null,\"responseMessage\":\"Submitted to scheduler for SKU=A16438 schedularRecordId=58786\",\"responseCode\":100}]";

		List<ServiceResponse> serviceResponse = getServiceResponse(str);
		System.out.println(serviceResponse);

	}

	/**
	 * Fills one ServiceResponse from one JSON object, with responseCode deciding which message
	 * member is copied. JsonElement.toString yields JSON text, so a numeric 100 becomes "100" and
	 * parses. A quoted "100" keeps its quote marks and makes parseInt throw, which
	 * getServiceResponse then catches.
	 */
	private static void setServiceResponseObject(JsonObject jsonObject,
			ServiceResponse serviceResponse) {
		// A missing responseCode member makes get return null, so toString throws a
		// NullPointerException that getServiceResponse catches.
		int responseCode = Integer.parseInt(jsonObject.get("responseCode")
				.toString());

		serviceResponse.setResponsecode(responseCode);
		// 100 is the success code used throughout this class; checkWebServiceResponse tests the
		// same literal.
		if (responseCode == Integer.parseInt("100")) {
			// toString on a JSON string keeps its surrounding quotes. For the sample in main, the
			// stored message therefore begins and ends with a double quote.
			serviceResponse.setResponseMessage(jsonObject.get("responseMessage")
					.toString());
		} else {

			// Failure replies must carry userMessage. Without it, get returns null and the call
			// throws, turning the whole parse into the fallback entry.
			serviceResponse.setResponseMessage(jsonObject.get("userMessage")
					.toString());
		}

	}

	/**
	 * Turns a reply body into a list of ServiceResponse: one entry per object for an array body,
	 * or a single entry for an object body. Any exception inside the try is absorbed: the list
	 * keeps entries already added and gains one FATAL_ERROR entry whose message holds the raw
	 * body. Example: [{"responseCode":100,...},7] yields the first entry, then getAsJsonObject
	 * fails on 7 and the fallback entry follows. An empty array yields an empty list.
	 */
	public static List<ServiceResponse> getServiceResponse(String resultJSONString) {


		List<ServiceResponse> responseList = new ArrayList<ServiceResponse>();
		// This first parse sits outside the try. Input that Gson's lenient parser still rejects,
		// such as an unclosed brace, raises the parse exception to the caller instead of producing
		// the fallback entry. A null argument also fails here.
		boolean isJSONArray = new JsonParser().parse(resultJSONString)
				.isJsonArray();

		try {
			// Chooses which shape to walk. The body is parsed a second time below rather than
			// reusing the first result.
			if (isJSONArray) {
				// response will be an array of json objects
				JsonArray jsonArray = null;

				// convert to json array
				jsonArray = new JsonParser().parse(resultJSONString)
						.getAsJsonArray();

				if (jsonArray != null) {
					// Every element must be a JSON object. A primitive or nested array makes
					// getAsJsonObject throw, ending the loop through the catch.
					for (JsonElement jsonElement : jsonArray) {
						ServiceResponse serviceResponse = new ServiceResponse();

						JsonObject jsonObject = jsonElement.getAsJsonObject();
						if (jsonObject != null) {
							setServiceResponseObject(jsonObject, serviceResponse);
							responseList.add(serviceResponse);
						}

					}
				}

			} else {

				// A non-array body must be an object. A JSON null, or a bare word accepted by the
				// lenient parser, fails getAsJsonObject and lands in the catch.
				JsonObject jsonObject = new JsonParser().parse(
						resultJSONString).getAsJsonObject();
				ServiceResponse serviceResponse = new ServiceResponse();
				setServiceResponseObject(jsonObject, serviceResponse);
				responseList.add(serviceResponse);
			}

		} catch (Exception e) {
			// The fallback code is parsed from FATAL_ERROR's string value. That constant must hold
			// a decimal integer, or parseInt throws out of this catch block.
			logger.error("Error parsing json object");
			ServiceResponse serviceResponse = new ServiceResponse();

			serviceResponse
					.setResponsecode(Integer
							.parseInt(EConstant.GenericCodeExcpetion.FATAL_ERROR
									.getValue()));
			serviceResponse
					.setResponseMessage("Error parsing json object "
							+ resultJSONString);
			responseList.add(serviceResponse);
		}

		return responseList;
	}

	/**
	 * Logs every entry's code and message, then throws a plain Exception when the list is empty or
	 * any code differs from 100. When serviceName is setOrgDataUsageByUser (compared ignoring
	 * case), codes 2101 and 113 also count as success. Example: codes [100, 2101] pass for
	 * setOrgDataUsageByUser but fail for getAvailableSubscriptionCount.
	 */
	public static void checkWebServiceResponse(
			List<ServiceResponse> responseList, String serviceName)
			throws Exception {

		// An empty array body yields an empty list, which is rejected here rather than treated as
		// success.
		if (!responseList.isEmpty()) {
			// The flag only ever goes from true to false. The loop keeps going after a failure, so
			// every entry is logged before the single throw.
			boolean responseSuccess = true;
			Iterator<ServiceResponse> lstIterator = responseList.iterator();
			logger.info("Iterating and logging output of service :" + serviceName);
			while (lstIterator.hasNext()) {
				ServiceResponse localResponse = lstIterator.next();
				int responseCode = localResponse.getResponsecode();

				logger.info("ResponseCode :" + responseCode);
				logger.info("ResponseMessage :"+ localResponse.getResponseMessage());
				if (responseCode != Integer.parseInt("100")) {
					// Only the usage-update service tolerates codes other than 100. The two
					// tolerated codes leave responseSuccess unchanged through the empty branch.
					if (serviceName.equalsIgnoreCase("setOrgDataUsageByUser")) {
						// ignore storage already updated error
						if (responseCode == Integer.parseInt("2101") || responseCode == Integer.parseInt("113")) {
							

						} else {
							responseSuccess = false;
						}
					} else {
						responseSuccess = false;
					}
				}

			}
			if (!responseSuccess) {
				logger.error("Request Processing failed for Web Service :"
						+ serviceName );
				// The message names only the service. Per-entry codes and messages appear only in
				// the log lines above.
				throw new Exception(
						"Request processing failed for webService :"
								+ serviceName);
			}

		} else {
			throw new Exception("WrapperRestApi.checkWebServiceResponse : input list is empty.");
		}

	}

	/**
	 * Probes the public health endpoint and reports true only for HTTP 200. It returns false
	 * without any request unless both the E1 and cloud-deployment switches are on. Any exception
	 * raised while building or sending the request is logged and reported as false.
	 */
	public boolean isDHAPUpAndHealthy() {

		if (!comergentUtil.isE1Enabled() || !comergentUtil.isCloudDeployment())
			return false;

		// Stays empty, so the health POST carries an empty body.
		StringBuilder input = new StringBuilder();

		try {

			logger.info("Started execution isDHAPUpAndHealthy");
			Client client = getClient();
			WebResource webResource = client
					.resource(BASE_URL+"/dhap/api/rest/public/health");

			ClientResponse response = webResource
					.type(MediaType.APPLICATION_JSON)
					.header("username", DHAP_SERVICE_SUPERUSER)
					.header("password", DHAP_SERVICE_PASSWORD)
					.post(ClientResponse.class, input.toString());

			int status = response.getStatus();
			// The status is copied before close releases the connection; the body is never read.
			response.close();
			if (status != 200) {
				return false;
			}
			logger.info("DHAP is up and healthy.");
			return true;
		} catch (Exception e) {
			logger.error(e, e);
		}

		return false;
	}

	/**
	 * Performs the LT credential check on the executor thread started by
	 * authenticateLtCredentials. Blank input throws ServiceException before any call. A null reply
	 * or a SOAP-level fault becomes an E1_WEBSERVICE_FATAL_ERROR coded exception, and any status
	 * code other than 200 throws InvalidPaymentCredentialsException. The method declares no
	 * checked exceptions, so all of these are unchecked and reach the caller wrapped in
	 * ExecutionException.
	 */
	private static void doAuthenticateLtCredentials(String ltUserName,
			final String ltPassword) {

		if (!ValidationUtils.isNullOrEmpty(ltUserName) && !ValidationUtils.isNullOrEmpty(ltPassword)) {
			// Only the user name is logged; the password does not appear in the log.
			logger.info("LT.com userId="+ltUserName);

			UserAuthenticationClient userAuthenticationClient = new UserAuthenticationClient();
			try {

				// The third argument is a fresh random integer from 0 to Integer.MAX_VALUE minus
				// one, rendered as decimal text.
				UserAuthReponse authReponseObj = userAuthenticationClient
						.callUserAuthenticateService(ltUserName, ltPassword,
								String.valueOf(new Random()
										.nextInt(Integer.MAX_VALUE)));

				if (null == authReponseObj) {
					logger.error("authenticateLtCredentials: Lt authentication service not available.");
					throw Util.getErrorCodeException(
							EConstant.GenericCodeExcpetion.E1_WEBSERVICE_FATAL_ERROR
									.getValue(), logger, new Exception(
									"Lt Authentication Service not available."));
				}

				// getStatusCode returns text. A non-numeric value makes parseInt throw
				// NumberFormatException, which is not caught here. It reaches
				// authenticateLtCredentials as an ExecutionException and is mapped there to
				// FATAL_ERROR.
				if ((Integer.parseInt(authReponseObj.getStatusCode())) != 200) {
					logger.error("Invalid Lt Credentials!! ");
					throw new InvalidPaymentCredentialsException();
				}

			} catch (ServiceFaultException e) {
				// Both fault types are logged and mapped to the same E1_WEBSERVICE_FATAL_ERROR
				// coded exception.
				logger.error("SOAP exception occured" + e.getMessage());
				throw Util.getErrorCodeException(
						EConstant.GenericCodeExcpetion.E1_WEBSERVICE_FATAL_ERROR
								.getValue(), logger, e);
			} catch (SOAPException e) {
				logger.error("SOAP exception occured" + e.getMessage());
				throw Util.getErrorCodeException(
						EConstant.GenericCodeExcpetion.E1_WEBSERVICE_FATAL_ERROR
								.getValue(), logger, e);
			}

		} else {
			logger.error("authenticateLtCredentials: userName or Password is null. ltUserName= "
					+ ltUserName);

			// Raised before any network call when ValidationUtils finds either value null or
			// empty.
			throw new ServiceException(
					"authenticateLtCredentials :Username or password can not be null or empty !");
		}
	}

	/**
	 * Bounds the credential check by getTimeoutPeriod seconds on a new single-thread executor. A
	 * timeout becomes PaymentProcessingTimeoutException, and a cause of exactly
	 * InvalidPaymentCredentialsException is rethrown as a new instance. Every other failure,
	 * including ServiceException from blank input, becomes a FATAL_ERROR coded exception. Example:
	 * with response.timeout 30 and a 45-second remote reply, the caller gets the timeout exception
	 * after 30 seconds and the worker is sent an interrupt by shutdownNow.
	 */
	public static void authenticateLtCredentials(final String ltUserName,
			final String ltPassword) {
		// A fresh executor is created per call and shut down in the finally block, so no thread is
		// shared between callers.
		ExecutorService executor = Executors.newSingleThreadExecutor();
		Future<Integer> future = executor.submit(new Callable<Integer>() {
			public Integer call() {
				doAuthenticateLtCredentials(ltUserName, ltPassword);
				return 1;
			}
		});

		try {
			logger.info("Started.. authenticateLtCredentials API Execution");
			// The timeout is reread from server.properties here, so a change to that file applies
			// to the next call.
			future.get(getTimeoutPeriod(), TimeUnit.SECONDS);
			logger.info("Finished authenticateLtCredentials  API !");

		} catch (TimeoutException e) {
			logger.error("PaymentProcessingTimeoutException: "+ e.getMessage(), e);
			throw new PaymentProcessingTimeoutException(e.getMessage());
		} catch (InterruptedException e) {
			logger.error("InterruptedException " + e.getMessage(), e);
			throw Util.getErrorCodeException(
					EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(),
					logger, e);

		} catch (ExecutionException e) {
			logger.error("ExecutionException " + e.getMessage(), e);
			// The class comparison is exact. A subclass of InvalidPaymentCredentialsException
			// takes the FATAL_ERROR path below.
			if (e.getCause().getClass()
					.equals(InvalidPaymentCredentialsException.class)) {
				logger.error("LT user name: " + ltUserName);
				throw new InvalidPaymentCredentialsException();
			}
			throw Util.getErrorCodeException(
					EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(),
					logger, e);
		} finally {
			// Runs on every path, so the worker thread does not outlive the call.
			executor.shutdownNow();
		}

	}

	/**
	 * Runs on the executor thread of getOrgDataUsageAndQuotaByUser. Returns the raw response
	 * without reading status or body; the caller does both after the timed wait.
	 */
	private ClientResponse callGetOrgDataUsageAndQuotaByUser(String input) {

		Client client = getClient();
		WebResource webResource = client.resource(BASE_URL+"/dhap/api/rest/system/datamanager/dataUsage/orgDataUsageAndQuotaByUser");

		ClientResponse response = webResource.type(MediaType.APPLICATION_JSON)
				.header("username", DHAP_SERVICE_SUPERUSER)
				.header("password", DHAP_SERVICE_PASSWORD)
				.post(ClientResponse.class, input.toString());

		return response;
	}

	/**
	 * Returns the organization's storage as [usage, quota] in bytes. With E1 disabled or a
	 * non-cloud deployment, it reads local usage plus a 20 TiB default quota. On cloud without a
	 * linked LT credential, it reads local usage plus a 100 GiB default quota. With a linked
	 * credential, it authenticates, queries the remote usage endpoint within the timeout, and
	 * reads both numbers from the reply.
	 */
	public List<Long> getOrgDataUsageAndQuotaByUser(String userid) {

		List<Long> orgDataUsageAndQuota = null;
		ExecutorService executor = Executors.newSingleThreadExecutor();
		// Set only when the timed wait expires, so the catch-all below rethrows that case as
		// PaymentProcessingTimeoutException instead of E1_WEBSERVICE_FATAL_ERROR. A timeout inside
		// authenticateLtCredentials does not set it.
		boolean timOutExceptionOccured = false;

		boolean isE1Enabled = comergentUtil.isE1Enabled();

		if (isE1Enabled) {
			if (comergentUtil.isCloudDeployment()) {

				// check is the user has an individual Account with E1
				LTCredential ltCredentialObj = comergentUtil
						.isE1AccountLinked(userid);

				if (null != ltCredentialObj) {
					try {
						// Authentication runs inside the try. Invalid credentials therefore also
						// reach the catch-all below and leave this method as an
						// E1_WEBSERVICE_FATAL_ERROR coded exception.
						authenticateLtCredentials(ltCredentialObj
								.getLtUserName(), EncryptDecryptUtil
								.decryptString(ltCredentialObj.getLtPassword()));

						// The body is {"user" : "<LT user name>"}, with the name inserted
						// verbatim. It is final so the anonymous Callable can capture it.
						final String input = inputBuilberForgetOrgDataUsageAndQuotaByUser(ltCredentialObj.getLtUserName());
						Future<ClientResponse> future = executor
								.submit(new Callable<ClientResponse>() {
									public ClientResponse call() {
										return callGetOrgDataUsageAndQuotaByUser(input);
									}
								});
						ClientResponse response = null;

						try {
							logger.info("Started.. getOrgDataUsageAndQuotaByUser API Execution");
							response = future.get(getTimeoutPeriod(),
									TimeUnit.SECONDS);
							logger.info("Finished getOrgDataUsageAndQuotaByUser  API !");

						} catch (TimeoutException e) {
							logger.error("PaymentProcessingTimeoutException: "
									+ e.getMessage(), e);
							timOutExceptionOccured = true;
							throw new PaymentProcessingTimeoutException(
									e.getMessage());
						} catch (InterruptedException e) {
							logger.error("InterruptedException "
									+ e.getMessage(), e);
							throw Util
									.getErrorCodeException(
											EConstant.GenericCodeExcpetion.FATAL_ERROR
													.getValue(), logger, e);

						} catch (ExecutionException e) {
							logger.error("ExecutionException " + e.getMessage(),
									e);
							throw Util
									.getErrorCodeException(
											EConstant.GenericCodeExcpetion.FATAL_ERROR
													.getValue(), logger, e);
						} finally {
							// Runs on every exit from the wait, sending the worker an interrupt if
							// the request is still pending.
							executor.shutdownNow();
						}
						// Every catch above throws, so response holds the future's result here.
						// The body is read before the status test so a non-200 reply can become
						// the exception message.
						String e1ServiceResponse = response
								.getEntity(String.class);

						if (response.getStatus() != 200) {
							throw new Exception(e1ServiceResponse);
						}

						// Order matters: the body must pass the responseCode check before usage
						// and quota are read. A valid reply therefore needs responseCode 100
						// alongside the usage and quota members.
						List<ServiceResponse> responseInfoList = getServiceResponse(e1ServiceResponse);
						checkWebServiceResponse(responseInfoList,"getOrgDataUsageAndQuotaByUser");
						orgDataUsageAndQuota  = getUsageandQuotaFromResponse(e1ServiceResponse);

					} catch (GRDatabaseException e) {
						logger.error("GRDatabaseException  " + e.getMessage(), e);
						throw Util
								.getErrorCodeException(
										EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION
												.getValue(), logger, e);
					} catch (GREntityNotFoundException e) {
						logger.error("GREntityNotFoundException  "
								+ e.getMessage(), e);
						throw Util
								.getErrorCodeException(
										EConstant.UserErrorCodeExcpetion.USER_NOTFOUND
												.getValue(), logger, e);
					} catch (Exception e) {
						logger.error(e,e);
						// Separates the request timeout, already converted above and caught again
						// here, from every other failure.
						if (timOutExceptionOccured) {
							throw new PaymentProcessingTimeoutException(e.getMessage());
						}
						throw Util
								.getErrorCodeException(
										EConstant.GenericCodeExcpetion.E1_WEBSERVICE_FATAL_ERROR
												.getValue(), logger, e);
					}
				} else {
					
					//oic is linked to local user account and no individual E1 account 
					// is linked to iR user
					orgDataUsageAndQuota = getcloudlDataUsageAndQuotaByUser(userid);
				}
			} else {
				// local
				orgDataUsageAndQuota = getLocalDataUsageAndQuotaByUser(userid);
			}
		} else {
			// Disabled E1 takes the same local route as a non-cloud deployment: local usage with
			// the 20 TiB default.
			logger.warn("Communication to comergent is disabled");
			// E1 is disabled in prop file, so no need to query E1

			orgDataUsageAndQuota = getLocalDataUsageAndQuotaByUser(userid);

		}
		// Index 0 is usage and index 1 is quota on every route. A failed cloud fallback returns an
		// empty list.
		return orgDataUsageAndQuota;

	}

	/**
	 * Reads the numeric usage and quota members of a reply object and returns them as [usage,
	 * quota]. Example: {"responseCode":100,"usage":5368709120,"quota":107374182400} gives
	 * [5368709120, 107374182400]. A missing member makes get return null and the call throw. A
	 * null or empty string throws the explicit Exception below.
	 */
	private List<Long> getUsageandQuotaFromResponse(
			String resultJsonString) throws Exception {
		List<Long> usgQuota = new ArrayList<Long>();

		if (null != resultJsonString && !resultJsonString.isEmpty()) {

			// process the usage and quota output
			JsonElement parse = (new JsonParser()).parse(resultJsonString);

			if (null != parse) {

				JsonObject asJsonObject = parse.getAsJsonObject();
				// getAsLong also accepts a numeric string such as "42", because Gson converts
				// string primitives.
				long usage = asJsonObject.get("usage").getAsLong();
				long quota = asJsonObject.get("quota").getAsLong();

				if (quota > Long.MAX_VALUE || usage > Long.MAX_VALUE) {
					System.out.println("Available bytes or used bytes are exeeding Long.Max_Value");
					throw new Exception();
				}

				// The value logged as available bytes is the quota; the value logged as used bytes
				// is the usage.
				logger.info("Available bytes : "+quota);
				logger.info("Used bytes : "+usage);
				
				// Usage goes in first and quota second, the same order the two local helpers use.
				usgQuota.add(usage);
				usgQuota.add(quota);

			}
		}  else{
			throw new Exception("getUSageandQuota : Service call result String is empty/null.");
		}

		return usgQuota;
	}

	/**
	 * Local route: gets the organization name from comergentUtil, that organization's recorded
	 * usage, and a fixed quota. Any failure is logged and rethrown as a FATAL_ERROR coded
	 * exception.
	 */
	private List<Long> getLocalDataUsageAndQuotaByUser(String userId) {

		List<Long> orgDataUsageAndQuota = new ArrayList<Long>();
		try {
			String organisationName = comergentUtil.getOrganisation(userId);
			long organizationUsage = comergentUtil
					.getOrganizationUsageFromEZ(organisationName, userId);
			// 20 TiB
			String defaultQuotaInBytes = "21990232555520";

			// The quota is 20 × 2^40 = 21,990,232,555,520 bytes, parsed from text by Long.valueOf.
			orgDataUsageAndQuota.add(organizationUsage);
			orgDataUsageAndQuota.add(Long.valueOf(defaultQuotaInBytes));

		} catch (Exception e) {
			logger.error(e,e);
			throw Util.getErrorCodeException(
					EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(),
					logger, e);
		}
		return orgDataUsageAndQuota;
	}

	/**
	 * Same steps as the local helper with a smaller quota, but an exception is only logged. Both
	 * additions follow the lookups, so the list holds either both entries or none.
	 */
	private List<Long> getcloudlDataUsageAndQuotaByUser(String userId) {

		List<Long> orgDataUsageAndQuota = new ArrayList<Long>();
		try {
			String organisationName = comergentUtil.getOrganisation(userId);
			long organizationUsage = comergentUtil
					.getOrganizationUsageFromEZ(organisationName, userId);
			// 100 GiB
			String defaultQuotaInBytes = "107374182400";

			// The quota is 100 × 2^30 = 107,374,182,400 bytes.
			orgDataUsageAndQuota.add(organizationUsage);
			orgDataUsageAndQuota.add(Long.valueOf(defaultQuotaInBytes));

		} catch (Exception e) {
			logger.error("getcloudlDataUsageAndQuotaByUser", e);			
		}
		return orgDataUsageAndQuota;
	}

	/**
	 * Builds the usage query body from the LT user name alone, inserted verbatim between the
	 * quotes.
	 */
	private String inputBuilberForgetOrgDataUsageAndQuotaByUser(String ltUserName) {

		StringBuilder input = new StringBuilder();
		input.append("{\"user\" : \"");
		input.append(ltUserName);
		input.append("\"}");

		return input.toString();
	}

	/**
	 * Caller-credential variant that queries the usage endpoint on the calling thread, with no
	 * timeout and no authentication step. All three inputs must be non-null and non-empty, yet the
	 * body carries only userName and the headers still use the service super-user. Returns the raw
	 * reply after the HTTP 200 and responseCode checks.
	 */
	public String getOrgDataUsageAndQuotaByUser(String userName,
			String password, String userID) {
		String input = null;
		String e1ServiceResponse = null;

		if (null == userName || userName.isEmpty()
				|| null == userID || userID.isEmpty()
				|| null == password || password.isEmpty()) {
			// Each blank input is logged separately before the single ServiceException, so the log
			// shows every missing value.
			if (null == userName || userName.isEmpty()) {
				logger.error("Username to method  getOrgDataUsageAndQuotaByUser is null or empty.");
			}
			if (null == password || password.isEmpty()) {
				logger.error("password to method  getOrgDataUsageAndQuotaByUser is null or empty.");
			}
			if (null == userID || userID.isEmpty()) {
				logger.error("userIDto method  getOrgDataUsageAndQuotaByUser is null or empty.");
			}
			throw new ServiceException(
					"Input to method getAvailableSubscriptionCount is null! ");
		}

		else {
			StringBuilder inputStringBuilder = new StringBuilder();
			inputStringBuilder.append("{\"user\" : \"");
			inputStringBuilder.append(userName);
			inputStringBuilder.append("\"}");
			input = inputStringBuilder.toString();
			try {
				Client client = getClient();

				WebResource webResource = client.resource(BASE_URL+"/dhap/api/rest/system/datamanager/dataUsage/orgDataUsageAndQuotaByUser");

				ClientResponse response = webResource
						.type(MediaType.APPLICATION_JSON)
						.header("username", DHAP_SERVICE_SUPERUSER)
						.header("password", DHAP_SERVICE_PASSWORD)
						.post(ClientResponse.class, input.toString());

				// The body is read before the status test so a non-200 reply becomes the exception
				// message. The catch below maps that, and any code failure, to
				// E1_WEBSERVICE_FATAL_ERROR.
				e1ServiceResponse = response.getEntity(String.class);
				if (response.getStatus() != 200) {
					throw new Exception(e1ServiceResponse);
				}
				List<ServiceResponse> responseInfoList = getServiceResponse(e1ServiceResponse);
				checkWebServiceResponse(responseInfoList,"getOrgDataUsageAndQuotaByUser");

			} catch (Exception e) {
				logger.error(e,e);
				throw Util.getErrorCodeException(
						EConstant.GenericCodeExcpetion.E1_WEBSERVICE_FATAL_ERROR
								.getValue(), logger, e);
			}
		}
		return e1ServiceResponse;
	}

	/**
	 * Deprecated. Resolves the current requestor, takes the LT credential stored for their
	 * organization, authenticates it, then posts the SKU list and returns the raw reply. The
	 * request runs on the calling thread with no timeout. A null credential makes getLtUserName
	 * throw, which the catch-all maps to E1_WEBSERVICE_FATAL_ERROR.
	 */
	@Deprecated
	public String getAvailableSubscriptionCountPriceAndCreditAvailability(
			List<String> skus) {
		User user;
		LTCredential ltCredentialObj = null;
		String input = null;
		String e1ServiceResponse = null;
		// Called before the try, so a failure to resolve the requestor escapes unwrapped.
		String userid = Util.getRequestor().getId();
		logger.info("userid in Function getSubscription :" + userid);
		try {
			user = userDAO.getUserById(userid);

			ltCredentialObj = LTCredentiadaoObj
					.getLTCredentialForOrganization(user.getOrganizationId());
			authenticateLtCredentials(ltCredentialObj.getLtUserName(),
					EncryptDecryptUtil.decryptString(ltCredentialObj.getLtPassword()));

			StringBuilder inputStringBuilder = new StringBuilder();
			// Each SKU is quoted and followed by a comma, and deleteCharAt drops the last comma,
			// so at least one SKU is expected. Example: [A1, B2] with LT user u gives {"skus" :
			// ["A1","B2"],"userId" : "u"}.
			inputStringBuilder.append("{\"skus\" : [");
			for (Iterator<String> iterator = skus.iterator(); iterator
					.hasNext();) {
				inputStringBuilder.append("\"");
				inputStringBuilder.append(iterator.next());
				inputStringBuilder.append("\"");
				inputStringBuilder.append(",");

			}
			inputStringBuilder
					.deleteCharAt(inputStringBuilder.length() - 1);
			inputStringBuilder.append("],\"userId\" : \"");
			inputStringBuilder.append(ltCredentialObj.getLtUserName());
			inputStringBuilder.append("\"}");
			input = inputStringBuilder.toString();

			// The logged body holds only SKUs and the LT user name; the decrypted password is not
			// part of it.
			logger.info("input to E1 webservice :" + input);

			Client client = getClient();
			WebResource webResource = client.resource(BASE_URL+ "/dhap/api/rest/system/appmanager/subscription/availableSubscriptionCountPriceAndCreditAvailability");

			ClientResponse response = webResource
					.type(MediaType.APPLICATION_JSON)
					.header("username", DHAP_SERVICE_SUPERUSER)
					.header("password", DHAP_SERVICE_PASSWORD)
					.post(ClientResponse.class, input.toString());

			e1ServiceResponse = response.getEntity(String.class);
			if (response.getStatus() != 200) {
				logger.info("HTTP status code is not 200 hence throwing exception"
						+ e1ServiceResponse);
				throw new Exception(e1ServiceResponse);

			}

			List<ServiceResponse> responseInfoList = getServiceResponse(e1ServiceResponse);
			// Every entry must report 100. The method name is passed so the log lines identify
			// this service.
			checkWebServiceResponse(responseInfoList,"getAvailableSubscriptionCountPriceAndCreditAvailability");

		} catch (GRDatabaseException e) {
			logger.error("GRDatabaseException  " + e.getMessage(), e);
			throw Util
					.getErrorCodeException(
							EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION
									.getValue(),
							logger,
							e);
		} catch (GREntityNotFoundException e) {
			logger.error("GREntityNotFoundException  " + e.getMessage(), e);
			throw Util
					.getErrorCodeException(
							EConstant.UserErrorCodeExcpetion.USER_NOTFOUND
									.getValue(),
							logger,
							e);
		} catch (Exception e) {
			logger.error(e, e);
			throw Util
					.getErrorCodeException(
							EConstant.GenericCodeExcpetion.E1_WEBSERVICE_FATAL_ERROR
									.getValue(), logger, e);
		}
		return e1ServiceResponse;
	}

	/**
	 * Deprecated caller-credential variant. Builds the same body shape with userName as userId,
	 * and posts it on the calling thread with the service super-user headers, no timeout and no
	 * authentication. All four inputs must be non-null and the strings non-empty.
	 */
	@Deprecated
	public String getAvailableSubscriptionCountPriceAndCreditAvailability(
			List<String> skus, String userName, String password, String userID) {
		String input = null;
		String e1ServiceResponse = null;

		// skus is checked for null but not for emptiness. A null skus list is not named in the
		// three log messages below.
		if (null == skus || null == userName || null == password
				|| null == userID || userName.isEmpty() || userID.isEmpty()
				|| password.isEmpty()) {
			if (null == userName || userName.isEmpty()) {
				logger.error("Username to method  getAvailableSubscriptionCountPriceAndCreditAvailability is null or empty.");
			}
			if (null == password || password.isEmpty()) {
				logger.error("password to method  getAvailableSubscriptionCountPriceAndCreditAvailability is null or empty.");
			}
			if (null == userID || userID.isEmpty()) {
				logger.error("userID to method getAvailableSubscriptionCountPriceAndCreditAvailability is null or empty.");
			}
			throw new ServiceException(
					"Input to method getAvailableSubscriptionCountPriceAndCreditAvailability is null! ");
		}

		else {
			StringBuilder inputStringBuilder = new StringBuilder();

			inputStringBuilder.append("{\"skus\" : [");
			// Uses the same comma-then-trim scheme as the other SKU builders, so the list should
			// hold at least one SKU.
			for (Iterator<String> iterator = skus.iterator(); iterator.hasNext();) {
				inputStringBuilder.append("\"");
				inputStringBuilder.append(iterator.next());
				inputStringBuilder.append("\"");
				inputStringBuilder.append(",");
			}
			inputStringBuilder
					.deleteCharAt(inputStringBuilder.length() - 1);
			inputStringBuilder.append("],\"userId\" : \"");
			inputStringBuilder.append(userName);
			inputStringBuilder.append("\"}");
			input = inputStringBuilder.toString();

			try {
				Client client = getClient();

				WebResource webResource = client.resource(BASE_URL+ "/dhap/api/rest/system/appmanager/subscription/availableSubscriptionCountPriceAndCreditAvailability");

				ClientResponse response = webResource
						.type(MediaType.APPLICATION_JSON)
						.header("username", DHAP_SERVICE_SUPERUSER)
						.header("password", DHAP_SERVICE_PASSWORD)
						.post(ClientResponse.class, input.toString());

				e1ServiceResponse = response.getEntity(String.class);
				if (response.getStatus() != 200) {
					throw new Exception(e1ServiceResponse);
				}
				List<ServiceResponse> responseInfoList = getServiceResponse(e1ServiceResponse);
				checkWebServiceResponse(responseInfoList,"getAvailableSubscriptionCountPriceAndCreditAvailability");

			} catch (Exception e) {
				logger.error(e,e);
				throw Util.getErrorCodeException(
						EConstant.GenericCodeExcpetion.E1_WEBSERVICE_FATAL_ERROR
								.getValue(), logger, e);
			}
		}
		return e1ServiceResponse;
	}

	/**
	 * Maps a reply onto AvailableSubscriptionCount with a default Gson, matching members to fields
	 * by name and ignoring members without a field. Returns null with an info log when the text is
	 * null or empty.
	 */
	private AvailableSubscriptionCount processSubscriptionCountResponse(String JSON) {

		AvailableSubscriptionCount availableSubscriptionCount = null;
		if ((null != JSON && !JSON.isEmpty())) {
			GsonBuilder gsonBuilder = new GsonBuilder();
			Gson gson = gsonBuilder.create();

			logger.info("Start parsing JSON to build AvailableSubscriptionCount");

			availableSubscriptionCount = gson.fromJson(JSON,
					AvailableSubscriptionCount.class);
			logger.info("Object AvailableSubscriptionCount is pased as expected");

		} else

			logger.info("Output AvailableSubscriptionCount JSON is NULL or empty");
		return availableSubscriptionCount;

	}

	/**
	 * Executor-thread body for getAvailableSubscriptionCount. Returns the raw response for the
	 * caller to inspect after the timed wait.
	 */
	private ClientResponse callGetAvailableSubscriptionCount(String input) {

		Client client = getClient();

		WebResource webResource = client.resource(BASE_URL
				+ "/dhap/api/rest/system/appmanager/subscription/availableSubscriptionCount");

		ClientResponse response = webResource
				.type(MediaType.APPLICATION_JSON)
				.header("username", DHAP_SERVICE_SUPERUSER)
				.header("password", DHAP_SERVICE_PASSWORD)
				.post(ClientResponse.class, input.toString());
		return response;
	}

	/**
	 * Returns subscription counts for the SKUs, or null when E1 is disabled or the deployment is
	 * not cloud; only a warning is logged. On cloud, a user without a linked LT credential gets
	 * PaymentAccountMissingException, thrown before the try and so not wrapped. Otherwise it
	 * authenticates, posts the SKU list within the timeout, checks responseCode and maps the reply
	 * with Gson.
	 */
	public AvailableSubscriptionCount getAvailableSubscriptionCount(
			List<String> skus, String userid) {

		AvailableSubscriptionCount availableSubscriptionCount = null;
		boolean isE1Enabled = comergentUtil.isE1Enabled();
		boolean timOutExceptionOccured = false;
		ExecutorService executor = Executors.newSingleThreadExecutor();

		if (isE1Enabled) {

			if (comergentUtil.isCloudDeployment()) {

				// check is the user has an individual Account with E1
				LTCredential ltCredentialObj = comergentUtil
						.isE1AccountLinked(userid);
				if (null == ltCredentialObj) {
					logger.error("Payment Account Missing Exception");
					throw new PaymentAccountMissingException();
				}
				try {

					// Authentication sits inside the try, so invalid credentials or an
					// authentication timeout leave through the catch-all as
					// E1_WEBSERVICE_FATAL_ERROR. Only the request timeout sets
					// timOutExceptionOccured.
					authenticateLtCredentials(ltCredentialObj.getLtUserName(),
							EncryptDecryptUtil.decryptString(ltCredentialObj.getLtPassword()));

					// The body is {"skus" : [...],"userId" : "<LT user name>"}.
					final String input = inputStringBuilderForGetAvailableSubscriptionCount(
							skus, ltCredentialObj.getLtUserName());

					Future<ClientResponse> future = executor
							.submit(new Callable<ClientResponse>() {
								public ClientResponse call() {
									return callGetAvailableSubscriptionCount(input);
								}
							});
					ClientResponse response = null;

					try {
						// getTimeoutPeriod reads server.properties on each call, so this log line
						// and the wait below read the file twice.
						logger.info("Started.. ##############"+ getTimeoutPeriod());
						logger.info("Started.. getAvailableSubscriptionCount API Execution");
						// On timeout the request keeps running until shutdownNow in the finally
						// block sends it an interrupt.
						response = future.get(getTimeoutPeriod(),TimeUnit.SECONDS);
						logger.info("Finished getAvailableSubscriptionCount  API !");

					} catch (TimeoutException e) {
						logger.error("PaymentProcessingTimeoutException: "+ e.getMessage(), e);
						timOutExceptionOccured = true;
						throw new PaymentProcessingTimeoutException(e.getMessage());
					} catch (InterruptedException e) {
						logger.error("InterruptedException " + e.getMessage(),
								e);
						throw Util
								.getErrorCodeException(
										EConstant.GenericCodeExcpetion.FATAL_ERROR
												.getValue(), logger, e);

					} catch (ExecutionException e) {
						logger.error("ExecutionException " + e.getMessage(), e);
						throw Util
								.getErrorCodeException(
										EConstant.GenericCodeExcpetion.FATAL_ERROR
												.getValue(), logger, e);
					} finally {
						executor.shutdownNow();
					}
					
					// response is set here because each catch above throws.
					String e1ServiceResponse = response
							.getEntity(String.class);

					if (response.getStatus() != 200) {
						throw new Exception(e1ServiceResponse);
					}

					// The body is parsed twice: once for responseCode, then by Gson into the
					// result object.
					List<ServiceResponse> responseInfo = getServiceResponse(e1ServiceResponse);
					checkWebServiceResponse(responseInfo,"getAvailableSubscriptionCount");
					availableSubscriptionCount = processSubscriptionCountResponse(e1ServiceResponse);

				} catch (GRDatabaseException e) {
					logger.error("GRDatabaseException  " + e.getMessage(), e);
					throw Util
							.getErrorCodeException(
									EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION
											.getValue(), logger, e);
				} catch (GREntityNotFoundException e) {
					logger.error(
							"GREntityNotFoundException  " + e.getMessage(), e);
					throw Util
							.getErrorCodeException(
									EConstant.UserErrorCodeExcpetion.USER_NOTFOUND
											.getValue(), logger, e);
				} catch (Exception e) {
					// Also reached by the PaymentProcessingTimeoutException thrown above. That
					// exception is rethrown as a new one with the same message.
					if (timOutExceptionOccured) {
						throw new PaymentProcessingTimeoutException(e.getMessage());
					}
					throw Util
							.getErrorCodeException(
									EConstant.GenericCodeExcpetion.E1_WEBSERVICE_FATAL_ERROR
											.getValue(), logger, e);
				}
			} else {
				// Non-cloud deployments get null rather than a count.
				logger.warn("No E1 communication since local deployment");
			}
		} else { 
			logger.warn("Communication to comergent is disabled");
		}

		return availableSubscriptionCount;
	}
	
	
	/**
	 * Builds {"skus" : ["s1","s2"],"userId" : "name"}. Every SKU gets a trailing comma and the
	 * last one is removed, so the list must hold at least one SKU.
	 */
	private String inputStringBuilderForGetAvailableSubscriptionCount (List<String> skus, String ltUserName){
		StringBuilder inputStringBuilder = new StringBuilder();
		
		inputStringBuilder.append("{\"skus\" : [");
		for (Iterator<String> iterator = skus.iterator(); iterator.hasNext();) {
			inputStringBuilder.append("\"");
			inputStringBuilder.append(iterator.next());
			inputStringBuilder.append("\"");
			inputStringBuilder.append(",");
		}
		inputStringBuilder.deleteCharAt(inputStringBuilder.length() - 1);
		inputStringBuilder.append("],\"userId\" : \"");
		inputStringBuilder.append(ltUserName);
		inputStringBuilder.append("\"}");
		
		return inputStringBuilder.toString();
	}

	/**
	 * Caller-credential variant of getAvailableSubscriptionCount. It is the only request in this
	 * class that sends the caller's userName and password as headers instead of the service
	 * super-user. Runs on the calling thread with no timeout and returns the raw reply after the
	 * status and responseCode checks.
	 */
	public String getAvailableSubscriptionCount(List<String> skus,
			String userName, String password, String userID) {
		String input = null;
		String e1ServiceResponse = null;

		// All four inputs must be non-null and the three strings non-empty; an empty SKU list
		// still passes this test.
		if (null == skus || null == userName || null == password
				|| null == userID || userName.isEmpty() || userID.isEmpty()
				|| password.isEmpty()) {
			if (null == userName || userName.isEmpty()) {
				logger.error("Username to method  getAvailableSubscriptionCount is null or empty.");
			}
			if (null == password || password.isEmpty()) {
				logger.error("password to method  getAvailableSubscriptionCount is null or empty.");
			}
			if (null == userID || userID.isEmpty()) {
				logger.error("userID to method  getAvailableSubscriptionCount is null or empty.");
			}
			throw new ServiceException(
					"Input to method getAvailableSubscriptionCount is null! ");
		}

		else {

			StringBuilder inputStringBuilder = new StringBuilder();

			inputStringBuilder.append("{\"skus\" : [");
			for (Iterator<String> iterator = skus.iterator(); iterator.hasNext();) {
				inputStringBuilder.append("\"");
				inputStringBuilder.append(iterator.next());
				inputStringBuilder.append("\"");
				inputStringBuilder.append(",");
			}
			inputStringBuilder
					.deleteCharAt(inputStringBuilder.length() - 1);
			inputStringBuilder.append("],\"userId\" : \"");
			inputStringBuilder.append(userName);
			inputStringBuilder.append("\"}");
			input = inputStringBuilder.toString();
			try {
				Client client = getClient();

				WebResource webResource = client.resource(BASE_URL
						+ "/dhap/api/rest/system/appmanager/subscription/availableSubscriptionCount");

				ClientResponse response = webResource
						.type(MediaType.APPLICATION_JSON)
						.header("username", userName)
						.header("password", password)
						.post(ClientResponse.class, input.toString());

				e1ServiceResponse = response.getEntity(String.class);
				if (response.getStatus() != 200) {
					throw new Exception(e1ServiceResponse);
				}
				List<ServiceResponse> responseInfoList = getServiceResponse(e1ServiceResponse);
				checkWebServiceResponse(responseInfoList,"getAvailableSubscriptionCount");

			} catch (Exception ce) {
				logger.error(ce,ce);
				throw Util.getErrorCodeException(
						EConstant.GenericCodeExcpetion.E1_WEBSERVICE_FATAL_ERROR
								.getValue(), logger, ce);
			}
		}
		return e1ServiceResponse;
	}

	/**
	 * Executor-thread body for the remote usage update in setOrgDataUsageByUser. Returns the raw
	 * response without checking it.
	 */
	private ClientResponse callSetOrgDataUsageByUser(String input) {

		Client client = getClient();

		WebResource webResource = client.resource(BASE_URL
				+ "/dhap/api/rest/system/datamanager/dataUsage/updateOrgDataUsage");

		ClientResponse response = webResource
				.type(MediaType.APPLICATION_JSON)
				.header("username", DHAP_SERVICE_SUPERUSER)
				.header("password", DHAP_SERVICE_PASSWORD)
				.post(ClientResponse.class, input.toString());
		return response;
	}

	/**
	 * Records size bytes of usage for the user's organization. On cloud with a linked LT
	 * credential, it authenticates, posts the update within the timeout, and returns the reply
	 * text. In every other case it writes the usage locally through updateOrganizationUsageToEZ
	 * and returns null. The read-only transaction joins any existing one. On local routes size
	 * must parse with Long.valueOf: "1048576" works, while "1MB" throws NumberFormatException,
	 * mapped to E1_WEBSERVICE_FATAL_ERROR.
	 */
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	public String setOrgDataUsageByUser(String size, String sku, String userid) {
		// The remote route sends size unchanged as JSON text; only the local routes convert it to
		// a long.
		String usageBytes = size;
		ClientResponse response = null;

		boolean timOutExceptionOccured = false;
		String e1ServiceResponse = null;
		// All three inputs must be non-null and non-empty. Each blank one is logged before the
		// single ServiceException.
		if (null == size || null == sku || null == userid || size.isEmpty()
				|| sku.isEmpty() || userid.isEmpty()) {
			if (null == size || size.isEmpty()) {
				logger.error("size to method  setOrgDataUsageByUser is null or empty.");
			}
			if (null == sku || sku.isEmpty()) {
				logger.error("sku to method  setOrgDataUsageByUser is null or empty.");
			}
			if (null == userid || userid.isEmpty()) {
				logger.error("userid to method  setOrgDataUsageByUser is null or empty.");
			}
			throw new ServiceException(
					"Input to method setOrgDataUsageByUser is null! ");
		}

		else {

			// get Organization Name for user and save it

			String organizationName = null;
			// The organization name is resolved before the route is chosen. A
			// GREntityNotFoundException from either lookup becomes USER_NOTFOUND; a
			// GRDatabaseException becomes GRDATABASE_EXCEPTION.
			try {
				User user = userDAO.getUserById(userid);
				UserGroup organization = userGroupDAO.getGroupById(user
						.getOrganizationId());
				organizationName = organization.getGroupName();
			} catch (GRDatabaseException e) {
				logger.error("GRDatabaseException  " + e.getMessage(), e);
				throw Util
						.getErrorCodeException(
								EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION
										.getValue(), logger, e);
			} catch (GREntityNotFoundException e) {
				logger.error(
						"GREntityNotFoundException  " + e.getMessage(), e);
				throw Util
						.getErrorCodeException(
								EConstant.UserErrorCodeExcpetion.USER_NOTFOUND
										.getValue(), logger, e);
			}

			boolean isE1Enabled = comergentUtil.isE1Enabled();
			ExecutorService executor = Executors.newSingleThreadExecutor();
			if (isE1Enabled) {
				if (comergentUtil.isCloudDeployment()) {
					// check is the user has an individual Account with E1
					LTCredential ltCredentialObj = comergentUtil
							.isE1AccountLinked(userid);
					if (null != ltCredentialObj) {
						try {

							// As in the other timed methods, a failed or timed-out authentication
							// reaches the catch-all and becomes E1_WEBSERVICE_FATAL_ERROR.
							authenticateLtCredentials(ltCredentialObj
									.getLtUserName(), EncryptDecryptUtil
									.decryptString(ltCredentialObj.getLtPassword()));

							// Example body: {"user" : "lt1","sku" : "A1","size" : "1048576"}, with
							// size kept as a quoted string.
							final String input = inputBuilderForsetOrgDataUsageByUser(sku,
									size, ltCredentialObj.getLtUserName());

							logger.info("Calling setUsage with user : "+ltCredentialObj.getLtUserName());
							Future<ClientResponse> future = executor
									.submit(new Callable<ClientResponse>() {
										public ClientResponse call() {
											return callSetOrgDataUsageByUser(input);
										}
									});

							try {
								logger.info("Started.. setOrgDataUsageByUser API Execution");
								// Waits up to response.timeout seconds. On timeout, the request
								// thread is sent an interrupt by the finally block.
								response = future.get(getTimeoutPeriod(),
										TimeUnit.SECONDS);
								logger.info("Finished setOrgDataUsageByUser  API !");

							} catch (TimeoutException e) {
								logger.error(
										"PaymentProcessingTimeoutException: "
												+ e.getMessage(), e);
								timOutExceptionOccured = true;
								throw new PaymentProcessingTimeoutException(
										e.getMessage());
							} catch (InterruptedException e) {
								logger.error("InterruptedException "
										+ e.getMessage(), e);
								throw Util
										.getErrorCodeException(
												EConstant.GenericCodeExcpetion.FATAL_ERROR
														.getValue(), logger,
												e);

							} catch (ExecutionException e) {
								logger.error(
										"ExecutionException " + e.getMessage(),
										e);
								throw Util
										.getErrorCodeException(
												EConstant.GenericCodeExcpetion.FATAL_ERROR
														.getValue(), logger,
												e);
							} finally {
								executor.shutdownNow();
							}

							e1ServiceResponse = response.getEntity(String.class);
							int HTTP_Response = response.getStatus();
							// 409 is accepted alongside 200, but the body must still parse, and
							// checkWebServiceResponse lets this service pass with 2101 or 113 as
							// well as 100. Example: a 409 reply with responseCode 2101 returns
							// normally, while a 409 with any other non-100 code throws.
							if (HTTP_Response !=200 && HTTP_Response !=409){
								throw new Exception(e1ServiceResponse);
							}
							List<ServiceResponse> responseInfoList = getServiceResponse(e1ServiceResponse);
							checkWebServiceResponse(responseInfoList,"setOrgDataUsageByUser");
							// This is the only route that returns reply text; each local route
							// ends with null.
							return e1ServiceResponse;

						} catch (GRDatabaseException e) {
							logger.error("GRDatabaseException  "
									+ e.getMessage(), e);
							throw Util
									.getErrorCodeException(
											EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION
													.getValue(), logger, e);
						} catch (GREntityNotFoundException e) {
							logger.error(
									"GREntityNotFoundException  "
											+ e.getMessage(), e);
							throw Util
									.getErrorCodeException(
											EConstant.UserErrorCodeExcpetion.USER_NOTFOUND
													.getValue(), logger, e);
						} catch (Exception e) {
							logger.error(e,e);
							if (timOutExceptionOccured) {
								throw new PaymentProcessingTimeoutException(e.getMessage());
							}
							throw Util
									.getErrorCodeException(
											EConstant.GenericCodeExcpetion.E1_WEBSERVICE_FATAL_ERROR
													.getValue(), logger, e);
						}
					} else {
						// A cloud user without a linked credential has usage written locally only.
						// timOutExceptionOccured is still false on this route.
						logger.warn("No E1 communication since Payment Account is not linked. so no need to notify E1 to storage");
						try {
							// Long.valueOf throws for a size it cannot parse, which the first
							// catch below maps to E1_WEBSERVICE_FATAL_ERROR.
							comergentUtil.updateOrganizationUsageToEZ(organizationName, Long.valueOf(usageBytes), userid);

						} catch (NumberFormatException e) {
							logger.error(e, e);
							throw Util.getErrorCodeException(
									EConstant.GenericCodeExcpetion.E1_WEBSERVICE_FATAL_ERROR
											.getValue(), logger, e);
						} catch (Exception e) {
							if (timOutExceptionOccured) {
								throw new PaymentProcessingTimeoutException(e.getMessage());
							}
							throw Util.getErrorCodeException(
									EConstant.GenericCodeExcpetion.E1_WEBSERVICE_FATAL_ERROR
											.getValue(), logger, e);
						}
						// Returns null after a successful local write; the non-cloud and disabled
						// routes also reach null by falling through.
						return null;
					}

				} else {

					// Performs the same local write as the unlinked cloud case.
					logger.warn("No E1 communication since local deployment. so no need to notify E1 to storage");
					try {
						comergentUtil.updateOrganizationUsageToEZ(organizationName, Long.valueOf(usageBytes), userid);
					} catch (NumberFormatException e) {
						logger.error(e, e);
						throw Util.getErrorCodeException(
								EConstant.GenericCodeExcpetion.E1_WEBSERVICE_FATAL_ERROR
										.getValue(), logger, e);
					} catch (Exception e) {
						logger.error(e, e);
						throw Util.getErrorCodeException(
								EConstant.GenericCodeExcpetion.E1_WEBSERVICE_FATAL_ERROR
										.getValue(), logger, e);
					}
				}
			} else {
				// With E1 disabled, usage is written locally only.
				logger.warn("Communication to comergent is disabled");
				try {
					comergentUtil.updateOrganizationUsageToEZ(organizationName, Long.valueOf(usageBytes), userid);
				} catch (NumberFormatException e) {
					logger.error(e, e);
					throw Util.getErrorCodeException(
							EConstant.GenericCodeExcpetion.E1_WEBSERVICE_FATAL_ERROR
									.getValue(), logger, e);
				} catch (Exception e) {
					logger.error(e, e);
					throw Util.getErrorCodeException(
							EConstant.GenericCodeExcpetion.E1_WEBSERVICE_FATAL_ERROR
									.getValue(), logger, e);
				}
			}			
		}
		return null;
	}

	/**
	 * Builds {"user" : "<LT user name>","sku" : "<sku>","size" : "<size>"}, with each value quoted
	 * and inserted verbatim.
	 */
	private String inputBuilderForsetOrgDataUsageByUser(String sku, String size,
			String ltUserName) {
		
		StringBuilder inputStringBuilder = new StringBuilder();
		inputStringBuilder.append("{\"user\" : \"");
		inputStringBuilder.append(ltUserName);
		inputStringBuilder.append("\",");
		inputStringBuilder.append("\"sku\" : \"");
		inputStringBuilder.append(sku);
		inputStringBuilder.append("\",");
		inputStringBuilder.append("\"size\" : \"");
		inputStringBuilder.append(size);
		inputStringBuilder.append("\"}");
		return inputStringBuilder.toString();
	}

	/**
	 * Caller-name variant that posts userName, sku and size to the usage-update endpoint on the
	 * calling thread. It uses the service super-user headers and no timeout. Accepts HTTP 200 or
	 * 409, plus the extra codes checkWebServiceResponse allows for setOrgDataUsageByUser. Returns
	 * the raw reply.
	 */
	public String setOrgDataUsageByUser(String userName, String password,
			String userID, String size, String sku) {
		String input = null;
		String e1ServiceResponse = null;

		// Only userName, password, userID and size are tested for null, and empty strings pass. A
		// null sku is appended as the four characters null.
		if (null == userName || null == password || null == userID
				|| null == size) {
			if (null == size || size.isEmpty()) {
				logger.error("size to method  setOrgDataUsageByUser is null or empty.");
			}
			if (null == sku || sku.isEmpty()) {
				logger.error("sku to method  setOrgDataUsageByUser is null or empty.");
			}
			if (null == userID || userID.isEmpty()) {
				logger.error("userid to method  setOrgDataUsageByUser is null or empty.");
			}
			if (null == password || password.isEmpty()) {
				logger.error("password to method  setOrgDataUsageByUser is null or empty.");
			}

			throw new ServiceException(
					"Input to method setOrgDataUsageByUser is null! ");
		}

		else {
			StringBuilder inputStringBuilder = new StringBuilder();
			inputStringBuilder.append("{\"user\" : \"");
			inputStringBuilder.append(userName);
			inputStringBuilder.append("\",");
			inputStringBuilder.append("\"sku\" : \"");
			inputStringBuilder.append(sku);
			inputStringBuilder.append("\",");
			inputStringBuilder.append("\"size\" : \"");
			inputStringBuilder.append(size);
			inputStringBuilder.append("\"}");
			input = inputStringBuilder.toString();
			try {
				Client client = getClient();

				WebResource webResource = client.resource(BASE_URL
						+ "/dhap/api/rest/system/datamanager/dataUsage/updateOrgDataUsage");

				ClientResponse response = webResource
						.type(MediaType.APPLICATION_JSON)
						.header("username", DHAP_SERVICE_SUPERUSER)
						.header("password", DHAP_SERVICE_PASSWORD)
						.post(ClientResponse.class, input.toString());

				e1ServiceResponse = response.getEntity(String.class);
				int HTTP_Response = response.getStatus();
				if (HTTP_Response != 200 && HTTP_Response != 409 ){
					throw new Exception(e1ServiceResponse);
				}
				// Passing setOrgDataUsageByUser as the name lets codes 2101 and 113 through
				// checkWebServiceResponse.
				List<ServiceResponse> responseInfoList = getServiceResponse(e1ServiceResponse);
				checkWebServiceResponse(responseInfoList,"setOrgDataUsageByUser");

			} catch (Exception e) {
				logger.error(e, e);
				throw Util.getErrorCodeException(
						EConstant.GenericCodeExcpetion.E1_WEBSERVICE_FATAL_ERROR
								.getValue(), logger, e);
			}
		}
		return e1ServiceResponse;
	}

	/**
	 * Deprecated. Requires all fourteen arguments to be non-null, authenticates userName and
	 * password directly, builds the body with inputBuilderForNotifyUseOfSubscription, and posts it
	 * with the service super-user headers on the calling thread. Authentication runs before the
	 * try, so its timeout or invalid-credential exception reaches the caller unwrapped. Request
	 * and code failures become E1_WEBSERVICE_FATAL_ERROR.
	 */
	@Deprecated
	public String notifyUseOfSubscription(String analysisName,
			String iROrganizationId, String iRUserId, String sampleName,
			String workFlowName, String iruser, 
			String paymentNumber, String promoCode, String qty, String sku,
			String usageType, String user, String userName, String password) {
		String input = null;
		String e1ServiceResponse = null;

		// Only null is rejected; empty strings pass into the body.
		if (null != analysisName && null != iROrganizationId
				&& null != iRUserId && null != sampleName
				&& null != workFlowName && null != iruser
				 && null != paymentNumber && null != promoCode
				&& null != qty && null != sku && null != usageType
				&& null != user && null != userName && null != password) {

			authenticateLtCredentials(userName, password);
			input = inputBuilderForNotifyUseOfSubscription(analysisName,
					iROrganizationId, iRUserId, sampleName, workFlowName,
					iruser, paymentNumber, promoCode, qty, sku,
					usageType, user, userName, password);

			try {
				Client client = getClient();

				WebResource webResource = client.resource(BASE_URL
						+ "/dhap/api/rest/system/appmanager/subscription/notifyUseOfSubscription");

				ClientResponse response = webResource
						.type(MediaType.APPLICATION_JSON)
						.header("username", DHAP_SERVICE_SUPERUSER)
						.header("password", DHAP_SERVICE_PASSWORD)
						.post(ClientResponse.class, input);

				e1ServiceResponse = response.getEntity(String.class);
				if (response.getStatus() != 200) {
					throw new Exception(e1ServiceResponse);
				}
				List<ServiceResponse> responseInfoList = getServiceResponse(e1ServiceResponse);
				checkWebServiceResponse(responseInfoList,"notifyUseOfSubscription");

			} catch (Exception e) {
				logger.error(e, e);
				throw Util.getErrorCodeException(
						EConstant.GenericCodeExcpetion.E1_WEBSERVICE_FATAL_ERROR
								.getValue(), logger, e);
			}
		} else {
			throw new ServiceException(
					"Input to method NotifyUseOfSubscription is null! ");
		}
		return e1ServiceResponse;
	}

	

	/**
	 * Builds the notification body as a customData object followed by iruser, paymentNumber,
	 * promoCode, qty, sku, usageType and user. Values are inserted verbatim, and the iruserId
	 * member takes userName. Example shape: { "customData" : { "analysisName" :
	 * "a",...,"workFlowName" : "w"},"iruser" : "i",...,"sku" : ["A1"],"usageType" : 1,"user" :
	 * "u"}.
	 */
	public String inputBuilderForNotifyUseOfSubscription(String analysisName,
			String iROrganizationId, String iRUserId, String sampleName,
			String workFlowName, String iruser,  String paymentNumber, String promoCode,
			String qty, String sku, String usageType, String user,
			String userName, String password) {
		
		StringBuilder inputStringBuilder = new StringBuilder();
		inputStringBuilder.append("{ \"customData\" : { ");
		inputStringBuilder.append("\"analysisName\" : \"");
		inputStringBuilder.append(analysisName);
		inputStringBuilder.append("\"");
		inputStringBuilder.append(",");
		inputStringBuilder.append("\"irorganizationId\" : \"");
		inputStringBuilder.append(iROrganizationId);
		inputStringBuilder.append("\"");
		inputStringBuilder.append(",");
		inputStringBuilder.append("\"iruserId\" : \"");
		inputStringBuilder.append(userName);
		inputStringBuilder.append("\"");
		inputStringBuilder.append(",");
		inputStringBuilder.append("\"sampleName\" : \"");
		inputStringBuilder.append(sampleName);
		inputStringBuilder.append("\"");
		inputStringBuilder.append(",");
		inputStringBuilder.append("\"workFlowName\" : \"");
		inputStringBuilder.append(workFlowName);
		inputStringBuilder.append("\"},");
		inputStringBuilder.append("\"iruser\" : \"");
		inputStringBuilder.append(iruser);
		inputStringBuilder.append("\"");
		inputStringBuilder.append(",");
		inputStringBuilder.append("\"paymentNumber\" : \"");
		inputStringBuilder.append(paymentNumber);
		inputStringBuilder.append("\"");
		inputStringBuilder.append(",");
		inputStringBuilder.append("\"promoCode\" : \"");
		inputStringBuilder.append(promoCode);
		inputStringBuilder.append("\"");
		inputStringBuilder.append(",");
		inputStringBuilder.append("\"qty\" : \"");
		inputStringBuilder.append(qty);
		inputStringBuilder.append("\"");
		inputStringBuilder.append(",");
		// The single sku becomes a one-element JSON array.
		inputStringBuilder.append("\"sku\" : [\"");
		inputStringBuilder.append(sku);
		inputStringBuilder.append("\"]");
		inputStringBuilder.append(",");
		// usageType is written without quotes, so it must already be valid JSON, such as a number,
		// true, false or a quoted string.
		inputStringBuilder.append("\"usageType\" : ");
		inputStringBuilder.append(usageType);
		inputStringBuilder.append(",");
		inputStringBuilder.append("\"user\" : \"");
		inputStringBuilder.append(user);
		inputStringBuilder.append("\"}");
	
		return inputStringBuilder.toString();
	}

	/**
	 * Maps a reply onto Subscription with a default Gson. Returns null and logs an error when the
	 * text is null or empty.
	 */
	private Subscription processGetPriceAndCreditEligibiltyProxyOutput(String JSON) {

		Subscription subscription = null;
		if ((null != JSON && !JSON.isEmpty())) {
			GsonBuilder gsonBuilder = new GsonBuilder();
			Gson gson = gsonBuilder.create();
			logger.info("Start parsing JSON to build subscription");

			subscription = gson.fromJson(JSON, Subscription.class);
			logger.info("Object is passed as expected");

		} else
			logger.error("Output JSON is NULL or empty");
		return subscription;
	}

	/**
	 * Executor-thread body for getPriceAndCreditEligibilityProxy. Returns the raw response without
	 * checking it.
	 */
	private ClientResponse callGetPriceAndCreditEligibilityProxy(String input) {

		Client client = getClient();

		WebResource webResource = client.resource(BASE_URL
				+ "/dhap/api/rest/system/appmanager/subscription/priceAndCreditAvailabilityProxy");

		ClientResponse response = webResource
				.type(MediaType.APPLICATION_JSON)
				.header("username", DHAP_SERVICE_SUPERUSER)
				.header("password", DHAP_SERVICE_PASSWORD)
				.post(ClientResponse.class, input.toString());
		return response;
	}

	/**
	 * Returns price and credit details for the SKUs. E1 disabled gives null with a warning. E1
	 * enabled on a non-cloud deployment gives null with no log, since that branch has no else. On
	 * cloud, a missing LT credential throws PaymentAccountMissingException. Otherwise it
	 * authenticates, posts within the timeout, checks responseCode and maps the reply with Gson.
	 */
	public Subscription getPriceAndCreditEligibilityProxy(List<String> skus,
			String userid) {
		ClientResponse response = null;
		Subscription subscription = null;
		boolean isE1Enabled = comergentUtil.isE1Enabled();
		ExecutorService executor = Executors.newSingleThreadExecutor();
		boolean timOutExceptionOccured = false;
		if (isE1Enabled) {
			if (comergentUtil.isCloudDeployment()) {

				// check is the user has an individual Account with E1
				LTCredential ltCredentialObj = comergentUtil
						.isE1AccountLinked(userid);
				if (null != ltCredentialObj) {

					// Unlike getAvailableSubscriptionCount, authentication here sits outside the
					// try. PaymentProcessingTimeoutException or InvalidPaymentCredentialsException
					// from it reaches the caller unchanged.
					authenticateLtCredentials(ltCredentialObj.getLtUserName(),
							EncryptDecryptUtil.decryptString(ltCredentialObj.getLtPassword()));
					try {

						// Uses the same body shape as the subscription-count request.
						final String input = inputStringBuilderForgetPriceAndCreditEligibilityProxy(
								skus, ltCredentialObj.getLtUserName());

						Future<ClientResponse> future = executor
								.submit(new Callable<ClientResponse>() {
									public ClientResponse call() {
										return callGetPriceAndCreditEligibilityProxy(input);
									}
								});

						try {
							logger.info("Started.. getPriceAndCreditEligibilityProxy API Execution");
							response = future.get(getTimeoutPeriod(),
									TimeUnit.SECONDS);
							logger.info("Finished getPriceAndCreditEligibilityProxy  API !");
							
						} catch (TimeoutException e) {
							logger.error("PaymentProcessingTimeoutException: "
									+ e.getMessage(), e);
							timOutExceptionOccured = true;
							throw new PaymentProcessingTimeoutException(
									e.getMessage());
						} catch (InterruptedException e) {
							logger.error("InterruptedException "
									+ e.getMessage(), e);
							throw Util
									.getErrorCodeException(
											EConstant.GenericCodeExcpetion.FATAL_ERROR
													.getValue(), logger, e);

						} catch (ExecutionException e) {
							logger.error(
									"ExecutionException " + e.getMessage(), e);
							throw Util
									.getErrorCodeException(
											EConstant.GenericCodeExcpetion.FATAL_ERROR
													.getValue(), logger, e);
						} finally {
							executor.shutdownNow();
						}

						// Reached only with a response, since each catch above throws. The body is
						// read before the status test so it can become the exception message.
						String e1ServiceResponse = response.getEntity(String.class);

						if (response.getStatus() != 200) {
							throw new Exception(e1ServiceResponse);
						}

						// responseCode must be 100 before the body is mapped onto Subscription.
						List<ServiceResponse> responseInfoList = getServiceResponse(e1ServiceResponse);
						checkWebServiceResponse(responseInfoList,"getPriceAndCreditEligibilityProxy");
						subscription = processGetPriceAndCreditEligibiltyProxyOutput(e1ServiceResponse);

					} catch (GRDatabaseException e) {
						logger.error("GRDatabaseException  " + e.getMessage(), e);
						throw Util
								.getErrorCodeException(
										EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION
												.getValue(), logger, e);
					} catch (GREntityNotFoundException e) {
						logger.error(
								"GREntityNotFoundException  " + e.getMessage(),e);
						throw Util
								.getErrorCodeException(
										EConstant.UserErrorCodeExcpetion.USER_NOTFOUND
												.getValue(), logger, e);
					} catch (Exception e) {
						logger.error(e, e);
						if (timOutExceptionOccured) {
							throw new PaymentProcessingTimeoutException(e.getMessage());
						}
						throw Util
								.getErrorCodeException(
										EConstant.GenericCodeExcpetion.E1_WEBSERVICE_FATAL_ERROR
												.getValue(), logger, e);
					}
				} else {
					// Thrown outside any try, so it reaches the caller unwrapped.
					throw new PaymentAccountMissingException();
				}

			}
		} else {
			logger.warn("Communication to comergent is disabled");
		}
		return subscription;
	}

	/**
	 * Uses the same comma-then-trim SKU scheme as
	 * inputStringBuilderForGetAvailableSubscriptionCount, so at least one SKU is expected.
	 */
	private	String inputStringBuilderForgetPriceAndCreditEligibilityProxy(List<String> skus,
					String ltUserName){
		
		StringBuilder inputStringBuilder = new StringBuilder();
		inputStringBuilder.append("{\"skus\" : [");
		for (Iterator<String> iterator = skus.iterator(); iterator.hasNext();) {
			inputStringBuilder.append("\"");
			inputStringBuilder.append(iterator.next());
			inputStringBuilder.append("\"");
			inputStringBuilder.append(",");

		}
		inputStringBuilder
				.deleteCharAt(inputStringBuilder.length() - 1);
		inputStringBuilder.append("],\"userId\" : \"");
		inputStringBuilder.append(ltUserName);
		inputStringBuilder.append("\"}");
		
		return inputStringBuilder.toString();
	}
	

	/**
	 * Caller-name variant that posts the SKUs with userName as userId on the calling thread, using
	 * the service super-user headers and no timeout. Only nulls are rejected, and nothing is
	 * logged for them; empty strings pass.
	 */
	public String getPriceAndCreditEligibilityProxy(List<String> skus,
			String userName, String password, String userID) {
		String input = null;
		String e1ServiceResponse = null;

		if (null == skus || null == userName || null == password
				|| null == userID) {
			throw new ServiceException(
					"Input to method getPriceAndCreditEligibilityProxy is null! ");
		} else {
			StringBuilder inputStringBuilder = new StringBuilder();
			inputStringBuilder.append("{\"skus\" : [");
			for (Iterator<String> iterator = skus.iterator(); iterator.hasNext();) {
				inputStringBuilder.append("\"");
				inputStringBuilder.append(iterator.next());
				inputStringBuilder.append("\"");
				inputStringBuilder.append(",");

			}
			inputStringBuilder
					.deleteCharAt(inputStringBuilder.length() - 1);
			inputStringBuilder.append("],\"userId\" : \"");
			inputStringBuilder.append(userName);
			inputStringBuilder.append("\"}");
			input = inputStringBuilder.toString();
			try {
				Client client = getClient();

				WebResource webResource = client.resource(BASE_URL
						+ "/dhap/api/rest/system/appmanager/subscription/priceAndCreditAvailabilityProxy");

				ClientResponse response = webResource
						.type(MediaType.APPLICATION_JSON)
						.header("username", DHAP_SERVICE_SUPERUSER)
						.header("password", DHAP_SERVICE_PASSWORD)
						.post(ClientResponse.class, input.toString());

				// Read before the status test so a non-200 body becomes the exception message.
				e1ServiceResponse = response.getEntity(String.class);

				if (response.getStatus() != 200) {
					throw new Exception(e1ServiceResponse);
				}

				List<ServiceResponse> responseInfoList = getServiceResponse(e1ServiceResponse);
				checkWebServiceResponse(responseInfoList,"getPriceAndCreditEligibilityProxy");

			} catch (Exception e) {
				logger.error(e, e);
				throw Util.getErrorCodeException(
						EConstant.GenericCodeExcpetion.E1_WEBSERVICE_FATAL_ERROR
								.getValue(), logger, e);
			}
		}
		return e1ServiceResponse;
	}

	/**
	 * Onboards an organization remotely: posts the user and quota and accepts HTTP 200 or 409. It
	 * hands the parsed codes, with irOrganisationName, to
	 * comergentUtil.processOnBoardServiceResponse instead of checkWebServiceResponse. All three
	 * inputs must be non-null and non-empty, though the organization name is not sent in the body.
	 * Returns the raw reply; any failure becomes E1_WEBSERVICE_FATAL_ERROR.
	 */
	public String createOrganizationAndFreeStorageQuota(String user,
			String quota, String irOrganisationName) {
		String input = null;
		String e1ServiceResponse = null;

		if (null != user && null != quota && !user.isEmpty() && !quota.isEmpty()
				&& null != irOrganisationName && !irOrganisationName.isEmpty()) {

			// Example body: {"user" : "u1","quota" : "1024"}, with quota kept as a quoted string.
			StringBuilder inputStringBuilder = new StringBuilder();
			inputStringBuilder.append("{\"user\" : \"");
			inputStringBuilder.append(user);
			inputStringBuilder.append("\",");
			inputStringBuilder.append("\"quota\" : \"");
			inputStringBuilder.append(quota);
			inputStringBuilder.append("\"}");
			input = inputStringBuilder.toString();
			logger.info("input to service is " + input);
			try {
				Client client = getClient();
				WebResource webResource = client
						.resource(BASE_URL+ "/dhap/api/rest/system/datamanager/dataUsage/createOrganizationAndFreeStorageQuota");
				ClientResponse response = webResource
						.type(MediaType.APPLICATION_JSON)
						.header("username", DHAP_SERVICE_SUPERUSER)
						.header("password", DHAP_SERVICE_PASSWORD)
						.post(ClientResponse.class, input.toString());
				logger.info("Call to onboard API is complete.");
				if (null == response) {
					logger.info("onboard API response is null");
				}				
				e1ServiceResponse = response.getEntity(String.class);
				
				int HTTP_Response = response.getStatus();
				// 409 passes along with 200, so processOnBoardServiceResponse decides what the
				// parsed codes mean for either status.
				if (HTTP_Response != 200 && HTTP_Response != 409 ){
					logger.info("Exception occured  from Wrapper on board API call HTTP Response code is not 200 or 409.");
					throw new Exception(e1ServiceResponse);
				}
				
				logger.info("onboard API response is ok or Org already exists");
				List<ServiceResponse> responseInfoList = getServiceResponse(e1ServiceResponse);
				// The list can include the FATAL_ERROR fallback entry when the body did not parse
				// as response objects, and it is handed on like any other entry.
				comergentUtil.processOnBoardServiceResponse(responseInfoList, irOrganisationName);
				logger.info("Returning control from Wrapper on board API call");

			} catch (Exception e) {
				logger.error(e, e);
				throw Util.getErrorCodeException(
						EConstant.GenericCodeExcpetion.E1_WEBSERVICE_FATAL_ERROR
								.getValue(), logger, e);
			}
		}

		else {
			// Each blank input is logged separately before the single ServiceException.
			if (null == user || user.isEmpty()) {
				logger.error("user to method createOrganizationAndFreeStorageQuota is null or empty.");
			}
			if (null == quota || quota.isEmpty()) {
				logger.error("quota to method createOrganizationAndFreeStorageQuota is null or empty.");
			}
			if (null == irOrganisationName || irOrganisationName.isEmpty()) {
				logger.error("irOrganizationName to method createOrganizationAndFreeStorageQuota is null or empty.");
			}
			throw new ServiceException(
					" Input to method createOrganizationAndFreeStorageQuota is null/empty");
		}
		return e1ServiceResponse;
	}

	/**
	 * Returns the JVM-wide default verifier from HttpsURLConnection. Hostnames are therefore
	 * checked the same way as for plain HttpsURLConnection use in this process, including any
	 * default installed elsewhere.
	 */
	private static HostnameVerifier getHostnameVerifier(){
		HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
		return hostnameVerifier;
	}

	/**
	 * Creates an SSLContext for the protocol name SSL and initializes it with null key and trust
	 * managers, which makes the JDK use its installed defaults. A new SecureRandom supplies the
	 * randomness.
	 */
	private static SSLContext getSSLContext(){
		SSLContext ctx = null;
		try {
			ctx = SSLContext.getInstance("SSL");
			// default trust managers validate the server certificate chain
			ctx.init(null, null, new SecureRandom());
		} catch (GeneralSecurityException ex) {
			// A failure is only printed to standard error, and null is returned; getClient then
			// passes that null to HTTPSProperties.
			ex.printStackTrace();
		}
		return ctx;
	}

	/**
	 * Reads response.timeout from server.properties on every call, and each timed wait uses the
	 * value as seconds. Example: response.timeout=60 lets a request run up to 60 seconds before
	 * PaymentProcessingTimeoutException. A missing property makes parseLong throw
	 * NumberFormatException.
	 */
	private static long getTimeoutPeriod() {
	
		Properties properties = VersionConstant
				.fetchConfig(VersionConstant.IONREPORTERMANAGERROOT_MGC_VERSION_PATH
						+ File.separator
						+ "server"
						+ File.separator
						+ "server.properties");
		
		Long lTime = Long.parseLong(properties.getProperty("response.timeout"));
		logger.info("response time ####3"+ lTime);
		return lTime;
	}

	/**
	 * Creates a new Jersey Client for each request. When PROTOCOL is https in any letter case, the
	 * client carries HTTPSProperties with the default hostname verifier and the context from
	 * getSSLContext. Otherwise it is the library's default client.
	 */
	public static Client getClient() {

		Client client = null;
		// PROTOCOL is never null here, because the static block replaced null with an empty
		// string.
		if (PROTOCOL.equalsIgnoreCase("https")){
			ClientConfig config = new DefaultClientConfig();      
			

			config.getProperties().put(
					HTTPSProperties.PROPERTY_HTTPS_PROPERTIES,
					new HTTPSProperties(getHostnameVerifier(), getSSLContext()       
							));      
			client = Client.create(config); 

		}

		else{
			client = Client.create();
		}

		return client;
	}
}
