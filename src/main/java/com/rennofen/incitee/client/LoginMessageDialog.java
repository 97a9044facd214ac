/*
 * Shows a message screen whose title and text come from the static title and message fields, which
 * a caller sets before starting it. OK opens the login screen and Cancel closes this one.
 */
package com.rennofen.incitee.client;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;

public class LoginMessageDialog extends SherlockActivity { 

	/**
	 * Static, so a caller sets it before launching, and it keeps its last value for later
	 * launches. A caller that sets only one of title and message shows the other left over from an
	 * earlier use, or "Error" if it was never set.
	 */
	public static String title = "Error";
	public static String message = "Error";

	private Typeface regularTypeface;
	private Typeface boldTypeface;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d("LoginMessageDialog.onCreate", "init");
		// Any exception from loading the layout or fonts, or from finding the views, is only
		// logged. The activity then stays open with whatever was set up before the failure.
		try {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.loginmessagedialog);
		setTitle(title);
		
		// Setting fonts
		regularTypeface = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Regular.ttf");
		boldTypeface = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Bold.ttf");
		
		TextView messageView = (TextView)findViewById(R.id.loginmessageDialogMessage);
		messageView.setTypeface(regularTypeface);
		messageView.setText(message);
		
		Button ok = (Button)findViewById(R.id.loginmessageDialogOK);
		ok.setTypeface(regularTypeface);
		ok.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
        	// The login activity is started without finish(), so this dialog stays on the back
        	// stack beneath it and shows again on back.
        	Intent profileActivity = new Intent(LoginMessageDialog.this,LoginActivity.class);
			startActivity(profileActivity);
	    }
        });
		
		Button cancel = (Button)findViewById(R.id.loginmessageDialogCancel);
		cancel.setTypeface(regularTypeface);
		cancel.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
        	// Cancel only closes this screen, returning to whatever started it.
        	finish();
	    }
        });
		
		} catch (Exception e) {
			Log.e("LoginMessageDialog.onCreate","Error: " + e.getMessage());
		}
		Log.d("LoginMessageDialog.onCreate", "end");

	}
}
