/*
 * Sign-up form that checks the entered email, passwords and agreement on the UI thread, then
 * registers the user in the background. signup validates the form and, if every check passes,
 * builds a UserData and runs RegisterUserOp through SignupOpExecutor. The executor disables the
 * fields while it runs. On error it shows a specific or generic failure message, and on success it
 * opens Message1Dialog and closes this screen. Its errorShown flag links the background step to
 * the result step, so the generic message never replaces a specific one.
 */
package com.rennofen.incitee.client;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.rennofen.incitee.client.operation.Operation;
import com.rennofen.incitee.client.operation.OperationException;
import com.rennofen.incitee.client.security.ThreeSureSecurityException;
import com.rennofen.incitee.client.security.UserAccount;
import com.rennofen.incitee.client.security.operation.RegisterUserOp;
import com.rennofen.tastyclient.security.UserData;

import org.apache.commons.validator.routines.EmailValidator;

public class SignupActivity extends RichSherlockActivity {

	/*** Visual elements ***/
	private TextView registerTitle;
	private EditText email;
	private EditText password;
	private EditText password2;
	private TextView registerFail;
	private Button ok;
	private CheckBox agreementCheck;
	private TextView agreementText;

	/*** INITIALIZATION ***/

	public void onCreate(Bundle state) {
		Log.d("LoginActivity.onCreate", "init");
		try {
			super.onCreate(state);
			requestWindowFeature((long) Window.FEATURE_INDETERMINATE_PROGRESS);
			setContentView(R.layout.register);
			getSupportActionBar().setBackgroundDrawable(
					new ColorDrawable(Color.parseColor(Parameters.BAR_BACKGROUND_COLOR)));

			getSupportActionBar().setTitle("");
			getSupportActionBar().setIcon(R.drawable.incitee_logo);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSherlock().setProgressBarIndeterminateVisibility(false);

			

			registerTitle = (TextView) findViewById(R.id.signupTitle);
			registerTitle.setTypeface(regularTypeface);
			email = (EditText) findViewById(R.id.signupEmailForm);
			email.setTypeface(regularTypeface);
			password = (EditText) findViewById(R.id.signupPassForm);
			password.setTypeface(regularTypeface);
			password2 = (EditText) findViewById(R.id.signupPassForm2);
			password2.setTypeface(regularTypeface);
			registerFail = (TextView) findViewById(R.id.signupFail);
			registerFail.setTypeface(regularTypeface);
			registerFail.setVisibility(View.GONE);
			ok = (Button) findViewById(R.id.signupDo);
			ok.setTypeface(regularTypeface);
			agreementCheck = (CheckBox) findViewById(R.id.signupAgree);
			agreementCheck.setTypeface(regularTypeface);
			agreementText = (TextView) findViewById(R.id.signupAgree2);
			agreementText.setTypeface(regularTypeface);

			// Wraps the agreement label in u tags so it appears underlined, marking it as the link
			// that agreement() opens.
			agreementText.setText(Html.fromHtml("<u>"
					+ getString(R.string.signupAgree2) + "</u>"));

			// Prefills the email field with a stored address when one exists; a null return leaves
			// the field empty.
			String fetchedEmail = UserAccount.retrieveEmail(this);

			if (fetchedEmail != null) {
				email.setText(fetchedEmail);
			}

			prepareListeners();

		} catch (Exception e) {
			// A failure anywhere above, such as a missing view, also skips prepareListeners; the
			// loading error text goes to the superclass helper.
			showActivityErrorAndClose(getString(R.string.errorLoading));
		}
		Log.d("LoginActivity.onCreate", "end");
	}
	
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return true;
	}

	/*** INTERACTION PREPARATION ***/

	private void prepareListeners() {

		if (ok != null) {
			ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					signup();
				}
			});
		}

		if (agreementText != null) {
			agreementText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					agreement();
				}
			});
		}

	}

	/*** VISUAL INTERACTION ***/

	private void signup() {
		// Clears any earlier message first, so only the outcome of this attempt is shown.
		hideFailView();

		// Checks run in a fixed order and stop at the first failure, so only one message shows:
		// fields present, email format, agreement ticked, passwords equal, then length. For
		// example, a valid email with the box unticked and mismatched passwords reports only the
		// agreement error.
		if (email.getText() == null || password.getText() == null || password2.getText() == null) {
			showFailView(getString(R.string.loginErrorForm));
		} else if (!EmailValidator.getInstance().isValid(
				email.getText().toString())) {
			showFailView(getString(R.string.errorEmail));
		} else if (!agreementCheck.isChecked()) {
			showFailView(getString(R.string.errorAgree));
		} else if (!password.getText().toString().equals(password2.getText().toString())) {
			showFailView(getString(R.string.signupPassFail2));
		} else if (password.getText().length() < Parameters.MINIMUM_PASSWORD_LENGTH) {
			// The message joins two string resources with the minimum length between them,
			// separated by spaces.
			showFailView(getString(R.string.signupPassFail1)
					+ " "
					+ Parameters.MINIMUM_PASSWORD_LENGTH
					+ " "
					+ getString(R.string.signupPassFail1a));
		} else {
			String emailText = email.getText().toString();
			String passwordText = password.getText().toString();
			
			UserData user = new UserData();
			// The email doubles as the username, so the account is identified by that address.
			user.setUsername(emailText);
			user.setEmail(emailText);
			user.setPassword(passwordText);
			
			RegisterUserOp signupOperation = new RegisterUserOp(this);
			signupOperation.setInput(user);

			// No dialog is passed; while the request runs, progress shows only through the
			// action-bar spinner and the disabled fields.
			SignupOpExecutor signupExecutor = new SignupOpExecutor(null);
			signupExecutor.execute(signupOperation);
		}
	}
	
	private void agreement() {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse("http://www.app.example/license_agreement.html"));
		startActivity(i);
	}
	
	private void disableFields() {
		email.setEnabled(false);
		password.setEnabled(false);
		agreementCheck.setEnabled(false);
		agreementText.setEnabled(false);
		ok.setEnabled(false);
	}
	
	private void enableFields() {
		email.setEnabled(true);
		password.setEnabled(true);
		agreementCheck.setEnabled(true);
		agreementText.setEnabled(true);
		ok.setEnabled(true);
	}
	
	private void hideFailView() {
		registerFail.setVisibility(View.GONE);
	}
	
	private void showFailView(String text) {
		// Hidden first so that a null text leaves the message hidden instead of showing old text.
		registerFail.setVisibility(View.GONE);
		if (text != null) {
			registerFail.setText(text);
			registerFail.setVisibility(View.VISIBLE);
		}
	}
	

	/************ SIGNUP USER ************/
	public class SignupOpExecutor extends
			AsyncTask<Operation<UserData, UserData>, Integer, UserData> {

		private final ProgressDialog progressDialog;

		/* Set when a specific failure message has already been shown */
		private volatile boolean errorShown = false;

		public SignupOpExecutor(ProgressDialog progressDialog) {
			this.progressDialog = progressDialog;
		}

		protected void onPreExecute() {
			super.onPreExecute();
			if (progressDialog != null) {
				progressDialog.show();
			}
			
			// onPreExecute already runs on the UI thread, so this clears the message at once.
			SignupActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					hideFailView();
				}
			});
			
			getSherlock().setProgressBarIndeterminateVisibility(true);
			// Disabling the button while the request runs stops the form from being submitted
			// again; onPostExecute re-enables the fields whatever the outcome.
			disableFields();
		}

		/**
		 * Returns the registered UserData, or null on failure. OperationException is only logged
		 * and leaves errorShown false, so onPostExecute shows the generic message.
		 * ThreeSureSecurityException sets errorShown and posts its own message to the UI thread.
		 */
		protected UserData doInBackground(Operation<UserData, UserData>... backends) {

			UserData output = null;

			if (backends[0] != null) {
				Operation<UserData, UserData> backend = backends[0];

				if (backend != null) {
					try {
						output = backend.execute();
					} catch (OperationException e) {
						Log.e("LoginOpExecutor.doInBackground",
								"Error " + e.getMessage());
					} catch (ThreeSureSecurityException e) {
						// Set before the message is posted so that onPostExecute, which reads this
						// flag on the UI thread, skips the generic message.
						errorShown = true;
						// An email already registered gets its own message (errorSignup2). Every
						// other type gets errorSignup.
						if (e.getType() == ThreeSureSecurityException.ALREADY_REGISTERED) {
							SignupActivity.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									showFailView(getString(R.string.errorSignup2));
								}
							});
						} else {
							SignupActivity.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									showFailView(getString(R.string.errorSignup));
								}
							});
						}
					}
				}
			}

			return output;
		}

		protected void onPostExecute(UserData userData) {

			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			
			getSherlock().setProgressBarIndeterminateVisibility(false);

			if (userData != null) {
				// Message1Dialog reads its title and message from static fields, so they are set
				// before it starts.
				Message1Dialog.title = getString(R.string.success);
				Message1Dialog.message = getString(R.string.signupSuccess);
				
				Intent intent = new Intent(SignupActivity.this,
						Message1Dialog.class);
				startActivity(intent);
				
				// closeScreen comes from the superclass; by the time it runs, the success dialog
				// has already been started.
				SignupActivity.this.closeScreen();
			} else if (!errorShown) {
				SignupActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showFailView(getString(R.string.errorSignup));
					}
				});
			}
			// Runs on success and failure alike, so after an error the user can correct the form
			// and try again.
			enableFields();
		}

	}

}
