/*
 * Lists the purchases of one shop, passed in through the static shop field, in an expandable list.
 * onCreate runs after the base class has set up the view and the service, then starts reload.
 * reload runs QueryShopPurchasesOp on an AsyncTask and wires row clicks. The task's onPostExecute
 * groups the result through the shared service and builds the adapter, or shows a not-found toast.
 * Tapping a purchase hands it to the detail screen through that screen's static field, and reload
 * runs again when the detail screen returns.
 */
package com.rennofen.incitee.client;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.rennofen.incitee.client.operation.Operation;
import com.rennofen.incitee.client.purchase.adapter.PurchaseClientExpandableListAdapter;
import com.rennofen.incitee.client.purchase.model.PurchaseListGroup;
import com.rennofen.incitee.client.purchase.operation.QueryShopPurchasesOp;
import com.rennofen.incitee.client.toast.RichToast;
import com.rennofen.tastyclient.test.model.Purchase;
import com.rennofen.tastyclient.test.model.Purchase.PurchaseState;
import com.rennofen.tastyclient.test.model.Shop;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds shop-specific loading and click handling to the shared list screen; purchaseList, adapter
 * and expandableListView are inherited and are rewritten by the task's onPostExecute on the UI
 * thread.
 */
public class PurchaseClientShopListActivity extends PurchaseListActivity {

	/**
	 * Request code passed to startActivityForResult and matched again in onActivityResult, so both
	 * places must use this same constant.
	 */
	private static final int DETAIL_ACTIVITY = 43741;

	/**
	 * The caller must set this before starting the activity; onCreate reads it and shows nothing
	 * but a toast when it is null. Being static, it is shared by every instance.
	 */
	public static Shop shop;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		Log.d("PurchaseClientShopListActivity.onCreate", "init");
		super.onCreate(savedInstanceState);

		// finish() does not end onCreate early, so the closing log line still runs, but no load is
		// started in this branch.
		if (PurchaseClientShopListActivity.shop == null) {
			RichToast.showToast(this, getString(R.string.purchaseNotFound),
					getResources().getDrawable(R.drawable.crossw), Toast.LENGTH_SHORT).show();
			finish();
		} else {
			this.setTitle(getString(R.string.purchaseMyPurchasesClient) + " - "
					+ PurchaseClientShopListActivity.shop.getName());

			reload();
		}

		Log.d("PurchaseClientShopListActivity.onCreate", "end");
	}

	/**
	 * Each call builds a fresh operation and task because an AsyncTask instance can be executed
	 * only once; the click listener is set again each time, replacing the previous one.
	 */
	private void reload() {
		final QueryShopPurchasesOp queryShopPurchasesOperation = new QueryShopPurchasesOp(this);
		queryShopPurchasesOperation.setInput(PurchaseClientShopListActivity.shop);

		// With a null dialog the only progress feedback is the action bar spinner toggled in
		// onPreExecute and onPostExecute.
		final OpExecutor opExecutorTask = new OpExecutor(null);
		opExecutorTask.execute(queryShopPurchasesOperation);

		expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(final ExpandableListView parent, final View v,
					final int groupPosition, final int childPosition, final long id) {
				// Positions are resolved against purchaseList as it stands at click time, which is
				// the list assigned by the most recently finished load.
				final PurchaseListGroup group = purchaseList.get(groupPosition);
				final Purchase purchase = group.getItems().get(childPosition);
				// The detail screen receives the purchase through this static field, so it has to
				// be assigned before the intent is started.
				PurchaseClientDetailActivity.purchase = purchase;
				final Intent intent = new Intent(PurchaseClientShopListActivity.this,
						PurchaseClientDetailActivity.class);
				startActivityForResult(intent, PurchaseClientShopListActivity.DETAIL_ACTIVITY);
				return true;
			}
		});
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Leaving the detail screen with the back button yields RESULT_CANCELED, so a normal
		// return by either code refreshes the list.
		if ((requestCode == PurchaseClientShopListActivity.DETAIL_ACTIVITY)
				&& ((resultCode == RESULT_OK) || (resultCode == RESULT_CANCELED))) {
			reload();
		}
	}

	public class OpExecutor extends AsyncTask<Operation<Shop, List<Purchase>>, Shop, List<Purchase>> {
		private final ProgressDialog progressDialog;

		public OpExecutor(final ProgressDialog progressDialog) {
			super();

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
		protected List<Purchase> doInBackground(final Operation<Shop, List<Purchase>>... backends) {
			List<Purchase> output = null;
			if (backends[0] != null) {
				final Operation<Shop, List<Purchase>> backend = backends[0];

				if (backend != null) {
					try {
						output = backend.execute();
					} catch (final Exception e) {
						Log.e("OpExecutor.doInBackground", "Error " + e.getMessage());
					}
				}
			}
			return output;
		}

		@Override
		protected void onPostExecute(final List<Purchase> result) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}

			getSherlock().setProgressBarIndeterminateVisibility(false);
			try {
				if (result != null) {

					// These three states are handed to groupPurchases together with the raw
					// result, and the grouped list it returns replaces purchaseList as a whole.
					final List<PurchaseState> validStates = new ArrayList<PurchaseState>();
					validStates.add(PurchaseState.INIT);
					validStates.add(PurchaseState.CONFIRMED);
					validStates.add(PurchaseState.DISMISSED);

					PurchaseClientShopListActivity.this.purchaseList = PurchaseClientShopListActivity.this.purchaseService
							.groupPurchases(result, validStates);

					// If no groups are left after filtering, a toast is shown and the list is emptied,
					// so that no row is left for which purchaseList has no entry.
					if (PurchaseClientShopListActivity.this.purchaseList.size() == 0) {
						PurchaseClientShopListActivity.this.expandableListView.setAdapter((ExpandableListAdapter) null);
						RichToast.showToast(
								PurchaseClientShopListActivity.this,
								getString(R.string.purchaseNotFound),
								getResources().getDrawable(R.drawable.infow),
								Toast.LENGTH_SHORT).show();
					} else {
						PurchaseClientShopListActivity.this.adapter = new PurchaseClientExpandableListAdapter(
								PurchaseClientShopListActivity.this,
								PurchaseClientShopListActivity.this.purchaseList,
								PurchaseClientShopListActivity.this.regularTypeface,
								PurchaseClientShopListActivity.this.boldTypeface);

						PurchaseClientShopListActivity.this.adapter.notifyDataSetChanged();

						PurchaseClientShopListActivity.this.expandableListView
								.setAdapter(PurchaseClientShopListActivity.this.adapter);
						// This branch runs only when purchaseList holds at least one group, so the
						// first group is shown expanded by default.
						PurchaseClientShopListActivity.this.expandableListView.expandGroup(0);
					}
				} else {
					RichToast.showToast(PurchaseClientShopListActivity.this,
							getString(R.string.purchaseNotFound),
							getResources().getDrawable(R.drawable.infow), Toast.LENGTH_SHORT)
					.show();
				}
			} catch (final Exception e) {
				// Any exception thrown while grouping or building the adapter is logged and
				// reported with the same not-found toast, instead of reaching the framework.
				Log.e("OpExecutor.onPostExecute", "Error " + e.getMessage());
				RichToast
				.showToast(PurchaseClientShopListActivity.this,
						getString(R.string.purchaseNotFound),
						getResources().getDrawable(R.drawable.infow), Toast.LENGTH_SHORT)
						.show();
			}
		}
	}
}
