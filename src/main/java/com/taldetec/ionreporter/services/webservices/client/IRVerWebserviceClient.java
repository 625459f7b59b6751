/*
 * Wraps calls to a remote web service: each public static method posts a URL-encoded form to a
 * named path under rest/wsVerRestExt of the WebResource that Util.getWebResource returns for a
 * context name, then judges the reply by its HTTP status. A status of exactly 200 means success
 * and otherwise the response body becomes the message of a thrown Exception, while a null or empty
 * key argument is rejected locally with the generic FATAL_ERROR value before any request is sent.
 * getSpecimensIdsForContainerStatus and isAnalysisRunning also read the body as data.
 * convertBcfToVcf adds a local cleanup step through the private deleteResidualFiles helper. The
 * only shared state is the logger.
 */
package com.taldetec.ionreporter.services.webservices.client;

import com.google.gson.Gson;
import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ngs.common.EConstant;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.representation.Form;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * @Class Description : <This class is for calling Irv app web services>
 */
public class IRVerWebserviceClient {

    /**
     * Shared logger and the class's only static state; the service methods log on entry and log
     * the status of each response.
     */
    private static final Logger LOGGER = Logger.getLogger(IRVerWebserviceClient.class);

    /**
     * triggering call to irv app for checking vcf in workflow package
     * 
     * @param contextName
     * @param filePath
     *            vcf file path
     * @return true if 200 response code received otherwise throw exception
     * @exception Exception
     */
    public static Boolean validateVCF(final String contextName, final String filePath) throws Exception {
        LOGGER.info("enter validateVCF  " + contextName);
        // The resource is fetched before the path check, so any failure inside Util.getWebResource
        // surfaces even when filePath is null or empty.
        final WebResource webResource = Util.getWebResource(contextName);
        // A null or empty path never reaches the service; it takes the else branch and raises the
        // generic FATAL_ERROR value rather than a service message.
        if (null != filePath && !filePath.isEmpty()) {
            final Form form = new Form();
            form.add("filePath", filePath);
            // The path travels as a single form field, and the request resolves to
            // rest/wsVerRestExt/validateVCF below the context's base resource.
            final ClientResponse response =
                    webResource.path("rest").path("wsVerRestExt").path("validateVCF")
                            .type("application/x-www-form-urlencoded").post(ClientResponse.class, form);
            // The body is read before the status check so that it can be both the logged error
            // code and the exception message; on 200 it is discarded.
            final String output = response.getEntity(String.class);
            // Only exactly 200 counts as success, so any other code, including another 2xx code
            // such as 204, ends in an exception carrying the response body.
            if (response.getStatus() == 200) {
                LOGGER.info("Response status is 200 for validateVCF " + filePath);
                return true;
            } else {
                LOGGER.error("Response status is " + response.getStatus() + " output error code " + output);
                throw new Exception(output);
            }
        } else {
            LOGGER.error("File path is null or empty ");
            throw new Exception(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue());
        }

    }

    /**
     * triggering call to irv app for checking bam files in workflow package
     * 
     * @param contextName
     * @param fileList
     *            bam file list
     * @return true if 200 response code received otherwise throw exception
     * @exception Exception
     */
    public static Boolean validateBAM(final String contextName, final List<String> fileList) throws Exception {
        LOGGER.info("enter validateBAM ");
        final WebResource webResource = Util.getWebResource(contextName);
        // An empty list is rejected just like null, so the service is only ever called with at
        // least one path.
        if (null != fileList && !fileList.isEmpty()) {
            final Form form = new Form();
            // Gson turns the whole list into one JSON array string, so a list of a.bam and b.bam
            // is sent as the single value ["a.bam","b.bam"] under filePaths, and the service has
            // to parse it back into paths.
            final String filePath = new Gson().toJson(fileList, List.class);
            LOGGER.info("Filepath is " + filePath);
            form.add("filePaths", filePath);
            final ClientResponse response =
                    webResource.path("rest").path("wsVerRestExt").path("validateBAM")
                            .type("application/x-www-form-urlencoded").post(ClientResponse.class, form);
            final String output = response.getEntity(String.class);
            if (response.getStatus() == 200) {
                LOGGER.info("Response status is 200 for validateVCF " + filePath);
                return true;
            } else {
                LOGGER.error("Response status is " + response.getStatus() + " output error code " + output);
                throw new Exception(output);
            }
        } else {
            LOGGER.error("File list is null or empty ");
            throw new Exception(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue());
        }

    }

    /**
     * this method delegate the request to irv app in order to fetch specimen id for given container
     * status
     * 
     * @param contextName
     * @param userId
     * @param containerStatus
     * @return specimen ids, empty if the service answers "EMPTY"
     * @throws Exception
     */
    public static Set<String> getSpecimensIdsForContainerStatus(final String contextName, final String userId,
            final List<String> containerStatus) throws Exception {
        LOGGER.info("enter getSpecimensIdsForContainerStatus  " + contextName);
        // Created before the call so that a null body or the EMPTY answer yields an empty set
        // rather than null.
        final Set<String> result = new HashSet<>();
        ClientResponse response = null;
        String output = null;
        try {
            final WebResource webService = Util.getWebResource(contextName);
            // The statuses are sent together as one JSON array string in the statuses field, for
            // example ["OPEN","CLOSED"], in the same way validateBAM sends its paths.
            final String containerStatusString = new Gson().toJson(containerStatus, List.class);
            LOGGER.info("Container Status is =>> " + containerStatusString);

            final Form form = new Form();
            form.add("statuses", containerStatusString);
            // Unlike the other calls in this class, this one passes userId as the Authorization
            // header value rather than as a form field.
            response =
                    webService.path("rest").path("wsVerRestExt").path("getSpecimensIdsForContainerStatus")
                            .type("application/x-www-form-urlencoded").header("Authorization", userId)
                            .post(ClientResponse.class, form);

            output = response.getEntity(String.class);
            // The exception thrown here is caught by the surrounding catch, so callers never see
            // the service's output on a non-200 reply; it only reaches the log.
            if (response.getStatus() != 200) {
                LOGGER.error("Response status is :: " + response.getStatus() + " \n Output error code :: " + output);
                throw new Exception(output);
            }
            if (null != output) {
                final Gson gson = new Gson();
                // The sentinel is matched ignoring case, so empty or Empty also give an empty set;
                // any other body is parsed as a JSON array, and ["S1","S2","S1"] gives two entries
                // because duplicates collapse in the set.
                if (!output.equalsIgnoreCase("EMPTY")) {
                    result.addAll((Collection) gson.fromJson(output, Set.class));
                }
            }
        } catch (final Exception e) {
            // Any failure inside the try, from building the resource to parsing the JSON, is
            // logged with its stack trace and replaced by a new exception holding only the generic
            // value, without the original as its cause.
            LOGGER.error(e.getMessage(), e);
            throw new Exception(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue());
        }
        return result;

    }

    /**
     * triggering call to irv app for converting bcf to vcf
     * 
     * @param String
     *            contextName
     * @param String
     *            bcfFilePath
     * @param File
     *            destinationVcfFile
     * @return true if 200 response code received otherwise throw exception
     * @exception Exception
     */
    public static Boolean convertBcfToVcf(final String contextName, final String bcfFilePath,
            final File destinationVcfFile) throws Exception {
        LOGGER.info("enter convertBcfToVcf  " + contextName);
        final WebResource webResource = Util.getWebResource(contextName);
        // Only the BCF path is validated; destinationVcfFile is added to the form as given.
        if (null != bcfFilePath && !bcfFilePath.isEmpty()) {
            final Form form = new Form();
            form.add("bcfFilePath", bcfFilePath);
            form.add("destinationVcfFile", destinationVcfFile);
            final ClientResponse response =
                    webResource.path("rest").path("wsVerRestExt").path("convertBcfToVcf")
                            .type("application/x-www-form-urlencoded").post(ClientResponse.class, form);
            final String output = response.getEntity(String.class);
            // Cleanup runs only after a 200, so a rejected conversion leaves the destination
            // directory untouched.
            if (response.getStatus() == 200) {
                LOGGER.info("Response status is 200 for convertBcfToVcf " + bcfFilePath);
                // An IOException from the cleanup is logged and swallowed, so a successful
                // conversion still returns true even if some leftover files remain on disk.
                try {
                    deleteResidualFiles(destinationVcfFile);
                } catch (final IOException e) {
                    LOGGER.error(
                            "======================= FATAL ERROR WHILE DELETING RESIDUAL FILES FOR PROVIDED BCF ===== "
                                    + destinationVcfFile.getAbsolutePath());
                }
                return true;
            } else {
                LOGGER.error("Response status is " + response.getStatus() + " output error code " + output);
                throw new Exception(output);
            }
        } else {
            LOGGER.error("BCF File path is null or empty ");
            throw new Exception(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue());
        }

    }

    /**
     * deletes every non-directory file other than .vcf files from the directory of the given vcf file
     */
    private static void deleteResidualFiles(final File destinationVcfFile) throws IOException {
        LOGGER.info("deleteResidualFiles destinationVcfFile :: " + destinationVcfFile);
        // Nothing is deleted unless the destination VCF already exists.
        if (null != destinationVcfFile && destinationVcfFile.exists()) {
            // The scan covers the destination's whole parent directory, not only files tied to
            // this conversion, so unrelated non-.vcf files in that folder are removed as well.
            final File vcfDir = new File(destinationVcfFile.getParent());
            if (null != vcfDir && vcfDir.exists()) {
                LOGGER.info("get list of files to be deleted ");
                final File[] list = vcfDir.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(final File file) {
                        // The .vcf test is a case-sensitive suffix match. In a folder holding
                        // s.vcf, s.bcf, s.vcf.idx, S2.VCF and a subfolder, the filter selects
                        // s.bcf, s.vcf.idx and S2.VCF, and leaves s.vcf and the subfolder.
                        if (!file.getName().endsWith(".vcf") && !file.isDirectory()) {
                            return true;
                        }
                        return false;
                    }
                });
                // listFiles returns null when the directory cannot be read, and that case is
                // handled the same as finding nothing to delete.
                if (null != list && list.length > 0) {
                    LOGGER.info("list size of files to be deleted " + list.length);
                    for (final File file : list) {
                        LOGGER.info("deleting physical file " + file.getAbsolutePath());
                        // deleteIfExists tolerates a file that disappeared after the listing, but
                        // any other IOException leaves the loop and propagates to the caller, so
                        // the files after it stay in place.
                        Files.deleteIfExists(Paths.get(file.getAbsolutePath()));
                        LOGGER.info("file deleted successfully " + file.getAbsolutePath());
                    }
                }

            }
        }
        LOGGER.info("end deleteResidualFiles ");
    }

    public static void main(final String[] args) {
        try {
            // Runs the cleanup on its own against one fixed local VCF path, printing any
            // IOException instead of rethrowing it.
            deleteResidualFiles(new File("D:\\LatestWorkSpace\\bed-file\\demoUser_sample78_ab133.vcf"));
        } catch (final IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * triggering call to irv app for checking default variants in irv for given organization
     * 
     * @param String
     *            contextName
     * @param String
     *            organization Id
     * @return true if 200 response code received otherwise throw exception
     * @exception Exception
     */
    public static Boolean createDefaultVariant(final String contextName, final String organizationId) throws Exception {
        LOGGER.info("enter createDefaultVariant  " + organizationId);
        final WebResource webResource = Util.getWebResource(contextName);
        // An empty organization id is rejected before any request is made, with the same generic
        // value as the other input checks.
        if (null != organizationId && !organizationId.isEmpty()) {
            final Form form = new Form();
            form.add("organizationId", organizationId);
            final ClientResponse response =
                    webResource.path("rest").path("wsVerRestExt").path("createDefaultVariant")
                            .type("application/x-www-form-urlencoded").post(ClientResponse.class, form);
            // On 200 the body is read but not used, so success is signalled purely by the status
            // code.
            final String output = response.getEntity(String.class);
            if (response.getStatus() == 200) {
                LOGGER.info("Response status is 200 for createDefaultVariant " + organizationId);
                return true;
            } else {
                LOGGER.error("Response status is " + response.getStatus() + " output error code " + output);
                throw new Exception(output);
            }
        } else {
            LOGGER.error("organizationId null or empty ");
            throw new Exception(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue());
        }

    }

    /**
     * triggering call to irv app for checking whether any existing analysis is in running state or
     * not for given user id
     * 
     * @param String
     *            contextName
     * @param String
     *            userId
     * @return true if 200 response code received and the service answers "true", false on any other
     *         answer with 200, otherwise throw exception
     * @exception Exception
     */
    public static Boolean isAnalysisRunning(final String contextName, final String userId) throws Exception {
        LOGGER.info("enter isAnalysisRunning  " + userId);
        final WebResource webResource = Util.getWebResource(contextName);
        // The userId check happens after the resource lookup, so a lookup failure takes precedence
        // over a missing id.
        if (null != userId && !userId.isEmpty()) {
            final Form form = new Form();
            form.add("userId", userId);
            final ClientResponse response =
                    webResource.path("rest").path("wsVerRestExt").path("isAnalysisRunning")
                            .type("application/x-www-form-urlencoded").post(ClientResponse.class, form);
            final String output = response.getEntity(String.class);
            if (response.getStatus() == 200) {
                LOGGER.info("Response status is 200 for isAnalysisRunning for user id :: " + userId + " and Output :: "
                        + output);
                // Any 200 body other than true, ignoring case, means no analysis is running. For
                // example, TRUE gives true, while false, yes or an empty string give false.
                if (output.equalsIgnoreCase("true")) {
                    return true;
                } else {
                    return false;
                }

            } else {
                LOGGER.error("Response status is " + response.getStatus() + " output error code " + output);
                throw new Exception(output);
            }
        } else {
            LOGGER.error("organizationId null or empty ");
            throw new Exception(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue());
        }

    }

    /**
     * triggering call to irv app for auto checkin analysis for given user id
     * 
     * @param String
     *            contextName
     * @param String
     *            userId
     * @return true if 200 response code received otherwise throw exception
     * @exception Exception
     */
    public static Boolean autoCheckinAnalysis(final String contextName, final String userId) throws Exception {
        LOGGER.info("enter autoCheckinAnalysis " + userId);
        final WebResource webResource = Util.getWebResource(contextName);
        // Logs the resource's string form before the user id is checked, so the target is recorded
        // even for rejected input.
        LOGGER.info("========= webResource============ " + webResource);
        if (null != userId && !userId.isEmpty()) {
            final Form form = new Form();
            form.add("userId", userId);
            // The request has the same shape as the one in unsharedAnalysises, a single userId
            // field, and differs only in the final path segment.
            final ClientResponse response =
                    webResource.path("rest").path("wsVerRestExt").path("autoCheckinAnalysis")
                            .type("application/x-www-form-urlencoded").post(ClientResponse.class, form);
            final String output = response.getEntity(String.class);
            if (response.getStatus() == 200) {
                LOGGER.info("Response status is 200 for autoCheckinAnalysis " + userId);
                return true;
            } else {
                LOGGER.error("Response status is " + response.getStatus() + " output error code " + output);
                throw new Exception(output);
            }
        } else {
            LOGGER.error("userId null or empty ");
            throw new Exception(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue());
        }

    }

    /**
     * triggering call to irv app for unsharing analysis in irv for given user id
     * 
     * @param String
     *            contextName
     * @param String
     *            userId
     * @return true if 200 response code received otherwise throw exception
     * @exception Exception
     */
    public static Boolean unsharedAnalysises(final String contextName, final String userId) throws Exception {
        LOGGER.info("enter unsharedAnalysises " + userId);
        final WebResource webResource = Util.getWebResource(contextName);
        LOGGER.info("========= webResource============ " + webResource);
        if (null != userId && !userId.isEmpty()) {
            final Form form = new Form();
            form.add("userId", userId);
            // Targets the unsharedAnalysises path with the user id as the only form field, and the
            // outcome is judged by status alone.
            final ClientResponse response =
                    webResource.path("rest").path("wsVerRestExt").path("unsharedAnalysises")
                            .type("application/x-www-form-urlencoded").post(ClientResponse.class, form);
            final String output = response.getEntity(String.class);
            if (response.getStatus() == 200) {
                LOGGER.info("Response status is 200 for unsharedAnalysises " + userId);
                return true;
            } else {
                LOGGER.error("Response status is " + response.getStatus() + " output error code " + output);
                throw new Exception(output);
            }
        } else {
            LOGGER.error("userId null or empty ");
            throw new Exception(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue());
        }

    }

    /**
     * triggering call to irv app for deleting user in irv for given user id
     * 
     * @param String
     *            contextName
     * @param String
     *            userId
     * @param String
     *            orgDefaultFolder
     * @return true if 200 response code received otherwise throw exception
     * @exception Exception
     */
    public static Boolean deleteUser(final String contextName, final String userId, final String orgDefaultFolder)
            throws Exception {
        LOGGER.info("enter deleteUser " + userId);
        final WebResource webResource = Util.getWebResource(contextName);
        LOGGER.info("========= webResource============ " + webResource);
        if (null != userId && !userId.isEmpty()) {
            final Form form = new Form();
            form.add("userId", userId);
            // orgDefaultFolder is sent as defaultFolderId without any check of its own; only
            // userId guards whether the request is sent.
            form.add("defaultFolderId", orgDefaultFolder);
            final ClientResponse response =
                    webResource.path("rest").path("wsVerRestExt").path("deleteUser")
                            .type("application/x-www-form-urlencoded").post(ClientResponse.class, form);
            final String output = response.getEntity(String.class);
            // Success depends on the status alone, and the service's body is discarded on 200 just
            // as in the other mutating calls.
            if (response.getStatus() == 200) {
                LOGGER.info("Response status is 200 for deleteUser " + userId);
                return true;
            } else {
                LOGGER.error("Response status is " + response.getStatus() + " output error code " + output);
                throw new Exception(output);
            }
        } else {
            LOGGER.error("userId null or empty ");
            throw new Exception(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue());
        }

    }

}
