/*
 * Shows an OK/Cancel confirmation whose title and message come from static fields set before
 * launch. OK returns RESULT_OK and Cancel returns RESULT_CANCELED to a caller that started it for
 * a result, and both then close the screen.
 */
package com.rennofen.incitee.client;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;

/**
 * This class is used to display a two button dialog
 * (Ok and Cancel Dialog)
 *
 */
public class Message2Dialog extends SherlockActivity { 
	
	/**
	 * Static values persist across launches, so callers should set both title and message each
	 * time.
	 */
	public static String title = "Error";
	public static String message = "Error";

	private Typeface regularTypeface;
	private Typeface boldTypeface;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d("Message2Dialog.onCreate", "init");
		// Setup exceptions are only logged, leaving the screen open in whatever state was reached.
		try {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.message2dialog);
		setTitle(title);
		
		// Setting fonts
		regularTypeface = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Regular.ttf");
		boldTypeface = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Bold.ttf");
		
		TextView messageView = (TextView)findViewById(R.id.message2DialogMessage);
		messageView.setTypeface(regularTypeface);
		messageView.setText(message);
		
		Button ok = (Button)findViewById(R.id.message2DialogOK);
		ok.setTypeface(regularTypeface);
		ok.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
        	// The result must be set before finish() so it is delivered to the caller.
        	setResult(RESULT_OK);
			finish();
	    }
        });
		
		Button cancel = (Button)findViewById(R.id.message2DialogCancel);
		cancel.setTypeface(regularTypeface);
		cancel.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
        	// Leaving with the back button also yields RESULT_CANCELED, the default, so the caller
        	// sees it the same as Cancel.
        	setResult(RESULT_CANCELED);
			finish();
	    }
        });
		
		} catch (Exception e) {
			Log.e("Message2Dialog.onCreate","Error: " + e.getMessage());
		}
		Log.d("Message2Dialog.onCreate", "end");

	}
}
