/*
 * Static helpers shared by the service layer, grouped by concern: cached application properties,
 * fire-and-forget email, turning Spring Pageable and Sort objects into query maps and IRSortField
 * arrays, role name conversion, search-query assembly, finding the current AuthenticatedUser,
 * mapping exceptions to error codes, building Jersey clients, organization folder paths, picking a
 * storage backend from a file path, CSV parsing, and small file and date utilities. Several
 * helpers rely on others here: the sort helpers all use getMappedModelToEntityProperty, the role
 * checks and getCurrentUserOrgId use getRequestor, and the storage selectors use isDataPath and
 * the path parser. The only mutable shared state is the lazily loaded properties object and the
 * variant-review flag set while loading it. Most other methods call VersionConstant.fetchConfig
 * each time they need server settings.
 */
package com.taldetec.ionreporter.services.util;

import au.com.bytecode.opencsv.CSVReader;

import com.taldetec.ionreporter.common.services.model.AuditLogEventType;
import com.taldetec.ionreporter.common.services.model.Directory;
import com.taldetec.ionreporter.common.services.model.ErrorCode;
import com.taldetec.ionreporter.common.services.model.LocalizedError;
import com.taldetec.ionreporter.common.services.model.MediaType;
import com.taldetec.ionreporter.common.services.model.SpecimenFile;
import com.taldetec.ionreporter.ir.services.util.DecisionSuportException;
import com.taldetec.ionreporter.mgc.services.exceptions.ErrorCodeException;
import com.taldetec.ionreporter.mgc.services.exceptions.EulaNotAcceptedException;
import com.taldetec.ionreporter.mgc.services.exceptions.InvalidCredentialsException;
import com.taldetec.ionreporter.mgc.services.exceptions.MigrationInProgressException;
import com.taldetec.ionreporter.mgc.services.exceptions.OrganizationDisabledException;
import com.taldetec.ionreporter.mgc.services.exceptions.PasswordExpiredException;
import com.taldetec.ionreporter.mgc.services.exceptions.ServiceException;
import com.taldetec.ionreporter.mgc.services.exceptions.UserDisabledException;
import com.taldetec.ionreporter.mgc.services.exceptions.UserLockedException;
import com.taldetec.ionreporter.mgc.services.model.AuthenticatedUser;
import com.taldetec.ionreporter.mgc.services.model.Role;
import com.taldetec.ionreporter.mgc.services.model.SpecimenStatus;
import com.taldetec.ionreporter.services.impl.EmailDelegator;
import com.taldetec.ionreporter.services.model.impl.BamSpecimenFileImpl;
import com.taldetec.ionreporter.services.model.impl.DirectoryImpl;
import com.taldetec.ionreporter.services.model.impl.FileImpl;
import com.taldetec.ionreporter.services.model.impl.SpecimenFileImpl;
import com.taldetec.ionreporter.services.model.impl.SpecimenReportFileImpl;
import com.taldetec.ionreporter.services.model.impl.VCFFile;
import com.taldetec.ionreporter.services.security.sso.SSOUsernamePasswordAuthenticationToken;
import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.common.EConstant;
import com.taldetec.ngs.dataaccess.audit.ApplicationContextProvider;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.RoleDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserGroupDAO;
import com.taldetec.ngs.dataaccess.spring.util.IRSortField;
import com.taldetec.ngs.ezstorage.EZSConfig;
import com.taldetec.ngs.ezstorage.EZStorageFactory;
import com.taldetec.ngs.ezstorage.EasyStorage;
import com.taldetec.ngs.ezstorage.passthrough.LocalStorage;
import com.taldetec.ngs.mgc.entities.IRFile;
import com.taldetec.ngs.mgc.entities.User;
import com.taldetec.ngs.mgc.util.VersionConstant;
import com.taldetec.ngs.spring.mail.Email;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.BamSpecimenFile;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.client.config.ClientConfig;
import com.sun.jersey.api.client.config.DefaultClientConfig;
import com.sun.jersey.client.urlconnection.HTTPSProperties;
import com.sun.jersey.client.urlconnection.HttpURLConnectionFactory;
import com.sun.jersey.client.urlconnection.URLConnectionClientHandler;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.Principal;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Stack;
import java.util.regex.Pattern;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.UriBuilder;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.collections.ListUtils;
import org.apache.log4j.Logger;
import org.joda.time.DateTime;
import org.mozilla.universalchardet.UniversalDetector;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.domain.Sort.Order;
import org.springframework.security.authentication.jaas.JaasAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.UsernameNotFoundException;

public class Util {

	private static final Logger logger = Logger.getLogger(Util.class);

	/**
	 * getCurrentUserOrgId fetches its own UserGroupDAO bean from the application context and does
	 * not read this field.
	 */
	@Autowired
	private static UserGroupDAO userGroupDAO; 

	/**
	 * Null until the first getMGCProperties call. It is volatile, so a thread that sees it
	 * non-null also sees the flag assigned just before it was published.
	 */
	private static volatile Properties MGC_properties = null;
	/**
	 * Defaults to true and changes only when the properties file has a showVariantReviewInfo
	 * entry.
	 */
	private static boolean isShowVariantReviewInfo = true;

	/**
	 * Lazily loads the properties and caches them for later calls. The flag is parsed before the
	 * cache is assigned, so callers that test the cache before reading the flag see a value
	 * consistent with the file.
	 */
	public static Properties getMGCProperties() {
		if (MGC_properties == null) {
			Properties properties = VersionConstant.fetchConfig(VersionConstant.MGC_PROPERTY_FILE_NAME);
			// Boolean.parseBoolean returns true only for "true" in any letter case. Any other
			// value, such as "yes" or "1", sets the flag to false.
			if (null != properties.get("showVariantReviewInfo")) {
				String showVariantReviewInfo = properties.get("showVariantReviewInfo").toString();
				isShowVariantReviewInfo = Boolean.parseBoolean(showVariantReviewInfo);
			}
			MGC_properties = properties;
		}
		return MGC_properties;
	}

	public static boolean isShowVariantReviewInfo() {
		// Forces the properties to load so the flag reflects the file and not just its default.
		if (MGC_properties == null) {
			getMGCProperties();
		}
		return isShowVariantReviewInfo;
	}

	/**
	 * To Send Email Asynchronously
	 * 
	 * @param fromEmailId
	 * @param toEmailId
	 * @param ccEmailIds
	 * @param bccEmailIds
	 * @param messageSubject
	 * @param messageBody
	 * @return
	 */
	public static boolean sendEmail(final String fromEmailId,
			final String toEmailId, final String ccEmailIds,
			final String bccEmailIds, final String messageSubject,
			final String messageBody) {

		// Sending happens on a new thread, so the method returns true as soon as that thread
		// starts. Whether the mail was delivered is only logged, and any exception from
		// EmailDelegator is caught and logged inside the thread, never reaching the caller.
		Thread t = new Thread(new Runnable() {
			public void run() {
				Email email = new Email(fromEmailId, toEmailId, messageSubject,
						messageBody);
				// CC and BCC are set only when they are non-empty, so an empty string behaves the
				// same as null.
				if (ccEmailIds != null && !ccEmailIds.isEmpty()) {
					email.setCcEmailIds(ccEmailIds);
				}

				if (bccEmailIds != null && !bccEmailIds.isEmpty()) {
					email.setBccEmailIds(bccEmailIds);
				}
				try {

					logger.info("entering email systems");
					boolean result = EmailDelegator.sendMail(email);

					logger.info("Now email system really sent an email :D ::: " + result);
				} catch (Exception e) {
					logger.error(e);
				}
			}
		});
		t.start();
		return true;
	}

	/**
	 * Create parameters list(Map) using Pageable object which contains Sort
	 * and Pagination information from controller.
	 * 
	 * @param pageable
	 * @return
	 * @throws IOException
	 */
	public static Map<String, Object> getParameters(Pageable pageable)
			throws IOException {
		// Produces the keys pageSize, pageNumber, sortedBy and sortingType. The two sort lists are
		// parallel by index, so entry i of sortingType is the direction for entry i of sortedBy. A
		// null pageable gives an empty map.
		Map<String, Object> parameters = new HashMap<String, Object>();
		if (pageable != null) {
			parameters.put("pageSize", pageable.getPageSize());
			parameters.put("pageNumber", pageable.getPageNumber());

			Sort sort = pageable.getSort();
			if (sort != null) {

				Iterator<Order> iterator = sort.iterator();
				List<Object> sortedByList = new ArrayList<Object>();
				List<Object> sortingTypeList = new ArrayList<Object>();

				while (iterator.hasNext()) {

					Order order = iterator.next();

					// Each model property is translated through the model-to-entity mapping file.
					// When the file has no entry or an empty one, the raw property name is kept,
					// so unmapped columns still sort under their model names.
					String sortingProperty = getMappedModelToEntityProperty(order
							.getProperty());

					if (sortingProperty == null || sortingProperty.isEmpty()) {
						sortingProperty = order.getProperty();
					}

					sortedByList.add(sortingProperty);
					// Direction.name() yields the enum constant name, ASC or DESC.
					sortingTypeList.add(order.getDirection().name());

				}
				parameters.put("sortedBy", sortedByList);
				parameters.put("sortingType", sortingTypeList);

			}

		}
		return parameters;
	}

	/**
	 * Create sort field (IRSortField object) using Pageable object which
	 * contains Sort information from controller.
	 * 
	 * @param pageable
	 * @return
	 * @throws IOException
	 */
	public static IRSortField[] getIRSortField(Pageable pageable)
			throws IOException {
		// Returns null when pageable or its sort is null. The Sort overload returns an empty array
		// for a null sort, so callers of the two can get different results for "no sorting".
		IRSortField[] sortFields = null;
		if (pageable != null) {
			Sort sort = pageable.getSort();
			if (sort != null) {
				sortFields = getIRSortField(sort);
			}
		}
		return sortFields;
	}

	/**
	 * Create sort field (IRSortField object) using Pageable object which
	 * contains Sort information from controller.
	 * 
	 * @param pageable
	 * @return
	 * @throws IOException
	 */
	public static IRSortField[] getIRSortField(Pageable pageable, Class entityClass)
			throws IOException {
		// Same as the single-argument version, but passes the entity class on so the IRFile name
		// special case can apply.
		IRSortField[] sortFields = null;
		if (pageable != null) {
			Sort sort = pageable.getSort();
			if (sort != null) {
				sortFields = getIRSortField(sort, entityClass);
			}
		}
		return sortFields;
	}

	/**
	 * Create sort field (IRSortField object) using Sort.
	 * 
	 * @param sort
	 * @return
	 * @throws IOException
	 */
	public static IRSortField[] getIRSortField(Sort sort) throws IOException {

		// Returns an empty array, never null, when sort is null or every order has a blank
		// property.
		List<IRSortField> sortFields = new ArrayList<IRSortField>();

		if (sort != null) {

			Iterator<Order> iterator = sort.iterator();
			while (iterator.hasNext()) {

				Order order = iterator.next();
				String orderProperty = order.getProperty();

				// Orders with a null or whitespace-only property are skipped, so the array can be
				// shorter than the number of orders in the Sort.
				if (null != orderProperty && !orderProperty.trim().isEmpty()) {
					logger.info("Order property : " + orderProperty + ",");
					orderProperty = orderProperty.trim();
					logger.info("Order property : " + orderProperty + ".");

					String sortingProperty = getMappedModelToEntityProperty(order
							.getProperty().trim());

					if (sortingProperty == null || sortingProperty.isEmpty()) {
						sortingProperty = order.getProperty();
					}
					// This mapped property, compared without regard to case, is the only one given
					// a Double value type. Every other field is typed as String.
					if (sortingProperty.equalsIgnoreCase("ltCreditTransaction.totalPrice")){
						sortFields.add(new IRSortField(sortingProperty, Double.class, order
								.getDirection().name()));
						continue;
					}
					sortFields.add(new IRSortField(sortingProperty, String.class,
							order.getDirection().name()));
				}
			}
		}
		return sortFields.toArray(new IRSortField[sortFields.size()]);
	}

	/**
	 * Create sort field (IRSortField object) using Sort.
	 * 
	 * @param sort
	 * @return
	 * @throws IOException
	 */
	public static IRSortField[] getIRSortField(Sort sort, Class entityClass) throws IOException {

		// Returns an empty array for a null sort. Blank properties are skipped, as in the
		// single-argument overload.
		List<IRSortField> sortFields = new ArrayList<IRSortField>();

		if (sort != null) {

			Iterator<Order> iterator = sort.iterator();
			while (iterator.hasNext()) {

				Order order = iterator.next();
				String orderProperty = order.getProperty();

				if (null != orderProperty && !orderProperty.trim().isEmpty()) {
					logger.info("Order property : " + orderProperty + ",");
					orderProperty = orderProperty.trim();
					logger.info("Order property : " + orderProperty + ".");

					String sortingProperty = getMappedModelToEntityProperty(order
							.getProperty().trim());

					if (sortingProperty == null || sortingProperty.isEmpty()) {
						sortingProperty = order.getProperty();
					}
					// The class match uses simple names only, so any class whose simple name is
					// IRFile qualifies. The test runs after mapping, so "name" is renamed to
					// "fileName" only when the mapping file leaves it as "name".
					if (entityClass.getSimpleName().equals(IRFile.class.getSimpleName()) && sortingProperty.equals("name")){
						sortFields.add(new IRSortField("fileName", String.class, order
								.getDirection().name()));
						continue;

					}
					sortFields.add(new IRSortField(sortingProperty, String.class,
							order.getDirection().name()));
				}
			}
		}
		return sortFields.toArray(new IRSortField[sortFields.size()]);
	}

	/**
	 * To set Sort field to params map.
	 * 
	 * @param pageable
	 * @return
	 * @throws IOException
	 */
	public static Map<String, Object> setSortField(Pageable pageable,
			Map<String, Object> params) throws IOException {
		// When params is given, it is changed in place and that same map is returned. A null
		// params gets a fresh map.
		if (params == null) {
			params = new HashMap<String, Object>();
		}
		if (pageable != null) {
			Sort sort = pageable.getSort();
			if (sort != null) {
				List<String> sortBy = new ArrayList<String>();
				List<String> sortType = new ArrayList<String>();

				Iterator<Order> iterator = sort.iterator();

				while (iterator.hasNext()) {

					Order order = iterator.next();

					String sortingProperty = getMappedModelToEntityProperty(order
							.getProperty());

					if (sortingProperty == null || sortingProperty.isEmpty()) {
						sortingProperty = order.getProperty();
					}

					sortBy.add(sortingProperty);
					sortType.add(order.getDirection().toString());
				}
				// Existing sortedBy and sortingType entries in params are replaced. Both keys are
				// written only when the pageable has a non-null sort.
				params.put("sortedBy", sortBy);
				params.put("sortingType", sortType);
			}
		}
		return params;
	}

	/**
	 * To set Pagination fields to params map.
	 * 
	 * @param pageable
	 * @param defaultPageSize
	 * @param params
	 * @return
	 */
	public static Map<String, Object> setPagination(Pageable pageable,
			int defaultPageSize, Map<String, Object> params) {
		// Fills pageNumber and pageSize into the given map, or into a new one when params is null.
		// Nothing is added for a null pageable.
		if (params == null) {
			params = new HashMap<String, Object>();
		}
		if (pageable != null) {
			int pageNo = pageable.getPageNumber();
			int pageSize = defaultPageSize;
			// A page size of zero is replaced by the default. Example: a requested size of 0 with
			// defaultPageSize 25 stores 25, while a requested size of 10 stores 10. The page
			// number is copied unchanged.
			if (pageable.getPageSize() != 0)
				pageSize = pageable.getPageSize();

			params.put("pageNumber", pageNo);
			params.put("pageSize", pageSize);
		}

		return params;
	}

	public static Role getModelRole(String roleName) {
		// The match is exact and case-sensitive. A string switch throws NullPointerException for a
		// null roleName, and any unlisted name, including "LT SALES", maps to null.
		switch (roleName) {

		case "LAB DIRECTOR":
			return Role.ROLE_ANALYZE;
		case "ADMINISTRATOR":
			return Role.ROLE_ORGADMIN;
		case "LT ADMIN":
			return Role.ROLE_LTADMIN;
		case "MEDICAL GENETICIST":
			return Role.ROLE_REPORT;
		case "LT SALES":
			return null;
		case "LAB TECHNICIAN":
			return Role.ROLE_IMPORT;
		default:
			return null;

		}
	}

	/**
	 * Gets corresponding ir role name for model role.
	 * 
	 * @param role
	 * @return
	 */
	public static String convertModelRoleNameToEntityRoleName(
			Role role) {

		String roleName = null;

		// Inverse of getModelRole for the five mapped roles. A null role throws
		// NullPointerException at the switch, and any other constant leaves the result null.
		switch (role) {

		case ROLE_ANALYZE:
			roleName = "LAB DIRECTOR";
			break;

		case ROLE_IMPORT:
			roleName = "LAB TECHNICIAN";
			break;

		case ROLE_LTADMIN:
			roleName = "LT ADMIN";
			break;

		case ROLE_ORGADMIN:
			roleName = "ADMINISTRATOR";
			break;

		case ROLE_REPORT:
			roleName = "MEDICAL GENETICIST";
			break;

		default:
			break;

		}
		return roleName;
	}

	/**
	 * Returns entity role object equivalent to model role.
	 * 
	 * @param modelRole
	 * @return
	 */
	public static com.taldetec.ngs.mgc.entities.Role getEntityRole(String modelRole) {
		
		com.taldetec.ngs.mgc.entities.Role entityRole = null;
		
		// The DAO is looked up before the try block, so a failure to get the bean is not converted
		// to the role-not-found error code.
		ApplicationContext applicationContext = ApplicationContextProvider.getApplicationContext();
		
		RoleDAO roleDAO = (RoleDAO) applicationContext.getBean("roleDAO");

		try {
			
			// Compared without regard to case against the enum names, so "role_report" selects the
			// same row as "ROLE_REPORT". A value matching none of the five returns null without
			// touching the DAO.
			if(modelRole.equalsIgnoreCase(Role.ROLE_ANALYZE.name())){
				entityRole = roleDAO.getRole("LAB DIRECTOR");
			}else if(modelRole.equalsIgnoreCase(Role.ROLE_IMPORT.name())){
				entityRole = roleDAO.getRole("LAB TECHNICIAN");
			}else if(modelRole.equalsIgnoreCase(Role.ROLE_LTADMIN.name())){
				entityRole = roleDAO.getRole("LT ADMIN");
			}else if(modelRole.equalsIgnoreCase(Role.ROLE_ORGADMIN.name())){
				entityRole = roleDAO.getRole("ADMINISTRATOR");
			}else if(modelRole.equalsIgnoreCase(Role.ROLE_REPORT.name())){
				entityRole = roleDAO.getRole("MEDICAL GENETICIST");
			}
			
		} catch (Exception ex) {
			logger.error("Failed to find role with exception ", ex);
			throw Util.getErrorCodeException(EConstant.UserErrorCodeExcpetion.USER_ROLE_NOT_FOUND.getValue(), null, null);
		}
		
		return entityRole;
	}

	/**
	 * @param searchableColumnKey
	 * @return
	 */
	public static String[] getQueryStringArrayForSearchableColumn(
			String searchableColumnKey) throws IOException {

		// Reads the searchable-column properties file and looks up the key.
		Properties properties = VersionConstant.fetchConfig(
				VersionConstant.IONREPORTERMANAGERROOT_MGC_VERSION_PATH
						+ File.separator + "mgc-searchableColumn.properties");

		String sampleColumns = properties.getProperty(searchableColumnKey);
		if (null != sampleColumns) {
			// The value is split on commas with no trimming, so "a, b" yields "a" and " b". An
			// empty value yields a single empty string. A missing key returns null.
			String[] columns = sampleColumns.split(",");

			return columns;

		} else {
			return null;
		}

	}

	/**
	 * To Get DB Properties Names from Model Properties Names
	 * 
	 * @param modelProperty
	 * @return
	 */

	public static String getMappedModelToEntityProperty(String modelProperty)
			throws IOException {
		// Calls fetchConfig for every lookup, and every sort helper above calls this once per sort
		// order. Returns null when the mapping file has no entry.
		Properties properties = VersionConstant.fetchConfig(
				VersionConstant.IONREPORTERMANAGERROOT_MGC_VERSION_PATH
						+ File.separator + "mgc-modelToEntityMapping.properties");

		return properties.getProperty(modelProperty);

	}

	/**
	 * Builds a search query matching searchField in any of the given columns,
	 * optionally excluding SecOp filters (-name:SecOp*) and restricting to
	 * MG filters (filterType:MG).
	 */
	public static String getQueryString(String searchField,
			List<String> searchColumns, Boolean isMedGen,
			boolean includeSecOpFilters) {

		StringBuilder queryBuilder = null;
		// A column clause is built only when there is at least one column and the search text is
		// not blank. Otherwise the builder stays null and only the SecOp and MG filters can apply.
		if (null != searchColumns && searchColumns.size() > 0 && searchField != null
				&& !searchField.trim().equalsIgnoreCase("")) {

			queryBuilder = new StringBuilder();

			queryBuilder.append("(");

			int totalFields = searchColumns.size(), counter = 0;

			// A search containing an '@' anywhere counts as an email search. The only effect is
			// that an emailId column gets a quoted phrase match instead of a wildcard match.
			boolean isEmailSearch = searchField.lastIndexOf('@') != -1;
			for (String columnName : searchColumns) {

				if (isEmailSearch) {
					searchField = searchField.replaceAll("[^\\dA-Za-z\\_ ]", " ");

					if (columnName.equalsIgnoreCase("emailId"))
						queryBuilder.append(columnName).append(":\"").append(searchField).append("\"");
					else {
						queryBuilder.append(columnName).append(":*").append(searchField).append("*");
					}
				} else {
					searchField = searchField.replaceAll("[^\\dA-Za-z\\_ ]", " ");
					queryBuilder.append(columnName).append(":*").append(searchField).append("*");
				}

				// OR is placed between terms but not after the last one. Three columns therefore
				// produce a(1) OR a(2) OR a(3) inside one pair of parentheses.
				if (counter != totalFields - 1) {
					queryBuilder.append(" OR ");

				}

				counter++;
			}

			queryBuilder.append(")");

		}

		if (queryBuilder == null) {

			// With no search clause, the filters stand alone. includeSecOpFilters false and
			// isMedGen true gives "-name:SecOp* AND filterType:MG", both false gives
			// "-name:SecOp*", and both true gives "filterType:MG". True and false returns an empty
			// string here rather than null.
			if (isMedGen != null) {

				queryBuilder = new StringBuilder();
				if(!includeSecOpFilters){
					queryBuilder.append("-name:").append("SecOp").append("*");
				}
				if((!includeSecOpFilters) && isMedGen) {

					queryBuilder.append(" AND ");

				}
				// isMedGen is a Boolean that has already been checked for null, so unboxing it
				// here cannot fail.
				if (isMedGen) {
					queryBuilder.append("filterType:").append("MG");
				}

				return queryBuilder.toString();

			}

		} else {

			if (isMedGen != null) {

				// The leading AND is added only when at least one filter clause follows. Example:
				// "(name:*abc*) AND -name:SecOp* AND filterType:MG" when SecOp filters are
				// excluded and isMedGen is true.
				if (!includeSecOpFilters || isMedGen) {
					queryBuilder.append(" AND ");
				}

				if(!includeSecOpFilters){
					queryBuilder.append("-name:").append("SecOp").append("*");
				}
				if((!includeSecOpFilters) && isMedGen) {

					queryBuilder.append(" AND ");

				}
				if (isMedGen) {
					queryBuilder.append("filterType:").append("MG");
				}

			}

		}
		// Reached when a search clause exists, or when nothing was built and isMedGen is null. The
		// second case returns null.
		if (null != queryBuilder && !(queryBuilder.toString().trim().equals(""))) {

			return queryBuilder.toString();
		} else {
			return null;
		}

	}

	public static AuthenticatedUser getRequestor() {
		// An SSO token supplies the user directly. Otherwise the authentication must be a
		// JaasAuthenticationToken: any other type throws ClassCastException from the cast below,
		// and the isRole* helpers catch that exception.
		AuthenticatedUser user = getAuthenticatedUserForLTUser();
		if (user != null) {
			return user;
		}
		else {
			JaasAuthenticationToken result = (JaasAuthenticationToken) SecurityContextHolder.getContext()
					.getAuthentication();
			// A null authentication or login context throws "Login Context is missing". With a
			// context present, the first AuthenticatedUser among the subject's principals is
			// returned, and if there is none, "No AuthenticatedUser found" is thrown.
			if (result != null && result.getLoginContext() != null) {
				for (Principal p : result.getLoginContext().getSubject().getPrincipals()) {
					if (p instanceof AuthenticatedUser) {
						return (AuthenticatedUser) p;
					}
				}
				throw new ServiceException("No AuthenticatedUser found");

			} else {
				throw new ServiceException("Login Context is  missing.");
			}
		}
	}

	private static AuthenticatedUser getAuthenticatedUserForLTUser() {
		Authentication token = SecurityContextHolder.getContext().getAuthentication();
		// instanceof is false for null, so an unauthenticated context returns null here and
		// getRequestor falls through to the JAAS lookup.
		if (token != null && token instanceof SSOUsernamePasswordAuthenticationToken) {
			return ((SSOUsernamePasswordAuthenticationToken)token).getAuthenticatedUser();
		}
		return null;
	}

	/**
	 * Converts GR user validation exception to IR user exception.
	 * 
	 * @param exception
	 * @return
	 */
	public static RuntimeException convertUserValidationException(GRDatabaseException exception) {

		logger.info("exception======" + exception.getErrorCode());
		// The result is returned, not thrown, so the caller decides whether to throw it. Deleted
		// organizations and deleted users map to the same exceptions as disabled ones. Database
		// errors and any unlisted code become the generic GRDATABASE_EXCEPTION error code.
		switch (exception.getErrorCode()) {
		case AUTHENTICATION_EXCEPTION:
			return new InvalidCredentialsException();
		case USER_LOCKED_EXCEPTION:
			return new UserLockedException();
		case DATABASE_EXCEPTION:
			return Util.getErrorCodeException(
					EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION
							.getValue(), logger,
					exception);
		case ENTITY_NOT_FOUND_EXCEPTION:
			return new UsernameNotFoundException(exception.getMessage());
		case EULA_NOT_ACCEPPTED_EXCEPTION:
			return new EulaNotAcceptedException();
		case MIGRATION_IN_PROGRESS_EXCEPTION:
			return new MigrationInProgressException();
		case ORGANIZATION_DISABLED_EXCEPTION:
			return new OrganizationDisabledException();
		case ORGANIZATION_DELETED_EXCEPTION: 
			return new OrganizationDisabledException();
		case PASSWORD_EXPIRED_EXCEPTION:
			return new PasswordExpiredException();
		case USER_DISABLED_EXCEPTION:
			return new UserDisabledException();
		case USER_DELETED_EXCEPTION:
			return new UserDisabledException();
		case VERSION_FILE_NOT_FOUND_EXCEPTION:
			return Util.getErrorCodeException(
					EConstant.LoginLogoutException.VERSION_FILE_NOT_FOUND
							.getValue(), logger, exception);
		default:
			return Util
					.getErrorCodeException(
							EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION
									.getValue(), logger, exception);
		}
	}

	/**
	 * Gets joda time equivalent of java util date.
	 * 
	 * @param utilDate
	 * @return
	 */
	public static DateTime getJodaDateTimeFromUtilDate(Date utilDate) {

		// A null input produces the current time rather than null, so callers cannot tell a
		// missing date from "now".
		if (utilDate != null) {
			return new DateTime(utilDate);
		}
		return new DateTime();
	}

	/**
	 * Gets java util  date  equivalent of joda time .
	 * 
	 * @param jodaDateTime
	 * @return
	 */
	public static Date getUtilDateFromJodaDateTime(DateTime jodaDateTime) {

		// A null input produces the current Date, mirroring the Joda conversion above.
		if (jodaDateTime != null) {
			return jodaDateTime.toDate();
		}
		return new Date();
	}
	
	public static WebResource getWebResource(String contextName) {

		logger.info("get webresource for " + contextName);
		Properties serverProperties = VersionConstant
				.fetchConfig(VersionConstant.IONREPORTERMANAGERROOT_MGC_VERSION_PATH
						+ File.separator
						+ "server"
						+ File.separator + "server.properties");
		String protocol = null != serverProperties.getProperty("ir.server.protocol")?serverProperties.getProperty("ir.server.protocol").trim():"";
		String hostName = null != serverProperties.getProperty("ir.server.ip")?serverProperties.getProperty("ir.server.ip").trim():"";
		String port = null != serverProperties.getProperty("ir.server.port")?serverProperties.getProperty("ir.server.port").trim():"";
		String url = protocol + "://" + hostName + ":" + port;
		// A null context name becomes empty, so the resource points at the server root followed by
		// a slash.
		contextName = null != contextName?contextName.trim():"";
		WebResource webService = openConnection(protocol, url + "/"
				+ contextName);
		logger.info("Path of webresource " + url + "/" + contextName);
		return webService;
	}

	/**
	 * make connection with server.
	 * 
	 * @param serverURL
	 * @return
	 */
	public static WebResource openConnection(final String protocol, String serverURL) {
		logger.info("enter openConnection for protocol " + protocol + " server URL " + serverURL);
		ClientConfig config = new DefaultClientConfig();
		// HTTPS properties are attached only when protocol is exactly "https" in lower case. A
		// null protocol throws NullPointerException here.
		if (protocol.equals("https")) {
			config.getProperties().put(
					HTTPSProperties.PROPERTY_HTTPS_PROPERTIES,
					new HTTPSProperties(getHostnameVerifier(),
							getSSLContext()));
		}
		Client client = null;
		// The proxy branch is chosen from the system properties at the moment the client is built.
		// Without http.proxyHost, a default Jersey client is created with no custom connection
		// factory.
		if (System.getProperties().containsKey("http.proxyHost")) {
			client = new Client(new URLConnectionClientHandler(
					new HttpURLConnectionFactory() {				
						Proxy p = null;

						@Override
						public HttpURLConnection getHttpURLConnection(URL url)
								throws IOException {
							// The Proxy is built on the first connection and reused for every
							// later one from this client. A port missing from http.proxyPort
							// defaults to 80.
							if (p == null) {
								if (System.getProperties().containsKey(
										"http.proxyHost")) {
									p = new Proxy(
											Proxy.Type.HTTP,
											new InetSocketAddress(System
													.getProperty("http.proxyHost"),
													Integer.getInteger(
															"http.proxyPort",
															80)));
								} else {
									p = Proxy.NO_PROXY;
								}
							}
							return (HttpURLConnection) url.openConnection(p);
						}
					}), config);
		} else {
			client = Client.create(config);
		}
		WebResource service = client.resource(UriBuilder.fromUri(
				serverURL).build());
		logger.info("end openConnection for protocol " + protocol + " server URL " + serverURL);
		return service;
	}


	/**
	 * Returns the JVM-wide default HostnameVerifier from HttpsURLConnection.
	 */
	private static HostnameVerifier getHostnameVerifier() {
		return HttpsURLConnection.getDefaultHostnameVerifier();
	}

	private static SSLContext getSSLContext() {
		SSLContext ctx = null;
		try {
			// Passing null key and trust managers makes SSLContext.init use the platform's default
			// key and trust managers. A GeneralSecurityException is printed, not rethrown.
			ctx = SSLContext.getInstance("SSL");
			ctx.init(null, null,
					new SecureRandom());
		} catch (GeneralSecurityException ex) {
			ex.printStackTrace();
		}
		return ctx;
	}
	

	/**
	 * To Get Localized error message and corrective action.
	 * 
	 * @param code
	 * @param errroMsgArgs
	 * @param correctiveActionArgs
	 * @param locale
	 * @return
	 */
	public static LocalizedError getLocalizedError(ErrorCode code,
			Object[] errroMsgArgs, Object[] correctiveActionArgs, Locale locale) {

		ApplicationContext context = ApplicationContextProvider.getApplicationContext();

		String errorMessage = null;
		String correctiveAction = null;

		try {
			// The corrective-action text uses the same code prefixed with "CA". Example: a code K
			// reads message key K and action key "CAK".
			errorMessage = context.getMessage(code.getErrorCode(),
					errroMsgArgs, locale);
			correctiveAction = context.getMessage("CA" + code.getErrorCode(),
					correctiveActionArgs, locale);
		} catch (Exception ex) {
			logger.error("Failed to get localized error code for locale " + locale
								+ ". Returning messages in en_US locale.", ex);
			errorMessage = context.getMessage(code.getErrorCode(),
					errroMsgArgs, Locale.US);
			correctiveAction = context.getMessage("CA" + code.getErrorCode(),
					correctiveActionArgs, Locale.US);
		}

		LocalizedError localizedError = new LocalizedError(code, errorMessage,
				correctiveAction);
		return localizedError;
	}
	
	/**
	 * To Get Generic message.
	 * 
	 * @param key
	 * @param args
	 * @param locale
	 * 
	 * @return
	 */
	public static String getMessage(String key,
			Object[] args, Locale locale) {

		ApplicationContext context = ApplicationContextProvider
				.getApplicationContext();

		String message = null;

		try {
			message = context.getMessage(key,
					args, locale);
		} catch (Exception ex) {
			// A null locale is logged only as a warning before falling back to Locale.US. Other
			// failures are logged as errors with the cause.
			if(locale == null){
				logger.warn("As locale is null, hence returning messages in en_US locale.");
			}else{
				logger.error(
						"Failed to get localized message for locale " + locale
								+ ". Returning messages in en_US locale. ", ex);
			}
			
			message = context.getMessage(key,
					args, Locale.US);
		}
		return message;
	}

	/**
	 * Gets corresponding error code exception for given error code with single
	 * argument.
	 * 
	 * @param errorCode
	 * @param logger
	 * @param ex
	 * @return
	 */
	public static ErrorCodeException getErrorCodeException(String errorCode,
			Logger logger, Exception ex) {
		
		// Logs only when both an exception and a logger are supplied. The new exception is
		// returned, not thrown, and does not carry ex as its cause.
		if(null!=ex && null != logger){
			logger.error("Adding exception for error code " + errorCode,
				ex);
		}
			
		ErrorCode code = new ErrorCode(errorCode);
		return new ErrorCodeException(code);
	}
	
	/**
	 * Gets corresponding error code exception for given error code with single
	 * argument.
	 * 
	 * @param errorCode
	 * @param logger
	 * @param ex
	 * @return
	 */
	public static DecisionSuportException getDSEErrorCodeException(String errorCode,
			Logger logger, Exception ex) {
		
		// Same pattern as getErrorCodeException, but wraps the code in a DecisionSuportException.
		if(null!=ex && null != logger){
			logger.error("Adding exception for error code " + errorCode,
				ex);
		}
			
		ErrorCode code = new ErrorCode(errorCode);
		return new DecisionSuportException(code);
	}
	
	/**
	 * Verify whether user has the given rolecode.
	 * 
	 * @param user
	 * @param userRole
	 * @return
	 */
	public static boolean doesUserContainRole(User user, String userRole){
		// Compares role names without regard to case, so "lab director" matches "LAB DIRECTOR". A
		// user with no roles returns false.
		for (com.taldetec.ngs.mgc.entities.Role role : user.getRoleSet()) {
			if (role.getRoleName().equalsIgnoreCase(userRole)) {
				return true;
			}
		}
		return false;
	}
	
	public static String getSpecimenIdString(Set<String> specimenIdSet) {

		// Every id is followed by a space, the last one included, and ids appear in the set's
		// iteration order. A null or empty set gives an empty string.
		StringBuffer buf = new StringBuffer();
		if (null != specimenIdSet && !specimenIdSet.isEmpty()) {
			for (String string : specimenIdSet) {
				buf.append(string).append(" ");
			}
		}
		return buf.toString();
	}

	
	/**
	 * Gets application url for current request.
	 * 
	 * @param request
	 * @return
	 */
	public static String getApplicationUrl(HttpServletRequest request) {
		String scheme = request.getScheme();
		String serverName = request.getServerName();
		int serverPort = request.getServerPort();
		String contextPath = request.getContextPath();

		StringBuffer url = new StringBuffer();
		url.append(scheme).append("://").append(serverName).append(":")
				.append(serverPort).append(contextPath).append("/");
		return url.toString();
	}
	
	/**
	 * Gets the data folder path for given organization.
	 * 
	 * @param groupName
	 * @return
	 */
	public static String getDataFolderPathForOrganization(String groupName) {
		String organizationFolderPath = getFolderPathForOrganization(groupName);
		// Appends a "data" segment to the organization folder returned by
		// getFolderPathForOrganization.
		return String.format("%s%s%s", organizationFolderPath,
				File.separator, "data");
	}

	/**
	 * Gets the folder path for given organization.
	 * 
	 * @param groupName
	 * @return
	 */
	public static String getFolderPathForOrganization(String groupName) {
		// find proper location to place organization's data
		Properties serverProperties = VersionConstant
				.fetchConfig(VersionConstant.IONREPORTERMANAGERROOT_MGC_VERSION_PATH
						+ File.separator
						+ "server"
						+ File.separator + "server.properties");
		// An absent or empty lifescope.projects setting falls back to ".", which makes the result
		// relative to the working directory.
		String rootPath = serverProperties.getProperty("lifescope.projects");
		if (rootPath == null || rootPath.equals("")) {
			rootPath = ".";
		}
		// replace any whitespace char to "_"
		String organizationName = groupName.replaceAll("\\s+", "_");
		return String.format("%s%s%s", rootPath, File.separator,
				organizationName);
	}

	/**
	 * Gets taldetec data path.
	 * 
	 * @return
	 */
	public static String getTaldetecDataPath() {
		// find proper location to place organization's data
		Properties serverProperties = VersionConstant
				.fetchConfig(VersionConstant.IONREPORTERMANAGERROOT_MGC_VERSION_PATH
						+ File.separator
						+ "server"
						+ File.separator + "server.properties");
		String rootPath = serverProperties.getProperty("lifescope.projects");
		if (rootPath == null || rootPath.equals("")) {
			rootPath = ".";
		}

		// replace any whitespace char to "_"
		String organizationName = "TaldeTec Ion Torrent Business".replaceAll(
				"\\s+", "_");

		return String.format("%s%s%s%s%s", rootPath, File.separator,
				organizationName, File.separator, "data");
	}

	/**
	 * Gets the number object corresponding to given number object.
	 * 
	 * @param object
	 * @return
	 */
	public static Number getNumberObject(Object object) {

		Number number = null;

		// Only Double, Integer, Float and Long are recognized. Any other type, such as Short or
		// BigDecimal, and null all return null.
		if (object instanceof Double) {
			number = (Double) object;
		} else if (object instanceof Integer) {
			number = (Integer) object;
		} else if (object instanceof Float) {
			number = (Float) object;
		} else if (object instanceof Long) {
			number = (Long) object;
		}

		return number;
	}


	public static VCFFile getVCFSpecimenFileImplementation() {
		VCFFile vCFile = new VCFFile();
		return vCFile;
	}

	public static BamSpecimenFile getBamSpecimenFileImplementation() {
		BamSpecimenFileImpl bamSpecimenFileImpl = new BamSpecimenFileImpl();
		return bamSpecimenFileImpl;
	}

	public static FileImpl getFileImplementation() {
		FileImpl file = new FileImpl();
		return file;
	}


	public static SpecimenReportFileImpl getSpecimenReportFileImplementation() {
		SpecimenReportFileImpl specimenReportFileImpl = new SpecimenReportFileImpl();
		return specimenReportFileImpl;
	}

	public static DirectoryImpl getDirectoryImpl() {
		DirectoryImpl directory = new DirectoryImpl();
		return directory;
	}

	
	public static LinkedHashSet<Directory> getLinkedHashSetOfDirectoriesForPath(
			String filePath) {
		logger.info("*******Entering in getLinkedHashSetOfDirectoriesForPath ()*****");

		Properties serverProperties = VersionConstant
				.fetchConfig(VersionConstant.IONREPORTERMANAGERROOT_MGC_VERSION_PATH
						+ File.separator
						+ "server"
						+ File.separator + "server.properties");
		// If lifescope.projects is absent, string concatenation makes rootPath the literal "null"
		// followed by the separator.
		String rootPath = serverProperties.getProperty("lifescope.projects")+File.separator;
		
		if(null != filePath && filePath.contains(rootPath)){
			// String.replace removes every occurrence of the root prefix in the path, not only a
			// leading one.
			filePath = filePath.replace(rootPath, "");
		}

		LinkedHashSet<Directory> directories = new LinkedHashSet<Directory>();

		if (null != filePath && !filePath.isEmpty()) {
			logger.info("getLinkedHashSetOfDirectoriesForPath : " + filePath);

			// Pattern.quote is needed because String.split takes a regex, and a backslash
			// separator would otherwise be an escape character.
			String splitRegex = Pattern.quote(System
					.getProperty("file.separator"));
			// A leading separator yields an empty first element, so "/a/b" gives "", "a", "b" and
			// a directory with an empty name. Trailing separators are dropped by split.
			String directoryNames[] = filePath.split(splitRegex);

			logger.info("getLinkedHashSetOfDirectoriesForPath directoryNames length: "+ directoryNames.length);
			StringBuffer fileSystemPath = new StringBuffer();

			DirectoryImpl tmpDirectory = null;

			LinkedHashSet<Directory> directories1 = null;

			// each directory refers to its parent directory as its path
			for (int i = 0; i < directoryNames.length; i++) {

				logger.debug("creating Directory object for " + i + " :" + ":"
						+ directoryNames[i]);

				// Each directory gets a new one-element set holding only its immediate parent, and
				// the first directory's path stays null. Example: "org/u/f" produces ids "org/",
				// "org/u/" and "org/u/f/", with "org/u/" pointing to "org/".
				if (tmpDirectory != null) {
					directories1 = new LinkedHashSet<Directory>();
					directories1.add(tmpDirectory);
				}

				fileSystemPath.append(directoryNames[i]).append(
						System.getProperty("file.separator"));

				DirectoryImpl directory = Util.getDirectoryImpl();
				directory.setId(fileSystemPath.toString());
				directory.setName(directoryNames[i]);
				directory.setFileSystemPath(fileSystemPath.toString());
				directory.setPath(directories1);

				tmpDirectory = directory;
				directories.add(directory);
			}

		}
		logger.info("*******Exiting in getLinkedHashSetOfDirectoriesForPath ()*****");
		return directories;
	}

	/**
	 * <p>
	 * Method which is used to create {@link Directory} reference
	 * </p>
	 * 
	 * @param path
	 * @return
	 */
	public static Directory  pathToDirectory(String path) {

		DirectoryImpl directory = Util.getDirectoryImpl();

		if (null != path) {
			// The name is the text after the last separator, so a path ending in a separator gives
			// an empty name. The path set is the whole chain from
			// getLinkedHashSetOfDirectoriesForPath, including an entry for the last segment
			// itself.
			directory.setName(path.substring(path.lastIndexOf(File.separator) + 1, path.length()));

			directory.setPath(Util.getLinkedHashSetOfDirectoriesForPath(path));
		}

		return directory;
	}

	/**
	 * To Get corresponding model sample status from DB EConstant
	 * names of status.
	 * 
	 * @param status
	 * @return
	 */

	public static SpecimenStatus getModelSampleStatus(String status) {

		// Compares against the constant names exactly and case-sensitively. null and unknown
		// statuses both return null.
		if (null != status) {
			if (status.equals(Constants.SampleStatus.PENDING.name())) {
				return SpecimenStatus.PENDING;
			} else if (status.equals(Constants.SampleStatus.PUBLISHED.name())) {
				return SpecimenStatus.PUBLISHED;
			} else if (status.equals(Constants.SampleStatus.DELETED.name())) {
				return SpecimenStatus.DELETED;
			} else if (status.equals(Constants.SampleStatus.LOCKED.name())) {
				return SpecimenStatus.LOCKED;
			}

		} else {
			return null;
		}

		return null;
	}

	/**
	 * 
	 * Instead one should use
	 * Util.makeDirectoriesAndGetAbsolutePath(String parentPath,
	 * List<String> directorynames)
	 * 
	 * To create folder and file path String orgName - organization name, String
	 * parentFolderName - outer most folder name String childFolderName - inner
	 * folder name String fileName - filename
	 */
	@Deprecated
	public static String getFilePath(String orgName, String parentFolderName,
			String childFolderName, String fileName) {

		Properties server_properties = VersionConstant
				.fetchConfig(VersionConstant.SERVER_PROPERTY_FILE_NAME);
		// Only plain spaces are replaced here, unlike getFolderPathForOrganization, which replaces
		// any run of whitespace.
		String orgFolderName = orgName.replace(" ", "_");

		// Each level is created with mkdir, which makes one directory only if its parent exists.
		// The return value is ignored, so a failed creation is not reported.
		File directory = new File(server_properties.getProperty("lifescope.projects"));
		if (!directory.exists())
			directory.mkdir();
		directory = new File(server_properties.getProperty("lifescope.projects")
				+ File.separator + orgFolderName);
		if (!directory.exists())
			directory.mkdir();
		directory = new File(server_properties.getProperty("lifescope.projects")
				+ File.separator + orgFolderName + File.separator
				+ parentFolderName);
		if (!directory.exists())
			directory.mkdir();
		directory = new File(server_properties.getProperty("lifescope.projects")
				+ File.separator + orgFolderName + File.separator
				+ parentFolderName + File.separator + childFolderName);
		if (!directory.exists())
			directory.mkdir();

		// The file name is only appended to the path. No file is created.
		if (null != fileName && !fileName.isEmpty()) {
			return directory.getAbsolutePath() + File.separator + fileName;
		} else {
			return directory.getAbsolutePath();
		}
	}

	/**
	 * To create folder and gets absolute path of folder String orgName -
	 * organization name, directorynames List - directories to be created, String
	 * fileName - filename
	 */
	public static String makeDirectoriesAndGetAbsolutePath(
			 String orgName, List<String> directorynames, String fileName){

		Properties server_properties = VersionConstant
				.fetchConfig(VersionConstant.SERVER_PROPERTY_FILE_NAME);
		String orgFolderName = orgName.replace(" ", "_");

		// The root and organization folders are created with mkdir. The remaining levels from
		// directorynames are created with mkdirs in one call, and its result is ignored.
		File directory = new File(server_properties.getProperty("lifescope.projects"));
		if (!directory.exists())
			directory.mkdir();
		directory = new File(server_properties.getProperty("lifescope.projects")
				+ File.separator + orgFolderName);
		if (!directory.exists())
			directory.mkdir();

		StringBuffer path = new StringBuffer(directory.getAbsolutePath());

		if (directorynames != null && !directorynames.isEmpty()) {
			for (String directoryName : directorynames) {
				path.append(File.separator).append(directoryName);
			}
		}
		directory = new File(path.toString());
		directory.mkdirs();

		// Appends the file name without creating it. getPathToAmpliseqFolder and
		// getPathToStoreSampleAuditLog pass null here and then add their own trailing separator.
		if (null != fileName && !fileName.isEmpty()) {
			return directory.getAbsolutePath() + File.separator + fileName;
		} else {
			return directory.getAbsolutePath();
		}
	}

	/**
	 * To create folder and gets absolute path of folder String parentPath -
	 * Organization directory, directorynames List - directories to be created
	 */
	public static String makeDirectoriesAndGetAbsolutePath(String parentPath,
			List<String> directorynames) {

		logger.warn("START Util.makeDirectoriesAndGetAbsolutePath()");
		logger.warn("Parent path is :" + parentPath);
		// A null parentPath returns null. A relative parentPath is resolved against the working
		// directory by getAbsolutePath.
		if(null!=parentPath){
			File directory = new File(parentPath);
			StringBuffer path = new StringBuffer(directory.getAbsolutePath());
	
			if (directorynames != null && !directorynames.isEmpty()) {
				logger.warn("Directory names:" + directorynames);
				for (String directoryName : directorynames) {
					logger.warn("appending dir :" + directoryName);
					path.append(File.separator).append(directoryName);
				}
			}
	
			directory = new File(path.toString());
			logger.warn("_____________________________________________Scratch download path : " + path);
			// Missing directories are created with mkdirs. Existing directories are left alone,
			// and the returned path is absolute either way.
			if (!directory.exists()) {
				logger.warn("_______________________________________Scratch download path does not exist, thus calling makDir");
				directory.mkdirs();
				logger.warn("_______________________________________Scratch download path created");
			}
	
			return directory.getAbsolutePath();
		}
		return null;
		
	}

	/**
	 * To get Specimen file implementation
	 * 
	 * @return
	 */
	public static SpecimenFile getSpecimenFileImplementation() {
		return new SpecimenFileImpl();
	}

	public static void saveDirectory(String dir) {
		File file = new File(dir);
		// mkdirs also returns false when the directory already exists, so an existing directory
		// logs the "Unable" message too.
		if (file.mkdirs())
			logger.info("Directory created at location " + dir);
		else
			logger.info("Unable to create directory at");
	}

	public static EasyStorage getEasyStorage(String userName,
			String organizationName) {

		// A null userName returns null without reading the storage config. organizationName is
		// passed to the factory even when it is null.
		if (null != userName) {
			logger.info("Creating a EZSConfig object");
			EZSConfig cfg = EZSConfig.fromFile();
			logger.info("Creating a EZStorageFactory object");
			EZStorageFactory factory = EZStorageFactory.getFactory(cfg);

			logger.info("Passing the Parameter to EZStorageFactory, Organization Name :: "
					+ organizationName + " userName :: " + userName);

			factory.setOrganizationName(organizationName);
			factory.setUserName(userName);

			logger.info("Creating a EasyStorage object");

			return factory.getStorage();
		} else {
			return null;

		}

	}


	public static EasyStorage getEasyStorage(EZSConfig config, String filePath) {

		logger.info("Creating a EZSConfig object");
		EZStorageFactory factory = EZStorageFactory.getFactory(config);
		// Organization and user come from the path itself through the parse helper. Either may be
		// null when the path lacks the expected markers.
		String organizationName = getOrganizationName(filePath);
		logger.info("Passing the Parameter to EZStorageFactory, Organization Name :: "
				+ organizationName);

		factory.setOrganizationName(organizationName);

		String userName = getUserName(filePath);
		logger.info("Passing the Parameter to EZStorageFactory, UserName :: "
		+ userName);
		factory.setUserName(userName);

		return factory.getStorage();
	}

	/**
	 * 
	 * @param filePath
	 * @return
	 */
	public static EasyStorage getAppropriateEasyStorage(String filePath) {
		// Reads a fresh EZSConfig from file on each call before delegating.
		return getAppropriateEasyStorage(EZSConfig.fromFile(), filePath);
	}

	public static EasyStorage getAppropriateEasyStorage(EZSConfig config, String filePath) {

		// Paths with nothing at that location locally go to the configured storage for the
		// organization and user parsed from the path. Paths that exist locally get a LocalStorage
		// keyed only by the parsed organization.
		if (isDataPath(filePath)) {
			return getEasyStorage(config, filePath);
		} else {
			return new LocalStorage(getOrganizationName(filePath));
		}

	}

	public static String getOrganizationName(String filePath) {
		String[] parts = parse(filePath);
		// Element 0 of the parsed path is the organization, or null when parsing found nothing.
		if (parts != null && parts.length >= 1) {
			return parts[0];
		}

		return null;
	}
	
	
	public static String getUserName(String filePath) {
		String[] parts = parse(filePath);
		// Element 1 of the parsed path is the user, or null when only an organization, or nothing,
		// was found.
		if (parts != null && parts.length >= 2) {
			return parts[1];
		}

		return null;
	}

	private static String[] parse(String filePath) {
		// Walk up hierarchy collecting fields:
		Stack<String> fields = new Stack<String>();
		// Walks up from the path to the root, pushing each name, so popping returns segments from
		// the root down. The filesystem root's name is an empty string.
		for (File left = new File(filePath); left != null; left = left
				.getParentFile()) {
			fields.push(left.getName());
		}
		// State:
		// - 0 expecting "IR" or "shared"
		// - 1 expecting "data"
		// - 2 reading org, user
		List<String> parts = new ArrayList<String>();
		// Skips segments until "IR" or "shared", then skips until "data", then collects the next
		// two segments. Example: "/x/IR/data/orgA/userB/f.bam" gives orgA and userB, and f.bam is
		// skipped because j is already 2. With no marker, an empty array is returned.
		for (int state = 0, j = 0; !fields.isEmpty();) {
			String field = fields.pop();
			switch (state) {
			case 0:
				if ("IR".equals(field) || "shared".equals(field))
					state = 1;
				continue;
			case 1:
				if ("data".equals(field) && state != 0)
					state = 2;
				continue;
			case 2:
				if (j > 1)
					continue;
				break;
			default:
				break;
			}

			parts.add(field);
			++j;
		}

		return parts.toArray(new String[parts.size()]);
	}

	public static MediaType getMediaTypeEnum(String mediaType) {

		// Matches file extensions without regard to case. txt, log and err all map to plain text,
		// any unlisted extension returns null, and a null argument throws NullPointerException.
		if (mediaType.equalsIgnoreCase("gif")) {

			return MediaType.IMAGE_GIF;
		} else if (mediaType.equalsIgnoreCase("jpeg")) {
			return MediaType.IMAGE_JPEG;
		} else if (mediaType.equalsIgnoreCase("png")) {

			return MediaType.IMAGE_PNG;
		} else if (mediaType.equalsIgnoreCase("txt")) {

			return MediaType.TEXT_PLAIN;
		} else if (mediaType.equalsIgnoreCase("log")) {

			return MediaType.TEXT_PLAIN;
		} else if (mediaType.equalsIgnoreCase("err")) {

			return MediaType.TEXT_PLAIN;
		} else if (mediaType.equalsIgnoreCase("html")) {

			return MediaType.TEXT_HTML;
		} else if (mediaType.equalsIgnoreCase("css")) {

			return MediaType.TEXT_CSS;
		} else if (mediaType.equalsIgnoreCase("js")) {

			return MediaType.APPLICATION_JAVASCRIPT;
		} else if (mediaType.equalsIgnoreCase("zip")) {

			return MediaType.APPLICATION_ZIP;
		}

		return null;

	}

	public static List<String> getCSVHeader(CSVReader reader)
			throws IOException {
		List<String> headers = new ArrayList<String>();

		String[] nextLine;
		// Because readNext is called before the emptiness test, one row past the header is read
		// and discarded before the loop ends. Callers that share the reader lose that row.
		while ((nextLine = reader.readNext()) != null && headers.isEmpty()) {
			if (nextLine != null && nextLine.length > 0) {
				for (int i = 0; i < nextLine.length; ++i) {
					// \P{Print} removes every character outside printable ASCII, which strips a
					// leading byte-order mark but also any non-ASCII letters in a column name.
					String col = nextLine[i].replaceAll("\\P{Print}", "");
					// A row whose first cell starts with '#' is abandoned before any cell is
					// added, so headers stays empty and the next row is tried.
					if (i == 0 && col != null && !col.isEmpty()
							&& col.indexOf("#") == 0) {
						// this is a commented line don't consider it as
						// a header
						// break so that next readNext doesn't affect the
						// col index
						break;
					}

					headers.add(col.trim());
				}
			}
		}

		return headers;
	}

	public static List<String> getCSVHeader(File csvFile) throws IOException {
		List<String> headers = new ArrayList<String>();

		CSVReader reader = null;

		try {
			// FileReader decodes with the platform default charset. Use the overload with an
			// encoding when the file's charset is known.
			reader = new CSVReader(new FileReader(csvFile));

			headers = Util.getCSVHeader(reader);

		} catch (IOException e) {
			throw e;

		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {
				logger.error(e, e);
			}
		}

		return headers;
	}

	public static List<String> getCSVHeader(File csvFile, String encoding)
			throws IOException {
		List<String> headers = new ArrayList<String>();

		CSVReader reader = null;

		try {
			// An unknown encoding name fails here with an IOException, which is rethrown after the
			// finally block runs.
			reader = new CSVReader(new InputStreamReader(new FileInputStream(
					csvFile), encoding));

			headers = Util.getCSVHeader(reader);

		} catch (IOException e) {
			throw e;

		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {
				logger.error(e, e);
			}
		}

		return headers;
	}

	public static String encodeToBase64(String token) {

		// Uses the URL-safe alphabet without padding. The string's bytes come from the platform
		// default charset.
		return Base64.encodeBase64URLSafeString(token.getBytes());

	}

	public static String decodeFromBase64(String encodedURL) {

		// A Base64 built with true uses the URL-safe alphabet, so this reverses encodeToBase64
		// when both sides share the same default charset.
		Base64 decoder = new Base64(true);

		byte[] decodedBytes = decoder.decode(encodedURL);

		return new String(decodedBytes);
	}

	public static List<String[]> readCSVFile(File csvFile,
			String expectedColumns, boolean includeHeader) throws FileNotFoundException, IOException {

		if (null == csvFile || null == expectedColumns
				|| expectedColumns.isEmpty()) {
			logger.error("Null file or null expectedColumns "
					+ EConstant.csvFileExceptions.INVALID_CSV_FILE.getValue());
			throw Util.getErrorCodeException(
					EConstant.csvFileExceptions.INVALID_CSV_FILE.getValue(),
					null, null);
		}

		logger.info("start readCSVFile " + csvFile.getAbsolutePath()
				+ " expectedColumns " + expectedColumns);
		List<String[]> csvData = null;
		BufferedReader br = null;
		String line = "";
		String delimiter = ",";
		// Expected columns are split on commas without trimming, so spaces in the list must also
		// appear in the header for a match.
		String[] orderedColumns = expectedColumns.split(",");

		// Holds the order of columns to insert the data
		Map<Integer, Integer> orderOfInsertion = new HashMap<Integer, Integer>();
		try {
			csvData = new ArrayList<String[]>();
			br = new BufferedReader(new FileReader(csvFile));

			// how many rows reader while reading, includes data and header too
			int totalLines = 0;

			boolean checkForIonDefaultWorkflowCol = false;

			while ((line = br.readLine()) != null) {
				// Blank lines and lines starting with '#' are skipped and not counted, so the
				// header is the first remaining line.
				if(line.trim().isEmpty()) {
					continue;
				}

				logger.info("Reading and processing " + line);

				// skip comment lines
				if (line.startsWith("#")) {
					continue;
				}
				// use comma as separator
				String[] row = line.split(delimiter);

				if (totalLines == 0) {
					// process header
					int orderedColumnLength = orderedColumns.length;
					int rowLength = row.length;
					// The header must have exactly the expected number of columns, or exactly one
					// fewer. Anything else is rejected as an invalid file.
					if (orderedColumnLength != rowLength &&
							(orderedColumnLength - 1) != rowLength) {
						logger.error("Invalid number of columns found" +
								EConstant.csvFileExceptions.INVALID_CSV_FILE.getValue());
						throw Util.getErrorCodeException(
								EConstant.csvFileExceptions.INVALID_CSV_FILE
										.getValue(), null, null);
					}

					// With one column missing, every name in the version property's optional list
					// is removed from the expected list. The size check below then requires all
					// remaining columns to be present.
					if ((orderedColumnLength - 1) == rowLength) {
						// header lacks one column: drop the configured optional columns
						Properties verProperties = com.taldetec.ngs.ver.util.VersionConstant.fetchConfig(
								com.taldetec.ngs.ver.util.VersionConstant.VERSION_PROPERTY_FILE_NAME);
						String excludeColumns = verProperties.getProperty("batch.analyses.csvfile.optional.columns");
						// arrayDiffrence matches exactly and case-sensitively, and the optional
						// list is not trimmed, so names there must match the expected list
						// exactly. A missing property throws NullPointerException at the split.
						orderedColumns = Util.arrayDiffrence(orderedColumns, excludeColumns.split(","));
						orderedColumnLength = orderedColumns.length;
					}
					
					for (int i=0; i < orderedColumnLength; i++) {
						String columnName = orderedColumns[i];

						// find where the expected column occurs in the header row
						for (int j=0; j < rowLength; j++) {
							String readColumn = row[j];
							if (columnName.equalsIgnoreCase(readColumn)) {
								// key = column position in the file,
								// value = position in the expected column order
								orderOfInsertion.put(j, i); 
								break;
							}
						}
					}

					// Fails when any expected column is absent from the header, since each found
					// column adds exactly one key.
					if (orderOfInsertion.size() != orderedColumns.length) {
						logger.error("Column order invalid" +
								EConstant.csvFileExceptions.INVALID_CSV_FILE.getValue());
						throw Util.getErrorCodeException(
								EConstant.csvFileExceptions.INVALID_CSV_FILE
										.getValue(), null, null);
					}

					// Include header if asked by caller
					if(includeHeader){
						// The header row added is the expected column list in expected order,
						// after optional columns are removed, not the text read from the file.
						csvData.add(orderedColumns);
					}
					
					logger.info("Insertion order of rows :"
							+ orderOfInsertion.values().toArray().toString());

				} else {
					// reorder data row into the expected column order
					String[] dataArray = new String[orderedColumns.length];

					for (int i = 0; i < row.length; i++) {
						String data = row[i];
						// a field past the header's columns, such as a value with a comma
						if (!orderOfInsertion.containsKey(i)) {
							logger.error("More fields than columns in row " + totalLines
									+ EConstant.csvFileExceptions.INVALID_CSV_FILE.getValue());
							throw Util.getErrorCodeException(
									EConstant.csvFileExceptions.INVALID_CSV_FILE
											.getValue(), null, null);
						}
						int insertionIndex = orderOfInsertion.get(i);
						dataArray[insertionIndex] = data;
					}

					csvData.add(dataArray);
				}

				// Increment total lines read
				totalLines++;
			}

		}finally {
			// A failure to close the reader throws a FATAL_ERROR error code, which replaces any
			// exception already leaving the try block.
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					logger.error(e, e);
					logger.error(EConstant.GenericCodeExcpetion.FATAL_ERROR
							.getValue());
					throw Util
							.getErrorCodeException(
									EConstant.GenericCodeExcpetion.FATAL_ERROR
											.getValue(), logger, e);
				}
			}
		}

		logger.info("end readCSV ");
		if (null != csvData) {
			logger.info("list size for csvData " + csvData.size());
		}
		return csvData;
	}

	
	/**
	 * To read CSV file and returns data as LinkedHashMap where key indicates
	 * header column name and value indicates data. LinkedHashMap use used in
	 * order to maintain the insertion order.
	 * reader should be closed by the class which invokes this methosd
	 * 
	 * @param reader
	 * @return
	 */
	public static List<Map<String, String>> readCSVFile(CSVReader reader) {
		// Returns one map per data row, keyed by header name. The caller owns the reader and must
		// close it.
		List<Map<String, String>> csvData = new ArrayList<Map<String, String>>();
		try {

			// number of lines read
			int lineNo = 0;

			String[] headers = null;
			String[] nextLine;
			while ((nextLine = reader.readNext()) != null) {
				// nextLine[] is an array of values from the line

				if (nextLine != null && nextLine.length > 0) {
				   // The first cell is stripped of non-printable characters before the '#' test,
				   // so a comment line preceded by a byte-order mark is still recognized.
				   String col = nextLine[0].replaceAll("\\P{Print}",
                           "");
					if (col.indexOf("#") == 0) {
						// this is #comment line, don't consider it for
						// processing
						continue;
					}
				} else {
					// empty line, no need to process it
					continue;
				}

				// 1st line in CSV is supposed to be headers.
				if (lineNo == 0) {
					headers = nextLine;
					lineNo++;
					continue;
				}

				if (nextLine != null && nextLine.length > 0) {

					// Entry in map is supposed to be done in the order of LINE
					Map<String, String> datawithCol = new LinkedHashMap<String, String>();

					// Cells are paired up to the shorter of the row and the header. Extra values
					// are dropped, and trailing header columns missing from a short row are absent
					// from the map rather than null.
					for (int i = 0; i < nextLine.length && i < headers.length; ++i) {
						// put replced version(get rid of non-printable chars)
						// for each col header.

						String header = headers[i].trim().replaceAll("\\P{Print}", "");
						String value = nextLine[i].trim().replaceAll("\\P{Print}", "");

						// Values that are empty after trimming and stripping are stored as null. A
						// repeated header name keeps only the later value.
						if (value == null || value.isEmpty()) {
							value = null;
						}
						datawithCol.put(header, value);

					}

					csvData.add(datawithCol);

				}
			}

		} catch (FileNotFoundException e) {
			logger.error(e, e);

			throw Util.getErrorCodeException(EConstant.SpecimenServiceExceptions.UPLOADED_SPECIMEN_CSV_FILE_NOT_FOUND.getValue(), logger, e);

		} catch (IOException e) {
			logger.error(e, e);
			throw Util.getErrorCodeException(
					EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(),
					logger, e);
		}

		// Logs the entire parsed content at info level.
		logger.info(csvData);
		return csvData;
	}

	/**
	 * To read CSV file and returns data as LinkedHashMap where key indicates
	 * header column name and value indicates data. LinkedHashMap use used in
	 * order to maintain the insertion order. Reader is opened and closed withing
	 * the function
	 * 
	 * @param csvFile
	 * @return
	 */
	public static List<Map<String, String>> readCSVFile(File csvFile) {
		List<Map<String, String>> csvData = new ArrayList<Map<String, String>>();

		CSVReader reader = null;

		try {
			// FileReader decodes with the platform default charset. A missing file maps to the
			// specimen CSV not-found error code.
			reader = new CSVReader(new FileReader(csvFile));

			csvData = Util.readCSVFile(reader);

		} catch (FileNotFoundException e) {
			logger.error(e, e);

			throw Util
					.getErrorCodeException(
							EConstant.SpecimenServiceExceptions.UPLOADED_SPECIMEN_CSV_FILE_NOT_FOUND
									.getValue(),
									logger, e);

		} catch (IOException e) {
			logger.error(e, e);
			throw Util.getErrorCodeException(
					EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(),
					logger, e);
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {
				logger.error(e, e);
			}
		}

		logger.info(csvData);
		return csvData;
	}

	/**
	 * To read CSV file and returns data as LinkedHashMap where key indicates
	 * header column name and value indicates data. LinkedHashMap use used in
	 * order to maintain the insertion order. Reader is opened and closed withing
	 * the function
	 * 
	 * @param csvFile
	 * @param charEncoding
	 * @return
	 */
	public static List<Map<String, String>> readEncodedCSVFile(File csvFile,
			String charEncoding) {
		List<Map<String, String>> csvData = new ArrayList<Map<String, String>>();

		CSVReader reader = null;

		try {
			// An unsupported charset name raises an IOException, which maps to the FATAL_ERROR
			// code rather than the not-found code.
			reader = new CSVReader(new InputStreamReader(new FileInputStream(
					csvFile), charEncoding));

			csvData = Util.readCSVFile(reader);

		} catch (FileNotFoundException e) {
			logger.error(e, e);

			throw Util
					.getErrorCodeException(
							EConstant.SpecimenServiceExceptions.UPLOADED_SPECIMEN_CSV_FILE_NOT_FOUND
									.getValue(),
									logger, e);

		} catch (IOException e) {
			logger.error(e, e);
			throw Util.getErrorCodeException(
					EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(),
					logger, e);
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {
				logger.error(e, e);
			}
		}

		logger.info(csvData);
		return csvData;
	}

	public static AuditLogEventType getAuditLogEvent(String auditMode) {
		if (auditMode != null) {
			// Mode names are compared without regard to case. Both the modification mode and the
			// delete mode map to MODIFICATION, and null or unknown modes return null.
			if (auditMode.equalsIgnoreCase(Constants.AuditMode.ADD_MODE
					.getValue()))
				return AuditLogEventType.ADD;
			else if (auditMode
					.equalsIgnoreCase(Constants.AuditMode.MOD_MODE.getValue()))
				return AuditLogEventType.MODIFICATION;
			else if (auditMode
					.equalsIgnoreCase(Constants.AuditMode.DEL_MODE.getValue()))
				return AuditLogEventType.MODIFICATION;
			}
		return null;
	}

	public static String getDateFormatForPDF(Date date, String datePattern) {
		String dateString = "";
		// The formatter is built before the null check, so an invalid pattern throws
		// IllegalArgumentException even for a null date. A null date gives an empty string.
		SimpleDateFormat formatter = new SimpleDateFormat(datePattern);
		if (date != null) {
			dateString = formatter.format(date);
		}
		return dateString;
	}

	public static String getPathToAmpliseqFolder(String orgName) {
		List<String> directoryNames = new ArrayList<String>();
		directoryNames.add(Constants.IRFileFolderNames.REFERRENCE.getValue());
		directoryNames.add(Constants.IRFileFolderNames.AMPLISEQ.getValue());

		// Creates the reference and ampliseq folders under the organization as a side effect, and
		// returns that path with a trailing separator.
		String uploadPath = Util.makeDirectoriesAndGetAbsolutePath(orgName,
				directoryNames, null) + File.separator;
		return uploadPath;
	}
	
	/**
	 * @param orgName
	 * @param iadNumber
	 * @param versionStr
	 * @return
	 */
	public static String getPathToPlanJsonForIad(String orgName,
			String iadNumber, String versionStr) {

		logger.info("Inside getPathToPlanJsonForIad(" + orgName + ", "
				+ iadNumber + ")");

		// Only the folders up to the ampliseq folder are created. The IAD number and version
		// folders and plan.json are only named in the path.
		String pathToPlanJsonForIad = getPathToAmpliseqFolder(orgName)
				+ iadNumber + File.separator + versionStr + File.separator
				+ "plan.json";

		logger.info("Exiting getPathToPlanJsonForIad(" + orgName + ", "
				+ iadNumber + ") returning " + pathToPlanJsonForIad);

		return pathToPlanJsonForIad;
	}

	/**
	 * Gets the path of directory which holds sample audit logs.
	 * 
	 * @param orgName
	 * @return
	 */
	public static String getPathToStoreSampleAuditLog(String orgName) {
		logger.info("Inside getPathToStoreSampleAuditLog(" + orgName + ")");

		List<String> directoryNames = new ArrayList<String>();
		directoryNames.add(Constants.IRFileFolderNames.TEMP.getValue());
		directoryNames.add(Constants.IRFileFolderNames.SAMPLE_AUDIT_LOG
				.getValue());

		// Creates the temp and sample-audit-log folders under the organization and returns the
		// path with a trailing separator.
		String uploadPath = Util.makeDirectoriesAndGetAbsolutePath(orgName,
				directoryNames, null) + File.separator;

		logger.info("Exiting getPathToStoreSampleAuditLog(" + orgName
				+ ") returning " + uploadPath);
		return uploadPath;
	}

	/**
	 * Gets the date string for given date and pattern.
	 * 
	 * @param date
	 * @param pattern
	 * @return
	 */
	public static String getDate(Date date, String pattern) {
		// The formatter is built outside the try, so an invalid pattern throws instead of
		// returning null. A null date returns null, unlike getDateFormatForPDF, which returns an
		// empty string.
		SimpleDateFormat formatter = new SimpleDateFormat(pattern);
		try {
			if (date == null) {
				return null;
			} else {
				return (formatter.format(date));
			}
		} catch (Exception e) {
			logger.error("Error parsing date", e);
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * Converts file to byte array given file stream.
	 * 
	 * @param fis
	 * @return
	 * @throws IOException
	 */
	public static byte[] convertFileToByteArray(InputStream fis)
			throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int readNum;
		// Reads in 1 KB chunks until read returns -1. The input stream is closed on success, so
		// the caller must not reuse it.
		while ((readNum = fis.read(buf)) != -1) {
			bos.write(buf, 0, readNum);
		}
		byte[] bytes = bos.toByteArray();

		bos.flush();
		bos.close();
		fis.close();
		return bytes;

	}

	/**
	 * Converts file to byte array given file path.
	 * 
	 * @param filePath
	 * @return
	 * @throws IOException
	 */
	public static byte[] convertFileToByteArray(String filePath)
			throws IOException {
		File file = new File(filePath);
		// A relative path is resolved against the working directory.
		FileInputStream fis = new FileInputStream(file);
		return convertFileToByteArray(fis);

	}

	/**
	 * Converts url/file to byte array given url.
	 * 
	 * @param url
	 * @return
	 * @throws IOException
	 */
	public static byte[] convertURLToByteArray(URL url) throws IOException {
		if (url != null) {
			// Only the URL's path is used, with scheme and host ignored, so this works only for
			// URLs that name local files. URL.getPath does not decode escapes such as %20.
			String filePath = url.getPath();
			return convertFileToByteArray(filePath);
		}
		return null;

	}

	/**
	 *  Sort actions list alphabetically.
	 *  
	 * @param actions
	 */
	public static void sortActionsAlphabatically(List actions) {

		// Sorts in place by toString. String comparison is case-sensitive, so "Zeta" sorts before
		// "alpha", and a null element throws NullPointerException.
		Collections.sort(actions, new Comparator<Object>() {
			@Override
			public int compare(Object first, Object second) {
				return first.toString().compareTo(second.toString());
			}

		});

	}

	/**
	 * Gets the file content for given file (if file exist).
	 * 
	 * @param descriptionFile
	 * @return
	 * @throws IOException
	 */
	public static String getFileContent(File descriptionFile) throws IOException {
		String content = null;
		logger.info("File Absolute Path : " + descriptionFile.getAbsolutePath());

		// A missing file gives null. Bytes are decoded with the platform default charset, and the
		// whole content is logged.
		if (descriptionFile.exists()) {
			FileInputStream fis = new FileInputStream(descriptionFile);
			logger.info("Reading file content");
			content = new String(Util.convertFileToByteArray(fis));
		}
		logger.info("file Content : " + content);
		return content;
	}


	/**
	 * Logs the time elapsed since startTime for the given method.
	 * @param startTime
	 * @param methodName
	 */
	public static void logTimeTaken(long startTime,String methodName) {
		// startTime must be epoch milliseconds, for example from System.currentTimeMillis, so the
		// difference is elapsed milliseconds.
		long endTime = Calendar.getInstance().getTimeInMillis();
		long timeTaken = endTime - startTime;
		logger.info(" *** "+methodName+" took "+(timeTaken)+" milliseconds to execute. *** ");
	}


	/**
	 * Removes the last character of str if it equals c.
	 */
	public static String stripLastOccurence(String str, char c) {
		// Removes at most one character, so "a//" with '/' becomes "a/". null and empty strings
		// are returned unchanged.
		if(null!=str && str.length()>0 && str.charAt(str.length()-1)==c) {
			str = str.substring(0, str.length()-1);
		}
		return str;
	}
	
	public static String getFileCharEncoding(String fileName){
		String encoding = null;
		try{
			// Feeds 4 KB blocks to the detector until end of file or until it reports a result.
			// dataEnd must be called before getDetectedCharset.
			try (FileInputStream fis = new FileInputStream(fileName)){
				byte[] buf = new byte[4096];
	
				UniversalDetector detector = new UniversalDetector(null);
	
	
				int nread;
				while ((nread = fis.read(buf)) > 0 && !detector.isDone()) {
					detector.handleData(buf, 0, nread);
				}
	
				detector.dataEnd();
				encoding = detector.getDetectedCharset();
	
				if (encoding != null) {
					System.out.println("Detected encoding = " + encoding);
				} else {
					System.out.println("No encoding detected.");
				}
	
				detector.reset();
			}
		}catch(Exception e){
			// Any failure, including a missing file, is printed and the method returns null, the
			// same result as when no charset is detected.
			e.printStackTrace();
		}
		return encoding;
	}

	public static void main(String[] args) {
		// Prints the directory that getBAMDirectory selects for a sample upload path.
		String filePath = "/data/IR/data/IR_Org/data/IRU_Uploads/2013-11-21_5_40_35/v15/s.one_v1/rawlib.bam";
		File vcfDirectory = getBAMDirectory(filePath);
		System.out.println(vcfDirectory.getAbsolutePath());
	}
	

	/**
	 * Gets vcf upload directory path form vcf file path.
	 * 
	 * @param vcfFilePath
	 * @return
	 */
	public static File getVCFDirectory(String vcfFilePath) {
		logger.info("start getVCFDirectory for file path " + vcfFilePath);

		File vcfUploadsDir = null;
		if (null != vcfFilePath) {
			File vcfDir = new File(vcfFilePath);
			// Walks up one level at a time, checking the name of the current element's parent.
			// Example: for <VCF_UPLOADS>/job1/a.vcf, the first pass finds parent job1, and the
			// second returns job1 because its parent is the uploads folder.
			while (null != vcfDir.getParent()) {
				vcfUploadsDir = new File(vcfDir.getParent());
				if (Constants.IRFileFolderNames.VCF_UPLOADS.getValue()
						.equalsIgnoreCase(vcfUploadsDir.getName())) {
					// there is the directory
					logger.info(" returning directory holding vcf file and all residual file "
							+ vcfDir.getAbsolutePath());
					System.out.println(vcfDir.getName());
					// When the file sits directly in the VCF uploads folder, the file itself is
					// returned rather than a directory.
					return vcfDir;
				}
				else if (Constants.IRFileFolderNames.IRU_UPLOADS.getValue()
						.equalsIgnoreCase(vcfUploadsDir.getName())) {
					logger.info("+++++++++++++++VCF file is uplodaed from IRU+++++++++++++");
					return getBAMDirectory(vcfFilePath);
				}

				// continue search
				vcfDir = new File(vcfUploadsDir.getAbsolutePath());

			}
			logger.info("breakign loop");
			System.out.println("breakign loop");
		}
		// Returned for a null path, or when neither uploads folder appears anywhere above the
		// file.
		return null;

	}
	
	/**
	 * Gets BAM upload directory path form BAM file path.
	 * 
	 * @param bamFilePath
	 * @return
	 */
	public static File getBAMDirectory(String bamFilePath) {
		logger.info("start getBAMDirectory for file path " + bamFilePath);
		File bamUploadsDir = null;
		if (null != bamFilePath) {
			File bamFile = new File(bamFilePath);
			
			// The result is simply the file's parent directory. A bare file name with no parent
			// returns null.
			if (null != bamFile.getParent()) {
				// there is the directory
				bamUploadsDir = new File(bamFile.getParent());
				logger.info(" returning directory holding BAM file and all residual file "
						+ bamUploadsDir.getAbsolutePath());
				return bamUploadsDir;
			}else{
				logger.info("breakign loop");
				System.out.println("breakign loop");
			}
			
			
		}
		return bamUploadsDir;

	}
	
	public static boolean isRoleAdmin() {
		boolean isAdmin = false;

		try {
			// Authentication types other than SSO or JAAS cause a ClassCastException in
			// getRequestor, which is treated as not having the role. ServiceException from a
			// missing login context still propagates.
			AuthenticatedUser requestor = getRequestor();
			Set<Role> roles = requestor.getRoles();
				for (Role role : roles) {
					if (role.name().equals(Role.ROLE_ORGADMIN.name())) {
						isAdmin = true;
						break;
					}
				}
		} catch (ClassCastException e) {
			//do nothing
		}
		return isAdmin;
	}
	
	public static boolean isRoleReport() {
		boolean isAdmin = false;

		try {
			// Same lookup as isRoleAdmin, checking for ROLE_REPORT.
			AuthenticatedUser requestor = getRequestor();
			Set<Role> roles = requestor.getRoles();
				for (Role role : roles) {
					if (role.name().equals(Role.ROLE_REPORT.name())) {
						isAdmin = true;
						break;
					}
				}
		} catch (ClassCastException e) {
			//do nothing
		}
		return isAdmin;
	}

	public static boolean isRoleImport() {
		boolean isAdmin = false;

		try {
			// Same lookup as isRoleAdmin, checking for ROLE_IMPORT.
			AuthenticatedUser requestor = getRequestor();
			Set<Role> roles = requestor.getRoles();
			for (Role role : roles) {
				if (role.name().equals(Role.ROLE_IMPORT.name())) {
					isAdmin = true;
					break;
				}
			}
		} catch (ClassCastException e) {
			//do nothing
		}
		return isAdmin;
	}

	public static boolean isRoleAnalyzer() {
		boolean isAdmin = false;

		try {
			// Same lookup as isRoleAdmin, checking for ROLE_ANALYZE.
			AuthenticatedUser requestor = getRequestor();
			Set<Role> roles = requestor.getRoles();
				for (Role role : roles) {
					if (role.name().equals(Role.ROLE_ANALYZE.name())) {
						isAdmin = true;
						break;
					}
				}
		} catch (ClassCastException e) {
			//do nothing
		}
		return isAdmin;
	}


	public static void logInfo(Logger logger, String message) {
		if (logger.isInfoEnabled()) {
			logger.info(message);
		}
	}

	public static void logVariantReivewInfo(Logger logger, String message) {
		// Needs both info logging and the variant-review flag. The first call loads the properties
		// file to read the flag.
		if (logger.isInfoEnabled() && isShowVariantReviewInfo()) {
			logger.info(message);
		}
	}

	public static boolean isDataPath(String path) {
		// True whenever nothing exists at the path on the local filesystem.
		// getAppropriateEasyStorage relies on this to choose between configured storage and
		// LocalStorage.
		return ! (new File(path).exists());
	}


	public static String getCurrentUserOrgId() {
    	
    	String organizationId = "";
    	String userId = "";
    	// In the shown code, getRequestor either returns a user or throws, so userId comes from
    	// the requestor.
    	AuthenticatedUser authenticatedUser = Util.getRequestor();
    	logger.info("getCurrentUserOrgId");
    	if(authenticatedUser != null){
			userId = authenticatedUser.getId();
    	}
    	logger.info("getCurrentUserOrgId" + userId);
    	try{
    		UserDAO userDAO = (UserDAO)ApplicationContextProvider.getBean("userDAO");
    		User loggedInUser =  userDAO.getUserById(userId);
    		logger.info("getCurrentUserOrgId" + loggedInUser.getEmailId());
	    	if(loggedInUser != null){
	    		organizationId = loggedInUser.getOrganizationId();
	    	}
	    	// A user with no organization id falls back to the id of a fixed user group looked up
	    	// by name.
	    	if(organizationId == null){
	    		UserGroupDAO userGroupDAO = (UserGroupDAO)ApplicationContextProvider.getBean("userGroupDAO");
				if(null != userGroupDAO ){
					organizationId = userGroupDAO.getUserGroup("TaldeTec Ion Torrent Business").getId();
				}	
						
	    	}
    	}catch (GRDatabaseException e) {
    		logger.error(e, e);
			throw Util
					.getErrorCodeException(
							EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION
									.getValue(), logger, e);
		}catch (GREntityNotFoundException e) {
			logger.error(e, e);
			throw Util
					.getErrorCodeException(
							EConstant.GenericCodeExcpetion.GRENTITY_NOTFOUND
									.getValue(), logger, e);
		}
    	logger.info("getCurrentUserOrgId" + organizationId);
    	return organizationId;
    }


	/**
	 * Find difference of two arrays. A_i - B_i
	 * @param allList
	 * @param subList
	 * 
	 * @return
	 */
	public static String[] arrayDiffrence(String[] allList, String[] subList){
		// ListUtils.subtract keeps allList's order and removes one occurrence for each matching
		// entry in subList, comparing with equals. Example: [a,b,c] minus [b] gives [a,c].
		List<String> diff = ListUtils.subtract(Arrays.asList(allList), Arrays.asList(subList));
		return diff.toArray(new String[0]);
	}
	
	/**
	 * @param panelName
	 * @param vcJsonFilePath
	 * @return
	 */
	public static String getPathTovcJsonForFactoryShipped(String panelName, String vcJsonFilePath){	
		
		if(vcJsonFilePath != null && !vcJsonFilePath.isEmpty()){			
			String filePath = null;
			// The setting is a '|'-separated list of panel:path pairs. The panel name is matched
			// without regard to case, and the first match wins.
			String[] panelNameVcJsonFilePathStringArray = vcJsonFilePath.split("\\|");
			for(String panelNameVcJsonFilePathString : panelNameVcJsonFilePathStringArray){
				String[] panelNameVcJsonFilePath = panelNameVcJsonFilePathString.split(":");
				if(panelNameVcJsonFilePath[0].equalsIgnoreCase(panelName)){
					filePath = panelNameVcJsonFilePath[1];
					break;
				}
			}
			
			if(filePath == null){
				return null;
			}
			
			// Looks first in the workflow-import vc JSON folder, then in the OCP workflow-import
			// folder. It returns the first candidate that exists as a regular file, and null when
			// neither does.
			String rootPath = com.taldetec.ngs.ver.util.VersionConstant.BIOSCOPEROOT_VERSION_PATH + File.separator + Constants.IRFileFolderNames.ETC.getValue() + File.separator + Constants.IRFileFolderNames.WORKFLOW_IMPORT.getValue() + File.separator + Constants.IRFileFolderNames.VC_JSON.getValue() + File.separator + filePath; 
			File file = new File(rootPath);

			logger.info("vcJsonFilePath normal ::::::::::::::" +rootPath );
			if (file.exists() && file.isFile()) {
				return String.format(rootPath);
			}
			
			rootPath = com.taldetec.ngs.ver.util.VersionConstant.BIOSCOPEROOT_VERSION_PATH + File.separator + Constants.IRFileFolderNames.ETC.getValue() + File.separator + Constants.IRFileFolderNames.OCP_WORKFLOW_IMPORT.getValue() + File.separator + Constants.IRFileFolderNames.VC_JSON.getValue() + File.separator + filePath;
			file = new File(rootPath);
			
			logger.info("vcJsonFilePath OCP ::::::::::::::" +rootPath );
			if (file.exists() && file.isFile()) {
				return String.format(rootPath);
			}
		}else{
			return null;
		}
		
		return null;
	}
}
