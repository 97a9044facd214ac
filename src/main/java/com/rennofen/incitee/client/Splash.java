/*
 * Startup screen that shows the app version and, when the network is connected and location is
 * enabled, prepares account and category data before opening MainActivity. If the agreement has
 * not been read yet, TosDialog is shown first, and onActivityResult either starts the background
 * work or closes the screen. backgroundSplash starts SecurityExecutor and CategoryExecutor, each
 * of which marks its flag when it succeeds. Whichever finishes second starts MainActivity and
 * closes the splash, while a null account result or a failed category fetch ends in an error
 * message instead.
 */
package com.rennofen.incitee.client;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.TextView;

import com.rennofen.incitee.client.categories.operation.FetchCategoriesOp;
import com.rennofen.incitee.client.dialog.CCProgressDialog;
import com.rennofen.incitee.client.operation.Operation;
import com.rennofen.incitee.client.preferences.ThreesurePreferenceManager;
import com.rennofen.incitee.client.security.operation.CheckOrRegisterOp;
import com.rennofen.incitee.client.security.service.SecurityService;
import com.rennofen.incitee.client.security.service.SecurityServiceImpl;
import com.rennofen.tastyclient.security.UserData;
import com.rennofen.tastyclient.test.model.Category;

import java.util.ArrayList;
import java.util.List;

public class Splash extends RichSherlockActivity {
	
	/**
	 * Request code used to start TosDialog and matched again in onActivityResult.
	 */
	public static final int AGREEMENT_ACTIVITY = 46833;	
	
	private Operation<String, UserData> securityOperation;
	private Operation<String, List<Category>> categoryOperation;
	
	/**
	 * Written only in onPostExecute callbacks, which run on the UI thread, so the two flags are
	 * never read and written concurrently.
	 */
	private boolean securityExecutorEnded = false;
	private boolean categoryExecutorEnded = false;
	
	private SecurityService securityService;
	
	@Override
	public void onCreate(Bundle state) {
		try {
			super.onCreate(state);
			// Must come before setContentView, since window features cannot be requested once
			// content is set.
			requestWindowFeature((long) Window.FEATURE_NO_TITLE);

			setContentView(R.layout.loading);
			
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			
			TextView loadingText = (TextView) findViewById(R.id.loadingText);
			loadingText.setTypeface(regularTypeface);
			
			TextView versionText = (TextView) findViewById(R.id.versionText);
			versionText.setTypeface(regularTypeface);
			versionText.setText(pInfo.versionName);
			
			/* Preparing operations */
			
			securityService = new SecurityServiceImpl(Splash.this);
			
			// If either check fails, nothing is started from here and the loading screen stays as
			// it is.
			if (isNetworkConnected() && locationService.isLocationEnabled()) {
				boolean agreementRead = ThreesurePreferenceManager
						.getAgreementRead(this);

				if (agreementRead) {
					
					backgroundSplash();
					
				} else {
					Intent intent = new Intent(Splash.this, TosDialog.class);
					startActivityForResult(intent, AGREEMENT_ACTIVITY);
				}
			}
		} catch (Exception e) {
			Log.e("LoadingActivity.onCreate", "ERROR: " + e.getStackTrace());
			showActivityErrorAndClose(getString(R.string.errorLoading));
		}
		Log.d("LoadingActivity.onCreate", "end");
	}

	private void backgroundSplash() {

		// AsyncTasks run one after another: the account first, as the category fetch needs it.
		securityOperation = new CheckOrRegisterOp(this);
		securityOperation.setInput("");

		SecurityExecutor securityExecutorTask = new SecurityExecutor(null);
		securityExecutorTask.execute(securityOperation);

		categoryOperation = new FetchCategoriesOp(this);
		categoryOperation.setInput("");

		CategoryExecutor categoryExecutorTask = new CategoryExecutor(null);
		categoryExecutorTask.execute(categoryOperation);
	}

	private void showErrorAndClose() {
		Message1Dialog.title = getString(R.string.error);
		Message1Dialog.message = getString(R.string.splashError);

		Intent intent = new Intent(this, Message1Dialog.class);
		startActivity(intent);

		closeScreen();
	}

	/*** SYSTEM FUNCTIONS IMPLEMENTATION ***/
	
	public void closeScreen() {
		super.closeScreen();

		// finish removes the splash after the superclass work, so going back from MainActivity
		// does not return here.
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == AGREEMENT_ACTIVITY) {
			// Any other result, including the user backing out of TosDialog, closes this screen
			// without loading any data.
			if (resultCode == RESULT_OK) {
				backgroundSplash();
			} else {
				closeScreen();
			}
		}
	}
	
	/*** EXECUTORS ***/
	
	/* Category executor */
	public class CategoryExecutor extends
			AsyncTask<Operation<String, List<Category>>, String, List<Category>> {

		private final CCProgressDialog progressDialog;

		public CategoryExecutor(CCProgressDialog progressDialog) {
			this.progressDialog = progressDialog;
			// The constructor runs on the thread that creates the task, here the UI thread inside
			// backgroundSplash, so the spinner appears as soon as the task is built.
			getSherlock().setProgressBarIndeterminateVisibility(true);
		}

		protected void onPreExecute() {
			super.onPreExecute();
			if (progressDialog != null) {
				progressDialog.show();
			}
		}

		protected List<Category> doInBackground(
				Operation<String, List<Category>>... backends) {

			// Starts as an empty list. A failure cancels the task, and onCancelled shows the error.
			List<Category> output = new ArrayList<Category>();

			if (backends[0] != null) {
				Operation<String, List<Category>> backend = backends[0];

				if (backend != null) {
					try {
						output = backend.execute();
					} catch (Exception e) {
						Log.e("CategoryExecutor.doInBackground",
								"Error " + e.getMessage());
						// With cancel, AsyncTask calls onCancelled instead of onPostExecute, so
						// categoryExecutorEnded stays false and this task never starts
						// MainActivity.
						cancel(false);
					}
				}
			}

			return output;
		}

		protected void onPostExecute(List<Category> result) {

			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			getSherlock().setProgressBarIndeterminateVisibility(false);

			categoryExecutorEnded = true;
			
			// Whichever executor finishes last opens MainActivity; if the security task has not
			// succeeded yet, this only records that categories are done.
			if (securityExecutorEnded) {
				Intent intent = new Intent(Splash.this, MainActivity.class);
				startActivity(intent);

				closeScreen();
			}
		}

		protected void onCancelled() {
			getSherlock().setProgressBarIndeterminateVisibility(false);
			showErrorAndClose();
		}
	}
	

	/* Manage security executor */
	public class SecurityExecutor extends
			AsyncTask<Operation<String, UserData>, Integer, UserData> {

		private final CCProgressDialog progressDialog;

		public SecurityExecutor(CCProgressDialog progressDialog) {
			this.progressDialog = progressDialog;
			getSherlock().setProgressBarIndeterminateVisibility(true);
		}

		protected void onPreExecute() {
			super.onPreExecute();
			if (progressDialog != null) {
				progressDialog.show();
			}
		}

		protected UserData doInBackground(
				Operation<String, UserData>... backends) {

			UserData output = null;

			if (backends[0] != null) {
				Operation<String, UserData> backend = backends[0];

				if (backend != null) {
					try {
						output = backend.execute();
					} catch (Exception e) {
						Log.e("SecurityExecutor.doInBackground",
								"Error " + e.getMessage());
					}
				}
			}

			return output;
		}

		protected void onPostExecute(UserData result) {

			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			getSherlock().setProgressBarIndeterminateVisibility(false);

			// A null result covers both a logged exception and an operation that returned nothing.
			// It leaves securityExecutorEnded false, so the category task cannot open MainActivity
			// either.
			if (result != null) {
				securityExecutorEnded = true;
				
				if (categoryExecutorEnded) {
					Intent intent = new Intent(Splash.this, MainActivity.class);
					startActivity(intent);

					closeScreen();
				}
			} else {
				showActivityErrorAndClose(getString(R.string.errorServer));
			}
		}
	}
	
}
