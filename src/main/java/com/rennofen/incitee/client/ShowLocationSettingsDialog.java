/*
 * Dialog-style screen shown when location is unavailable, with a title, a message and two buttons.
 * OK opens the system location settings and Cancel only closes this screen; both finish it, so it
 * does not stay behind the settings page.
 */
package com.rennofen.incitee.client;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;

public class ShowLocationSettingsDialog extends SherlockActivity {

	private Typeface regularTypeface;
	private Typeface boldTypeface;
	
	public void onCreate(Bundle state) {
		Log.d("ShowLocationSettingsDialog.onCreate", "init");
		try {
			super.onCreate(state);

			setContentView(R.layout.showlocationsettingsdialog);
			this.setTitle(getString(R.string.errorLocationTitle));
			
			regularTypeface = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Regular.ttf");
			boldTypeface = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Bold.ttf");
			
			TextView messageView = (TextView) findViewById(R.id.showLocationSettingsDialogMessage);
			messageView.setTypeface(regularTypeface);
			messageView.setText(R.string.errorLocationMessage);
			
			Button ok = (Button) findViewById(R.id.showLocationSettingsDialogOK);
			ok.setTypeface(regularTypeface);
			ok.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Uses request code 0, but the activity finishes right after, so this screen
					// is gone while the user is in the settings.
					startActivityForResult(new Intent(
							Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
					finish();
				}
			});
			
			Button cancel = (Button) findViewById(R.id.showLocationSettingsDialogCancel);
			cancel.setTypeface(regularTypeface);
			cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
		} catch (Exception e) {
			// Any failure while building the screen, such as a missing font asset or view, is only
			// logged and the activity stays open.
			Log.e("ShowLocationSettingsDialog.onCreate",
					"Error: " + e.getMessage());
		}
		Log.d("ShowLocationSettingsDialog.onCreate", "end");
	}
}
