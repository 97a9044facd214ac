/*
 * Sets up every Robolectric test of the app. Before each test it starts a StandInServer on the
 * port of the client library's endpoint, clears the library's singletons and its configuration map
 * through reflection, gives both location providers a fix, and pauses the Choreographer; after
 * each test the server stops. Subclasses drive screens with launch, touch and logIn, and poll with
 * waitUntil, which steps the main looper one 16 ms frame at a time so that queued UI work and
 * AsyncTask results get delivered. failOn and stored reach into the server's private fields, to
 * make paths fail or to read and change its data in place.
 */
package com.rennofen.incitee.client;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URI;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import com.google.gson.JsonObject;
import com.rennofen.incitee.connector.AndroidConnectorFactory;
import com.rennofen.tastyclient.config.ConnectorFactory;
import com.rennofen.tastyclient.config.ContextConfiguration;
import com.rennofen.tastyclient.resolvers.DefaultURIResolver;
import com.rennofen.tastyclient.security.SessionHolder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import standin.server.StandInServer;

/**
 * Runs the app under Robolectric against a fresh stand-in server: the device has a network and a
 * location fix at the seed data's place, and the client library's process-wide state starts empty,
 * as in a new process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/**
	 * Default place of the fix. In the E6 units the map uses, the latitude is 40.4168 × 1E6 =
	 * 40416800.
	 */
	public static final double LATITUDE = 40.4168;
	public static final double LONGITUDE = -3.7038;

	/**
	 * Replaced in every startDevice. A test may stop it and start a new one on the same port, and
	 * stopServer then stops whichever one is current.
	 */
	protected StandInServer server;

	@Before
	public void startDevice() throws Exception {
		// The port is taken from the library's endpoint URI, so the app's requests reach this
		// server. A new server per test starts again from its seed data.
		server = StandInServer.start(URI.create(DefaultURIResolver.getServerEndPoint()).getPort());
		// Nulling these singletons makes the library build new ones on next use, so no session or
		// connector from an earlier test carries over. The fields are looked up by these exact
		// names, and a rename makes getDeclaredField throw NoSuchFieldException.
		setStatic(SessionHolder.class, "_instance", null);
		setStatic(ConnectorFactory.class, "_instance", null);
		setStatic(AndroidConnectorFactory.class, "_instance", null);
		((Map<?, ?>) getStatic(ContextConfiguration.class, "parameters")).clear();
		// Set before the test body runs, so any screen a test launches finds both providers
		// enabled and a last known fix.
		setLocation(LATITUDE, LONGITUDE);
		// Frames come only as the clock moves, as on a device: the treasure rows re-lay themselves
		// out on every layout pass.
		ShadowChoreographer.setPaused(true);
	}

	@After
	public void stopServer() {
		// Null only when StandInServer.start threw in startDevice.
		if (server != null) {
			server.stop();
		}
	}

	/** Answers every call with a server error. */
	static final HttpHandler FAILING = new HttpHandler() {
		public void handle(HttpExchange exchange) throws IOException {
			// A length of -1 sends the headers with no body, so the client gets a 500 with empty
			// content.
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
		}
	};

	/** Makes the stand-in server answer every call under the path with a server error. */
	protected void failOn(String path) throws Exception {
		// The HttpServer sits in the server's private field named http. HttpServer routes a
		// request to the longest matching context path, so this path overrides broader handlers.
		// Registering a path the server already has makes createContext throw
		// IllegalArgumentException.
		Field f = server.getClass().getDeclaredField("http");
		f.setAccessible(true);
		((HttpServer) f.get(server)).createContext(path, FAILING);
	}

	protected static Context context() {
		// Only valid while a test runs under the Robolectric runner.
		return RuntimeEnvironment.getApplication();
	}

	/** Turns the location providers on, with a fix at the given place. */
	protected static void setLocation(double latitude, double longitude) {
		LocationManager lm = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
		// Both GPS and network get the same fix, so code reading either provider sees the same
		// place.
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			Location location = new Location(provider);
			location.setLatitude(latitude);
			location.setLongitude(longitude);
			// Stamped with the current wall-clock time, so the fix looks recent rather than
			// arbitrarily old.
			location.setTime(System.currentTimeMillis());
			shadowOf(lm).setProviderEnabled(provider, true);
			shadowOf(lm).setLastKnownLocation(provider, location);
		}
	}

	/**
	 * Lets time pass on the main looper, a frame at a time, until the condition holds; background
	 * work (AsyncTask) goes on meanwhile.
	 */
	protected static void waitUntil(Callable<Boolean> condition) throws Exception {
		// The 30 s limit is measured in real time, not looper time, so a condition that never
		// holds fails after about 30 s however many frames have passed.
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			// idleFor runs every main-looper task due within the next 16 ms, about one frame. With
			// the Choreographer paused, this is what moves frames and layout forward.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			if (condition.call()) {
				return;
			}
			// Checked after the condition, so a condition that turns true on the last pass still
			// passes. fail throws AssertionError, which ends the loop.
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting");
			}
			// The real sleep gives AsyncTask threads time to post their results to the looper
			// before the next pass.
			Thread.sleep(20);
		}
	}

	/** Waits until the activity starts another one, and returns that intent. */
	protected static Intent waitForStarted(final Activity activity) throws Exception {
		// A one-slot array lets the anonymous Callable hand the intent back.
		// getNextStartedActivity removes the intent from the shadow's queue, so a later call will
		// not see it again.
		final Intent[] started = new Intent[1];
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				started[0] = shadowOf(activity).getNextStartedActivity();
				return started[0] != null;
			}
		});
		return started[0];
	}

	/** Starts the activity an intent names, the way Android would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T launch(Intent intent) throws Exception {
		// The class comes from the intent's component, so the intent must be explicit. An intent
		// with no component throws NullPointerException here.
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
		// setup runs create, start, postCreate, resume and visible, so the returned activity is
		// already showing.
		return controller.setup().get();
	}

	/** Touches the view as a finger does: down, then up. */
	protected static void touch(View view) {
		// Both events share one timestamp and hit (1, 1) near the view's top-left corner, making a
		// zero-length tap.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/** Logs the user in on LoginActivity, and returns the intent of the main screen it opens. */
	protected static Intent logIn(String email, String password) throws Exception {
		// A new LoginActivity on every call. Its fields are filled before the click, and the
		// intent it starts on success is handed to the caller to launch.
		LoginActivity login = launch(new Intent(context(), LoginActivity.class));
		((EditText) login.findViewById(R.id.loginEmailForm)).setText(email);
		((EditText) login.findViewById(R.id.loginPassForm)).setText(password);
		login.findViewById(R.id.loginDo).performClick();
		return waitForStarted(login);
	}

	/** One of the stand-in server's stored collections, by its name in the store. */
	@SuppressWarnings("unchecked")
	protected Map<Integer, JsonObject> stored(String name) throws Exception {
		// store and its named collections are private fields of the server. The returned map is
		// the field's own object, so puts and edits made through it show in later server answers.
		// The cast is unchecked, so a collection of another type fails only when its values are
		// used.
		Field f = server.getClass().getDeclaredField("store");
		f.setAccessible(true);
		Object store = f.get(server);
		Field t = store.getClass().getDeclaredField(name);
		t.setAccessible(true);
		return (Map<Integer, JsonObject>) t.get(store);
	}

	protected static void setStatic(Class<?> cls, String name, Object value) throws Exception {
		// Works on static fields only. For an instance field, the null receiver makes Field.set
		// throw NullPointerException.
		Field f = cls.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	protected static Object getStatic(Class<?> cls, String name) throws Exception {
		// Like setStatic, this needs a static field. The caller casts the result to the type it
		// expects.
		Field f = cls.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}
}
