/*
 * Shows one purchase held in the static field purchase, which must be set before this activity
 * starts, and lets the client confirm it with a chosen value or dismiss it. onCreate binds the
 * widgets, drawPurchase fills them and locks the value picker unless the state is INIT, and
 * prepareListeners wires the two buttons to ok and nok. Those open Message2Dialog for a result
 * tagged CONFIRM or DISMISS. onActivityResult then changes the purchase's state and runs the
 * matching operation on an AsyncTask, whose onPostExecute sets this activity's result, shows a
 * Message1Dialog and closes the screen on success.
 */
package com.rennofen.incitee.client;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;
import com.rennofen.incitee.client.dialog.CCProgressDialog;
import com.rennofen.incitee.client.operation.Operation;
import com.rennofen.incitee.client.purchase.operation.ConfirmPurchaseOp;
import com.rennofen.incitee.client.purchase.operation.DismissPurchaseOp;
import com.rennofen.incitee.client.toast.RichToast;
import com.rennofen.tastyclient.security.UserData;
import com.rennofen.tastyclient.test.model.Badge;
import com.rennofen.tastyclient.test.model.Purchase;

import java.text.SimpleDateFormat;

public class PurchaseClientDetailActivity extends RichSherlockActivity {
	// Request codes
	public static final int CONFIRM = 33118;
	/**
	 * onActivityResult tells the two Message2Dialog answers apart only by these codes, so they
	 * must differ from each other.
	 */
	public static final int DISMISS = 15531;

	// Purchase to confirm
	public static Purchase purchase;

	// Widgets
	private TextView statusTextView;
	private View statusSeparatorView;
	private TextView userTitleTextView;
	private TextView userLine1;
	private TextView userLine2;
	private TextView userLine3;
	private TextView treasureTitle;
	private TextView treasureData1;
	private TextView treasureData2;
	private TextView purchaseTitle;
	private RadioGroup purchaseValueGroup;
	private RadioButton purchaseValue10;
	private RadioButton purchaseValue20;
	private RadioButton purchaseValue50;
	private RadioButton purchaseValue100;
	private RadioButton purchaseValue200;
	private RadioButton purchaseValue500;
	private Button buttonOk;
	private Button buttonNok;

	// Status
	private double purchaseValue = 0;


	/**
	 * The whole setup sits in one try block, so an exception while binding or drawing is only
	 * logged and the activity stays open in whatever state it reached.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		Log.d("PurchaseClientDetailActivity.onCreate", "init");
		try {
			super.onCreate(savedInstanceState);

			// Generic
			requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
			// The progress feature is requested above before the content view is set, because
			// Android rejects window feature requests made after the content exists.
			setContentView(R.layout.purchaseclientdetail1);

			// Without a purchase there is nothing to draw, so the activity shows a toast and
			// finishes before any widget is bound; drawPurchase relies on this check because it
			// dereferences purchase directly.
			if (purchase == null) {
				RichToast.showToast(this, getString(R.string.purchaseNotFound), getResources().getDrawable(R.drawable.crossw), Toast.LENGTH_SHORT).show();
				finish();
			} else {
				// Header
				getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(Parameters.BAR_BACKGROUND_COLOR)));
				getSupportActionBar().setTitle(getString(R.string.purchaseClientDetailTitle));
				getSupportActionBar().setIcon(R.drawable.incitee_logo2);
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				// The bar spinner starts hidden and is shown only while a ConfirmOpExecutor or
				// DismissOpExecutor is running.
				getSherlock().setProgressBarIndeterminateVisibility(false);

				// Widget
				statusTextView = (TextView) findViewById(R.id.purchaseClientDetail1Status);
				statusTextView.setTypeface(boldTypeface);
				// Status, user and treasure views start hidden, and drawPurchase reveals each one
				// only when its data is present.
				statusTextView.setVisibility(View.GONE);
				statusSeparatorView = findViewById(R.id.purchaseClientDetail1StatusSeparator);
				statusSeparatorView.setVisibility(View.GONE);
				userTitleTextView = (TextView) findViewById(R.id.purchaseClientDetail1UserTitle);
				userTitleTextView.setTypeface(boldTypeface);
				userTitleTextView.setVisibility(View.GONE);
				userLine1 = (TextView) findViewById(R.id.purchaseClientDetail1UserLine1);
				userLine1.setTypeface(boldTypeface);
				userLine1.setVisibility(View.GONE);
				// userLine2 is never hidden again by drawPurchase, which only makes it visible
				// when it has built some text.
				userLine2 = (TextView) findViewById(R.id.purchaseClientDetail1UserLine2);
				userLine2.setTypeface(boldTypeface);
				userLine2.setVisibility(View.GONE);
				userLine3 = (TextView) findViewById(R.id.purchaseClientDetail1UserLine3);
				userLine3.setTypeface(regularTypeface);
				userLine3.setVisibility(View.GONE);
				treasureTitle = (TextView) findViewById(R.id.purchaseClientDetail1TreasureTitle);
				treasureTitle.setTypeface(boldTypeface);
				treasureTitle.setVisibility(View.GONE);
				treasureData1 = (TextView) findViewById(R.id.purchaseClientDetail1TreasureData1);
				treasureData1.setTypeface(boldTypeface);
				// The two treasure lines are not hidden here because drawPurchase sets their
				// visibility in both branches.
				treasureData2 = (TextView) findViewById(R.id.purchaseClientDetail1TreasureData2);
				treasureData2.setTypeface(regularTypeface);
				purchaseTitle = (TextView) findViewById(R.id.purchaseClientDetail1PurchaseTitle);
				purchaseTitle.setTypeface(boldTypeface);

				// The group and its six buttons stay enabled for INIT purchases; drawPurchase
				// disables and unchecks them for every other state.
				purchaseValueGroup = (RadioGroup) findViewById(R.id.purchaseClientDetail1ValueGroup);
				purchaseValue10 = (RadioButton) findViewById(R.id.purchaseClientDetail1Value10);
				purchaseValue10.setTypeface(regularTypeface);
				purchaseValue20 = (RadioButton) findViewById(R.id.purchaseClientDetail1Value20);
				purchaseValue20.setTypeface(regularTypeface);
				purchaseValue50 = (RadioButton) findViewById(R.id.purchaseClientDetail1Value50);
				purchaseValue50.setTypeface(regularTypeface);
				purchaseValue100 = (RadioButton) findViewById(R.id.purchaseClientDetail1Value100);
				purchaseValue100.setTypeface(regularTypeface);
				purchaseValue200 = (RadioButton) findViewById(R.id.purchaseClientDetail1Value200);
				purchaseValue200.setTypeface(regularTypeface);
				purchaseValue500 = (RadioButton) findViewById(R.id.purchaseClientDetail1Value500);
				purchaseValue500.setTypeface(regularTypeface);

				buttonOk = (Button) findViewById(R.id.purchaseClientDetail1ButtonOk);
				buttonOk.setTypeface(regularTypeface);
				buttonNok = (Button) findViewById(R.id.purchaseClientDetail1ButtonNok);
				buttonNok.setTypeface(regularTypeface);

				// Draw purchase
				drawPurchase();

				// Listeners
				prepareListeners();
			}
		} catch (Exception e) {
			Log.e("PurchaseClientDetailActivity.onCreate", "Error: " + e.getMessage());
		}
		Log.d("PurchaseClientDetailActivity.onCreate", "end");
	}

	/**
	 * Called when a menu item is selected
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Only the home (up) item is handled, by closing the screen, but true is returned for
		// every item, so no other handler sees the selection.
		int id = item.getItemId();
		switch (id) {
			case android.R.id.home:
				finish();
				break;
		}
		return (true);
	}

	/**
	 * Check radio buttons
	 */
	public void onRadioButtonClicked(View view) {
		// Is the button now checked?
		boolean checked = ((RadioButton) view).isChecked();

		// Only a button that is now checked updates purchaseValue, and an id not listed leaves it
		// unchanged; tapping the 50 button, for example, stores 50.0, which onActivityResult later
		// sends with the confirmation.
		switch (view.getId()) {
			case R.id.purchaseClientDetail1Value10:
				if (checked)
					purchaseValue = 10;
				break;
			case R.id.purchaseClientDetail1Value20:
				if (checked)
					purchaseValue = 20;
				break;
			case R.id.purchaseClientDetail1Value50:
				if (checked)
					purchaseValue = 50;
				break;
			case R.id.purchaseClientDetail1Value100:
				if (checked)
					purchaseValue = 100;
				break;
			case R.id.purchaseClientDetail1Value200:
				if (checked)
					purchaseValue = 200;
				break;
			case R.id.purchaseClientDetail1Value500:
				if (checked)
					purchaseValue = 500;
				break;
		}
	}

	/**
	 * Draw selected purchase
	 */
	private void drawPurchase() {
		// Status
		if (purchase.getState() != Purchase.PurchaseState.INIT) {
			// Any state other than INIT reveals the status line, including a null state, which
			// then falls through to the final else and is hidden again.
			statusTextView.setVisibility(View.VISIBLE);
			statusSeparatorView.setVisibility(View.VISIBLE);

			if (purchase.getState() == Purchase.PurchaseState.CANCELED) {
				statusTextView.setText(R.string.purchaseCanceledStateClientSing);
			} else if (purchase.getState() == Purchase.PurchaseState.CONFIRMED) {
				statusTextView.setText(R.string.purchaseConfirmedStateClientSing);
			} else if (purchase.getState() == Purchase.PurchaseState.DISMISSED) {
				statusTextView.setText(R.string.purchaseDismissedStateClientSing);
			} else if (purchase.getState() == Purchase.PurchaseState.EXPIRED) {
				statusTextView.setText(R.string.purchaseExpiredStateClientSing);
			} else {
				// States other than the four named ones get no status text, so the line and its
				// separator are hidden once more.
				statusTextView.setVisibility(View.GONE);
				statusSeparatorView.setVisibility(View.GONE);
			}
		}

		// User
		if (purchase.getUser() != null) {
			UserData user = purchase.getUser();
			// The user's id is appended after the label string, and the title view is revealed
			// together with this line.
			userLine1.setText(getString(R.string.commentListUser) + user.getId());
			userTitleTextView.setVisibility(View.VISIBLE);
			userLine1.setVisibility(View.VISIBLE);
		} else {
			userLine1.setVisibility(View.GONE);
		}
		// The second line is built only when the earned points carry a badge: the campaign name
		// (if any), then ", " when text already exists, then the level label and the badge name,
		// so a campaign with no badge shows nothing here.
		if (purchase.getEarnedPoints() != null && purchase.getEarnedPoints().getBadge() != null) {
			String text = "";
			if (purchase.getCampaign() != null && purchase.getCampaign().getName() != null) {
				text += purchase.getCampaign().getName();
			}
			Badge badge = purchase.getEarnedPoints().getBadge();
			if (badge.getName() != null) {
				if (text.length() > 0)
					text += ", ";
				text += getString(R.string.fidelizationLevel) + ": " +
						badge.getName();
			}
			if (text.length() > 0) {
				userLine2.setText(text);
				userLine2.setVisibility(View.VISIBLE);
			}
		}
		if (purchase.getInitDate() != null) {
			// The pattern gives day-month-year with a 24-hour time, formatted in the device's
			// default time zone.
			final SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm");
			userLine3.setText(sdf.format(purchase.getInitDate()));
			userLine3.setVisibility(View.VISIBLE);
		} else {
			userLine3.setVisibility(View.GONE);
		}

		// Treasure
		if (purchase.getTreasure() != null) {
			// The treasure's short title and short description fill the two data lines, and all
			// three treasure views are shown or hidden together.
			treasureData1.setText(purchase.getTreasure().getShortTitle());
			treasureData2.setText(purchase.getTreasure().getShortDescription());
			treasureTitle.setVisibility(View.VISIBLE);
			treasureData1.setVisibility(View.VISIBLE);
			treasureData2.setVisibility(View.VISIBLE);
		} else {
			treasureTitle.setVisibility(View.GONE);
			treasureData1.setVisibility(View.GONE);
			treasureData2.setVisibility(View.GONE);
		}

		// Value
		if (purchase.getState() == null || purchase.getState() != Purchase.PurchaseState.INIT) {
			// A null or non-INIT purchase can no longer be changed: every value button is disabled
			// and unchecked, both action buttons are hidden, and drawPrice then checks the button
			// that matches the stored value; an INIT purchase keeps everything enabled with
			// nothing checked and purchaseValue at 0.
			purchaseValueGroup.setEnabled(false);
			purchaseValue10.setEnabled(false);
			purchaseValue10.setChecked(false);
			purchaseValue20.setEnabled(false);
			purchaseValue20.setChecked(false);
			purchaseValue50.setEnabled(false);
			purchaseValue50.setChecked(false);
			purchaseValue100.setEnabled(false);
			purchaseValue100.setChecked(false);
			purchaseValue200.setEnabled(false);
			purchaseValue200.setChecked(false);
			purchaseValue500.setEnabled(false);
			purchaseValue500.setChecked(false);
			buttonOk.setVisibility(View.GONE);
			buttonNok.setVisibility(View.GONE);
			drawPrice();
		}
	}

	/**
	 * Check the radio button matching the purchase value
	 */
	private void drawPrice() {
		// The value is mapped to the smallest button whose bound is not below it: 35 checks the 50
		// button, 10 checks the 10 button, and 250 checks the 500 button; zero or a negative value
		// checks none.
		if (purchase != null) {
			final double value = purchase.getValue();
			if (value > 0 && value <= 10)
				purchaseValue10.setChecked(true);
			else if (value > 10 && value <= 20)
				purchaseValue20.setChecked(true);
			else if (value > 20 && value <= 50)
				purchaseValue50.setChecked(true);
			else if (value > 50 && value <= 100)
				purchaseValue100.setChecked(true);
			else if (value > 100 && value <= 200)
				purchaseValue200.setChecked(true);
			else if (value > 200)
				purchaseValue500.setChecked(true);
		}
	}

	/**
	 * Prepare listeners
	 */
	private void prepareListeners() {
		// Button ok
		if (buttonOk != null) {
			// Each click is handed to ok or nok, which only open the question dialog; nothing is
			// sent until onActivityResult receives the answer.
			buttonOk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ok();
				}
			});
		}

		// Button nok
		if (buttonNok != null) {
			buttonNok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					nok();
				}
			});
		}
	}

	/**
	 * Ok button clicked
	 */
	private void ok() {
		// Ask for confirmation: open the Message2Dialog activity
		Message2Dialog.title = getString(R.string.purchaseClientDetail1ConfirmDialogTitle);
		// Title and message are passed to Message2Dialog through its static fields, set before the
		// intent is started, rather than as intent extras.
		Message2Dialog.message = getString(R.string.purchaseClientDetail1ConfirmDialogMessage);
		final Intent i = new Intent(this, Message2Dialog.class);
		// The CONFIRM code comes back in onActivityResult, where confirmation happens only if the
		// dialog returns RESULT_OK.
		startActivityForResult(i, CONFIRM);
	}

	/**
	 * Nok button clicked
	 */
	private void nok() {
		// Ask for dismiss: open the Message2Dialog activity
		Message2Dialog.title = getString(R.string.purchaseClientDetail1DismissDialogTitle);
		Message2Dialog.message = getString(R.string.purchaseClientDetail1DismissDialogMessage);
		final Intent i = new Intent(this, Message2Dialog.class);
		// The DISMISS code comes back in onActivityResult, where the purchase is dismissed only if
		// the dialog returns RESULT_OK.
		startActivityForResult(i, DISMISS);
	}

	/**
	 * Handle the result of the confirmation dialogs
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK, such as backing out of the dialog, leaves the purchase
		// untouched and starts no operation.
		if (resultCode == RESULT_OK) {
			// Confirm
			if (requestCode == CONFIRM) {
				// Default purchase value when none was selected
				if (purchaseValue == 0)
					purchaseValue = 10;

				// Confirm the selected purchase
				purchase.setValue(purchaseValue);
				// The value (10 when no button was chosen) and the CONFIRMED state are written
				// into the shared purchase object before the operation runs, and neither executor
				// puts them back when the result is null.
				purchase.setState(Purchase.PurchaseState.CONFIRMED);
				final ConfirmPurchaseOp confirmPurchaseOperation = new ConfirmPurchaseOp(PurchaseClientDetailActivity.this);
				confirmPurchaseOperation.setInput(purchase);
				// progressDialog is the inherited dialog field; it may be null, and both executors
				// check for that before showing or dismissing it.
				final ConfirmOpExecutor opExecutorTask = new ConfirmOpExecutor(progressDialog);
				opExecutorTask.execute(confirmPurchaseOperation);
			}

			// Dismiss
			if (requestCode == DISMISS) {
				// Put purchase in dismissed state
				purchase.setState(Purchase.PurchaseState.DISMISSED);

				// Dismiss the selected purchase
				final DismissPurchaseOp dismissPurchaseOperation = new DismissPurchaseOp(PurchaseClientDetailActivity.this);
				// The state is set to DISMISSED in place on the shared purchase before the dismiss
				// operation receives it as input.
				dismissPurchaseOperation.setInput(purchase);
				final DismissOpExecutor opExecutorTask = new DismissOpExecutor(progressDialog);
				opExecutorTask.execute(dismissPurchaseOperation);
			}
		}
	}

	/**
	 * Confirm operation executor task
	 */
	public class ConfirmOpExecutor extends AsyncTask<Operation<Purchase, Purchase>, Purchase, Purchase> {
		/**
		 * The dialog is captured at construction, so the same instance that onPreExecute shows is
		 * dismissed in onPostExecute.
		 */
		private final CCProgressDialog progressDialog;

		public ConfirmOpExecutor(CCProgressDialog progressDialog) {
			this.progressDialog = progressDialog;
		}

		/**
		 * This runs on the UI thread before doInBackground, showing both the dialog and the bar
		 * spinner for the whole request.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (progressDialog != null)
				progressDialog.show();
			getSherlock().setProgressBarIndeterminateVisibility(true);
		}

		@Override
		protected Purchase doInBackground(Operation<Purchase, Purchase>... backends) {
			// Only the first operation passed to execute is run; an exception is logged and leaves
			// the output null, which onPostExecute reports as a failed confirmation.
			Purchase output = null;
			if (backends[0] != null) {
				final Operation<Purchase, Purchase> backend = backends[0];
				if (backend != null) {
					try {
						output = backend.execute();
					} catch (Exception e) {
						Log.e("ConfirmOpExecutor.doInBackground", "Error " + e.getMessage());
					}
				}
			}
			return output;
		}

		/**
		 * RESULT_OK is set for the calling activity before the result is checked, so it is
		 * reported whether or not the confirmation succeeded.
		 */
		@Override
		protected void onPostExecute(Purchase result) {
			if (progressDialog != null)
				progressDialog.dismiss();
			getSherlock().setProgressBarIndeterminateVisibility(false);

			// Result code
			PurchaseClientDetailActivity.this.setResult(RESULT_OK);

			// Process result
			try {
				if (result != null) {
					// Inform the user that the request was successful
					Message1Dialog.title = getString(R.string.purchaseClientDetail1SuccessConfirmTitle);
					Message1Dialog.message = getString(R.string.purchaseClientDetail1SuccessConfirmText);
					final Intent i = new Intent(PurchaseClientDetailActivity.this, Message1Dialog.class);
					// After a success message the screen is closed through closeScreen, while on
					// failure it stays open so the client can try again.
					startActivity(i);

					// Close screen
					closeScreen();
				} else {
					// Inform the user that the request not succesful
					Message1Dialog.title = getString(R.string.error);
					Message1Dialog.message = getString(R.string.purchaseClientDetail1ErrorConfirm);
					final Intent i = new Intent(PurchaseClientDetailActivity.this, Message1Dialog.class);
					// The same error dialog is shown here and in the catch below, so a null result
					// and an exception while handling a success look alike to the client.
					startActivity(i);
				}
			} catch (Exception e) {
				Log.e("ConfirmOpExecutor.onPostExecute", "Error " + e.getMessage());

				// Inform the user that the request not succesful
				Message1Dialog.title = getString(R.string.error);
				Message1Dialog.message = getString(R.string.purchaseClientDetail1ErrorConfirm);
				final Intent i = new Intent(PurchaseClientDetailActivity.this, Message1Dialog.class);
				startActivity(i);
			}
		}
	}

	/**
	 * Dismiss operation executor task
	 */
	public class DismissOpExecutor extends AsyncTask<Operation<Purchase, Purchase>, Purchase, Purchase> {
		/**
		 * The dialog is captured at construction, so the instance shown in onPreExecute is the one
		 * dismissed once the operation finishes.
		 */
		private final CCProgressDialog progressDialog;

		public DismissOpExecutor(CCProgressDialog progressDialog) {
			this.progressDialog = progressDialog;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (progressDialog != null)
				progressDialog.show();
			// The bar spinner stays on, together with the dialog, until onPostExecute turns it
			// off.
			getSherlock().setProgressBarIndeterminateVisibility(true);
		}

		@Override
		protected Purchase doInBackground(Operation<Purchase, Purchase>... backends) {
			// As in ConfirmOpExecutor, only the first operation runs, and an exception is logged
			// and becomes a null result.
			Purchase output = null;
			if (backends[0] != null) {
				final Operation<Purchase, Purchase> backend = backends[0];
				if (backend != null) {
					try {
						output = backend.execute();
					} catch (Exception e) {
						Log.e("DismissOpExecutor.doInBackground", "Error " + e.getMessage());
					}
				}
			}
			return output;
		}

		/**
		 * RESULT_CANCELED is set for the caller before the result is checked, so a dismissal
		 * reports it on both success and failure.
		 */
		@Override
		protected void onPostExecute(Purchase result) {
			if (progressDialog != null)
				progressDialog.dismiss();
			getSherlock().setProgressBarIndeterminateVisibility(false);

			// Result code
			PurchaseClientDetailActivity.this.setResult(RESULT_CANCELED);

			// Process result
			try {
				if (result != null) {
					// Inform the user that the request was successful
					Message1Dialog.title = getString(R.string.purchaseClientDetail1SuccessDismissTitle);
					Message1Dialog.message = getString(R.string.purchaseClientDetail1SuccessDismissText);
					final Intent i = new Intent(PurchaseClientDetailActivity.this, Message1Dialog.class);
					startActivity(i);

					// Close screen
					closeScreen();
				} else {
					// Inform the user that the request not succesful
					Message1Dialog.title = getString(R.string.error);
					Message1Dialog.message = getString(R.string.purchaseClientDetail1ErrorDismiss);
					final Intent i = new Intent(PurchaseClientDetailActivity.this, Message1Dialog.class);
					startActivity(i);
				}
			} catch (Exception e) {
				Log.e("ConfirmDismissOpExecutor.onPostExecute", "Error " + e.getMessage());

				// Inform the user that the request not succesful
				Message1Dialog.title = getString(R.string.error);
				Message1Dialog.message = getString(R.string.purchaseClientDetail1ErrorDismiss);
				final Intent i = new Intent(PurchaseClientDetailActivity.this, Message1Dialog.class);
				// Any exception while reporting the outcome ends with the dismiss error dialog,
				// the same one used for a null result.
				startActivity(i);
			}
		}
	}
}
