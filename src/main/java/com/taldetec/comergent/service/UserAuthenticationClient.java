/*
 * Checks a user's login against a SOAP web service over HTTP and turns the reply into a
 * UserAuthReponse. callUserAuthenticateService reads the endpoint URL from the static properties.
 * callService then builds the envelope with getSOAPMessage, posts it, reads the whole reply into
 * memory and parses it. checkForFault throws ServiceFaultException when the reply body holds a
 * SOAP fault; otherwise authenticatedUser pulls the header values and user key out through the
 * recursive getRequiredElement search. Every service name, namespace, header value and
 * service-account credential comes from the one shared Properties object loaded when the class
 * initialises.
 */
package com.taldetec.comergent.service;

import com.taldetec.comergent.service.exception.ServiceFaultException;
import com.taldetec.comergent.service.response.modal.UserAuthReponse;
import com.taldetec.ngs.mgc.util.VersionConstant;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Properties;

import javax.xml.namespace.QName;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPBodyElement;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFault;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;

import org.apache.log4j.Logger;

public class UserAuthenticationClient {

	private static final Logger LOGGER = Logger.getLogger(UserAuthenticationClient.class);
	
	private static final String REQUEST_NAMSPACE_PREFIX = "web";
	
    /**
     * Loaded once at class initialisation from comergent_service.properties in the server folder
     * under the configured root; every call reads its user.authentication.service.* keys from it.
     */
    private static Properties comergentServiceProperties = VersionConstant.fetchConfig(VersionConstant.IONREPORTERMANAGERROOT_MGC_VERSION_PATH + File.separator + "server" + File.separator + "comergent_service.properties");

	/**
	 * An exception from building the URL or from the HTTP exchange is printed and the method
	 * returns null. A fault reply instead escapes as the unchecked ServiceFaultException, and
	 * parse errors escape as SOAPException.
	 */
	public UserAuthReponse callUserAuthenticateService(String ltUserName, String ltPassword , String messageId) throws SOAPException{
		
		UserAuthReponse userAuthReponse = null;
		SOAPMessage resMsg = null;
		try {
			URL url = new URL(comergentServiceProperties.getProperty("user.authentication.service.url"));
			resMsg = callService(url , ltUserName , ltPassword , messageId);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if(null!=resMsg) {
			// The fault check has to run first, because a fault body carries none of the elements
			// authenticatedUser looks up.
			checkForFault(resMsg);
			userAuthReponse = authenticatedUser(resMsg);
		}
		return userAuthReponse;
		
	}
	
	/**
	 * Serialises the request to a string, sends it as the body with SOAP headers, and parses the
	 * full reply into a new SOAPMessage.
	 */
	private SOAPMessage callService(URL url,String ltUserName, String ltPassword , String messageId) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
	
		SOAPMessage requestMessage = getSOAPMessage(ltUserName,ltPassword,messageId);
		 // prepare request
		
		ByteArrayOutputStream bos  = new ByteArrayOutputStream();
		requestMessage.writeTo(bos);
		String soapMessage = new String(bos.toByteArray());
		bos.close();
		
		connection.setRequestProperty("Content-Length", String.valueOf(soapMessage.length()));
		connection.setRequestProperty("Content-Type", "text/xml");
		connection.setRequestProperty("Connection", "Close");
		connection.setRequestProperty("SOAPAction", comergentServiceProperties.getProperty("user.authentication.service.soapaction"));
        
		// Output must be enabled before getOutputStream is called; with it set, HttpURLConnection
		// sends the request as a POST.
		connection.setDoOutput(true);
		try {
		PrintWriter pw = new PrintWriter(connection.getOutputStream());
		pw.write(soapMessage);
		pw.flush();
		pw.close();
		
        // connect and fire
		connection.connect();
		// On an HTTP error status getInputStream throws IOException, so control jumps to the
		// finally block and the exception reaches the caller; convertFileToByteArray closes the
		// input stream itself.
		String response = new String(convertFileToByteArray(connection.getInputStream()));
		LOGGER.info(response);

		// The reply is kept as a string so it can be logged first and then re-read from memory for
		// parsing.
		InputStream inputStream = new ByteArrayInputStream(response.getBytes());
		// parse response message
		SOAPMessage resMsg = MessageFactory.newInstance().createMessage(null, inputStream);;
		
		connection.disconnect();
		inputStream.close();
		
		return resMsg;
		} finally {
			// Runs on both success and failure, closing any error stream the server sent and
			// releasing the connection.
			InputStream errorStream = connection.getErrorStream();
			if (errorStream != null) {
				errorStream.close();
			}
			connection.disconnect();
		}
	}
	
	/**
	 * Builds a body element with three groups. MessageHeader holds the configured type, the
	 * version and the caller's messageId. RemoteUser holds the service account's login and
	 * authenticator from the properties. UserContact holds the user's own login and password.
	 */
	private SOAPMessage getSOAPMessage( String ltUserName, String ltPassword , String messageId) throws Exception {

		MessageFactory messageFactory = MessageFactory.newInstance();
		SOAPMessage requestMessage = messageFactory.createMessage();

		SOAPPart soapPart = requestMessage.getSOAPPart();
		// SOAP Envelope
		SOAPEnvelope envelope = soapPart.getEnvelope();
		// Binds the "web" prefix on the envelope to the configured namespace, so each child
		// element added with that prefix is qualified by it.
		envelope.addNamespaceDeclaration(REQUEST_NAMSPACE_PREFIX, comergentServiceProperties.getProperty("user.authentication.service.namespace"));
		envelope.setEncodingStyle("http://schemas.xmlsoap.org/soap/encoding/");
		// SOAP Body
		SOAPBody body = envelope.getBody();
		SOAPBodyElement bodyElement = body.addBodyElement(new QName(comergentServiceProperties.getProperty("user.authentication.service.namespace"),comergentServiceProperties.getProperty("user.authentication.service.name"), REQUEST_NAMSPACE_PREFIX));
		
		SOAPElement eleHeader = bodyElement.addChildElement("MessageHeader", REQUEST_NAMSPACE_PREFIX);
		eleHeader.addChildElement("MessageType", REQUEST_NAMSPACE_PREFIX).addTextNode(comergentServiceProperties.getProperty("user.authentication.service.messageType"));
		eleHeader.addChildElement("MessageVersion", REQUEST_NAMSPACE_PREFIX).addTextNode(comergentServiceProperties.getProperty("user.authentication.service.messageVersion"));
		eleHeader.addChildElement("MessageID", REQUEST_NAMSPACE_PREFIX).addTextNode(messageId);
		
		SOAPElement eleRemUser = bodyElement.addChildElement("RemoteUser", REQUEST_NAMSPACE_PREFIX);
		eleRemUser.addChildElement("UserLogin", REQUEST_NAMSPACE_PREFIX).addTextNode(comergentServiceProperties.getProperty("user.authentication.service.remote.userLogin"));
		eleRemUser.addChildElement("UserAuthenticator", REQUEST_NAMSPACE_PREFIX).addTextNode(comergentServiceProperties.getProperty("user.authentication.service.remote.uerPassword"));
		
		SOAPElement eleUsrContact = bodyElement.addChildElement("UserContact", REQUEST_NAMSPACE_PREFIX);
		eleUsrContact.addChildElement("UserLogin",REQUEST_NAMSPACE_PREFIX).addTextNode(ltUserName);
		eleUsrContact.addChildElement("UserPassword",REQUEST_NAMSPACE_PREFIX).addTextNode(ltPassword);

		// Commits the built tree so that writeTo in callService serialises the complete message.
		requestMessage.saveChanges();
		return requestMessage;
	}
	
	/**
	 * Copies the stream into memory in chunks of up to 1024 bytes until read returns -1; for
	 * example, 2500 bytes could arrive as reads of 1024, 1024 and 452. The stream is closed
	 * afterwards, so callers cannot reuse it.
	 */
	public byte[] convertFileToByteArray(InputStream fis) throws IOException
    {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];

        int readNum;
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
	 * Expects a fault to carry a faultstring element and a detail containing a tns:exceptionTrace
	 * element; their text, along with the fault code, is logged and then thrown.
	 */
	private void checkForFault(SOAPMessage resMsg) throws SOAPException {
		SOAPFault spFault = resMsg.getSOAPBody().getFault();
		if (null != spFault) {
			
			String faultCode = resMsg.getSOAPBody().getFault().getFaultCode();
			String faultString = resMsg.getSOAPBody().getFault().getElementsByTagName("faultstring").item(0).getTextContent();
			String exception = resMsg.getSOAPBody().getFault().getDetail().getElementsByTagName("tns:exceptionTrace").item(0).getTextContent();
			
			LOGGER.error("Fault Code : "+faultCode);
			LOGGER.error("Fault String : "+faultString);
			LOGGER.error("Exception String : "+exception);
			
			throw new ServiceFaultException(faultCode, faultString, exception);
		}
	}
	
	/**
	 * The reply must hold ResponseHeader with its three status children, and UserContact with
	 * UserKey; each is found by name anywhere below its parent.
	 */
	private UserAuthReponse authenticatedUser(SOAPMessage resMsg) throws SOAPException {
		UserAuthReponse userAuthReponse = new UserAuthReponse();
		SOAPBody body = resMsg.getSOAPBody();
		
		SOAPElement respElement = getRequiredElement(body.getChildElements(), "ResponseHeader");
		// Searching only under ResponseHeader keeps a same-named element elsewhere in the body
		// from being picked up.
		SOAPElement respStatusCode = getRequiredElement(respElement.getChildElements(), "ResponseStatusCode");
		SOAPElement respStatusMsg = getRequiredElement(respElement.getChildElements(), "ResponseStatusMessage");
		SOAPElement respInsResptoId = getRequiredElement(respElement.getChildElements(), "InResponseToID");
		
		SOAPElement userCont = getRequiredElement(body.getChildElements(), "UserContact");
		SOAPElement userContUserKey = getRequiredElement(userCont.getChildElements(), "UserKey");
		
		String statusCode = respStatusCode.getTextContent();
		String statusMsg = respStatusMsg.getTextContent();
		String insResptoId = respInsResptoId.getTextContent();
		String userKey = userContUserKey.getTextContent();
		
		LOGGER.info("Status Code : "+statusCode);
		LOGGER.info("Status Message : "+statusMsg);
		LOGGER.info("In Response To Id : "+insResptoId);
		LOGGER.info("User Key : "+userKey);
		
		userAuthReponse.setInresponseToId(insResptoId);
		userAuthReponse.setStatusCode(statusCode);
		userAuthReponse.setStatusMessage(statusMsg);
		// The key is stored only for status "200" in any case; a status such as "401" leaves it
		// unset while the code and message are still copied.
		if (statusCode.equalsIgnoreCase("200")) {
			userAuthReponse.setUserKey(userKey);
		}
		
		return userAuthReponse;
	}
	
	/**
	 * A depth-first, pre-order search that returns the first element whose node name equals
	 * reqEleName, ignoring case, or null if none does or the iterator is null. Node names include
	 * any prefix, so "tns:UserKey" would not match "UserKey". Non-element nodes such as text are
	 * skipped.
	 */
	private SOAPElement getRequiredElement(Iterator elements, String reqEleName) {

		SOAPElement reqEle = null;
		if (null != elements) {

			while (elements.hasNext()) {

				Object elem = elements.next();
				if (elem instanceof SOAPElement) {

					SOAPElement ele = (SOAPElement) elem;
					if (ele.getNodeName().equalsIgnoreCase(reqEleName)) {

						reqEle = ele;
						break;
					} else {
						
						// A sibling is examined only when this element's whole subtree held no
						// match, which keeps the first match in document order.
						reqEle = getRequiredElement(ele.getChildElements(), reqEleName);
						if (null != reqEle) {
							break;
						}
					}
				}
			}
		}
		return reqEle;
	}
	
	/**
	 * Runs one sample authentication and logs the returned object.
	 */
	public static void main(String[] args) {
		 
		 UserAuthenticationClient uaC = new UserAuthenticationClient();
		 try {
			 
			LOGGER.info(uaC.callUserAuthenticateService("TEST1234", "TEST0017@company.example", "1234567890"));
			
		} catch (SOAPException e) {
			
			e.printStackTrace();
		}
	 }
}
