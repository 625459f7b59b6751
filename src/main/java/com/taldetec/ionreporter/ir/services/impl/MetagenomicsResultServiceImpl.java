/*
 * Serves files from metagenomics analysis results by path. One method checks that an analysis is
 * of the metagenomics type and returns its analysis directory joined with the result page path
 * configured in server properties. The other confines a requested path to the analysis directory
 * and measures it through the container's EasyStorage view. It then records the path as a download
 * IRFile in the database and returns it converted to the service model. Both find the analysis
 * directory through getFilePath, which uses the first specimen's analysis of the container.
 */
package com.taldetec.ionreporter.ir.services.impl;

import com.taldetec.ionreporter.common.services.model.FileValidationStatus;
import com.taldetec.ionreporter.ir.services.helpers.AnalysisServiceHelper;
import com.taldetec.ionreporter.services.aop.AuthorizeUser;
import com.taldetec.ionreporter.services.util.EntityToServiceObject;
import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.common.EConstant;
import com.taldetec.ionreporter.mgc.services.exceptions.ErrorCodeException;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.IRFileDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserGroupDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.ContainerDAO;
import com.taldetec.ngs.ezstorage.EasyStorage;
import com.taldetec.ngs.mgc.entities.IRFile;
import com.taldetec.ngs.ver.entities.Container;
import com.taldetec.ngs.ver.entities.keys.AnalysisSpecimenPK;
import com.taldetec.ngs.ver.entities.mappings.AnalysisSpecimen;
import com.taldetec.ngs.ver.util.VersionConstant;
import com.pelrotra.iontorrent.ionreporter.ir.services.MetagenomicsResultService;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Analysis;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * 
 * Service class to get metagenomics result data path
 *
 */
@Service("metagenomicsResultService")
public class MetagenomicsResultServiceImpl implements MetagenomicsResultService {
	private static Logger logger = Logger.getLogger(MetagenomicsResultServiceImpl.class);

	@Autowired
	private ContainerDAO containerDAO;
	@Autowired
	private IRFileDAO irFileDAO;
	@Autowired
	private UserGroupDAO userGroupDao;
	/**
	 * Supplies the EasyStorage instance for a container, through which result file sizes are read.
	 */
	@Autowired
	private AnalysisServiceHelper analysisServiceHelper;

	@Override
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	public String getMetagenomicsResultResourcePath(Analysis analysis) {
		// get the resource information of the result data html file
		String analysisPath = null;
		// A null analysis or id skips all work and returns null, without any exception.
		if (null != analysis && null != analysis.getId()) {
			try {
				Container container = containerDAO.getContainerById(analysis.getId());
				// The application type is compared without regard to case. Any other type ends in
				// the not-metagenomics error.
				if (container.getApplicationType().equalsIgnoreCase(Constants.GRWorkflowApplicationTypes.METAGENOMICS.getValue())) {
					analysisPath = getFilePath(container);
					Properties props = VersionConstant.fetchConfig(VersionConstant.SERVER_PROPERTY_FILE_NAME);
					String resultHtmlFilePath = props.getProperty("result.metagenomics.filepath");
					// The configured relative path is appended after a separator. For example,
					// directory d and property outputs/result.html give d/outputs/result.html.
					analysisPath = analysisPath + File.separator + resultHtmlFilePath;
					logger.info("Metagenomics Results File Path :: " + analysisPath + " For Container :: " + container.getId());
				} else {
					logger.error("Not a Metagenomics Analysis");
					throw Util.getErrorCodeException(EConstant.MetagenomicsResultServiceExcpetion.NOT_METAGENOMICS_ANALYSIS.getValue(),
							logger, null);
				}
			} catch (GRDatabaseException e) {
				logger.error("Failed to get container for id " + analysis.getId() + " with exception ", e);
				throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
			} catch (GREntityNotFoundException e) {
				logger.error("Failed to get container for id " + analysis.getId() + " with exception ", e);
				throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.ANALYSIS_NOTFOUND.getValue(), logger, e);
			} catch (ErrorCodeException e) {
				throw e;
			} catch (Exception e) {
				logger.error(e, e);
				throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, e);
			}
		}
		return analysisPath;
	}

	/**
	 * Standalone check of the path handling used below. It prints the parent directory, the file
	 * length (File.length gives 0 for a file that does not exist), the parent with a leading
	 * separator and the upper-cased extension.
	 */
	public static void main(String args[]) {
		String SampleHtmlFileName = "/data/IR/data/IR_Org/sample.user@example.com/Metagenomics_Demo/Metagenomics_Demo_20130905124505996/outputs/MetagenomicsActor-00/result.html";
		File resultHtmlFile = new File(SampleHtmlFileName);
		Long fileSize = resultHtmlFile.length();
		System.out.println(resultHtmlFile.getParentFile().getPath());
		System.out.println(fileSize);

		System.out.println(File.separator + resultHtmlFile.getParentFile().getPath());

		// Keeps the text after the last dot, so a name ending in .html becomes html and prints as
		// HTML.
		SampleHtmlFileName = SampleHtmlFileName.substring(SampleHtmlFileName.lastIndexOf(".") + 1, SampleHtmlFileName.length());

		System.out.println(SampleHtmlFileName.toUpperCase());
	}

	/**
	 * Not read-only because it saves an IRFile row. Returns null when the analysis or its id is
	 * null.
	 */
	@Override
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	public com.taldetec.ionreporter.common.services.model.File getResultResource(Analysis analysis, String resultResourcePath) {
		com.taldetec.ionreporter.common.services.model.File modelIRFile = null;
		if (analysis != null && analysis.getId() != null) {
			try {
				Container container = containerDAO.getContainerById(analysis.getId());
				IRFile irFile = new IRFile();
				logger.info("Result Resource Path :: " + resultResourcePath);
				logger.info("Result Resource Full Path with File Name :: " + resultResourcePath + " for analysis with Name ::  "
						+ container.getName() + " And Id :: " + container.getId());
				String analysisDir = getFilePath(container);
				// Both paths get a leading separator and are normalised before comparison, so ".."
				// segments cannot leave the analysis directory. For example, with directory
				// data/a, the path data/a/../b/x.html becomes /data/b/x.html and is rejected.
				Path resourceLocation = Paths.get(File.separator + resultResourcePath).normalize();
				// An empty directory is refused because it would reduce to the root, and every
				// absolute path starts with the root. Path.startsWith compares whole name
				// elements, so /data/ab is not inside /data/a.
				if (analysisDir == null || analysisDir.isEmpty()
						|| !resourceLocation.startsWith(Paths.get(File.separator + analysisDir).normalize())) {
					// This error-code exception is itself caught by the final catch below and
					// rethrown with the same fatal-error code.
					logger.error("Result Resource Path is not inside the analysis directory for container :: " + container.getId());
					throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, null);
				}
				File ResourceFile = new File(File.separator + resultResourcePath);
				EasyStorage easyStorage = analysisServiceHelper.getEasyStorage(container, userGroupDao);
				// The length comes from the EasyStorage virtual file for the path, not from the
				// plain path on disk.
				File resultLightFile = easyStorage.getVirtualFile(ResourceFile);
				long lightFileLength = resultLightFile.length();
				irFile.setFileName(ResourceFile.getName());
				irFile.setFilePath(File.separator + ResourceFile.getParentFile().getPath());
				logger.info("Result Resource File Length :: " + lightFileLength);
				irFile.setLength(lightFileLength);
				// Text after the last dot, upper-cased, becomes the media type. For example,
				// outputs/result.html gives HTML. A path with no dot yields the whole path.
				String fileExtn = resultResourcePath.substring(resultResourcePath.lastIndexOf(".") + 1, resultResourcePath.length());
				logger.info("Result Resource File Media Type :: " + fileExtn);
				irFile.setMediaType(fileExtn.toUpperCase());
				irFile.setOperationType(Constants.IRFileFolderNames.DOWNLOAD.getValue());
				irFile.setStatus(FileValidationStatus.VALID.toString());
				// The file is recorded under the container's creator. The id logged next is only
				// available after this save.
				irFileDAO.saveOrUpdateIRFile(irFile, container.getCreatedBy());
				logger.info("Created IRFile with id :: " + irFile.getId());
				// converting Entity to Service Object
				modelIRFile = EntityToServiceObject.irFileToServiceObjectFileImpl(irFile);
			} catch (GRDatabaseException e) {
				logger.error(e, e);
				throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
			} catch (GREntityNotFoundException e) {
				logger.error(e, e);
				throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRENTITY_NOTFOUND.getValue(), logger, e);
			} catch (Exception e) {
				logger.error(e, e);
				throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, e);
			}
		}
		return modelIRFile;
	}

	/**
	 * Returns the stored file path of the analysis attached to the first specimen that the set
	 * iterator yields. The result is empty when the container is null or has no specimens, and
	 * null if that analysis has no path.
	 */
	private String getFilePath(Container container) {
		String filePath = "";
		if (container != null) {
			Set<AnalysisSpecimen> analysisSpecimens = container.getAnalysisSpecimens();
			if (analysisSpecimens != null && !analysisSpecimens.isEmpty()) {
				com.taldetec.ngs.ver.entities.Analysis analysis = null;
				// only the first specimen's analysis is used
				for (Iterator iterator = analysisSpecimens.iterator(); iterator.hasNext();) {
					AnalysisSpecimen analysisSpecimen = (AnalysisSpecimen) iterator.next();
					AnalysisSpecimenPK analysisSpecimenPK = analysisSpecimen.getAnalysisSpecimenId();
					analysis = analysisSpecimenPK.getAnalysis();
					filePath = analysis.getFilePath();
					break;
				}
			}
		}
		return filePath;
	}

}
