/*
 * Shows the detail screen for the shop held in the static shop field, which must be set before
 * this activity starts. onCreate binds the views, fills them from the shop in drawShop, and starts
 * two background tasks: one asks whether the current user owns the shop, the other loads the
 * shop's promotions. Both tasks write the shared flags isShopOwner and isShopSeI, and each one's
 * onPostExecute checks the other's flag, so the owner-only purchases row appears once both are
 * true whichever task finishes last. The purchase button runs a loyalty card query. That query
 * leads either to an agreement dialog, whose OK result returns through onActivityResult to
 * doPurchase, or straight to doPurchase, which registers the purchase in another task and reports
 * the outcome.
 */
package com.rennofen.incitee.client;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.rennofen.incitee.client.dialog.CCProgressDialog;
import com.rennofen.incitee.client.images.UILManager;
import com.rennofen.incitee.client.location.service.LocationService;
import com.rennofen.incitee.client.location.service.LocationServiceImpl;
import com.rennofen.incitee.client.loyalty.operation.QueryUserLoyaltyCardOp;
import com.rennofen.incitee.client.loyalty.service.LoyaltyCardService;
import com.rennofen.incitee.client.loyalty.service.LoyaltyCardServiceImpl;
import com.rennofen.incitee.client.map.dialog.MapDetailDialog;
import com.rennofen.incitee.client.operation.Operation;
import com.rennofen.incitee.client.promotions.operation.QueryShopPromotionsOp;
import com.rennofen.incitee.client.promotions.service.PromotionService;
import com.rennofen.incitee.client.promotions.service.PromotionServiceImpl;
import com.rennofen.incitee.client.purchase.model.PurchaseAndLoyalty;
import com.rennofen.incitee.client.purchase.operation.PurchaseRegisterAndLoyaltyOp;
import com.rennofen.incitee.client.security.service.SecurityService;
import com.rennofen.incitee.client.security.service.SecurityServiceImpl;
import com.rennofen.incitee.client.shops.operation.IsShopsOwnedByCurrentUserOp;
import com.rennofen.incitee.client.toast.RichToast;
import com.rennofen.incitee.client.treasures.operation.SearchCustomerShopTreasuresOp;
import com.rennofen.incitee.client.treasures.operation.SearchShopTreasuresOp;
import com.rennofen.tastyclient.security.UserData;
import com.rennofen.tastyclient.test.model.LoyaltyCard;
import com.rennofen.tastyclient.test.model.Promotion;
import com.rennofen.tastyclient.test.model.Purchase;
import com.rennofen.tastyclient.test.model.Shop;
import com.rennofen.tastyclient.test.model.Treasure;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ShopDetailActivity extends RichSherlockActivity {

	/**
	 * Input set by the launching code and read by nearly every method here; it is handed on to
	 * other screens through their own static fields. When it is null, onCreate stops after the
	 * action bar setup and the screen stays empty.
	 */
	public static Shop shop;

	/**
	 * Request code that onActivityResult matches to recognise the result of the agreement dialog.
	 */
	private static final int AGREEMENT_ACTIVITY = 46833;

	// Services
	private SecurityService securityService;
	/**
	 * Created in onCreate only when shop is non-null, and used by the promotion task's
	 * onPostExecute.
	 */
	private PromotionService promotionService = null;
	private LocationService locationService;
    private LoyaltyCardService loyaltyCardService;

	// UI
	private TextView shopNameView;
	private TextView shopDescriptionView;
	private TextView shopDistanceView;
	private TextView shopWebView;
	private TextView shopEmailView;
	private TextView shopPhoneView;
	private TextView shopAddressView;
	private TextView shopCountryView;
	private ImageView shopIconView;
	private ProgressBar shopProgressIconView;
	private Button shopPurchaseButton;
	private View shopPurchaseSeparator;
	private View shopMyPurchasesClientSeparator;
	private LinearLayout shopMyPurchasesClient;
	private TextView shopMyPurchasesClientText;
	private LinearLayout shopTreasures;
	private TextView shopTreasuresText;
	private LinearLayout shopMap;
	private TextView shopMapText;

	protected Operation<Shop, List<Treasure>> treasureListOperation;

	private List<Treasure> treasureList;
	private List<Shop> shopList;
	private List<Promotion> promotionList;

	/**
	 * Treasure list dialog kept so that finish can dismiss it; each search that returns results
	 * replaces it.
	 */
	private MapDetailDialog dialog;

	/**
	 * True once the loaded promotions pass promotionService.hasSEI, and reset to false when the
	 * promotion task starts. Together with isShopOwner it decides whether the purchases row is
	 * shown.
	 */
	private boolean isShopSeI = false;
	/**
	 * Set only by IsShopOwnerExecutor on a TRUE result. It also chooses which treasure search
	 * showTreasures runs.
	 */
	private boolean isShopOwner = false;

	/**
	 * Stays null if retrieveLocalUser throws; showTreasures then uses the general treasure search
	 * even for an owner.
	 */
	private UserData currentUser;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		Log.d("ShopDetail.onCreate", "init");
		// Any exception during setup is logged and swallowed, so the screen may be left partly
		// built rather than crashing.
		try{
			super.onCreate(savedInstanceState);

			// Window features have to be requested before setContentView, so this call must come
			// first.
			requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

			setContentView(R.layout.shopdetail);

			getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(Parameters.BAR_BACKGROUND_COLOR)));

			// The spinner stays hidden until a background task turns it on.
			getSherlock().setProgressBarIndeterminateVisibility(false); 

			getSupportActionBar().setDisplayHomeAsUpEnabled(true);

			getSupportActionBar().setIcon(R.drawable.incitee_logo2);

			if(shop != null){
				getSupportActionBar().setTitle(Html.fromHtml("<font color='#ffffff'>" + getString(R.string.shop)+ " - " + shop.getName() + "</font>"));

				securityService = new SecurityServiceImpl(this);
				promotionService = new PromotionServiceImpl(this);
				loyaltyCardService = new LoyaltyCardServiceImpl(this);

				shopNameView = (TextView) findViewById(R.id.shopdetailName);
				shopNameView.setTypeface(regularTypeface);
				shopDescriptionView = (TextView) findViewById(R.id.shopdetailDescription);
				shopDescriptionView.setTypeface(regularTypeface);
				shopIconView = (ImageView) findViewById(R.id.shopdetailIcon);
				shopIconView.setTag(shop.getId());
				shopProgressIconView = (ProgressBar) findViewById(R.id.shopdetailProgress);
				shopDistanceView = (TextView) findViewById(R.id.shopdetailDistance);
				shopDistanceView.setTypeface(regularTypeface);
				shopWebView = (TextView) findViewById(R.id.shopdetailWeb);
				shopWebView.setTypeface(regularTypeface);
				shopEmailView = (TextView) findViewById(R.id.shopdetailEmail);
				shopEmailView.setTypeface(regularTypeface);
				shopPhoneView = (TextView) findViewById(R.id.shopdetailPhone);
				shopPhoneView.setTypeface(regularTypeface);
				shopAddressView = (TextView) findViewById(R.id.shopdetailAddress);
				shopAddressView.setTypeface(regularTypeface);
				shopCountryView = (TextView) findViewById(R.id.shopdetailCountry);
				shopCountryView.setTypeface(regularTypeface);
				shopPurchaseSeparator = findViewById(R.id.shopdetailPurchaseSeparator);
				// The purchase button, its separator and the purchases row all start hidden; only
				// the promotion and owner tasks make them visible.
				shopPurchaseSeparator.setVisibility(View.GONE);
				shopPurchaseButton = (Button) findViewById(R.id.shopdetailPurchase);
				shopPurchaseButton.setVisibility(View.GONE);
				shopPurchaseButton.setTypeface(regularTypeface);
				shopMyPurchasesClientSeparator = findViewById(R.id.shopdetailMyPurchasesClientSeparator);
				shopMyPurchasesClientSeparator.setVisibility(View.GONE);
				shopMyPurchasesClient = (LinearLayout) findViewById(R.id.shopdetailMyPurchasesClient);
				shopMyPurchasesClient.setVisibility(View.GONE);
				shopMyPurchasesClientText = (TextView) findViewById(R.id.shopdetailMyPurchasesClientText);
				shopMyPurchasesClientText.setTypeface(boldTypeface);
				shopTreasures = (LinearLayout) findViewById(R.id.shopdetailTreasures);
				shopTreasuresText = (TextView) findViewById(R.id.shopdetailTreasuresText);
				shopTreasuresText.setTypeface(boldTypeface);
				shopMap = (LinearLayout) findViewById(R.id.shopdetailMap);
				shopMapText = (TextView) findViewById(R.id.shopdetailMapText);
				shopMapText.setTypeface(boldTypeface);
				locationService = new LocationServiceImpl(this);

				// A failure to read the local user is only logged; setup goes on with currentUser
				// left null.
				try{
					currentUser = securityService.retrieveLocalUser();
				}catch(Exception ignore){
					Log.e("ShopDetailActivity.onCreate: Error retrieving local user: " , ignore.getStackTrace().toString());
				}

				// Both tasks are started here and their completion order is not assumed. Their
				// onPostExecute runs on the UI thread after onCreate returns, so every view is
				// bound by the time they touch it.
				Operation<Shop, Boolean> isOwnerOperation = new IsShopsOwnedByCurrentUserOp(this);
				isOwnerOperation.setInput(shop);
				// A null dialog means this task shows only the action bar spinner.
				IsShopOwnerExecutor isOwnerExecutorTask = new IsShopOwnerExecutor(null);
				isOwnerExecutorTask.execute(isOwnerOperation);

				Operation<Shop, List<Promotion>> queryShopPromotionsOperation = new QueryShopPromotionsOp(this);
				queryShopPromotionsOperation.setInput(shop);
				PromoShopQueryOpExecutor promoLoadExecutor = new PromoShopQueryOpExecutor(null);
				promoLoadExecutor.execute(queryShopPromotionsOperation);

				drawShop();

				prepareListeners();
			}
		}catch(Exception e){
			Log.e("ShopDetail.onCreate", "Error: " + e.getMessage());
		}
		Log.d("ShopDetail.onCreate", "end");

	}

	/**
	 * Only the home/up item is acted on, and it closes the screen. True is returned for every
	 * item.
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result from the agreement dialog leads to a purchase; a cancel or any other
		// request code does nothing.
		if (requestCode == AGREEMENT_ACTIVITY) {
			if (resultCode == Activity.RESULT_OK) {
				doPurchase();
			}
		}
	}

	/**
	 * Each field is shown only when it is non-null and not blank after trim; otherwise the view
	 * keeps its layout visibility. For example, a description of "  " is skipped and no subtitle
	 * is set.
	 */
	private void drawShop(){
		if((shop.getName() != null) && (shop.getName().trim().length() > 0)){
			shopNameView.setText(shop.getName());
			shopNameView.setVisibility(View.VISIBLE);

			// The treasures and map rows appear only when the shop has a non-blank name, so
			// without a name they stay at their layout default.
			shopTreasuresText.setText(getString(R.string.shopdetailTreasuresOf) + " " + shop.getName());
			shopTreasures.setVisibility(View.VISIBLE);
			shopMap.setVisibility(View.VISIBLE);
		}
		// A coordinate of exactly 0 on either axis counts as missing. For example, latitude 41.3
		// with longitude 0 shows no distance.
		if((shop.getLatitude() != null) && (shop.getLongitude() != null) && (shop.getLatitude() != 0) && (shop.getLongitude() != 0)){
			Location location = new Location("gps");
			location.setLatitude(shop.getLatitude());
			location.setLongitude(shop.getLongitude());
			String distance = locationService.distanceToCurrentLocationFormattedImprecise(location, false);
			// The formatted distance is shown with "@ " in front of it.
			shopDistanceView.setText("@ " + distance);
		}
		if((shop.getDescription() != null) && (shop.getDescription().trim().length() > 0)){
			shopDescriptionView.setText(shop.getDescription());
			shopDescriptionView.setVisibility(View.VISIBLE);

			// Show the shop description as subtitle
			getSupportActionBar().setSubtitle(shop.getDescription());
		}
		if((shop.getWeb() != null) && (shop.getWeb().trim().length() > 0)){
			shopWebView.setText(Html.fromHtml("<u>" + shop.getWeb() + "</u>"));
			shopWebView.setVisibility(View.VISIBLE);
		}
		if((shop.getEmail() != null) && (shop.getEmail().trim().length() > 0)){
			shopEmailView.setText(shop.getEmail());
			shopEmailView.setVisibility(View.VISIBLE);
		}
		if((shop.getPhone() != null) && (shop.getPhone().trim().length() > 0)){
			shopPhoneView.setText(shop.getPhone());
			shopPhoneView.setVisibility(View.VISIBLE);
		}
		if((shop.getAddress() != null) && (shop.getAddress().trim().length() > 0)){
			shopAddressView.setText(shop.getAddress());
			shopAddressView.setVisibility(View.VISIBLE);
		}
		// Built from the city and then the province, appended as they are; the view is shown only
		// if at least one of them is non-blank.
		String country = "";
		if((shop.getCity() != null) && (shop.getCity().trim().length() > 0)){
			country += shop.getCity();
		}
		if((shop.getProvince() != null) && (shop.getProvince().trim().length() > 0)){
			country += shop.getProvince();
		}
		if(country.length() > 0){
			shopCountryView.setText(country);
			shopCountryView.setVisibility(View.VISIBLE);
		}
		// Only a null URL is skipped; the URL is trimmed before loading, and the icon is made
		// visible as soon as the load starts.
		if(shop.getIconURL() != null) {
			// Load the shop icon
			DisplayImageOptions displayImageopt = UILManager.getTreasureListDIO();
			ImageLoader imageLoader = UILManager.getUILInstance(ShopDetailActivity.this);
			imageLoader.displayImage(shop.getIconURL().trim(), shopIconView, displayImageopt);
			shopIconView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Each listener is attached only if its view was found. The web link listener also requires a
	 * non-null web value, because it parses that value when clicked.
	 */
	private void prepareListeners(){

		if(shopPurchaseButton != null){
			shopPurchaseButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(final View v) {
					checkLoyaltyCard();
				}
			});
		}

		if(shopMyPurchasesClient != null){
			shopMyPurchasesClient.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(final View v) {

					shopMyPurchasesClient();

				}
			});
		}

		if(shopTreasures != null){
			shopTreasures.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(final View v) {

					showTreasures();

				}
			});
		}

		if(shopMap != null){
			shopMap.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(final View v) {

					viewOnMap();

				}
			});
		}

		if((shop.getWeb() != null) && (shopWebView != null)){
			shopWebView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(final View v) {

					// Opens the stored web text as a URI with whatever app handles ACTION_VIEW for
					// it.
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(shop.getWeb()));
					startActivity(i);

				}
			});
		}
	}

	/**
	 * The result of this query, handled in CheckLoyaltyCardOpExecutor, decides between the
	 * agreement dialog and a direct purchase.
	 */
	private void checkLoyaltyCard() {
        // Query the user's loyalty cards to decide between agreement and direct purchase
        Operation<String, List<LoyaltyCard>> loyaltyCardOperation = new QueryUserLoyaltyCardOp(this);
        loyaltyCardOperation.setInput("1");
        CheckLoyaltyCardOpExecutor searchExecutorTask = new CheckLoyaltyCardOpExecutor(progressDialog);

        searchExecutorTask.execute(loyaltyCardOperation);
    }

	/**
	 * Signed-in users get the agreement dialog, which receives the loaded promotions through its
	 * static field, and its result comes back to onActivityResult. Anonymous users get the login
	 * prompt instead. Any exception is swallowed with no message shown.
	 */
	private void showPurchaseAgreement(){
		Log.d("ShopDetailActivity", "Treasure purchase");
		Intent loginIntent = new Intent(this, LoginMessageDialog.class);
		try {
			if(!securityService.isAnonymousUser()){
				Intent agreementIntent = new Intent(this, TosPromotionDialog.class);

				// If promotions have not loaded, or failed to load,
				// TosPromotionDialog.promotionList keeps whatever value it held before.
				if (promotionList != null) {
					TosPromotionDialog.promotionList = promotionList;
				}
				startActivityForResult(agreementIntent, AGREEMENT_ACTIVITY);
			}
			else{
				LoginMessageDialog.title = ShopDetailActivity.this.getString(R.string.loginDialogTitle);
				LoginMessageDialog.message = ShopDetailActivity.this.getString(R.string.loginDialogMessageBuy);
				startActivity(loginIntent);
			}
		} catch (Exception ignore) {
		}
	}

	/**
	 * Reached both after the agreement and directly from the loyalty check, so it repeats the
	 * anonymous-user test itself. It builds a Purchase from the shop and the local user and
	 * registers it in the background. If retrieving the user throws, the exception is swallowed
	 * and nothing is shown.
	 */
	private void doPurchase(){

		Log.d("ShopDetailActivity", "Treasure purchase");
		Intent loginIntent = new Intent(this, LoginMessageDialog.class);
		try {
			if(!securityService.isAnonymousUser()){

				Purchase purchase = new Purchase();
				purchase.setShop(shop);
				purchase.setUser(securityService.retrieveLocalUser());

				Operation<Purchase, PurchaseAndLoyalty> registerPurchaseOperation = new PurchaseRegisterAndLoyaltyOp(this);
				registerPurchaseOperation.setInput(purchase);
				RegisterPurchaseExecutor registerPurchaseExecutor = new RegisterPurchaseExecutor(progressDialog);

				registerPurchaseExecutor.execute(registerPurchaseOperation);
				
			}
			else{
				LoginMessageDialog.title = ShopDetailActivity.this.getString(R.string.loginDialogTitle);
				LoginMessageDialog.message = ShopDetailActivity.this.getString(R.string.loginDialogMessageBuy);
				startActivity(loginIntent);
			}
		} catch (Exception ignore) {
		}
	}

	private void shopMyPurchasesClient(){

		// The target screen reads the shop from its static field, so the field is set before the
		// intent starts.
		PurchaseClientShopListActivity.shop = shop;
		Intent intent = new Intent(this, PurchaseClientShopListActivity.class);
		startActivity(intent);

	}

	private void showTreasures() {
		if(shop != null){

			// A local variable chosen anew on each click.
			Operation<Shop, List<Treasure>> treasureListOperation;

			// Owners of the shop use the customer treasure search
			if((currentUser != null) && isShopOwner){
				treasureListOperation = new SearchCustomerShopTreasuresOp(this);
			}else{
				treasureListOperation = new SearchShopTreasuresOp(this);
			}
			treasureListOperation.setInput(shop);
			ShopTreasuresOpExecutor searchExecutorTask = new ShopTreasuresOpExecutor(progressDialog);

			searchExecutorTask.execute(treasureListOperation);
		}
	}

	private void viewOnMap() {

		// The map screen reads the shop from its static field, which is set before it starts.
		MapShopDialog.shop = shop;
		Intent intent = new Intent(this, MapShopDialog.class);
		startActivity(intent);
	}

	@Override
	public void finish() {
		// Dismissing the treasure dialog first keeps it from outliving the activity's window.
		if (dialog != null){
			dialog.dismiss();
			dialog = null;
		}		
		super.finish();
	}

	/**
	 * Runs one treasure search off the UI thread. An empty list and a null result, which is what a
	 * failed operation gives, both show the "not found" toast; any other list opens
	 * MapDetailDialog.
	 */
	public class ShopTreasuresOpExecutor extends AsyncTask<Operation<Shop, List<Treasure>>, Integer, List<Treasure>> {

		private final android.app.Dialog progressDialog;

		public ShopTreasuresOpExecutor(android.app.Dialog progressDialog) {
			super();
			this.progressDialog = progressDialog;
		}

		@Override
		protected void onPreExecute() { 
			super.onPreExecute();

			if (progressDialog != null){
				progressDialog.show();
			}
			// Enable progress indicator
			getSherlock().setProgressBarIndeterminateVisibility(true); 
		}

		@Override
		protected List<Treasure> doInBackground(Operation<Shop, List<Treasure>>... backends) {
			// Stays null if the operation throws, and onPostExecute treats that the same as an
			// empty result.
			List<Treasure> output = null;

			//Get first parameter as a Backend object
			if (backends[0] != null) {

				Operation<Shop, List<Treasure>> backend = backends[0];
				if (backend != null) {
					try {
						output = backend.execute();
					} catch(Exception e) {
						Log.e("BackEndExecutor.doInBackground", "Error " + e.getMessage());
					}
				}
			}
			return output;
		}
		@Override
		protected void onPostExecute(List<Treasure> result) {

			if (progressDialog != null){
				progressDialog.dismiss();
			}

			// Disable progress indicator
			getSherlock().setProgressBarIndeterminateVisibility(false);

			if (result != null){
				if (result.size() == 0){
					RichToast.showToast(ShopDetailActivity.this, ShopDetailActivity.this.getString(R.string.treasuresNotFound), ShopDetailActivity.this.getResources().getDrawable(R.drawable.infow), 
							Toast.LENGTH_SHORT).show();	
				} else{
					MapDetailDialog.Builder builder = new MapDetailDialog.Builder(ShopDetailActivity.this, result);
					// Replaces the previous dialog reference so that finish dismisses the latest
					// one.
					dialog = builder.create();
					dialog.show();
				}
			}
			else{	
				RichToast.showToast(ShopDetailActivity.this, ShopDetailActivity.this.getString(R.string.treasuresNotFound), ShopDetailActivity.this.getResources().getDrawable(R.drawable.infow), 
						Toast.LENGTH_SHORT).show();				
			}

		}
	}

	/**
	 * Loads the shop's promotions. A non-null result is stored for the agreement dialog; if it
	 * also passes hasSEI, the task sets isShopSeI and reveals the purchase controls for signed-in
	 * users and the purchases row for owners.
	 */
	public class PromoShopQueryOpExecutor extends AsyncTask<Operation<Shop, List<Promotion>>, Shop, List<Promotion>> {

		private final CCProgressDialog progressDialog;

		public PromoShopQueryOpExecutor(CCProgressDialog progressDialog) {
			super();
			this.progressDialog = progressDialog;
		}

		@Override
		protected void onPreExecute() { 
			super.onPreExecute();
			if (progressDialog != null){
				progressDialog.show();
			}

			// Cleared at start so the owner task sees false until the promotions confirm
			// otherwise.
			isShopSeI = false;

			// Enable progress indicator
			getSherlock().setProgressBarIndeterminateVisibility(true); 
		}

		@Override
		protected List<Promotion> doInBackground(Operation<Shop, List<Promotion>>... backends) {
			List<Promotion> output = null;

			//Get first parameter as a Backend object
			if (backends[0] != null) {

				Operation<Shop, List<Promotion>> backend = backends[0];
				if (backend != null) {
					try {
						output = backend.execute();
					} catch(Exception e) {
						Log.e("PromoShopQueryOpExecutor.doInBackground", "Error " + e.getMessage());
					}
				}
			}
			return output;
		}

		@Override
		protected void onPostExecute(List<Promotion> result) {

			if (progressDialog != null){
				progressDialog.dismiss();
			}

			// Disable progress indicator
			getSherlock().setProgressBarIndeterminateVisibility(false);

			// A null result, from a failed query, leaves promotionList and the flags unchanged and
			// keeps the purchase button hidden.
			if(result != null){
				promotionList = result;
				try{
					//La promocoi es cosignada per la propia SEI
					if(promotionService.hasSEI(promotionList)){
						isShopSeI = true;

						if(!securityService.isAnonymousUser()){

							shopPurchaseButton.setVisibility(View.VISIBLE);
							shopPurchaseSeparator.setVisibility(View.VISIBLE);
							
						}
						// Handles the case where the owner task finished first; if it finishes
						// later, IsShopOwnerExecutor shows the row itself.
						if(isShopOwner){
							shopMyPurchasesClientSeparator.setVisibility(View.VISIBLE);
							shopMyPurchasesClient.setVisibility(View.VISIBLE);
						}
					}
				}catch(Exception e){
					Log.e("PromoShopQueryOpExecutor.onPostExecute", "Error " + e.getMessage());
				}
			}
		}
	}

	/**
	 * Asks whether the current user owns the shop. Only Boolean.TRUE counts, so a null result from
	 * a failed call is treated as not owner.
	 */
	public class IsShopOwnerExecutor extends AsyncTask<Operation<Shop, Boolean>, Shop, Boolean> {


		private final CCProgressDialog progressDialog;

		public IsShopOwnerExecutor(CCProgressDialog progressDialog) {
			super();
			this.progressDialog = progressDialog;
		}

		@Override
		protected void onPreExecute() { 
			super.onPreExecute();

			// Enable progress indicator
			getSherlock().setProgressBarIndeterminateVisibility(true); 
		}

		@Override
		protected Boolean doInBackground(Operation<Shop, Boolean>... backends) {
			Boolean output = null;

			//Get first parameter as a Backend object
			if (backends[0] != null) {

				Operation<Shop, Boolean> backend = backends[0];
				if (backend != null) {
					try {
						output = backend.execute();
					} catch(Exception e) {
						Log.e("IsShopOwnerExecutor.doInBackground", "Error " + e.getMessage());
					}
				}
			}
			return output;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			// Disable progress indicator
			getSherlock().setProgressBarIndeterminateVisibility(false);

			// Boolean.TRUE.equals avoids unboxing a null result.
			if(Boolean.TRUE.equals(result)){

				isShopOwner = true;
				// Counterpart of the promotion task's check: the row is shown here only if the
				// promotions have already set isShopSeI.
				if(isShopSeI){
					shopMyPurchasesClientSeparator.setVisibility(View.VISIBLE);
					shopMyPurchasesClient.setVisibility(View.VISIBLE);
				}

			}

		}
	}

	/**
	 * Decides how a purchase proceeds. showAgreement starts true and is cleared only when the list
	 * is non-empty and passes loyaltyCardService.hasSEI. For example, a null or empty result shows
	 * the agreement, while one card that passes hasSEI goes straight to doPurchase.
	 */
	public class CheckLoyaltyCardOpExecutor extends AsyncTask<Operation<String, List<LoyaltyCard>>, String, List<LoyaltyCard>> {

		private final CCProgressDialog progressDialog;

		public CheckLoyaltyCardOpExecutor(CCProgressDialog progressDialog) {
			super();
			this.progressDialog = progressDialog;
		}

		@Override
		protected void onPreExecute() { 
            super.onPreExecute();
            if (progressDialog != null){
                progressDialog.show();
            }
			// Enable progress indicator
			getSherlock().setProgressBarIndeterminateVisibility(true); 
		}

		@Override
		protected List<LoyaltyCard> doInBackground(Operation<String, List<LoyaltyCard>>... backends) {
			List<LoyaltyCard> output = null;

			// Get first parameter as a Backend object
			if (backends[0] != null) {

				Operation<String, List<LoyaltyCard>> backend = backends[0];
				if (backend != null) {
					try {
                        output = backend.execute();
					} catch(Exception e) {
						Log.e("CheckLoyaltyCardOpExecutor.doInBackground", "Error " + e.getMessage());
					}
				}
			}
			return output;
		}

		@Override
		protected void onPostExecute(List<LoyaltyCard> result) {

            // Disable progress dialog
            if (progressDialog != null){
                progressDialog.dismiss();
            }
			getSherlock().setProgressBarIndeterminateVisibility(false);

            boolean showAgreement = true;

            if (result != null){
                try{
                    if(result.size() > 0){
                        if(loyaltyCardService.hasSEI(result)){
                            showAgreement = false;
                        }
                    }
                }catch(Exception e){
                    Log.e("CheckLoyaltyCardOpExecutor.onPostExecute", "Error " + e.getMessage());
                }
            }

            if(showAgreement){
                showPurchaseAgreement();
            }else{
                doPurchase();
            }
		}
	}

	/**
	 * Registers the purchase in the background. A non-null result opens a success dialog naming
	 * the shop; null, which is what a failed operation gives, shows a generic error toast.
	 */
	public class RegisterPurchaseExecutor extends AsyncTask<Operation<Purchase, PurchaseAndLoyalty>, Purchase, PurchaseAndLoyalty> {

		private final CCProgressDialog progressDialog;

		public RegisterPurchaseExecutor(CCProgressDialog progressDialog) {
			super();
			this.progressDialog = progressDialog;
		}

		@Override
		protected void onPreExecute() { 
			super.onPreExecute();
			if (progressDialog != null){
				progressDialog.show();
			}
		}

		@Override
		protected PurchaseAndLoyalty doInBackground(Operation<Purchase, PurchaseAndLoyalty>... backends) {
			PurchaseAndLoyalty output = null;

			//Get first parameter as a Backend object
			if (backends[0] != null) {

				Operation<Purchase, PurchaseAndLoyalty> backend = backends[0];
				if (backend != null) {
					try {
						output = backend.execute();	
					} catch(Exception e) {
						Log.e("RegisterPurchaseExecutor.doInBackground", "Error " + e.getMessage());
					}
				}
			}
			return output;
		}

		@Override
		protected void onPostExecute(PurchaseAndLoyalty pal) {

			// Disable progress dialog
			if (progressDialog != null){
				progressDialog.dismiss();
			}

			if(pal != null){

				// Message1Dialog takes its text from static fields, so they are set before the
				// intent starts.
				Message1Dialog.title = getString(R.string.success);
				Message1Dialog.message = getString(R.string.purchaseMessage1) + " " + shop.getName() + " " + getString(R.string.purchaseMessage2);

				Intent intent = new Intent(ShopDetailActivity.this, Message1Dialog.class);
				startActivity(intent);
			}
			else{	
				RichToast.showToast(ShopDetailActivity.this, getString(R.string.genericError), getResources().getDrawable(R.drawable.crossw), 
						Toast.LENGTH_SHORT).show();
			}
		}

	}

}
