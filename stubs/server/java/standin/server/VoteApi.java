// Stands in for the app's REST server: votes on a treasure (api/v1/treasure/<id>/voting/) and their summary (.../votingsummary/).
package standin.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServer.HttpError;
import standin.server.StandInServer.Reply;
import standin.server.StandInServer.Req;

class VoteApi {

	private final Store store;

	VoteApi(Store store) {
		this.store = store;
	}

	Reply handle(Req req) {
		int treasureId = req.id(1);
		if (!store.treasures.containsKey(treasureId) || req.seg.length != 3) {
			throw new HttpError(404, "No such resource: " + req.path);
		}
		if ("votingsummary".equals(req.seg[2]) && "GET".equals(req.method)) {
			return summary(req, treasureId);
		}
		if ("voting".equals(req.seg[2]) && "GET".equals(req.method)) {
			List<JsonObject> list = new ArrayList<JsonObject>();
			for (JsonObject v : Store.newestFirst(store.votes)) {
				if (treasureId == Store.toInt(v.get("treasure"))) {
					list.add(view(v));
				}
			}
			return Reply.list(req, list);
		}
		if ("voting".equals(req.seg[2]) && "POST".equals(req.method)) {
			return vote(req, treasureId);
		}
		throw StandInServer.notAllowed(req);
	}

	/** One vote per user and treasure: voting again replaces the score and the comment. */
	private Reply vote(Req req, int treasureId) {
		JsonObject body = req.json();
		Integer userId = Store.toInt(body.get("user_id"));
		if (userId == null) {
			userId = Store.toInt(StandInServer.requireCaller(req).get("id"));
		}
		JsonObject user = store.users.get(userId);
		Integer score = Store.toInt(body.get("score"));
		if (user == null || Store.toInt(user.get("user_type")) == Store.NOAUTH_USER) {
			throw new HttpError(403, "Only registered users vote");
		}
		if (score == null || score < 0 || score > 5) {
			throw new HttpError(400, "score must be 0..5");
		}
		JsonObject v = null;
		for (JsonObject old : store.votes.values()) {
			if (treasureId == Store.toInt(old.get("treasure")) && userId.equals(Store.toInt(old.get("user")))) {
				v = old;
			}
		}
		if (v == null) {
			v = new JsonObject();
			v.addProperty("id", Store.newId(store.votes));
			v.addProperty("treasure", treasureId);
			v.addProperty("user", userId);
			store.votes.put(Store.toInt(v.get("id")), v);
		}
		v.addProperty("score", score);
		v.addProperty("comment", Store.str(body, "comment"));
		String uri = "treasure/" + treasureId + "/voting/" + Store.toInt(v.get("id")) + "/";
		return Reply.created(view(v), store.url("api/v1/" + uri));
	}

	private JsonObject view(JsonObject v) {
		int treasureId = Store.toInt(v.get("treasure"));
		JsonObject o = Store.withUri(new JsonObject(), "treasure/" + treasureId + "/voting/" + Store.toInt(v.get("id")) + "/");
		o.add("id", v.get("id"));
		o.addProperty("treasure_id", String.valueOf(treasureId));
		o.add("user_id", v.get("user"));
		o.addProperty("username", Store.str(store.users.get(Store.toInt(v.get("user"))), "username"));
		o.add("score", v.get("score"));
		if (Store.str(v, "comment") != null) {
			o.add("comment", v.get("comment"));
		}
		return o;
	}

	/** Votes per score 1..5 (a 0 only carries a comment), comments, and the user_id's own vote. */
	private Reply summary(Req req, int treasureId) {
		int[] counts = new int[6];
		int comments = 0;
		Integer userId = Store.toInt(req.param("user_id"));
		JsonObject summary = new JsonObject();
		summary.addProperty("treasure_id", treasureId);
		for (JsonObject v : store.votes.values()) {
			if (treasureId != Store.toInt(v.get("treasure"))) {
				continue;
			}
			counts[Store.toInt(v.get("score"))]++;
			String comment = Store.str(v, "comment");
			if (comment != null && comment.trim().length() > 0) {
				comments++;
			}
			if (userId != null && userId.equals(Store.toInt(v.get("user")))) {
				summary.add("userVote", v.get("score"));
				if (comment != null) {
					summary.addProperty("userComment", comment);
				}
			}
		}
		for (int i = 1; i <= 5; i++) {
			summary.addProperty("numvotes_" + i, counts[i]);
		}
		summary.addProperty("numComments", comments);
		return Reply.ok(summary);
	}
}
