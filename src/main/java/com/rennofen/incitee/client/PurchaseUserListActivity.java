/*
 * Lists the user's purchases in expandable groups and, when one is tapped, loads the user's
 * loyalty cards before opening a detail dialog for that purchase. onCreate wires the child-click
 * listener and calls reload, which runs OpExecutor in the background; its onPostExecute groups the
 * result into purchaseList and binds a new adapter. A tap stores the purchase and then runs
 * QueryLoyaltyCardOpExecutor, whose onPostExecute stores the cards and starts
 * PurchaseUserDetailDialog for a result. Both values reach the dialog through static fields, so
 * they must be set before it starts. When the dialog returns, onActivityResult calls reload again.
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

import com.rennofen.incitee.client.loyalty.operation.QueryUserLoyaltyCardOp;
import com.rennofen.incitee.client.operation.Operation;
import com.rennofen.incitee.client.purchase.adapter.PurchaseUserExpandableListAdapter;
import com.rennofen.incitee.client.purchase.model.PurchaseListGroup;
import com.rennofen.incitee.client.purchase.operation.QueryUserPurchasesOp;
import com.rennofen.incitee.client.toast.RichToast;
import com.rennofen.tastyclient.test.model.LoyaltyCard;
import com.rennofen.tastyclient.test.model.Purchase;

import java.util.ArrayList;
import java.util.List;

public class PurchaseUserListActivity extends PurchaseListActivity {
	/**
	 * Request code for the detail dialog, matched in onActivityResult; only its identity matters,
	 * not its value.
	 */
	private static final int DETAIL_ACTIVITY = 43742;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d("PurchaseUserListActivity.onCreate", "init");
		super.onCreate(savedInstanceState);

		// Set the title
		setTitle(getString(R.string.purchaseMyPurchasesUser));

		// Set the click detail listener
		expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
					int childPosition, long id) {
				// Both positions index into purchaseList, so they stay valid only while the
				// adapter on screen was built from that same list, as it is after each successful
				// reload.
				PurchaseListGroup group = PurchaseUserListActivity.this.purchaseList.get(groupPosition);
				Purchase purchase = group.getItems().get(childPosition);
				// Static handoff to the dialog; it is set here before the loyalty card query
				// starts, because the dialog is opened only when that query finishes.
				PurchaseUserDetailDialog.purchase = purchase;
				
				// Load user loyalty cards
				Operation<String, List<LoyaltyCard>> loyaltyCardOperation = new QueryUserLoyaltyCardOp(PurchaseUserListActivity.this);
				loyaltyCardOperation.setInput("1");
				// A null progress dialog means only the action bar's indeterminate spinner signals
				// loading.
				QueryLoyaltyCardOpExecutor searchExecutorTask = new QueryLoyaltyCardOpExecutor(null);
				searchExecutorTask.execute(loyaltyCardOperation);
				
				return true;
			}
		});

		// Reload info
		reload();

		Log.d("PurchaseUserListActivity.onCreate", "end");
	}

	/**
	 * Runs the purchase query asynchronously; the list is rebuilt later in
	 * OpExecutor.onPostExecute, not in this method.
	 */
	private void reload() {
		// Create the operation
		QueryUserPurchasesOp queryUserPurchasesOperation = new QueryUserPurchasesOp(this);
		queryUserPurchasesOperation.setInput("1");

		// Get the purchases
		OpExecutor opExecutorTask = new OpExecutor(null);
		opExecutorTask.execute(queryUserPurchasesOperation);
	}

	/**
	 * Reload purchases when the detail dialog returns
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Reload
		if(requestCode == PurchaseUserListActivity.DETAIL_ACTIVITY) {
			// resultCode and data are not checked, so the list reloads whenever the detail dialog
			// closes, however it ended.
			this.reload();
		}
	}

	/**
	 * Runs one purchase operation off the main thread and binds its result to the list on the main
	 * thread.
	 */
	public class OpExecutor extends AsyncTask<Operation<String, List<Purchase>>, String, List<Purchase>> {
		private final ProgressDialog progressDialog;

		public OpExecutor(ProgressDialog progressDialog) {
			this.progressDialog = progressDialog;
		}

		protected void onPreExecute() {
			super.onPreExecute();

			if (progressDialog != null)
				progressDialog.show();

			PurchaseUserListActivity.this.getSherlock().setProgressBarIndeterminateVisibility(true);
		}

		@Override
		protected List<Purchase> doInBackground(Operation<String, List<Purchase>>... backends) {
			List<Purchase> output = null;

			// Only the first operation passed to execute is run; any others are ignored.
			if (backends[0] != null) {
				Operation<String, List<Purchase>> backend = backends[0];

				if (backend != null) {
					try {
						output = backend.execute();
					}
					catch (Exception e) {
						// The exception is logged and dropped, so output stays null and
						// onPostExecute shows the not-found toast.
						Log.e("OpExecutor.doInBackground", "Error " + e.getMessage());
					}
				}
			}

			return output;

		}

		protected void onPostExecute(List<Purchase> result) {

			if (progressDialog != null)
				progressDialog.dismiss();

			PurchaseUserListActivity.this.getSherlock().setProgressBarIndeterminateVisibility(false);

			try {
				// Group purchases
				if (result != null) {
					// These five states are passed to groupPurchases as the accepted states for
					// grouping.
					List<Purchase.PurchaseState> validStates = new ArrayList<Purchase.PurchaseState>();
					validStates.add(Purchase.PurchaseState.INIT);
					validStates.add(Purchase.PurchaseState.CONFIRMED);
					validStates.add(Purchase.PurchaseState.CANCELED);
					validStates.add(Purchase.PurchaseState.DISMISSED);
					validStates.add(Purchase.PurchaseState.EXPIRED);
					// Replacing purchaseList here changes what the child-click listener reads, so
					// the adapter is rebuilt from this list just below.
					PurchaseUserListActivity.this.purchaseList = PurchaseUserListActivity.this.purchaseService.groupPurchases(result, validStates);
					
					// An empty grouping shows the toast and empties the list, as purchaseList no longer
					// holds its rows.
					if( PurchaseUserListActivity.this.purchaseList.size() == 0) {
						PurchaseUserListActivity.this.expandableListView.setAdapter((ExpandableListAdapter) null);
						// No purchases
						RichToast.showToast(PurchaseUserListActivity.this, getString(R.string.purchaseNotFound),
								PurchaseUserListActivity.this.getResources().getDrawable(R.drawable.infow), Toast.LENGTH_SHORT).show();					
					}
					else {
						// Create the adapter
						PurchaseUserListActivity.this.adapter = new PurchaseUserExpandableListAdapter(PurchaseUserListActivity.this, PurchaseUserListActivity.this.purchaseList,
								PurchaseUserListActivity.this.regularTypeface, PurchaseUserListActivity.this.boldTypeface);
						// A new adapter is built from the new list on every successful reload
						// instead of updating the old one.
						PurchaseUserListActivity.this.adapter.notifyDataSetChanged();
						
						// Set the adapter
						PurchaseUserListActivity.this.expandableListView.setAdapter(PurchaseUserListActivity.this.adapter);
						
						// Expand the first group
						PurchaseUserListActivity.this.expandableListView.expandGroup(0);
					}
				}
				else {
					// A null result, such as a failed query, shows the toast but leaves the
					// previous list and adapter on screen.
					RichToast.showToast(PurchaseUserListActivity.this, getString(R.string.purchaseNotFound),
							PurchaseUserListActivity.this.getResources().getDrawable(R.drawable.infow), Toast.LENGTH_SHORT).show();
				}
			}
			catch (Exception e) {
				// Any exception while grouping or binding also ends in the not-found toast, so
				// every failure looks the same to the user.
				Log.e("OpExecutor.onPostExecute", "Error " + e.getMessage());
				RichToast.showToast(PurchaseUserListActivity.this, getString(R.string.purchaseNotFound),
						PurchaseUserListActivity.this.getResources().getDrawable(R.drawable.infow), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Runs the loyalty card query, then opens the detail dialog whether or not the query
	 * succeeded.
	 */
	public class QueryLoyaltyCardOpExecutor extends AsyncTask<Operation<String, List<LoyaltyCard>>, String, List<LoyaltyCard>> {
		private final ProgressDialog progressDialog;

		public QueryLoyaltyCardOpExecutor(ProgressDialog progressDialog) {
			this.progressDialog = progressDialog;
		}

		protected void onPreExecute() {
			super.onPreExecute();

			if (progressDialog != null)
				progressDialog.show();

			PurchaseUserListActivity.this.getSherlock().setProgressBarIndeterminateVisibility(true);
		}

		@Override
		protected List<LoyaltyCard> doInBackground(Operation<String, List<LoyaltyCard>>... backends) {
			List<LoyaltyCard> output = null;

			if (backends[0] != null) {
				Operation<String, List<LoyaltyCard>> backend = backends[0];

				if (backend != null) {
					try {
						output = backend.execute();
					}
					catch (Exception e) {
						Log.e("BackEndExecutor.doInBackground", "Error " + e.getMessage());
					}
				}
			}

			return output;

		}

		protected void onPostExecute(List<LoyaltyCard> result) {

			if (progressDialog != null)
				progressDialog.dismiss();

			PurchaseUserListActivity.this.getSherlock().setProgressBarIndeterminateVisibility(false);

			// Set result
			if(result != null && result.size() > 0) {
				// Only a non-empty result is stored; on null or empty, the static list keeps
				// whatever value it held before.
				PurchaseUserDetailDialog.loyaltyCardList =  result;
			}
						
			// Open the detail
			Intent intent = new Intent(PurchaseUserListActivity.this, PurchaseUserDetailDialog.class);
			// Started for a result with DETAIL_ACTIVITY so that closing the dialog triggers a
			// reload of the purchases.
			startActivityForResult(intent, PurchaseUserListActivity.DETAIL_ACTIVITY);
		}
	}
}
