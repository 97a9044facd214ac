/*
 * Lists the treasures of one shop and opens a detail screen for the one tapped. A caller sets the
 * static shop before starting the activity, and onCreate hands it to SearchShopTreasuresOp, which
 * runs on OpExecutor in the background. When the task returns, onPostExecute either shows a "not
 * found" toast or builds the list adapter from the result. onListItemClick then reads treasures
 * back from that adapter by position.
 */
package com.rennofen.incitee.client;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.rennofen.incitee.client.operation.Operation;
import com.rennofen.incitee.client.toast.RichToast;
import com.rennofen.incitee.client.treasures.adapter.TreasureListAdapterMap;
import com.rennofen.incitee.client.treasures.operation.SearchShopTreasuresOp;
import com.rennofen.tastyclient.test.model.Shop;
import com.rennofen.tastyclient.test.model.Treasure;

import java.util.List;

public class ShopTreasureList extends RichSherlockListActivity {
	
	/**
	 * Read once in onCreate as the search input, so it must be set before this activity starts;
	 * changing it later does not rerun the search.
	 */
	public static Shop shop = null;
	
	private List<Treasure> treasureList;

	private List<Shop> shopList;

	protected Operation<Shop, List<Treasure>> treasureListOperation;

	private TreasureListAdapterMap adapter;
	
	public void onCreate(Bundle state) {
		Log.d("OwnedShopListActivity.onCreate", "init");
		try {
			super.onCreate(state);
			// Window features must be requested before setContentView, which is why this comes
			// straight after super.onCreate.
			requestWindowFeature((long) Window.FEATURE_INDETERMINATE_PROGRESS);
			setContentView(R.layout.shoplist);
			getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(Parameters.BAR_BACKGROUND_COLOR)));
			// Stays hidden until OpExecutor.onPreExecute turns the action-bar spinner on for the
			// search.
			getSherlock().setProgressBarIndeterminateVisibility(false);

			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setIcon(R.drawable.empty);
			
			treasureListOperation = new SearchShopTreasuresOp(this);
			treasureListOperation.setInput(shop);
            
            // No dialog is passed, so only the action-bar spinner shows progress while the search
            // runs.
            OpExecutor searchExecutorTask = new OpExecutor(null);
            searchExecutorTask.execute(treasureListOperation);

		} catch (Exception e) {
			Log.e("OwnedShopListActivity.onCreate", "Error: " + e.getMessage());
		}
		Log.d("OwnedShopListActivity.onCreate", "end");
	}
	
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		// Returning true marks every menu item as handled, but only the home (up) item does
		// anything, which is closing this screen.
		return true;
	}
	
	public void onListItemClick(ListView l, View v, int position, long id) {
		Log.d("TreasureListActivity.onListItemClick", "init");

		Treasure item = (Treasure) getListAdapter().getItem(position);

		if (item != null) {
			// The chosen treasure is handed over through TreasureActivity's static field rather
			// than the intent, so it has to be set before startActivity.
			TreasureActivity.treasure = item;
			Intent intent = new Intent(this, TreasureActivity.class);
			startActivity(intent);
		}

		Log.d("TreasureListActivity.onListItemClick", "end");
	}
	
	public class OpExecutor extends
			AsyncTask<Operation<Shop, List<Treasure>>, Integer, List<Treasure>> {

		private final ProgressDialog progressDialog;

		public OpExecutor(ProgressDialog progressDialog) {
			this.progressDialog = progressDialog;
		}

		protected void onPreExecute() {
			super.onPreExecute();
			if (progressDialog != null) {
				progressDialog.show();
			}
			getSherlock().setProgressBarIndeterminateVisibility(true);
		}

		/**
		 * Runs only the first operation passed. Any exception it throws is logged and becomes a
		 * null result, which onPostExecute treats like an empty list.
		 */
		protected List<Treasure> doInBackground(
				Operation<Shop, List<Treasure>>... backends) {

			List<Treasure> output = null;

			if (backends[0] != null) {
				Operation<Shop, List<Treasure>> backend = backends[0];

				if (backend != null) {
					try {
						output = backend.execute();
					} catch (Exception e) {
						Log.e("BackEndExecutor.doInBackground",
								"Error " + e.getMessage());
					}
				}
			}

			return output;
		}

		protected void onPostExecute(List<Treasure> result) {

			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			getSherlock().setProgressBarIndeterminateVisibility(false);

			if (result != null) {
				// An empty list and a null result both end in the same toast and install no
				// adapter.
				if (result.size() == 0) {
					RichToast.showToast(
							ShopTreasureList.this,
							getString(R.string.treasuresNotFound),
							getResources().getDrawable(R.drawable.infow),
							Toast.LENGTH_SHORT).show();
				} else {
					treasureList = result;
					// locationService and the two typefaces are not declared in this class; they
					// come from the superclass.
					adapter = new TreasureListAdapterMap(ShopTreasureList.this,
							R.layout.main_treasurelist_row, treasureList,
							locationService, regularTypeface, boldTypeface);
					setListAdapter(adapter);
					adapter.notifyDataSetChanged();
				}
			} else {
				RichToast.showToast(
						ShopTreasureList.this,
						getString(R.string.treasuresNotFound),
						getResources().getDrawable(R.drawable.infow),
						Toast.LENGTH_SHORT).show();
			}
		}

	}


}
