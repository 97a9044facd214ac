/*
 * Launches the app from its launcher intent and follows it screen by screen without pressing
 * anything, printing each activity's title and visible texts. run optionally moves the device to
 * the latitude and longitude properties, then loops: launch an intent, let that screen work until
 * it starts another activity or goes quiet, and print it. The loop ends when nextStarted returns
 * null.
 */
package com.rennofen.incitee.client;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;

import com.rennofen.tastyclient.resolvers.DefaultURIResolver;

/**
 * Starts the program as Android would: the stand-in server, then Splash by the launcher intent on a
 * device with a network and a location fix (at the seed place, or at -Dlatitude= -Dlongitude=). It
 * follows each activity that the app itself starts and prints what each screen shows, pressing
 * nothing, until no screen starts another within a few seconds. Not a test (its name does not end
 * in Test): run it with mvn -q test -Dtest=AppRun (see README.md, Run).
 */
public class AppRun extends AppTestBase {

	private static final long QUIET_MILLIS = 5000;

	@Test
	public void run() throws Exception {
		String latitude = System.getProperty("latitude");
		String longitude = System.getProperty("longitude");
		// Both properties are needed; with only one set the location is left as it was, and a
		// value Double cannot parse throws NumberFormatException.
		if (latitude != null && longitude != null) {
			setLocation(Double.parseDouble(latitude), Double.parseDouble(longitude));
		}
		Location fix = ((LocationManager) context().getSystemService(Context.LOCATION_SERVICE))
				.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		System.out.println("Stand-in server at " + DefaultURIResolver.getServerEndPoint() + ", device at "
				+ fix.getLatitude() + ", " + fix.getLongitude());
		Intent intent = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
		while (intent != null) {
			Activity activity = launch(intent);
			intent = nextStarted(activity);
			// Printed after nextStarted, so the screen shows what it has after working and its
			// finishing flag is current.
			print(activity);
		}
		// QUIET_MILLIS / 1000 is integer division, giving 5 here.
		System.out.println("== no screen started another within " + QUIET_MILLIS / 1000 + " s");
	}

	/** Lets the screen work until it starts another activity, or a few quiet seconds pass. */
	private static Intent nextStarted(Activity activity) throws Exception {
		// The limit is wall-clock time: each pass advances the main looper 16 ms and then sleeps
		// 20 ms, so 5000 ms allow at most about 250 passes and about 4 s of looper time.
		long end = System.currentTimeMillis() + QUIET_MILLIS;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			Intent started = shadowOf(activity).getNextStartedActivity();
			if (started != null) {
				return started;
			}
			Thread.sleep(20);
		}
		return null;
	}

	private static void print(Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle()
				+ (activity.isFinishing() ? " (finished)" : ""));
		View root = activity.getWindow().getDecorView();
		// Measures and lays out the window at exactly 480 by 800 pixels before its texts are read.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		printTexts(root);
	}

	private static void printTexts(View view) {
		// INVISIBLE and GONE views are skipped with all their children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.toString().trim().length() > 0) {
				// CompoundButton extends TextView, so checkboxes land here and get [x] or [ ]
				// before their text; a checked Agree prints as two spaces, then [x] Agree.
				String box = view instanceof CompoundButton ? (((CompoundButton) view).isChecked() ? "[x] " : "[ ] ") : "";
				System.out.println("  " + box + text.toString().trim().replace("\n", "\n  "));
			}
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
