/*
 * Lists and imports samples held on a remote server that the current user has linked an account
 * to. Both paths first load the linked account through getRequestorsLinkedAccount, which refuses
 * accounts created by another user, before any remote call is made. Listing builds a paged GET URL
 * carrying the account's credentials and a created-on date range. It turns the JSON reply into
 * TSSpecimen models, filters them again by that range, and wraps them in a Page whose total comes
 * from the reply's meta block. Importing gives each chosen sample a millisecond timestamp, makes a
 * save directory for it, fetches its CHECKSUM file with a Basic Authorization header, and hands
 * the rest to TSSpecimenServiceHelper, gathering per-sample failures into one ValidationException.
 */
package com.taldetec.ionreporter.ts.services.impl;

import com.taldetec.ionreporter.mgc.services.exceptions.ValidationException;
import com.taldetec.ionreporter.services.helpers.TSSpecimenServiceHelper;
import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ionreporter.ts.services.TSSpecimenSearchCriteria;
import com.taldetec.ionreporter.ts.services.TSSpecimenService;
import com.taldetec.ionreporter.ts.services.model.TSLinkedAccount;
import com.taldetec.ionreporter.ts.services.model.TSSpecimen;
import com.taldetec.ionreporter.ts.services.model.TSSpecimenMetaData;
import com.taldetec.ionreporter.ts.services.model.TSSpecimens;
import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.common.EConstant;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.IRFileDAO;
import com.taldetec.ngs.dataaccess.spring.api.SpecimenDAO;
import com.taldetec.ngs.dataaccess.spring.api.TSLinkedAccountDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserDAO;
import com.taldetec.ngs.mgc.entities.Specimen;
import com.taldetec.ngs.mgc.util.EncryptDecryptUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.log4j.Logger;
import org.joda.time.DateTime;
import org.joda.time.Interval;
import org.joda.time.format.DateTimeFormat;
import org.json.JSONArray;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.validation.BeanPropertyBindingResult;

/**
 * Implementation of {@link TSSpecimenService}
 *
 */
@Service("tsSpecimenService")
public class TSSpecimenServiceImpl implements TSSpecimenService { 
    
    /**
     * Connection timeout in milliseconds, set on the listing request's HttpClient; the "30
     * seconds" in the timeout log message is this value.
     */
    private final static int timeOutMilliSec = 30000;
    @Autowired
    private TSLinkedAccountDAO tsLinkedAccountDAO;
    @Autowired
    private UserDAO userDAO;
    @Autowired
    private SpecimenDAO specimenDAO;
    @Autowired
    private TSSpecimenServiceHelper tsSpecimenServiceHelper;
    private static Logger logger = Logger.getLogger(TSSpecimenServiceImpl.class);
    @Autowired
    private IRFileDAO<File> irFileDAO;
    
    /**
     * Returns one page of the linked account's remote samples. The server is asked for limit =
     * page size and offset = page offset. The local date filter in setTSSpecimen can still drop
     * rows, so the page may hold fewer items than its total, which is taken unchanged from the
     * reply's meta count. DAO failures become error-code exceptions here; network failures are
     * already turned into them inside getJsonResponseFromServer.
     */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED)    
    public Page<TSSpecimen> findAll(Pageable pageable, TSLinkedAccount linkedAccount, TSSpecimenSearchCriteria criteria) {
        PageImpl<TSSpecimen> pageImpl = null;
        List<TSSpecimen> tsSpecimensList = new ArrayList<TSSpecimen>();
        try {
            // Loading the account first means the ownership check runs before its credentials are
            // read or any request is sent.
            com.taldetec.ngs.mgc.entities.TSLinkedAccount entitytTsLinkedAccount = getRequestorsLinkedAccount(linkedAccount.getId());
            JSONObject response = getJsonResponseFromServer(entitytTsLinkedAccount, pageable, criteria);
            tsSpecimensList = setTSSpecimen(criteria, response);
            int totalTSSpecimensCount = getTotalSpecimenCount(response);
            pageImpl = new PageImpl<TSSpecimen>(tsSpecimensList, pageable, totalTSSpecimensCount);
            return pageImpl;
        } catch (GRDatabaseException e) {
            logger.error(e.getMessage(), e);
            throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
        } catch (GREntityNotFoundException e) {
            logger.error(e.getMessage(), e);
            throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRENTITY_NOTFOUND.getValue(), logger, e);
        }
    }    
    
    /**
     * Reads the count stored under the total-count key of the reply's meta object; a null reply
     * gives 0, and a reply lacking either key makes org.json throw JSONException.
     */
    private int getTotalSpecimenCount(JSONObject responseJson) {
        JSONObject meta = new JSONObject();
        int count = 0;
        if (responseJson != null) {
            meta = responseJson.getJSONObject(Constants.TSJSONKeys.KEY_META.getValue());
            count = meta.getInt(Constants.TSJSONKeys.KEY_TOTAL_COUNT.getValue());
        } else {
            logger.info("JSON Object is null in findAll in TSSpecimenServiceImpl");
        }
        return count;
    }
    
    /**
     * Imports each given sample on its own: a failure in one is logged and recorded, and the loop
     * moves on. Only the checked exceptions caught below are handled per sample; an unchecked one,
     * such as the IllegalArgumentException from getSaveDirectory, leaves the loop and skips the
     * summary. If any sample was not registered, one ValidationException carries a summary message
     * plus one message per sample with failed VCF files. If all registered, the method returns
     * normally even when VCF failures were recorded.
     */
    @Override
    @Transactional(readOnly = false)
    public void initiateImport(TSSpecimens specimens) {
        
        TSLinkedAccount linkedAccount = specimens.getLinkedAccount();
        // Source tag passed to the helper for every sample of this import.
        String source = "IRUPLOADER";
        int specimensRegisteredCnt = 0;
        HashMap<String, String> specimenSaveDir = new HashMap<String, String>();
        StringBuffer failedSpecimens = new StringBuffer();
        HashMap<String, String> failedVCFInfo = new HashMap<String, String>();
        for (TSSpecimen specimen : specimens) {
            String originalSpecimenName = specimen.getName();
            // The model is renamed in place, so the caller's TSSpecimens see the timestamped name,
            // while the original is kept for the failure list; sample S1 becomes S1_ followed by
            // 17 digits in yyyyMMddHHmmssSSS form.
            String sampleNameWithTime = specimen.getName() + "_" + getTimeStamp();
            specimen.setName(sampleNameWithTime); // Rename the specimen with the specimen name appended with time.
            
            logger.warn("Process :" + specimen.getName());
            // The sample's path on the server, stored by setTSSpecimen from the listing reply
            // under the same key; it locates both the CHECKSUM file and the data files.
            String baseUrl = specimen.getSpecimenMetaData().get(Constants.TSJSONKeys.KEY_BASE_URL.getValue());
            try {
                // Must follow the rename: the folder is named after the timestamped name, so
                // repeated imports of one sample land in different folders.
                String saveDir = getSaveDirectory(specimen.getName());
                specimenSaveDir.put(specimen.getName(), saveDir);
                
                // Reloaded for each sample, with its ownership check, inside the try so that a
                // lookup failure fails only this sample.
                com.taldetec.ngs.mgc.entities.TSLinkedAccount entitytTsLinkedAccount = getRequestorsLinkedAccount(linkedAccount.getId());
                
                Map<String, String> fileNameChecksumsMap = getFilenamesAndChecksums(entitytTsLinkedAccount, baseUrl);
                // Data files are fetched relative to this prefix: account URL, base path, then
                // File.separator.
                String fileUrl = entitytTsLinkedAccount.getUrl().toString() + baseUrl + File.separator;
                
                // The helper reports whether the sample was registered; the Authorization value is
                // rebuilt from the stored encrypted password for each sample.
                boolean specimenRegistered = tsSpecimenServiceHelper.processSpecimen(specimen, linkedAccount, source, saveDir, fileNameChecksumsMap, fileUrl,
                        setApacheAuthentication(entitytTsLinkedAccount));
                if(specimenRegistered) {
                    specimensRegisteredCnt++;
                    // The helper's failed-VCF list is read right after this sample's call, and is
                    // recorded only for registered samples, keyed by the timestamped name.
                    if(tsSpecimenServiceHelper.failedVCFList().size()>0) {
                        failedVCFInfo.put(specimen.getName(), tsSpecimenServiceHelper.failedVCFList().toString());
                    }
                } else {
                    failedSpecimens.append(originalSpecimenName+",");
                }
            } catch (GRDatabaseException e) {
                // Every handler logs the code with the timestamped name, adds the original name to
                // the failure list and goes on with the next sample.
                logThis(e, EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), specimen.getName());
                failedSpecimens.append(originalSpecimenName+",");
                continue;
            } catch (GREntityNotFoundException e) {
                logThis(e, EConstant.GenericCodeExcpetion.GRENTITY_NOTFOUND.getValue(), specimen.getName());
                failedSpecimens.append(originalSpecimenName+",");
                continue;
            } catch (ProtocolException e) {
                // ProtocolException and MalformedURLException are IOException subclasses, so they
                // must be caught before the IOException handler to get their own codes.
                logThis(e, EConstant.TSSpecimenServiceErrorCodeException.UNSUPPORTEDPROTOCOL_EXCEPTION_ERROR_CODE.getValue(), specimen.getName());
                failedSpecimens.append(originalSpecimenName+",");
                continue;
            } catch (MalformedURLException e) {
                logThis(e, EConstant.TSSpecimenServiceErrorCodeException.MALFORMED_URL_EXCEPTION_ERROR_CODE.getValue(), specimen.getName());
                failedSpecimens.append(originalSpecimenName+",");
                continue;
            } catch (IOException e) {
                // The literal code 30012 is the same one getJsonResponseFromServer uses for I/O
                // failures.
                logThis(e, "30012", specimen.getName());
                failedSpecimens.append(originalSpecimenName+",");
                continue;
            }
        }
        // Counts every sample not registered, whether the helper returned false or an exception
        // was caught; each of those paths appended exactly one name to failedSpecimens, so this
        // count and that list agree.
        int specimensNotRegistered = specimens.size() - specimensRegisteredCnt;
        if(specimensNotRegistered > 0) {
            // Drops the trailing comma: "A,B," becomes "A,B".
            String failedSpecimenStr = failedSpecimens.length() > 0 ? failedSpecimens.substring(0, failedSpecimens.length()-1) : "";
            TSSpecimen tsSpecimenModel = new TSSpecimen();
            BeanPropertyBindingResult resultForSet = new BeanPropertyBindingResult(tsSpecimenModel, "TSSpecimen");
            // Wording for the message arguments. With 5 samples and 3 registered the arguments are
            // "3 specimens successfully" and "2 specimens". With none registered the first is "No
            // specimen". A single failure gives " specimen", with a leading space and no count.
            String spmnRegisteredMsg = (specimensRegisteredCnt == 0) ? "No specimen" : (specimensRegisteredCnt == 1) ? 
                    (specimensRegisteredCnt + " specimen successfully") : (specimensRegisteredCnt + " specimens successfully" );
            String spmnNotRegisteredMsg = (specimensNotRegistered == 1) ? " specimen" : (specimensNotRegistered + " specimens");
            
            String errCode = EConstant.TSSpecimenServiceErrorCodeException.REGISTER_SPECIMEN_EXCEPTION_ERROR_CODE.getValue();
            // Every message is rejected on the name field of an empty TSSpecimen, which serves
            // only as the binding target of the ValidationException.
            resultForSet.rejectValue("name", errCode, null, Util.getMessage(errCode,
                    new Object[]{spmnRegisteredMsg,spmnNotRegisteredMsg,failedSpecimenStr}, null));
            if(failedVCFInfo.size() > 0) {
                String errCodeVCF = EConstant.TSSpecimenServiceErrorCodeException.REGISTER_VCF_EXCEPTION_ERROR_CODE.getValue();
                // One extra message per sample, with that sample's failed-VCF list string and
                // timestamped name as arguments.
                for(String specimen : failedVCFInfo.keySet()) {
                    String failedVCF = failedVCFInfo.get(specimen);
                    resultForSet.rejectValue("name", errCodeVCF, null, Util.getMessage(errCodeVCF,
                            new Object[]{failedVCF.substring(0, failedVCF.length()),specimen}, null));
                }
            }
            throw new ValidationException(tsSpecimenModel, resultForSet);
        }
    }

    /** The linked account with this id; one that another user linked counts as not found. */
    private com.taldetec.ngs.mgc.entities.TSLinkedAccount getRequestorsLinkedAccount(String id)
            throws GRDatabaseException, GREntityNotFoundException {
        com.taldetec.ngs.mgc.entities.TSLinkedAccount entitytTsLinkedAccount = tsLinkedAccountDAO.getTSLinkedAccountById(id);
        // The DAO loads by id alone; comparing the requestor's id with the account's creator stops
        // one user from using another's account, and reporting it as not found gives the caller
        // the same result as a missing id.
        if (!Util.getRequestor().getId().equals(entitytTsLinkedAccount.getCreatedby())) {
            throw new GREntityNotFoundException("Linked account " + id + " does not belong to the requestor");
        }
        return entitytTsLinkedAccount;
    }

    /**
     * The HTTP Basic Authorization header of the account, sent with each of its own requests, so
     * that no credentials or cookies are shared by the whole JVM.
     */
    private String setApacheAuthentication(final com.taldetec.ngs.mgc.entities.TSLinkedAccount tsLinkedAccount) {
        // Example: user name "user" and password "pw" give "Basic dXNlcjpwdw==". The stored
        // password is decrypted only here and in composeUrl.
        final String decryptedPassword = EncryptDecryptUtil.decryptString(tsLinkedAccount.getPassword());
        return "Basic " + Base64.encodeBase64String((tsLinkedAccount.getUserName() + ":" + decryptedPassword)
                .getBytes(StandardCharsets.UTF_8));
    }
    
    /**
     * Logs the code, the sample name and the message text looked up for that code, together with
     * the stack trace.
     */
    private void logThis(Exception e, String errCode, String specimenName) {
        logger.error(String.format(" %s %s %s ", errCode, specimenName,
                Util.getMessage(errCode, null, null)), e);
    }
    
    /**
     * Looks up a specimen by name within the requestor's organization, passing the requestor's id;
     * DAO exceptions are logged and rethrown as error-code exceptions.
     */
    public Specimen getSampleByNameForOrganization(String sampleName) {
        Specimen specimen = null;
        try {
        	specimen = specimenDAO.getSpecimenByNameForOrganization(sampleName, Util.getRequestor().getId(), new boolean[]{false});
        } catch (GRDatabaseException e) {
            logger.error(e.getMessage(), e);
            throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
        } catch (GREntityNotFoundException e) {
            logger.error(e.getMessage(), e);
            throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRENTITY_NOTFOUND.getValue(), logger, e);
        }
        return specimen;
    }
    
    /**
     * Turns each element of the reply's objects array into a TSSpecimen built from its nested
     * sample object, keeping only those whose created date passes isInSearchCriteria. The date and
     * base URL are read before the filter, so every element needs them even if it is then dropped;
     * a missing key makes org.json throw JSONException. A null reply yields an empty list.
     */
    private List<TSSpecimen> setTSSpecimen(TSSpecimenSearchCriteria criteria, JSONObject responseJson) {
        List<TSSpecimen> tsSpecimensList = new ArrayList<TSSpecimen>();
        if (responseJson != null) {
            
            JSONArray objectsArray = responseJson.getJSONArray(Constants.TSJSONKeys.KEY_OBJECTS.getValue());
            
            for (int i = 0; i < objectsArray.length(); i++) {
                JSONObject sample = objectsArray.getJSONObject(i).getJSONObject(Constants.TSJSONKeys.KEY_SAMPLE.getValue());
                DateTime createdOnDate = parseDateTime(sample.getString(Constants.TSJSONKeys.KEY_CREATED_DATE.getValue()));
                String baseUrl = sample.getString(Constants.TSJSONKeys.KEY_BASE_URL.getValue());
                if (isInSearchCriteria(createdOnDate, criteria)) {
                    
                    TSSpecimen tsSpecimen = new TSSpecimen();
                    TSSpecimenMetaData tsSpecimenMetaData = new TSSpecimenMetaData();
                    
                    tsSpecimen.setName(sample.getString(Constants.TSJSONKeys.KEY_SAMPLE_NAME.getValue())); 
                    tsSpecimen.setId(sample.getString(Constants.TSJSONKeys.KEY_SAMPLE_ID.getValue()));
                    tsSpecimen.setCreatedOn(createdOnDate);
                    
                    // Metadata uses the same constants as the JSON keys, and initiateImport reads
                    // the base URL back by that key.
                    tsSpecimenMetaData.put(Constants.TSJSONKeys.KEY_SAMPLE_FILE.getValue(), sample.getString(Constants.TSJSONKeys.KEY_SAMPLE_FILE.getValue()));
                    tsSpecimenMetaData.put(Constants.TSJSONKeys.KEY_ASSAY_NAME.getValue(), sample.getString(Constants.TSJSONKeys.KEY_ASSAY_NAME.getValue()));
                    tsSpecimenMetaData.put(Constants.TSJSONKeys.KEY_BASE_URL.getValue(), baseUrl);
                    
                    tsSpecimen.setSpecimenMetaData(tsSpecimenMetaData);
                    
                    tsSpecimensList.add(tsSpecimen);
                }
            }
        } else {
            logger.error("Empty Response JSON from TS-DX Account");
        }
        return tsSpecimensList;
    }
    
    /**
     * Both interval ends count as inside, unlike Joda's Interval.contains, which excludes the end.
     * A sample created at exactly the interval's end passes through the isEqual check. With no
     * criteria or no interval, every sample passes.
     */
    private boolean isInSearchCriteria(DateTime createdOnDate, TSSpecimenSearchCriteria criteria) {
        
        if(criteria == null) {
            return true;
        }
        Interval createdOnInterval = criteria.getCreatedOnInterval();
        if(createdOnInterval == null) {
            return true;
        }
        DateTime startDateTime = createdOnInterval.getStart();
        DateTime endDateTime = createdOnInterval.getEnd();
        return ( ( createdOnDate.isAfter(startDateTime) && createdOnDate.isBefore(endDateTime) )
                || ( createdOnDate.isEqual(startDateTime) || createdOnDate.isEqual(endDateTime) ) );
    }    
    
    /**
     * Fetches one page of samples as JSON. Each call builds its own HttpClient with only a
     * connection timeout set and shuts its connection manager down in finally, so no connection is
     * shared between calls. BasicResponseHandler returns the body when the status is below 300 and
     * throws HttpResponseException otherwise. Every catch throws, directly or through a handler
     * that throws on each path, so reaching the end means a body was read; it must be a JSON
     * object or the JSONObject constructor throws.
     */
    private JSONObject getJsonResponseFromServer(com.taldetec.ngs.mgc.entities.TSLinkedAccount tsLinkedAccount, Pageable pageable, TSSpecimenSearchCriteria criteria) {
        
        URL url = composeUrl(tsLinkedAccount, pageable.getPageSize(), pageable.getOffset(), criteria);
        String response = null;
        HttpClient client = null;
        
        try {
            
            HttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, timeOutMilliSec);
            client = new DefaultHttpClient(httpParams);
            HttpGet httpMethod = new HttpGet(url.toString());
            
            ResponseHandler<String> handler = new BasicResponseHandler();
            
            response = client.execute(httpMethod, handler);
        } catch (HttpResponseException httpResponseException) {
            // HttpResponseException is a ClientProtocolException and the connect exceptions are
            // IOExceptions, so these specific catches must precede the general ones to keep their
            // own codes.
            handleHttpResponseException(httpResponseException);
        } catch (HttpHostConnectException httpHostConnectException) {
            handleHttpHostConnectException(httpHostConnectException);
        } catch (ConnectTimeoutException connectTimeoutException) {
            logger.error("Timeout ( > 30 seconds )  Exception " + connectTimeoutException.getMessage(), connectTimeoutException);
            throw Util.getErrorCodeException(EConstant.TSSpecimenServiceErrorCodeException.CONNECTTIMEOUT_EXCEPTION_ERROR_CODE.getValue(),
                    logger, connectTimeoutException);
        } catch (UnknownHostException unknownHostException) {
            logger.error("Unknown host Exception " + unknownHostException.getMessage(), unknownHostException);
            throw Util.getErrorCodeException(EConstant.TSSpecimenServiceErrorCodeException.UNKNOWNHOST_EXCEPTION_ERROR_CODE.getValue(),
                    logger, unknownHostException);
        }
          catch (SSLPeerUnverifiedException sslPeerUnverifiedException) {
            logger.error("Peer not authenticated exception wrt https usage in url  " + sslPeerUnverifiedException.getMessage(), sslPeerUnverifiedException);
              throw Util.getErrorCodeException(EConstant.TSSpecimenServiceErrorCodeException.SSLPEERUNVERIFIED_EXCEPTION_ERROR_CODE.getValue(),
                      logger, sslPeerUnverifiedException);
          }
        
        catch (ClientProtocolException clientProtocolException) {
            handleClientProtocolException(url, clientProtocolException);
        } catch (IllegalStateException illegalStateException) {
            // Unchecked, so it needs its own catch; it is reported with the malformed-URL code.
            logger.error("illegalStateException Exception " + illegalStateException.getMessage(), illegalStateException);
            throw Util.getErrorCodeException(EConstant.TSSpecimenServiceErrorCodeException.MALFORMED_URL_EXCEPTION_ERROR_CODE.getValue(),
                    logger, illegalStateException);
        } catch (IOException e) {
            logger.error("IO Exception " + e.getMessage(), e);
            throw Util.getErrorCodeException("30012", logger, e);
        } finally {
            if (client != null) {
                client.getConnectionManager().shutdown();
            }
        }
        // The URL carries the password in its query, so only the masked form is logged.
        logger.info("composeUrl in get jsonResponseFromServer :" + maskPassword(url));
        return new JSONObject(response);
    }
    
    /**
     * Picks the code from the URL's scheme. Any non-null URL not starting with "http:", such as an
     * https one, gets the unsupported-protocol code. A plain http URL, or a null one, gets the
     * general client-protocol code. Both branches throw.
     */
    private void handleClientProtocolException(URL url, ClientProtocolException clientProtocolException) {
        if(!(null == url) && !(url.toString().startsWith("http:"))) {
            logger.error("Client Protocol Exception " + clientProtocolException.getMessage(), clientProtocolException);
            throw Util.getErrorCodeException(EConstant.TSSpecimenServiceErrorCodeException.UNSUPPORTEDPROTOCOL_EXCEPTION_ERROR_CODE.getValue(),
                    logger, clientProtocolException);
        } else {
            logger.error("Client Protocol Exception " + clientProtocolException.getMessage(), clientProtocolException);
            throw Util.getErrorCodeException(EConstant.TSSpecimenServiceErrorCodeException.CLIENTPROTOCOL_EXCEPTION_ERROR_CODE.getValue(),
                    logger, clientProtocolException);
        }
    }
    
    private void handleHttpHostConnectException(HttpHostConnectException httpHostConnectException) {
        // The cause's message decides the code after trimming and lower-casing, so " Connection
        // refused " matches "connection refused"; a missing cause or message falls to the general
        // host-connect code.
        String msg = (httpHostConnectException.getCause() != null && httpHostConnectException.getCause().getMessage() != null) ?  httpHostConnectException.getCause().getMessage().trim().toLowerCase() : null;
        if (msg != null) {
            if (msg.equals("connection refused")) {
                logger.error("Http Response Exception " + httpHostConnectException.getMessage(), httpHostConnectException);
                throw Util.getErrorCodeException(EConstant.TSSpecimenServiceErrorCodeException.HTTP_HOSTCONNECT_REFUSED_EXCEPTION_ERROR_CODE.getValue(),
                        logger, httpHostConnectException);
            } else if (msg.equals("operation timed out")) {
                logger.error("Http Response Exception " + httpHostConnectException.getMessage(), httpHostConnectException);
                throw Util.getErrorCodeException(EConstant.TSSpecimenServiceErrorCodeException.HTTP_HOSTCONNECT_TIMEDOUT_EXCEPTION_ERROR_CODE.getValue(),
                        logger, httpHostConnectException);
            } else {
                logger.error("HttpHost Connect Exception Exception " + httpHostConnectException.getMessage(), httpHostConnectException);
                throw Util.getErrorCodeException(EConstant.TSSpecimenServiceErrorCodeException.HTTP_HOSTCONNECT_EXCEPTION_ERROR_CODE.getValue(),
                        logger, httpHostConnectException);
            }
        } else {
            logger.error("HttpHost Connect Exception Exception " + httpHostConnectException.getMessage(), httpHostConnectException);
            throw Util.getErrorCodeException(EConstant.TSSpecimenServiceErrorCodeException.HTTP_HOSTCONNECT_EXCEPTION_ERROR_CODE.getValue(),
                    logger, httpHostConnectException);
        }
    }
    
    private void handleHttpResponseException(HttpResponseException httpResponseException) {
        // Matches on the end of the message, which for BasicResponseHandler is the reply's reason
        // phrase. A 403 "Forbidden" gets the forbidden code and "Not Found" gets the not-found
        // code. Anything else, or a null message, gets the general code.
        String msg = (httpResponseException.getMessage() != null) ? httpResponseException.getMessage().trim().toLowerCase() : null;
        if (msg != null) {
            if (msg.endsWith("forbidden")) {
                logger.error("Http Response Exception "+ httpResponseException.getMessage(), httpResponseException);
                throw Util.getErrorCodeException(EConstant.TSSpecimenServiceErrorCodeException.HTTP_RESPONSE_FORBIDDEN_EXCEPTION_ERROR_CODE.getValue(),
                        logger, httpResponseException);
            } else if (msg.endsWith("not found")) {
                logger.error("Http Response Exception " + httpResponseException.getMessage(), httpResponseException);
                throw Util.getErrorCodeException(EConstant.TSSpecimenServiceErrorCodeException.HTTP_RESPONSE_NOTFOUND_EXCEPTION_ERROR_CODE.getValue(),
                        logger, httpResponseException);
            } else {
                logger.error("Http Response Exception "+ httpResponseException.getMessage(), httpResponseException);
                throw Util.getErrorCodeException(EConstant.TSSpecimenServiceErrorCodeException.HTTP_RESPONSE_EXCEPTION_ERROR_CODE.getValue(),
                        logger, httpResponseException);
            }
        } else {
            logger.error("Http Response Exception "+ httpResponseException.getMessage(), httpResponseException);
            throw Util.getErrorCodeException(EConstant.TSSpecimenServiceErrorCodeException.HTTP_RESPONSE_EXCEPTION_ERROR_CODE.getValue(),
                    logger, httpResponseException);
        }
    }
    
    /**
     * Builds the listing URL from the account URL, the samples API path, JSON format, limit and
     * offset from the page, a MM-dd-yyyy date range, and the user name and decrypted password as
     * query parameters. Example: page size 20 at offset 40 adds &limit=20&offset=40. A
     * MalformedURLException or UnsupportedEncodingException is only logged, and null is returned.
     */
    private URL composeUrl(com.taldetec.ngs.mgc.entities.TSLinkedAccount tsLinkedAccount, int pageSize, int offset,
            TSSpecimenSearchCriteria criteria) {
        URL url = null;
        
        try {
            // SimpleDateFormat is not thread-safe, so a new one is made on each call rather than
            // held in a field of this shared service.
            SimpleDateFormat serverDate = new SimpleDateFormat("MM-dd-yyyy");
            String endDate = serverDate.format(new Date());
            // Without an interval the range runs from this fixed start to today.
            String startDate = "01-01-2010";
            // the server filters by the created-on interval asked for, so that its total counts
            // only the samples of the page's search
            if (criteria != null && criteria.getCreatedOnInterval() != null) {
                startDate = serverDate.format(criteria.getCreatedOnInterval().getStart().toDate());
                endDate = serverDate.format(criteria.getCreatedOnInterval().getEnd().toDate());
            }
    
            // URLEncoder turns characters such as & and = into %26 and %3D, so a user name or
            // password holding them cannot split the query.
            url = new URL(new StringBuilder()
                    .append(tsLinkedAccount.getUrl().toString())
                    .append("/rundb/api/v1/ir/samples/?")
                    .append("format=json")
                    .append("&limit=").append(pageSize)
                    .append("&offset=").append(offset)
                    .append("&start_date=").append(startDate)
                    .append("&end_date=").append(endDate)
                    .append("&username=").append(URLEncoder.encode(tsLinkedAccount.getUserName(), "UTF-8"))
                    .append("&password=").append(URLEncoder.encode(EncryptDecryptUtil.decryptString(tsLinkedAccount.getPassword()), "UTF-8")).toString());
            logger.info("URL in Compose URL method :" + maskPassword(url));
        } catch (MalformedURLException | UnsupportedEncodingException e) {
            logger.error("Malformed URL of TS-DX linked Account");
        }
        return url;
    }
    
    // Hides the password query parameter so it never reaches the log.
    private String maskPassword(URL url) {
        // The pattern stops at the next & or the end, so "...&password=a%26b" is logged as
        // "...&password=****"; String.valueOf turns a null URL into "null" instead of throwing.
        return String.valueOf(url).replaceAll("password=[^&]*", "password=****");
    }
    
    
    /**
     * Input must be exactly yyyy-MM-dd; Joda throws IllegalArgumentException for any other form,
     * including one with a time part. The result is midnight in the default time zone, which is
     * what isInSearchCriteria compares.
     */
    private DateTime parseDateTime(String input) {
        String pattern = "yyyy-MM-dd";
        DateTime dateTime = DateTime.parse(input, DateTimeFormat.forPattern(pattern));
        return dateTime;
    }
    
    /**
     * Returns the folder for one sample, under a base of the requestor's organization group name,
     * the data and upload folders, a fresh timestamp and v1. The name check runs before
     * Util.saveDirectory. A name that normalizes outside the base, such as "../x" plus its
     * timestamp, or onto the base itself, throws IllegalArgumentException, which initiateImport
     * does not catch.
     */
    private String getSaveDirectory(String sampleName) throws GRDatabaseException, GREntityNotFoundException {

        // <projects root>/<requestor's organization>/data/IRU_Uploads/<timestamp>/v1
        String baseDir = Util.makeDirectoriesAndGetAbsolutePath(
            userDAO.getUserOrganization(userDAO.getUserById(Util.getRequestor().getId())).getGroupName(),
            Arrays.asList(Constants.IRFileFolderNames.DATA.getValue(), Constants.IRFileFolderNames.IRU_UPLOADS.getValue(),
            getTimeStamp(), "v1"), null);
        String dir = baseDir + File.separator + sampleName;
        Path basePath = new File(baseDir).toPath().normalize();
        Path dirPath = new File(dir).toPath().normalize();
        if (!dirPath.startsWith(basePath) || dirPath.equals(basePath)) {
            throw new IllegalArgumentException("Invalid specimen name: " + sampleName);
        }
        logger.error("created directory :" + dir);
        Util.saveDirectory(dir);
        return dir;
    }
    
    /**
     * Returns 17 characters in yyyyMMddHHmmssSSS form; two calls in the same millisecond return
     * the same string. getSaveDirectory calls it apart from the rename, so the folder stamp and
     * the name stamp can differ.
     */
    private String getTimeStamp() {
        SimpleDateFormat sd = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        Date today = new Date();
        return sd.format(today.getTime());
    }
    

    /**
     * Downloads the sample's CHECKSUM file with the account's Basic Authorization header and maps
     * each file name to its checksum. Each line must hold the checksum, two spaces, then the name,
     * as md5sum-style tools print. A line without two spaces makes checksum[1] throw
     * ArrayIndexOutOfBoundsException, and a repeated name keeps its last checksum. Connection and
     * read failures reach initiateImport as IOException.
     */
    private Map<String, String> getFilenamesAndChecksums( com.taldetec.ngs.mgc.entities.TSLinkedAccount tsLinkedAccount,
            String baseUrl) throws ProtocolException, MalformedURLException, IOException {
        Map<String, String> fileNameChecksumsMap = new HashMap<String, String>();

        URL url = new URL( tsLinkedAccount.getUrl().toString() + 
                    File.separator + baseUrl + 
                    File.separator + "CHECKSUM" );

        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        urlConnection.setRequestProperty("Authorization", setApacheAuthentication(tsLinkedAccount));
        urlConnection.setRequestMethod("GET");
        urlConnection.setDoInput(true);
        urlConnection.connect();
        BufferedInputStream in = null;

        StringBuilder builder = new StringBuilder();
        try {
            in = new BufferedInputStream(urlConnection.getInputStream());
            int b;
            while ((b = in.read()) != -1) {
                // Each byte becomes one char as read, so only single-byte text keeps its
                // characters.
                char c = (char) b;
                builder.append(c);
            }
        } finally {
            if (in != null) {
                in.close();
            }
            urlConnection.disconnect();
        }
        // split drops trailing empty strings, so a final newline adds no entry.
        String[] lines = builder.toString().split("\n");
        for( int i=0; i<lines.length; i++ ){
            String[] checksum = lines[i].split("  ");
            fileNameChecksumsMap.put(checksum[1],checksum[0]);
        }
        return fileNameChecksumsMap;
    }

}
