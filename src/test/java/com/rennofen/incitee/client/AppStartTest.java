/*
 * Tests the start of the app from the launcher intent: the terms dialog, the first account and
 * category download, and the guards that close a screen when the server fails, the network is
 * missing or location is off. Static helpers launch the launcher activity, answer TosDialog and
 * hand its result back to Splash, read the local user, and check that a screen showed an error
 * Message1Dialog and started nothing after it.
 */
package com.rennofen.incitee.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.time.Duration;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import com.rennofen.incitee.client.categories.database.CategoryDatabaseImpl;
import com.rennofen.incitee.client.preferences.ThreesurePreferenceManager;
import com.rennofen.incitee.client.security.operation.CheckOrRegisterOp;
import com.rennofen.incitee.client.security.service.SecurityServiceImpl;
import com.rennofen.tastyclient.resolvers.DefaultURIResolver;
import com.rennofen.tastyclient.security.SessionHolder;
import com.rennofen.tastyclient.security.UserData;

/** Jobs: the app's start (agreement, categories, account), the screen guards. */
public class AppStartTest extends AppTestBase {

	static Activity launcher() throws Exception {
		// Asks the context for the package name, so the launcher intent matches whatever package
		// the test runs under.
		return launch(context().getPackageManager().getLaunchIntentForPackage(context().getPackageName()));
	}

	/** Answers TosDialog as the user does, and hands its result back to Splash. */
	static void answerTos(Activity splash, boolean agree) throws Exception {
		Intent tosIntent = waitForStarted(splash);
		assertEquals(TosDialog.class.getName(), tosIntent.getComponent().getClassName());
		Activity tos = launch(tosIntent);
		if (agree) {
			tos.findViewById(R.id.tosAgree).performClick();
		}
		tos.findViewById(R.id.tosDo).performClick();
		assertTrue(tos.isFinishing());
		// Only the result code is handed back; the data intent is null.
		shadowOf(splash).receiveResult(tosIntent, shadowOf(tos).getResultCode(), null);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static UserData localUser() throws Exception {
		return new SecurityServiceImpl(context()).retrieveLocalUser();
	}

	@Test
	public void firstStartAgreesRegistersAnAccountAndOpensTheMainScreen() throws Exception {
		Activity splash = launcher();
		assertEquals("1.0", text(splash, R.id.versionText));
		answerTos(splash, true);

		Intent main = waitForStarted(splash);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertTrue(splash.isFinishing());
		UserData user = localUser();
		assertNotNull(user.getUsername());
		assertEquals(UserData.USER_TYPES.NOAUTH_USER, user.getUserType());
		// After the first start the category table, opened as categoryDB version 2, holds 15 rows.
		assertEquals(15, new CategoryDatabaseImpl(context(), "categoryDB", null, 2).retrieveAllCategories().size());

		// A later start, in a new process, logs the stored account in and registers nobody new.
		setStatic(SessionHolder.class, "_instance", null);
		// Clearing SessionHolder's static _instance acts as a new process, so this start must work
		// from the stored account rather than a live session.
		Activity again = launcher();
		// No TosDialog this time: the agreement stored by the first start lets Splash go straight
		// to MainActivity, and the same username shows no new account was registered.
		assertEquals(MainActivity.class.getName(), waitForStarted(again).getComponent().getClassName());
		assertEquals(user.getUsername(), localUser().getUsername());
	}

	@Test
	public void leavingTheAgreementClosesTheApp() throws Exception {
		Activity splash = launcher();
		answerTos(splash, false);
		assertTrue(splash.isFinishing());
		assertNull(shadowOf(splash).getNextStartedActivity());
		// Declining stores no agreement.
		assertFalse(ThreesurePreferenceManager.getAgreementRead(context()));
	}

	@Test
	public void aServerErrorShowsErrorServerAndCloses() throws Exception {
		server.stop();
		server = null;
		// The shared server is stopped and a second one bound on loopback to the port of the
		// server endpoint, so the app's requests reach FAILING; backlog 0 takes the system
		// default.
		HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),
				URI.create(DefaultURIResolver.getServerEndPoint()).getPort()), 0);
		failing.createContext("/", FAILING);
		failing.start();
		try {
			// Marking the agreement read means Splash does not start TosDialog first.
			ThreesurePreferenceManager.setAgreementRead(context(), true);
			Activity splash = launcher();
			assertMessage1(splash, R.string.errorServer);
		} finally {
			// stop(0) closes at once, freeing the port for the tests that follow.
			failing.stop(0);
		}
	}

	@Test
	public void aFailedCategoryFetchShowsOneErrorAndOpensNothing() throws Exception {
		CheckOrRegisterOp register = new CheckOrRegisterOp(context());
		register.setInput("");
		register.execute();
		// CheckOrRegisterOp runs before the category path is made to fail, so the category fetch
		// is the only failing step.
		failOn("/api/v1/category/");
		ThreesurePreferenceManager.setAgreementRead(context(), true);
		// Only one dialog is expected; assertMessage1 also checks that nothing else starts.
		assertMessage1(launcher(), R.string.splashError);
	}

	/** The activity shows Message1Dialog with the error title and the given message, and closes. */
	static void assertMessage1(Activity activity, int message) throws Exception {
		Activity dialog = launch(waitForStarted(activity));
		assertTrue(dialog instanceof Message1Dialog);
		assertEquals(context().getString(R.string.error), dialog.getTitle().toString());
		assertEquals(context().getString(message), text(dialog, R.id.message1DialogMessage));
		assertTrue(activity.isFinishing());
		// Advances the main looper by a second so a delayed start would show up before nothing
		// started is asserted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void withoutANetworkAScreenShowsTheConnectionErrorAndCloses() throws Exception {
		// A null active network is how the shadow ConnectivityManager reports no connection.
		shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertMessage1(launcher(), R.string.errorConnectionMessage);
		// A screen that goes on with its own onCreate after the check shows the error once too.
		assertMessage1(launch(new Intent(context(), LoginActivity.class)), R.string.errorConnectionMessage);
	}

	@Test
	public void withLocationOffAScreenOffersTheLocationSettings() throws Exception {
		LocationManager lm = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		// Both GPS and network providers are turned off; either one alone is not tested here.
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		Activity splash = launcher();
		Activity dialog = launch(waitForStarted(splash));
		assertTrue(dialog instanceof ShowLocationSettingsDialog);
		assertTrue(splash.isFinishing());
		dialog.findViewById(R.id.showLocationSettingsDialogOK).performClick();
		// OK opens the system location settings and closes the dialog.
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(dialog).getNextStartedActivity().getAction());
		assertTrue(dialog.isFinishing());
	}
}
