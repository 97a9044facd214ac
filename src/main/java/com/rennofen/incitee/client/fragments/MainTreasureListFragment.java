package com.rennofen.incitee.client.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.ActionBarSherlock;
import com.actionbarsherlock.app.SherlockListFragment;
import com.rennofen.incitee.client.MainActivity;
import com.rennofen.incitee.client.Parameters;
import com.rennofen.incitee.client.R;
import com.rennofen.incitee.client.TreasureActivity;
import com.rennofen.incitee.client.dialog.CCProgressDialog;
import com.rennofen.incitee.client.location.service.LocationService;
import com.rennofen.incitee.client.location.service.LocationServiceImpl;
import com.rennofen.incitee.client.operation.Operation;
import com.rennofen.incitee.client.security.service.SecurityService;
import com.rennofen.incitee.client.security.service.SecurityServiceImpl;
import com.rennofen.incitee.client.toast.RichToast;
import com.rennofen.incitee.client.treasures.adapter.TreasureListAdapter;
import com.rennofen.incitee.client.treasures.operation.SearchListTreasuresOp;
import com.rennofen.incitee.client.treasures.operation.model.SearchInput;
import com.rennofen.tastyclient.resources.Criterion;
import com.rennofen.tastyclient.test.model.Treasure;
import com.rennofen.tastyclient.test.serializers.TreasureSerializer;

import java.util.ArrayList;
import java.util.List;

/**
 * Displays the list of treasures around the current location, loading more
 * while scrolling
 * 
 */
public class MainTreasureListFragment extends SherlockListFragment implements
		AbsListView.OnScrollListener {

	// The tag
	public static final String TAG = "MainTreasureListFragment";

	public static MainActivity mainActivity;

	public static ActionBarSherlock abSherlock;

	public static Context context;

	public static CCProgressDialog progressDialog;

	public static Typeface regularTypeface;

	public static Typeface boldTypeface;

	// The Adapter
	private TreasureListAdapter adapter;

	// Flag to check whether more of the list is being loaded
	private boolean isLoadingMore = false;

	// The total treasures amount
	private int totalLoadedCount = 0;

	// The treasure list
	private List<Treasure> treasureList;

	private TextView empty;

	private TextView loadingText;

	private LinearLayout retryLayout;
	private TextView retryText;
	private Button refreshList;

	private LinearLayout loadingHint;

	// The operation
	private Operation<SearchInput, List<Treasure>> treasureListOperation;

	protected LocationService locationService;

	protected SecurityService securityService;

	private TextView agreementText;

	// Required empty public constructor
	public MainTreasureListFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);

		// The operation and services are built once from the static context, so it must be set
		// before onCreate. The first page (offset 0, 20 rows) is requested at once, but only
		// starts if this tab is showing and a location is known.
		treasureListOperation = new SearchListTreasuresOp(context);
		locationService = new LocationServiceImpl(context);
		securityService = new SecurityServiceImpl(context);

		// Load the list
		reloadList(Parameters.DEFAULT_LIST_OFFSET, Parameters.DEFAULT_LIST_PAGESIZE, true, false);
	}

	/**
	 * Initializes the view
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.main_treasurelist_fragment, null);
		try {

			ListView listView = (ListView) v.findViewById(android.R.id.list);
			if (listView != null) {
				listView.setOnScrollListener(this);
			}
			empty = (TextView) v.findViewById(android.R.id.empty);
			empty.setText(R.string.treasureListSearching);

			loadingHint = (LinearLayout) v
					.findViewById(R.id.treasureListLoadingHint);
			loadingText = (TextView) v
					.findViewById(R.id.treasureListLoadingText);
			loadingText.setTypeface(regularTypeface);

			retryLayout = (LinearLayout) v
					.findViewById(R.id.treasureListRetryLayout);
			retryText = (TextView) v.findViewById(R.id.treasureListRetryText);
			retryText.setTypeface(regularTypeface);

			refreshList = (Button) v.findViewById(R.id.treasureListRetry);
			refreshList.setTypeface(regularTypeface);
			refreshList.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					if (treasureList == null || treasureList.size() == 0) {
						// The list is empty
						reloadList(Parameters.DEFAULT_LIST_OFFSET, Parameters.DEFAULT_LIST_PAGESIZE, true, true);
					} else {
						// Nothing loaded means starting over from offset 0 and clearing. Otherwise
						// loading resumes after the rows the list already holds, e.g. offset 20 after 20.
						reloadList(adapter.getCount(), Parameters.DEFAULT_LIST_PAGESIZE, false, true);
					}
				}
			});

			agreementText = (TextView) v.findViewById(R.id.treasureListAgree);
			agreementText.setTypeface(regularTypeface);

			prepareListeners();
		} catch (Exception ex) {
			Log.e("ERROR", ex.getMessage());
		}

		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * Captures listItem click to load the corresponding treasure
	 */
	@Override
	public void onListItemClick(ListView parent, View v, int position, long id) {

		// Log the event
		Log.d("TreasureListActivity.onListItemClick", "init");

		// Get the list item that was clicked
		Treasure item = (Treasure) getListAdapter().getItem(position);

		// If the item is not null
		if (item != null) {

			// Set the treasure
			TreasureActivity.treasure = item;

			// Start the activity
			Intent intent = new Intent(MainTreasureListFragment.context,
					TreasureActivity.class);
			// TreasureActivity reads the clicked treasure from its static field, set just before
			// starting.
			startActivity(intent);
		}

		// Log the event
		Log.d("TreasureListActivity.onListItemClick", "end");
	}

	private void prepareListeners() {
		if (agreementText != null) {
			agreementText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					agreement();
				}
			});
		}
	}

	/**
	 * Opens a browser at the license agreement url
	 */
	private void agreement() {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse("http://www.app-site.example/license_agreement.html"));
		startActivity(i);
	}

	/**
	 * Returns the main activity
	 */
	public MainActivity getMainActivity() {
		return mainActivity;
	}

	/**
	 * Clears the list
	 */
	public void clearList() {

		// Initialize the treasure list
		this.treasureList = new ArrayList<Treasure>();

		// Update the total treasures amount
		totalLoadedCount = 0;

		// Without an adapter, only the fields are reset. Otherwise a new adapter is bound to the
		// fresh empty list.
		if (adapter != null) {
			// Clear the adapter
			adapter.clear();

			adapter = new TreasureListAdapter(context,
					R.layout.main_treasurelist_row, treasureList,
					locationService, regularTypeface, boldTypeface);

			// Store the adapter
			setListAdapter(adapter);

			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Checks whether the fragment is the tab being shown
	 */
	private boolean isFragmentVisible() {

		// The output
		boolean output = false;

		// Get the main activity
		MainActivity mainActivity = getMainActivity();

		// If the activity is not null
		if (mainActivity != null) {

			// Get the active tab, and its tag
			Fragment currentFragment = mainActivity.getShowingTab();

			// If the current fragment is not null
			if (currentFragment != null) {

				// Get the name of the fragment
				String fragmentName = currentFragment.getTag();

				// Loads run only when the showing tab's tag equals TAG ignoring case, so this
				// fragment must be added under that tag.
				output = MainTreasureListFragment.TAG
						.equalsIgnoreCase(fragmentName);
			}
		}

		return output;
	}

	/**
	 * Reloads the list
	 */
	public void reloadList(int offset, int pagesize, boolean clear,
			boolean force) {

		// force clears the in-flight flag, so the retry button can start a request even if an
		// earlier one never reset it.
		if (force) {
			this.isLoadingMore = false;
		}

		// If the fragment is visible (if we're accessing from the main
		// activity)
		if (isFragmentVisible()) {

			// Get the current location
			Location currentLocation = locationService.getCurrentLocation();

			// If the current location is not null
			if (currentLocation != null) {

				// Only one request runs at a time. Calls made while one is in flight are dropped,
				// not queued.
				if (!isLoadingMore) {

					if (clear) {
						// Clear the list
						clearList();
					}

					// Update the flag
					isLoadingMore = true;

					// Create a new input object
					SearchInput searchInput = new SearchInput();
					searchInput.setOffset(offset);
					searchInput.setPagesize(pagesize);
					// Latitude and longitude are sent as decimal strings along with a fixed
					// distance.
					searchInput.addCriterion(new Criterion(
							TreasureSerializer.TreasureScheme.GEO_LATITUDE.toString(), String
									.valueOf(currentLocation.getLatitude())));
					searchInput.addCriterion(new Criterion(
							TreasureSerializer.TreasureScheme.GEO_LONGITUDE.toString(), String
									.valueOf(currentLocation.getLongitude())));
					searchInput.addCriterion(new Criterion(
							TreasureSerializer.TreasureScheme.GEO_DISTANCE.toString(), String
									.valueOf(Parameters.EXPANDED_SEARCH_DISTANCE)));

					// Set the input
					treasureListOperation.setInput(searchInput);

					// Start the task
					OpExecutor searchExecutorTask = new OpExecutor(null);
					searchExecutorTask.execute(treasureListOperation);

				}
			}
		}
	}

	/**
	 * Executes a BackEnd operation in background
	 * 
	 * 
	 */
	public class OpExecutor extends
			AsyncTask<Operation<SearchInput, List<Treasure>>, Integer, List<Treasure>> {

		// The progress dialog
		private final ProgressDialog progressDialog;

		/**
		 * Initializes the executor
		 * 
		 * @param progressDialog
		 */
		public OpExecutor(ProgressDialog progressDialog) {
			// This field shadows the fragment's static progressDialog; only the dialog passed here
			// is shown. Null is allowed, and every use checks for it.
			this.progressDialog = progressDialog;
		}

		/**
		 * Activates all the warnings
		 */
		@Override
		protected void onPreExecute() {

			super.onPreExecute();

			if (empty != null) {
				empty.setText(Html.fromHtml(getString(R.string.treasureListSearching)));
			}

			// Set the loading flag on
			isLoadingMore = true;

			// If the fragment is visible
			if (isFragmentVisible()) {

				// If the progress dialog is not null, show it
				if (progressDialog != null) {
					progressDialog.show();
				}

				// If the ab sherlock not null, show the progress
				if (abSherlock != null) {
					abSherlock.setProgressBarIndeterminateVisibility(true);
				}
			}

			if (loadingHint != null) {
				loadingHint.setVisibility(View.VISIBLE);
			}
			if (retryLayout != null) {
				retryLayout.setVisibility(View.GONE);
			}
		}

		/**
		 * Calls the engine to process the input in background
		 */
		@Override
		protected List<Treasure> doInBackground(
				Operation<SearchInput, List<Treasure>>... backends) {

			// The output
			List<Treasure> output = null;

			// If the fragment is visible
			if (isFragmentVisible()) {

				// If the first backend is not null
				if (backends[0] != null) {

					// Get the backend operation
					Operation<SearchInput, List<Treasure>> backend = backends[0];

					// If the operation is not null
					if (backend != null) {

						// A failure is logged and yields null, which onPostExecute reports as an
						// error and answers with the retry button.
						try {

							// Execute the operation
							output = backend.execute();

						} catch (Exception e) {
							Log.e("BackEndExecutor.doInBackground", "Error "
									+ e.getMessage());
						}
					}
				}
			}

			return output;
		}

		/**
		 * Displays the result
		 */
		@Override
		protected void onPostExecute(List<Treasure> result) {

			// If the fragment is visible
			if (isFragmentVisible()) {

				// If the progress dialog is not null
				if (progressDialog != null) {

					// Hide the progres dialog
					progressDialog.dismiss();
				}

				// If the ab Sherlock is not null
				if (abSherlock != null) {
					abSherlock.setProgressBarIndeterminateVisibility(false);
				}
			}

			// The hint is hidden even when the tab is not showing. Everything below, including
			// clearing isLoadingMore, runs only while it is, so otherwise only a forced reload
			// starts the next request.
			if (loadingHint != null) {
				loadingHint.setVisibility(View.GONE);
			}

			// If the fragment is visible
			if (isFragmentVisible()) {

				// If the adapter is not null
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}

				// If the result is not null
				if (result != null) {

					// If the treasure list is empty
					if (result.size() == 0) {

						// If the current treasure list is empty
						if (treasureList == null || treasureList.size() == 0) {

							// Show a message
							RichToast
									.showToast(
											context,
											context.getString(R.string.treasuresNotFound),
											context.getResources()
													.getDrawable(
															R.drawable.infow),
											Toast.LENGTH_SHORT).show();

							empty.setText(Html.fromHtml(getString(R.string.treasureListSearchingNotFound1)
									+ "<br/>"
									+ getString(R.string.treasureListSearchingNotFound2)));
						}
					} else {

						// Update the current list
						treasureList = result;

						// If the adapter is null
						if (adapter == null) {

							// The adapter starts with no list and gathers pages through
							// addAllTreasures. treasureList holds only the latest page.
							adapter = new TreasureListAdapter(context,
									R.layout.main_treasurelist_row, null,
									locationService, regularTypeface,
									boldTypeface);
						}

						// Add all the treasure
						adapter.addAllTreasures(treasureList);

						// Store the adapter
						setListAdapter(adapter);

						// Notify the list is changed
						adapter.notifyDataSetChanged();

						// Move the list cursor to the last position
						setSelection(totalLoadedCount);

						// setSelection used totalLoadedCount, which onScroll set to the old row
						// count, so the list lands on the first new row.
						getListView().invalidate();
					}
				} else {

					// If the current treasure list is empty
					if (treasureList == null || treasureList.size() == 0) {

						// Show a message
						RichToast
								.showToast(
										context,
										context.getString(R.string.errorServer),
										context.getResources().getDrawable(
												R.drawable.crossw),
										Toast.LENGTH_SHORT).show();

						empty.setText(getString(R.string.errorServer));
					}

					// The retry button loads the page again; scrolling does not, as onScroll
					// already counted these rows.
					if (retryLayout != null) {
						retryLayout.setVisibility(View.VISIBLE);
					}
				}

				// Update the flag
				isLoadingMore = false;
			}
		}
	}

	/**
	 * The page load fires only when the last row is visible and the item count differs from
	 * totalLoadedCount. That check stops repeated loads at the same end and skips an empty list (0
	 * == 0). Example: 20 rows with rows 15 to 19 visible gives 15 + 5 >= 20, so totalLoadedCount
	 * becomes 20 and offset 20 is requested. Later scrolls with 20 rows request nothing.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// Flag that indicates whether the list has been totally seen
		boolean hasSeenTheList = (totalItemCount == totalLoadedCount ? false
				: firstVisibleItem + visibleItemCount >= totalItemCount);

		// If the user has seen the last treasure
		if (hasSeenTheList) {

			// Update the loaded count
			totalLoadedCount = totalItemCount;

			// Load more treasures
			reloadList(totalItemCount, Parameters.DEFAULT_LIST_PAGESIZE, false, false);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
