// Stands in for the app's REST server: accounts (login, logout, register, register-noauth, resend-pwd) under api/v1/user/.
package standin.server;

import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import standin.server.StandInServer.HttpError;
import standin.server.StandInServer.Reply;
import standin.server.StandInServer.Req;

class AccountApi {

	private final Store store;

	AccountApi(Store store) {
		this.store = store;
	}

	Reply handle(Req req) {
		if (req.seg.length != 2 || !"POST".equals(req.method)) {
			throw StandInServer.notAllowed(req);
		}
		String action = req.seg[1];
		if ("login".equals(action)) {
			return login(req.json());
		}
		if ("logout".equals(action)) {
			return Reply.ok(new JsonObject());
		}
		if ("register-noauth".equals(action)) {
			return registerNoAuth(req.json());
		}
		if ("register".equals(action)) {
			return register(req.json());
		}
		if ("resend-pwd".equals(action)) {
			return resendPassword(req.json());
		}
		throw new HttpError(404, "No such resource: " + req.path);
	}

	/** 201, the user in the body, and apikey, user_id and customer_id in the Location. */
	private Reply login(JsonObject body) {
		JsonObject user = store.userByName(Store.str(body, "username"));
		String password = Store.str(body, "password");
		if (user == null || password == null || !password.equals(Store.str(user, "password"))) {
			throw new HttpError(401, "Wrong user name or password");
		}
		String location = userUri(user) + "?apikey=" + Store.str(user, "apikey") + "&user_id=" + Store.toInt(user.get("id"));
		int customer = Store.toInt(user.get("customer_id"));
		if (customer != 0) {
			location += "&customer_id=" + customer;
		}
		return Reply.created(Store.userView(user), location);
	}

	/** A new anonymous user; its generated credentials travel in the Location. */
	private Reply registerNoAuth(JsonObject body) {
		JsonObject user = store.newUser("anon" + store.token(10), null, store.token(12), Store.NOAUTH_USER);
		keepClient(user, body);
		String location = userUri(user) + "?username=" + Store.str(user, "username") + "&password=" + Store.str(user, "password");
		return Reply.created(Store.userView(user), location);
	}

	/** A new user named by its email; 400 when the name or the email is taken. */
	private Reply register(JsonObject body) {
		String email = Store.str(body, "email");
		String username = Store.str(body, "username");
		if (username == null || username.trim().length() == 0) {
			username = email;
		}
		String password = Store.str(body, "password");
		if (username == null || username.trim().length() == 0 || password == null || password.length() == 0) {
			throw new HttpError(422, "username (or email) and password are needed");
		}
		if (store.userByName(username) != null || store.userByName(email) != null) {
			throw new HttpError(400, "The user " + username + " is already registered");
		}
		JsonObject user = store.newUser(username.trim(), email == null ? username.trim() : email.trim(), password, Store.USER);
		for (String key : new String[] { "first_name", "last_name", "phone" }) {
			if (Store.str(body, key) != null) {
				user.addProperty(key, Store.str(body, key));
			}
		}
		keepClient(user, body);
		String location = userUri(user) + "?username=" + encode(Store.str(user, "username")) + "&user_id=" + Store.toInt(user.get("id"));
		return Reply.created(Store.userView(user), location);
	}

	/** Mails the user (found by email or user name) the password, which stays as it is. */
	private Reply resendPassword(JsonObject body) {
		String name = Store.str(body, "email");
		JsonObject user = store.userByName(name != null ? name : Store.str(body, "username"));
		if (user == null || Store.toInt(user.get("user_type")) == Store.NOAUTH_USER) {
			throw new HttpError(404, "No registered user " + name);
		}
		String to = Store.str(user, "email") != null ? Store.str(user, "email") : Store.str(user, "username");
		store.outbox.add("To: " + to + "\nYour password is: " + Store.str(user, "password"));
		return Reply.ok(new JsonObject());
	}

	private static void keepClient(JsonObject user, JsonObject body) {
		if (body.has("client_type")) {
			user.add("client_type", body.get("client_type"));
		}
		if (body.has("client_version")) {
			user.add("client_version", body.get("client_version"));
		}
	}

	private String userUri(JsonObject user) {
		return store.url("api/v1/user/" + encode(Store.str(user, "username")) + "/");
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
