/*
 * Lets the user report a treasure through a category spinner, a free-text field and OK/Cancel
 * buttons. The caller sets the static treasure before launch. On OK, a Report is built from the
 * treasure, the chosen category's type and the text. An InformOp then runs in the InformOpExecutor
 * AsyncTask with the activity's progress dialog, and the task's result decides which toast appears
 * and whether the screen closes.
 */
package com.rennofen.incitee.client;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.rennofen.incitee.client.dialog.CCProgressDialog;
import com.rennofen.incitee.client.operation.Operation;
import com.rennofen.incitee.client.reportcategories.model.ReportCategory;
import com.rennofen.incitee.client.reportcategories.service.ReportCategoryHolder;
import com.rennofen.incitee.client.toast.RichToast;
import com.rennofen.incitee.client.treasures.operation.InformOp;
import com.rennofen.tastyclient.test.model.Report;
import com.rennofen.tastyclient.test.model.Treasure;

public class InformTreasureActivity extends RichSherlockActivity {

    /**
     * Read in onCreate and doInform, so it must be set before the activity starts.
     */
    public static Treasure treasure = null;

    private Spinner informCategory = null;
    private TextView informTextView = null;
    private Button okButton       = null;
    private Button cancelButton   = null;

    /**
     * Set by the spinner listener each time an item is chosen; its type goes into the report.
     */
    private ReportCategory selectedReportCategory = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("InformTreasureActivity.onCreate", "init");
        try {
            super.onCreate(savedInstanceState);

            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(Parameters.BAR_BACKGROUND_COLOR)));
            getSupportActionBar().setTitle(Html.fromHtml("<font color='#ffffff'>" +
                    getString(R.string.treasureInform) + "</font>"));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setIcon(R.drawable.incitee_logo2);

            setContentView(R.layout.informtreasure);


            // A null treasure leads to the error-and-close path.
            if (treasure == null) {
                showActivityErrorAndClose(getString(R.string.errorTreasure));
            }

            // Views are looked up only after setContentView, because findViewById searches the
            // content set there.
            informCategory = (Spinner)   findViewById(R.id.informCategory);

            informTextView = (TextView) findViewById(R.id.informText);
            informTextView.setTypeface(regularTypeface);

            okButton       = (Button) findViewById(R.id.informOk);
            okButton.setTypeface(regularTypeface);

            cancelButton   = (Button) findViewById(R.id.informCancel);
            cancelButton.setTypeface(regularTypeface);

            fillInformSpinner();

            prepareListeners();
        } catch (Exception e) {
            // Any exception while wiring the views ends in the same treasure error and closes the
            // screen.
            Log.e("InformTreasureActivity.onCreate", "Generic error: " + e.getStackTrace());
            showActivityErrorAndClose(getString(R.string.errorTreasure));
        }
        Log.d("InformTreasureActivity.onCreate", "end");
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        // Every menu item is reported as handled, but only Home closes the screen.
        return true;
    }

    private void prepareListeners() {
        // The null checks keep a missing button from breaking setup; the listeners only delegate
        // to doInform and doCancel.
        if (okButton != null) {
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doInform();
                }
            });
        }
        if (cancelButton != null) {
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doCancel();
                }
            });
        }
    }

    private void doInform(){
        // An empty comment is rejected with a toast and nothing is sent; text made only of spaces
        // has a non-zero length and is sent.
        if (informTextView.getText() == null || informTextView.getText().length() == 0) {
            RichToast.showToast(this, getString(R.string.informErrorText),
                    getResources().getDrawable(R.drawable.crossw), Toast.LENGTH_SHORT).show();
        } else {
            // Do the inform
            Report report = new Report();
            report.setTreasure(treasure);
            // Uses the category last picked in the spinner.
            report.setType(selectedReportCategory.getType());
            report.setComment(informTextView.getText().toString());

            // The operation takes the report as input and runs off the UI thread in the executor,
            // which shows the activity's progress dialog while it works.
            Operation<Report, Boolean> informOperation = new InformOp(this);
            informOperation.setInput(report);
            InformOpExecutor informExecutor = new InformOpExecutor(progressDialog);
            informExecutor.execute(informOperation);
        }
    }

    private void doCancel(){
        finish();
    }

    private void fillInformSpinner() {
        ReportCategory[] reportCategory = ReportCategoryHolder.getReportCategories();
        // If the holder returns null, the spinner gets no adapter and no listener, so
        // selectedReportCategory is never assigned.
        if (reportCategory != null) {
            ArrayAdapter<ReportCategory> adapter = new ArrayAdapter<ReportCategory>(this,
                    android.R.layout.simple_spinner_item, reportCategory);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            informCategory.setAdapter(adapter);
            informCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position,
                                           long id) {
                    selectedReportCategory = (ReportCategory) parent.getItemAtPosition(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    // Nothing to do here
                }});
        }
    }

    /**
     * Runs one Report operation in the background; only the first operation passed to execute is
     * used.
     */
    public class InformOpExecutor extends AsyncTask<Operation<Report, Boolean>, Integer, Boolean> {

        private final CCProgressDialog progressDialog;

        public InformOpExecutor(CCProgressDialog progressDialog) {
            this.progressDialog = progressDialog;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // A null dialog is simply not shown or dismissed.
            if (progressDialog != null) {
                progressDialog.show();
            }
        }

        @Override
        protected Boolean doInBackground(Operation<Report, Boolean>... backends) {
            // Stays null when no operation is given or the operation throws; onPostExecute treats
            // that as a failure.
            Boolean output = null;

            if ((backends[0] != null)) {
                Operation<Report, Boolean> backend = backends[0];
                if (backend != null) {
                    try {
                        output = backend.execute();
                    } catch (Exception e) {
                        Log.e("TreasureUploadOpExecutor.doInBackground", "Error " + e.getMessage());
                    }
                }
            }

            return output;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            // True and false each show their toast and then finish the activity. A null result,
            // from an exception or a missing operation, only shows the failure toast and leaves
            // the form open for another try.
            if (result != null) {
                if (result) {
                    RichToast.showToast(InformTreasureActivity.this, getString(R.string.informOkResult),
                            getResources().getDrawable(R.drawable.checkw), Toast.LENGTH_SHORT).show();
                } else {
                    RichToast.showToast(InformTreasureActivity.this, getString(R.string.informNOkResult),
                            getResources().getDrawable(R.drawable.crossw), Toast.LENGTH_SHORT).show();
                }
                finish();
            } else {
                RichToast.showToast(InformTreasureActivity.this, getString(R.string.informNOkResult),
                        getResources().getDrawable(R.drawable.crossw), Toast.LENGTH_SHORT).show();
            }
        }

    }

}
