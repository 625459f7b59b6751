/*
 * Exposes JAX-RS endpoints under /wsVerRest for instrument and analysis clients: container
 * specimen lookups, analysis status updates, container resets, file downloads and workflow cost
 * estimates. Most endpoints resolve the caller through authenticateUser, which reads the
 * Authorization header and tries a configured fixed token, then an auth-token lookup, then a
 * user-id lookup. A status update goes from JSON parsing, to building the log details, to setting
 * the updater's callback URL, to runUpdaterUtil, which retries on lock errors. Files are served
 * only from configured folders, whole or as one capped byte range. The workflow cost goes from the
 * workflow to its BED technology, to the plugins' SKUs, to summed prices.
 */
package com.taldetec.ionreporter.ir.services.webservices;

import com.google.gson.Gson;
import com.taldetec.comergent.service.response.modal.AvailableSubscriptionCount;
import com.taldetec.comergent.service.response.modal.ProductDetail;
import com.taldetec.ionreporter.ir.services.helpers.AnalysisServiceHelper;
import com.taldetec.ionreporter.ir.services.util.AnalysisStatusUpdaterUtil;
import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ngs.apprunner.AppMeta;
import com.taldetec.ngs.apprunner.AppRunner;
import com.taldetec.ngs.apprunner.PluginSku;
import com.taldetec.ngs.common.Constants.ReferenceFileTechnology;
import com.taldetec.ngs.common.Constants.ReferenceFileType;
import com.taldetec.ngs.common.EConstant;
import com.taldetec.ngs.dataaccess.audit.ApplicationContextProvider;
import com.taldetec.ngs.dataaccess.exception.GRAuthenticationException;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.UserDAO;
import com.taldetec.ngs.dataaccess.spring.util.LatestVersionProvider;
import com.taldetec.ngs.dataaccess.ver.spring.api.WorkflowDAO;
import com.taldetec.ngs.ezstorage.EasyStorage;
import com.taldetec.ngs.ezstorage.passthrough.LocalStorage;
import com.taldetec.ngs.mgc.entities.User;
import com.taldetec.ngs.ver.entities.GRWorkflow;
import com.taldetec.ngs.ver.entities.ReferenceFile;
import com.taldetec.ngs.ver.util.VersionConstant;
import com.taldetec.ngs.ws.data.AnalysisStatus;
import com.taldetec.ngs.ws.data.Module;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.HEAD;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.ResponseBuilder;

import org.apache.log4j.Logger;
import org.hibernate.exception.LockAcquisitionException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.orm.hibernate4.HibernateOptimisticLockingFailureException;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Path("/wsVerRest")
@Service
public class IRVerWebservice {

	/**
	 * Filled by Spring, but updateAnalysisStatus also looks it up from the application context
	 * when it is null; the URL set on it there stays on that object between requests.
	 */
	@Autowired
	private AnalysisStatusUpdaterUtil analysisStatusUpdaterUtil;
	@Autowired
	private UserDAO userDAO;
	@Autowired
	private AnalysisServiceHelper analysisServerHelper;
	@Autowired
	private WorkflowDAO workflowDAO;

	/**
	 * Loaded once when the class loads; only the runWebService flag is read from it.
	 */
	private static final Properties VERSION_PROPERTIES = VersionConstant
			.fetchConfig(VersionConstant.VERSION_PROPERTY_FILE_NAME);
	/**
	 * Loaded once when the class loads and used for the callback host and context;
	 * authenticateUser and isServedFile fetch the server config again on each call instead of
	 * using this copy.
	 */
	private static final Properties SERVER_PROPERTIES = VersionConstant
			.fetchConfig(VersionConstant.SERVER_PROPERTY_FILE_NAME);

	private static Logger LOGGER = Logger
			.getLogger(IRVerWebservice.class);
	@Autowired
	private LatestVersionProvider latestVersionProvider;

	/**
	 * For Instruments
	 * 
	 * @param headers
	 * @param statuses
	 * @param collabId
	 * @return
	 */
	@POST
	@Path("/getSpecimensIdsForContainerStatus")
	@Produces(MediaType.TEXT_HTML)
	@Consumes(MediaType.APPLICATION_FORM_URLENCODED)
	public Response getSpecimensIdsForContainerStatus(
			@Context HttpHeaders headers,
			@FormParam("statuses") String statuses,
			@FormParam("collabId") String collabId) {

		// Stays null unless the helper returns at least one id, so blank statuses, a helper
		// failure and an empty result all end in a bodiless 500.
		StringBuffer result = null;

		LOGGER.error("*********Collab id ********" + collabId);

		LOGGER.error("*********headers ********" + headers);
		User authenticatedUser = null;
		try {
			// An authentication failure is reported as status 201 with the exception message as
			// body; a null user is possible when the fixed token matched.
			authenticatedUser = this.authenticateUser(headers, null);
		} catch (Exception e1) {
			LOGGER.error(e1.getMessage(), e1);
			return Response.status(201).entity(e1.getMessage()).build();
		}
		if (null != statuses && !"".equals(statuses.trim())) {
			// The statuses field uses the character "0" as its delimiter, so "a0b" becomes ["a",
			// "b"].
			String[] input = statuses.split("0");
			Set<String> list = null;
			try {
				list = analysisServerHelper.getSpecimensIdsForContainerStatus(
						input, collabId, authenticatedUser);
			} catch (Exception e) {
				LOGGER.error("getSpecimensIdsForContainerStatus webservice failure",
						e);
				return Response.status(500).build();
			}

			if (null != list && !list.isEmpty()) {
				// Joins the ids with the same "0" delimiter; the counter stops a trailing one, so
				// {x, y} gives "x0y", in the Set's iteration order.
				int i = 0;
				result = new StringBuffer();
				for (String s : list) {
					result.append(s);
					i++;
					if (i != list.size()) {
						result.append("0");
					}
				}

			}
		}
		if (result != null) {
			return Response.ok().status(200).entity(result.toString()).build();
		} else {
			return Response.status(500).build();
		}
	}

	/**
	 * Resolution order is header, fixed token, auth token, then user id; each failed step falls
	 * through to the next, and only a complete miss throws.
	 */
	User authenticateUser(HttpHeaders headers, HttpServletRequest request)
			throws Exception {
		String authorizationKey = "";

		LOGGER.info("======== authenticateUser ====");
		try {
			// A missing header makes getRequestHeader yield null, and the resulting
			// NullPointerException is turned into a checked "no authentication" exception.
			authorizationKey = headers.getRequestHeader("Authorization").get(0);
			LOGGER.info("authorizationKey received");
		} catch (NullPointerException ne) {
			LOGGER.info("============= Ignoring request with no authentication header");
			throw new Exception("No authentication information available");
		}

		// read from property
		Properties serverProperties = VersionConstant
				.fetchConfig(VersionConstant.SERVER_PROPERTY_FILE_NAME);

		// Read afresh on every call, so a changed igv.token property applies without a restart;
		// the built-in string is used only when the property is absent.
		String igvtoken = serverProperties.getProperty("igv.token");

		// if property is not found , use pre defined string
		if (igvtoken == null) {
			igvtoken = "<IGV_TOKEN>";
		}

		if (authorizationKey.equals(igvtoken)) {
			// if it is the igv token , return success but with null user
			// so that code paths that don't have user info will continue to
			// work and code paths that use the user
			// will fail gracefully with a null check
			LOGGER.info("authenticateUser: accepted IGV token");
			return null;
		}

		/* Authenticate by auth token */
		User authenticatedUser = null;
		try {
			LOGGER.error("Authenticating by auth token");
			// Any exception from the token lookup is swallowed so that the id lookup below still
			// runs.
			authenticatedUser = userDAO.authenticateUser(authorizationKey);
		} catch (Exception e) {
			e.printStackTrace();
			LOGGER.error("Authentication exception by auth token");
		}

		/* Authentication failed so look the user up by id */
		if (authenticatedUser == null) {
			// Reached when the token lookup returned null or threw; the same header value is then
			// tried as a user id, and exceptions from this call propagate.
			authenticatedUser = userDAO.getUserById(authorizationKey);
		}

		if (authenticatedUser == null) {
			throw new Exception("Login error ");
		}

		return authenticatedUser;
	}

	/**
	 * Returns a fixed "success" without reading auth or authenticating.
	 */
	@POST
	@Path("/getWorkflowNamesWithApplicationTypeWithAuth")
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.APPLICATION_FORM_URLENCODED)
	public Response getWorkflowNamesWithApplicationTypeWithAuth(
			@FormParam("auth") String auth) throws Exception {
		return Response.ok().status(200).entity("success").build();
	}

	/**
	 * Returns a fixed "success"; none of the form fields or headers are read.
	 */
	@POST
	@Path("/startAnalysis")
	@Produces(MediaType.TEXT_HTML)
	@Consumes(MediaType.APPLICATION_FORM_URLENCODED)
	public Response startAnalysis(@Context HttpServletRequest request,
			@Context HttpHeaders headers,
			@FormParam("setId") String relationSetId,
			@FormParam("containerName") String containerName,
			@FormParam("collaborationId") String collaborationId) {
		return Response.ok().status(200).entity("success").build();
	}

	/**
	 * updateAnalysisStatus - Updates the analysis status posted as JSON.
	 * 
	 * @param req
	 * @param analysisStatusString
	 * @return
	 * @throws Exception
	 */
	@POST
	@Consumes(MediaType.APPLICATION_JSON)
	@Path("/updateAnalysisStatus")
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	public Response updateAnalysisStatus(@Context HttpServletRequest req,
			String analysisStatusString) throws Exception {
		// Runs inside one required Spring transaction, so every retry in runUpdaterUtil happens
		// within that same transaction. A null parse result skips the detail building but still
		// proceeds to the update.
		LOGGER.info("analysisStatusString input JSON :" + analysisStatusString);
		Gson gson = new Gson();
		AnalysisStatus analysisStatus = null;

		try {
			// Malformed JSON returns 500 before any update is attempted.
			analysisStatus = gson.fromJson(analysisStatusString,
					AnalysisStatus.class);
		} catch (Exception e) {
			LOGGER.error(e,e);
			LOGGER.error("+++++++++++ Analysis Status updater encountered parsing error for input JSON returning WITHOUT UPDATES ++++++++++++");
			return Response.status(500).build();
		}
		// Passed by value into runUpdaterUtil, so the retry count logged in the catch below stays
		// 0 whatever retries happened.
		int retry = 0;
		String details = "";
		String moduleStatus = "";
		boolean isEmptyName = false;
		if (analysisStatus != null) {
			LOGGER.info("parsed analysisStatus successfully for status "
					+ analysisStatus.getPidStatus() + " directory "
					+ analysisStatus.getDir());
			details = " PID : " + analysisStatus.getPid() + ", PID status : "
					+ analysisStatus.getPidStatus() + ", DIR : "
					+ analysisStatus.getDir() + ", Modules {";
			List<Module> modules = analysisStatus.getModules();
			if (modules != null) {
				for (Module m : modules) {
					// Accumulates every module's status with a trailing comma, e.g.
					// "running,completed,"; runUpdaterUtil runs substring checks on this whole
					// string.
					moduleStatus = moduleStatus + m.getStatus() + ",";

					// Set when any module has a null or empty name; runUpdaterUtil allows lock
					// retries only when this is true.
					if ((m.getName() == null || m.getName().isEmpty())) {
						isEmptyName = true;
					}
					details = details + " Name : " + m.getName()
							+ ", Percentage : " + m.getPercentage()
							+ ", Status : " + m.getStatus();
				}
			}
			details = details + " }";
		}
		LOGGER.info(" ****************************** Started on : "
				+ new Date() + " :: For " + details);
		try {

			// Boolean.parseBoolean is false for a missing or non-"true" value, in which case the
			// method returns 200 without updating anything.
			boolean runWebService = Boolean.parseBoolean(VERSION_PROPERTIES
					.getProperty("runWebService"));

			String hostName = SERVER_PROPERTIES.getProperty("ir.server.ip");
			String defaultContext = SERVER_PROPERTIES
					.getProperty("ir.server.defaultcontext");
			String url = req.getScheme() + "://" + hostName + ":"
					+ req.getServerPort();
			LOGGER.info(" url " + url + "/" + defaultContext);
			// Fallback for when injection did not fill the field; the bean name must match the one
			// registered in the context.
			if (null == analysisStatusUpdaterUtil) {
				LOGGER.error("analysisStatusUpdaterUtil is null ");
				analysisStatusUpdaterUtil = (AnalysisStatusUpdaterUtil) ApplicationContextProvider
						.getBean("analysisStatusUpdaterUtil");
			}
			analysisStatusUpdaterUtil.setCompleteURL(url + "/"
					+ defaultContext);
			if (runWebService) {
				runUpdaterUtil(analysisStatusUpdaterUtil, analysisStatus,
						req.getRequestedSessionId(), moduleStatus, isEmptyName,
						retry);

			}
		} catch (Exception e) {
			// The lock-failure branch differs from the other branch only in its log text; every
			// failure returns a bodiless 500.
			if (e instanceof HibernateOptimisticLockingFailureException) {
				LOGGER.error(e.getMessage() + ", no of retry : " + retry, e);
			} else {
				LOGGER.error(e.getMessage(),e);
			}
			LOGGER.info(" ****************************** Failed on : "
					+ new Date() + " :: For " + details);
			return Response.status(500).build();
		}

		LOGGER.info(" ****************************** Completed on : "
				+ new Date() + " :: For " + details);
		return Response.status(200).build();
	}

	/**
	 * Calls doStatusUpdate and, on an optimistic-locking or lock-acquisition error, retries by
	 * recursion with no delay. A retry happens only when moduleStatus contains cancelled, failed
	 * or completed and isEmptyName is true. Retries run while retry is 0 to 4, so there are at
	 * most six calls. Any other error, or exhausted retries, is rethrown to the caller.
	 */
	private void runUpdaterUtil(
			AnalysisStatusUpdaterUtil analysisStatusUpdaterUtil,
			AnalysisStatus analysisStatus, String reqId, String moduleStatus,
			boolean isEmptyName, int retry) throws Exception {
		LOGGER.info("Inside runUpdaterUtil : " + moduleStatus + ", "
				+ isEmptyName + ", " + retry);
		try {
			analysisStatusUpdaterUtil.doStatusUpdate(analysisStatus, reqId);

		} catch (Exception e) {
			if (e instanceof HibernateOptimisticLockingFailureException
					|| e instanceof LockAcquisitionException) {// retry

				LOGGER.error(e.getMessage() + ", no of retry : " + retry);
				if (retry < 5) {
					// Substring checks on the comma-joined statuses, so "running,completed,"
					// qualifies because one module completed.
					if ((moduleStatus.contains("cancelled")
							|| moduleStatus.contains("failed") || moduleStatus
								.contains("completed")) && isEmptyName) {
						retry = retry + 1;
						runUpdaterUtil(analysisStatusUpdaterUtil,
								analysisStatus, reqId, moduleStatus,
								isEmptyName, retry);
						// Reached only if the nested call returned normally; a throw from any
						// nested level propagates straight out through every frame.
						LOGGER.info(" ****************************** Success retry on : "
								+ new Date() + " :: For retry " + retry);
					} else {
						// A lock error on a running update, or one whose modules are all named, is
						// not retried.
						throw e;
					}
				} else {
					LOGGER.info(" ****************************** Failed on : "
							+ new Date());
					throw e;
				}
			} else {
				LOGGER.error(e.getMessage(),e);
				LOGGER.info(" ****************************** Failed on : "
						+ new Date());
				throw e;
			}

		}
		LOGGER.info("Outside runUpdaterUtil : " + moduleStatus + ", "
				+ isEmptyName + ", " + retry);
	}

	/**
	 * Authenticates, then asks the helper to reset the caller's containers for organizationId. An
	 * authentication failure gives 201, and any helper failure gives 205 with the exception
	 * message.
	 */
	@POST
	@Path("/resetContainerToCheckedinState")
	@Produces(MediaType.TEXT_HTML)
	@Consumes(MediaType.APPLICATION_FORM_URLENCODED)
	public Response resetContainerToCheckedinState(
			@Context HttpHeaders headers,
			@FormParam("organizationId") String organizationId) {

		System.out.println("In side resetContainerToCheckedinState");

		LOGGER.info("IRVerWebservice : resetContainerToCheckedinState : Inside resetContainerToCheckedinState");

		User authenticatedUser = null;
		try {
			authenticatedUser = this.authenticateUser(headers, null);
		} catch (Exception e1) {
			LOGGER.error(e1.getMessage(), e1);
			return Response.status(201).entity(e1.getMessage()).build();
		}

		try {

			analysisServerHelper.resetContainerToCheckedinState(
					authenticatedUser.getId(), organizationId);
		} catch (GRDatabaseException e) {
			LOGGER.error(e.getMessage(), e);
			return Response.status(205).entity(e.getMessage()).build();
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
			return Response.status(205).entity(e.getMessage()).build();
		}

		return Response.status(200).build();
	}

	/**
	 * HEAD shares the GET path; getFileResponse sends only headers because the method is not
	 * "GET".
	 */
	@HEAD
	@Path("/getFile")
	@Produces({ MediaType.APPLICATION_OCTET_STREAM })
	@Consumes(MediaType.APPLICATION_FORM_URLENCODED)
	public Response getFileHead(@Context HttpServletRequest request,
			@Context HttpHeaders headers,
			@QueryParam("filePath") String filePath) throws Exception {
		return getFile(request, headers, filePath);
	}

	@GET
	@Path("/getFile")
	@Produces({ MediaType.APPLICATION_OCTET_STREAM })
	@Consumes(MediaType.APPLICATION_FORM_URLENCODED)
	public Response getFileGet(@Context HttpServletRequest request,
			@Context HttpHeaders headers,
			@QueryParam("filePath") String filePath) throws Exception {
		return getFile(request, headers, filePath);
	}

	/**
	 * Checks run in order: null path (thrown out of the resource method), served-folder
	 * containment (404), public name (skips authentication), authentication (201), then the file
	 * response. Any exception from getFileResponse, including an oversized or unparsable range,
	 * becomes a 404 carrying the message.
	 */
	private Response getFile(HttpServletRequest request, HttpHeaders headers,
			String filePath) throws Exception {
		LOGGER.info("IRVerWebservice : getFile " + request.getMethod() + " "
				+ filePath);
		
		if (filePath == null) {
			throw new Exception("Null path specified");
		}
		if (!isServedFile(filePath)) {
			return Response.status(404).entity(filePath + " not found! ").build();
		}
		
		// Runs after isServedFile, so the public-name exemption only applies to files already
		// inside a served folder.
		if (!isPublicFile(filePath)) {
			try {
				this.authenticateUser(headers, request);
			} catch (Exception e1) {
				LOGGER.error(e1.getMessage(), e1);
				return Response.status(201).entity(e1.getMessage()).build();
			}
		}

		Response response = null;

		try {
			/* Get byte range */
			String byteRange = request.getHeader("Range");
			response = getFileResponse(filePath, byteRange, request.getMethod());
		} catch (Exception e1) {
			LOGGER.error(e1.getMessage(), e1);
			return Response.status(404).entity(e1.getMessage()).build();
		}

		return response;
	}
	
	/**
	 * Compares only the final path component, exactly and case-sensitively, so a file with one of
	 * these names in any served folder is public.
	 */
	private boolean isPublicFile (String filePath) {
		String[] public_files = {
				"hg19.genome",
				"hg19.fasta",
				"hg19.dict",
				"hg19.fasta.fai",
				"hg19_ensgene_65.txt.gz",
				"hg19_refgene_53.txt.gz",
				"refGene_ag19_v63.txt.gz"
		};
		
		// Allow all users to access public files
		for (String public_file: public_files) {
			if (new File(filePath).getName().equals(public_file)) {
				LOGGER.info("User is accessing a public file: " + public_file);
				return true;
			}
		}
		
		return false;
	}

	/**
	 * Whether the file lies inside a folder that this server serves: the working folder, the two
	 * roots, the organizations' data and the reference files (symbolic links followed).
	 */
	private static boolean isServedFile(String filePath) throws IOException {
		// The folders come from the working directory, the two version roots and two server
		// properties; an absent property yields null, which the loop skips.
		Properties server = VersionConstant.fetchConfig(VersionConstant.SERVER_PROPERTY_FILE_NAME);
		String[] folders = { com.taldetec.ngs.mgc.util.VersionConstant.getWorkDir(),
				com.taldetec.ngs.mgc.util.VersionConstant.IONREPORTERMANAGERROOT_MGC_VERSION_PATH,
				VersionConstant.BIOSCOPEROOT_VERSION_PATH, server.getProperty("lifescope.projects"),
				server.getProperty("local.reference.file.directory") };
		// Canonical form resolves ".." and symbolic links before comparing; an IOException here
		// propagates out of getFile.
		java.nio.file.Path file = new File(filePath).getCanonicalFile().toPath();
		for (String folder : folders) {
			// Path.startsWith compares whole components, so "/data/org" does not contain
			// "/data/org2/x".
			if (folder != null && !folder.isEmpty() && file.startsWith(new File(folder).getCanonicalFile().toPath())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Handles a single "bytes=start-end" range, capped at 1 MiB, or the whole file. Only a GET
	 * request gets the whole file's body; any other method receives only the headers.
	 */
	static Response getFileResponse(String filePath, String byteRange,
			String method) throws Exception, IOException {
		InputStream stream = null;
		File file = new File(filePath).getAbsoluteFile();

		// Built from the organization name derived from the path, before the existence check.
		EasyStorage storage = new LocalStorage (Util.getOrganizationName(file.getPath()));
		
		if (!file.exists()) {
			return Response.status(404)
					.entity(filePath + "not found! ").build();
		}

		// Equals 1,048,576 bytes; a larger range is refused.
		int MAX_DOWNLOAD_CHUNK_SIZE_BYTES = 1<<20;

		if ((byteRange != null) && (!byteRange.isEmpty())) {
			// Takes everything after '=' and reads one range, e.g. "bytes=100-199" gives start
			// 100, end 199 and len 100. "bytes=100-" splits to ["100"] because split drops
			// trailing empty strings, so the end defaults to the file length.
			String s = byteRange.substring(byteRange.indexOf("=") + 1);
			String[] offsets = s.split("-");

			// A suffix form such as "bytes=-500" leaves an empty first part, and parseDouble
			// throws, which getFile turns into a 404.
			double startOff = Double.parseDouble(offsets[0]);
			double endOff = 0;
			if (offsets.length < 2) {
				endOff = file.length();
			} else {
				endOff = Double.parseDouble(offsets[1]);
			}

			// Clamps to the last byte, e.g. length 1000 and a range of 900-5000 gives end 999 and
			// len 100.
			if (endOff >= file.length()) {
				endOff = file.length() - 1;
			}

			int len = (int) (endOff - startOff + 1);

			// A start beyond the end gives a negative length, which is refused along with oversize
			// ranges.
			if ((len < 0) || (len > MAX_DOWNLOAD_CHUNK_SIZE_BYTES)) {
				throw new Exception("Chunk size requested is: " + len
						+ ". Max supported is " + MAX_DOWNLOAD_CHUNK_SIZE_BYTES);
			}
			
			stream = storage.openByteRange(file, (long)startOff, (long)endOff); 

			LOGGER.info("IRVerWebservice : getFile. returning range byte request "
					+ startOff + "-" + endOff);

			// The range body is sent through Response.ok, so the status is 200.
			return Response.ok(stream, MediaType.APPLICATION_OCTET_STREAM)
					.build();
		}
		else {			
			ResponseBuilder builder = Response.ok();
			DateFormat.getInstance().format(new Date());
	
			try {
				// Uses DateFormat.getInstance(), the default short date-time style of the JVM
				// locale.
				String date = DateFormat.getInstance().format(
						file.lastModified());
	
				/* Only GET callers get the file body; others get the headers only */
				if (method != null && method.equals("GET")) {
					stream = storage.openFile(file);
					builder = Response.ok(stream,
							MediaType.APPLICATION_OCTET_STREAM);
					
					LOGGER.info("IRVerWebservice : getFile GET. returning whole file");
				} else {
					LOGGER.info("IRVerWebservice : getFile. returning HEADER only. Content length is: "
							+ file.length());
				}
	
				builder.header("Last-Modified", date);
				// The full file length is sent for both GET and HEAD, so a HEAD caller learns the
				// size without receiving a body.
				builder.header("Content-Length", file.length());
				return builder.build();
			} catch (FileNotFoundException e) {
				LOGGER.error(e.getMessage(),e);
				// A FileNotFoundException from openFile maps to 404; any other failure maps to
				// 500.
				return Response.status(404).build();
			} catch (Exception e) {
				LOGGER.error(e.getMessage(),e);
				return Response.serverError().build();
			}
		}
	}
	
    /**
     * Authenticates by auth token only, with no id or fixed-token fallback; a missing header or an
     * unknown token gives a 500 with a message. It then finds the named workflow for the user's
     * organization at the latest version and prices its plugins' SKUs. A workflow without plugins
     * costs 0. The three listed data exceptions are converted through Util.getErrorCodeException
     * and rethrown.
     */
    @POST
     @Path("/getWorkflowCost")
     @Produces(MediaType.TEXT_PLAIN)
     @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    public Response getWorkflowCost(@Context HttpHeaders headers,
            @FormParam("workflowName") String workflowName) {

		LOGGER.info("=========getWorkflowCost() execution started=========");
		String auth = null;
		double totalPrice = 0;
		try {
			List<String> authHeaders = headers.getRequestHeader("Authorization");
			auth = (authHeaders == null || authHeaders.isEmpty()) ? null : authHeaders.get(0);
			if (null == auth) {
				LOGGER.warn("Unable to Authentication user for  tocken" + auth);
				return Response.status(500)
						.entity("User Authentication Exception").build();
			}
	
			User authenticatedUser = userDAO.authenticateUser(auth);
			if (null == authenticatedUser) {
				LOGGER.warn("Unable to find user for  tocken" + auth);
				return Response.status(500)
						.entity("User Authentication Exception").build();
			}
			String OrganizationId = authenticatedUser.getOrganizationId();
	
			GRWorkflow grWorkflow = workflowDAO
					.getGRWorkflowByNameForOrganization(workflowName,
							OrganizationId,
							latestVersionProvider.getLatestVersion());
	
			if (null == grWorkflow) {
				LOGGER.warn("Unable to find workflow " + workflowName);
				return Response.status(500)
						.entity("Unable to find workflow " + workflowName)
						.build();
			}
			ReferenceFileTechnology referenceFileTechnology = getReferenceFileTechnology(grWorkflow);
			// The technology is resolved before this check, so it is computed even when no plugins
			// follow.
			Set<String> plugins = grWorkflow.getPlugins();
			if (null != plugins && !plugins.isEmpty()) {
				LOGGER.info(plugins.size()
						+ " plugins found with the workflow "
						+ grWorkflow.getName());
				List<String> skusToGetPrice = getSKUsToGetPrice(plugins,
						referenceFileTechnology);
				totalPrice = getTotalPrice(skusToGetPrice,
						authenticatedUser.getId());

			}
		} catch (GRDatabaseException e1) {
			LOGGER.error("Unable to fing organization with exception "
					+ e1.getMessage());
			throw Util.getErrorCodeException(
					EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION
							.getValue(), LOGGER, e1);
		} catch (GREntityNotFoundException e1) {
			LOGGER.error("Unable to fing organization with exception "
					+ e1.getMessage());
			throw Util
					.getErrorCodeException(
							EConstant.GenericCodeExcpetion.GRENTITY_NOTFOUND
									.getValue(), LOGGER, e1);
		} catch (GRAuthenticationException e) {
			LOGGER.error("*** GRAuthenticationException *** ");
			throw Util.getErrorCodeException(
					EConstant.UserErrorCodeExcpetion.GRAUTHENTICATION_EXCEPTION
							.getValue(), LOGGER, e);
		}
		// The total is sent as the entity of a text/plain response.
		return Response.status(200).entity(totalPrice).build();
	}

	/**
	 * Takes the technology of the first reference file whose type matches BED, ignoring case, in
	 * the Set's iteration order. If there is no such file, or the lookup yields null, it falls
	 * back to OTHER_HYBRIDIZATION_TECH_TECHNOLOGY.
	 */
	private ReferenceFileTechnology getReferenceFileTechnology(
			GRWorkflow grWorkflow) {
		ReferenceFileTechnology referenceFileTechnology = null;
		if (grWorkflow.getReferenceFiles() != null
				&& grWorkflow.getReferenceFiles().size() > 0) {
			Set<ReferenceFile> referenceFiles = grWorkflow
					.getReferenceFiles();
			for (ReferenceFile referenceFile : referenceFiles) {
				// We retrieve the technology value from the BED file only
				if (referenceFile.getFileType().equalsIgnoreCase(
						ReferenceFileType.BED.getValue())) {
					String technology = referenceFile.getTechnology();
					referenceFileTechnology = ReferenceFileTechnology
							.getEnum(technology);
					break;
				}
			}
		}

		if (referenceFileTechnology == null) {
			LOGGER.info(" Technology Type could not be found for workflow, Setting OTHER_HYBRIDIZATION_TECH_TECHNOLOGY - "
					+ "Workflow ID - " + grWorkflow.getId());
			referenceFileTechnology = ReferenceFileTechnology.OTHER_HYBRIDIZATION_TECH_TECHNOLOGY;
		}
		return referenceFileTechnology;
	}

	/**
	 * App metadata is read from the apps folder under the version root. For each plugin, its SKUs
	 * for the current requestor's user name and the technology are appended in order, keeping
	 * duplicates. A plugin without metadata or SKUs, or any load error, aborts the whole
	 * calculation with an error-code exception.
	 */
	private List<String> getSKUsToGetPrice(Set<String> plugins,
			ReferenceFileTechnology referenceFileTechnology) {
		List<String> skusToGetPrice = new ArrayList<String>();
		AppRunner appRunner = new AppRunner(new File(
				VersionConstant.BIOSCOPEROOT_VERSION_PATH), new File(
				VersionConstant.BIOSCOPEROOT_VERSION_PATH));

		File versionAppPath = new File(VersionConstant.BIOSCOPEROOT_VERSION_PATH + File.separator + "apps");
		AppMeta appMeta;
		for (String plugin : plugins) {
			try {
				appMeta = AppMeta.getAppMeta(versionAppPath, plugin);

				if (appMeta != null) {
					// Uses the requestor from Util.getRequestor(), not the user authenticated in
					// getWorkflowCost.
					List<PluginSku> pluginSkus = appRunner
							.getPluginSKUsToConsume(appMeta, Util
									.getRequestor().getUserName(),
									referenceFileTechnology.toString());
					if (null != pluginSkus && !pluginSkus.isEmpty()) {
						for (PluginSku pluginSku : pluginSkus) {
							skusToGetPrice.add(pluginSku.getSku());
						}
					} else {
						LOGGER.error("*** FATAL ERROR - No SKU found for Plugin "
								+ plugin);
						throw Util
								.getErrorCodeException(
										EConstant.GenericCodeExcpetion.FATAL_ERROR
												.getValue(), null, null);
					}
				} else {
					LOGGER.error("*** FATAL ERROR - AppMeta is NULL for Plugin "
							+ plugin);
					throw Util
							.getErrorCodeException(
									EConstant.GenericCodeExcpetion.FATAL_ERROR
											.getValue(), null, null);
				}
			} catch (Exception e) {
				LOGGER.error("*** FATAL ERROR - Error loading AppMeta "
						+ plugin);
				throw Util
						.getErrorCodeException(
								EConstant.GenericCodeExcpetion.DECISION_SUPPORT_SYSTEM_ERROR
										.getValue(), LOGGER, e);
			}

		}
		return skusToGetPrice;
	}

	/**
	 * Makes one helper call for all the SKUs and sums every product detail's price, e.g. 10.5 and
	 * 4.5 give 15.0; a null response or a null detail list gives 0.
	 */
	private double getTotalPrice(List<String> skusToGetPrice, String userId) {
		double totalPrice = 0;
		AvailableSubscriptionCount availableSubscriptionCount = analysisServerHelper
				.getAvailableSubscriptionCountPrice(skusToGetPrice,
						userId);
		if (null != availableSubscriptionCount) {
			List<ProductDetail> productDetails = availableSubscriptionCount
					.getProductDetails();
			if (null != productDetails) {
				for (ProductDetail productDetail : productDetails) {
					double price = productDetail.getPrice();
					totalPrice = totalPrice + price;
				}
			}
		}
		return totalPrice;
	}

}
