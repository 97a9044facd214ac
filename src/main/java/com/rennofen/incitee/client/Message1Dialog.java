/*
 * Shows a one-button message whose title and text come from static fields set by the caller before
 * launch. OK closes it, and setup exceptions are only logged.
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
 * This class is used to display a one button dialog
 * (Error Dialog)
 *
 */
public class Message1Dialog extends SherlockActivity { 
	
	/**
	 * Static, so values persist between launches; each caller should set both fields, or it sees
	 * leftover text or the default "Error".
	 */
	public static String title = "Error";
	public static String message = "Error";

    private Typeface regularTypeface;
	private Typeface boldTypeface;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d("Message1Dialog.onCreate", "init");
		// Any failure while building the screen is only logged, and the activity stays open.
		try {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.message1dialog);
		setTitle(title);
		
		// Setting fonts
		regularTypeface = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Regular.ttf");
		boldTypeface = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Bold.ttf");

		TextView messageView = (TextView)findViewById(R.id.message1DialogMessage);
		messageView.setTypeface(regularTypeface);
		messageView.setText(message);
		
		Button ok = (Button)findViewById(R.id.message1DialogOK);
		ok.setTypeface(regularTypeface);
		ok.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
        	// No result is set, so a caller that started this screen for a result receives
        	// RESULT_CANCELED.
        	finish();
	    }
        });
		
		} catch (Exception e) {
			Log.e("Message1Dialog.onCreate","Error: " + e.getMessage());
		}
		Log.d("Message1Dialog.onCreate", "end");

	}
}
