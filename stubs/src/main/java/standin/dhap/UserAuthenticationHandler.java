/*
 * Part of the stand-in for the DHAP commerce and billing server: its SOAP user authentication
 * service, written from its caller UserAuthenticationClient. It cannot check a user's account, so
 * it signs in no one.
 */
package standin.dhap;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import standin.StandInServer;

/**
 * Takes the SOAP 1.1 request the client posts: a body element holding MessageHeader (MessageID),
 * RemoteUser (UserLogin, UserAuthenticator: the calling service, checked against
 * user.authentication.service.remote.userLogin and .uerPassword of the settings) and UserContact
 * (the user's UserLogin and UserPassword). A caller that is not the configured service gets a SOAP
 * fault. Otherwise the reply's ResponseHeader carries ResponseStatusCode 401 (only 200 signs a
 * user in), a ResponseStatusMessage and InResponseToID (the request's MessageID), and its
 * UserContact an empty UserKey.
 */
class UserAuthenticationHandler {

	private static final Logger logger = Logger.getLogger(UserAuthenticationHandler.class);

	private static final String ENVELOPE_NAMESPACE = "http://schemas.xmlsoap.org/soap/envelope/";

	private final String namespace;

	private final String serviceName;

	private final String remoteUser;

	private final String remotePassword;

	UserAuthenticationHandler(Properties settings) {
		namespace = settings.getProperty("user.authentication.service.namespace", "");
		serviceName = settings.getProperty("user.authentication.service.name", "AuthenticateUser");
		remoteUser = settings.getProperty("user.authentication.service.remote.userLogin");
		remotePassword = settings.getProperty("user.authentication.service.remote.uerPassword");
	}

	void handle(HttpExchange exchange) throws IOException {
		if (!"POST".equals(exchange.getRequestMethod())) {
			fault(exchange, "Client", "Only POST is served");
			return;
		}
		Document request;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			request = factory.newDocumentBuilder().parse(new ByteArrayInputStream(StandInServer.readBody(exchange)));
		} catch (Exception e) {
			fault(exchange, "Client", "The request is not a SOAP message: " + e.getMessage());
			return;
		}
		Element remote = first(request.getDocumentElement(), "RemoteUser");
		String caller = remote == null ? null : text(first(remote, "UserLogin"));
		String callerPassword = remote == null ? null : text(first(remote, "UserAuthenticator"));
		if (remoteUser == null || remotePassword == null || !remoteUser.equals(caller)
				|| !remotePassword.equals(callerPassword)) {
			fault(exchange, "Client", "The calling service " + caller + " is not accepted");
			return;
		}
		Element contact = first(request.getDocumentElement(), "UserContact");
		String user = contact == null ? null : text(first(contact, "UserLogin"));
		String messageId = text(first(request.getDocumentElement(), "MessageID"));
		logger.info("Refusing to sign in " + user + ": the account cannot be checked");

		StringBuilder body = new StringBuilder();
		body.append("<web:").append(serviceName).append("Response>");
		body.append("<ResponseHeader>");
		body.append("<ResponseStatusCode>401</ResponseStatusCode>");
		body.append("<ResponseStatusMessage>").append(escape("The user " + user + " cannot be signed in"))
				.append("</ResponseStatusMessage>");
		body.append("<InResponseToID>").append(escape(messageId)).append("</InResponseToID>");
		body.append("</ResponseHeader>");
		body.append("<UserContact><UserKey></UserKey></UserContact>");
		body.append("</web:").append(serviceName).append("Response>");
		StandInServer.send(exchange, 200, "text/xml", envelope(body.toString()));
	}

	private void fault(HttpExchange exchange, String code, String message) throws IOException {
		String body = "<soapenv:Fault><faultcode>soapenv:" + code + "</faultcode><faultstring>" + escape(message)
				+ "</faultstring><detail><tns:exceptionTrace xmlns:tns=\"" + escape(namespace) + "\">"
				+ escape(message) + "</tns:exceptionTrace></detail></soapenv:Fault>";
		StandInServer.send(exchange, 500, "text/xml", envelope(body));
	}

	private String envelope(String body) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + "<soapenv:Envelope xmlns:soapenv=\""
				+ ENVELOPE_NAMESPACE + "\" xmlns:web=\"" + escape(namespace) + "\"><soapenv:Body>" + body
				+ "</soapenv:Body></soapenv:Envelope>";
	}

	/** The first element under the given one with the local name, at any depth. */
	private static Element first(Element under, String localName) {
		NodeList found = under.getElementsByTagNameNS("*", localName);
		return found.getLength() == 0 ? null : (Element) found.item(0);
	}

	private static String text(Element element) {
		return element == null ? null : element.getTextContent().trim();
	}

	private static String escape(String text) {
		if (text == null) {
			return "";
		}
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
