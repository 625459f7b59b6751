package com.taldetec.ionreporter.ir.services.ampliseq.services.impl;

import com.taldetec.ionreporter.ir.services.util.Util;
import com.taldetec.ngs.common.EConstant;
import com.pelrotra.iontorrent.ionreporter.ampliseq.services.exceptions.AmpliseqInvalidCredentialsException;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.GenericType;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.core.util.Base64;

import java.io.File;
import java.util.Calendar;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Client class which makes HTTP calls to ampliseq web services
 */
public class AmpliseqWebServiceClient {
	private static final Logger LOGGER = Logger
			.getLogger(AmpliseqWebServiceClient.class);
	/**
	 * These are set once, in the static block at class load, so later property changes are not
	 * picked up.
	 */
	private static String SERVER_URL;
	private static String GET_CUSTOM_PANELS_FOR_USER_URL;
	private static String GET_FIXED_PANELS_URL;
	private static String GET_CUSTOM_PANEL_ZIP_URL;
	private static String GET_FIXED_PANEL_ZIP_URL;

	static {
		Properties versionProperties = Util.getVersionProperties();
		// Locations of the Ampliseq web services, overridable through the
		// version properties
		SERVER_URL = versionProperties.getProperty(
				"ampliseq.services.server.webservice.url",
				"https://www.ampliseq.com");
		GET_CUSTOM_PANELS_FOR_USER_URL = versionProperties.getProperty(
				"ampliseq.services.list.custom.panels.webservice.url",
				"/ws/design/list");
		// The custom panel path takes two %s slots, the IAD number then the design solution id.
		// The fixed panel path takes only the IAD number.
		GET_CUSTOM_PANEL_ZIP_URL = versionProperties
				.getProperty(
						"ampliseq.services.import.custom.panels.solution.webservice.url",
						"/ws/design/%s/solutions/%s/download/results");
		GET_FIXED_PANELS_URL = versionProperties.getProperty(
				"ampliseq.services.list.fixed.panels.webservice.url",
				"/ws/tmpldesign/list/active");
		GET_FIXED_PANEL_ZIP_URL = versionProperties.getProperty(
				"ampliseq.services.import.fixed.panels.webservice.url",
				"/ws/tmpldesign/%s/download/results");
	}

	/**
	 * Makes a call to get the custom panels/fixed panels from Ampliseq
	 * 
	 * @param userName
	 *            - username in Ampliseq
	 * @param password
	 *            - corresponding password for username in Ampliseq
	 * @return - JSON string containing information pertaining to the panels
	 */
	public static String getListOfPanelsInJsonFromAmpliseq(String userName,
			String password, boolean isFixed) {
		LOGGER.info("Inside getCustomPanelsFromAmpliseq - Parameters -> userName:"
				+ userName);
		String auth = generateAuthenticationString(userName, password);
		ClientResponse response = null;
		String servicePath = null;
		// The flag selects the list endpoint. The custom list is scoped to the user by the
		// credentials sent in the header.
		if (isFixed) {
			servicePath = SERVER_URL + GET_FIXED_PANELS_URL;
		} else {
			servicePath = SERVER_URL + GET_CUSTOM_PANELS_FOR_USER_URL;
		}
		LOGGER.info("Webservice URL to hit - " + servicePath);
		WebResource service = com.taldetec.ionreporter.services.util.Util
				.openConnection("https", servicePath);
		// Any failure during the call itself, such as connection or timeout, is wrapped as
		// FATAL_ERROR. The response time is logged only when the call returns.
		try {
			long startTime = Calendar.getInstance().getTimeInMillis();
			response = service.header("Authorization", auth)
					.type("application/json")
					.get(ClientResponse.class);
			logResponseTime(servicePath, startTime);
		} catch (Exception e) {
			LOGGER.error("Exception occurred in calling Ampliseq web service.", e);
			throw com.taldetec.ionreporter.services.util.Util.getErrorCodeException(
					EConstant.AmpliseqServiceException.FATAL_ERROR.getValue(), LOGGER, e);
		}
		// The body is read before the status check, so the same text is both the success payload
		// and the logged error body.
		String outputJson = response.getEntity(String.class);
		int status = response.getStatus();
		// check if response status is 200 OK
		if (status == 200) {
			LOGGER.info("[0] Response status is " + status);
			LOGGER.info("JSON from getListOfPanelsInJsonFromAmpliseq - "
					+ outputJson);
			// A 200 with an empty or null body is treated as fatal as well.
			if (outputJson == null || outputJson.isEmpty()) {
				LOGGER.info(" - FATAL_ERROR - JSON from getDesignPanelsFromAmpliseq is empty! "
						+ "Received from " + servicePath);
				throw com.taldetec.ionreporter.services.util.Util.getErrorCodeException(
						EConstant.AmpliseqServiceException.FATAL_ERROR.getValue(), null,
						null);
			} else {
				return outputJson; // return the unmodified JSON from
									// ampliseq
			}
		}
		// User not authorized, throw AmpliseqInvalidCredentialsException
		else if (status == 401
				|| status == 403) {
			LOGGER.error("[1] Response status is " + status
					+ " output error code " + outputJson);
			LOGGER.error("Throwing AmpliseqInvalidCredentialsException");
			throw new AmpliseqInvalidCredentialsException();
		}
		// all other case/responses, throw a fatal error
		else {
			LOGGER.error("[2] Response status is " + status
					+ " output error code " + outputJson);
			throw com.taldetec.ionreporter.services.util.Util.getErrorCodeException(
					EConstant.AmpliseqServiceException.FATAL_ERROR.getValue(), null, null);
		}
	}

	/**
	 * Returns a zip file from Ampliseq that corresponds to the provided IAD
	 * number
	 * 
	 * @param userName
	 *            - username on Ampliseq
	 * @param password
	 *            - password corresponding to username on Ampliseq
	 * @param iadNumber
	 *            - IAD number of the panel
	 * @return - Zip file object
	 */
	public static File getDesignPanelZipForIADFromAmpliseq(String userName,
			String password, String iadNumber, boolean isFixed,
			String designSolutionId) {
		LOGGER.info("Inside getDesignPanelZipForIADFromAmpliseq - Parameters "
				+ "-> userName:" + userName
				+ " iadNumber:" + iadNumber + "designSolutionId :"
				+ designSolutionId);

		String auth = generateAuthenticationString(userName, password);
		ClientResponse response = null;
		String panelUrl = null;
		if (isFixed) {
			panelUrl = String.format(GET_FIXED_PANEL_ZIP_URL, iadNumber);
		} else {
			panelUrl = String.format(GET_CUSTOM_PANEL_ZIP_URL, iadNumber,
					designSolutionId);
		}
		String servicePath = SERVER_URL + panelUrl;

		LOGGER.info("Webservice URL to hit - " + servicePath);
		WebResource service = com.taldetec.ionreporter.services.util.Util
				.openConnection("https", servicePath);

		try {
			long startTime = Calendar.getInstance().getTimeInMillis();
			response = service.header("Authorization", auth)
					.type("application/zip")
					.get(ClientResponse.class);
			logResponseTime(servicePath, startTime);
		} catch (Exception e) {
			LOGGER.error("Exception occurred in calling Ampliseq web service.", e);
			throw com.taldetec.ionreporter.services.util.Util.getErrorCodeException(
					EConstant.AmpliseqServiceException.FATAL_ERROR.getValue(), LOGGER, e);
		}

		int status = response.getStatus();
		// check if response status is 200 OK
		if (status == 200) {
			LOGGER.info("[0] Response status is " + status); 
			// On 200 the body is read as a File through the client's entity providers. The other
			// branches read it as a String for logging only.
			return response.getEntity(new GenericType<File>() {
			});
		}
		// User not authorized, throw AmpliseqInvalidCredentialsException
		else if (status == 401
				|| status == 403) {
			LOGGER.error("[1] Response status is " + status
					+ " output error code "
					+ response.getEntity(String.class));
			throw new AmpliseqInvalidCredentialsException();
		}
		// User forced the request with invalid IAD number
		else if (status == 400
				|| status == 404) {
			LOGGER.error("Invalid IAD Number " + iadNumber);
			LOGGER.error("[2] Response status is " + status
					+ " output error code "
					+ response.getEntity(String.class));
			throw com.taldetec.ionreporter.services.util.Util
					.getErrorCodeException(
							EConstant.AmpliseqServiceException.INVALID_IAD_NUMBER
									.getValue(), null, null);
		}
		// all other case/responses, throw a fatal error
		else {
			LOGGER.error("[3] Response status is " + status
					+ " output error code "
					+ response.getEntity(String.class));
			throw com.taldetec.ionreporter.services.util.Util.getErrorCodeException(
					EConstant.AmpliseqServiceException.FATAL_ERROR.getValue(), null, null);
		}
	}

	/**
	 * Calculates the time difference between request send and response receive
	 * for the webservice so that webservice response times could be tracked.
	 * 
	 * @param serviceName
	 *            - Webservice URL
	 * @param startTime
	 *            - Time at which the web service was called
	 */
	private static void logResponseTime(String serviceName, long startTime) {
		// This uses wall-clock milliseconds, so it measures the call including connection setup.
		long endTime = Calendar.getInstance().getTimeInMillis();
		long timeTaken = endTime - startTime;
		LOGGER.info(" *** Webservice " + serviceName + " took " + timeTaken
				+ " milliseconds to respond! *** ");
	}

	/**
	 * Generates the Base64 authentication string using username and password
	 * and prepends it with Basic. Example. Basic [Base64 credentials]. This type
	 * of authentication is HTTP Basic authentication.
	 * 
	 * @param userName
	 *            - username in Ampliseq
	 * @param password
	 *            - corresponding password for username in Ampliseq
	 * @return - Basic authentication header value
	 */
	private static String generateAuthenticationString(String userName,
			String password) {
		// HTTP Basic credentials are "user:password" in Base64. For example, "u:p" encodes to
		// "dTpw", giving the header value "Basic dTpw".
		String auth = userName + ":" + password;
		auth = new String(Base64.encode(auth.getBytes()));
		auth = "Basic " + auth;
		LOGGER.info("Generated Authentication String");
		return auth;
	}
}
