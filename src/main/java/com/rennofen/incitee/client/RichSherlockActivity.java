package com.rennofen.incitee.client;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockActivity;
import com.rennofen.incitee.client.dialog.CCProgressDialog;
import com.rennofen.incitee.client.location.service.LocationService;
import com.rennofen.incitee.client.location.service.LocationServiceImpl;

/**
 * Base activity. onCreate checks network and location and may finish the activity, but the
 * subclass's onCreate still runs afterwards.
 */
public class RichSherlockActivity extends SherlockActivity {
	
	protected CCProgressDialog progressDialog;
	protected Bundle bundle;
	protected Typeface regularTypeface;
	protected Typeface boldTypeface;
	protected LocationService locationService;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// Set the style
    	setTheme(R.style.Theme_Sherlock_Light_DarkActionBar);
    	// The theme has to be set before super.onCreate for the window to use it.
    	super.onCreate(savedInstanceState);
        
        // Created before the checks, because the location check uses it.
        this.locationService = new LocationServiceImpl(this);
        
        // Check if the network is connected
        showActivityErrorIfNotConnectedAndClose();
        
        // Check if location provider is enabled and close if needed
  		showActivityErrorIfNotLocationProviderAndClose();
  		
  		// Only if network and location is available
  		if(isNetworkConnected() && this.locationService.isLocationEnabled() && isNetworkConnected()) {
  			// Create the dialog
  	  		CCProgressDialog.Builder builder = new CCProgressDialog.Builder(this);
  	  		// The progress dialog exists only when both checks pass; otherwise it stays null, so
  	  		// users must null-check it.
  	  		this.progressDialog = builder.create();
  	  		this.progressDialog.setMessage(getString(R.string.loading));
  		}

        // The fonts load even when the activity is closing, so subclasses that run on still get
        // non-null typefaces.
        this.regularTypeface = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Regular.ttf");
    	this.boldTypeface = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Bold.ttf");
    }
    
    protected void showActivityErrorAndClose(String message) {
		// Message1Dialog reads its title and message from static fields, so they must be set
		// before it starts.
		Message1Dialog.title = getString(R.string.error);
		Message1Dialog.message = message;
		Intent intent = new Intent(this,Message1Dialog.class);
		startActivity(intent);
		
		// Close the screen
		closeScreen();
	}

   protected boolean isNetworkConnected() {
	   ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
	   NetworkInfo ni = cm.getActiveNetworkInfo();
	   return ni != null && ni.isConnected(); 
   }

   protected void showActivityErrorIfNotConnectedAndClose() {
	   // Check if the network is connected
	   if(!isNetworkConnected()) {
		   // The two checks are independent: with no network and no location, both dialogs start
		   // and closeScreen runs twice.
		   showActivityErrorAndClose(getString(R.string.errorConnectionMessage));
	   }
   }

   protected void showActivityErrorIfNotLocationProviderAndClose() {
	   // Check if location provider is enabled
  		if(!this.locationService.isLocationEnabled()) {
  			// Create the dialog
  			Intent intent = new Intent(this,ShowLocationSettingsDialog.class);
  			startActivity(intent);

  			// Close the screen
  			closeScreen();
  		}
   }
   
   protected void closeScreen() {
	   // Dismiss the dialog if it is still showing
	   if(progressDialog != null && progressDialog.isShowing()) {
		   progressDialog.dismiss();
	   }
		this.finish();
   }
}
