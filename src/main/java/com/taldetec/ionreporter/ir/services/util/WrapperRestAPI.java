/*
 * Reports analysis usage of subscription SKUs to the DHAP gateway and returns the order id from
 * its reply. The static block reads the gateway endpoint and login once, when the class loads.
 * NotifyUseOfSubscription checks the E1 and cloud flags and the user's linked account, then builds
 * a JSON body with constructNotifyE1Request, posts it with callE1NotifyUseOfSubscription and reads
 * the order id with getOrderId. If usage type "10" comes back with code 108 and the user is
 * credit-eligible, the SKUs named in the error message are resent as usage type "30". Any
 * remaining SKUs are resent separately, and this removes entries from the caller's list.
 */
package com.taldetec.ionreporter.ir.services.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.taldetec.comergent.service.ComergentUtil;
import com.taldetec.comergent.service.ServiceResponse;
import com.taldetec.comergent.service.WrapperRestApi;
import com.taldetec.comergent.service.response.modal.IrcSubscriptionDto;
import com.taldetec.comergent.service.response.modal.Subscription;
import com.taldetec.ionreporter.mgc.services.exceptions.ServiceException;
import com.taldetec.ngs.common.EConstant;
import com.taldetec.ngs.dataaccess.spring.api.LTCredentialDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserDAO;
import com.taldetec.ngs.mgc.entities.LTCredential;
import com.taldetec.ngs.mgc.entities.User;
import com.taldetec.ngs.mgc.util.EncryptDecryptUtil;
import com.taldetec.ngs.mgc.util.VersionConstant;
import com.taldetec.ngs.ver.entities.Analysis;
import com.taldetec.ngs.ver.entities.Container;
import com.pelrotra.iontorrent.ionreporter.payment.services.exceptions.PaymentAccountMissingException;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * WrapperRestAPI abstracts the creation of JSON input to the DHAP REST web services into wrapper APIs.
 */
@Component("verWrapperRestApi")
public class WrapperRestAPI
{
    /**
     * BASE_URL of the dhap web service gateway
     */

    private static String  BASE_URL                   = "";

    /**
     * DHAP web service gateway user name and password
     */
    private static String  DHAP_SERVICE_SUPERUSER     = "";
    /**
     * Sent as the password header on every notify call; like the user name, it falls back to a
     * default in the static block when the property is missing or empty.
     */
    private static String  DHAP_SERVICE_PASSWORD      = "";

    /**
     * Resolves the caller's user id to a User, whose organization id selects the LT credential and
     * whose email fills the iruser field.
     */
    @Autowired
    private UserDAO        userDAO;

    /**
     * Supplies the organization's LT credential: its user name goes into the iruserId and user
     * fields, and its decrypted password is used to authenticate before each request is built.
     */
    @Autowired
    private LTCredentialDAO  LTCredentiadaoObj;

    /**
     * Maps an analysis directory to its Analysis and Container; the container id is sent as
     * analysisName and the workflow as workFlowName.
     */
    @Autowired
    private AnalysisInfoUtil analysisInfoUtil;


    /**
     * Instance used for response checking and the credit-eligibility lookup; the static helpers of
     * the same class are called through the class name instead.
     */
    @Autowired
    private WrapperRestApi           WrapperRestApiObject;

    /**
     * Answers the three gating questions in NotifyUseOfSubscription: whether E1 is enabled,
     * whether this is a cloud deployment, and which credential is linked to the user.
     */
    @Autowired
    private ComergentUtil comergentUtil;



    /**
     * Declared above the static block because static initializers run in textual order, and the
     * block below logs through this field.
     */
    private static Logger logger                 = Logger.getLogger(WrapperRestAPI.class);
    
    static {
    	// The file path is the manager root plus server/comergent_service.properties; the values
    	// are read once per class load and shared by all instances.
    	Properties properties = VersionConstant.fetchConfig(VersionConstant.IONREPORTERMANAGERROOT_MGC_VERSION_PATH+File.separator+"server"+File.separator+"comergent_service.properties");
     BASE_URL = properties.getProperty("DHAP.service.endpoint.url");
        // A missing endpoint leaves BASE_URL empty, so the notify URL becomes only the path part.
        if (BASE_URL == null) {
            BASE_URL = "";
        }
         DHAP_SERVICE_SUPERUSER = properties.getProperty("DHAP_SERVICE_SUPERUSER");
        // Both a missing and an empty user name fall back to "IR".
        if (DHAP_SERVICE_SUPERUSER == null || DHAP_SERVICE_SUPERUSER.isEmpty()) {
            logger.info("DHAP_user is null or empty, setting default from Constants class");
           DHAP_SERVICE_SUPERUSER = "IR";
         }
        DHAP_SERVICE_PASSWORD = properties.getProperty("DHAP_SERVICE_PASSWORD");
         // Same fallback rule as the user name: null or empty takes the built-in default.
         if (DHAP_SERVICE_PASSWORD == null || DHAP_SERVICE_PASSWORD.isEmpty()) {
             logger.info("DHAP_password is null or empty, setting default from Constants class");
             DHAP_SERVICE_PASSWORD = "<DHAP_SERVICE_PASSWORD>";
         }
    	
    }


    /**
     * 
     * Removes the error case SKUs from the original SKU list.
     * 
     * @param originalSKUList
     *            , errorSKUList Both Parameters cannot be Null
     * 
     * @return Update the Valid SKUs in OriginalSKUList
     * 
     */

    private static String jsonEscape(Object value)
    {
        // Gson serializes the text as a quoted, escaped JSON string, and the outer quotes are cut
        // off so callers can place it inside their own quotes. For example a"b becomes "a\"b" and
        // then a\"b. A null value becomes the text null, so it is sent as the string "null".
        String quoted = new JsonPrimitive(String.valueOf(value)).toString();
        return quoted.substring(1, quoted.length() - 1);
    }

    /**
     * Produces a complete JSON value for splicing unquoted into the body; a null value becomes the
     * JSON null literal.
     */
    private static String jsonLiteral(String value)
    {
        if (null == value)
        {
            return "null";
        }
        try
        {
            // Text that parses to a primitive or null is emitted as parsed, so the usage type "10"
            // is sent as the number 10.
            JsonElement element = new JsonParser().parse(value);
            if (element.isJsonPrimitive() || element.isJsonNull())
            {
                return element.toString();
            }
        }
        catch (JsonParseException e)
        {
            logger.debug("Value is not a JSON literal, sending it as a string");
        }
        // Anything else, such as object or array text or text that fails to parse, is sent as a
        // quoted, escaped JSON string.
        return new JsonPrimitive(value).toString();
    }

    /**
     * Mutates originalSKUList in place, and List.remove(Object) drops only the first match per
     * error entry. For example, [A, A, B] minus [A] leaves [A, B].
     */
    private void getValidSkus(List<String> originalSKUList, List<String> errorSKUList)
    {

        Iterator<String> iterator = errorSKUList.iterator();
        while (iterator.hasNext())
        {
            originalSKUList.remove(iterator.next());

        }

    }

    /**
     * 
     * Construct notify request as per usage type.
     * 
     * @param analysisDir
     *            cannot be null
     * @param sampleName
     *            , qty count and skus list cannot be null
     * @param paymentNumber
     *            , promoCode, usageType can be null
     * 
     * @return notify service request
     * 
     * @throws Exception
     */
    private String constructNotifyE1Request(String analysisDir, String sampleName, String paymentNumber, String promoCode, List<Integer> qty,
                                            List<String> skus, String userid, String usageType) throws Exception
    {
        // Input validation for inputs like analysisDir, sampleName, skuQty and skuList
        if (null == analysisDir || null == sampleName || null == qty || null == skus || analysisDir.isEmpty() || sampleName.isEmpty())
        {
            // All four inputs are checked before any lookup or authentication. Only the two
            // strings are checked for emptiness, so empty lists pass here.
            logger.error("Mandatory input to method NotifyUseOfSubscription (analysisDir/sampleName/qty/skus) can not be null/empty");

            throw new ServiceException(
                                       "Mandatory input to method NotifyUseOfSubscription (analysisDir/sampleName/qty/skus) can not be null/empty! ");
        }

        // qty and skus are paired by position in the loop below, so their lengths must agree.
        if (qty.size() != skus.size())
        {
            throw new ServiceException("NotifyUseOfSubscription number qty and sku should match !");
        }

        // The user's organization determines which LT credential is used. Authentication happens
        // here, before the analysis is read or the body is built.
        User user = userDAO.getUserById(userid);
        LTCredential ltCredentialObj = LTCredentiadaoObj.getLTCredentialForOrganization(user.getOrganizationId());
        WrapperRestApi.authenticateLtCredentials(ltCredentialObj.getLtUserName(), EncryptDecryptUtil.decryptString(ltCredentialObj.getLtPassword()));

        // The container id, not the directory, is what the request sends as analysisName.
        Analysis analysis = analysisInfoUtil.getAnalysisByFilePath(analysisDir);
        Container container = analysisInfoUtil.getAnalysisContainer(analysis.getId());
        // The body is assembled by hand; every quoted value goes through jsonEscape so quotes or
        // backslashes in the data cannot break the JSON.
        StringBuilder input = new StringBuilder();
        input.append("{ \"customData\" : { ");
        input.append("\"analysisName\" : \"");
        input.append(jsonEscape(container.getId()));
        input.append("\"");

        input.append(",");
        input.append("\"irorganizationId\" : \"");
        input.append(jsonEscape(user.getOrganizationId()));
        input.append("\"");

        input.append(",");
        input.append("\"iruserId\" : \"");
        input.append(jsonEscape(ltCredentialObj.getLtUserName()));
        input.append("\"");

        input.append(",");
        input.append("\"sampleName\" : \"");
        input.append(jsonEscape(sampleName));
        input.append("\"");

        input.append(",");
        input.append("\"workFlowName\" : \"");
        input.append(jsonEscape(analysis.getWorkflow()));
        // Closes the customData object; the fields that follow belong to the top-level object.
        input.append("\"},");

        input.append("\"iruser\" : \"");
        input.append(jsonEscape(user.getEmailId()));
        input.append("\"");


        input.append(",");
        input.append("\"paymentNumber\" : \"");
        // paymentNumber and promoCode may be null and are then sent as the string "null", not as
        // JSON null.
        input.append(jsonEscape(paymentNumber));
        input.append("\"");

        input.append(",");
        input.append("\"promoCode\" : \"");
        input.append(jsonEscape(promoCode));
        input.append("\"");

        input.append(",");
        input.append("\"qty\" : \"");
        // qty is always the string "1". Quantities are expressed by repeating each SKU in the
        // array instead.
        input.append("1");
        input.append("\"");

        input.append(",");
        input.append("\"sku\" : [");
        // each sku is repeated as many times as its quantity
        Iterator<Integer> qtyIterator = qty.iterator();
        Iterator<String> skuIterator = skus.iterator();

        // skuIterator is advanced in step with qtyIterator, which is valid because the sizes were
        // checked equal above.
        while (qtyIterator.hasNext())
        {
            int localSKUqty = qtyIterator.next();
            String localSku = skuIterator.next();
            // Each SKU is written once per unit of its quantity. For qty [2, 1] and skus [A, B]
            // the array becomes "A","A","B".
            for (int i = 0; i < localSKUqty; i++)
            {
                input.append("\"");
                input.append(jsonEscape(localSku));

                input.append("\"");

                input.append(",");
            }
        }
        // Removes the comma left after the last SKU before the array is closed.
        input.deleteCharAt(input.length() - 1);
        input.append("]");

        input.append(",");
        input.append("\"usageType\" : ");
        // Unlike the other fields, usageType is not wrapped in quotes here; jsonLiteral decides
        // its quoting.
        input.append(jsonLiteral(usageType));

        input.append(",");

        input.append("\"user\" : \"");
        input.append(jsonEscape(ltCredentialObj.getLtUserName()));
        // The same LT user name appears as both customData.iruserId and the top-level user field;
        // this closes the outer object.
        input.append("\"}");


        return input.toString();
    }

    /**
     * Posts the given JSON input to the DHAP notifyUseOfSubscription REST service.
     * 
     * @param input
     *            : JSON request body
     * 
     * @return the service response
     * 
     * @throws Exception
     */
    private ClientResponse callE1NotifyUseOfSubscription(String input) throws Exception
    {
        // Posts the body as JSON with the gateway user and password in headers. The raw response
        // is returned without checking its status; NotifyUseOfSubscription inspects it.
        Client client = WrapperRestApi.getClient();
        WebResource webResource = client.resource(BASE_URL + "/dhap/api/rest/system/appmanager/subscription/notifyUseOfSubscription");
        ClientResponse response = webResource.type("application/json").header("username",DHAP_SERVICE_SUPERUSER)
                                             .header("password", DHAP_SERVICE_PASSWORD)
                                             .post(ClientResponse.class, input);
        return response;
    }

    /**
     * @param resultJSONString
     * @throws Exception
     */
    private String getOrderId(String resultJSONString) throws Exception 
    {
        
    	// Only a JSON array is accepted; any other top-level value reaches the exception at the
    	// end.
    	boolean isJSONArray=(new JsonParser()).parse(resultJSONString).isJsonArray();
        if (isJSONArray)
        {
             JsonArray jsonArray = null;
            jsonArray = (new JsonParser()).parse(resultJSONString).getAsJsonArray();
            if (null != jsonArray)
            {
             // Only the first element is used: every branch inside returns once it holds a
             // non-null object. A non-object element makes getAsJsonObject throw.
             for (JsonElement jsonElement: jsonArray)
                {
                    JsonObject object = jsonElement.getAsJsonObject();
                    if (null != object)
                    {
                        String erpOrderId="";
                        
                        if(null!=object.get("erpOrderId"))
                        {
                            // toString keeps the JSON quotes, which the substring below strips.
                            // For example, {"erpOrderId":"123"} gives "\"123\"" and then 123. A
                            // JSON null value yields the text null and falls through to
                            // ebizOrderNumber.
                            erpOrderId=object.get("erpOrderId").toString();
                        }
                         if(!erpOrderId.isEmpty() && !"null".equalsIgnoreCase(erpOrderId))
                        {
                            return erpOrderId.substring(1, erpOrderId.length() - 1);
                        }
                        else if(null!=object.get("ebizOrderNumber"))
                        {
                            String ebizOrderNumber=object.get("ebizOrderNumber").toString();
                            return ebizOrderNumber.substring(1, ebizOrderNumber.length() - 1);
                        }
                        else 
                            return null;
                    }
                }
            }
            // An empty array yields null.
            return null;
        }
        logger.error("Bad input : Input to method getOrderId is not as expected");
        throw new Exception("Bad input : Input to method getOrderId is not as expected");
    }

    /**
     * API to call DHAP web service for usage of subscription service. Exceptions raised during the call are translated into an error code
     * exception.
     * 
     * @param analysisDir
     *            : Required
     * @param sampleName
     *            : Required
     * @param paymentNumber
     *            : Required
     * @param promoCode
     *            : Optional, can be null
     * @param qty
     *            : Required
     * @param skus
     *            : Required, size should match qty
     * @param userid
     *            : Id of the customer
     * @param usageType
     *            : Required
     * 
     * @throws ServiceException
     */
    @Transactional(readOnly = false, propagation = Propagation.REQUIRED)
    public String NotifyUseOfSubscription(String analysisDir, String sampleName, String paymentNumber, String promoCode, List<Integer> qty, List<String> skus,
                                          String userid, String usageType) throws Exception
    {
        String input;
        // With E1 disabled the method only logs a warning and returns null; non-cloud deployments
        // also return null without contacting the gateway.
        boolean isE1Enabled = comergentUtil.isE1Enabled();

        if (isE1Enabled)
        {
            if (comergentUtil.isCloudDeployment())

            {
                // A missing linked credential throws PaymentAccountMissingException outside the
                // try block, so it is not wrapped into the error-code exception.
                LTCredential ltCredential = comergentUtil.isE1AccountLinked(userid);
                if (null != ltCredential)
                {
                    try
                    {

                        // The request is built even when there are no SKUs, so input validation
                        // and LT authentication still run. It is only sent when the SKU list is
                        // non-empty.
                        boolean needNotify = false;
                        // notify only when there are skus

                        if (skus.size() > 0)
                        {
                            needNotify = true;
                        }
                        // call input construction methods
                        input = constructNotifyE1Request(analysisDir, sampleName, paymentNumber, promoCode, qty, skus, userid, usageType);

                        if (needNotify)
                        {
                            logger.info("Notify webservice Input is : " + input);
                            // call web serice
                            ClientResponse response = callE1NotifyUseOfSubscription(input);
                            // The body is read before the status check because it is used either
                            // for parsing or as the message of the exception thrown for other
                            // statuses.
                            String e1ServiceResponse = response.getEntity(String.class);
                            int HTTP_Response = response.getStatus();

                            
                            // Both 200 and 404 bodies are parsed as service responses. Any other
                            // status throws with the body as the message, and the catch below
                            // converts it.
                            if (HTTP_Response == 200 || HTTP_Response == 404)
                            {
                                List<ServiceResponse> responseInfoList=WrapperRestApi.getServiceResponse(e1ServiceResponse);
                                // The scan for code 108 runs only when the usage type is "10",
                                // ignoring case. The break leaves localResponse at that 108 entry,
                                // whose message lists the failed SKUs.
                                boolean callServiceAgain=false; // Boolean Variable for to check case when there is error code 108 and has any error case SKUss
                                
                                Iterator<ServiceResponse> iterator=responseInfoList.iterator();
                                ServiceResponse localResponse=null;
                                 while(iterator.hasNext())
                                 {
                                     localResponse=iterator.next();
                                     int responseCode=localResponse.getResponsecode();
                                     if(usageType.equalsIgnoreCase("10"))
                                     {
                                         
                                        if(responseCode==Integer.valueOf("108"))
                                         {
                                             logger.info("Calling  notify service again condition true");
                                             callServiceAgain=true;
                                             break;
                                         }
                                     }
                            
                                 }
                                if(callServiceAgain) 
                                {
                                    // Eligibility is checked for the full original SKU list. If
                                    // the user is not eligible, control falls through to the
                                    // normal response check and order-id path.
                                    boolean creditEligiblity=getCreditEligiblity(skus,userid);
                                 if(creditEligiblity && null!=localResponse)
                                 {
                                     String[] errorSkus=null;
                                     List<String> errorSkusList=new ArrayList<String>();
                                    List<Integer> qtyList=new ArrayList<Integer>();
                                     // call notify service again with the error case skus
                                     //To Extract error skus from the string , we need to parse the string inside two square brackets "[]" 
                                     String userMessage=localResponse.getResponseMessage();
                                     logger.info("usermessage:"+userMessage);
                                     // The failed SKUs are the text between the first "[" and the
                                     // first "]" of the message. For example, "... [S1, S2]" gives
                                     // "S1, S2", which splits into S1 and S2 after trimming. A
                                     // message without brackets makes substring throw, and the
                                     // catch turns that into the error-code exception.
                                     String parseString=userMessage.substring(userMessage.indexOf("[")+1,userMessage.indexOf("]"));
                                    
                                     logger.info("parseString :"+parseString);
                                     if(parseString.contains(","))
                                    {
                                         errorSkus=parseString.split(",");
                                    }
                                     // if there are more than one error case skus then there will be comma (",") in the inputstring between error case SKUS
                                    if(null!=errorSkus)
                                    {
                                        for(int i=0;i<errorSkus.length;i++)
                                        {
                                            errorSkusList.add(errorSkus[i].trim());
                                            qtyList.add(1);
                                        }
                                        
                                    }
                                    else
                                    {
                                        // A single SKU with no comma is added as extracted,
                                        // without trimming.
                                        errorSkusList.add(parseString); 
                                        qtyList.add(1);
                                        
                                    }
                                    logger.info("errorSkusList :"+errorSkusList);
                                   
                                                                                 
                                     // input construction with error case skus
                                     String newInputStringErrorCase=constructNotifyE1Request(analysisDir, sampleName, paymentNumber, promoCode, qtyList, errorSkusList, 
                                             userid, "30");
                                     logger.info("Error case SKUS :Calling  notify service again with input"+newInputStringErrorCase);
                                     ClientResponse responseNewErrorSku = callE1NotifyUseOfSubscription(newInputStringErrorCase);
                                        String newResponseErrorCase = responseNewErrorSku.getEntity(String.class);
                                        logger.info("newResponseErrorCase :"+newResponseErrorCase);
                                        
                                        //Check cases from ,where there are some skus which have valid subscriptions and some have error case skus
                                        boolean validSKUcase=false; // boolean variable to decide that some skus have valid sku or invalid sku and they need to get their order id
                                        ClientResponse responseNewValidSku=null;
                                        String newResponseValidCase=null;
                                        //If there are skus other than error case skus then we then need to check skus list size should be greater than error case skus list.
                                        
                                        if(skus.size()>errorSkusList.size())
                                        {
                                            validSKUcase=true;
                                         getValidSkus(skus , errorSkusList); // this method call will remove error case skus from the <skus> list
                                            qtyList=null;
                                             qtyList=new ArrayList<Integer>();
                                             
                                                 for(int i=0;i<skus.size();i++)
                                                 {
                                                     qtyList.add(1);
                                                 }
                                      
                                             String newInputStringValidSkuCase = constructNotifyE1Request(
                                                    analysisDir, sampleName, paymentNumber,
                                                    promoCode, qtyList, skus, userid,
                                                    usageType);
                                            logger.info("Valid SKUS :Calling  notify service  with input"+newInputStringValidSkuCase);
                                            responseNewValidSku = callE1NotifyUseOfSubscription(newInputStringValidSkuCase);
                                            newResponseValidCase = responseNewValidSku.getEntity(String.class);
                                        }
                                        // Only 200 replies from the two follow-up calls are passed
                                        // to checkWebServiceResponse; other statuses are not
                                        // checked here.
                                        if (responseNewErrorSku.getStatus() == 200) {
                                            List<ServiceResponse> responseInfoListNew=WrapperRestApi.getServiceResponse(newResponseErrorCase);
                                            WrapperRestApiObject.checkWebServiceResponse(responseInfoListNew , "NotifyUseOfSubscription");
                                        }
                                        if (null!=responseNewValidSku && responseNewValidSku.getStatus() == 200) {
                                            List<ServiceResponse> responseInfoListNew=WrapperRestApi.getServiceResponse(newResponseValidCase);
                                            WrapperRestApiObject.checkWebServiceResponse(responseInfoListNew , "NotifyUseOfSubscription");

                                        } 
                                       
                                        // Both branches return the order id parsed from the
                                        // error-SKU reply. The valid-SKU reply is only checked,
                                        // not used for the returned id.
                                        if(validSKUcase)
                                        {
                                            logger.info("Returned from case where some sku had valid subscription and some invalid subscription");
                                            return getOrderId(newResponseErrorCase);
                                        }
                                        else
                                        {
                                            logger.info("Returned from case :Zero subsciption error occured for all input SKU");
                                            return getOrderId(newResponseErrorCase);
                                        }
                                        
                                 }
                                }
                                // Normal path, with no 108 retry: the first response list is
                                // checked, then the order id is taken from the first reply.
                                WrapperRestApiObject.checkWebServiceResponse(responseInfoList , "NotifyUseOfSubscription");
                                
                                logger.info("Returning from notify method normal flow");
                                return getOrderId(e1ServiceResponse);
                            } 
                            // Exception scenario for http status other than 200 and 404
                            else
                                {
                                 
                                 throw new Exception(e1ServiceResponse);
                                }
                        }
                        else
                        {
                            // With no SKUs nothing is sent, and the string form of the OK status
                            // is returned instead of an order id.
                            return ClientResponse.Status.OK.toString();
                        }

                    }

                    catch (Exception e)
                    {
                        // Every exception raised inside the try, including ServiceException from
                        // request construction and the non-200/404 case, is logged and rethrown as
                        // the E1_WEBSERVICE_FATAL_ERROR error-code exception.
                        logger.error(e, e);
                        throw com.taldetec.ionreporter.services.util.Util.getErrorCodeException(EConstant.GenericCodeExcpetion.E1_WEBSERVICE_FATAL_ERROR.getValue(), logger, e);

                    }
                }
                else
                {
                    throw new PaymentAccountMissingException();
                }

            }
            else
            {
                return null;

            }

        }
        logger.warn("Communication to comergent is disabled");
        return null;

    }

    /**
     * This function returns the boolean value that if the a particular skus is eligible to processed into the order list or not
     * 
     * @param skusOfInsufficientQuantity
     * @param userid
     * @return
     */
    public boolean getCreditEligiblity(List<String> skusOfInsufficientQuantity, String userid)
    {
        // The result stays false for an empty list (no remote call is made) and when the proxy
        // returns no DTO; otherwise it is the DTO's eligibility flag.
        boolean creditEligiblity=false;
        if (skusOfInsufficientQuantity.size() > 0)
        {
            Subscription subscription = WrapperRestApiObject.getPriceAndCreditEligibilityProxy(skusOfInsufficientQuantity, userid);
            IrcSubscriptionDto ircSubscriptionDto = subscription.getDto();
            if (null != ircSubscriptionDto)
            {
                 creditEligiblity = ircSubscriptionDto.isEligible();
            }
        }
        return creditEligiblity;
    }

}
