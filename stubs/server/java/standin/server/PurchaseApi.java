// Stands in for the app's REST server: purchases, the caller's loyalty card and each user's notifications.
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServer.HttpError;
import standin.server.StandInServer.Reply;
import standin.server.StandInServer.Req;

class PurchaseApi {

	/** How long a shop has to confirm a purchase. */
	private static final long PURCHASE_LIFE = 24 * Store.HOUR;

	private final Store store;

	PurchaseApi(Store store) {
		this.store = store;
	}

	Reply handle(Req req) {
		String resource = req.seg[0];
		int n = req.seg.length;
		if ("loyaltycard".equals(resource) && n == 1 && "GET".equals(req.method)) {
			return loyaltyCard(req);
		}
		if ("purchase".equals(resource) && n == 1 && "POST".equals(req.method)) {
			return createPurchase(req);
		}
		if ("purchase".equals(resource) && n == 1 && "GET".equals(req.method)) {
			return listPurchases(req);
		}
		if ("purchase".equals(resource) && n == 2 && "PUT".equals(req.method)) {
			return changePurchase(req);
		}
		if ("notification".equals(resource) && n == 1 && "GET".equals(req.method)) {
			return listNotifications(req);
		}
		if ("notification".equals(resource) && n == 2 && "PUT".equals(req.method)) {
			return changeNotification(req);
		}
		throw StandInServer.notAllowed(req);
	}

	/** The caller's card of the partner campaign, else another one of theirs; 404 when none. */
	private Reply loyaltyCard(Req req) {
		Integer userId = Store.toInt(StandInServer.requireCaller(req).get("id"));
		JsonObject found = null;
		for (JsonObject c : store.cards.values()) {
			if (userId.equals(Store.toInt(c.get("user")))
					&& (found == null || Store.toInt(c.get("campaign")) == Store.PARTNER_CAMPAIGN)) {
				found = c;
			}
		}
		if (found == null) {
			throw new HttpError(404, "No loyalty card");
		}
		return Reply.ok(store.cardView(found));
	}

	private JsonObject card(int userId, int campaign) {
		for (JsonObject c : store.cards.values()) {
			if (userId == Store.toInt(c.get("user")) && campaign == Store.toInt(c.get("campaign"))) {
				return c;
			}
		}
		JsonObject c = new JsonObject();
		int id = Store.newId(store.cards);
		c.addProperty("id", id);
		c.addProperty("user", userId);
		c.addProperty("campaign", campaign);
		c.addProperty("points", 0.0);
		store.cards.put(id, c);
		return c;
	}

	/** The campaign of the treasure's promotion, else of the first of the shop's promotions that has one. */
	private Integer campaignOf(JsonObject shop, JsonObject treasure) {
		if (treasure != null) {
			JsonObject promo = store.promotions.get(Store.toInt(treasure.get("promo")));
			if (promo != null && Store.toInt(promo.get("campaign")) != null) {
				return Store.toInt(promo.get("campaign"));
			}
		}
		for (JsonElement id : shop.getAsJsonArray("promotions")) {
			Integer campaign = Store.toInt(store.promotions.get(Store.toInt(id)).get("campaign"));
			if (campaign != null) {
				return campaign;
			}
		}
		return null;
	}

	/** A new purchase in INIT for the buyer (nested user, else the caller), who gets a card of its campaign. */
	private Reply createPurchase(Req req) {
		JsonObject body = req.json();
		Integer userId = Store.toInt(body.get("user"));
		if (userId == null) {
			userId = Store.toInt(StandInServer.requireCaller(req).get("id"));
		}
		JsonObject user = store.users.get(userId);
		JsonObject shop = store.shops.get(Store.toInt(body.get("shop")));
		Integer treasureId = Store.toInt(body.get("treasure"));
		JsonObject treasure = store.treasures.get(treasureId);
		if (user == null || Store.toInt(user.get("user_type")) == Store.NOAUTH_USER) {
			throw new HttpError(403, "Only registered users buy");
		}
		if (shop == null || treasureId != null && treasure == null) {
			throw new HttpError(400, "Unknown shop or treasure");
		}
		Integer campaign = campaignOf(shop, treasure);
		if (campaign == null) {
			throw new HttpError(400, "The shop takes part in no loyalty campaign");
		}
		long now = System.currentTimeMillis();
		JsonObject p = new JsonObject();
		int id = Store.newId(store.purchases);
		p.addProperty("id", id);
		p.addProperty("state", Store.INIT);
		p.addProperty("init_date", Store.date(now));
		p.addProperty("expiration_date", Store.date(now + PURCHASE_LIFE));
		p.addProperty("user", userId);
		p.addProperty("shop", Store.toInt(shop.get("id")));
		if (treasure != null) {
			p.addProperty("treasure", treasureId);
		}
		p.addProperty("campaign", campaign);
		store.purchases.put(id, p);
		card(userId, campaign);
		JsonObject owner = store.ownerOf(shop);
		if (owner != null) {
			store.notify(Store.toInt(owner.get("id")), "Nueva compra de " + Store.str(user, "username") + " en " + Store.str(shop, "name"));
		}
		return Reply.created(store.purchaseView(p), store.url("api/v1/purchase/" + id + "/"));
	}

	/** INIT purchases past their expiration date become EXPIRED. */
	private void expire(JsonObject p, long now) {
		Long until = Store.millis(p.get("expiration_date"));
		if (Store.toInt(p.get("state")) == Store.INIT && until != null && until < now) {
			p.addProperty("state", Store.EXPIRED);
			store.notify(Store.toInt(p.get("user")), "Tu compra en " + shopName(p) + " ha caducado");
		}
	}

	private String shopName(JsonObject p) {
		return Store.str(store.shops.get(Store.toInt(p.get("shop"))), "name");
	}

	/** By user__id__exact, or (for the shop's owner) shop__id__exact, else the caller's own; newest first. */
	private Reply listPurchases(Req req) {
		Integer userId = Store.toInt(req.param("user__id__exact"));
		Integer shopId = Store.toInt(req.param("shop__id__exact"));
		if (shopId != null) {
			JsonObject shop = store.shops.get(shopId);
			if (shop == null) {
				throw new HttpError(400, "No shop " + shopId);
			}
			if (!Store.owns(StandInServer.requireCaller(req), shop)) {
				throw new HttpError(403, "The shop " + shopId + " is not yours");
			}
		} else if (userId == null) {
			userId = Store.toInt(StandInServer.requireCaller(req).get("id"));
		}
		long now = System.currentTimeMillis();
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject p : Store.newestFirst(store.purchases)) {
			expire(p, now);
			if ((userId == null || userId.equals(Store.toInt(p.get("user")))) && (shopId == null || shopId.equals(Store.toInt(p.get("shop"))))) {
				list.add(store.purchaseView(p));
			}
		}
		return Reply.list(req, list);
	}

	/**
	 * From INIT only: CONFIRMED (with a value, points to the buyer's card) or DISMISSED by the
	 * shop's owner, CANCELED by the buyer; 409 otherwise.
	 */
	private Reply changePurchase(Req req) {
		JsonObject p = store.purchases.get(req.id(1));
		if (p == null) {
			throw new HttpError(404, "No purchase " + req.seg[1]);
		}
		long now = System.currentTimeMillis();
		expire(p, now);
		JsonObject body = req.json();
		Integer state = Store.toInt(body.get("state"));
		JsonObject caller = StandInServer.requireCaller(req);
		JsonObject shop = store.shops.get(Store.toInt(p.get("shop")));
		Integer buyer = Store.toInt(p.get("user"));
		if (state == null || (state != Store.CONFIRMED && state != Store.DISMISSED && state != Store.CANCELED)) {
			throw new HttpError(400, "state must be 2 (confirmed), 3 (dismissed) or 5 (canceled)");
		}
		if (state == Store.CANCELED ? !buyer.equals(Store.toInt(caller.get("id"))) : !Store.owns(caller, shop)) {
			throw new HttpError(403, "This purchase is not yours to change");
		}
		if (Store.toInt(p.get("state")) != Store.INIT) {
			throw new HttpError(409, "The purchase is no longer pending (state " + Store.toInt(p.get("state")) + ")");
		}
		Double value = Store.toDouble(body.get("value"));
		if (state == Store.CONFIRMED && (value == null || value < 0)) {
			throw new HttpError(400, "A confirmation needs a value");
		}
		p.addProperty("state", state);
		if (state == Store.CONFIRMED) {
			p.addProperty("value", value);
			p.addProperty("confirmation_date", Store.date(now));
			p.add("customer_user", caller.get("id"));
			JsonObject card = card(buyer, Store.toInt(p.get("campaign")));
			double before = Store.toDouble(card.get("points"));
			card.addProperty("points", before + value);
			JsonObject earned = new JsonObject();
			int id = Store.newId(store.earnedPoints);
			earned.addProperty("id", id);
			earned.addProperty("previous_points", before);
			earned.addProperty("points", value);
			earned.addProperty("register_date", Store.date(now));
			String message = "Tu compra en " + Store.str(shop, "name") + " ha sido confirmada: +" + Math.round(value) + " puntos";
			if (store.badgesFor(before + value).size() > store.badgesFor(before).size()) {
				JsonObject badge = store.badgesFor(before + value).get(0).getAsJsonObject();
				earned.add("badge", badge.get("id"));
				message += ", nuevo nivel " + Store.str(badge, "name");
			}
			store.earnedPoints.put(id, earned);
			p.addProperty("earned_points", id);
			store.notify(buyer, message);
		} else if (state == Store.DISMISSED) {
			p.addProperty("dismiss_date", Store.date(now));
			p.add("customer_user", caller.get("id"));
			store.notify(buyer, "Tu compra en " + Store.str(shop, "name") + " ha sido rechazada");
		} else {
			JsonObject owner = store.ownerOf(shop);
			if (owner != null) {
				store.notify(Store.toInt(owner.get("id")), Store.str(caller, "username") + " ha cancelado una compra en " + Store.str(shop, "name"));
			}
		}
		return Reply.ok(store.purchaseView(p));
	}

	/** The user__id__exact's (else the caller's) notifications, optionally of one state, newest first. */
	private Reply listNotifications(Req req) {
		Integer userId = Store.toInt(req.param("user__id__exact"));
		if (userId == null) {
			userId = Store.toInt(StandInServer.requireCaller(req).get("id"));
		}
		Integer state = Store.toInt(req.param("state"));
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject n : Store.newestFirst(store.notifications)) {
			if (userId.equals(Store.toInt(n.get("user"))) && (state == null || state.equals(Store.toInt(n.get("state"))))) {
				list.add(Store.withUri(Store.without(n, "user"), "notification/" + Store.toInt(n.get("id")) + "/"));
			}
		}
		return Reply.list(req, list);
	}

	/** Takes the state sent (READ or NOT_READ); received_time is set when first read. */
	private Reply changeNotification(Req req) {
		JsonObject n = store.notifications.get(req.id(1));
		if (n == null) {
			throw new HttpError(404, "No notification " + req.seg[1]);
		}
		Integer state = Store.toInt(req.json().get("state"));
		if (state == null || (state != Store.READ && state != Store.NOT_READ)) {
			throw new HttpError(400, "state must be " + Store.NOT_READ + " (not read) or " + Store.READ + " (read)");
		}
		n.addProperty("state", state);
		if (state == Store.READ && !n.has("received_time")) {
			n.addProperty("received_time", Store.date(System.currentTimeMillis()));
		}
		return Reply.ok(Store.withUri(Store.without(n, "user"), "notification/" + Store.toInt(n.get("id")) + "/"));
	}
}
