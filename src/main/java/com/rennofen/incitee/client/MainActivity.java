/*
 * Hosts the main screen, a row of action-bar tabs (treasure list, walked list, creation for
 * customer users, profile) above one container whose fragments are shown and hidden rather than
 * replaced. onCreate reads the local user and preferences, builds the tabs, adds every fragment
 * hidden in one transaction, shows one list, fetches the unread notification count on an AsyncTask
 * and schedules a repeating broadcast alarm. Tab callbacks and menu items switch fragments through
 * showFragment, which records the shown one in mVisible. onPrepareOptionsMenu rebuilds the menu
 * from that fragment's tag, so switches are followed by invalidateOptionsMenu. initializeFragments
 * copies this activity, the typefaces and the progress dialog into static fields of each fragment
 * class, and runs again before most fragment work.
 */
package com.rennofen.incitee.client;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.rennofen.incitee.client.categories.service.CategoryUnpreferencesService;
import com.rennofen.incitee.client.categories.service.CategoryUnpreferencesServiceImpl;
import com.rennofen.incitee.client.dialog.CCProgressDialog;
import com.rennofen.incitee.client.fragments.MainProfileFragment;
import com.rennofen.incitee.client.fragments.MainProfileNotLoggedFragment;
import com.rennofen.incitee.client.fragments.MainTreasureCreateFragment;
import com.rennofen.incitee.client.fragments.MainTreasureListFragment;
import com.rennofen.incitee.client.fragments.MainTreasureMapFragment;
import com.rennofen.incitee.client.fragments.MainWalkedListFragment;
import com.rennofen.incitee.client.map.dialog.MapDetailDialog;
import com.rennofen.incitee.client.notifications.operation.QueryNumUnreadNotificationsOp;
import com.rennofen.incitee.client.notifications.service.NotificationService;
import com.rennofen.incitee.client.notifications.service.NotificationServiceImpl;
import com.rennofen.incitee.client.operation.Operation;
import com.rennofen.incitee.client.preferences.ThreesurePreferenceManager;
import com.rennofen.incitee.client.security.service.SecurityService;
import com.rennofen.incitee.client.security.service.SecurityServiceImpl;
import com.rennofen.incitee.client.services.ServiceException;
import com.rennofen.incitee.client.toast.RichToast;
import com.rennofen.tastyclient.security.UserData;
import com.rennofen.tastyclient.test.model.Treasure;

import java.util.ArrayList;
import java.util.List;

/**
 * Main activity which shows all fragments for the main view.
 */
public class MainActivity extends RichSherlockFragmentActivity implements ActionBar.TabListener, PictureLoaderActivity {

	/**
	 * Item ids given to menu.add by the prepareMenu methods and matched by the switch in
	 * onOptionsItemSelected.
	 */
	private final int MENU_FILTER = 1;
	private final int MENU_MAP = 2;
	private final int MENU_LIST = 3;
	private final int MENU_REFRESH = 4;
	private final int MENU_CURRENT_LOCATION = 5;
	private final int MENU_LIST_2 = 6;
	private final int MENU_CURRENT_LOCATION_2 = 7;

	/**
	 * Index passed to addTab in showWalkedTab, so a re-added walked tab sits right after the
	 * treasures tab at index 0.
	 */
	private final int TAB_WALKED_POSITION = 1;
	/**
	 * A single MapView shared through this static field; onCreate builds it and onResume builds it
	 * again whenever it is null.
	 */
	public static com.google.android.maps.MapView MAP_VIEW;
	/**
	 * Request codes for startActivityForResult; onActivityResult compares requestCode with these
	 * to decide which fragment gets the result.
	 */
	public static final int CATEGORY_ACTIVITY = 34736;
	public static final int CAMERA_ACTIVITY = 64338;

	/**
	 * Set by createFragments, either found in the fragment manager under a tag equal to the
	 * class's simple name or newly added; the tabs carry the same tag strings, which is how tab
	 * callbacks find their fragment.
	 */
	private MainTreasureListFragment mainTreasureListFragment;
	private MainWalkedListFragment mainWalkedListFragment;
	private MainTreasureMapFragment mainTreasureMapFragment;
	private MainTreasureCreateFragment mainTreasureCreateFragment;
	private MainProfileFragment mainProfileFragment;
	private MainProfileNotLoggedFragment mainProfileNotLoggedFragment;
	/**
	 * Fragment currently shown, null until the first showFragment; showFragment hides it before
	 * showing the next, and its tag drives the menu and the routing of activity results.
	 */
	private Fragment mVisible = null;

	/**
	 * tabCreation stays null unless the user is a customer; tabWalked may be detached from the
	 * bar, in which case its position is -1.
	 */
	private ActionBar.Tab tabTreasures = null;
	private ActionBar.Tab tabWalked = null;
	private ActionBar.Tab tabCreation = null;
	private ActionBar.Tab tabProfile = null;

	// Operations
	private SecurityService securityService;
	/**
	 * Created in onCreate; notificationService is read on every tab selection and reselection.
	 */
	private NotificationService notificationService;
	private CategoryUnpreferencesService categoryUnpreferencesService;

	/**
	 * Dismissed and cleared by finish when it is set.
	 */
	private MapDetailDialog dialog = null;

	// Data
	private UserData user;
	/**
	 * True while the walked list is the active list; MENU_LIST uses it to pick which list to
	 * return to, and prepareMenuMap uses it to leave out the options item.
	 */
	private boolean isShowingWalked = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Requesting progress bar
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		// Must come after requestWindowFeature, because Android rejects window features requested
		// once content has been set.
		setContentView(R.layout.main);

		// Setting the ab background
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(Parameters.BAR_BACKGROUND_COLOR)));

		// Any exception during setup is logged and ends the screen through
		// showActivityErrorAndClose with the errorLoading message.
		try {
			// Walked in background
			boolean backgroundSearch = ThreesurePreferenceManager.getBackgroundSearch(this);

			// Retrieving extras; the walked list opens only while background search is enabled
			boolean walked = getIntent().getBooleanExtra("WALKED", false) && backgroundSearch;

			// Retrieving user
			securityService = new SecurityServiceImpl(this);
			// May be null; then no creation tab is added, and onResume sends the app back through
			// Splash.
			user = securityService.retrieveLocalUser();

			categoryUnpreferencesService = new CategoryUnpreferencesServiceImpl(this);
			notificationService = new NotificationServiceImpl(this);

			// Built here so it already exists before the map fragment is created below.
			MAP_VIEW = new com.google.android.maps.MapView(this, "YOUR_MAPS_API_KEY");

			// Tab navigation has to be on before tabs are added to the bar.
			getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
			getSupportActionBar().setDisplayHomeAsUpEnabled(false);

			// Creating all tabs (each tab contains a fragment)
			getSupportActionBar().setIcon(R.drawable.empty);
			// The empty icon set just before is replaced by the logo on the next line, so the logo
			// with no title is what remains.
			getSupportActionBar().setTitle("");
			getSupportActionBar().setIcon(R.drawable.incitee_logo);

			// Initialize all fragments
			initializeFragments();

			// Creating tabs
			tabTreasures = getSupportActionBar().newTab();
			// This tag is compared case-insensitively with the fragment tags in onTabSelected and
			// onTabUnselected.
			tabTreasures.setTag("MainTreasureListFragment");
			tabTreasures.setText(getString(R.string.maintreasurestab));
			tabTreasures.setTabListener(this);
			// The second argument selects the tab, so exactly one of the first two tabs starts
			// selected, depending on the WALKED extra and background search.
			getSupportActionBar().addTab(tabTreasures, !walked);

			tabWalked = getSupportActionBar().newTab();
			tabWalked.setTag("MainWalkedListFragment");
			tabWalked.setText(getString(R.string.mainwalkedstab));
			tabWalked.setTabListener(this);
			// Selected only when the walked flag holds, mirroring the !walked used for the
			// treasures tab.
			getSupportActionBar().addTab(tabWalked, walked);

			// Records which list the screen starts on, for MENU_LIST and prepareMenuMap.
			isShowingWalked = walked;

			// Only for customer user type
			if (user != null && UserData.USER_TYPES.CUSTOMER == user.getUserType()) {
				// Only customer users can upload treasures
				tabCreation = getSupportActionBar().newTab();
				tabCreation.setTag("MainTreasureCreateFragment");
				tabCreation.setText(getString(R.string.maincreatetab));
				tabCreation.setTabListener(this);
				getSupportActionBar().addTab(tabCreation);
			}

			// Logged or not logged users
			tabProfile = getSupportActionBar().newTab();
			tabProfile.setTag("MainProfileFragment");
			tabProfile.setText(getString(R.string.mainprofiletab));
			tabProfile.setTabListener(this);
			getSupportActionBar().addTab(tabProfile);

			// Creating fragments
			createFragments();

			// The walked tab stays only if the intent asked for it and background search is
			// enabled. Otherwise it is removed and the treasure list is shown; the walked tab was
			// then added unselected, so removing it selects no other tab before the list is made.
			if (walked && backgroundSearch) {
				showFragment(mainWalkedListFragment);
			} else {
				hideWalkedTab();
				showFragment(mainTreasureListFragment);
			}

			// mVisible has just been set, so the menu is rebuilt for that fragment.
			invalidateOptionsMenu();

			// Retrieving number of notifications
			retrieveNumNotifications();

			// Background service broadcast
			AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

			// The PendingIntent uses request code 0 and no flags, so a later onCreate gets an
			// equal PendingIntent, and setRepeating then replaces the earlier alarm instead of
			// adding a second one.
			Intent intent = new Intent(this, BackgroundAlarmReceiver.class);
			PendingIntent pi = PendingIntent.getBroadcast(this, 0, intent, 0);
			// First fires at the current time, then about every fifteen minutes; RTC_WAKEUP wakes
			// the device for each broadcast.
			mgr.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), AlarmManager.INTERVAL_FIFTEEN_MINUTES,
					pi);

		} catch (Exception e) {
			android.util.Log.getStackTraceString(e);

			android.util.Log.e("MainActivity", "onCreate Error1: " + e.getMessage());
			android.util.Log.e("MainActivity", "onCreate Error2: " + e.getStackTrace().toString());
			if (e.getCause() != null) {
				android.util.Log.e("MainActivity", "onCreate Error3: " + e.getCause().getMessage());
			}
			// The activity closes here, so no half-built tab bar is left on screen.
			showActivityErrorAndClose(getString(R.string.errorLoading));
		}
	}

	/**
	 * Static fragment fields are pointed at this instance first. The app restarts from Splash when
	 * there is no user, or when the list or map fragment is missing or has no activity reference.
	 */
	@Override
	protected void onResume() {
		// Initializing fragments
		initializeFragments();
		super.onResume();
		if (user == null) {
			restartAll();
		}
		if (mainTreasureListFragment == null || mainTreasureMapFragment == null) {
			restartAll();
		} else if (mainTreasureListFragment.getMainActivity() == null || mainTreasureMapFragment.getMainActivity() == null) {
			restartAll();
		}
		// The static map view can be null here, and is then rebuilt with the same key as in
		// onCreate.
		if (MAP_VIEW == null) {
			// Map view
			MAP_VIEW = new com.google.android.maps.MapView(this, "YOUR_MAPS_API_KEY");
		}
	}

	/**
	 * Starts with the treasure-list items; onPrepareOptionsMenu clears these and rebuilds them
	 * from mVisible once a fragment is shown.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		prepareMenuList(menu);
		return true;
	}

	/**
	 * Leaves the menu as it is while mVisible is null. Otherwise it clears it and adds items for
	 * the visible tag. The not-logged profile fragment has tag MainProfileNotLoggedFragment, which
	 * matches no branch, so it gets an empty menu.
	 */
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		if (mVisible != null) {
			menu.clear();
			if ("MainTreasureListFragment".equalsIgnoreCase(mVisible.getTag().toString())) {
				// Showing treasure list
				prepareMenuList(menu);
			} else if ("MainWalkedListFragment".equalsIgnoreCase(mVisible.getTag().toString())) {
				prepareMenuWalked(menu);
			} else if ("MainTreasureMapFragment".equalsIgnoreCase(mVisible.getTag().toString())) {
				// Showing treasure map
				prepareMenuMap(menu);
			} else if ("MainTreasureCreateFragment".equalsIgnoreCase(mVisible.getTag().toString())) {
				// Showing Treasure creation fragment
				prepareMenuCreate(menu);
			} else if ("MainProfileFragment".equalsIgnoreCase(mVisible.getTag().toString())) {
				// Showing profile fragment
				prepareMenuProfile(menu);
			}
		}
		return true;
	}

	/**
	 * Launches Splash first and then closes this screen through closeScreen, so the user goes back
	 * through the app's entry activity.
	 */
	private void restartAll() {
		Intent intent = new Intent(this, Splash.class);
		startActivity(intent);
		closeScreen();
	}

	/**
	 * Overwrites each fragment class's static context, mainActivity, action bar, typefaces and
	 * progress dialog with this instance's values, so fragments reach the current activity even
	 * after it was created again. Callers run it before showing or reloading any fragment.
	 */
	public void initializeFragments() {

		// Main treasure list fragment
		MainTreasureListFragment.context = this;
		MainTreasureListFragment.mainActivity = this;
		MainTreasureListFragment.abSherlock = getSherlock();
		MainTreasureListFragment.regularTypeface = regularTypeface;
		MainTreasureListFragment.boldTypeface = boldTypeface;
		MainTreasureListFragment.progressDialog = progressDialog;

		// Treasure walked
		MainWalkedListFragment.context = this;
		MainWalkedListFragment.mainActivity = this;
		MainWalkedListFragment.abSherlock = getSherlock();
		MainWalkedListFragment.regularTypeface = regularTypeface;
		MainWalkedListFragment.boldTypeface = boldTypeface;
		MainWalkedListFragment.progressDialog = progressDialog;

		// Main treasure map fragment
		MainTreasureMapFragment.context = this;
		MainTreasureMapFragment.mainActivity = this;
		MainTreasureMapFragment.abSherlock = getSherlock();
		MainTreasureMapFragment.regularTypeface = regularTypeface;
		MainTreasureMapFragment.boldTypeface = boldTypeface;
		MainTreasureMapFragment.progressDialog = progressDialog;

		// Main treasure create fragment
		MainTreasureCreateFragment.context = this;
		MainTreasureCreateFragment.mainActivity = this;
		MainTreasureCreateFragment.abSherlock = getSherlock();
		MainTreasureCreateFragment.regularTypeface = regularTypeface;
		MainTreasureCreateFragment.boldTypeface = boldTypeface;
		MainTreasureCreateFragment.progressDialog = progressDialog;
		// Only the creation fragment is also given this activity as its PictureLoaderActivity.
		MainTreasureCreateFragment.pictureLoaderActivity = this;

		// Main profile fragment
		MainProfileFragment.context = this;
		MainProfileFragment.mainActivity = this;
		MainProfileFragment.abSherlock = getSherlock();
		MainProfileFragment.regularTypeface = regularTypeface;
		MainProfileFragment.boldTypeface = boldTypeface;
		MainProfileFragment.progressDialog = progressDialog;

		// Main profile not logged
		MainProfileNotLoggedFragment.context = this;
		MainProfileNotLoggedFragment.mainActivity = this;
		MainProfileNotLoggedFragment.abSherlock = getSherlock();
		MainProfileNotLoggedFragment.regularTypeface = regularTypeface;
		MainProfileNotLoggedFragment.boldTypeface = boldTypeface;
		MainProfileNotLoggedFragment.progressDialog = progressDialog;
	}

	/**
	 * The map menu always offers List; the options item is left out when the map was opened from
	 * the walked list.
	 */
	private void prepareMenuMap(Menu menu) {
		menu.add(0, MENU_LIST, 2, getString(R.string.menuList)).setShowAsAction(
				MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		if (!isShowingWalked) {
			menu.add(0, MENU_FILTER, 3, getString(R.string.menuOptions)).setShowAsAction(
					MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		}
	}

	/**
	 * Treasure list menu: Map first (order 1), then options (order 2).
	 */
	private void prepareMenuList(Menu menu) {
		menu.add(0, MENU_MAP, 1, getString(R.string.menuMap)).setShowAsAction(
				MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		menu.add(0, MENU_FILTER, 2, getString(R.string.menuOptions)).setShowAsAction(
				MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
	}

	/**
	 * The walked list offers only Map, with no category options.
	 */
	private void prepareMenuWalked(Menu menu) {
		menu.add(0, MENU_MAP, 1, getString(R.string.menuMap)).setShowAsAction(
				MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
	}

	/**
	 * The creation fragment shows no menu items.
	 */
	private void prepareMenuCreate(Menu menu) {

	}

	/**
	 * Only the logged-in profile fragment reaches this; it offers the category options item.
	 */
	private void prepareMenuProfile(Menu menu) {
		menu.add(0, MENU_FILTER, 1, getString(R.string.menuOptions)).setShowAsAction(
				MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
	}

	/**
	 * Returns false for any id not handled below, and true otherwise.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean consumed = true;

		switch (item.getItemId()) {

		// The filter dialog returns under CATEGORY_ACTIVITY; on RESULT_OK, onActivityResult
		// reloads the list or recenters the map, whichever is visible.
		case MENU_FILTER:
			// Filter options
			Intent intentFilter = new Intent(this, CategoryFilterDialog.class);
			startActivityForResult(intentFilter, CATEGORY_ACTIVITY);
			break;
		// Runs only while MAP_VIEW exists. It empties the treasure list before showing the map,
		// recenters it, rebuilds the menu, and shows a toast when categories are filtered; a
		// ServiceException from the filter check is only logged.
		case MENU_MAP:
			// Showing map
			if (MAP_VIEW != null) {
				if (mainTreasureListFragment != null) {
					mainTreasureListFragment.clearList();
				}
				showFragment(mainTreasureMapFragment);
				if (mainTreasureMapFragment != null) {
					mainTreasureMapFragment.reCenterMap();
				}
				invalidateOptionsMenu();
				try {
					CategoryUnpreferencesService categoryUnpreferredService = new CategoryUnpreferencesServiceImpl(this);
					if (categoryUnpreferredService.isFiltered()) {
						RichToast.showToast(this, getString(R.string.categoriesFiltered),
								getResources().getDrawable(R.drawable.infow), Toast.LENGTH_SHORT).show();
					}
				} catch (ServiceException e) {
					android.util.Log.e("MainActivity.onTabSelected", "Error showinf filter toast: " + e.getMessage());
				}
			}
			break;
		// Goes back to whichever list the map was opened from; the treasure list reloads from the
		// default offset with the default page size.
		case MENU_LIST:
			// Showing list
			if (isShowingWalked) {
				// Showing walked list
				showFragment(mainWalkedListFragment);
				if (mainWalkedListFragment != null) {
					mainWalkedListFragment.reloadList();
				}
				invalidateOptionsMenu();
			} else {
				// Showing treasure list
				showFragment(mainTreasureListFragment);
				if (mainTreasureListFragment != null) {
					mainTreasureListFragment.reloadList(Parameters.DEFAULT_LIST_OFFSET, Parameters.DEFAULT_LIST_PAGESIZE, true, true);
				}
				invalidateOptionsMenu();
				try {
					CategoryUnpreferencesService categoryUnpreferredService = new CategoryUnpreferencesServiceImpl(this);
					if (categoryUnpreferredService.isFiltered()) {
						RichToast.showToast(this, getString(R.string.categoriesFiltered),
								getResources().getDrawable(R.drawable.infow), Toast.LENGTH_SHORT).show();
					}
				} catch (ServiceException e) {
					android.util.Log.e("MainActivity.onTabSelected", "Error showinf filter toast: " + e.getMessage());
				}
			}
			break;
		// Recenters only when the map is the fragment shown.
		case MENU_CURRENT_LOCATION:
			if ("MainTreasureMapFragment".equalsIgnoreCase(mVisible.getTag()) && mainTreasureMapFragment != null) {
				mainTreasureMapFragment.reCenterMap();
			}
			break;
		default:
			consumed = false;
			break;
		}

		return consumed;
	}

	/**
	 * Creates all fragments for the main view.
	 */
	private void createFragments() {

		// Sets the static fields before any fragment is added.
		initializeFragments();

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		mainTreasureListFragment = (MainTreasureListFragment) getSupportFragmentManager().findFragmentByTag(
				"MainTreasureListFragment");
		if (mainTreasureListFragment == null) {
			mainTreasureListFragment = new MainTreasureListFragment();
			ft.add(R.id.fragment_container, mainTreasureListFragment, "MainTreasureListFragment");
		}
		// Hidden initially
		ft.hide(mainTreasureListFragment);

		// Main treasure walked
		mainWalkedListFragment = (MainWalkedListFragment) getSupportFragmentManager().findFragmentByTag(
				"MainWalkedListFragment");
		if (mainWalkedListFragment == null) {
			mainWalkedListFragment = new MainWalkedListFragment();
			ft.add(R.id.fragment_container, mainWalkedListFragment, "MainWalkedListFragment");
		}
		// Hidden initially
		ft.hide(mainWalkedListFragment);

		// Main treasure create
		mainTreasureCreateFragment = (MainTreasureCreateFragment) getSupportFragmentManager().findFragmentByTag(
				"MainTreasureCreateFragment");
		if (mainTreasureCreateFragment == null) {
			mainTreasureCreateFragment = new MainTreasureCreateFragment();
			ft.add(R.id.fragment_container, mainTreasureCreateFragment, "MainTreasureCreateFragment");
		}
		// Hidden initially
		ft.hide(mainTreasureCreateFragment);

		// Main profile
		mainProfileFragment = (MainProfileFragment) getSupportFragmentManager().findFragmentByTag("MainProfileFragment");
		if (mainProfileFragment == null) {
			mainProfileFragment = new MainProfileFragment();
			ft.add(R.id.fragment_container, mainProfileFragment, "MainProfileFragment");
		}
		// Hidden initially
		ft.hide(mainProfileFragment);

		// Main profile not logged
		mainProfileNotLoggedFragment = (MainProfileNotLoggedFragment) getSupportFragmentManager().findFragmentByTag(
				"MainProfileNotLoggedFragment");
		if (mainProfileNotLoggedFragment == null) {
			mainProfileNotLoggedFragment = new MainProfileNotLoggedFragment();
			ft.add(R.id.fragment_container, mainProfileNotLoggedFragment, "MainProfileNotLoggedFragment");
		}
		// Hidden initially
		ft.hide(mainProfileNotLoggedFragment);

		// Main treasure map fragment
		mainTreasureMapFragment = (MainTreasureMapFragment) getSupportFragmentManager().findFragmentByTag(
				"MainTreasureMapFragment");
		if (mainTreasureMapFragment == null) {
			mainTreasureMapFragment = new MainTreasureMapFragment();
			ft.add(R.id.fragment_container, mainTreasureMapFragment, "MainTreasureMapFragment");
		}
		// Hidden initially
		ft.hide(mainTreasureMapFragment);

		ft.commit();
	}

	/**
	 * Shows a fragment, hiding the one currently visible.
	 * 
	 * @param fragmentIn
	 *            Fragment to show.
	 */
	private void showFragment(Fragment fragmentIn) {
		initializeFragments();
		if (fragmentIn != null) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
			if (mVisible != null) {
				// We were showing some old fragment, so we hide it
				ft.hide(mVisible);
			}
			// Finally, we add new fragment as visible
			ft.show(fragmentIn).commit();
			mVisible = fragmentIn;
		}
	}

	/**
	 * Sets the number of notifications
	 * 
	 * @param numNotifications
	 */
	private void setTabProfileNotifications(int numNotifications) {
		if (tabProfile != null) {
			if (numNotifications > 0) {
				tabProfile
						.setText(getString(R.string.mainprofiletab) + " (" + numNotifications + ")");
			} else {
				tabProfile.setText(getString(R.string.mainprofiletab));
			}
		}
	}

	/**
	 * Retrieves number of unread notifications.
	 */
	private void retrieveNumNotifications() {
		// Operation
		Operation<Integer, Integer> numUnreadNotificationsOp = new QueryNumUnreadNotificationsOp(this);
		numUnreadNotificationsOp.setInput(0);
		NumUnreadNotExecutor numUnreadNotExecutorTask = new NumUnreadNotExecutor(null);
		numUnreadNotExecutorTask.execute(numUnreadNotificationsOp);
	}

	/**
	 * Task to query number of unread notifications
	 * 
	 */
	public class NumUnreadNotExecutor extends AsyncTask<Operation<Integer, Integer>, Integer, Integer> {

		/**
		 * Optional; it is shown before the work and dismissed after it, and null skips both.
		 */
		private final CCProgressDialog progressDialog;

		public NumUnreadNotExecutor(CCProgressDialog progressDialog) {
			this.progressDialog = progressDialog;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (progressDialog != null) {
				progressDialog.show();
			}
		}

		@Override
		protected Integer doInBackground(Operation<Integer, Integer>... backends) {
			// Starts at 0, so a missing operation or an exception leaves 0, which resets the label
			// to the plain tab text; only the first operation passed is used.
			Integer output = 0;
			if (backends[0] != null) {
				Operation<Integer, Integer> backend = backends[0];
				if (backend != null) {
					try {
						output = backend.execute();
					} catch (Exception e) {
						android.util.Log.e("NumUnreadNotExecutor.doInBackground", "Error " + e.getMessage());
					}
				}
			}
			return output;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// execute may return null; the label then keeps its current text.
			if (result != null) {
				setTabProfileNotifications(result);
			}
		}
	}

	/**
	 * Obtain local number of unread notifications
	 */
	private void getLocalNumNotifications() {
		// Retrieved from local database
		try {
			int numNoti = notificationService.retrieveLocalNumUnreadNotifications();
			setTabProfileNotifications(numNoti);
		} catch (Exception e) {
			android.util.Log.e("MainActivity.getLocalNumNotifications", "Error retrieving num notifications: " + e.getMessage());
		}
	}

	/**
	 * Refreshes the static fields and the local count, then picks the fragment from the tab's tag;
	 * each branch sets isShowingWalked, and the menu is rebuilt at the end whatever the tab.
	 */
	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// Showing the corresponding fragment and element
		initializeFragments();
		getLocalNumNotifications();
		if (tab != null) {
			if ("MainTreasureListFragment".equalsIgnoreCase(tab.getTag().toString())) {
				isShowingWalked = false;
				// Showing treasure list fragment
				showFragment(mainTreasureListFragment);
				if (mainTreasureListFragment != null) {
					MainTreasureListFragment.context = this;
					mainTreasureListFragment.reloadList(Parameters.DEFAULT_LIST_OFFSET, Parameters.DEFAULT_LIST_PAGESIZE, true, true);
				}
				try {
					CategoryUnpreferencesService categoryUnpreferredService = new CategoryUnpreferencesServiceImpl(this);
					if (categoryUnpreferredService.isFiltered()) {
						RichToast.showToast(this, getString(R.string.categoriesFiltered),
								getResources().getDrawable(R.drawable.infow), Toast.LENGTH_SHORT).show();
					}
				} catch (ServiceException e) {
					android.util.Log.e("MainActivity.onTabSelected", "Error showinf filter toast: " + e.getMessage());
				}
			} else if ("MainWalkedListFragment".equalsIgnoreCase(tab.getTag().toString())) {
				isShowingWalked = true;
				// Showing treasure walked list fragment
				showFragment(mainWalkedListFragment);
				if (mainWalkedListFragment != null) {
					MainWalkedListFragment.context = this;
					mainWalkedListFragment.reloadList();
				}
			} else if ("MainTreasureCreateFragment".equalsIgnoreCase(tab.getTag().toString())) {
				// Before the form is shown, this resets the static action to 0, clears the static
				// treasure and disables the form, then reloads it.
				isShowingWalked = false;
				// Showing treasure create fragment
				MainTreasureCreateFragment.context = this;
				MainTreasureCreateFragment.action = 0;
				MainTreasureCreateFragment.treasure = null;
				mainTreasureCreateFragment.disableAll();
				showFragment(mainTreasureCreateFragment);
				mainTreasureCreateFragment.reload();
			} else if ("MainProfileFragment".equalsIgnoreCase(tab.getTag().toString())) {
				// Anonymous users get the not-logged fragment; if the check throws, the exception
				// is swallowed and the current fragment stays on screen.
				isShowingWalked = false;
				// Showing treasure profile fragment
				try {
					if (securityService.isAnonymousUser()) {
						showFragment(mainProfileNotLoggedFragment);
					} else {
						showFragment(mainProfileFragment);
					}
				} catch (Exception e) {
				}
			}
		}
		invalidateOptionsMenu();
	}

	/**
	 * Leaving either list tab empties that list, and the next selection reloads it; other tabs
	 * need nothing here.
	 */
	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		// Showing the corresponding fragment and element
		initializeFragments();
		if (tab != null) {
			if ("MainTreasureListFragment".equalsIgnoreCase(tab.getTag().toString())) {
				// Clearing treasure list
				if (mainTreasureListFragment != null) {
					MainTreasureListFragment.context = this;
					mainTreasureListFragment.clearList();
				}
			} else if ("MainWalkedListFragment".equalsIgnoreCase(tab.getTag().toString())) {
				// Clearing walked list
				if (mainWalkedListFragment != null) {
					MainWalkedListFragment.context = this;
					mainWalkedListFragment.clearList();
				}
			}
		}
	}

	/**
	 * Most branches test mVisible, not the tab, so reselecting the treasures tab while the map is
	 * shown recenters the map instead of reloading the list.
	 */
	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		// Showing the corresponding fragment and element
		initializeFragments();
		getLocalNumNotifications();
		if (mVisible != null) {
			if ("MainTreasureListFragment".equalsIgnoreCase(mVisible.getTag())) {
				// MainTreasureListFragment
				if (mainTreasureListFragment != null) {
					MainTreasureListFragment.context = this;
					mainTreasureListFragment.reloadList(Parameters.DEFAULT_LIST_OFFSET, Parameters.DEFAULT_LIST_PAGESIZE, true, true);
				}
			} else if ("MainWalkedListFragment".equalsIgnoreCase(mVisible.getTag())) {
				// MainWalkedListFragment
				if (mainWalkedListFragment != null) {
					MainWalkedListFragment.context = this;
					mainWalkedListFragment.reloadList();
				}
			} else if ("MainTreasureMapFragment".equalsIgnoreCase(mVisible.getTag())) {
				// MainTreasureMapFragment
				if (mainTreasureMapFragment != null) {
					MainTreasureMapFragment.context = this;
					mainTreasureMapFragment.reCenterMap();
				}
			} else if ("MainTreasureCreateFragment".equalsIgnoreCase(tab.getTag().toString())) {
				// MainTreasureCreateFragment
				MainTreasureCreateFragment.context = this;
				MainTreasureCreateFragment.action = 0;
				MainTreasureCreateFragment.treasure = null;
				mainTreasureCreateFragment.disableAll();
				showFragment(mainTreasureCreateFragment);
				mainTreasureCreateFragment.reload();
			}
		}
		invalidateOptionsMenu();
	}

	/**
	 * Retrieved the fragment that is currently showing.
	 * 
	 * @return Currently showing fragment
	 */
	public Fragment getShowingTab() {
		return mVisible;
	}

	/**
	 * A position of -1 means the tab is not in the bar, so calling this twice removes it only
	 * once.
	 */
	public void hideWalkedTab() {
		if (tabWalked != null && tabWalked.getPosition() != -1) {
			getSupportActionBar().removeTab(tabWalked);
		}
	}

	/**
	 * Adds the tab back at TAB_WALKED_POSITION, but only if it is currently detached.
	 */
	public void showWalkedTab() {
		if (tabWalked != null && tabWalked.getPosition() == -1) {
			getSupportActionBar().addTab(tabWalked, TAB_WALKED_POSITION);
		}
	}

	/**
	 * Passes the list to MapDetailListDialog through its static field before starting it; a null
	 * list starts nothing.
	 */
	public void showShopTreasuresDialog(List<Treasure> treasures) {
		if (treasures != null) {
			MapDetailListDialog.treasureList = treasures;
			Intent menu = new Intent(this, MapDetailListDialog.class);
			startActivity(menu);
		}
	}

	public void startPictureActivity() {
		List<Intent> cameraIntents = new ArrayList<Intent>();
		final Intent captureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		final PackageManager packageManager = getPackageManager();
		final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
		for (final ResolveInfo res : listCam) {
			final String packageName = res.activityInfo.packageName;
			final Intent intent = new Intent(captureIntent);
			intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
			intent.setPackage(packageName);
			cameraIntents.add(intent);
		}

		final Intent galleryIntent = new Intent();
		galleryIntent.setType("image/*");
		galleryIntent.setAction(Intent.ACTION_GET_CONTENT);

		// Chooser of filesystem options.
		final Intent chooserIntent = Intent.createChooser(galleryIntent, "Select Source");

		// Add the camera options
		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[] {}));

		startActivityForResult(chooserIntent, CAMERA_ACTIVITY);
	}

	/**
	 * Title and message go into Message2Dialog's static fields before it starts, and the answer
	 * returns under MainProfileFragment.LOGOUT.
	 */
	public void showLogoutDialog() {
		Message2Dialog.title = getString(R.string.logoutDialogTitle);
		Message2Dialog.message = getString(R.string.logoutDialogMessage);
		Intent intent = new Intent(this, Message2Dialog.class);
		startActivityForResult(intent, MainProfileFragment.LOGOUT);
	}

	/**
	 * Handles only RESULT_OK, and forwards each request code only while its fragment is visible;
	 * for example, a camera result that arrives while the profile is shown is dropped.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == CATEGORY_ACTIVITY && mVisible != null) {
				// Reloading data
				if ("MainTreasureListFragment".equalsIgnoreCase(mVisible.getTag().toString())) {
					if (mainTreasureListFragment != null) {
						MainTreasureListFragment.context = this;
						mainTreasureListFragment.reloadList(Parameters.DEFAULT_LIST_OFFSET, Parameters.DEFAULT_LIST_PAGESIZE, true, true);
					}
				} else if ("MainTreasureMapFragment".equalsIgnoreCase(mVisible.getTag().toString())) {
					if (mainTreasureMapFragment != null) {
						MainTreasureMapFragment.context = this;
						mainTreasureMapFragment.reCenterMap();
					}
				}
			}
			if (requestCode == CAMERA_ACTIVITY && mVisible != null
					&& "MainTreasureCreateFragment".equalsIgnoreCase(mVisible.getTag().toString())) {
				// Verifying main fragment
				if (mainTreasureCreateFragment != null) {
					MainTreasureCreateFragment.context = this;
					mainTreasureCreateFragment.onActivityResult(MainActivity.CAMERA_ACTIVITY, resultCode, data);
				}
			}
			if (requestCode == MainProfileFragment.LOGOUT && mVisible != null
					&& "MainProfileFragment".equalsIgnoreCase(mVisible.getTag().toString())) {
				// Verifying main fragment
				if (mainProfileFragment != null) {
					MainProfileFragment.context = this;
					mainProfileFragment.onActivityResult(MainProfileFragment.LOGOUT, resultCode, data);
				}
			}
		}
	}

	/**
	 * Dismisses any open detail dialog before the activity finishes.
	 */
	public void finish() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		super.finish();
	}
}
