/*
 * Tests the main screen through the app's real start: startApp goes through the launcher activity
 * and, on a first run, the terms prompt. The helpers read tabs from the action bar and build the
 * options menu as the action bar does, then choose items by title. The tests check which tabs and
 * menu items each user and mode gets, that the category filter's result reaches the list, and that
 * the two prompt dialogs show their static title and message and answer with a result or a started
 * login.
 */
package com.rennofen.incitee.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import com.actionbarsherlock.app.ActionBar;
import com.rennofen.incitee.client.fragments.MainTreasureListFragment;
import com.rennofen.incitee.client.preferences.ThreesurePreferenceManager;
import com.rennofen.incitee.client.security.operation.ValidateUserOp;
import com.rennofen.tastyclient.security.UserData;

/** Jobs: the main screen's tabs and menu, the category filter, the prompts. */
public class MainScreenTest extends AppTestBase {

	/** Starts the app from the launcher, agreeing on the first run, and opens the main screen. */
	static MainActivity startApp() throws Exception {
		Activity splash = AppStartTest.launcher();
		// The terms prompt appears only until it is agreed to, so a second startApp in the same
		// test skips it.
		if (!ThreesurePreferenceManager.getAgreementRead(context())) {
			AppStartTest.answerTos(splash, true);
		}
		return launch(waitForStarted(splash));
	}

	static List<String> tabs(MainActivity main) {
		List<String> tabs = new ArrayList<String>();
		ActionBar bar = main.getSupportActionBar();
		for (int i = 0; i < bar.getTabCount(); i++) {
			tabs.add(bar.getTabAt(i).getText().toString());
		}
		return tabs;
	}

	/** The options menu as the action bar builds it for the screen as it is now. */
	static RoboMenu menu(MainActivity main) {
		RoboMenu menu = new RoboMenu(main);
		// onCreatePanelMenu then onPreparePanel, in that order, as the panel calls them. The view
		// passed to onPreparePanel is null.
		main.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		main.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		return menu;
	}

	static List<String> menuTitles(MainActivity main) {
		RoboMenu menu = menu(main);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < menu.size(); i++) {
			titles.add(menu.getItem(i).getTitle().toString());
		}
		return titles;
	}

	static void choose(MainActivity main, int title) {
		RoboMenu menu = menu(main);
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (item.getTitle().toString().equals(main.getString(title))) {
				// For the options panel feature, Activity.onMenuItemSelected passes the item on to
				// onOptionsItemSelected, as a real tap would.
				main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
				return;
			}
		}
		// No match fails the test the same way a failed assertion does.
		throw new AssertionError("no menu item " + main.getString(title));
	}

	static int rows(final MainActivity main, final int count) throws Exception {
		// Waits for an exact count, and returns it so the call can stand as a value.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				ListAdapter adapter = ((MainTreasureListFragment) main.getSupportFragmentManager()
						.findFragmentByTag("MainTreasureListFragment")).getListAdapter();
				return adapter != null && adapter.getCount() == count;
			}
		});
		return count;
	}

	static String s(int id) {
		return context().getString(id);
	}

	static String toastText() {
		Toast toast = ShadowToast.getLatestToast();
		// Null when no toast has been shown, so a test can assert that none appeared.
		return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.richToastText)).getText().toString();
	}

	@Test
	public void theMainScreenHasItsTabsAndTheMenuFollowsTheVisibleFragment() throws Exception {
		MainActivity main = startApp();
		assertEquals(Arrays.asList(s(R.string.maintreasurestab), s(R.string.mainprofiletab)), tabs(main));
		// The list tab's menu offers Map and Options. After switching to the map, Map gives way to
		// List.
		assertEquals(Arrays.asList(s(R.string.menuMap), s(R.string.menuOptions)), menuTitles(main));
		choose(main, R.string.menuMap);
		assertEquals("MainTreasureMapFragment", main.getShowingTab().getTag());
		assertEquals(Arrays.asList(s(R.string.menuList), s(R.string.menuOptions)), menuTitles(main));
		choose(main, R.string.menuList);
		assertEquals("MainTreasureListFragment", main.getShowingTab().getTag());

		// A shop owner, logged in the app's way, gets the Create tab, and Options on the profile.
		UserData owner = new UserData();
		owner.setUsername("tienda@example.com");
		owner.setPassword("tienda123");
		ValidateUserOp login = new ValidateUserOp(context());
		login.setInput(owner);
		login.execute();
		// startApp builds a new MainActivity, whose tabs now reflect the logged-in shop owner.
		main = startApp();
		assertEquals(Arrays.asList(s(R.string.maintreasurestab), s(R.string.maincreatetab), s(R.string.mainprofiletab)),
				tabs(main));
		// Tab 2 is the profile in the three-tab order.
		main.getSupportActionBar().getTabAt(2).select();
		assertEquals("MainProfileFragment", main.getShowingTab().getTag());
		assertEquals(Arrays.asList(s(R.string.menuOptions)), menuTitles(main));
	}

	@Test
	public void theWalkedTabShowsOnlyWhenAskedForAndBackgroundSearchIsOn() throws Exception {
		startApp();
		Intent walked = new Intent(context(), MainActivity.class).putExtra("WALKED", true);
		// The WALKED extra asks for the walked tab, but with background search off the tab does
		// not show.
		assertFalse(tabs(launch(walked)).contains(s(R.string.mainwalkedstab)));
		ThreesurePreferenceManager.setBackgroundSearch(context(), true);
		MainActivity main = launch(walked);
		// With background search on, the walked tab comes second and is the one shown; its menu
		// holds only Map.
		assertEquals(s(R.string.mainwalkedstab), tabs(main).get(1));
		assertEquals("MainWalkedListFragment", main.getShowingTab().getTag());
		assertEquals(Arrays.asList(s(R.string.menuMap)), menuTitles(main));
	}

	@Test
	public void theCategoryFilterKeepsTheTickedCategoriesInTheList() throws Exception {
		MainActivity main = startApp();
		rows(main, 4);
		choose(main, R.string.menuOptions);
		Intent filterIntent = shadowOf(main).getNextStartedActivityForResult().intent;
		Activity filter = launch(filterIntent);
		LinearLayout boxes = (LinearLayout) filter.findViewById(R.id.preferencesCategoriesList);
		// 15 category boxes. None clears them all, and then only the third box, at index 2, is
		// ticked.
		assertEquals(15, boxes.getChildCount());
		filter.findViewById(R.id.preferencesCategoriesNone).performClick();
		CheckBox cafe = (CheckBox) boxes.getChildAt(2);
		assertEquals("Café y copas", cafe.getText().toString());
		cafe.performClick();
		filter.findViewById(R.id.preferencesCategoriesOK).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
		assertTrue(filter.isFinishing());

		// receiveResult hands the filter's OK to the main screen, which must then list only that
		// category: 1 of the 4 rows.
		shadowOf(main).receiveResult(filterIntent, Activity.RESULT_OK, null);
		rows(main, 1);
		// No toast on the list itself after filtering. Switching to the map, and back to the list,
		// each show the filtered-categories toast.
		assertNull(toastText());
		choose(main, R.string.menuMap);
		assertEquals(s(R.string.categoriesFiltered), toastText());
		// reset clears the latest toast, so the next assertion sees only the toast from switching
		// back.
		ShadowToast.reset();
		choose(main, R.string.menuList);
		assertEquals(s(R.string.categoriesFiltered), toastText());
		rows(main, 1);
	}

	@Test
	public void promptsShowTheirTextAndAnswer() throws Exception {
		// Both dialogs take their title and message from static fields that must be set before
		// launch.
		Message2Dialog.title = "Salir";
		Message2Dialog.message = "¿Seguro?";
		Activity ask = launch(new Intent(context(), Message2Dialog.class));
		assertEquals("Salir", ask.getTitle().toString());
		assertEquals("¿Seguro?", AppStartTest.text(ask, R.id.message2DialogMessage));
		ask.findViewById(R.id.message2DialogOK).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(ask).getResultCode());
		// A second instance, this time answered with Cancel.
		ask = launch(new Intent(context(), Message2Dialog.class));
		ask.findViewById(R.id.message2DialogCancel).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(ask).getResultCode());
		assertTrue(ask.isFinishing());

		LoginMessageDialog.title = "Vota";
		LoginMessageDialog.message = "Entra para votar";
		Activity login = launch(new Intent(context(), LoginMessageDialog.class));
		assertEquals("Entra para votar", AppStartTest.text(login, R.id.loginmessageDialogMessage));
		login.findViewById(R.id.loginmessageDialogOK).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}
}
