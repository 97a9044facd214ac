/*
 * Shows the profile tab for a signed-out user, with login and sign-up buttons and a background
 * search check box. When the view is built, the check box is set from the stored preference, and
 * touch listeners are then attached to each control. Lifting the finger opens the login or sign-up
 * screen, or flips the check box and saves its new state. The static context and typefaces are
 * only read here, so they must already hold values before the view is created.
 */
package com.rennofen.incitee.client.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import com.actionbarsherlock.ActionBarSherlock;
import com.actionbarsherlock.app.SherlockFragment;
import com.rennofen.incitee.client.LoginActivity;
import com.rennofen.incitee.client.MainActivity;
import com.rennofen.incitee.client.R;
import com.rennofen.incitee.client.SignupActivity;
import com.rennofen.incitee.client.dialog.CCProgressDialog;
import com.rennofen.incitee.client.preferences.ThreesurePreferenceManager;

/**
 * Profile tab shown when the user is not logged in. It offers login, sign-up
 * and the background search option.
 * 
 */
public class MainProfileNotLoggedFragment extends SherlockFragment {

	// The tag
	public static final String TAG = "MainProfileNotLoggedFragment";

	/**
	 * Handed to LoginActivity through its static field just before the login screen starts.
	 */
	public static MainActivity mainActivity;

	public static ActionBarSherlock abSherlock;

	/**
	 * Shared by all instances, and used both for the preference reads and writes and to build the
	 * intents.
	 */
	public static Context context;

	public static CCProgressDialog progressDialog;

	public static Typeface regularTypeface;

	public static Typeface boldTypeface;

	private Button login;
	private Button register;
	private CheckBox backgroundSearchView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Retaining the instance keeps its fields across configuration changes, but onCreateView
		// still runs again and rebuilds the controls.
		super.onCreate(savedInstanceState);
		// Retain the fragment
		setRetainInstance(true);
	}

	/**
	 * Initializes the view
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.main_profilenotlogged_fragment,
				null);
		// Any exception in this block is swallowed and the view is still returned, but every step
		// after the failing one is skipped, including prepareListeners.
		try {

			// Get the login button
			login = (Button) v.findViewById(R.id.profilenotloggedLogin);

			// Set the font
			login.setTypeface(MainProfileNotLoggedFragment.regularTypeface);

			// Get the register button
			register = (Button) v.findViewById(R.id.profilenotloggedRegister);

			// Set the font
			register.setTypeface(MainProfileNotLoggedFragment.regularTypeface);

			// Get the background search check box
			backgroundSearchView = (CheckBox) v
					.findViewById(R.id.profilenotloggedBackgroundSearch);

			// Set the font
			backgroundSearchView
					.setTypeface(MainProfileNotLoggedFragment.regularTypeface);

			// Get the background search preferences
			boolean backgroundSearch = ThreesurePreferenceManager
					.getBackgroundSearch(MainProfileNotLoggedFragment.context);

			// Set the state
			backgroundSearchView.setChecked(backgroundSearch);

			// Called after all three fields are assigned; its null checks skip any control that
			// was not found.
			prepareListeners();
		} catch (Exception ex) {
			// Ignored
		}

		return v;
	}

	/**
	 * Prepares the listeners
	 */
	private void prepareListeners() {
		if (login != null) {
			login.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					boolean output = false;
					// Only ACTION_UP is consumed, which stops the view's own click handling for
					// that gesture; other actions return false and reach the view's default
					// handling.
					if (event.getAction() == MotionEvent.ACTION_UP) {
						login();
						output = true;
					}
					return output;
				}
			});
		}

		if (register != null) {
			register.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					boolean output = false;
					if (event.getAction() == MotionEvent.ACTION_UP) {
						register();
						output = true;
					}
					return output;
				}
			});
		}

		if (backgroundSearchView != null) {
			backgroundSearchView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					boolean output = false;
					if (event.getAction() == MotionEvent.ACTION_UP) {
						// The box is flipped here by hand because the consumed ACTION_UP stops its
						// own toggle; for example, a checked box becomes unchecked and false is
						// stored.
						if (backgroundSearchView.isChecked()) {
							backgroundSearchView.setChecked(false);
							ThreesurePreferenceManager.setBackgroundSearch(
									MainProfileNotLoggedFragment.context, false);
						} else {
							backgroundSearchView.setChecked(true);
							ThreesurePreferenceManager.setBackgroundSearch(
									MainProfileNotLoggedFragment.context, true);
						}
						output = true;
					}
					return output;
				}
			});
		}
	}

	private void login() {

		// Create the intent
		LoginActivity.mainActivity = MainProfileNotLoggedFragment.mainActivity;
		Intent intent = new Intent(
				MainProfileNotLoggedFragment.context,
				LoginActivity.class);

		// Start the activity
		startActivity(intent);
	}

	/**
	 * Unlike login(), this passes no main activity to the launched screen.
	 */
	private void register() {

		// Create the intent
		Intent intent = new Intent(
				MainProfileNotLoggedFragment.context,
				SignupActivity.class);

		// Start the activity
		startActivity(intent);
	}

}
