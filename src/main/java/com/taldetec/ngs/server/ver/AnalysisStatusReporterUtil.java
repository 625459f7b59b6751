/*
 * Sends an analysis status to the server's REST endpoint as pretty-printed JSON and returns the
 * HTTP status, or -1 on any exception. The system root comes from a system property or else an
 * environment variable, and server/server.properties beneath it supplies the endpoint.
 */
package com.taldetec.ngs.server.ver;

import com.apldbio.aga.analysis.GlobalConstants;
import com.taldetec.ngs.ws.data.AnalysisStatus;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.client.config.ClientConfig;
import com.sun.jersey.api.client.config.DefaultClientConfig;
import com.sun.jersey.client.urlconnection.HTTPSProperties;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Properties;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.UriBuilder;

import org.apache.log4j.Logger;
import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.map.ObjectMapper;

public class AnalysisStatusReporterUtil
{

	private static final Logger LOG = Logger
			.getLogger(AnalysisStatusReporterUtil.class.getName());


	
	/**
	 * The JSON factory and object mapper are static and shared by every status write.
	 */
	private static JsonFactory jf = new JsonFactory();
	private static ObjectMapper m = new ObjectMapper();
	public static final String SERVERCONTEXT = "ir";

	


	/**
	 * Method to convert AnalysisStatus object to JSON Object
	 * 
	 * @param as
	 * @return the JSON text, or null if writing failed
	 */
	private static StringWriter writeAnalysisStatusToJSON(AnalysisStatus as)
	{
		StringWriter sw = new StringWriter();
		try
		{
			JsonGenerator jg = jf.createJsonGenerator(sw);
			jg.useDefaultPrettyPrinter();

			m.writeValue(jg, as);

			return sw;
		} catch (IOException e)
		{
			LOG.error(e);
			LOG.warn("Error in writing Analysis Status to Json objects :" + e.getMessage());
			return null;
		}
	}

	/**
	 * Method to report analysis status information to the server.
	 * 
	 * @param as
	 * @return the HTTP response status, or -1 on failure
	 */
	public static int writeAnalysisStatus(AnalysisStatus as)
	{
		try
		{

			String systemRoot = System.getProperty(GlobalConstants.SYSTEM_ROOT_NAME);
			if (systemRoot == null)
			{
				systemRoot = System.getenv(GlobalConstants.SYSTEM_ROOT_NAME);
			}
			// The configured endpoint is used as is when it parses as a URL; the URL object is
			// built only to test that.
			String url = getServerProperties(systemRoot).getProperty(
					"kepler.statusupdate.endpoint");
			try
			{
				new URL(url);
			} catch (MalformedURLException e)
			{
				LOG.warn("Can't access wsendpoint " + url);
				// Fall back to an endpoint built from the external server settings
				Properties sysProps = getServerProperties(systemRoot);
				String protocol = sysProps
						.getProperty("ir.server.protocol.external");
				String hostName = sysProps
						.getProperty("ir.server.ip.external");
				String port = sysProps
						.getProperty("ir.server.port.external");
				url = protocol + "://" + hostName + ":" + port + "/"
						+ SERVERCONTEXT;
				LOG.info("Using default wsendpoint : " + url);
			}

			LOG.info(String
					.format("Updating analysis status pid : %s wsendpoint : %s.  Waiting for response from server with timeout of 10 seconds..",
							as.getPid(), url));
			WebResource service = getWebResource(url);
			long stTime = System.currentTimeMillis();
			ClientResponse response = service.path("rest").path("wsVerRest")
					.path("updateAnalysisStatus")
					.type(MediaType.APPLICATION_JSON_TYPE)
					.post(ClientResponse.class, writeAnalysisStatusToJSON(as).toString());
			long endTime = System.currentTimeMillis();
			double interval = (endTime - stTime) / 1000.0;
			int responseStatus = response.getStatus();
			// The response is closed as soon as its status is read, since only the status code is
			// returned.
			response.close();
			LOG.info(String.format(
					"Received response from server in : %s seconds.. Response code : %s",
					interval,
					responseStatus));

			return responseStatus;
		} catch (Exception e)
		{
			LOG.error(e);
			LOG.warn("Error in getting response from Web Service or in updating Analysis Status through Web Service :" + e.getMessage());

		}
		// Reached only after an exception was caught; the caller treats -1, like any non-200 code,
		// as a failed attempt.
		return -1;

	}

	/**
	 * Method to get Web Resource
	 * 
	 * @return
	 */
	private static WebResource getWebResource(String url)
	{
		WebResource webService;
		webService = openConnection(url.split(":")[0], url);
		return webService;
	}

	/**
	 * Method to open connection with server
	 * 
	 * @param protocol
	 *            : Http/Https
	 * @param serverURL
	 * @return
	 */
	private static WebResource openConnection(String protocol, String serverURL)
	{
		Client client = null;
		ClientConfig config = new DefaultClientConfig();
		// Connect and read timeouts are both 10000 ms, matching the 10-second wait named in the
		// log message.
		config.getProperties().put(ClientConfig.PROPERTY_CONNECT_TIMEOUT, 10000);
		config.getProperties().put(ClientConfig.PROPERTY_READ_TIMEOUT, 10000);

		// The comparison is case-sensitive, so only a lowercase https prefix attaches the hostname
		// verifier and SSL context.
		if (protocol.equals("https"))
		{
			config.getProperties()
					.put(HTTPSProperties.PROPERTY_HTTPS_PROPERTIES,

							new HTTPSProperties(getHostnameVerifier(),
									getSSLContext()));
		}
		client = Client.create(config);

		WebResource service = client.resource(UriBuilder.fromUri(serverURL)
				.build());
		return service;
	}

	/**
	 * Method to set HostnameVerifier
	 * 
	 * @return
	 */
	private static HostnameVerifier getHostnameVerifier()
	{
		return HttpsURLConnection.getDefaultHostnameVerifier();
	}

	/**
	 * Method to get SSlContext
	 * 
	 * @return
	 */
	private static SSLContext getSSLContext()
	{
		SSLContext ctx = null;
		try
		{
			ctx = SSLContext.getInstance("SSL");
			// Passing null key and trust managers makes the context use the installed default
			// ones.
			ctx.init(null, null, new SecureRandom());
		} catch (GeneralSecurityException ex)
		{
			ex.printStackTrace();
		}
		return ctx;
	}

	/**
	 * Method to get Server Properties
	 * 
	 * @param systemRoot
	 * @return
	 */
	private static Properties getServerProperties(String systemRoot)
	{
		Properties prop = new Properties();
		// On a read error the error is logged and an empty Properties object is returned, so every
		// lookup on it yields null.
		try (FileInputStream fis = new FileInputStream(systemRoot
				+ "/server/server.properties"))
		{
			prop.load(fis);
		} catch (IOException ex)
		{
			LOG.error(ex);
			ex.printStackTrace();
		}

		return prop;
	}

}
