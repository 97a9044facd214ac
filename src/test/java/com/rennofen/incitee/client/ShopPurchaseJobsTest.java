/*
 * Drives the shop, purchase and loyalty-card screens under Robolectric as a user would, starting
 * each job from a logged-in MainActivity. Screen helpers such as profile, tap, clickWhenShown,
 * clickChild, shopOf and treasureOf wait until a view shows, act on it, and return the Intent it
 * started, which the test hands to launch to get the next screen. Setup helpers (signIn, buy,
 * cards, myPurchases) call the operations directly, skipping the screens: signIn stores the local
 * user that buy then reads, so it or logIn must come first. A child screen's result only reaches
 * its parent when the test passes it back with receiveResult. Many checks read static fields that
 * the started screens set, such as ShopDetailActivity.shop or Message1Dialog.message.
 */
package com.rennofen.incitee.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import com.actionbarsherlock.app.ActionBar;
import com.rennofen.incitee.client.fragments.MainProfileFragment;
import com.rennofen.incitee.client.loyalty.operation.QueryUserLoyaltyCardOp;
import com.rennofen.incitee.client.map.dialog.MapDetailDialog;
import com.rennofen.incitee.client.purchase.operation.PurchaseRegisterAndLoyaltyOp;
import com.rennofen.incitee.client.purchase.operation.QueryShopPurchasesOp;
import com.rennofen.incitee.client.purchase.operation.QueryUserPurchasesOp;
import com.rennofen.incitee.client.security.UserAccount;
import com.rennofen.incitee.client.security.operation.CheckOrRegisterOp;
import com.rennofen.incitee.client.security.operation.ValidateUserOp;
import com.rennofen.incitee.client.security.service.SecurityServiceImpl;
import com.rennofen.incitee.client.treasures.operation.DeleteOp;
import com.rennofen.incitee.client.treasures.operation.SearchTreasureByIdOp;
import com.rennofen.tastyclient.security.UserData;
import com.rennofen.tastyclient.test.model.LoyaltyCard;
import com.rennofen.tastyclient.test.model.Purchase;
import com.rennofen.tastyclient.test.model.Purchase.PurchaseState;
import com.rennofen.tastyclient.test.model.Treasure;

/** Jobs of shops, purchases and loyalty cards, each run from its start as its user runs it. */
public class ShopPurchaseJobsTest extends AppTestBase {

	@Test
	public void ownedShopsOpenTheShopDetail() throws Exception {
		View profile = profile(launch(logIn("tienda@example.com", "tienda123")));
		ShopOwnedListDialog shops = launch(tap(profile, R.id.profileShopsLayout));
		ListView list = shops.getListView();
		// The shop owner's dialog must list exactly two shops. Position 1 is the second one, and
		// its name is checked through the static ShopDetailActivity.shop.
		assertEquals(2, list.getAdapter().getCount());
		list.performItemClick(null, 1, 1);
		assertEquals(ShopDetailActivity.class.getName(), waitForStarted(shops).getComponent().getClassName());
		assertEquals("Librería Arenal", ShopDetailActivity.shop.getName());
	}

	@Test
	public void shopDetailShowsTheShopItsTreasuresAndItsMap() throws Exception {
		// Logs in, launches the main screen, opens the treasure with that title and then its shop.
		final ShopDetailActivity detail = launch(shopOf(launch(logIn("ana@example.com", "ana12345")), "2x1 en cafés"));
		assertEquals("Café del Sol", text(detail, R.id.shopdetailName));
		assertEquals("Café y desayunos en la Puerta del Sol", text(detail, R.id.shopdetailDescription));
		// The distance line is "@ ", the distance and the localised meters string, so here it
		// reads "@ 100 " followed by that string.
		assertEquals("@ 100 " + detail.getString(R.string.meters), text(detail, R.id.shopdetailDistance));
		assertEquals("http://cafe.example.com", text(detail, R.id.shopdetailWeb));
		assertEquals("cafe@example.com", text(detail, R.id.shopdetailEmail));
		assertEquals("915550111", text(detail, R.id.shopdetailPhone));
		assertEquals("Puerta del Sol 5", text(detail, R.id.shopdetailAddress));
		// The icon is not asserted at once; the test polls until its ImageView has a drawable.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ((ImageView) detail.findViewById(R.id.shopdetailIcon)).getDrawable() != null;
			}
		});

		detail.findViewById(R.id.shopdetailTreasures).performClick();
		// The treasures button opens a MapDetailDialog rather than an activity, so shownList
		// searches the shown dialogs for its list.
		ListView rows = shownList();
		assertEquals(2, rows.getAdapter().getCount());
		assertEquals("Café del Sol", text(rows.getRootView(), R.id.mapDialogTitleShopName));
		// Clicks the row's own view, not the list item. The started TreasureActivity must hold the
		// treasure whose name that row shows.
		rows.getChildAt(1).performClick();
		assertEquals(TreasureActivity.class.getName(), waitForStarted(detail).getComponent().getClassName());
		assertEquals(text(rows.getChildAt(1), R.id.treasurelistName), TreasureActivity.treasure.getShortTitle());

		detail.findViewById(R.id.shopdetailMap).performClick();
		Intent map = waitForStarted(detail);
		assertEquals("Café del Sol", MapShopDialog.shop.getName());
		// The map screen must not finish as soon as it is launched from the intent the map button
		// started.
		assertFalse(launch(map).isFinishing());
	}

	@Test
	public void purchaseAsksForTheAgreementFirstThenRegisters() throws Exception {
		ShopDetailActivity detail = launch(shopOf(launch(logIn("ana@example.com", "ana12345")), "2x1 en cafés"));
		// The first tap on purchase must start the agreement dialog, not register anything yet.
		Intent agreement = clickWhenShown(detail, R.id.shopdetailPurchase);
		TosPromotionDialog tos = launch(agreement);
		tos.findViewById(R.id.tosCampaignAgree).performClick();
		tos.findViewById(R.id.tosCampaignDo).performClick();
		// Passing the dialog's result back by hand is what lets the detail screen go on to
		// register the purchase.
		shadowOf(detail).receiveResult(agreement, shadowOf(tos).getResultCode(), null);

		assertEquals(Message1Dialog.class.getName(), waitForStarted(detail).getComponent().getClassName());
		assertEquals(detail.getString(R.string.success), Message1Dialog.title);
		assertTrue(Message1Dialog.message.contains("Café del Sol"));
		// Exactly one purchase is on the server for user "1" after the agreement.
		assertEquals(1, myPurchases().size());
	}

	@Test
	public void myPurchaseInInitIsCanceled() throws Exception {
		Intent main = logIn("ana@example.com", "ana12345");
		// The purchase is registered through the operation before the screens open, so the list
		// already has a row to tap.
		buy("1");
		final PurchaseUserListActivity purchases = launch(tap(profile(launch(main)), R.id.profilePurchasesUserLayout));
		// In an ExpandableListView's flat positions the group header comes first, so position 1 is
		// the group's first purchase.
		Intent detailIntent = clickChild(purchases, 1);
		PurchaseUserDetailDialog detail = launch(detailIntent);
		assertEquals("2x1 en cafés", text(detail, R.id.purchaseDetailTreasureTitle));
		detail.findViewById(R.id.purchaseDetailCancel).performClick();

		assertEquals(Message1Dialog.class.getName(), waitForStarted(detail).getComponent().getClassName());
		assertEquals(detail.getString(R.string.purchaseUserDetailSuccessDismissText), Message1Dialog.message);
		// Cancelling shows the message and also finishes the detail screen.
		assertTrue(detail.isFinishing());
		// Once the result reaches the list it reloads; the wait ends when its first purchase reads
		// CANCELED.
		shadowOf(purchases).receiveResult(detailIntent, shadowOf(detail).getResultCode(), null);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return purchases.purchaseList.get(0).getState() == PurchaseState.CANCELED;
			}
		});
	}

	@Test
	public void clientPurchaseIsConfirmedWithTheChosenValue() throws Exception {
		// Stores the client as the local user, so that buy registers the purchase in her name.
		signIn("ana@example.com", "ana12345");
		buy("1");
		PurchaseClientDetailActivity detail = clientPurchase();
		detail.findViewById(R.id.purchaseClientDetail1Value100).performClick();
		// Clicks OK on the detail, which asks for a confirmation, then confirms it in the
		// Message2Dialog.
		answer(detail, R.id.purchaseClientDetail1ButtonOk, R.id.message2DialogOK);

		assertEquals(Message1Dialog.class.getName(), waitForStarted(detail).getComponent().getClassName());
		assertEquals(detail.getString(R.string.purchaseClientDetail1SuccessConfirmText), Message1Dialog.message);
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
		// clientPurchase went through the owner's logIn, so the client signs in again before her
		// cards are read.
		signIn("ana@example.com", "ana12345");
		// Confirming with the 100 button must leave exactly 100.0 points on her first card.
		assertEquals(100.0, cards().get(0).getPoints(), 0);
	}

	@Test
	public void loyaltyCardShowsItsCampaignPointsAndLevel() throws Exception {
		Intent main = logIn("ana@example.com", "ana12345");
		buy("1");
		LoyaltyCardListDialog cards = launch(tap(profile(launch(main)), R.id.profileFidelizationLayout));
		// Row 0 is the card that came with the purchase of treasure 1.
		cards.getListView().performItemClick(null, 0, 0);
		LoyaltyCardDetailDialog card = launch(waitForStarted(cards));
		assertEquals("Club Partner", card.getTitle().toString());
		// The purchase was never confirmed, so the card shows 0 points and the Bronce level.
		assertEquals("0 " + card.getString(R.string.fidelizationPoints), text(card, R.id.loyaltyCardDetailPoints));
		assertEquals(card.getString(R.string.fidelizationLevel) + ": Bronce", text(card, R.id.loyaltyCardDetailLevel));
	}

	@Test
	public void aRecycledPurchaseRowShowsTheDateOfItsPurchase() throws Exception {
		Intent main = logIn("ana@example.com", "ana12345");
		buy("1");
		buy("1");
		// Removes init_date from the stored purchase under key 1, so one of the two purchases has
		// no date and the other keeps one.
		stored("purchases").get(1).remove("init_date");
		dateShownOnRecycledRow(launch(tap(profile(launch(main)), R.id.profilePurchasesUserLayout)), R.id.purchaseuserlistLine3);
		// The same check runs on the owner's client list, whose rows use their own date line.
		dateShownOnRecycledRow(clientPurchases(), R.id.purchaseclientlistLine3);
	}

	/** Binds the row of the purchase without a date, then reuses it for the one with a date. */
	static void dateShownOnRecycledRow(final PurchaseListActivity purchases, int line) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Waits until the group header and at least one child row are laid out.
				return purchases.expandableListView.getChildCount() > 1;
			}
		});
		ExpandableListAdapter adapter = purchases.expandableListView.getExpandableListAdapter();
		// The order the purchases come back in is not relied on: if child 0 has no date the
		// dateless index is 0, otherwise 1.
		int dateless = ((Purchase) adapter.getChild(0, 0)).getInitDate() == null ? 0 : 1;
		// A null convertView makes the adapter inflate a new row, whose date line must be GONE.
		View row = adapter.getChildView(0, dateless, false, null, purchases.expandableListView);
		assertEquals(View.GONE, row.findViewById(line).getVisibility());
		// Passing that same row back as convertView makes the adapter reuse it for the dated
		// purchase, so its date line must be set to VISIBLE again rather than left hidden.
		row = adapter.getChildView(0, 1 - dateless, false, row, purchases.expandableListView);
		assertEquals(View.VISIBLE, row.findViewById(line).getVisibility());
	}

	@Test
	public void aReloadThatFindsNoPurchasesLeavesNoRowToTap() throws Exception {
		signIn("ana@example.com", "ana12345");
		buy("1");
		// The owner opens the client's purchase; meanwhile the client cancels it, which his list leaves out.
		PurchaseClientShopListActivity clients = clientPurchases();
		Intent detail = clickChild(clients, 1);
		// Changes the state field of the first stored purchase directly on the server data,
		// without going through the app.
		stored("purchases").values().iterator().next().addProperty("state", 5);
		backToNoPurchases(clients, detail);
		// The client's own list, once the server has no purchases of hers.
		PurchaseUserListActivity mine = launch(tap(profile(launch(logIn("ana@example.com", "ana12345"))), R.id.profilePurchasesUserLayout));
		detail = clickChild(mine, 1);
		// Empties the stored purchases after the detail intent has started, so the list's reload
		// finds nothing.
		stored("purchases").clear();
		backToNoPurchases(mine, detail);
	}

	// ---------------------------------------------------------------- rules the jobs rest on

	@Test
	public void theOwnerSeesEveryTreasureOfHisShop() throws Exception {
		Intent main = logIn("tienda@example.com", "tienda123");
		// Deletes the treasure with id 2 through the operations before any screen opens.
		SearchTreasureByIdOp find = new SearchTreasureByIdOp(context());
		find.setInput("2");
		Treasure treasure = find.execute();
		DeleteOp delete = new DeleteOp(context());
		delete.setInput(treasure);
		delete.execute();

		ShopOwnedListDialog shops = launch(tap(profile(launch(main)), R.id.profileShopsLayout));
		shops.getListView().performItemClick(null, 0, 0);
		ShopDetailActivity detail = launch(waitForStarted(shops));
		// The owner's row of client purchases shows once the owner check has ended.
		waitShown(detail.findViewById(R.id.shopdetailMyPurchasesClient));
		detail.findViewById(R.id.shopdetailTreasures).performClick();
		// Even so, the owner's treasure dialog must show two rows.
		assertEquals(2, shownList().getAdapter().getCount());
	}

	@Test
	public void aCardOfTheCampaignSkipsTheAgreement() throws Exception {
		Intent main = logIn("ana@example.com", "ana12345");
		// Buying treasure 4 first gives the user a card of the campaign, so buying the café
		// treasure goes straight to the success message.
		buy("4");
		TreasureActivity treasure = launch(treasureOf(launch(main), "2x1 en cafés"));
		Intent next = clickWhenShown(treasure, R.id.treasurePurchase);
		// The intent started by the purchase button is the message itself, not TosPromotionDialog.
		assertEquals(Message1Dialog.class.getName(), next.getComponent().getClassName());
		assertTrue(Message1Dialog.message.contains("Café del Sol"));
		List<Purchase> purchases = myPurchases();
		// Two purchases now exist, and the first in the list is the one just made.
		assertEquals(2, purchases.size());
		assertEquals("2x1 en cafés", purchases.get(0).getTreasure().getShortTitle());
	}

	@Test
	public void anUntickedAgreementRegistersNothing() throws Exception {
		ShopDetailActivity detail = launch(shopOf(launch(logIn("ana@example.com", "ana12345")), "2x1 en cafés"));
		Intent agreement = clickWhenShown(detail, R.id.shopdetailPurchase);
		TosPromotionDialog tos = launch(agreement);
		// Clicks do without ticking agree, so the dialog must end with RESULT_CANCELED.
		tos.findViewById(R.id.tosCampaignDo).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(tos).getResultCode());
		shadowOf(detail).receiveResult(agreement, shadowOf(tos).getResultCode(), null);
		// Polls for two seconds of wall-clock time, so that a registration started by mistake
		// would have time to start a screen before the checks below.
		final long end = System.currentTimeMillis() + 2000;
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return System.currentTimeMillis() > end;
			}
		});
		assertNull(shadowOf(detail).getNextStartedActivity());
		assertEquals(0, myPurchases().size());
	}

	@Test
	public void anAnonymousUserIsAskedToLogInToBuy() throws Exception {
		CheckOrRegisterOp register = new CheckOrRegisterOp(context());
		// The operation is run before MainActivity starts, and the main screen is then launched
		// from a plain Intent instead of through logIn.
		register.setInput("");
		register.execute();
		final ShopDetailActivity detail = launch(shopOf(launch(new Intent(context(), MainActivity.class)), "2x1 en cafés"));
		waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// promotionList is private, so it is read by reflection; once it is set, the
				// purchase button's visibility has been settled.
				Field promotions = ShopDetailActivity.class.getDeclaredField("promotionList");
				promotions.setAccessible(true);
				return promotions.get(detail) != null;
			}
		});
		// The button stays hidden for an anonymous user; the purchase itself still asks for a login.
		View purchase = detail.findViewById(R.id.shopdetailPurchase);
		assertFalse(purchase.isShown());
		// performClick works on a hidden view, which lets the test reach the login request behind
		// the button.
		purchase.performClick();
		assertEquals(LoginMessageDialog.class.getName(), waitForStarted(detail).getComponent().getClassName());
		assertEquals(detail.getString(R.string.loginDialogMessageBuy), LoginMessageDialog.message);
	}

	@Test
	public void dismissingAClientPurchaseDismissesIt() throws Exception {
		signIn("ana@example.com", "ana12345");
		buy("1");
		PurchaseClientDetailActivity detail = clientPurchase();
		// The Nok button asks for a confirmation too, which is answered with OK.
		answer(detail, R.id.purchaseClientDetail1ButtonNok, R.id.message2DialogOK);

		assertEquals(Message1Dialog.class.getName(), waitForStarted(detail).getComponent().getClassName());
		assertEquals(detail.getString(R.string.purchaseClientDetail1SuccessDismissText), Message1Dialog.message);
		// The state is read back from the server for the shop stored in
		// PurchaseClientShopListActivity.shop.
		QueryShopPurchasesOp query = new QueryShopPurchasesOp(context());
		query.setInput(PurchaseClientShopListActivity.shop);
		assertEquals(PurchaseState.DISMISSED, query.execute().get(0).getState());
	}

	@Test
	public void aConfirmationThatCannotReachTheServerShowsAnError() throws Exception {
		signIn("ana@example.com", "ana12345");
		buy("1");
		PurchaseClientDetailActivity detail = clientPurchase();
		// Stops the server after the detail has loaded, so only the confirmation's request fails.
		server.stop();
		detail.findViewById(R.id.purchaseClientDetail1Value100).performClick();
		answer(detail, R.id.purchaseClientDetail1ButtonOk, R.id.message2DialogOK);

		assertEquals(Message1Dialog.class.getName(), waitForStarted(detail).getComponent().getClassName());
		assertEquals(detail.getString(R.string.purchaseClientDetail1ErrorConfirm), Message1Dialog.message);
	}

	// ---------------------------------------------------------------- helpers

	/** Logs in as the login screen does, without its screens. */
	static void signIn(String email, String password) throws Exception {
		UserData user = new UserData();
		user.setUsername(email);
		user.setEmail(email);
		// The password is hashed with UserAccount.hashPassword before validation, the same hash
		// the login screen sends.
		user.setPassword(UserAccount.hashPassword(password));
		ValidateUserOp validate = new ValidateUserOp(context());
		validate.setInput(user);
		// The validated user is saved locally; buy and the other operations read this local user.
		new SecurityServiceImpl(context()).saveUserLocally(validate.execute());
	}

	/** The logged user buys the treasure of that id, as the treasure screen registers it. */
	static void buy(String treasureId) throws Exception {
		SearchTreasureByIdOp find = new SearchTreasureByIdOp(context());
		find.setInput(treasureId);
		Treasure treasure = find.execute();
		Purchase purchase = new Purchase();
		purchase.setShop(treasure.getShop());
		purchase.setTreasure(treasure);
		// The buyer is whichever user was saved locally last, by signIn or by logIn.
		purchase.setUser(new SecurityServiceImpl(context()).retrieveLocalUser());
		PurchaseRegisterAndLoyaltyOp register = new PurchaseRegisterAndLoyaltyOp(context());
		register.setInput(purchase);
		register.execute();
	}

	static List<LoyaltyCard> cards() throws Exception {
		QueryUserLoyaltyCardOp query = new QueryUserLoyaltyCardOp(context());
		// Always asks for user "1", so the client is taken to be user 1. myPurchases relies on the
		// same id.
		query.setInput("1");
		return query.execute();
	}

	static List<Purchase> myPurchases() throws Exception {
		QueryUserPurchasesOp query = new QueryUserPurchasesOp(context());
		query.setInput("1");
		return query.execute();
	}

	/** Selects the profile tab and returns its view. */
	static View profile(MainActivity main) throws Exception {
		ActionBar bar = main.getSupportActionBar();
		for (int i = 0; i < bar.getTabCount(); i++) {
			// Tabs are matched on their tag; the fragment is then found by the same tag in the
			// fragment manager.
			if ("MainProfileFragment".equals(bar.getTabAt(i).getTag())) {
				bar.selectTab(bar.getTabAt(i));
			}
		}
		final Fragment f = main.getSupportFragmentManager().findFragmentByTag("MainProfileFragment");
		// Selecting a tab does not create the fragment's view at once, so the test waits for it.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return f.getView() != null;
			}
		});
		return f.getView();
	}

	/** Touches a profile row once it shows, as a finger lifts from it, and returns the intent it leads to. */
	static Intent tap(View parent, int id) throws Exception {
		final View row = parent.findViewById(id);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return row.isShown() && row.isEnabled();
			}
		});
		long now = SystemClock.uptimeMillis();
		// Sends only an ACTION_UP at (1, 1); the rows act on the finger lifting, and no
		// ACTION_DOWN is sent first.
		row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
		// The new intent is read from the activity held in the static
		// MainProfileFragment.mainActivity, so profile must already have run on a launched
		// MainActivity.
		return waitForStarted(MainProfileFragment.mainActivity);
	}

	/** Clicks a view of the activity once it shows, and returns the intent it leads to. */
	static Intent clickWhenShown(Activity activity, int id) throws Exception {
		// Waits for the view to show first, since buttons such as the purchase button show only
		// after their data loads.
		waitShown(activity.findViewById(id)).performClick();
		return waitForStarted(activity);
	}

	static View waitShown(final View view) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return view.isShown();
			}
		});
		return view;
	}

	/** Clicks a row of a purchase list once it shows, and returns the intent it leads to. */
	static Intent clickChild(final PurchaseListActivity purchases, int position) throws Exception {
		final AbsListView list = purchases.expandableListView;
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// getChildAt below takes an index among the laid-out views, so at least two
				// children must exist before position 1 can be tapped.
				return list.getChildCount() > 1;
			}
		});
		// The position is passed as both the position and the row id.
		list.performItemClick(list.getChildAt(position), position, position);
		return waitForStarted(purchases);
	}

	/** The shop owner's first client purchase, opened from his shop's detail. */
	static PurchaseClientDetailActivity clientPurchase() throws Exception {
		return launch(clickChild(clientPurchases(), 1));
	}

	/** The client purchases of the shop owner's first shop, opened from the shop's detail. */
	static PurchaseClientShopListActivity clientPurchases() throws Exception {
		// Logs in as the shop owner, opens his first shop, and waits for the client-purchases row,
		// which shows only for the owner.
		ShopOwnedListDialog shops = launch(tap(profile(launch(logIn("tienda@example.com", "tienda123"))), R.id.profileShopsLayout));
		shops.getListView().performItemClick(null, 0, 0);
		ShopDetailActivity shop = launch(waitForStarted(shops));
		return launch(clickWhenShown(shop, R.id.shopdetailMyPurchasesClient));
	}

	/** Back from a purchase's detail, the list reloads and finds no purchases: no row is left to tap. */
	static void backToNoPurchases(final PurchaseListActivity list, Intent detail) throws Exception {
		// Returns RESULT_CANCELED from the detail, as if the user went back, which makes the list
		// reload.
		shadowOf(list).receiveResult(detail, Activity.RESULT_CANCELED, null);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.purchaseList.isEmpty();
			}
		});
		// A count of zero means neither a group header nor a child row is left.
		assertEquals(0, list.expandableListView.getCount());
	}

	/** Clicks the button that asks for a confirmation, and answers it with the given button. */
	static void answer(Activity activity, int button, int answer) throws Exception {
		activity.findViewById(button).performClick();
		Intent question = waitForStarted(activity);
		Message2Dialog dialog = launch(question);
		dialog.findViewById(answer).performClick();
		// The confirmation's result code goes back to the asking screen, which then acts on the
		// answer.
		shadowOf(activity).receiveResult(question, shadowOf(dialog).getResultCode(), null);
	}

	/** Opens, from the main list, the treasure of that title and then its shop. */
	static Intent shopOf(MainActivity main, String title) throws Exception {
		TreasureActivity treasure = launch(treasureOf(main, title));
		// Tapping the shop area of the treasure screen starts the shop's detail.
		treasure.findViewById(R.id.treasureViewShopLayout).performClick();
		return waitForStarted(treasure);
	}

	/** Clicks the treasure of that title in the main list. */
	static Intent treasureOf(MainActivity main, String title) throws Exception {
		final ListView list = ((ListFragment) main.getSupportFragmentManager().findFragmentByTag("MainTreasureListFragment")).getListView();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Waits until the list's adapter exists and holds at least one treasure.
				return list.getAdapter() != null && list.getAdapter().getCount() > 0;
			}
		});
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Matches on the short title of the Treasure items in the adapter.
			if (title.equals(((Treasure) list.getAdapter().getItem(i)).getShortTitle())) {
				list.performItemClick(null, i, i);
			}
		}
		return waitForStarted(main);
	}

	/** The treasure list of the shop's dialog once it shows, with its rows laid out. */
	static ListView shownList() throws Exception {
		// A one-element array, because the anonymous Callable can only capture final locals and
		// must still hand the list out.
		final ListView[] list = new ListView[1];
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				for (Dialog d : ShadowDialog.getShownDialogs()) {
					if (d instanceof MapDetailDialog && d.isShowing()) {
						list[0] = (ListView) d.findViewById(R.id.listview);
					}
				}
				// The wait ends only once a showing MapDetailDialog has laid out at least one row.
				return list[0] != null && list[0].getChildCount() > 0;
			}
		});
		return list[0];
	}

	static String text(Activity activity, int id) {
		// Looks through the window's decor view, so the same lookup serves activities and dialog
		// root views.
		return text(activity.getWindow().getDecorView(), id);
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
