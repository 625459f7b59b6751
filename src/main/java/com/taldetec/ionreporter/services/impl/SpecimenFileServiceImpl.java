/*
 * Spring service that uploads specimen files, loads one by id, pages through a search of stored
 * files and builds a directory tree of the requestor's organization and demo data. In
 * findByCriteria the filters move in a fixed order: file type and VALID status, then filePath
 * prefixes for each requested directory (each must resolve inside the organization folder or the
 * TaldeTec data path), then a count query, a paged search, and an in-memory filter of that page.
 * getOrganization resolves the requestor's user group for the search and for getFolders. Each
 * Directory produced by getFolders carries a cloned chain of its ancestor entries, built by
 * getPath and getChildPath.
 */
package com.taldetec.ionreporter.services.impl;

import com.taldetec.comergent.service.WrapperRestApi;
import com.taldetec.ionreporter.common.services.FileTransferService;
import com.taldetec.ionreporter.common.services.model.Directory;
import com.taldetec.ionreporter.common.services.model.FileValidationStatus;
import com.taldetec.ionreporter.common.services.model.SpecimenFile;
import com.taldetec.ionreporter.mgc.services.SpecimenFileCriteria;
import com.taldetec.ionreporter.mgc.services.SpecimenFileService;
import com.taldetec.ionreporter.mgc.services.exceptions.ValidationException;
import com.taldetec.ionreporter.mgc.services.model.AuthenticatedUser;
import com.taldetec.ionreporter.services.aop.AuthorizeUser;
import com.taldetec.ionreporter.services.model.impl.DirectoryImpl;
import com.taldetec.ionreporter.services.model.impl.SpecimenFileImpl;
import com.taldetec.ionreporter.services.model.impl.VCFFile;
import com.taldetec.ionreporter.services.util.EntityToServiceObject;
import com.taldetec.ionreporter.services.util.ServiceObjectToEntity;
import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ionreporter.services.validators.SearchTextValidator;
import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.common.EConstant;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.IRFileDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserGroupDAO;
import com.taldetec.ngs.dataaccess.spring.util.FolderAccessMap;
import com.taldetec.ngs.dataaccess.spring.util.IRSortField;
import com.taldetec.ngs.dataaccess.spring.util.SearchUtil;
import com.taldetec.ngs.mgc.entities.IRFile;
import com.taldetec.ngs.mgc.entities.User;
import com.taldetec.ngs.mgc.entities.UserGroup;
import com.taldetec.ngs.mgc.util.VersionConstant;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.VcfSpecimenFile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.apache.lucene.queryParser.ParseException;
import org.hibernate.Criteria;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Restrictions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.validation.BeanPropertyBindingResult;
import org.springframework.validation.ValidationUtils;

/**
 * T is used only to parameterize the injected IRFileDAO.
 */
@Service("specimenFileService")
public class SpecimenFileServiceImpl<T> implements SpecimenFileService {

	private final static Logger logger = Logger.getLogger(SpecimenFileServiceImpl.class);
	/**
	 * Platform separator that the directory-name helpers use to split stored paths.
	 */
	public static final String FILE_SEPERATOR = File.separator;

	@Autowired
	private WrapperRestApi wrapperRestAPI;

	@Autowired
	private UserGroupDAO userGroupDAO;

	@Autowired
	private UserDAO userDAO;

	@Autowired
	private FileTransferService fileTransferService;

	@Autowired
	private SearchUtil searchUtil;

	/**
	 * Provides IRFile lookups, stored file paths per folder and the current Hibernate session that
	 * convertToHibCriteria builds queries from.
	 */
	@Autowired
	private IRFileDAO<T> irFileDAO;

	@Autowired
	private FolderAccessMap folderAccessMap;

	/**
	 * Checks the file extension, converts the file and uploads it through the
	 * file transfer service.
	 * 
	 * @param destFile
	 * @param input
	 */
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	public VcfSpecimenFile uploadAndValidate(VcfSpecimenFile destFile,
			InputStream input) {

		logger.info("Converting destination File into VCF File");
		// A null destFile or null name skips the extension check and goes straight to conversion.
		if (null != destFile && destFile.getName() != null
				&& !validateFileExtn(destFile.getName())) {
			logger.error("File extension is not valid");
			throw Util
					.getErrorCodeException(
							EConstant.SpecimenServiceExceptions.SPECIMEN_FILE_EXTENSION_NOT_VALID
									.getValue(), logger, null);
		}
		VCFFile specimenFile = ServiceObjectToEntity
				.serviceObjectVCFSpecimenFileToVCFFile(destFile);

		logger.info("Converted destination File into VCF File..now uploading..");

		// The upload result is cast back, so an upload returning another type ends in
		// ClassCastException.
		destFile = (VcfSpecimenFile) fileTransferService.upload(specimenFile,
				input);

		logger.info("upload successful");
		return destFile;
	}

	/**
	 * validating file extension
	 * 
	 * @param fileName
	 * @return
	 */
	private boolean validateFileExtn(String fileName) {
		// The whole name must be non-whitespace characters ending in .vcf, .bcf or .gz,
		// case-insensitive through (?i); "s.VCF" and "a.vcf.gz" pass, "my s.vcf" fails on the
		// space.
		Pattern fileExtnPtrn = Pattern
				.compile("([^\\s]+(\\.(?i)(vcf|bcf|gz))$)");
		java.util.regex.Matcher mtch = fileExtnPtrn.matcher(fileName);
		if (mtch.matches()) {
			return true;
		}
		return false;
	}

	
	/**
	 * Get file by Specimen by ID (file name is ID for MGC)
	 */
	@Override
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	public SpecimenFile getSpecimenFile(SpecimenFile destFile)
	{
		// An empty id is rejected the same way as a null one.
		if (destFile == null || destFile.getId() == null || destFile.getId().isEmpty() ) {
			logger.error(SpecimenFile.class.getName()
					+ " or its ID is null");
			throw new IllegalArgumentException(
					SpecimenFile.class.getName()
					+ " or its ID is null");
		}
		IRFile irFileById = null;
		try {
			// Missing files and database failures map to different error codes below, so callers
			// can tell not-found from failure.
			irFileById = irFileDAO.getIRFileById(destFile.getId());
		} catch (GRDatabaseException e) {
			logger.error("Failed to get IRFile with exception "+e.getMessage(), e);
			throw Util
			.getErrorCodeException(
					EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION
							.getValue(), logger, e);
		} catch (GREntityNotFoundException e) {
			logger.error("Failed to get IRFile with exception "+e.getMessage(), e);
			throw Util
			.getErrorCodeException(
					EConstant.SpecimenServiceExceptions.SPECIMENNOTFOUND_ERROR_CODE
							.getValue(), logger, e);
			
		}
		SpecimenFile specimenFile = EntityToServiceObject.irFileToServiceObjectSpecimenFile(irFileById);
		return specimenFile;
	}

	/**
	 * Get specimen files for criteria.
	 */
	@Override
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	public Page<SpecimenFile> findByCriteria(SpecimenFileCriteria criteria, Pageable pageable) {
		logger.info("========================== findByCriteria SpecimenFileCriteria========= ");
		List<SpecimenFile> specimenFiles = new ArrayList<SpecimenFile>();
		// With null criteria nothing is searched, and the result is an empty page with a total of
		// 0.
		int totalCnt = 0;
		if (criteria != null) {
			String searchText = null;
			String[] searchFields = null;
			AuthenticatedUser requestor = Util.getRequestor();
			// searchText stays null unless non-empty text was given; only then is it validated and
			// the searchable columns loaded from configuration.
			if (null != criteria.getSearchText()
					&& !criteria.getSearchText().isEmpty()) {
				searchText = criteria.getSearchText();
				if (searchText != null && !searchText.isEmpty()) {
					validateSearchText(searchText);
					try {
						searchFields = Util
								.getQueryStringArrayForSearchableColumn("specimenFileSearchableColumns");
					} catch (IOException e) {
						logger.error("GRDatabaseException "+e.getMessage());
						throw Util
						.getErrorCodeException("30012", logger, e);
					}
				}
			}

			// Two separate Criteria receive the same restrictions: one feeds the count query, the
			// other the paged query.
			Criteria totalCriteria = convertToHibCriteria(criteria);
			Criteria searchCriteria = convertToHibCriteria(criteria);
            // State shared with the result filter below: abFilePath is the last requested
            // directory, abFiles all of them, additionalfilePath the demo folder, and isParent
            // records whether any request was the organization root.
            String absoluteFilePath = null;
            String abFilePath = null;
            String additionalfilePath = null;
            boolean isParent = false;
            List<File> abFiles = new ArrayList<File>();
			if (null != criteria.getDirectory()
					&& !criteria.getDirectory().isEmpty()) {
				String filePath = "";
				Properties serverProperties = VersionConstant
				.fetchConfig(VersionConstant.SERVER_PROPERTY_FILE_NAME);
				String rootPath = serverProperties.getProperty("lifescope.projects");
				UserGroup requestorOrganization = getOrganization();
				String orgFolderPath = Util
						.getFolderPathForOrganization(requestorOrganization.getGroupName());
				String taldeTecDataPath = Util.getTaldetecDataPath();
				Set<Criterion> crits = new HashSet<Criterion>();
				for (Directory dir : criteria.getDirectory()) {
					absoluteFilePath = getAbsoluteFilePath(dir);
					// The root prefix is added only when absent; with a root of /r, the id /org/x
					// becomes /r/org/x.
					if(!absoluteFilePath.contains(rootPath))
					{
						absoluteFilePath = rootPath+absoluteFilePath;
					}
					// The check runs after the root prefix is added. isWithinFolder resolves
					// canonical paths, so ".." segments cannot step outside the organization
					// folder or the TaldeTec data path.
					if (!isWithinFolder(absoluteFilePath, orgFolderPath)
							&& !isWithinFolder(absoluteFilePath, taldeTecDataPath)) {
						logger.error("Directory is outside the organization folders : " + absoluteFilePath);
						throw new IllegalArgumentException(
								"Directory is outside the organization folders");
					}
                    // A directory whose last segment equals the group name with spaces turned into
                    // underscores is the organization root; group "Lab One" matches a folder named
                    // Lab_One.
                    File f = new File(absoluteFilePath);
					String check = f.getName();
					logger.info("Check Value -  " + check); 
					UserGroup userOrganization = getOrganization();
					String SgroupName = userOrganization.getGroupName();
					SgroupName = SgroupName.replaceAll(" ", "_"); 
					logger.info("User Group Name -  "+ SgroupName);
					if(check.equals(SgroupName)){
						if (!absoluteFilePath.isEmpty()) {
							logger.info("SpecimenFileServiceImpl : path for directory -  "+ absoluteFilePath);
							abFilePath = absoluteFilePath;
							abFiles.add(new File(absoluteFilePath));
	                    	filePath = absoluteFilePath;
		                }
						if (!filePath.isEmpty()) {
							// Case-insensitive prefix match, so the directory and every path whose
							// text starts with it match.
							crits.add(Restrictions.ilike("filePath",filePath, MatchMode.START));
						}
	                    // The organization root also opens the demo folder under the root path,
	                    // with its own prefix restriction.
	                    String sDemoDataPath = rootPath+File.separator+"TaldeTec_Ion_Torrent_Business";
						if (!sDemoDataPath.isEmpty()) {
							additionalfilePath = sDemoDataPath;
							logger.info("additionalfilePath : " + additionalfilePath);
							logger.info("sDemoDataPath part 2 : " + sDemoDataPath);
		                }
						if (!sDemoDataPath.isEmpty()) {
							crits.add(Restrictions.ilike("filePath", sDemoDataPath,MatchMode.START));
		                }
						
						isParent = true;
					}else{
						// Any other directory opens only its own prefix.
						abFilePath = absoluteFilePath;
						abFiles.add(new File(absoluteFilePath));
						crits.add(Restrictions.ilike("filePath",abFilePath, MatchMode.START));
					}
				}
				if (!crits.isEmpty()) {
					// The prefixes are ORed, so a file needs to match only one requested
					// directory; with no directories there is no path restriction.
					totalCriteria.add(Restrictions.or(crits.toArray(new Criterion[crits.size()])));
					searchCriteria.add(Restrictions.or(crits.toArray(new Criterion[crits.size()])));
				}
			}	
			try {
				List<IRFile> irFiles = null;
				// The count runs first, and the page query only runs when it is positive;
				// otherwise irFiles stays null and the filter loop is skipped.
				totalCnt = searchUtil.getSearchResultCount(IRFile.class,
						searchText, totalCriteria, searchFields, requestor.getId());
				if (totalCnt > 0) {
					IRSortField[] irSortFields = Util.getIRSortField(pageable,
							IRFile.class);
					irFiles = searchUtil.getSearchResults(IRFile.class,
							searchText, pageable.getPageNumber(),
							pageable.getPageSize(), searchCriteria, searchFields,
							requestor.getId(), irSortFields);
				}
				logger.info("total query count " + totalCnt);

				// Filter results by directory structure checks
				if (irFiles != null && !irFiles.isEmpty())
				{
					UserGroup userOrganization = getOrganization();
					String folderPathForOrganization = Util
							.getFolderPathForOrganization(userOrganization
									.getGroupName());
					// Get allowed directories
					ArrayList<String> allowedlist = getAllowedFolderStrings();

					logger.info("++++++++++++++++++++++folderPathForOrganization +++++++++++++++++++ :"
							+ folderPathForOrganization);
					
					for (IRFile irFile : irFiles) {
						logger.info("Got irfile: " + irFile.getFilePath()
							+ ", type=" + irFile.getMediaType() + ", status=" + irFile.getStatus()
							+ ", createdby=" + irFile.getCreatedBy());	
						// Check if needs to be included
						boolean fileIsOk = true;

						// First determine if file or folder is in a location
						// that should be shown.
						File f = new File(irFile.getFilePath());

						for (String okdir : allowedlist) {
							// Each allowed entry starts as a failure, so a file passes only when
							// some entry accepts it.
							fileIsOk = false;
							// give absolute path for file under current
							// organization.
							if (!okdir.startsWith("/")) {
								// Relative entries sit under the organization folder; "data"
								// becomes orgFolder + "/data".
								okdir = folderPathForOrganization + "/" + okdir;
							}
							// When directories were requested, a file passes only if one of
							// them, or the demo folder when isParent is set, is the file
							// itself or one of its ancestors. Otherwise the configured allowed
							// folders decide.
							if(abFilePath != null && !abFilePath.isEmpty()){
								String parent = f.getParent();
								logger.info("Checking if in else part" + abFilePath +  " contains " + parent);
								File file2 = null;
								if(isParent){
								file2 = new File(additionalfilePath); 
								}
									// Walks from the file up through each parent; File.equals
									// compares path text, so the path forms must match exactly.
									for(File parentFile = f ; parentFile !=null ;parentFile= parentFile.getParentFile())
									{
										if(abFiles.contains(parentFile)){
											fileIsOk = true;
											break;	
									}else if((null!=file2) && file2.equals(parentFile) && isParent){
										fileIsOk = true;
										break;	
									}
								}
							}
							else{
								File OkDirFile = new File(okdir);
								// Accepts the file if the allowed folder is the file itself or one
								// of its ancestors.
								for (File parentFile = f; parentFile != null; parentFile = parentFile
										.getParentFile()) {
									if (OkDirFile.equals(parentFile)) {
										fileIsOk = true;
										break;
									}
								}
							}
							if (fileIsOk) {
								break;
							}
						}

						if (fileIsOk && f.isDirectory()) {
							// File.list() returns null when the folder cannot be read, and such
							// folders are dropped.
							if (f.list() == null) {
								logger.info("\t\tFile is EMPTY folder");
								fileIsOk = false;
							} else {
								logger.info("\t\tFile is folder");
							}
						}

						if (fileIsOk) 
						{
							SpecimenFile specimenFile = EntityToServiceObject
							.irFileToServiceObjectSpecimenFile(irFile);
							specimenFiles.add(specimenFile);
						} else {
							logger.info("\t\tNOT including file "
									+ irFile.getFilePath()
									+ " in specimen file list");
						}
					}
				}	
				logger.info("Total files found in search results : "+specimenFiles.size());
			} catch (ParseException e) {
				logger.error("ParseException "+e.getMessage(),e);
				throw Util
				.getErrorCodeException("30013", logger, e);
			} catch (IOException e) {
				logger.error("IOException "+e.getMessage(),e);
				throw Util
				.getErrorCodeException("30012", logger, e);
				
			} catch(Exception ex)
			{
				logger.error("Exception "+ex.getMessage(),ex);
				throw Util
				.getErrorCodeException(
						EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, ex);
				
			}

			
		}
		logger.info("pagecount " + specimenFiles.size());
		// The page holds the filtered list, while its total is the count from before filtering.
		Page<SpecimenFile> page = new PageImpl<SpecimenFile>(specimenFiles,
				pageable, totalCnt);
		return page;
	}
	
	/**
	 * Returns the trimmed folder names configured to be shown.
	 * 
	 * @return
	 */
	private ArrayList<String> getAllowedFolderStrings()
	{

		// The default list applies when the property is missing; entries are split on commas and
		// trimmed, so "data, demo" yields "data" and "demo".
		String folderstoshow = Util.getMGCProperties().getProperty(
				"sample_folders_to_show",
				"data, demo, demodata,/data/IR/data/TaldeTec_Ion_Torrent_Business/data/");		
		String[] allowedlist = folderstoshow.split(",");
		ArrayList<String> res = new ArrayList<String>();
		for(String allowed: allowedlist)
		{
			res.add(allowed.trim());
		}
		return res;
	}

	
	
	/**
	 * Both paths are made canonical, which resolves "." and ".." segments, then the path and its
	 * parents are compared with the folder; "/org/data/../../etc" becomes "/etc" and fails for
	 * "/org". Null input, an empty folder or a resolution error return false.
	 */
	private boolean isWithinFolder(String path, String folder) {
		if (path == null || folder == null || folder.isEmpty()) {
			return false;
		}
		try {
			File base = new File(folder).getCanonicalFile();
			for (File f = new File(path).getCanonicalFile(); f != null; f = f.getParentFile()) {
				if (base.equals(f)) {
					return true;
				}
			}
		} catch (IOException e) {
			logger.error("Failed to resolve path " + path + " : " + e.getMessage(), e);
		}
		return false;
	}

	private String getAbsoluteFilePath(Directory dir) {
		logger.info("absolute file path "+dir.getId());
		// The directory id is used as its path; a null id makes the StringBuffer constructor throw
		// NullPointerException.
		StringBuffer absolutePath = new StringBuffer(dir.getId());
		return absolutePath.toString();
	}

	/**
	 * Validates the search text and throws a ValidationException if it has
	 * errors.
	 * 
	 * @param object
	 *            is the search text;
	 * @throws ValidationException
	 */
	private static void validateSearchText(Object object)
			throws ValidationException {

		// Runs SearchTextValidator on the raw text; any error becomes a ValidationException
		// carrying an empty SpecimenFileImpl and the binding result.
		SearchTextValidator searchTextValidator = new SearchTextValidator();
		BeanPropertyBindingResult result = new BeanPropertyBindingResult(
				object, "SpecimenFileCriteria");
		ValidationUtils.invokeValidator(searchTextValidator, object, result);
		if (result.hasErrors()) {
			SpecimenFileImpl specimenFileImpl = new SpecimenFileImpl();
			throw new ValidationException(specimenFileImpl, result);
		}
	}

	/**
	 * Get all folders where VCF and BAM files resides for current selected
	 * organization and taldetec orgnization folders.
	 * 
	 * @see com.taldetec.ionreporter.mgc.services.SpecimenFileService#getFolders()
	 */
	@Override
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	public LinkedHashSet<Directory> getFolders() {
		logger.info("=================== findByCriteria ========= ");

		UserGroup userOrganization = getOrganization();

		String folderPathForOrganization = Util
				.getFolderPathForOrganization(userOrganization.getGroupName());
		logger.info("Scanning folder for Organization : "
				+ userOrganization.getGroupName() + ". The path is : "
				+ folderPathForOrganization);

		String folderPathForTaldeTecBiz = Util.getTaldetecDataPath();

		LinkedHashSet<Directory> orgDirectories = new LinkedHashSet<Directory>();
		List<String> mediaTypes = new ArrayList<String>();
		mediaTypes.add(Constants.MediaType.VCF.getValue());
		mediaTypes.add(Constants.MediaType.BAM.getValue());
		
		try {
			
			// Organization entries are added before demo entries, and the LinkedHashSet keeps that
			// order.
			LinkedHashSet<Directory> directories = getDataDirectories(
					folderPathForOrganization, userOrganization.getId(),
					folderPathForOrganization, false, mediaTypes);
			
			// Demo folders are those owned by the business group under the TaldeTec data path.
			// They are still nested under the organization root entry.
			UserGroup superUserGroup = userGroupDAO.getUserGroup("TaldeTec Ion Torrent Business");
			LinkedHashSet<Directory> demoDirectories = getDataDirectories(
					folderPathForOrganization, superUserGroup.getId(),
					folderPathForTaldeTecBiz, true, mediaTypes);
			
			orgDirectories.addAll(directories);
			orgDirectories.addAll(demoDirectories);
			logger.info(orgDirectories);
			return orgDirectories;
			
		} catch (Exception e) {
			// Any failure, including a lookup failure of the demo group, is reported with the I/O
			// error code.
			logger.error(e, e);
			throw Util
			.getErrorCodeException(
					EConstant.GenericCodeExcpetion.IOEXCEPTION
							.getValue(), logger, e);
		}
	}

	/**
	 * Starts with the root entry for orgFolder, then "demodata" at folderPath or "data" at
	 * orgFolder/data, then adds the ancestor chain of each stored path; the entry for the file
	 * path itself is not added, only its chain.
	 */
	private LinkedHashSet<Directory> getDataDirectories(String orgFolder,
			String userOrganizationId, String folderPath, boolean isDemodata, List<String> mediaTypes) throws Exception{

		LinkedHashSet<Directory> directories = new LinkedHashSet<Directory>();
		List<String> filePathsList = irFileDAO.getFilePaths(folderPath, mediaTypes,
				userOrganizationId);
		logger.info("filepathList :" + filePathsList.size());
		String parentPath = folderPath;
		Directory orgDirc = createDirectory(getDirectoryName(orgFolder),
				orgFolder, null);
		directories.add(orgDirc);
		if (isDemodata) {
			directories.add(createDirectory("demodata", parentPath, directories));
		} else {
			directories.add(createDirectory("data",
					orgFolder + FILE_SEPERATOR + "data", directories));
		}
		for (String filePath : filePathsList) {
			Directory dir = createDirectoryWithPath(parentPath, filePath);
			directories.addAll(dir.getPath());
		}
		return directories;
	}
	
	private String getDirectoryName(String path) {
		String name = null;
		// Text after the last separator; "/a/b/c" gives "c", a name without a separator is
		// returned whole, and a trailing separator gives "".
		name = path.substring(path.lastIndexOf(FILE_SEPERATOR) + 1,
				path.length());
		return name;
	}

	private String getInitialDirectoryName(String path) {

		String name = null;
		// Text before the first separator; "a/b" gives "a", and a string without a separator is
		// returned whole.
		if (path.indexOf(FILE_SEPERATOR) != -1) {
			name = path.substring(0, path.indexOf(FILE_SEPERATOR));
		} else {
			name = path;
		}
		return name;
	}

	private Directory createDirectoryWithPath(String parentPath, String path) {

		DirectoryImpl directory = new DirectoryImpl();
		directory.setId(path);
		directory.setFileSystemPath(path);
		directory.setName(getDirectoryName(path));
		// A path equal to its parent, ignoring case, gets no ancestor chain.
		if (!parentPath.equalsIgnoreCase(path)) {
			directory.setPath(getPath(null, parentPath, path));
		}
		return directory;
	}

	private Directory createDirectory(String name, String path,
			LinkedHashSet<Directory> paths) {

		DirectoryImpl directory = new DirectoryImpl();
		directory.setId(path);
		directory.setFileSystemPath(path);
		directory.setName(name);
		if (paths != null) {
			// A shallow clone, so entries added to the shared set later do not appear in this
			// directory's chain.
			directory.setPath((LinkedHashSet<Directory>) paths.clone());
		}
		return directory;
	}

	private LinkedHashSet<Directory> getPath(LinkedHashSet<Directory> directories,
			String parentPath, String path) {

		if (directories == null) {

			directories = new LinkedHashSet<Directory>();
		}

		// The parent is always the first entry of the chain; getChildPath appends one entry per
		// deeper segment.
		Directory parentDirectory = createDirectoryWithPath(parentPath,
				parentPath);
		directories.add(parentDirectory);
		getChildPath(directories, parentPath, path, path);
		logger.info("Path for " + path + " :: " + directories);
		return directories;
	}

	private LinkedHashSet<Directory> getChildPath(LinkedHashSet<Directory> directories,
			String parentPath, String path, String abPath) {

		// With / as separator, parent "/p" and path "/p/a/f" add "/p/a" (named a) and then
		// "/p/a/f" (named f), and recursion stops when the remainder "f" has no separator. path
		// must start with parentPath plus a separator, or substring cuts at the wrong place.
		if (abPath.indexOf(FILE_SEPERATOR) != -1) {

			abPath = path.substring(parentPath.length() + 1, path.length());
			String dirName = getInitialDirectoryName(abPath);
			parentPath = parentPath + FILE_SEPERATOR + dirName;
			Directory dir = createDirectory(dirName, parentPath, directories);
			directories.add(dir);
			getChildPath(directories, parentPath, path, abPath);
		}
		return directories;
	}

	private UserGroup getOrganization( ) 
	{

		UserGroup userOrganization = null;
		User user = null;
		
		try 
		{
			// The requestor's user record, then its organization group; each DAO failure maps to
			// its own error code.
			user = userDAO.getUserById(com.taldetec.ionreporter.services.util.Util.getRequestor().getId());
		} catch (GRDatabaseException e) {
			logger.error(e.getMessage(),e);
			throw com.taldetec.ionreporter.services.util.Util
			.getErrorCodeException(
					EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION
							.getValue(), logger, e);
		}catch (GREntityNotFoundException e) {
			logger.error(e.getMessage(),e);
			throw com.taldetec.ionreporter.services.util.Util
			.getErrorCodeException(
					EConstant.UserErrorCodeExcpetion.USER_NOTFOUND
							.getValue(), logger, e);
		}
		
		try {
			userOrganization = userGroupDAO.getGroupById(user.getOrganizationId());
		} catch (GRDatabaseException e) {
			logger.error(e.getMessage(),e);
			throw com.taldetec.ionreporter.services.util.Util
			.getErrorCodeException(
					EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION
							.getValue(), logger, e);
		}catch (GREntityNotFoundException e) {
			logger.error(e.getMessage(),e);
			throw com.taldetec.ionreporter.services.util.Util
			.getErrorCodeException(
					EConstant.UserGroupErrorCodeExcpetion.USERGROUPNOTFOUND_ERROR_CODE
					.getValue(), logger, e);
		}
		return userOrganization;
	}
	
	
	/* Filter criteria by bam/vcf file type */

	private Criteria convertToHibCriteria(SpecimenFileCriteria criteria) {
		// Needs the DAO's current session, which the transactional public methods supply.
		Criteria crit = irFileDAO.getCurrentSession().createCriteria(
				IRFile.class);

		if (null != criteria.getFileType()) {
			SpecimenFileCriteria.SpecimenFileType fileType = criteria.getFileType();
			// Only BAM and VCF add a media type filter; any other or null type searches both.
			if (SpecimenFileCriteria.SpecimenFileType.BAM.equals(fileType)) {
				crit.add(Restrictions.eq("mediaType",
						Constants.MediaType.BAM.getValue()));
			} else if (SpecimenFileCriteria.SpecimenFileType.VCF
					.equals(fileType)) {
				crit.add(Restrictions.eq("mediaType",
						Constants.MediaType.VCF.getValue()));
			}
		}

		// Only valid files
		crit.add(Restrictions.eq("status", FileValidationStatus.VALID.toString()));
		
		return crit;
	}
}
