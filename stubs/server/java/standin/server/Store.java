// Stands in for the app's REST server: its in-memory store, filled from standin-seed.json, and the JSON views of its objects.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Every table maps an id to a JSON object. References between objects are stored as ids and
 * expanded into nested objects by the view methods, as the app's serializers expect them.
 */
class Store {

	/** User types, as UserDataSerializer reads them. */
	static final int NOAUTH_USER = 1, USER = 2, CUSTOMER = 3;
	/** Purchase.PurchaseState codes. */
	static final int INIT = 1, CONFIRMED = 2, DISMISSED = 3, EXPIRED = 4, CANCELED = 5;
	/** Notification.NotificationState codes. */
	static final int NOT_READ = 1, READ = 2;
	/** The partner campaign the app asks the loyalty card of. */
	static final int PARTNER_CAMPAIGN = 1;
	static final long HOUR = 3600L * 1000;

	private static final Pattern INTEGER = Pattern.compile("-?\\d+");

	/** Absolute prefix of every URL the server hands out, ending with "/". */
	final String base;
	final Map<Integer, JsonObject> users = new LinkedHashMap<Integer, JsonObject>();
	final Map<Integer, JsonObject> categories = new LinkedHashMap<Integer, JsonObject>();
	final Map<Integer, JsonObject> campaigns = new LinkedHashMap<Integer, JsonObject>();
	final Map<Integer, JsonObject> promotions = new LinkedHashMap<Integer, JsonObject>();
	final Map<Integer, JsonObject> shops = new LinkedHashMap<Integer, JsonObject>();
	final Map<Integer, JsonObject> badges = new LinkedHashMap<Integer, JsonObject>();
	final Map<Integer, JsonObject> treasures = new LinkedHashMap<Integer, JsonObject>();
	final Map<Integer, JsonObject> reports = new LinkedHashMap<Integer, JsonObject>();
	final Map<Integer, JsonObject> votes = new LinkedHashMap<Integer, JsonObject>();
	final Map<Integer, JsonObject> purchases = new LinkedHashMap<Integer, JsonObject>();
	final Map<Integer, JsonObject> cards = new LinkedHashMap<Integer, JsonObject>();
	final Map<Integer, JsonObject> earnedPoints = new LinkedHashMap<Integer, JsonObject>();
	final Map<Integer, JsonObject> notifications = new LinkedHashMap<Integer, JsonObject>();
	/** Served files by path ("/media/..."). */
	final Map<String, byte[]> media = new HashMap<String, byte[]>();
	/** Mails the server would have sent. */
	final List<String> outbox = new ArrayList<String>();
	private final SecureRandom random = new SecureRandom();

	Store(String base) {
		this.base = base;
		InputStream in = Store.class.getResourceAsStream("/standin-seed.json");
		if (in == null) {
			throw new IllegalStateException("standin-seed.json is not on the class path");
		}
		JsonObject seed;
		try {
			seed = JsonParser.parseReader(new InputStreamReader(in, "UTF-8")).getAsJsonObject();
			in.close();
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read standin-seed.json", e);
		}
		load(seed, "categories", categories);
		load(seed, "campaigns", campaigns);
		load(seed, "promotions", promotions);
		load(seed, "shops", shops);
		load(seed, "badges", badges);
		load(seed, "treasures", treasures);
		load(seed, "users", users);
		for (JsonObject u : users.values()) {
			u.addProperty("apikey", token(32));
		}
		for (Map.Entry<String, JsonElement> image : seed.getAsJsonObject("images").entrySet()) {
			media.put(image.getKey(), solidImage(Integer.parseInt(image.getValue().getAsString(), 16)));
		}
	}

	private void load(JsonObject seed, String name, Map<Integer, JsonObject> table) {
		for (JsonElement e : seed.getAsJsonArray(name)) {
			JsonObject o = e.getAsJsonObject();
			for (Map.Entry<String, JsonElement> field : o.entrySet()) {
				String value = field.getValue().isJsonPrimitive() ? field.getValue().getAsString() : "";
				if (value.startsWith("/media/")) {
					field.setValue(new JsonPrimitive(url(value)));
				}
			}
			table.put(toInt(o.get("id")), o);
		}
	}

	// ---------------------------------------------------------------- helpers

	String url(String path) {
		return base + (path.startsWith("/") ? path.substring(1) : path);
	}

	static int newId(Map<Integer, ?> table) {
		int id = 1;
		for (Integer k : table.keySet()) {
			id = Math.max(id, k + 1);
		}
		// 9999 is the id the app puts on every treasure it uploads.
		return id == 9999 ? 10000 : id;
	}

	String token(int length) {
		String s = new BigInteger(length * 5 + 8, random).setBit(length * 6).toString(36);
		return s.substring(s.length() - length);
	}

	/** The first integer in a value: 7, "7", "(7)" or {"id":"7"} give 7; null when there is none. */
	static Integer toInt(JsonElement e) {
		if (e == null || e.isJsonNull() || e.isJsonArray()) {
			return null;
		}
		if (e.isJsonObject()) {
			return toInt(e.getAsJsonObject().get("id"));
		}
		return toInt(e.getAsString());
	}

	static Integer toInt(String s) {
		if (s == null) {
			return null;
		}
		Matcher m = INTEGER.matcher(s);
		return m.find() ? Integer.valueOf(m.group()) : null;
	}

	static Double toDouble(String s) {
		try {
			return s == null ? null : Double.valueOf(s.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	static Double toDouble(JsonElement e) {
		return e == null || !e.isJsonPrimitive() ? null : toDouble(e.getAsString());
	}

	static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	static String date(long millis) {
		SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(new Date(millis));
	}

	/** Millis of an RFC 2822 date, null when absent or unreadable. */
	static Long millis(JsonElement e) {
		if (e == null || !e.isJsonPrimitive()) {
			return null;
		}
		try {
			return new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH).parse(e.getAsString()).getTime();
		} catch (ParseException ex) {
			return null;
		}
	}

	/** Tables keep insertion order, which is id order. */
	static List<JsonObject> newestFirst(Map<Integer, JsonObject> table) {
		List<JsonObject> list = new ArrayList<JsonObject>(table.values());
		Collections.reverse(list);
		return list;
	}

	/** A copy without the given keys. */
	static JsonObject without(JsonObject o, String... keys) {
		JsonObject copy = o.deepCopy();
		for (String k : keys) {
			copy.remove(k);
		}
		return copy;
	}

	static byte[] solidImage(int rgb) {
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(rgb));
		g.fillRect(0, 0, 64, 64);
		g.dispose();
		return encode(image, "png");
	}

	/** A copy at most 100 pixels wide or high, or the same bytes when they are no readable image. */
	static byte[] thumbnail(byte[] bytes) {
		try {
			BufferedImage in = ImageIO.read(new ByteArrayInputStream(bytes));
			if (in == null) {
				return bytes;
			}
			double scale = Math.min(1.0, 100.0 / Math.max(in.getWidth(), in.getHeight()));
			int w = Math.max(1, (int) (in.getWidth() * scale)), h = Math.max(1, (int) (in.getHeight() * scale));
			BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = out.createGraphics();
			g.drawImage(in, 0, 0, w, h, null);
			g.dispose();
			return encode(out, "jpg");
		} catch (IOException e) {
			return bytes;
		}
	}

	private static byte[] encode(BufferedImage image, String format) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(image, format, out);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	// ---------------------------------------------------------------- users

	JsonObject userByName(String name) {
		if (name != null) {
			for (JsonObject u : users.values()) {
				if (name.equalsIgnoreCase(str(u, "username")) || name.equalsIgnoreCase(str(u, "email"))) {
					return u;
				}
			}
		}
		return null;
	}

	JsonObject newUser(String username, String email, String password, int type) {
		JsonObject u = new JsonObject();
		int id = newId(users);
		u.addProperty("id", id);
		u.addProperty("username", username);
		if (email != null) {
			u.addProperty("email", email);
		}
		u.addProperty("password", password);
		u.addProperty("user_type", type);
		u.addProperty("customer_id", 0);
		u.addProperty("apikey", token(32));
		users.put(id, u);
		return u;
	}

	/** The user named by an "ApiKey <userId>:<apikey>" header, null when absent or not valid. */
	JsonObject caller(String authorization) {
		if (authorization == null || !authorization.startsWith("ApiKey ")) {
			return null;
		}
		String credentials = authorization.substring(7).trim();
		int colon = credentials.indexOf(':');
		if (colon < 0) {
			return null;
		}
		JsonObject u = users.get(toInt(credentials.substring(0, colon)));
		return u != null && credentials.substring(colon + 1).equals(str(u, "apikey")) ? u : null;
	}

	/** Whether the user is the customer owning the shop. */
	static boolean owns(JsonObject user, JsonObject shop) {
		Integer customer = toInt(user.get("customer_id"));
		return customer != null && customer != 0 && toInt(user.get("user_type")) == CUSTOMER
				&& customer.equals(toInt(shop.get("customer_id")));
	}

	JsonObject ownerOf(JsonObject shop) {
		for (JsonObject u : users.values()) {
			if (owns(u, shop)) {
				return u;
			}
		}
		return null;
	}

	void notify(Integer userId, String message) {
		if (userId == null) {
			return;
		}
		JsonObject n = new JsonObject();
		int id = newId(notifications);
		n.addProperty("id", id);
		n.addProperty("user", userId);
		n.addProperty("message", message);
		n.addProperty("registration_time", date(System.currentTimeMillis()));
		n.addProperty("state", NOT_READ);
		notifications.put(id, n);
	}

	// ---------------------------------------------------------------- views

	static JsonObject userView(JsonObject u) {
		JsonObject v = without(u, "password", "apikey", "client_type", "client_version");
		v.addProperty("noauth", toInt(u.get("user_type")) == NOAUTH_USER ? "true" : "false");
		return v;
	}

	static JsonObject shopView(JsonObject s) {
		return without(s, "customer_id", "promotions");
	}

	static JsonObject promotionView(JsonObject p) {
		return without(p, "campaign");
	}

	static JsonObject withUri(JsonObject v, String path) {
		v.addProperty("resource_uri", "/api/v1/" + path);
		return v;
	}

	JsonObject treasureView(JsonObject t, Double distance) {
		JsonObject v = withUri(without(t, "shop", "category", "promo", "owner", "cancelled"), "treasure/" + toInt(t.get("id")) + "/");
		JsonObject shop = shops.get(toInt(t.get("shop")));
		JsonObject owner = users.get(toInt(t.get("owner")));
		if (owner == null && shop != null) {
			owner = ownerOf(shop);
		}
		if (owner != null) {
			v.add("owner", userView(owner));
		}
		if (shop != null) {
			v.add("shop", shopView(shop));
		}
		JsonObject category = categories.get(toInt(t.get("category")));
		if (category != null) {
			v.add("category", category.deepCopy());
		}
		JsonObject promo = promotions.get(toInt(t.get("promo")));
		if (promo != null) {
			v.add("promo", promotionView(promo));
		}
		if (distance != null) {
			v.addProperty("distance", Math.round(distance * 10) / 10.0);
		}
		return v;
	}

	/** Published, not cancelled and not expired. */
	static boolean isActive(JsonObject t, long now) {
		Long from = millis(t.get("publishing_date")), until = millis(t.get("expiration_date"));
		return !t.has("cancelled") && (from == null || from <= now) && (until == null || until > now);
	}

	/** The badges a number of points reaches, highest first. */
	JsonArray badgesFor(double points) {
		List<JsonObject> reached = new ArrayList<JsonObject>();
		for (JsonObject b : badges.values()) {
			if (toDouble(b.get("points_needed")) <= points) {
				reached.add(0, b);
			}
		}
		JsonArray array = new JsonArray();
		for (JsonObject b : reached) {
			array.add(b.deepCopy());
		}
		return array;
	}

	JsonObject cardView(JsonObject c) {
		JsonObject v = new JsonObject();
		v.add("id", c.get("id"));
		v.add("points", c.get("points"));
		v.add("campaign", campaigns.get(toInt(c.get("campaign"))).deepCopy());
		v.add("badges", badgesFor(toDouble(c.get("points"))));
		return v;
	}

	JsonObject purchaseView(JsonObject p) {
		JsonObject v = withUri(without(p, "user", "customer_user", "shop", "treasure", "campaign", "earned_points"),
				"purchase/" + toInt(p.get("id")) + "/");
		v.add("user", userView(users.get(toInt(p.get("user")))));
		JsonObject customer = users.get(toInt(p.get("customer_user")));
		if (customer != null) {
			v.add("customer_user", userView(customer));
		}
		v.add("shop", shopView(shops.get(toInt(p.get("shop")))));
		JsonObject treasure = treasures.get(toInt(p.get("treasure")));
		if (treasure != null) {
			v.add("treasure", treasureView(treasure, null));
		}
		v.add("campaign", campaigns.get(toInt(p.get("campaign"))).deepCopy());
		JsonObject earned = earnedPoints.get(toInt(p.get("earned_points")));
		if (earned != null) {
			JsonObject e = without(earned, "badge");
			JsonObject badge = badges.get(toInt(earned.get("badge")));
			if (badge != null) {
				e.add("badge", badge.deepCopy());
			}
			v.add("earned_points", e);
		}
		return v;
	}
}
