/*
 * Handles sign-in and password reset from an email and password form. Login hashes the password
 * with UserAccount.hashPassword and sends it with the email through ValidateUserOp inside
 * LoginOpExecutor. When a user comes back, it is saved locally, MainActivity opens, and this
 * screen closes along with the static mainActivity if one was set. Resend-password sends only the
 * email through ResendPasswordOp in ResendPasswordOpExecutor and reports the outcome in a
 * Message1Dialog. Both tasks disable the form and show the action-bar spinner while they run, then
 * re-enable the form; a single AlertDialog reports form errors.
 */
package com.rennofen.incitee.client;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;
import com.rennofen.incitee.client.operation.Operation;
import com.rennofen.incitee.client.security.UserAccount;
import com.rennofen.incitee.client.security.operation.ResendPasswordOp;
import com.rennofen.incitee.client.security.operation.ValidateUserOp;
import com.rennofen.incitee.client.security.service.SecurityService;
import com.rennofen.incitee.client.security.service.SecurityServiceImpl;
import com.rennofen.tastyclient.security.UserData;

public class LoginActivity extends RichSherlockActivity {

	private SecurityService securityService;

	private EditText email;
	private EditText password;
	private TextView loginTitle;
	private TextView loginFail;
	private Button ok;
	private Button notRegistered;
	private Button resendPassword;

	/**
	 * Created once in onCreate and reused; each check overwrites its message before showing it.
	 */
	private AlertDialog errorDialog = null;

	/**
	 * When set, its closeScreen is called after a successful login has started a new MainActivity.
	 */
	public static MainActivity mainActivity = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d("LoginActivity.onCreate", "init");
		try {
			super.onCreate(savedInstanceState);

			// Must come before setContentView, because window features cannot be requested once
			// the content is set.
			requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

			setContentView(R.layout.login);

			getSupportActionBar().setBackgroundDrawable(
					new ColorDrawable(Color.parseColor(Parameters.BAR_BACKGROUND_COLOR)));
			getSupportActionBar().setTitle("");
			getSupportActionBar().setIcon(R.drawable.incitee_logo);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);

			// The spinner starts hidden; each executor turns it on before its request and off
			// afterwards.
			getSherlock().setProgressBarIndeterminateVisibility(false);

			// Instantiate services
			securityService = new SecurityServiceImpl(this);

			// Assign components to correspondent variables
			loginTitle = (TextView) findViewById(R.id.loginTitle);
			loginTitle.setTypeface(regularTypeface);

			email = (EditText) findViewById(R.id.loginEmailForm);
			email.setTypeface(regularTypeface);

			password = (EditText) findViewById(R.id.loginPassForm);
			password.setTypeface(regularTypeface);

			loginFail = (TextView) findViewById(R.id.loginFail);
			loginFail.setTypeface(regularTypeface);
			loginFail.setVisibility(View.GONE);

			ok = (Button) findViewById(R.id.loginDo);
			ok.setTypeface(regularTypeface);

			notRegistered = (Button) findViewById(R.id.loginNotRegistered);
			notRegistered.setTypeface(regularTypeface);

			resendPassword = (Button) findViewById(R.id.loginResendPassword);
			resendPassword.setTypeface(regularTypeface);

			// Fill data
			String fetchedEmail = UserAccount.retrieveEmail(this);
			// Pre-fills the field with the stored email; a null value leaves it empty.
			if (fetchedEmail != null) {
				email.setText(fetchedEmail);
			}

			// Prepare all listeners
			prepareListeners();

			// Clicks arrive only after onCreate returns, so errorDialog exists by the time login
			// or resendPassword uses it.
			createDialogs();
		} catch (Exception e) {
			showActivityErrorAndClose(getString(R.string.errorLoading));
		}
		Log.d("LoginActivity.onCreate", "end");
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return true;
	}

	private void prepareListeners() {

		if (ok != null) {
			ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					login();
				}
			});
		}

		if (notRegistered != null) {
			notRegistered.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					register();
				}
			});
		}

		if (resendPassword != null) {
			resendPassword.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					resendPassword();
				}
			});
		}

	}

	private void createDialogs() {
		errorDialog = new AlertDialog.Builder(this).create();
		errorDialog.setTitle(getString(R.string.error));
		errorDialog.setMessage(getString(R.string.error));
		errorDialog.setButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						errorDialog.dismiss();
					}
				});
	}

	private void login() {
		// Both fields must be non-empty; otherwise the error dialog shows the form message and
		// nothing is sent.
		if (email.getText() == null || password.getText() == null || email.getText().length() == 0
				|| password.getText().length() == 0) {
			errorDialog.setMessage(getString(R.string.loginErrorForm));
			errorDialog.show();
		} else {
			String emailText = email.getText().toString();
			String passwordText = password.getText().toString();
			// The request user carries the hashed password rather than the typed one, and the
			// email serves as both username and email.
			String hashedPassword = UserAccount.hashPassword(passwordText);

			UserData user = new UserData();
			user.setUsername(emailText);
			user.setEmail(emailText);
			user.setPassword(hashedPassword);

			// Get the user from the server
			Operation<UserData, UserData> loginOperation = new ValidateUserOp(
					this);
			loginOperation.setInput(user);
			// No progress dialog is passed, so progress shows only through the action-bar spinner
			// and the disabled form.
			LoginOpExecutor loginExecutor = new LoginOpExecutor(null);
			loginExecutor.execute(loginOperation);
		}
	}

	private void register() {
		Intent intent = new Intent(this, SignupActivity.class);
		startActivity(intent);
	}

	private void resendPassword() {

		// Only the email is needed to ask for a new password.
		if (email.getText() == null || email.getText().length() == 0) {
			errorDialog.setMessage(getString(R.string.errorEmail));
			errorDialog.show();
		} else {
			UserData user = new UserData();
			user.setEmail(email.getText().toString());

			// Execute the operation - Asynchronous call !!!
			Operation<UserData, Boolean> resendPasswordOperation = new ResendPasswordOp(
					this);
			resendPasswordOperation.setInput(user);
			ResendPasswordOpExecutor resendEmailExecutor = new ResendPasswordOpExecutor(
					null);
			resendEmailExecutor.execute(resendPasswordOperation);
		}

	}

	/**
	 * Disabled while a request runs so that no second request can start from the form;
	 * enableFields undoes this in onPostExecute.
	 */
	private void disableFields() {
		email.setEnabled(false);
		password.setEnabled(false);
		ok.setEnabled(false);
		notRegistered.setEnabled(false);
		resendPassword.setEnabled(false);
	}

	private void enableFields() {
		email.setEnabled(true);
		password.setEnabled(true);
		ok.setEnabled(true);
		notRegistered.setEnabled(true);
		resendPassword.setEnabled(true);
	}

	private void hideFailView() {
		loginFail.setVisibility(View.GONE);
	}

	private void showFailView() {
		loginFail.setVisibility(View.VISIBLE);
	}

	// Dismisses the error dialog if shown and finishes the activity
	@Override
	public void closeScreen() {
		super.closeScreen();

		// Dismissing the dialog before finish keeps the activity from being destroyed while its
		// dialog window is still attached.
		if ((errorDialog != null) && (errorDialog.isShowing())) {
			errorDialog.dismiss();
		}

		finish();
	}

	public class LoginOpExecutor extends
			AsyncTask<Operation<UserData, UserData>, Integer, UserData> {

		/**
		 * Both callers pass null here, so this branch never shows a dialog in the shown code.
		 */
		private final ProgressDialog progressDialog;

		public LoginOpExecutor(ProgressDialog progressDialog) {
			this.progressDialog = progressDialog;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (progressDialog != null) {
				progressDialog.show();
			}

			runOnUiThread(new Runnable() {
				public void run() {
					hideFailView();
				}
			});

			getSherlock().setProgressBarIndeterminateVisibility(true);

			disableFields();
		}

		@Override
		protected UserData doInBackground(
				Operation<UserData, UserData>... backends) {
			// Stays null when the operation fails or throws; onPostExecute treats null as a
			// rejected login and shows the fail text.
			UserData output = null;

			if ((backends[0] != null)) {
				Operation<UserData, UserData> backend = backends[0];
				if (backend != null) {
					try {
						output = backend.execute();
					} catch (Exception e) {
						Log.e("LoginOpExecutor.doInBackground", "Error "
								+ e.getMessage());
					}
				}
			}

			return output;
		}

		@Override
		protected void onPostExecute(UserData result) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}

			getSherlock().setProgressBarIndeterminateVisibility(false);

			if (result != null) {
				try {
					// We save this user locally
					securityService.saveUserLocally(result);
					Intent intent = new Intent(LoginActivity.this,
							MainActivity.class);
					startActivity(intent);
					// This screen finishes first, then the caller registered in mainActivity is
					// closed too.
					closeScreen();
					if (mainActivity != null) {
						// Caller activity is also closed
						mainActivity.closeScreen();
					}

				} catch (Exception e) {
					showActivityErrorAndClose(getString(R.string.errorLoading));
				}
			} else {
				runOnUiThread(new Runnable() {
					public void run() {
						showFailView();
					}
				});
			}

			// Runs in both branches, so the form becomes usable again after a failed attempt.
			enableFields();
		}
	}

	public class ResendPasswordOpExecutor extends
			AsyncTask<Operation<UserData, Boolean>, Integer, Boolean> {

		private final ProgressDialog progressDialog;

		public ResendPasswordOpExecutor(ProgressDialog progressDialog) {
			this.progressDialog = progressDialog;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (progressDialog != null) {
				progressDialog.show();
			}

			runOnUiThread(new Runnable() {
				public void run() {
					hideFailView();
				}
			});

			getSherlock().setProgressBarIndeterminateVisibility(true);

			disableFields();
		}

		@Override
		protected Boolean doInBackground(
				Operation<UserData, Boolean>... backends) {
			// Null means no operation or an exception, and it is reported the same way as a false
			// result.
			Boolean output = null;

			if ((backends[0] != null)) {
				Operation<UserData, Boolean> backend = backends[0];
				if (backend != null) {
					try {
						output = backend.execute();
					} catch (Exception e) {
						Log.e("LoginOpExecutor.doInBackground", "Error "
								+ e.getMessage());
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

			getSherlock().setProgressBarIndeterminateVisibility(false);

			// Only an explicit true counts as success; false and null both lead to the error
			// message.
			if ((result != null) && (result.booleanValue())) {
				// Message1Dialog reads its title and message from static fields, so they are set
				// before its intent is started.
				Message1Dialog.title = getString(R.string.success);
				Message1Dialog.message = getString(R.string.loginResendPasswordOk);
				Intent intent = new Intent(LoginActivity.this, Message1Dialog.class);
				startActivity(intent);
			} else {
				Message1Dialog.title = getString(R.string.error);
				Message1Dialog.message = getString(R.string.loginResendPasswordNOk);
				Intent intent = new Intent(LoginActivity.this, Message1Dialog.class);
				startActivity(intent);
			}

			enableFields();
		}
	}

}
