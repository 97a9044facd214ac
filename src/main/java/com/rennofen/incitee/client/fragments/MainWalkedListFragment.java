/*
 * Lists the treasures returned by the walked-treasures query. onCreate builds the query operation
 * and calls reloadList, whose OpExecutor runs it in the background. onPostExecute swaps in a new
 * adapter over the result and then starts MarkAllAsReadOpExecutor to mark the walked treasures as
 * old. Tapping a row hands the treasure to TreasureActivity through its static fields. The static
 * context, mainActivity, typefaces and abSherlock are read but never assigned here.
 */
package com.rennofen.incitee.client.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.actionbarsherlock.ActionBarSherlock;
import com.actionbarsherlock.app.SherlockListFragment;
import com.rennofen.incitee.client.MainActivity;
import com.rennofen.incitee.client.R;
import com.rennofen.incitee.client.TreasureActivity;
import com.rennofen.incitee.client.dialog.CCProgressDialog;
import com.rennofen.incitee.client.location.service.LocationService;
import com.rennofen.incitee.client.location.service.LocationServiceImpl;
import com.rennofen.incitee.client.operation.Operation;
import com.rennofen.incitee.client.treasures.adapter.TreasureListAdapter;
import com.rennofen.incitee.client.treasures.operation.MarkWalkedTreasuresAsOldOp;
import com.rennofen.incitee.client.treasures.operation.QueryWalkedTreasuresOp;
import com.rennofen.tastyclient.test.model.Treasure;

import java.util.ArrayList;
import java.util.List;

public class MainWalkedListFragment extends SherlockListFragment {

    /**
     * Used by isFragmentVisible; in this class visibility gates only the progress indicators, not
     * the query or the list update.
     */
    public static final String TAG = "MainWalkedListFragment";

    public static Typeface boldTypeface;
    public static Typeface regularTypeface;

    public static MainActivity mainActivity = null;

    public static ActionBarSherlock abSherlock;
    public static CCProgressDialog progressDialog;
    public static Context context;

    /**
     * Holds the last non-empty result that backs the adapter.
     */
    private List<Treasure> treasureList;
    private TreasureListAdapter adapter;

    private Operation<String,List<Treasure>> treasureListOperation;
    protected LocationService locationService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        treasureListOperation = new QueryWalkedTreasuresOp(context);
        // reloadList sets this same "1" input again before every run.
        treasureListOperation.setInput("1");
        locationService = new LocationServiceImpl(context);
        // The query starts before any view exists; setListAdapter is called only later, in
        // onPostExecute.
        reloadList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // ListFragment needs the inflated layout to contain a ListView with the id
        // android.R.id.list.
        return inflater.inflate(R.layout.main_treasurelist_fragment, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onListItemClick(ListView parent, View v, int position, long id) {
        Log.d("TreasureListActivity.onListItemClick","init");
        Treasure item = (Treasure)getListAdapter().getItem(position);
        if (item != null) {
            // The intent carries no extras, so these static fields must be set before
            // startActivity for TreasureActivity to see the tapped item.
            TreasureActivity.treasure = item;
            TreasureActivity.isWalked = true;
            Intent intent = new Intent(context, TreasureActivity.class);
            startActivity(intent);
        }
        Log.d("TreasureListActivity.onListItemClick","end");
    }

    /**
     * Resets to an empty list; the adapter is replaced only if one already exists, so before the
     * first load only treasureList changes.
     */
    public void clearList() {
        treasureList = new ArrayList<Treasure>();
        if (adapter != null) {
            adapter.clear();
            adapter = new TreasureListAdapter(context, R.layout.main_treasurelist_row, treasureList, locationService, regularTypeface, boldTypeface);
            setListAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }

    public void reloadList() {
        String session = "1";
        treasureListOperation.setInput(session);
        OpExecutor searchExecutorTask = new OpExecutor(null);
        searchExecutorTask.execute(treasureListOperation);
    }

    /**
     * Fire-and-forget: the executor's onPostExecute ignores the result, so a failed mark is never
     * reported.
     */
    private void markAllWalkedTreasuresAsRead() {
        Operation<String,Boolean> markAllAsReadOperation = new MarkWalkedTreasuresAsOldOp(context);
        markAllAsReadOperation.setInput("1");
        MarkAllAsReadOpExecutor markAllAsReadExecutorTask = new MarkAllAsReadOpExecutor(null);
        markAllAsReadExecutorTask.execute(markAllAsReadOperation);
    }

    private boolean isFragmentVisible() {
        boolean output = false;
        if (mainActivity != null) {
            Fragment currentFragment = mainActivity.getShowingTab();
            if (currentFragment != null) {
                String fragmentName = currentFragment.getTag();
                output = TAG.equalsIgnoreCase(fragmentName);
            }
        }
        return output;
    }

    public class MarkAllAsReadOpExecutor extends AsyncTask<Operation<String, Boolean>, Integer, Boolean> {

        private final ProgressDialog progressDialog;

        public MarkAllAsReadOpExecutor(ProgressDialog progressDialog) {
            this.progressDialog = progressDialog;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Operation<String, Boolean>... backends) {
            Boolean output = null;
            // With no operation, null is returned and nothing runs.
            if (backends[0] == null) return output;
            Operation<String, Boolean> backend = backends[0];
            if (backend != null) {
                try {
                    output = backend.execute();
                } catch (Exception e) {
                    Log.e("MarkAllAsReadOpExecutor.doInBackground", "Error " + e.getMessage());
                }
            }
            return output;
        }

        @Override
        protected void onPostExecute(Boolean result) {
        }
    }

    /**
     * Unlike the map fragment's executor, doInBackground has no visibility check, so the query
     * runs even while another tab is showing.
     */
    public class OpExecutor extends AsyncTask<Operation<String, List<Treasure>>, Integer, List<Treasure>> {

        private final ProgressDialog progressDialog;

        public OpExecutor(ProgressDialog progressDialog) {
            this.progressDialog = progressDialog;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (isFragmentVisible()) {
                if (progressDialog != null) progressDialog.show();
                if (abSherlock != null) abSherlock.setProgressBarIndeterminateVisibility(true);
            }
        }

        @Override
        protected List<Treasure> doInBackground(Operation<String, List<Treasure>>... backends) {
            List<Treasure> output = null;
            if (backends[0] == null) return output;
            Operation<String, List<Treasure>> backend = backends[0];
            if (backend != null) {
                try {
                    output = backend.execute();
                } catch (Exception e) {
                    Log.e("OpExecutor.doInBackground", "Error " + e.getMessage());
                }
            }
            return output;
        }

        @Override
        protected void onPostExecute(List<Treasure> result) {
            if (isFragmentVisible()) {
                if (progressDialog != null) progressDialog.dismiss();
                if (abSherlock != null) abSherlock.setProgressBarIndeterminateVisibility(false);
            }
            // The old adapter is emptied first, so a failed or empty result leaves the list blank
            // rather than stale.
            if (adapter != null) {
                adapter.clear();
                adapter.notifyDataSetChanged();
            }
            if (result != null && result.size() > 0) {
                try {
                    treasureList = result;
                    adapter = new TreasureListAdapter(context, R.layout.main_treasurelist_row, treasureList, locationService, regularTypeface, boldTypeface);
                    setListAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    // Marking happens only after a non-empty list has been shown; if building the
                    // adapter throws, the catch skips it.
                    markAllWalkedTreasuresAsRead();
                } catch (Exception e) {
                    Log.e(TAG + ".OpExecutor.onPostExecute",e.getMessage());
                }
            }
        }
    }
}
