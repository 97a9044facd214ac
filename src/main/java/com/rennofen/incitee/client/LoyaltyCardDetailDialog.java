/*
 * Shows one loyalty card taken from the static loyaltyCard field. It shows the card's rounded
 * points and the badge level that LoyaltyCardService works out from the card. The badge and
 * campaign images load through the shared image loader. With no card set, it shows a toast and
 * closes, and any setup exception is only logged.
 */
package com.rennofen.incitee.client;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.rennofen.incitee.client.images.UILManager;
import com.rennofen.incitee.client.loyalty.service.LoyaltyCardService;
import com.rennofen.incitee.client.loyalty.service.LoyaltyCardServiceImpl;
import com.rennofen.incitee.client.toast.RichToast;
import com.rennofen.tastyclient.test.model.Badge;
import com.rennofen.tastyclient.test.model.Campaign;
import com.rennofen.tastyclient.test.model.LoyaltyCard;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class LoyaltyCardDetailDialog extends SherlockActivity { 
	
	/**
	 * Set by the caller just before launching; the card list sets it on item click. It is never
	 * cleared here, so a later launch without setting it shows the same card again.
	 */
	public static LoyaltyCard loyaltyCard;

	private LoyaltyCardService loyaltyCardService;
	
	private Typeface regularTypeface;
	private Typeface boldTypeface;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d("LoyaltyCardDetailDialog.onCreate", "init");
		try {
			super.onCreate(savedInstanceState);

			// Window features must be requested before setContentView below, or the platform
			// throws.
			requestWindowFeature((long) Window.FEATURE_INDETERMINATE_PROGRESS);

			setContentView(R.layout.loyaltycarddetail);

			// finish() does not return from onCreate, so all further setup sits in the else branch
			// and is skipped here.
			if (loyaltyCard == null) {
				// Carta fedeltà non trovata
	        	Toast toast = RichToast.showToast(this, getString(R.string.fidelizationNotFound), getResources().getDrawable(R.drawable.crossw), Toast.LENGTH_SHORT);
				toast.show();
				finish();
			} else {

				// A new service is built for each screen, with this activity as its context.
				loyaltyCardService = new LoyaltyCardServiceImpl(this);

				Campaign campaign = loyaltyCard.getCampaign();
				
				// Without a campaign the window keeps its default title.
				if (campaign != null)
					setTitle(campaign.getName());
				
				// Setting fonts
				regularTypeface = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Regular.ttf");
				boldTypeface = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Bold.ttf");

				TextView loyaltyCardTextPoints = (TextView)findViewById(R.id.loyaltyCardDetailPoints);
				loyaltyCardTextPoints.setTypeface(regularTypeface);
				// The points are rounded to the nearest whole number: 12.5 becomes 13, giving "13
				// " followed by the localized points label.
				loyaltyCardTextPoints.setText("" + Math.round(loyaltyCard.getPoints()) + " " + getString(R.string.fidelizationPoints));
				
				TextView loyaltyCardTextLevel = (TextView)findViewById(R.id.loyaltyCardDetailLevel);
				loyaltyCardTextLevel.setTypeface(boldTypeface);

				// The badge may be null; then the level line is removed from the layout and no
				// badge image is loaded.
				Badge loyaltyCardLevel = loyaltyCardService.calculateBadge(loyaltyCard);

				if (loyaltyCardLevel != null)
					loyaltyCardTextLevel.setText(getString(R.string.fidelizationLevel) + ": " + loyaltyCardLevel.getName());
				else
					loyaltyCardTextLevel.setVisibility(View.GONE);

				// The image view is made visible only once a URL exists. The URL is trimmed of
				// surrounding whitespace before it goes to the loader, which fetches it
				// asynchronously into the view.
				if (loyaltyCardLevel != null && loyaltyCardLevel.getIconURL() != null) {
					ImageView loyaltyCardImage = (ImageView)findViewById(R.id.loyaltyCardDetailImage);
					DisplayImageOptions dIO = UILManager.getTreasureListDIO();
					UILManager.getUILInstance(this).displayImage(loyaltyCardLevel.getIconURL().trim(), loyaltyCardImage, dIO);
					loyaltyCardImage.setVisibility(View.VISIBLE);
				}
				
				// Same pattern as the badge image, using the same display options, for the
				// campaign's own picture.
				if (campaign != null && campaign.getImageURL() != null) {
					ImageView campaignImage = (ImageView)findViewById(R.id.loyaltyCardCampaignImage);
					DisplayImageOptions dIO = UILManager.getTreasureListDIO();
					UILManager.getUILInstance(this).displayImage(campaign.getImageURL().trim(), campaignImage, dIO);
					campaignImage.setVisibility(View.VISIBLE);
				}

			}
		} catch (Exception e) {
			Log.e("LoyaltyCardDetailDialog.onCreate","Error: " + e.getMessage());
		}
		Log.d("LoyaltyCardDetailDialog.onCreate", "end");

	}
}
