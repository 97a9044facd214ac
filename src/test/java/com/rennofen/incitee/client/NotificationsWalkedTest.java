/*
 * Robolectric tests that drive the app through its screens to check notifications, the unread
 * count on the profile tab, and the background search that the alarm manager starts. Each test
 * logs a seed user in, launches MainActivity and reaches the other screens through helpers.
 * profileView selects the profile tab and idles the main looper before looking a view up. runAlarm
 * fires the next scheduled alarm, runs the BackgroundService it asks for and waits for the
 * notifications. openWalked launches the intent stored in a treasures notification. The
 * walked-treasure holder lives in a static field, so it is cleared before every test.
 */
package com.rennofen.incitee.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import com.actionbarsherlock.app.ActionBar;
import com.rennofen.incitee.client.notifications.service.NotificationServiceImpl;
import com.rennofen.incitee.client.treasures.holder.WalkedTreasureHolderImpl;
import com.rennofen.tastyclient.test.model.Treasure;

/**
 * Issue 11: notifications and their unread counter, the background search that the alarm starts,
 * and the walked treasures that it finds.
 */
public class NotificationsWalkedTest extends AppTestBase {

	/**
	 * Nulling the static field makes the next getInstance call in the test build a new holder for
	 * this test's context, so treasures stored by one test cannot leak into the next.
	 */
	@Before
	public void freshWalkedStore() throws Exception {
		// The holder is a process-wide singleton bound to the first context it was given.
		setStatic(WalkedTreasureHolderImpl.class, "instance", null);
	}

	@Test
	public void messagesRowListsNotificationsAndMarksThemRead() throws Exception {
		// Both conditions are polled together because the rows can appear before the server has
		// marked them read; a new NotificationServiceImpl is asked on each poll.
		final NotificationListActivity list = openMessages(launch(logIn("ana@example.com", "ana12345")));
		// Shown, newest first, the unread ones are marked read on the server.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return list.getListView().getChildCount() == 3
						&& new NotificationServiceImpl(context()).getUnreadNotifications().isEmpty();
			}
		});
		// Row 0 holds the newest notification, so checking its title pins the sort order.
		assertEquals("Librería Arenal tiene una nueva oferta", ((TextView) list.getListView().getChildAt(0)
				.findViewById(R.id.treasurelistName)).getText().toString());
		// All three notifications still exist after being read; only their unread state changed.
		assertEquals(3, new NotificationServiceImpl(context()).getAllNotifications().size());
	}

	@Test
	public void messagesRowWithoutNotificationsSaysSo() throws Exception {
		// This account has no notifications. The activity reports that with a custom toast whose
		// text sits in richToastText, so the test reads that view.
		final NotificationListActivity list = openMessages(launch(logIn("tienda@example.com", "tienda123")));
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.shownToastCount() > 0;
			}
		});
		TextView text = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.richToastText);
		assertEquals(list.getString(R.string.notificationsNotFound), text.getText().toString());
	}

	@Test
	public void mainActivityShowsUnreadCount() throws Exception {
		final MainActivity main = launch(logIn("ana@example.com", "ana12345"));
		final ActionBar.Tab profile = tab(main, "MainProfileFragment");
		// The tab title is the profile tab label followed by the unread count, for example the
		// label plus " (2)" for two unread notifications.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return (main.getString(R.string.mainprofiletab) + " (2)").equals(profile.getText().toString());
			}
		});
		// A second launch with a plain intent, without going through login, must still show the
		// same count on the messages row.
		MainActivity again = launch(new Intent(context(), MainActivity.class));
		assertEquals(main.getString(R.string.messages) + " (2)",
				((TextView) profileView(again, R.id.profileNotificationsText)).getText().toString());
	}

	@Test
	public void alarmStoresOnlyNewNearbyTreasuresAndNotifies() throws Exception {
		MainActivity main = launch(logIn("ana@example.com", "ana12345"));
		// Without this touch no treasures are stored, as withoutBackgroundSearchNothingIsWalked
		// shows.
		enableBackgroundSearch(main);
		// 470 m east of the seed place only Café del Sol's two treasures lie within 500 m.
		setLocation(LATITUDE, LONGITUDE + 0.0055);
		// Two notifications are expected: id 1 for unread messages and id 0 for found treasures.
		NotificationManager nm = runAlarm(main, 2);
		Notification messages = shadowOf(nm).getNotification(1);
		assertEquals(main.getString(R.string.unreadMessages), shadowOf(messages).getContentText());
		// The default of true makes this fail if the extra is missing, so the messages
		// notification must carry WALKED explicitly set to false.
		assertFalse(shadowOf(messages.contentIntent).getSavedIntent().getBooleanExtra("WALKED", true));
		Notification found = shadowOf(nm).getNotification(0);
		assertEquals(main.getString(R.string.treasuresFound), shadowOf(found).getContentText());
		// openWalked also waits until the holder is emptied, so these two treasures count as seen
		// before the next run.
		openWalked(found, 2);
		// After a reboot the alarm that BootManager sets finds the other two as well.
		context().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		final ShadowAlarmManager alarms = shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE));
		// The next alarm must be the ELAPSED_REALTIME_WAKEUP one set by the boot receiver before
		// runAlarm fires it.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return alarms.peekNextScheduledAlarm().type == AlarmManager.ELAPSED_REALTIME_WAKEUP;
			}
		});
		// Back at the seed place all four treasures are in range, but the two already seen are
		// left out, which leaves ids 3 and 4 in nearest-first order.
		setLocation(LATITUDE, LONGITUDE);
		ListView walked = walkedList(openWalked(shadowOf(runAlarm(main, 2)).getNotification(0), 2));
		assertEquals("3", ((Treasure) walked.getAdapter().getItem(0)).getId());
		assertEquals("4", ((Treasure) walked.getAdapter().getItem(1)).getId());
	}

	@Test
	public void walkedNotificationShowsNewTreasuresNearestFirst() throws Exception {
		MainActivity main = launch(logIn("ana@example.com", "ana12345"));
		enableBackgroundSearch(main);
		// At the seed place four treasures are new, and the notification's intent opens
		// MainActivity on the walked tab.
		MainActivity walked = openWalked(shadowOf(runAlarm(main, 2)).getNotification(0), 4);
		assertEquals("MainWalkedListFragment", walked.getShowingTab().getTag());
		ListView list = walkedList(walked);
		// Starting at 0 and requiring each distance to be at least the previous one proves
		// ascending order; id 4 is then the farthest.
		double last = 0;
		for (int i = 0; i < 4; i++) {
			double distance = ((Treasure) list.getAdapter().getItem(i)).getDistance();
			assertTrue(distance >= last);
			last = distance;
		}
		assertEquals("4", ((Treasure) list.getAdapter().getItem(3)).getId());
		Treasure first = (Treasure) list.getAdapter().getItem(0);
		// TreasureActivity takes its treasure from a static field, so assertSame checks that the
		// exact adapter object was handed over.
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals(TreasureActivity.class.getName(), waitForStarted(walked).getComponent().getClassName());
		assertSame(first, TreasureActivity.treasure);
	}

	@Test
	public void withoutBackgroundSearchNothingIsWalked() throws Exception {
		MainActivity main = launch(logIn("ana@example.com", "ana12345"));
		// Only the messages notification is posted; a count of 1 also shows that no treasures
		// notification was made.
		NotificationManager nm = runAlarm(main, 1);
		assertEquals(main.getString(R.string.unreadMessages), shadowOf(shadowOf(nm).getNotification(1)).getContentText());
		assertTrue(WalkedTreasureHolderImpl.getInstance(context()).getTreasures().isEmpty());
		// Even an explicit WALKED intent falls back to the treasure list tab when nothing was
		// stored, and MainActivity neither finishes nor starts another activity.
		MainActivity walked = launch(new Intent(context(), MainActivity.class).putExtra("WALKED", true));
		assertEquals("MainTreasureListFragment", walked.getShowingTab().getTag());
		assertFalse(walked.isFinishing());
		assertNull(shadowOf(walked).getNextStartedActivity());
	}

	/** Logs a seed user in through LoginActivity and opens the MainActivity it starts. */
	private static ActionBar.Tab tab(MainActivity main, String tag) {
		for (int i = 0; i < main.getSupportActionBar().getTabCount(); i++) {
			if (tag.equals(main.getSupportActionBar().getTabAt(i).getTag())) {
				return main.getSupportActionBar().getTabAt(i);
			}
		}
		return null;
	}

	private static View profileView(MainActivity main, int id) {
		main.getSupportActionBar().selectTab(tab(main, "MainProfileFragment"));
		// Idling the main looper lets the tab's fragment transaction run, so the fragment and its
		// view exist before the lookup.
		shadowOf(Looper.getMainLooper()).idle();
		return main.getSupportFragmentManager().findFragmentByTag("MainProfileFragment").getView().findViewById(id);
	}

	/** The profile's rows react to the finger leaving them. */
	private NotificationListActivity openMessages(MainActivity main) throws Exception {
		// Touching the row starts NotificationListActivity, and that started intent is then
		// launched.
		touch(profileView(main, R.id.profileNotificationsLayout));
		return launch(waitForStarted(main));
	}

	private static void enableBackgroundSearch(MainActivity main) {
		touch(profileView(main, R.id.profileBackgroundSearch));
	}

	private static ListView walkedList(MainActivity main) {
		return (ListView) main.getSupportFragmentManager().findFragmentByTag("MainWalkedListFragment").getView()
				.findViewById(android.R.id.list);
	}

	/**
	 * Opens MainActivity from the treasures notification and waits until its walked list shows the
	 * given number of treasures and they are marked seen.
	 */
	private static MainActivity openWalked(Notification found, final int count) throws Exception {
		// Only the treasures notification carries WALKED as true; the false default makes a
		// missing extra fail.
		assertTrue(shadowOf(found.contentIntent).getSavedIntent().getBooleanExtra("WALKED", false));
		final MainActivity main = launch(shadowOf(found.contentIntent).getSavedIntent());
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				ListAdapter adapter = walkedList(main).getAdapter();
				// The adapter stays null until the fragment has loaded. An empty holder means
				// MainActivity has taken the treasures and marked them seen.
				return adapter != null && adapter.getCount() == count
						&& WalkedTreasureHolderImpl.getInstance(context()).getTreasures().isEmpty();
			}
		});
		return main;
	}

	/**
	 * Fires the alarm that the app set, runs the service that its receiver starts, and waits for
	 * the given number of notifications.
	 */
	private static NotificationManager runAlarm(final MainActivity main, final int shown) throws Exception {
		final NotificationManager nm = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
		// Clearing earlier notifications makes the count below refer to this run only.
		nm.cancelAll();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE));
		// Firing the alarm sends its broadcast, whose receiver asks for the service. Robolectric
		// only records that start, so the service is built and started by hand below.
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		final Intent[] service = new Intent[1];
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				service[0] = shadowOf(main.getApplication()).getNextStartedService();
				return service[0] != null;
			}
		});
		assertEquals(BackgroundService.class.getName(), service[0].getComponent().getClassName());
		// create then startCommand with flags 0 and startId 1 runs the service the way a system
		// start would.
		Robolectric.buildService(BackgroundService.class, service[0]).create().startCommand(0, 1);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Polls until exactly the expected number of notifications is posted.
				return shadowOf(nm).size() == shown;
			}
		});
		return nm;
	}
}
