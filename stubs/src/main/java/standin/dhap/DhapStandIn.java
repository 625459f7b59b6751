/*
 * Stand-in for the DHAP commerce and billing server (its REST gateway under /dhap/api/rest, called
 * by WrapperRestApi and WrapperRestAPI) and for its SOAP user authentication service (called by
 * UserAuthenticationClient): a plain stand-in written from those callers. It answers unpaid: no
 * storage quota, no subscriptions, no credit, no funds; it opens no accounts and signs in no one,
 * since it cannot check an account.
 */
package standin.dhap;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.Properties;
import java.util.Set;

import org.apache.log4j.Logger;

import standin.StandInServer;

/**
 * Answers the billing calls as for an account that has paid for nothing. Every call but the
 * health check must carry the gateway user and password of the settings (DHAP_SERVICE_SUPERUSER,
 * DHAP_SERVICE_PASSWORD of comergent_service.properties) in the headers "username" and
 * "password". Replies are JSON with a numeric "responseCode" (100 is success) and a
 * "responseMessage", or a "userMessage" when the request fails.
 */
public class DhapStandIn implements HttpHandler {

	private static final Logger logger = Logger.getLogger(DhapStandIn.class);

	static final String REST = "/dhap/api/rest";

	static final int SUCCESS = 100;
	/** Usage would exceed the quota. */
	static final int USAGE_EXCEEDS_QUOTA = 2101;
	/** Usage would go below zero. */
	static final int USAGE_BELOW_ZERO = 113;
	/** No subscription left for a SKU. */
	static final int ZERO_SUBSCRIPTION = 108;

	private final String gatewayUser;

	private final String gatewayPassword;

	private final String authenticationPath;

	private final UserAuthenticationHandler userAuthentication;

	DhapStandIn(Properties settings) throws IOException {
		gatewayUser = settings.getProperty("DHAP_SERVICE_SUPERUSER");
		gatewayPassword = settings.getProperty("DHAP_SERVICE_PASSWORD");
		String authenticationUrl = settings.getProperty("user.authentication.service.url");
		authenticationPath = authenticationUrl == null ? null : new URL(authenticationUrl).getPath();
		userAuthentication = new UserAuthenticationHandler(settings);
	}

	/**
	 * Starts the stand-in on localhost at the port, with the settings of
	 * comergent_service.properties.
	 */
	public static StandInServer start(int port, Properties settings) throws IOException {
		return StandInServer.start("Billing server stand-in", port, new DhapStandIn(settings));
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			if (path.equals(authenticationPath)) {
				userAuthentication.handle(exchange);
				return;
			}
			if (!"POST".equals(exchange.getRequestMethod())) {
				reply(exchange, 405, failure(405, "Only POST is served"));
				return;
			}
			if (path.equals(REST + "/public/health")) {
				JsonObject health = new JsonObject();
				health.addProperty("status", "UP");
				reply(exchange, 200, health);
				return;
			}
			if (!isGatewayUser(exchange)) {
				reply(exchange, 401, failure(401, "The gateway user name or password is not correct"));
				return;
			}
			JsonObject request;
			try {
				JsonElement body = new JsonParser().parse(new String(StandInServer.readBody(exchange), StandardCharsets.UTF_8));
				request = body.isJsonObject() ? body.getAsJsonObject() : null;
			} catch (JsonParseException e) {
				request = null;
			}
			if (request == null) {
				reply(exchange, 400, failure(400, "The request body is not a JSON object"));
				return;
			}
			answer(exchange, path, request);
		} catch (RuntimeException e) {
			logger.error("Billing stand-in failed on " + exchange.getRequestURI(), e);
			reply(exchange, 500, failure(500, String.valueOf(e.getMessage())));
		}
	}

	private void answer(HttpExchange exchange, String path, JsonObject request) throws IOException {
		String service = path.startsWith(REST + "/system/") ? path.substring((REST + "/system/").length()) : "";
		if (service.equals("datamanager/dataUsage/orgDataUsageAndQuotaByUser")) {
			// nothing bought, so nothing stored
			JsonObject reply = success("Data usage and quota of " + text(request, "user"));
			reply.addProperty("usage", 0L);
			reply.addProperty("quota", 0L);
			reply(exchange, 200, reply);
		} else if (service.equals("datamanager/dataUsage/updateOrgDataUsage")) {
			updateUsage(exchange, request);
		} else if (service.equals("datamanager/dataUsage/createOrganizationAndFreeStorageQuota")) {
			reply(exchange, 403, failure(403, "No organization can be opened for " + text(request, "user")
					+ ": the account cannot be checked"));
		} else if (service.equals("appmanager/subscription/availableSubscriptionCount")) {
			JsonObject reply = success("Available subscriptions");
			reply.add("productDetails", noProducts(request));
			reply(exchange, 200, reply);
		} else if (service.equals("appmanager/subscription/priceAndCreditAvailabilityProxy")) {
			reply(exchange, 200, noCredit(request));
		} else if (service.equals("appmanager/subscription/availableSubscriptionCountPriceAndCreditAvailability")) {
			JsonObject reply = noCredit(request);
			reply.add("productDetails", noProducts(request));
			reply(exchange, 200, reply);
		} else if (service.equals("appmanager/subscription/notifyUseOfSubscription")) {
			JsonArray reply = new JsonArray();
			JsonObject entry = failure(ZERO_SUBSCRIPTION, "No subscription and no credit for SKUs " + skus(request, "sku"));
			entry.add("erpOrderId", JsonNull.INSTANCE);
			entry.add("ebizOrderNumber", JsonNull.INSTANCE);
			reply.add(entry);
			reply(exchange, 200, reply);
		} else {
			reply(exchange, 404, failure(404, "No such service: " + path));
		}
	}

	/** Usage stays at zero within a quota of zero: any increase exceeds it, any decrease goes below zero. */
	private void updateUsage(HttpExchange exchange, JsonObject request) throws IOException {
		long size;
		try {
			size = Long.parseLong(text(request, "size").trim());
		} catch (NumberFormatException e) {
			reply(exchange, 400, failure(400, "The size is not a number of bytes: " + text(request, "size")));
			return;
		}
		if (size > 0) {
			reply(exchange, 409, failure(USAGE_EXCEEDS_QUOTA, "Storage quota exceeded: " + size
					+ " bytes more than the quota of 0 bytes allows"));
		} else if (size < 0) {
			reply(exchange, 409, failure(USAGE_BELOW_ZERO, "Storage usage cannot go below 0 bytes"));
		} else {
			reply(exchange, 200, success("Storage usage unchanged"));
		}
	}

	private boolean isGatewayUser(HttpExchange exchange) {
		String user = exchange.getRequestHeaders().getFirst("username");
		String password = exchange.getRequestHeaders().getFirst("password");
		return gatewayUser != null && gatewayPassword != null && gatewayUser.equals(user)
				&& gatewayPassword.equals(password);
	}

	/** Each SKU asked for, with no subscription left and no price. */
	private static JsonArray noProducts(JsonObject request) {
		JsonArray products = new JsonArray();
		for (String sku : skus(request, "skus")) {
			JsonObject product = new JsonObject();
			product.addProperty("sku", sku);
			product.addProperty("availableQuantity", 0L);
			products.add(product);
		}
		return products;
	}

	/** Not eligible to buy on credit. */
	private static JsonObject noCredit(JsonObject request) {
		JsonObject reply = success("Price and credit availability");
		reply.add("messageId", JsonNull.INSTANCE);
		JsonObject eligibility = new JsonObject();
		eligibility.addProperty("eligibilityFlag", "N");
		eligibility.add("productDetails", noProducts(request));
		reply.add("ircSubscriptionDto", eligibility);
		return reply;
	}

	private static Set<String> skus(JsonObject request, String key) {
		Set<String> skus = new LinkedHashSet<String>();
		JsonElement element = request.get(key);
		if (element != null && element.isJsonArray()) {
			for (JsonElement sku : element.getAsJsonArray()) {
				skus.add(sku.getAsString());
			}
		} else if (element != null && element.isJsonPrimitive()) {
			skus.add(element.getAsString());
		}
		return skus;
	}

	private static String text(JsonObject request, String key) {
		JsonElement element = request.get(key);
		return element == null || element.isJsonNull() ? "" : element.getAsString();
	}

	private static JsonObject success(String message) {
		JsonObject reply = new JsonObject();
		reply.addProperty("responseCode", SUCCESS);
		reply.addProperty("responseMessage", message);
		return reply;
	}

	private static JsonObject failure(int code, String message) {
		JsonObject reply = new JsonObject();
		reply.addProperty("responseCode", code);
		reply.addProperty("userMessage", message);
		return reply;
	}

	private static void reply(HttpExchange exchange, int status, JsonElement body) throws IOException {
		StandInServer.send(exchange, status, "application/json", body.toString());
	}
}
