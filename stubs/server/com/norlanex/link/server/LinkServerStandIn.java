/*
 * Stand-in for the Link server, the SDK's backend (not available here): an okhttp3 mockwebserver
 * Dispatcher that answers every path of AuthAPI, RegistrationAPI and PurchaseAPI from memory.
 */
package com.norlanex.link.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

public class LinkServerStandIn extends Dispatcher {

	private static LinkServerStandIn running;

	/**
	 * The stand-in of this process, started on first use: the SDK keeps the base URL it first reads.
	 */
	public static synchronized LinkServerStandIn start() throws IOException {
		if (running == null) {
			MockWebServer server = new MockWebServer();
			LinkServerStandIn standIn = new LinkServerStandIn();
			server.setDispatcher(standIn);
			server.start();
			standIn.url = server.url("/").toString();
			running = standIn;
		}
		return running;
	}

	private static class Account {
		String email;
		String code;
		int birthYear;
		int birthMonth;
		int points;
	}

	private String url;
	private final Random random = new Random();
	private final Map<String, Account> accounts = new HashMap<>();
	private final Map<String, String> exportTokens = new HashMap<>();
	private final Set<String> usedExportTokens = new HashSet<>();
	/** The identifier requests of the orders, by link order id. */
	public final Map<String, JsonObject> orders = new HashMap<>();
	/** While true, no request gets a reply. */
	public volatile boolean down;
	public volatile boolean purchaseAvailable = true;

	public String url() {
		return url;
	}

	@Override
	public synchronized MockResponse dispatch(RecordedRequest request) {
		if (down) {
			return new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START);
		}
		HttpUrl requestUrl = request.getRequestUrl();
		String route = request.getMethod() + " " + requestUrl.encodedPath();
		String text = request.getBody().readUtf8();
		JsonObject body = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
		String token = requestUrl.queryParameter("link_auth_token");
		if (token == null && body.has("link_auth_token") && !body.get("link_auth_token").isJsonNull()) {
			token = body.get("link_auth_token").getAsString();
		}
		switch (route) {
			case "POST /auth/accounts":
				token = UUID.randomUUID().toString();
				accounts.put(token, new Account());
				return reply(200, "link_auth_token", token);
			case "POST /auth/restore_tokens/consume":
				String restoreToken = requestUrl.queryParameter("link_restore_token");
				if (usedExportTokens.contains(restoreToken)) {
					return error(400, "auth/auth_action_token_already_used");
				}
				String owner = exportTokens.remove(restoreToken);
				if (owner == null) {
					return error(404, "not_found");
				}
				usedExportTokens.add(restoreToken);
				return reply(200, "link_auth_token", owner);
			case "POST /auth/registration/restore":
				for (Map.Entry<String, Account> entry : accounts.entrySet()) {
					Account registered = entry.getValue();
					if (registered.email != null && registered.email.equals(string(body, "email"))
							&& registered.code.equals(string(body, "code"))) {
						return reply(200, "link_auth_token", entry.getKey());
					}
				}
				return error(400, "auth/authentication_failed");
			case "GET /purchase/status":
				JsonObject status = new JsonObject();
				status.addProperty("available", purchaseAvailable);
				return reply(200, status);
		}
		Account account = token == null ? null : accounts.get(token);
		if (account == null) {
			return error(404, "link_user_not_found");
		}
		switch (route) {
			case "DELETE /auth/accounts/delete":
				accounts.remove(token);
				return reply(200, new JsonObject());
			case "POST /auth/export_tokens":
				String exportToken = UUID.randomUUID().toString();
				exportTokens.put(exportToken, token);
				return reply(200, "link_export_token", exportToken);
			case "GET /auth/registration":
				return account.email == null ? error(404, "not_found") : registration(account);
			case "POST /auth/registration":
				String email = string(body, "email");
				if (!email.contains("@")) {
					return error(400, "auth/invalid_email_format");
				}
				if (account.email != null) {
					return error(409, "auth/already_code_generated");
				}
				for (Account other : accounts.values()) {
					if (email.equals(other.email)) {
						return error(400, "auth/email_already_used");
					}
				}
				account.email = email;
				account.code = code();
				return registration(account);
			case "POST /auth/registration/regenerate":
				if (account.email == null) {
					return error(404, "not_found");
				}
				account.code = code();
				return registration(account);
			case "POST /auth/registration/delete":
				if (account.email == null) {
					return error(404, "not_found");
				}
				account.email = null;
				account.code = null;
				return reply(200, new JsonObject());
			case "POST /purchase/ages":
				account.birthYear = body.get("birth_year").getAsInt();
				account.birthMonth = body.get("birth_month").getAsInt();
				return age(account);
			case "GET /purchase/ages/child":
				return account.birthYear == 0 ? error(404, "not_found") : age(account);
			case "GET /purchase/ages/birth_date":
				if (account.birthYear == 0) {
					return error(404, "not_found");
				}
				JsonObject birthDate = new JsonObject();
				birthDate.addProperty("birth_year", account.birthYear);
				birthDate.addProperty("birth_month", account.birthMonth);
				return reply(200, birthDate);
			case "POST /purchase/orders/identifier":
				String orderId = UUID.randomUUID().toString();
				orders.put(orderId, body);
				return reply(200, "link_order_id", orderId);
			case "POST /purchase/orders":
				if (!purchaseAvailable) {
					return error(400, "purchase/disabled");
				}
				account.points += 100;
				JsonObject delivered = new JsonObject();
				delivered.addProperty("result", "ok");
				delivered.addProperty("world_name", string(body, "world_name"));
				delivered.addProperty("game_info", string(body, "game_info"));
				delivered.add("purchased", points(100));
				delivered.add("balance", points(account.points));
				return reply(200, delivered);
			default:
				return error(404, "not_found");
		}
	}

	private static String string(JsonObject body, String name) {
		return body.has(name) && !body.get(name).isJsonNull() ? body.get(name).getAsString() : "";
	}

	private String code() {
		return String.format("%08d", random.nextInt(100_000_000));
	}

	private static JsonObject points(int points) {
		JsonObject object = new JsonObject();
		object.addProperty("points", points);
		return object;
	}

	private static MockResponse registration(Account account) {
		JsonObject registration = new JsonObject();
		registration.addProperty("email", account.email);
		registration.addProperty("code", account.code);
		return reply(200, registration);
	}

	/**
	 * 13 years old or more by year and month of birth: "available".
	 */
	private static MockResponse age(Account account) {
		LocalDate today = LocalDate.now();
		int months = (today.getYear() - account.birthYear) * 12 + today.getMonthValue() - account.birthMonth;
		return reply(200, "result", months >= 13 * 12 ? "available" : "unavailable_child_without_parent");
	}

	private static MockResponse error(int code, String errorContent) {
		return reply(code, "error_content", errorContent);
	}

	private static MockResponse reply(int code, String name, String value) {
		JsonObject object = new JsonObject();
		object.addProperty(name, value);
		return reply(code, object);
	}

	private static MockResponse reply(int code, JsonObject object) {
		return new MockResponse().setResponseCode(code)
				.setHeader("Content-Type", "application/json")
				.setBody(object.toString());
	}
}
