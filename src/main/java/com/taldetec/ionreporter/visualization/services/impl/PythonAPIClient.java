package com.taldetec.ionreporter.visualization.services.impl;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * Class that helps to obtain Python API.
 * 
 * It generates full URL request.
 */
public class PythonAPIClient {

	/**
	 * Each call to addParameter and addInputParameters writes one INFO line through this logger.
	 */
	private Logger log = Logger.getLogger(PythonAPIClient.class);

	/**
	 * Server parameter.
	 */
	public final static String MONGO_SERVER_PARAM_NAME = "mongoserver";

	/**
	 * Analysis ids parameter.
	 */
	public final static String ANALYSIS_IDS_PARAM_NAME = "analysisids";

	/**
	 * Variome ids parameter.
	 */
	public final static String VARIOME_IDS_PARAM_NAME = "variomeids";

	/**
	 * Filter id parameter.
	 */
	public final static String FILTER_ID_PARAM_NAME = "varfilter";

	/**
	 * Parameter separator.
	 */
	private static final String PARAMETER_SEPARATOR = "_A_";

	/**
	 * Pattern for creating python url.
	 */
	private final static String PYTHON_SERVER_URL_PATTERN = "{0}/{1}/{2}";

	private String module;
	private String method;
	private String baseAPIUrl;

	/**
	 * Variables to be attached to the python server url.
	 */
	private Map<String, String> urlVariables = new HashMap<String, String>();

	/**
	 * Creates new instance of python client.
	 * 
	 * @param baseAPIUrl
	 *            Root of the url. Before module and method name.
	 * @param module
	 *            Module name.
	 * @param method
	 *            Method name.
	 */
	public PythonAPIClient(String baseAPIUrl, String module, String method) {
		this.baseAPIUrl = baseAPIUrl;
		this.module = module;
		this.method = method;
	}

	public void addParameter(String key, String value) {
		// A later call with the same key replaces the earlier value, so the last value set is the
		// one sent.
		urlVariables.put(key, value);
		log("addParameter: adding " + key + "=" + value);
	}

	public void addParameter(String key, String[] value) {
		// Array values go out as one comma-joined value, e.g. {"a","b"} becomes "a,b". A null
		// array gives a null value, which getFullUrl leaves out.
		String values = StringUtils.join(value, ",");
		urlVariables.put(key, values);
		log("addParameter: adding " + key + "=" + values);
	}

	/**
	 * Parses key=value parameters separated by PARAMETER_SEPARATOR.
	 * 
	 * @param inputParameters
	 *            Parameters in the format produced by
	 *            FlowTemplate.getGuiParameters()
	 */
	public void addInputParameters(String inputParameters) {

		if (inputParameters != null) {

			log("addInputParameters: " + inputParameters + ", splitting with " + PARAMETER_SEPARATOR);

			// Process filter parameters
			String[] pythonParameters = StringUtils.splitByWholeSeparator(inputParameters, PARAMETER_SEPARATOR);

			// The whole "_A_" string is the separator, not its single characters, so "x=1_A_y=2"
			// yields the pieces "x=1" and "y=2".
			for (String pythonParameter : pythonParameters) {

				log("Procesing keyvalue pair: " + pythonParameter);
				// Only the text between the first and second '=' is kept as the value, so "k=a=b"
				// adds k=a. "k=" splits to one part because trailing empty parts are dropped, so
				// it is skipped.
				String[] keyValuePair = pythonParameter.split("=");

				if (keyValuePair.length < 2) {
					log.warn("Skipping invalid key=value pair in python parameter " + pythonParameter
							+ ", ignoring it. Parameters was :" + inputParameters);
					continue;
				} else {
					log("Adding python parameter " + keyValuePair[0] + "=" + keyValuePair[1]);
					addParameter(keyValuePair[0], keyValuePair[1]);
				}
			}
		}
	}

	/**
	 * Getting the URL, without parameters.
	 * @return Url.
	 */
	public String getUrl() {
		return MessageFormat.format(PYTHON_SERVER_URL_PATTERN, baseAPIUrl, module, method);
	}

	/**
	 * Logs
	 * 
	 * @param s
	 *            Text to be logged.
	 */
	private void log(String s) {
		log.info(s);
	}

	/**
	 * Generates the url for the api.
	 * 
	 * @return new url.
	 */
	public String getFullUrl() {
		// Parameters follow HashMap order, so their order in the URL can differ between calls.
		// Null or empty values are left out. '?' goes before the first parameter kept and '&'
		// before the rest, so with none kept the bare URL is returned. Keys are appended as they
		// are. Values are form-encoded as UTF-8, e.g. varfilter "a b" becomes "?varfilter=a+b".
		String fullUrl = getUrl();
		boolean first = true;
		Map<String, String> params = Collections.unmodifiableMap(urlVariables);

		for (Iterator<String> it = params.keySet().iterator(); it.hasNext();) {
			String key = it.next();
			String value = params.get(key);
			log("Got " + key + "=" + value);

			if (value != null && value.length() > 0) {
				if (first) {
					fullUrl += "?";
				} else {
					fullUrl += "&";
				}
				try {
					fullUrl += key + "=" + URLEncoder.encode(params.get(key), "UTF-8");
				} catch (UnsupportedEncodingException e) {
					// Every Java platform must support UTF-8, so this branch is not expected to
					// run.
					log("Encoding not supported: " + e.getMessage());
				}
				first = false;
			}

		}
		log("getFullUrl: " + fullUrl);
		return fullUrl;
	}

	/**
	 * Returns the list of url variables attached to the URL.
	 * 
	 * @return Unmodifyable collection of url variables and their values.
	 */
	public Map<String, String> getUrlVariables() {
		// This is a read-only view, not a copy; later addParameter calls show through it.
		Map<String, String> res = Collections.unmodifiableMap(urlVariables);

		for (Iterator<String> it = res.keySet().iterator(); it.hasNext();) {
			String key = it.next();
			log("getUrlVariables: " + key + "=" + res.get(key));
		}
		return res;
	}

}
