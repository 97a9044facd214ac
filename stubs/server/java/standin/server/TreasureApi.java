// Stands in for the app's REST server: categories, treasures (search, detail, create, cancel), images, reports, shops and their promotions.
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import standin.server.StandInServer.HttpError;
import standin.server.StandInServer.Reply;
import standin.server.StandInServer.Req;

class TreasureApi {

	private static final double EARTH_RADIUS = 6371000.0;

	private final Store store;

	TreasureApi(Store store) {
		this.store = store;
	}

	Reply handle(Req req) {
		String resource = req.seg[0];
		int n = req.seg.length;
		boolean get = "GET".equals(req.method), post = "POST".equals(req.method);
		if ("category".equals(resource) && n == 1 && get) {
			return Reply.list(req, new ArrayList<JsonObject>(store.categories.values()));
		}
		if ("treasure".equals(resource) && n == 1 && get) {
			return searchTreasures(req);
		}
		if ("treasure".equals(resource) && n == 2 && get) {
			JsonObject t = store.treasures.get(req.id(1));
			if (t == null || !Store.isActive(t, System.currentTimeMillis())) {
				throw new HttpError(404, "No published treasure " + req.seg[1]);
			}
			return Reply.ok(store.treasureView(t, null));
		}
		// A POST on treasure-sec/<id>/ is a create too: the app posts treasures with the id 9999.
		if ("treasure-sec".equals(resource) && post && n <= 2) {
			return createTreasure(req);
		}
		if ("treasure-sec".equals(resource) && "PUT".equals(req.method) && n == 2) {
			return cancelTreasure(req);
		}
		if ("treasure-image".equals(resource) && post && n == 1) {
			return uploadImage(req);
		}
		if ("report".equals(resource) && post && n == 1) {
			return report(req);
		}
		if ("shop-list".equals(resource) && n == 1 && get) {
			JsonObject caller = StandInServer.requireCaller(req);
			List<JsonObject> owned = new ArrayList<JsonObject>();
			for (JsonObject s : store.shops.values()) {
				if (Store.owns(caller, s)) {
					owned.add(Store.shopView(s));
				}
			}
			return Reply.list(req, owned);
		}
		if ("shop".equals(resource) && n == 3 && "promotion".equals(req.seg[2]) && get) {
			return shopPromotions(req);
		}
		if (get || post || "PUT".equals(req.method)) {
			throw new HttpError(404, "No such resource: " + req.path);
		}
		throw StandInServer.notAllowed(req);
	}

	/**
	 * Public search: active treasures, by distance from latitude/longitude (within distance metres),
	 * category__in and shop__id__exact. With shop=<id> the shop's owner gets all its treasures.
	 */
	private Reply searchTreasures(Req req) {
		long now = System.currentTimeMillis();
		Integer ownedShop = Store.toInt(req.param("shop"));
		if (ownedShop != null) {
			checkOwner(req, ownedShop);
		}
		Integer shop = ownedShop != null ? ownedShop : Store.toInt(req.param("shop__id__exact"));
		List<Integer> categories = new ArrayList<Integer>();
		for (String value : req.params("category__in")) {
			for (String c : value.split(",")) {
				if (Store.toInt(c) != null) {
					categories.add(Store.toInt(c));
				}
			}
		}
		Double lat = Store.toDouble(req.param("latitude")), lon = Store.toDouble(req.param("longitude"));
		Double radius = Store.toDouble(req.param("distance"));
		boolean geo = lat != null && lon != null;
		final List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject t : Store.newestFirst(store.treasures)) {
			if ((ownedShop == null && !Store.isActive(t, now)) || (shop != null && !shop.equals(Store.toInt(t.get("shop"))))
					|| (!categories.isEmpty() && !categories.contains(Store.toInt(t.get("category"))))) {
				continue;
			}
			Double distance = null;
			if (geo) {
				distance = distance(lat, lon, Store.toDouble(t.get("latitude")), Store.toDouble(t.get("longitude")));
				if (radius != null && distance > radius) {
					continue;
				}
			}
			found.add(store.treasureView(t, distance));
		}
		if (geo) {
			Collections.sort(found, new Comparator<JsonObject>() {
				@Override
				public int compare(JsonObject a, JsonObject b) {
					return Double.compare(a.get("distance").getAsDouble(), b.get("distance").getAsDouble());
				}
			});
		}
		return Reply.list(req, found);
	}

	/** Haversine distance in metres. */
	static double distance(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(a)));
	}

	/** The shop, when the caller owns it: 401 without a caller, 403 for another one, 400 for no shop. */
	private JsonObject checkOwner(Req req, Integer shopId) {
		JsonObject caller = StandInServer.requireCaller(req);
		JsonObject shop = store.shops.get(shopId);
		if (shop == null) {
			throw new HttpError(400, "No shop " + shopId);
		}
		if (!Store.owns(caller, shop)) {
			throw new HttpError(403, "The shop " + shopId + " is not yours");
		}
		return shop;
	}

	private Reply createTreasure(Req req) {
		JsonObject body = req.json();
		JsonObject shop = checkOwner(req, Store.toInt(body.get("shop")));
		String icon = Store.str(body, "iconURL");
		if (icon == null || Store.str(body, "shortTitle") == null) {
			throw new HttpError(400, "A treasure needs shortTitle and iconURL");
		}
		Integer category = Store.toInt(body.get("category")), promo = Store.toInt(body.get("promo"));
		if (category != null && !store.categories.containsKey(category) || promo != null && !store.promotions.containsKey(promo)) {
			throw new HttpError(400, "Unknown category or promotion");
		}
		JsonObject t = new JsonObject();
		int id = Store.newId(store.treasures);
		t.addProperty("id", id);
		for (String key : new String[] { "shortTitle", "shortDescription", "iconURL", "publishing_date", "expiration_date" }) {
			if (Store.str(body, key) != null) {
				t.addProperty(key, Store.str(body, key));
			}
		}
		if (Store.millis(t.get("publishing_date")) == null) {
			t.addProperty("publishing_date", Store.date(System.currentTimeMillis()));
		}
		String thumb = icon.startsWith(store.base + "media/") && icon.endsWith(".jpg") ? icon.substring(0, icon.length() - 4) + "_thumb.jpg" : null;
		if (thumb == null || !store.media.containsKey(thumb.substring(store.base.length() - 1))) {
			thumb = Store.str(body, "iconURL_thumb") != null ? Store.str(body, "iconURL_thumb") : icon;
		}
		t.addProperty("iconURL_thumb", thumb);
		Double lat = Store.toDouble(body.get("latitude")), lon = Store.toDouble(body.get("longitude"));
		Double alt = Store.toDouble(body.get("altitude"));
		t.addProperty("latitude", lat != null ? lat : Store.toDouble(shop.get("latitude")));
		t.addProperty("longitude", lon != null ? lon : Store.toDouble(shop.get("longitude")));
		t.addProperty("altitude", alt != null ? alt : 0.0);
		if (Store.toInt(body.get("state")) != null) {
			t.addProperty("state", Store.toInt(body.get("state")));
		}
		t.addProperty("shop", Store.toInt(shop.get("id")));
		t.addProperty("owner", Store.toInt(req.caller.get("id")));
		if (category != null) {
			t.addProperty("category", category);
		}
		if (promo != null && promo != 0) {
			t.addProperty("promo", promo);
		}
		store.treasures.put(id, t);
		return Reply.created(store.treasureView(t, null), store.url("api/v1/treasure/" + id + "/"));
	}

	/** The app's only PUT on treasure-sec: the treasure is cancelled, keeping the state code sent. */
	private Reply cancelTreasure(Req req) {
		JsonObject t = store.treasures.get(req.id(1));
		if (t == null) {
			throw new HttpError(404, "No treasure " + req.seg[1]);
		}
		checkOwner(req, Store.toInt(t.get("shop")));
		Integer state = Store.toInt(req.json().get("state"));
		if (state != null) {
			t.addProperty("state", state);
		}
		t.addProperty("cancelled", true);
		return Reply.ok(store.treasureView(t, null));
	}

	/** Stores the "file" part of a multipart body and a thumbnail; the Location is the image URL. */
	private Reply uploadImage(Req req) {
		StandInServer.requireCaller(req);
		byte[] file = filePart(req);
		if (file == null || file.length == 0) {
			throw new HttpError(400, "A multipart/form-data body with a non-empty \"file\" part is needed");
		}
		int n = store.media.size() + 1;
		while (store.media.containsKey("/media/treasures/" + n + ".jpg")) {
			n++;
		}
		String path = "/media/treasures/" + n + ".jpg";
		store.media.put(path, file);
		store.media.put("/media/treasures/" + n + "_thumb.jpg", Store.thumbnail(file));
		JsonObject o = new JsonObject();
		o.addProperty("url", store.url(path));
		o.addProperty("url_thumb", store.url("/media/treasures/" + n + "_thumb.jpg"));
		return Reply.created(o, store.url(path));
	}

	private static byte[] filePart(Req req) {
		String type = req.contentType == null ? "" : req.contentType;
		int b = type.indexOf("boundary=");
		if (!type.startsWith("multipart/form-data") || b < 0) {
			return null;
		}
		String boundary = type.substring(b + 9).replace("\"", "").trim();
		String body = new String(req.body, StandardCharsets.ISO_8859_1);
		String delimiter = "--" + boundary;
		for (int start = body.indexOf(delimiter); start >= 0;) {
			int next = body.indexOf("\r\n" + delimiter, start + delimiter.length());
			if (next < 0) {
				break;
			}
			int headersEnd = body.indexOf("\r\n\r\n", start);
			if (headersEnd > 0 && headersEnd < next && body.substring(start, headersEnd).contains("name=\"file\"")) {
				byte[] part = new byte[next - headersEnd - 4];
				System.arraycopy(req.body, headersEnd + 4, part, 0, part.length);
				return part;
			}
			start = next + 2;
		}
		return null;
	}

	Reply media(Req req) {
		byte[] bytes = store.media.get(req.path);
		if (bytes == null) {
			throw new HttpError(404, "No such file: " + req.path);
		}
		Reply r = new Reply();
		r.status = 200;
		r.body = bytes;
		r.type = req.path.endsWith(".png") ? "image/png" : "image/jpeg";
		return r;
	}

	private Reply report(Req req) {
		JsonObject body = req.json();
		Integer type = Store.toInt(body.get("type"));
		Integer treasure = Store.toInt(body.get("treasure"));
		if (type == null || type < 1 || type > 3 || !store.treasures.containsKey(treasure)) {
			throw new HttpError(400, "A report needs a type 1..3 and an existing treasure");
		}
		JsonObject r = new JsonObject();
		int id = Store.newId(store.reports);
		r.addProperty("id", id);
		r.addProperty("type", type);
		r.addProperty("comment", Store.str(body, "comment"));
		r.addProperty("treasure", treasure);
		r.addProperty("report_time", Store.date(System.currentTimeMillis()));
		if (req.caller != null) {
			r.add("reporter", req.caller.get("id"));
		}
		store.reports.put(id, r);
		return Reply.created(Store.withUri(r.deepCopy(), "report/" + id + "/"), store.url("api/v1/report/" + id + "/"));
	}

	/** The shop's promotions in force, in the shop's order (id 0 is the "no promotion" entry). */
	private Reply shopPromotions(Req req) {
		JsonObject shop = store.shops.get(req.id(1));
		if (shop == null) {
			throw new HttpError(404, "No shop " + req.seg[1]);
		}
		long now = System.currentTimeMillis();
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement id : shop.getAsJsonArray("promotions")) {
			JsonObject p = store.promotions.get(Store.toInt(id));
			Long from = Store.millis(p.get("date_init")), until = Store.millis(p.get("date_expiration"));
			if ((from == null || from <= now) && (until == null || until > now)) {
				list.add(Store.promotionView(p));
			}
		}
		return Reply.list(req, list);
	}
}
