/*
 * Shows the terms-of-service screen and reports to the launching activity whether the user
 * accepted. onCreate loads the layout, applies the regular condensed font to every control and
 * then calls prepareListeners to wire the clicks. The action button finishes the activity, reading
 * the checkbox at click time to choose between recording acceptance with RESULT_OK and leaving
 * with RESULT_CANCELED. Any exception during setup is logged and the remaining setup, including
 * listener wiring, is skipped.
 */
package com.rennofen.incitee.client;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.rennofen.incitee.client.preferences.ThreesurePreferenceManager;

public class TosDialog extends SherlockActivity {

	private Typeface regularTypeface;
	private Typeface boldTypeface;
	private TextView tosText;
	private TextView tosLink;
	private CheckBox tosAgree;
	private Button doAction;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		Log.d("TosDialog.onCreate", "init");

		try {

			super.onCreate(savedInstanceState);
			setContentView(R.layout.tos);
			setTitle(getString(R.string.tosTitle));

			// Gets the fonts to use
			this.regularTypeface = Typeface.createFromAsset(getAssets(),"fonts/RobotoCondensed-Regular.ttf");
			this.boldTypeface = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Bold.ttf");

			// Set controls
			this.tosText = (TextView) findViewById(R.id.tosText);
			this.tosText.setTypeface(this.regularTypeface);
			this.tosLink = (TextView) findViewById(R.id.tosLink);
			this.tosLink.setTypeface(this.regularTypeface);
			// Wrapping the label in u tags and parsing it with Html.fromHtml draws it underlined,
			// like a web link.
			this.tosLink.setText(Html.fromHtml("<u>" + getString(R.string.tosLink) + "</u>"));
			this.tosAgree = (CheckBox) findViewById(R.id.tosAgree);
			this.tosAgree.setTypeface(this.regularTypeface);
			this.doAction = (Button) findViewById(R.id.tosDo);
			this.doAction.setTypeface(this.regularTypeface);

			prepareListeners();

		} catch (Exception e) {

			Log.e("TosDialog.onCreate", "Error: " + e.getMessage());

		}

		Log.d("TosDialog.onCreate", "end");

	}

	private void prepareListeners() {

		if (this.doAction != null) {
			this.doAction.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					doAction();
				}
			});
		}

		if (this.tosAgree != null) {
			// Only relabels the action button; the button stays enabled in both states, and
			// doAction reads the checkbox again when clicked.
			this.tosAgree.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (tosAgree.isChecked()) {
						doAction.setText(getString(R.string.tosDoAgree));
					} else {
						doAction.setText(getString(R.string.tosDontAgree));
					}

				}
			});
		}

		if (this.tosLink != null) {
			this.tosLink.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					agreement();
				}
			});
		}

	}

	private void agreement() {

		// Hands the agreement page to whichever installed app handles ACTION_VIEW for a web
		// address.
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse("http://www.app-vendor.example/license_agreement.html"));
		startActivity(i);

	}

	private void doAction() {

		// Only a checked box stores the agreement flag; an unchecked box finishes cancelled
		// without touching the stored preference.
		if (tosAgree.isChecked()) {

			ThreesurePreferenceManager.setAgreementRead(this, true);
			setResult(Activity.RESULT_OK);
			finish();

		} else {

			setResult(Activity.RESULT_CANCELED);
			finish();

		}

	}

}
