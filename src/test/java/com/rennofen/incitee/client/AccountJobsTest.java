/*
 * Drives the account screens through Robolectric the way a user would: each test starts from the
 * launcher via startApp, which agrees to the terms, then opens the profile tab, the login or
 * sign-up screen, types into fields and presses buttons. Each started intent is launched by the
 * test itself, and results of dialogs are handed back with receiveResult. Assertions check the
 * visible rows and messages, the activity started next, which activities are finishing, and the
 * user that SecurityServiceImpl keeps locally.
 */
package com.rennofen.incitee.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;

import com.actionbarsherlock.app.ActionBar;
import com.rennofen.incitee.client.fragments.MainProfileFragment;
import com.rennofen.incitee.client.fragments.MainProfileNotLoggedFragment;
import com.rennofen.incitee.client.preferences.ThreesurePreferenceManager;
import com.rennofen.incitee.client.purchase.operation.PurchaseRegisterAndLoyaltyOp;
import com.rennofen.incitee.client.security.operation.ValidateUserOp;
import com.rennofen.incitee.client.security.service.SecurityServiceImpl;
import com.rennofen.incitee.client.shops.operation.SearchOwnedShopsOp;
import com.rennofen.tastyclient.security.UserData;
import com.rennofen.tastyclient.test.model.Purchase;

/** Log in, resend password, sign up, profile and log out, run from the launcher as a user does. */
public class AccountJobsTest extends AppTestBase {

	@Test
	public void logInFromTheProfileSavesTheUserAndReopensMain() throws Exception {
		MainActivity main = startApp();
		LoginActivity login = openLogin(main);
		// LoginActivity records the MainActivity that opened it in a static field; main is
		// asserted finishing after the successful login below.
		assertEquals(main, LoginActivity.mainActivity);

		type(login, R.id.loginEmailForm, "tienda@example.com");
		type(login, R.id.loginPassForm, "wrong");
		login.findViewById(R.id.loginDo).performClick();
		// A wrong password must show loginFail and leave the stored user anonymous; the test waits
		// until the view becomes visible rather than asserting it at once.
		final View fail = login.findViewById(R.id.loginFail);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return fail.getVisibility() == View.VISIBLE;
			}
		});
		assertTrue(new SecurityServiceImpl(context()).isAnonymousUser());

		// Only the password is retyped; the email typed above is still in its field.
		type(login, R.id.loginPassForm, "tienda123");
		login.findViewById(R.id.loginDo).performClick();
		Intent next = waitForStarted(login);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// Both the login screen and the MainActivity that opened it finish, so a fresh
		// MainActivity is launched from next.
		assertTrue(login.isFinishing());
		assertTrue(main.isFinishing());
		UserData saved = new SecurityServiceImpl(context()).retrieveLocalUser();
		assertEquals("tienda@example.com", saved.getUsername());
		assertEquals(UserData.USER_TYPES.CUSTOMER, saved.getUserType());
		// The relaunched main screen, now for a CUSTOMER user, has a tab tagged
		// MainTreasureCreateFragment.
		assertTrue(tabTags((MainActivity) launch(next)).contains("MainTreasureCreateFragment"));
	}

	@Test
	public void resendPasswordFromLoginAndFromTheProfile() throws Exception {
		LoginActivity login = openLogin(startApp());
		type(login, R.id.loginEmailForm, "nadie@example.com");
		login.findViewById(R.id.loginResendPassword).performClick();
		// An address with no account gets the loginResendPasswordNOk dialog; an existing one gets
		// loginResendPasswordOk.
		assertEquals(login.getString(R.string.loginResendPasswordNOk), dialogMessage(waitForStarted(login)));

		type(login, R.id.loginEmailForm, "ana@example.com");
		login.findViewById(R.id.loginResendPassword).performClick();
		assertEquals(login.getString(R.string.loginResendPasswordOk), dialogMessage(waitForStarted(login)));

		MainActivity main = launch(logIn(login, "ana@example.com", "ana12345"));
		// The cast holds only once ana is logged in; the anonymous profile is a
		// MainProfileNotLoggedFragment instead.
		MainProfileFragment profile = (MainProfileFragment) openProfile(main);
		touch(profile.getView().findViewById(R.id.profileChangePasswordLayout));
		assertEquals(main.getString(R.string.profileChangePasswordMessageOk), dialogMessage(waitForStarted(main)));
	}

	@Test
	public void signUpChecksTheFormThenRegisters() throws Exception {
		MainActivity main = startApp();
		touch(openProfile(main).getView().findViewById(R.id.profilenotloggedRegister));
		SignupActivity signup = launch(shadowOf(main).getNextStartedActivity());

		// Each call reuses the same sign-up screen, so every field is retyped and the checkbox
		// reset; each line changes one input from a valid set: a malformed email, no agreement,
		// mismatched passwords, a short password and an email already registered.
		assertEquals(signup.getString(R.string.errorEmail), signUp(signup, "nadie", "secreto1", "secreto1", true));
		assertEquals(signup.getString(R.string.errorAgree), signUp(signup, "nuevo@example.com", "secreto1", "secreto1", false));
		assertEquals(signup.getString(R.string.signupPassFail2), signUp(signup, "nuevo@example.com", "secreto1", "secreto2", true));
		// The short-password message is built from two strings around the number 6; corta has five
		// characters, one fewer.
		assertEquals(signup.getString(R.string.signupPassFail1) + " 6 " + signup.getString(R.string.signupPassFail1a),
				signUp(signup, "nuevo@example.com", "corta", "corta", true));
		assertEquals(signup.getString(R.string.errorSignup2), signUp(signup, "ana@example.com", "secreto1", "secreto1", true));

		// With valid input signUp returns null, which is not checked; success shows as the
		// Message1Dialog and the finishing screen.
		signUp(signup, "nuevo@example.com", "secreto1", "secreto1", true);
		assertEquals(signup.getString(R.string.signupSuccess), dialogMessage(waitForStarted(signup)));
		assertTrue(signup.isFinishing());
		// Validating the new credentials returns a non-null result, showing that the sign-up
		// registered them.
		ValidateUserOp validate = new ValidateUserOp(context());
		UserData user = new UserData();
		user.setUsername("nuevo@example.com");
		user.setPassword("secreto1");
		validate.setInput(user);
		assertNotNull(validate.execute());
	}

	@Test
	public void profileShowsTheRowsOfACustomerWithACardAndStoresBackgroundSearch() throws Exception {
		// The login intent is kept and launched only after the purchase, so the main screen is
		// built once the loyalty card exists.
		Intent next = logIn(openLogin(startApp()), "tienda@example.com", "tienda123");
		// A purchase in the customer's own shop gives it a loyalty card.
		SearchOwnedShopsOp shops = new SearchOwnedShopsOp(context());
		shops.setInput("1");
		Purchase purchase = new Purchase();
		// get(0) throws if the search returns no shop.
		purchase.setShop(shops.execute().get(0));
		purchase.setUser(new SecurityServiceImpl(context()).retrieveLocalUser());
		PurchaseRegisterAndLoyaltyOp buy = new PurchaseRegisterAndLoyaltyOp(context());
		buy.setInput(purchase);
		buy.execute();

		MainActivity main = launch(next);
		final View v = openProfile(main).getView();
		// The loyalty row appears after the profile has opened, so the test waits for it before
		// checking the other rows.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return v.findViewById(R.id.profileFidelizationLayout).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("tienda@example.com", text(v, R.id.profileName));
		// profileNumber reads the commentListUser text followed by 1.
		assertEquals(main.getString(R.string.commentListUser) + "1", text(v, R.id.profileNumber));
		assertTrue(text(v, R.id.profileNotificationsText).startsWith(main.getString(R.string.messages)));
		for (int id : new int[] { R.id.profileNotificationsLayout, R.id.profilePurchasesUserLayout, R.id.profileShopsLayout, R.id.profileDisconnectLayout }) {
			assertEquals(View.VISIBLE, v.findViewById(id).getVisibility());
		}
		assertBackgroundSearchStored((CheckBox) v.findViewById(R.id.profileBackgroundSearch));
	}

	@Test
	public void profileOfAnAnonymousUserOffersLoginAndRegisterAndStoresBackgroundSearch() throws Exception {
		Fragment profile = openProfile(startApp());
		// With no login the profile tab shows MainProfileNotLoggedFragment, whose own checkbox
		// must store the same preference.
		assertTrue(profile instanceof MainProfileNotLoggedFragment);
		assertEquals(View.VISIBLE, profile.getView().findViewById(R.id.profilenotloggedRegister).getVisibility());
		assertBackgroundSearchStored((CheckBox) profile.getView().findViewById(R.id.profilenotloggedBackgroundSearch));
	}

	@Test
	public void profileOfAPlainUserWithoutCardHidesShopsLoyaltyAndPurchases() throws Exception {
		MainActivity main = launch(logIn(openLogin(startApp()), "ana@example.com", "ana12345"));
		View v = openProfile(main).getView();
		assertEquals("ana@example.com", text(v, R.id.profileName));
		for (int id : new int[] { R.id.profileShopsLayout, R.id.profileFidelizationLayout, R.id.profilePurchasesUserLayout }) {
			// GONE, not just INVISIBLE: these rows take no space for a user without a shop or
			// card.
			assertEquals(View.GONE, v.findViewById(id).getVisibility());
		}
	}

	@Test
	public void logOutAsksThenStartsAgainAsANewAnonymousUser() throws Exception {
		MainActivity main = launch(logIn(openLogin(startApp()), "ana@example.com", "ana12345"));
		MainProfileFragment profile = (MainProfileFragment) openProfile(main);
		View disconnect = profile.getView().findViewById(R.id.profileDisconnectLayout);

		// Cancel on the confirmation dialog keeps both the screen and the stored user.
		touch(disconnect);
		answer(main, R.id.message2DialogCancel);
		assertFalse(main.isFinishing());
		assertEquals("ana@example.com", new SecurityServiceImpl(context()).retrieveLocalUser().getUsername());

		touch(disconnect);
		answer(main, R.id.message2DialogOK);
		Intent next = waitForStarted(main);
		// OK finishes main and starts Splash, and a different local user exists afterwards, so
		// getUsername on it does not fail.
		assertEquals(Splash.class.getName(), next.getComponent().getClassName());
		assertTrue(main.isFinishing());
		SecurityServiceImpl security = new SecurityServiceImpl(context());
		assertTrue(security.isAnonymousUser());
		assertFalse("ana@example.com".equals(security.retrieveLocalUser().getUsername()));
	}

	@Test
	public void withNoStoredUserTheMainScreenGoesBackThroughSplash() throws Exception {
		// The test relies on no user being stored yet; launched directly, MainActivity sends the
		// user to Splash and finishes.
		assertTrue(new SecurityServiceImpl(context()).isAnonymousUser());
		MainActivity main = launch(new Intent(context(), MainActivity.class));
		assertEquals(Splash.class.getName(), waitForStarted(main).getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	// Helpers

	/** Opens the app from the launcher, agrees to the terms and returns the MainActivity it opens. */
	private MainActivity startApp() throws Exception {
		// Uses the package name written out, while AppStartTest asks the context for it.
		Splash splash = launch(context().getPackageManager().getLaunchIntentForPackage("com.rennofen.incitee.client"));
		Intent tos = waitForStarted(splash);
		TosDialog dialog = launch(tos);
		dialog.findViewById(R.id.tosAgree).performClick();
		dialog.findViewById(R.id.tosDo).performClick();
		// Splash starts TosDialog for a result; Robolectric does not deliver that result by
		// itself, so receiveResult hands the code and data back to Splash, which then starts
		// MainActivity.
		shadowOf(splash).receiveResult(tos, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
		return launch(waitForStarted(splash));
	}

	/** Selects the profile tab, the last one, and returns the fragment it shows. */
	private static Fragment openProfile(MainActivity main) throws Exception {
		ActionBar bar = main.getSupportActionBar();
		// The profile tab is the last one: with four tabs, index 3 is selected.
		bar.selectTab(bar.getTabAt(bar.getTabCount() - 1));
		// The condition is true at once; the call is made before getShowingTab is read.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return true;
			}
		});
		return main.getShowingTab();
	}

	private static LoginActivity openLogin(MainActivity main) throws Exception {
		// Needs an anonymous user: only the not-logged profile has profilenotloggedLogin, and
		// findViewById returns null otherwise.
		touch(openProfile(main).getView().findViewById(R.id.profilenotloggedLogin));
		return launch(shadowOf(main).getNextStartedActivity());
	}

	/** Logs in on the login screen and returns the intent of the MainActivity it opens. */
	private static Intent logIn(LoginActivity login, String email, String password) throws Exception {
		type(login, R.id.loginEmailForm, email);
		type(login, R.id.loginPassForm, password);
		login.findViewById(R.id.loginDo).performClick();
		// Returns the started intent without launching it; callers launch it, or keep it to act
		// before the next screen opens.
		return waitForStarted(login);
	}

	/** Fills the sign-up form and sends it; returns the inline failure shown, if any. */
	private static String signUp(final SignupActivity signup, String email, String password, String password2, boolean agree)
			throws Exception {
		type(signup, R.id.signupEmailForm, email);
		type(signup, R.id.signupPassForm, password);
		type(signup, R.id.signupPassForm2, password2);
		((CheckBox) signup.findViewById(R.id.signupAgree)).setChecked(agree);
		signup.findViewById(R.id.signupDo).performClick();
		// Reads signupFail only after signupDo is enabled again; if the failure view is not
		// visible the call returns null.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return signup.findViewById(R.id.signupDo).isEnabled();
			}
		});
		return signup.findViewById(R.id.signupFail).getVisibility() == View.VISIBLE ? text(signup.getWindow().getDecorView(),
				R.id.signupFail) : null;
	}

	/** Answers the Message2Dialog that the activity started for a result by pressing one of its buttons. */
	private static void answer(Activity activity, int button) throws Exception {
		Intent intent = waitForStarted(activity);
		Activity dialog = launch(intent);
		dialog.findViewById(button).performClick();
		// The dialog's result reaches the activity only through receiveResult; without it the
		// activity never learns which button was pressed.
		shadowOf(activity).receiveResult(intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
	}

	/** Opens the Message1Dialog of the intent and returns the message it shows. */
	private static String dialogMessage(Intent intent) throws Exception {
		// Checked first so a wrong screen fails here with a class name, not later on a missing
		// view.
		assertEquals(Message1Dialog.class.getName(), intent.getComponent().getClassName());
		Activity dialog = launch(intent);
		return text(dialog.getWindow().getDecorView(), R.id.message1DialogMessage);
	}

	private static void assertBackgroundSearchStored(CheckBox box) {
		// Toggles twice and checks both the checkbox and the stored preference, so it works
		// whatever the starting value and leaves the preference as it found it.
		boolean before = ThreesurePreferenceManager.getBackgroundSearch(context());
		touch(box);
		assertEquals(!before, box.isChecked());
		assertEquals(!before, ThreesurePreferenceManager.getBackgroundSearch(context()));
		touch(box);
		assertEquals(before, ThreesurePreferenceManager.getBackgroundSearch(context()));
	}

	private static List<String> tabTags(MainActivity main) {
		List<String> tags = new ArrayList<String>();
		ActionBar bar = main.getSupportActionBar();
		for (int i = 0; i < bar.getTabCount(); i++) {
			// String.valueOf turns a missing tag into the text null instead of throwing.
			tags.add(String.valueOf(bar.getTabAt(i).getTag()));
		}
		return tags;
	}

	/** A finger down and up on the view: the rows and buttons that act on ACTION_UP. */
	private static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	private static String text(View parent, int id) {
		// A missing id, or a view that is not a TextView, throws.
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
