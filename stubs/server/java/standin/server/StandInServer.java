// Stands in for the app's REST server (Tastypie style, under api/v1/) on the loopback interface, for runs and tests of the app.
package standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * HTTP plumbing and routing; the resources live in AccountApi, TreasureApi, VoteApi and
 * PurchaseApi, all working on one Store.
 */
public class StandInServer implements HttpHandler {

	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	private final HttpServer http;
	private final ExecutorService executor;
	private final Store store;
	private final AccountApi accounts;
	private final TreasureApi treasures;
	private final VoteApi votes;
	private final PurchaseApi purchases;

	private StandInServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		store = new Store("http://127.0.0.1:" + http.getAddress().getPort() + "/");
		accounts = new AccountApi(store);
		treasures = new TreasureApi(store);
		votes = new VoteApi(store);
		purchases = new PurchaseApi(store);
		executor = Executors.newCachedThreadPool();
		http.setExecutor(executor);
		http.createContext("/", this);
		http.start();
	}

	/** Starts a server with a fresh store from the seed, bound to 127.0.0.1:port. */
	public static StandInServer start(int port) {
		try {
			return new StandInServer(port);
		} catch (IOException e) {
			throw new IllegalStateException("Cannot start the stand-in server on port " + port, e);
		}
	}

	public void stop() {
		http.stop(0);
		executor.shutdownNow();
	}

	public static void main(String[] args) {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8000;
		start(port);
		System.out.println("Stand-in server on http://127.0.0.1:" + port + "/");
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Reply reply;
		try {
			Req req = new Req(exchange);
			synchronized (store) {
				req.caller = store.caller(exchange.getRequestHeaders().getFirst("Authorization"));
				reply = route(req);
			}
		} catch (HttpError e) {
			reply = Reply.error(e.status, e.getMessage());
		} catch (RuntimeException e) {
			e.printStackTrace();
			reply = Reply.error(500, String.valueOf(e));
		}
		if (reply.location != null) {
			exchange.getResponseHeaders().set("Location", reply.location);
		}
		exchange.getResponseHeaders().set("Content-Type", reply.type);
		exchange.sendResponseHeaders(reply.status, reply.body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(reply.body);
		out.close();
	}

	private Reply route(Req req) {
		if (req.path.startsWith("/media/") && "GET".equals(req.method)) {
			return treasures.media(req);
		}
		if (!req.path.startsWith("/api/v1/") || req.seg.length == 0) {
			throw new HttpError(404, "No such resource: " + req.path);
		}
		String resource = req.seg[0];
		if ("user".equals(resource)) {
			return accounts.handle(req);
		}
		if ("treasure".equals(resource) && req.seg.length > 2) {
			return votes.handle(req);
		}
		if ("purchase".equals(resource) || "loyaltycard".equals(resource) || "notification".equals(resource)) {
			return purchases.handle(req);
		}
		return treasures.handle(req);
	}

	/** An error answer: the status and a message, sent as {"error": message}. */
	static class HttpError extends RuntimeException {
		final int status;

		HttpError(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	static HttpError notAllowed(Req req) {
		return new HttpError(405, req.method + " is not allowed on " + req.path);
	}

	/** The caller named by the Authorization header; 401 when there is none. */
	static JsonObject requireCaller(Req req) {
		if (req.caller == null) {
			throw new HttpError(401, "This call needs an Authorization: ApiKey <user_id>:<apikey> header");
		}
		return req.caller;
	}

	static class Reply {
		int status;
		byte[] body;
		String type = "application/json; charset=utf-8";
		String location;

		static Reply json(int status, JsonElement json) {
			Reply r = new Reply();
			r.status = status;
			r.body = GSON.toJson(json).getBytes(StandardCharsets.UTF_8);
			return r;
		}

		static Reply ok(JsonElement json) {
			return json(200, json);
		}

		/** 201 with the Location of the new object, given by its path under the server. */
		static Reply created(JsonElement json, String location) {
			Reply r = json(201, json);
			r.location = location;
			return r;
		}

		static Reply error(int status, String message) {
			JsonObject o = new JsonObject();
			o.addProperty("error", message);
			return json(status, o);
		}

		/** A Tastypie list envelope over one page of the items (limit 0 or absent: all of them). */
		static Reply list(Req req, List<JsonObject> items) {
			int offset = Math.max(0, req.intParam("offset", 0)), limit = Math.max(0, req.intParam("limit", 0));
			// The meta here has no next or previous keys, which Tastypie's paginator always adds,
			// as page links or null.
			JsonObject meta = new JsonObject();
			meta.addProperty("limit", limit);
			meta.addProperty("offset", offset);
			meta.addProperty("total_count", items.size());
			JsonArray objects = new JsonArray();
			for (int i = offset; i < items.size() && (limit == 0 || i < offset + limit); i++) {
				objects.add(items.get(i));
			}
			JsonObject envelope = new JsonObject();
			envelope.add("meta", meta);
			envelope.add("objects", objects);
			return ok(envelope);
		}
	}

	/** One request: method, path, its segments after /api/v1/, query parameters, body and caller. */
	static class Req {
		final String method;
		final String path;
		final String[] seg;
		final Map<String, List<String>> query = new LinkedHashMap<String, List<String>>();
		final byte[] body;
		final String contentType;
		JsonObject caller;
		private JsonObject json;

		Req(HttpExchange exchange) throws IOException {
			method = exchange.getRequestMethod();
			path = exchange.getRequestURI().getRawPath();
			String rest = path.startsWith("/api/v1/") ? path.substring(8) : "";
			List<String> parts = new ArrayList<String>();
			for (String s : rest.split("/")) {
				if (s.length() > 0) {
					parts.add(s);
				}
			}
			seg = parts.toArray(new String[parts.size()]);
			String raw = exchange.getRequestURI().getRawQuery();
			if (raw != null) {
				for (String pair : raw.split("&")) {
					int eq = pair.indexOf('=');
					String name = decode(eq < 0 ? pair : pair.substring(0, eq));
					if (!query.containsKey(name)) {
						query.put(name, new ArrayList<String>());
					}
					query.get(name).add(eq < 0 ? "" : decode(pair.substring(eq + 1)));
				}
			}
			contentType = exchange.getRequestHeaders().getFirst("Content-Type");
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			body = out.toByteArray();
		}

		private static String decode(String s) {
			try {
				return URLDecoder.decode(s, "UTF-8");
			} catch (Exception e) {
				return s;
			}
		}

		String param(String name) {
			List<String> values = query.get(name);
			return values == null ? null : values.get(0);
		}

		List<String> params(String name) {
			List<String> values = query.get(name);
			return values == null ? new ArrayList<String>() : values;
		}

		int intParam(String name, int fallback) {
			Integer i = Store.toInt(param(name));
			return i == null ? fallback : i;
		}

		/** Path segment i as a number; 404 when it is none. */
		int id(int i) {
			Integer id = Store.toInt(seg[i]);
			if (id == null || !seg[i].equals(String.valueOf(id))) {
				throw new HttpError(404, "No such resource: " + path);
			}
			return id;
		}

		/** The JSON object in the body; 400 when there is none. */
		JsonObject json() {
			if (json == null) {
				try {
					json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
				} catch (Exception e) {
					throw new HttpError(400, "The body must be a JSON object");
				}
			}
			return json;
		}
	}
}
