/*
 * Builds a toast whose view is inflated from a layout with an optional icon and a text line set in
 * a condensed font loaded from assets, and centers it vertically on screen. The static factory
 * does all the work and returns the toast without showing it, so callers must call show()
 * themselves.
 */
package com.rennofen.incitee.client.toast;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.rennofen.incitee.client.R;

public class RichToast extends Toast {

	public RichToast(Context context) {
		super(context);
	}

	public static Toast showToast(Context context, CharSequence msg,
			Drawable icon, int duration) {

		// set fonts
		Typeface regularTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoCondensed-Regular.ttf");
		
		// generate the layout for this toast
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.richtoast, null);

		// Without an icon, the image view keeps whatever visibility the layout file gives it.
		if (icon != null) {
			ImageView toastIcon = (ImageView) layout
					.findViewById(R.id.richToastIcon);
			toastIcon.setImageDrawable(icon);
			toastIcon.setVisibility(View.VISIBLE);
		}
		TextView textView = (TextView) layout.findViewById(R.id.richToastText);
		textView.setTypeface(regularTypeface);
		textView.setText(msg);

		// A plain Toast is built here, not a RichToast, so the subclass constructor plays no part
		// in this path.
		Toast toast = new Toast(context);
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);

		toast.setDuration(duration);
		toast.setView(layout);
		return toast;

	}
}
