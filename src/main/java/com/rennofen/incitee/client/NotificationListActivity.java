/*
 * Loads the user's notifications in the background, shows them in a list, and marks them read on
 * the server. onCreate starts an OpExecutor task that runs a query operation, and its
 * onPostExecute, on the UI thread, stores the returned list in notificationList and installs a new
 * adapter, or shows a "not found" toast when the result is null or empty. Clicking a row or
 * scrolling the list starts MarkReadOpExecutor tasks, one per notification, each running a
 * mark-as-read operation. Both task types turn the action bar's indeterminate spinner on when they
 * start and off when they finish.
 */
package com.rennofen.incitee.client;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;
import com.rennofen.incitee.client.notifications.adapter.NotificationListAdapter;
import com.rennofen.incitee.client.notifications.operation.MarkNotificationAsReadOp;
import com.rennofen.incitee.client.notifications.operation.QueryAllNotificationsOp;
import com.rennofen.incitee.client.operation.Operation;
import com.rennofen.incitee.client.toast.RichToast;
import com.rennofen.tastyclient.test.model.Notification;

import java.util.Iterator;
import java.util.List;

/**
 * Activity listing the user's notifications
 * 
 */
public class NotificationListActivity extends RichSherlockListActivity implements AbsListView.OnScrollListener {
	// attributes
	// -------------------------------------------------------------------------------
	protected Operation<Integer, List<Notification>> notificationListOperation;

	/**
	 * Null until the first non-empty query result arrives, and onScroll does nothing while it is
	 * null; once a notification's mark-read request is started, its entry is set to READ in place.
	 */
	private List<Notification> notificationList;
	// control attributes
	private NotificationListAdapter adapter;

	// base methods
	// -----------------------------------------------------------------------------------

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d("NotificationListActivity.onCreate", "init");
		try {
			super.onCreate(savedInstanceState);
			// Window features must be requested before setContentView adds content, so this call
			// has to stay above it.
			requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

			setContentView(R.layout.notificationlist);
			getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(Parameters.BAR_BACKGROUND_COLOR)));

			// The spinner starts hidden; OpExecutor.onPreExecute turns it on while the query runs.
			getSherlock().setProgressBarIndeterminateVisibility(false);

			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setIcon(R.drawable.incitee_logo2);
			setTitle(getString(R.string.messages));
			ListView listView = (ListView) findViewById(android.R.id.list);
			if (listView != null) {
				listView.setOnScrollListener(this);
			}

			notificationListOperation = new QueryAllNotificationsOp(this);
			notificationListOperation.setInput(1);
			// A null dialog means only the action bar spinner shows loading; both executors check
			// for null before touching the dialog.
			OpExecutor searchExecutorTask = new OpExecutor(null);
			searchExecutorTask.execute(notificationListOperation);

		} catch (Exception e) {
			// Any failure during setup is only logged, so the activity can stay open with an empty
			// list and no query running.
			Log.e("NotificationListActivity.onCreate", "Error: " + e.getMessage());
		}
		Log.d("NotificationListActivity.onCreate", "end");
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		int itemId = item.getItemId();
		switch (itemId) {
		case android.R.id.home:
			finish();
			break;
		}
		// True is returned for every item, not only Home, so each selection is reported as
		// handled.
		return true;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Log.d("NotificationListActivity.onListItemClick", "init");
		Notification item = (Notification) getListAdapter().getItem(position);
		if (item != null) {
			// It is necessary to mark it as read
			Operation<Notification, Integer> markReadOperation = new MarkNotificationAsReadOp(this);
			// The request is sent whatever the item's current state, and its local state field is
			// left unchanged here.
			markReadOperation.setInput(item);
			MarkReadOpExecutor markReadExecutorTask = new MarkReadOpExecutor(null);
			markReadExecutorTask.execute(markReadOperation);
		}
		Log.d("NotificationListActivity.onListItemClick", "end");
	}

	// implementing specific methods
	// --------------------------------------------------------------------------------------

	@SuppressWarnings("unchecked")
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Runs on every scroll callback and walks the whole list, not just the visible rows. For
		// example, states NOT_READ, READ, NOT_READ start two tasks and leave all three READ, so
		// the next callback starts none.
		if (notificationList != null) {
			Notification notification;
			for (Iterator<Notification> iterCompleteList = notificationList.iterator(); iterCompleteList.hasNext();) {
				notification = iterCompleteList.next();
				if (notification.getState().intValue() == Notification.NotificationState.NOT_READ.value()) {
					Operation<Notification, Integer> markReadOperation = new MarkNotificationAsReadOp(this);
					markReadOperation.setInput(notification);
					MarkReadOpExecutor markReadExecutorTask = new MarkReadOpExecutor(null);
					markReadExecutorTask.execute(markReadOperation);
					// The local state is set as soon as the task is started, not when it
					// completes. This is what stops repeated scroll events from sending the same
					// request again, and it also means a failed request is not retried.
					notification.setState(Notification.NotificationState.READ.value());
				}
			}
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Nothing to do
	}

	// Class representing a background operation with parameter
	// Parameter, progress, result
	public class OpExecutor extends AsyncTask<Operation<Integer, List<Notification>>, Integer, List<Notification>> {

		private final ProgressDialog progressDialog;

		public OpExecutor(ProgressDialog progressDialog) {
			this.progressDialog = progressDialog;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (progressDialog != null) {
				progressDialog.show();
			}
			getSherlock().setProgressBarIndeterminateVisibility(true);
		}

		@Override
		protected List<Notification> doInBackground(Operation<Integer, List<Notification>>... backends) {
			List<Notification> output = null;
			// Only the first operation passed to the task is run; any others are ignored.
			if (backends[0] != null) {
				Operation<Integer, List<Notification>> backend = backends[0];

				if (backend != null) {
					try {
						output = backend.execute();
					} catch (Exception e) {
						// After an exception, output stays null, and onPostExecute treats that the
						// same as an empty list.
						Log.e("BackEndExecutor.doInBackground", "Error " + e.getMessage());
					}
				}
			}
			return output;
		}

		@Override
		protected void onPostExecute(List<Notification> result) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			getSherlock().setProgressBarIndeterminateVisibility(false);
			if (result != null) {
				if (result.size() == 0) {
					RichToast.showToast(NotificationListActivity.this, getString(R.string.notificationsNotFound), getResources().getDrawable(R.drawable.infow),
							Toast.LENGTH_SHORT).show();
				} else {
					// Only a non-empty result is stored and given to a fresh adapter; this runs on
					// the UI thread, the same thread as onScroll, which reads the list.
					notificationList = result;
					adapter = new NotificationListAdapter(NotificationListActivity.this, R.layout.main_treasurelist_row, notificationList, //
							locationService, regularTypeface, boldTypeface);
					setListAdapter(adapter);
					adapter.notifyDataSetChanged();
				}
			} else {
				RichToast.showToast(NotificationListActivity.this, getString(R.string.notificationsNotFound), getResources().getDrawable(R.drawable.infow),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	// Class representing a background operation with parameter
	// Parameter, progress, result
	public class MarkReadOpExecutor extends AsyncTask<Operation<Notification, Integer>, Notification, Integer> {

		private final ProgressDialog progressDialog;

		public MarkReadOpExecutor(ProgressDialog progressDialog) {
			this.progressDialog = progressDialog;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (progressDialog != null) {
				progressDialog.show();
			}
			getSherlock().setProgressBarIndeterminateVisibility(true);
		}

		@Override
		protected Integer doInBackground(Operation<Notification, Integer>... backends) {
			Integer output = null;
			if (backends[0] != null) {
				Operation<Notification, Integer> backend = backends[0];

				if (backend != null) {
					try {
						output = backend.execute();
					} catch (Exception e) {
						Log.e("BackEndExecutor.doInBackground", "Error " + e.getMessage());
					}
				}
			}
			// Null is returned when no operation is given or when it throws; onPostExecute does
			// not use the result.
			return output;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (progressDialog != null) {
				progressDialog.hide();
			}
			// Each finishing task hides the spinner, even if other mark-read tasks started by the
			// same scroll are still running.
			getSherlock().setProgressBarIndeterminateVisibility(false);
		}
	}

}
