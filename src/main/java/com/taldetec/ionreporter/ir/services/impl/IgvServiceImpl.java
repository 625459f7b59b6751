/*
 * Assembles what a client needs to open an analysis in IGV: the analysis output directory, a
 * servlet URI and an encrypted auth token. The container is loaded by the analysis id, and its
 * primary analysis supplies the output path. The URI is rebuilt from the scheme, host and port of
 * the HTTP request being served. Data-access, URI and other failures are each turned into a
 * distinct error-code exception.
 */
package com.taldetec.ionreporter.ir.services.impl;

import com.taldetec.ionreporter.common.services.model.Directory;
import com.taldetec.ionreporter.ir.services.util.IgvEncryptor;
import com.taldetec.ionreporter.ir.services.util.Util;
import com.taldetec.ionreporter.services.aop.AuthorizeUser;
import com.taldetec.ngs.common.EConstant;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.SpecimenDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.ContainerDAO;
import com.taldetec.ngs.ver.entities.Container;
import com.taldetec.ngs.ver.util.VersionConstant;
import com.pelrotra.iontorrent.ionreporter.ir.services.IgvService;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Analysis;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.IgvLaunchInfo;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service("igvService")
public class IgvServiceImpl implements IgvService {
    private static final Logger LOGGER = Logger.getLogger(IgvServiceImpl.class);

    @Autowired
    private UserDAO userDAO;
    @Autowired
    private ContainerDAO containerDAO;
    @Autowired
    private SpecimenDAO specimenDAO;

    /**
     * Only scheme, server name and port are read from it, to point the IGV URI at the host the
     * caller used.
     */
    @Autowired(required=true)
    private HttpServletRequest request;

    /**
     * This method gets the info to launch IGV: the analysis output directory,
     * the IGV servlet URL built from the current request and an auth token.
     * 
     * @param analysis
     *            the analysis to launch IGV for
     */
    @Transactional(readOnly = false, propagation = Propagation.REQUIRED)
    @AuthorizeUser
    public IgvLaunchInfo getLaunchInfo(Analysis analysis) {

        IgvLaunchInfo igvLaunchInfo = new IgvLaunchInfo();
        // Holds the missing-directory error so the generic catch at the end can recognise it by
        // identity and rethrow it unchanged, instead of replacing it with an unknown-error code.
        RuntimeException outputDirNotFound = null;

        try {
            com.taldetec.ngs.ver.entities.Container container = containerDAO.getContainerById(analysis.getId());
            com.taldetec.ngs.ver.entities.Analysis entityAnalysis = Util.getPrimaryAnalysis(container);
            LOGGER.info("=============== getLaunchInfo for: " + entityAnalysis);
            String filePath = "";
            if (entityAnalysis != null) {
                filePath = entityAnalysis.getFilePath();
            }
            // Applies both when there is no primary analysis, which leaves the path empty, and
            // when the analysis has no stored path.
            if (filePath == null || filePath.isEmpty()) {
                outputDirNotFound = com.taldetec.ionreporter.services.util.Util
                        .getErrorCodeException(
                                EConstant.AnalysisSpecificException.ANALYSIS_OUTPUT_DIR_NOT_FOUND.getValue(),
                                LOGGER, null);
                throw outputDirNotFound;
            }
            LOGGER.info("getLaunchInfo file path is: " + filePath);
            new File(filePath);

            Directory analysisOutputDirectory = com.taldetec.ionreporter.services.util.Util.pathToDirectory(filePath);

            // The directory name is overwritten with the full path rather than whatever
            // pathToDirectory chose.
            analysisOutputDirectory.setName(filePath);
            LOGGER.info("getLaunchInfo: setting analysis output to "
                    + analysisOutputDirectory.getName());
            igvLaunchInfo.setAnalysisOutputDirectory(analysisOutputDirectory);

            // The server properties are read here only for the IGV token.
            Properties props = VersionConstant
                    .fetchConfig(VersionConstant.SERVER_PROPERTY_FILE_NAME);
            
            // the IGV servlet URL is built from the current request
            String httpScheme = request.getScheme();
            String ipAddress = request.getServerName();
            int httpPort = request.getServerPort();
            String IGVBaseUrl = httpScheme + "://" + ipAddress + ":" + httpPort + "/IgvServlet/igv";
            LOGGER.info("Created IgvServlet URL based on request: "+IGVBaseUrl);

            //Encrypt and encode auth code
            String igvAuthToken = props.getProperty("igv.token", "<IGV_TOKEN>");

            try {
                // If encryption or encoding fails, only a warning is logged and the token is sent
                // as it stood at that point. That may be the plain value, or encrypted but not
                // URL-encoded.
                igvAuthToken = com.taldetec.ionreporter.ir.services.util.IgvEncryptor.encrypt(igvAuthToken, "<IGV_ENCRYPTION_KEY>");
                igvAuthToken = URLEncoder.encode(igvAuthToken, "UTF-8");
                LOGGER.info("Encoded and encrypted token for IGV");

            } catch (Exception e) {
                LOGGER.warn("I was not able to encrypt authToken for IGV: "+e.getMessage());
            }
            igvLaunchInfo.setToken(igvAuthToken);

            if (IGVBaseUrl == null) {
            	throw com.taldetec.ionreporter.services.util.Util.getErrorCodeException("30019", LOGGER, null);
            } else if(IGVBaseUrl.indexOf("localhost") > -1) {
                LOGGER.error("============= igv.url in server.properties file is LOCALHOST! It should contain the SERVER name or else IGV will not launch!");
                throw new Exception("igv.url in server.properties file is LOCALHOST! It should contain the SERVER name or else IGV will not launch!");
            }
            URI temp = new URI(IGVBaseUrl);
            igvLaunchInfo.setLaunchUri(temp);

        } catch (GRDatabaseException e) {
        	LOGGER.error("GRDatabaseException " + e.getMessage(), e);
            throw com.taldetec.ionreporter.services.util.Util.getErrorCodeException(
                    EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), LOGGER, e);
        } catch (GREntityNotFoundException e) {
        	LOGGER.error("GREntityNotFoundException " + e.getMessage(), e);
            throw com.taldetec.ionreporter.services.util.Util.getErrorCodeException(
                    EConstant.AnalysisSpecificException.ANALYSIS_NOTFOUND.getValue(), LOGGER, e);
        } catch (URISyntaxException e) {
            LOGGER.error("URISyntaxException " + e.getMessage(), e);
            throw com.taldetec.ionreporter.services.util.Util.getErrorCodeException(
                    EConstant.GenericCodeExcpetion.URISYNTAXEXCEPTION.getValue(), LOGGER, e);
        } catch (Exception e) {
            // Every other exception, including error-code exceptions raised inside the try, is
            // wrapped with the unknown-error code.
            if (e == outputDirNotFound) {
                throw outputDirNotFound;
            }
        	LOGGER.error("Other Exception " + e.getMessage(), e);
            throw com.taldetec.ionreporter.services.util.Util.getErrorCodeException(
                    EConstant.GenericCodeExcpetion.UNKNOWN_ERROR.getValue(), LOGGER, e);
        }
        
        return igvLaunchInfo;
    }

}
