/*
 * Full-screen, title-less progress dialog with a message line. Builder.create sets the window
 * features and the progressdialog layout, onCreate loads two typefaces from assets, and setMessage
 * applies the regular one to the progressTitle view. setMessage depends on both earlier steps, so
 * call it only after create has run and the dialog's onCreate has run.
 */
package com.rennofen.incitee.client.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.rennofen.incitee.client.R;

public class CCProgressDialog extends Dialog {
	private final Context context;
	/**
	 * Both stay null until onCreate runs.
	 */
	private Typeface regularTypeface, boldTypeface;
	public CCProgressDialog(Context context) {
		super(context, R.style.ActivityDialog);
		this.context = context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		regularTypeface = Typeface.createFromAsset(context.getAssets(),"fonts/RobotoCondensed-Regular.ttf");
		boldTypeface = Typeface.createFromAsset(context.getAssets(),"fonts/RobotoCondensed-Bold.ttf");
	}
	
	public void setMessage(String text) {
		// The view exists only after Builder.create has set the layout; if the dialog's onCreate
		// has not yet run, regularTypeface is still null.
		TextView progressText = (TextView)findViewById(R.id.progressTitle);
		progressText.setTypeface(regularTypeface);
		progressText.setText(text);
	}
	
	/**
	 * Helper class for creating a custom dialog
	 */
	public static class Builder {
	
		private final Context context;
	
		public Builder(Context context) {
			this.context = context;
		}
	
		/**
		 * Create the custom dialog
		 */
		public CCProgressDialog create() {
			// instantiate the dialog with the custom Theme
			final CCProgressDialog dialog = new CCProgressDialog(context);
			// requestWindowFeature must come before setContentView, which is why the layout is set
			// last.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.progressdialog, null);
			dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
			WindowManager.LayoutParams.FLAG_FULLSCREEN);
			dialog.setContentView(layout);
			return dialog;
		}
	
	}
}
