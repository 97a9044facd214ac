/*
 * Shows one purchase, passed in through the static purchase field: treasure title, shop, buyer,
 * campaign and loyalty level. While the purchase is still in INIT state, it also lets the user
 * cancel it. onCreate binds views and fonts, then drawPurchaseDetail fills them and calls
 * prepareCampaignDetail, after which prepareListeners attaches the cancel action. Cancelling runs
 * CancelPurchaseOp on CancelOpExecutor, which reports the outcome by setting Message1Dialog's
 * static title and message before starting it. The static loyaltyCardList, when the caller sets
 * it, is only read to find a card for the purchase's campaign.
 */
package com.rennofen.incitee.client;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Window;
import com.rennofen.incitee.client.dialog.CCProgressDialog;
import com.rennofen.incitee.client.images.UILManager;
import com.rennofen.incitee.client.loyalty.service.LoyaltyCardService;
import com.rennofen.incitee.client.loyalty.service.LoyaltyCardServiceImpl;
import com.rennofen.incitee.client.operation.Operation;
import com.rennofen.incitee.client.purchase.operation.CancelPurchaseOp;
import com.rennofen.incitee.client.toast.RichToast;
import com.rennofen.tastyclient.security.UserData;
import com.rennofen.tastyclient.test.model.Badge;
import com.rennofen.tastyclient.test.model.Campaign;
import com.rennofen.tastyclient.test.model.LoyaltyCard;
import com.rennofen.tastyclient.test.model.Purchase;
import com.rennofen.tastyclient.test.model.Purchase.PurchaseState;
import com.rennofen.tastyclient.test.model.Shop;
import com.rennofen.tastyclient.test.model.Treasure;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

/**
 * Detail screen for a single purchase; its progress dialog is used only while a cancel request
 * runs.
 */
public class PurchaseUserDetailDialog extends SherlockActivity {

	private CCProgressDialog progressDialog;
	/**
	 * Must be set before the activity starts; when it is null, onCreate shows a not-found toast
	 * and finishes.
	 */
	public static Purchase purchase;
	/**
	 * Optional: when it is null or empty, the loyalty-level text is simply skipped.
	 */
	public static List<LoyaltyCard> loyaltyCardList;

	private Typeface 					regularTypeface;
	private Typeface 					boldTypeface;
	private TextView 					titleTextView;
	private TextView 					shopNameTextView;
	private TextView 					userTextView1;
	private TextView 					userTextView2;
	private TextView 					campaignTextView;
	private TextView 					infoTextView;
	private ImageView 					campaignImageView;
	private LinearLayout 				cancelLayout;
	/**
	 * Holds the layout's Button as a TextView, its superclass, since only the typeface and click
	 * listener are used.
	 */
	private TextView 					cancelButton;


	public PurchaseUserDetailDialog() {
		super();
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		Log.d("PurchaseUserDetailDialog.onCreate","init");
		// All setup sits in one try, so a missing view or font file is logged instead of crashing,
		// and the screen may then stay open only partly filled.
		try{
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
			setContentView(R.layout.purchaseuserdetail);
			setTitle(getString(R.string.purchaseDetailTitle));

			if(PurchaseUserDetailDialog.purchase == null){
				RichToast.showToast(this, getString(R.string.purchaseNotFound), getResources().getDrawable(R.drawable.crossw), Toast.LENGTH_SHORT).show();
				finish();
			}else{
				final CCProgressDialog.Builder builder = new CCProgressDialog.Builder(this);
				progressDialog = builder.create();
				progressDialog.setMessage(getString(R.string.loading));

				regularTypeface = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Regular.ttf");
				boldTypeface    = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Bold.ttf");

				titleTextView = (TextView) findViewById(R.id.purchaseDetailTreasureTitle);
				titleTextView.setTypeface(boldTypeface);
				shopNameTextView = (TextView) findViewById(R.id.purchaseDetailShopName);
				shopNameTextView.setTypeface(regularTypeface);
				userTextView1 = (TextView) findViewById(R.id.purchaseDetailUserLine1);
				userTextView1.setTypeface(boldTypeface);
				userTextView2 = (TextView) findViewById(R.id.purchaseDetailUserLine2);
				userTextView2.setTypeface(boldTypeface);
				campaignImageView = (ImageView)findViewById(R.id.purchaseDetailCampaignImage);
				campaignTextView = (TextView) findViewById(R.id.purchaseDetailCampaign);
				campaignTextView.setTypeface(regularTypeface);
				infoTextView = (TextView) findViewById(R.id.purchaseDetailInfo);
				infoTextView.setTypeface(regularTypeface);
				cancelLayout = (LinearLayout)findViewById(R.id.purchaseDetailCancelLayout);
				// Hidden first; drawPurchaseDetail shows it only for INIT purchases, the same
				// condition under which prepareListeners attaches the click handler.
				cancelLayout.setVisibility(View.GONE);
				cancelButton = (Button)findViewById(R.id.purchaseDetailCancel);
				cancelButton.setTypeface(regularTypeface);

				drawPurchaseDetail();
				prepareListeners();
			}
		}catch (final Exception e) {
			Log.e("PurchaseUserDetailDialog.onCreate","Error: " + e.getMessage());
		}
		Log.d("PurchaseUserDetailDialog.onCreate","end");
	}

	private void drawPurchaseDetail(){
		// Each section hides its views when the related object is null, so the layout collapses
		// around data that is absent.
		Treasure treasure = purchase.getTreasure();
		if(treasure != null){
			titleTextView.setText(treasure.getShortTitle());
			titleTextView.setVisibility(View.VISIBLE);
		}else{
			titleTextView.setVisibility(View.GONE);
		}

		Shop shop = purchase.getShop();
		if(shop != null){
			shopNameTextView.setText(getString(R.string.purchaseMessage1)
					+ " " + shop.getName()
					+ " " + getString(R.string.purchaseMessage2));
			shopNameTextView.setVisibility(View.VISIBLE);
		}else{
			shopNameTextView.setVisibility(View.GONE);
		}

		UserData user = purchase.getUser();
		if(user != null){
			// The label and the id are joined with no separator added here; for id 42 the line
			// reads the commentListUser text followed directly by 42.
			userTextView1.setText(getString(R.string.commentListUser) + user.getId());
			userTextView2.setText(user.getUsername());
			userTextView1.setVisibility(View.VISIBLE);
			userTextView2.setVisibility(View.VISIBLE);
		}else{
			userTextView1.setVisibility(View.GONE);
			userTextView2.setVisibility(View.GONE);
		}

		Campaign campaign = purchase.getCampaign();
		if(campaign != null){
			// An image URL takes precedence, trimmed before loading; the campaign name is written
			// here only when there is no URL, though prepareCampaignDetail may still fill the text
			// afterwards.
			if(campaign.getImageURL()!=null){
				campaignImageView.setVisibility(View.VISIBLE);
				final DisplayImageOptions imageOptions = UILManager.getTreasureListDIO();
				UILManager.getUILInstance(PurchaseUserDetailDialog.this)
						.displayImage(campaign.getImageURL().trim(),
						campaignImageView, imageOptions);
			}else if(campaign.getName()!=null){
				campaignTextView.setText(campaign.getName());
				campaignTextView.setVisibility(View.VISIBLE);
			}

		}

		if(purchase.getState() != null && purchase.getState() == PurchaseState.INIT){
			cancelLayout.setVisibility(View.VISIBLE);
		}

		// Runs last, so text from a matching loyalty card replaces the campaign name written
		// above.
		prepareCampaignDetail();
	}

	private void prepareListeners(){
		if(purchase.getState() !=null && purchase.getState() == PurchaseState.INIT && cancelButton != null){
			cancelButton.setOnClickListener(new View.OnClickListener(){
				
				@Override
				public void onClick(View v) {
					cancelPurchase();
				}				
			});
		}
	}

	private void prepareCampaignDetail(){
		Campaign campaign 		 = purchase.getCampaign();
		LoyaltyCardService loyaltyCardService = new LoyaltyCardServiceImpl(this);

		if(loyaltyCardList!=null && loyaltyCardList.size()>0 && campaign != null){
			for(LoyaltyCard loyaltyCard : loyaltyCardList){
				Campaign loyaltyCardCampaign = loyaltyCard.getCampaign();
				// Campaigns are matched by id ignoring case; each matching card overwrites the
				// text, so the last match in the list wins.
				if(loyaltyCardCampaign != null && loyaltyCardCampaign.getId().equalsIgnoreCase(campaign.getId())){
					String text = loyaltyCardCampaign.getName();
					try{
						// Example: a card whose campaign is named Coffee, with badge Gold, gives
						// "Coffee: " plus the fidelizationLevel string plus " Gold"; if
						// calculateBadge throws or returns null, only the name is shown.
						Badge badge = loyaltyCardService.calculateBadge(loyaltyCard);
						if(badge != null){
							text += ": " + getString(R.string.fidelizationLevel) + " " + badge.getName();
						}
					}catch(Exception e){
						Log.e("PurchaseUserDetailDialog.prepareCampaignDetail", "Error: " + e.getMessage());
					}
					campaignTextView.setText(text);
					campaignTextView.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	private void cancelPurchase() {
		// Passes the progress dialog built in onCreate, so it stays on screen while the request
		// runs.
		final CancelPurchaseOp cancelPurchaseOperation = new CancelPurchaseOp(this);
		cancelPurchaseOperation.setInput(purchase);
		final CancelOpExecutor opExecutorTask = new CancelOpExecutor(progressDialog);
		opExecutorTask.execute(cancelPurchaseOperation);
	}

	public class CancelOpExecutor extends AsyncTask<Operation<Purchase,Purchase>, Purchase, Purchase> {
		private final CCProgressDialog progressDialog;

		public CancelOpExecutor(final CCProgressDialog progressDialog) {
			super();
			this.progressDialog = progressDialog;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (progressDialog != null) {
				progressDialog.show();
			}
		}

		@Override
		protected Purchase doInBackground(final Operation<Purchase,Purchase>... backends) {
			Purchase output = null;
			if (backends[0] != null) {
				final Operation<Purchase,Purchase> backend = backends[0];
				if (backend != null) {
					try {
						output = backend.execute();
					} catch (final Exception e) {
						Log.e("CancelOpExecutor.doInBackground","Error " + e.getMessage());
					}
				}
			}
			return output;
		}

		@Override
		protected void onPostExecute(final Purchase result) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}

			// RESULT_CANCELED is set whichever way the request ends, so the calling screen
			// receives that code when this one closes.
			setResult(RESULT_CANCELED);

			try {
				if(result != null){
					// Message1Dialog takes its text from static fields, so both are assigned just
					// before each startActivity call.
					Message1Dialog.title = getString(R.string.purchaseUserDetailSuccessDismissTitle);
					Message1Dialog.message = getString(R.string.purchaseUserDetailSuccessDismissText);							
					Intent intent = new Intent(PurchaseUserDetailDialog.this,Message1Dialog.class);
					startActivity(intent);
					// Only on success does this screen close; on failure it stays beneath the
					// message with the cancel button still active.
					finish();
				}else{
					Message1Dialog.title = getString(R.string.error);
					Message1Dialog.message = getString(R.string.purchaseUserDetailErrorDismiss);
					Intent intent = new Intent(PurchaseUserDetailDialog.this,Message1Dialog.class);
					startActivity(intent);
				}

			} catch (final Exception e) {
				Log.e("CancelOpExecutor.onPostExecute","Error " + e.getMessage());
				Message1Dialog.title = getString(R.string.error);
				Message1Dialog.message = getString(R.string.purchaseUserDetailErrorDismiss);
				Intent intent = new Intent(PurchaseUserDetailDialog.this,Message1Dialog.class);
				startActivity(intent);
			}
		}
	}

}
