/*
 * Shows the terms screen for promotions, naming the promotions from the static promotionList in
 * the text. The caller must assign promotionList before starting the activity. Setup, listeners
 * and the accept or cancel result follow the same path as the plain terms screen, and acceptance
 * stores the same agreement flag. The agreement link opens one of two web addresses, chosen by
 * asking PromotionService whether hasSEI holds for the list.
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
import com.rennofen.incitee.client.promotions.service.PromotionService;
import com.rennofen.incitee.client.promotions.service.PromotionServiceImpl;
import com.rennofen.tastyclient.test.model.Promotion;

import java.util.List;

public class TosPromotionDialog extends SherlockActivity {

	private Typeface regularTypeface;
	private Typeface boldTypeface;
	private TextView tosText;
	private TextView tosLink;
	private CheckBox tosAgree;
	private Button doAction;

	/**
	 * Static and shared across instances, so it keeps whatever list the caller last set; null
	 * leaves the layout's default text and the default link.
	 */
	public static List<Promotion> promotionList;
	@Override
	public void onCreate(Bundle savedInstanceState) {

		Log.d("TosCampaignDialog.onCreate", "init");

		try {

			super.onCreate(savedInstanceState);
			setContentView(R.layout.tos_campaign);
			setTitle(getString(R.string.tosTitle));

			// Gets the fonts to use
			this.regularTypeface = Typeface.createFromAsset(getAssets(),"fonts/RobotoCondensed-Regular.ttf");
			this.boldTypeface = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Bold.ttf");

			// Set controls
			this.tosText = (TextView) findViewById(R.id.tosCampaignText);
			this.tosText.setTypeface(this.regularTypeface);
			if (promotionList != null) {
				// Example: names A, null and B build the string "A, B, ", so the separator also
				// follows the last name, just before the second text resource.
				String campaigns = "";
				for (Promotion promotion : promotionList) {

					if (promotion.getName() != null) {

						campaigns += promotion.getName() + ", ";

					}

				}

				// An empty list, or one whose names are all null, leaves the text from the layout
				// unchanged.
				if (campaigns.length() > 0) {

					this.tosText.setText(getString(R.string.tosCampaignText1) + " " + campaigns + getString(R.string.tosCampaignText2));

				}

			}

			this.tosLink = (TextView) findViewById(R.id.tosCampaignLink);
			this.tosLink.setTypeface(this.regularTypeface);
			this.tosLink.setText(Html.fromHtml("<u>" + getString(R.string.tosLink) + "</u>"));
			this.tosAgree = (CheckBox) findViewById(R.id.tosCampaignAgree);
			this.tosAgree.setTypeface(this.regularTypeface);
			this.doAction = (Button) findViewById(R.id.tosCampaignDo);
			this.doAction.setTypeface(this.regularTypeface);


			prepareListeners();

		} catch (Exception e) {

			Log.e("TosCampaignDialog.onCreate", "Error: " + e.getMessage());

		}

		Log.d("TosCampaignDialog.onCreate", "end");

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

		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse("http://www.app-vendor.example/license_agreement.html"));

		// If building the service or calling hasSEI throws, the error is logged and the default
		// agreement address is still opened.
		try {

			if (promotionList != null) {
				PromotionService promotionService = new PromotionServiceImpl(this);
				if (promotionList != null && promotionService.hasSEI(promotionList)) {

					i.setData(Uri.parse("http://www.promotion-partner.example"));

				}

			}

		} catch (Exception e) {

			Log.e("TosCampaignDialog.agreement", "Error: " + e.getMessage());

		}

		startActivity(i);

	}

	private void doAction() {

		// Acceptance sets the same flag as the plain terms dialog, so accepting here also counts
		// as having read the general agreement.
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
