/*
 * Drives the browsing screens end to end against the StandInServer's seed data. Each test first
 * gets a user, either by an anonymous registration or by a seed login run through the app's own
 * operations. It then launches MainActivity, TreasureActivity and their dialogs and checks views,
 * toasts and started intents. Some tests change the server's store before the list loads, or stop
 * the server to make a request fail. Results are read through Robolectric shadows and through
 * static fields the activities expose, such as TreasureActivity.treasure, ShopDetailActivity.shop
 * and MainActivity.MAP_VIEW.
 */
package com.rennofen.incitee.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.net.URI;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;
import com.google.gson.JsonObject;
import com.rennofen.incitee.client.fragments.MainTreasureListFragment;
import com.rennofen.incitee.client.map.view.ViewGenericMapOverlay;
import com.rennofen.incitee.client.map.view.ViewShopMapOverlay;
import com.rennofen.incitee.client.security.operation.CheckOrRegisterOp;
import com.rennofen.incitee.client.security.operation.ValidateUserOp;
import com.rennofen.incitee.client.votes.operation.VoteTreasureOp;
import com.rennofen.tastyclient.resolvers.DefaultURIResolver;
import com.rennofen.tastyclient.security.UserData;
import com.rennofen.tastyclient.test.model.Shop;
import com.rennofen.tastyclient.test.model.Treasure;
import com.rennofen.tastyclient.test.model.Vote;

import standin.server.StandInServer;

/**
 * Browsing treasures: the list and its pages, the map, a treasure's detail, votes, comments,
 * reports, a shop's treasure list.
 */
public class BrowseTreasuresTest extends AppTestBase {

	/** An anonymous user, as Splash registers one on the first start. */
	private static void registerAnonymous() throws Exception {
		CheckOrRegisterOp op = new CheckOrRegisterOp(context());
		op.setInput("");
		op.execute();
	}

	/** A seed user, logged in as LoginActivity does it. */
	private static void login(String email, String password) throws Exception {
		// Both the username and the email hold the email address. ValidateUserOp gets the whole
		// UserData as its input.
		UserData user = new UserData();
		user.setUsername(email);
		user.setEmail(email);
		user.setPassword(password);
		ValidateUserOp op = new ValidateUserOp(context());
		op.setInput(user);
		op.execute();
	}

	private static String toastText() {
		// Works only for toasts built with the richToastText layout. With no toast shown,
		// getLatestToast returns null and this throws NullPointerException.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.richToastText)).getText().toString();
	}

	/** MainActivity as Splash starts it, once its list shows the given number of rows. */
	private static MainActivity openList(final int rows) throws Exception {
		MainActivity main = launch(new Intent(context(), MainActivity.class));
		final MainTreasureListFragment list = (MainTreasureListFragment) main.getSupportFragmentManager()
				.findFragmentByTag("MainTreasureListFragment");
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The adapter is null until the first load. The count must match exactly, so a
				// list that never reaches rows keeps waiting until the 30 s limit.
				return list.getListAdapter() != null && list.getListAdapter().getCount() == rows;
			}
		});
		return main;
	}

	private static ListView listView(MainActivity main) {
		return ((MainTreasureListFragment) main.getSupportFragmentManager().findFragmentByTag("MainTreasureListFragment"))
				.getListView();
	}

	/** Copies of seed treasure 3, a little further away each, so that the list has more pages. */
	private void addTreasures(int count) throws Exception {
		// This is the live map, so copies added before the list loads are served with it.
		Map<Integer, JsonObject> treasures = stored("treasures");
		for (int i = 0; i < count; i++) {
			// deepCopy keeps every copy independent of seed treasure 3 and of the other copies;
			// only the id and latitude change.
			JsonObject copy = treasures.get(3).deepCopy();
			// Ids start at 100, clear of the low seed ids. 41 copies take the ids 100 to 140.
			copy.addProperty("id", 100 + i);
			// Copy 0 sits at LATITUDE + 0.001 and copy 40 at LATITUDE + 0.041, each one a little
			// further north of the fix than the one before.
			copy.addProperty("latitude", LATITUDE + 0.001 * (i + 1));
			treasures.put(100 + i, copy);
		}
	}

	/** Chooses the menu item with the given title, from the menu the activity builds. */
	private static void chooseMenu(MainActivity main, int title) {
		MenuBuilder menu = new MenuBuilder(main);
		// Only onPrepareOptionsMenu fills the fresh MenuBuilder; onCreateOptionsMenu is not
		// called. So only items added in the prepare step can be found.
		main.onPrepareOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			// String.equals is false for a title that is a CharSequence but not a String, such as
			// a styled one.
			if (main.getString(title).equals(menu.getItem(i).getTitle())) {
				main.onOptionsItemSelected(menu.getItem(i));
				return;
			}
		}
		fail("no menu item " + main.getString(title));
	}

	/** A tap on the map, just above the point, where the marker stands. */
	private static void tapMap(double latitude, double longitude) {
		// MAP_VIEW is a static field of MainActivity, so the test must have shown the map first.
		// The point goes in as E6 integers, for example 40.4169 becomes 40416900, before the map's
		// current projection turns it into pixels.
		MapView map = MainActivity.MAP_VIEW;
		Point p = map.getProjection().toPixels(new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6)), null);
		// Down and up at the same spot with time 0, so the map sees a tap rather than a drag.
		map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, p.x, p.y - 5, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, p.x, p.y - 5, 0));
	}

	private static int markers() {
		// Counts the markers of the first ViewShopMapOverlay only. It returns 0 while the map has
		// none, which keeps waitUntil polling.
		for (Overlay o : MainActivity.MAP_VIEW.getOverlays()) {
			if (o instanceof ViewShopMapOverlay) {
				return ((ViewShopMapOverlay) o).size();
			}
		}
		return 0;
	}

	@Test
	public void treasureListFarFromAnyShopFindsNothing() throws Exception {
		// A fix at 0, 0 is far from every seed shop, so the search finds nothing.
		setLocation(0, 0);
		registerAnonymous();
		final MainActivity main = launch(new Intent(context(), MainActivity.class));
		// Waits for any toast, then checks that it is the not-found toast. The list's empty view
		// must also start with the searching-not-found text.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getLatestToast() != null;
			}
		});
		assertEquals(main.getString(R.string.treasuresNotFound), toastText());
		assertTrue(text(main, android.R.id.empty).startsWith(main.getString(R.string.treasureListSearchingNotFound1)));
	}

	@Test
	public void mapShowsShopsAndATappedShopListsItsTreasures() throws Exception {
		registerAnonymous();
		// Waits for the four seed treasures near the default fix before switching to the map.
		MainActivity main = openList(4);
		chooseMenu(main, R.string.menuMap);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The width must be non-zero so the map has been laid out before tapMap computes
				// pixels from its projection.
				return markers() == 3 && MainActivity.MAP_VIEW.getWidth() > 0;
			}
		});
		// Overlay 1 is taken as the user's location. 40416800 is LATITUDE in E6 units.
		MyLocationOverlay me = (MyLocationOverlay) MainActivity.MAP_VIEW.getOverlays().get(1);
		assertEquals(40416800, me.getMyLocation().getLatitudeE6());
		// Café del Sol, shop 1, has treasures 1 and 2.
		tapMap(40.4169, -3.7032);
		// The tap starts the shop's dialog. Its intent is launched here by hand, as Android would
		// launch it.
		Intent started = shadowOf(main).getNextStartedActivity();
		MapDetailListDialog dialog = launch(started);
		assertEquals("Café del Sol", dialog.getTitle().toString());
		assertEquals(2, dialog.getListView().getAdapter().getCount());
		// Clicks the second of the shop's two treasures. The click sets the static
		// TreasureActivity.treasure, whose shop must be the tapped one.
		dialog.getListView().performItemClick(null, 1, 1);
		assertEquals(TreasureActivity.class.getName(), shadowOf(dialog).getNextStartedActivity().getComponent().getClassName());
		assertEquals("Café del Sol", TreasureActivity.treasure.getShop().getName());
	}

	@Test
	public void mapBelowZoomTenSaysSo() throws Exception {
		registerAnonymous();
		MainActivity main = openList(4);
		chooseMenu(main, R.string.menuMap);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return markers() == 3;
			}
		});
		// Zoom 9 is one below the level 10 in the test's name. The tap is 0.1 degrees north of the
		// fix, away from the shops, and must get the zoom-level toast.
		MainActivity.MAP_VIEW.getController().setZoom(9);
		tapMap(LATITUDE + 0.1, LONGITUDE);
		assertEquals(main.getString(R.string.mapNoTreasuresShownOnThisZoomLevel), toastText());
	}

	@Test
	public void treasureListLoadsEveryPageAndOpensATreasure() throws Exception {
		// 41 copies plus the 4 seed treasures make 45 rows, which the list loads in pages of 20,
		// 20 and 5.
		addTreasures(41);
		registerAnonymous();
		MainActivity main = openList(20);
		final ListView listView = listView(main);
		// "Cargar más" under the first page: the next page follows the rows shown.
		main.findViewById(R.id.treasureListRetry).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return listView.getAdapter().getCount() > 20;
			}
		});
		// Exactly 40 means page two came in once, with nothing lost or repeated.
		assertEquals(40, listView.getAdapter().getCount());
		// The user scrolls to the end: the next page follows the last row.
		listView.setSelection(39);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return listView.getAdapter().getCount() > 40;
			}
		});
		assertEquals(45, listView.getAdapter().getCount());
		// A set drops equal ids, so 45 distinct ids shows that no page overlapped another.
		Set<String> ids = new HashSet<String>();
		for (int i = 0; i < 45; i++) {
			ids.add(((Treasure) listView.getAdapter().getItem(i)).getId());
		}
		assertEquals(45, ids.size());

		// getView with a null convertView inflates a new row for position 44, the last one,
		// independent of which rows are on screen.
		View row = listView.getAdapter().getView(44, null, listView);
		assertEquals("Librería Arenal", ((TextView) row.findViewById(R.id.treasurelistShopName)).getText().toString());
		assertEquals("Oferta de la casa", ((TextView) row.findViewById(R.id.treasurelistPromotionName)).getText().toString());
		// The distance text must be "@ " followed by a digit.
		assertTrue(((TextView) row.findViewById(R.id.treasurelistDistanceValue)).getText().toString().matches("@ \\d.*"));

		// Row click with a null view at position and id 44. The started screen reads the static
		// TreasureActivity.treasure, which must be row 44's treasure.
		listView.performItemClick(null, 44, 44);
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(TreasureActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(((Treasure) listView.getAdapter().getItem(44)).getId(), TreasureActivity.treasure.getId());
	}

	@Test
	public void aFailedPageShowsTheRetryRowThatLoadsIt() throws Exception {
		addTreasures(41);
		registerAnonymous();
		final MainActivity main = openList(20);
		final ListView listView = listView(main);
		// With the server down, the request for page two fails.
		server.stop();
		// Selecting row 19, the last of page one, asks for the next page.
		listView.setSelection(19);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return main.findViewById(R.id.treasureListRetryLayout).isShown();
			}
		});
		// A new server on the same port starts again from seed data, so the 41 copies must be
		// added again before the retry.
		server = StandInServer.start(URI.create(DefaultURIResolver.getServerEndPoint()).getPort());
		addTreasures(41);
		main.findViewById(R.id.treasureListRetry).performClick();
		// A count of exactly 40 means the retry loaded page two once.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return listView.getAdapter().getCount() == 40;
			}
		});
	}

	@Test
	public void aRecycledRowShowsItsOwnTreasure() throws Exception {
		// Before the list loads, seed treasure 1 becomes canceled and treasure 2 loses its
		// thumbnail URL.
		stored("treasures").get(1).addProperty("state", Treasure.TreasureState.CANCELED.value());
		stored("treasures").get(2).remove("iconURL_thumb");
		registerAnonymous();
		ListView listView = listView(openList(4));
		int canceled = 0, plain = 0;
		// Finds the positions of ids 1 and 2 wherever they fall among the rows. An id that is not
		// found leaves its position at 0.
		for (int i = 0; i < 4; i++) {
			String id = ((Treasure) listView.getAdapter().getItem(i)).getId();
			canceled = "1".equals(id) ? i : canceled;
			plain = "2".equals(id) ? i : plain;
		}
		// The canceled row gets a background. That same view is then passed back as convertView
		// for the plain row, which must clear the background and show its own title.
		View row = listView.getAdapter().getView(canceled, null, listView);
		assertNotNull(row.getBackground());
		row = listView.getAdapter().getView(plain, row, listView);
		assertNull(row.getBackground());
		assertEquals("Menú del día 9 €", ((TextView) row.findViewById(R.id.treasurelistName)).getText().toString());
	}

	/** The list's treasure with the given title opened as a click opens it, once its votes are shown. */
	private static TreasureActivity openTreasure(String title) throws Exception {
		MainActivity main = openList(4);
		ListView listView = listView(main);
		// Clicks every row whose short title matches. With no match nothing is started, and launch
		// throws NullPointerException on the null intent.
		for (int i = 0; i < listView.getAdapter().getCount(); i++) {
			if (title.equals(((Treasure) listView.getAdapter().getItem(i)).getShortTitle())) {
				listView.performItemClick(null, i, i);
			}
		}
		final TreasureActivity activity = launch(shadowOf(main).getNextStartedActivity());
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The rating layout turns visible only once the votes have loaded.
				return activity.findViewById(R.id.treasureRatingLayout).getVisibility() == View.VISIBLE;
			}
		});
		return activity;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void treasureShowsItselfItsVotesAndSharesAndOpensItsShop() throws Exception {
		registerAnonymous();
		TreasureActivity activity = openTreasure("Novela del mes -20%");
		assertEquals("Descuento en la novela recomendada", text(activity, R.id.treasureShortDescription));
		assertTrue(text(activity, R.id.treasureDistance).matches("@ \\d.*"));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.treasurePromotionImage).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.treasureNotVotedYet).getVisibility());
		// "(0)" means no votes yet on a fresh server.
		assertEquals("(0)", text(activity, R.id.treasureNumRatings));

		activity.findViewById(R.id.treasureShareLayout).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		// The share click starts a chooser. The real share intent is its EXTRA_INTENT, whose text
		// is the endpoint, then public/detail/, then the treasure id 3.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(DefaultURIResolver.getServerEndPoint() + "public/detail/3/", share.getStringExtra(Intent.EXTRA_TEXT));

		activity.findViewById(R.id.treasureViewShopLayout).performClick();
		assertEquals(ShopDetailActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// The click fills the static ShopDetailActivity.shop, which the shop screen reads.
		assertEquals("Librería Arenal", ShopDetailActivity.shop.getName());
	}

	@Test
	public void navigateShowsTheShopOnAMapAndStartsNavigation() throws Exception {
		registerAnonymous();
		TreasureActivity activity = openTreasure("Novela del mes -20%");
		activity.findViewById(R.id.treasureNavigateLayout).performClick();
		// Built with a controller instead of launch so the test can pause and resume the dialog.
		ActivityController<MapShopDialog> shown = Robolectric.buildActivity(MapShopDialog.class,
				shadowOf(activity).getNextStartedActivity()).setup();
		MapShopDialog dialog = shown.get();
		MapView map = (MapView) dialog.findViewById(R.id.mapview);
		// Two overlays: one holding the single shop marker, and the user's location. The map is
		// centred on the shop, 40.4176 being 40417600 in E6 units.
		assertEquals(2, map.getOverlays().size());
		assertEquals(1, ((ViewGenericMapOverlay) map.getOverlays().get(0)).size());
		assertEquals(40417600, map.getMapCenter().getLatitudeE6());
		// The user's position is followed only while the map shows.
		MyLocationOverlay me = (MyLocationOverlay) map.getOverlays().get(1);
		shown.pause();
		assertNull(me.getMyLocation());
		shown.resume();
		assertEquals(40416800, me.getMyLocation().getLatitudeE6());

		dialog.findViewById(R.id.mapNavigate).performClick();
		// The navigation URI carries the shop's latitude and longitude as plain decimals.
		assertEquals("google.navigation:q=40.4176,-3.7066", shadowOf(dialog).getNextStartedActivity().getData().toString());
		// Without a navigation app
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		dialog.findViewById(R.id.mapNavigate).performClick();
		assertEquals(dialog.getString(R.string.mapDetailDialogErrorNavigation), toastText());
	}

	@Test
	public void loggedUserVotesAndComments() throws Exception {
		login("ana@example.com", "ana12345");
		final TreasureActivity activity = openTreasure("Novela del mes -20%");
		touch(activity.findViewById(R.id.treasureUserVoteRating));
		// The vote dialog is started for a result. Its intent is kept so the result can be handed
		// back later.
		Intent voteIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
		final TreasureVoteDialog dialog = launch(voteIntent);
		RatingBar rating = (RatingBar) dialog.findViewById(R.id.commentRating);
		touch(rating);
		rating.setRating(4);
		((TextView) dialog.findViewById(R.id.commentText)).setText("Muy buena");
		dialog.findViewById(R.id.commentComment).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return dialog.isFinishing();
			}
		});
		// Robolectric does not return results by itself. receiveResult hands the dialog's code and
		// intent to the treasure screen, which must then show one rating.
		shadowOf(activity).receiveResult(voteIntent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "(1)".equals(text(activity, R.id.treasureNumRatings));
			}
		});
		// With a single vote of 4, the user's own rating and the average are both 4.
		assertEquals(4f, ((RatingBar) activity.findViewById(R.id.treasureUserVoteRating)).getRating(), 0);
		assertEquals(4f, ((RatingBar) activity.findViewById(R.id.treasureRating)).getRating(), 0);
		assertTrue(text(activity, R.id.treasureComments).endsWith("(1)"));
	}

	@Test
	public void treasureVotesOnItsOwnTreasureAfterAnotherWasOpened() throws Exception {
		MainActivity main = launch(logIn("ana@example.com", "ana12345"));
		ActivityController<TreasureActivity> first = Robolectric
				.buildActivity(TreasureActivity.class, ShopPurchaseJobsTest.treasureOf(main, "2x1 en cafés")).setup();
		first.get().findViewById(R.id.treasureViewShopLayout).performClick();
		// The first treasure screen is paused and stopped before the others open, so it stays
		// behind them as on a device.
		first.pause().stop();
		ShopDetailActivity shop = launch(waitForStarted(first.get()));
		shop.findViewById(R.id.shopdetailTreasures).performClick();
		ListView rows = ShopPurchaseJobsTest.shownList();
		// Only the laid-out children are searched, so the wanted row must be on screen.
		for (int i = 0; i < rows.getChildCount(); i++) {
			if ("Menú del día 9 €".equals(ShopPurchaseJobsTest.text(rows.getChildAt(i), R.id.treasurelistName))) {
				rows.getChildAt(i).performClick();
			}
		}
		launch(waitForStarted(shop));
		// Back twice: the first treasure shows again, and the user votes on it.
		first.restart().resume();
		touch(first.get().findViewById(R.id.treasureUserVoteRating));
		final TreasureVoteDialog dialog = launch(shadowOf(first.get()).getNextStartedActivityForResult().intent);
		touch(dialog.findViewById(R.id.commentRating));
		((RatingBar) dialog.findViewById(R.id.commentRating)).setRating(3);
		dialog.findViewById(R.id.commentComment).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return dialog.isFinishing();
			}
		});
		// The only stored vote must point at treasure 1, the first screen's treasure. The later
		// row click has since set TreasureActivity.treasure to a different treasure.
		assertEquals(1, stored("votes").values().iterator().next().get("treasure").getAsInt());
	}

	@Test
	public void aVoteThatFailsIsNotReportedAsDone() throws Exception {
		login("ana@example.com", "ana12345");
		TreasureActivity activity = openTreasure("Novela del mes -20%");
		touch(activity.findViewById(R.id.treasureUserVoteRating));
		final TreasureVoteDialog dialog = launch(shadowOf(activity).getNextStartedActivityForResult().intent);
		touch(dialog.findViewById(R.id.commentRating));
		// The server stops after the dialog has opened, so only the vote request fails.
		server.stop();
		dialog.findViewById(R.id.commentComment).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return dialog.isFinishing();
			}
		});
		// RESULT_CANCELED, so the treasure screen is not told that a vote was saved.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(dialog).getResultCode());
	}

	@Test
	public void anonymousUserIsAskedToLogInToVote() throws Exception {
		registerAnonymous();
		TreasureActivity activity = openTreasure("Novela del mes -20%");
		touch(activity.findViewById(R.id.treasureUserVoteRating));
		// An anonymous user gets no vote dialog. The touch starts LoginMessageDialog with the vote
		// prompt in its static message.
		assertEquals(LoginMessageDialog.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals(activity.getString(R.string.loginDialogMessageVote), LoginMessageDialog.message);
	}

	@Test
	public void commentsRowListsTheComments() throws Exception {
		login("ana@example.com", "ana12345");
		// Stores a commented vote on treasure 3 through the app's own operation before the
		// treasure opens.
		Vote vote = new Vote();
		vote.setTreasureId("3");
		vote.setUserId(2);
		vote.setScore(5);
		vote.setComment("Muy buena");
		VoteTreasureOp op = new VoteTreasureOp(context());
		op.setInput(vote);
		op.execute();
		final TreasureActivity activity = openTreasure("Novela del mes -20%");
		activity.findViewById(R.id.treasureCommentsLayout).performClick();
		CommentListActivity comments = launch(waitForStarted(activity));
		ListView list = comments.getListView();
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Muy buena", ((TextView) row.findViewById(R.id.commentListText)).getText().toString());
	}

	@Test
	public void commentsRowWithoutCommentsSaysSo() throws Exception {
		registerAnonymous();
		TreasureActivity activity = openTreasure("Novela del mes -20%");
		activity.findViewById(R.id.treasureCommentsLayout).performClick();
		// With no comments, the click shows a toast instead of opening the comment list.
		assertEquals(activity.getString(R.string.nocomments), toastText());
	}

	/** The report screen, once its category spinner has been laid out and chose its first category. */
	private static InformTreasureActivity openReport(TreasureActivity activity) throws Exception {
		activity.findViewById(R.id.treasureInformLayout).performClick();
		final InformTreasureActivity inform = launch(shadowOf(activity).getNextStartedActivity());
		// selectedReportCategory is private. Polling it through reflection waits until the spinner
		// has picked its first item.
		final Field selected = InformTreasureActivity.class.getDeclaredField("selectedReportCategory");
		selected.setAccessible(true);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return selected.get(inform) != null;
			}
		});
		return inform;
	}

	@Test
	public void reportIsSentWithItsCategoryAndText() throws Exception {
		registerAnonymous();
		TreasureActivity activity = openTreasure("Novela del mes -20%");
		final InformTreasureActivity inform = openReport(activity);
		assertEquals(3, ((Spinner) inform.findViewById(R.id.informCategory)).getAdapter().getCount());
		// With empty text the report is refused with the error toast, and the screen stays open.
		inform.findViewById(R.id.informOk).performClick();
		assertEquals(inform.getString(R.string.informErrorText), toastText());

		((TextView) inform.findViewById(R.id.informText)).setText("Ya no existe");
		inform.findViewById(R.id.informOk).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return inform.isFinishing();
			}
		});
		assertEquals(inform.getString(R.string.informOkResult), toastText());
	}

	@Test
	public void failedReportSaysSoAndKeepsTheText() throws Exception {
		registerAnonymous();
		TreasureActivity activity = openTreasure("Novela del mes -20%");
		final InformTreasureActivity inform = openReport(activity);
		((TextView) inform.findViewById(R.id.informText)).setText("Ya no existe");
		// The server stops, so sending fails. The screen must stay open, keeping the typed text.
		server.stop();
		inform.findViewById(R.id.informOk).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getLatestToast() != null;
			}
		});
		assertEquals(inform.getString(R.string.informNOkResult), toastText());
		assertFalse(inform.isFinishing());
	}

	@Test
	public void shopTreasureListOpensATreasure() throws Exception {
		registerAnonymous();
		Shop shop = new Shop();
		shop.setId(1);
		// The list reads its shop from a static field, set before launch with only the id filled
		// in.
		ShopTreasureList.shop = shop;
		final ShopTreasureList list = launch(new Intent(context(), ShopTreasureList.class));
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getListAdapter() != null;
			}
		});
		assertEquals(2, list.getListAdapter().getCount());
		list.getListView().performItemClick(null, 1, 1);
		assertEquals(TreasureActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		assertEquals("1", TreasureActivity.treasure.getShop().getId());
	}

	@Test
	public void shopTreasureListWithoutTreasuresSaysSo() throws Exception {
		registerAnonymous();
		Shop shop = new Shop();
		// Id 99 has no treasures in the seed data, so the list gets the not-found toast.
		shop.setId(99);
		ShopTreasureList.shop = shop;
		launch(new Intent(context(), ShopTreasureList.class));
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getLatestToast() != null;
			}
		});
		assertEquals(context().getString(R.string.treasuresNotFound), toastText());
	}
}
