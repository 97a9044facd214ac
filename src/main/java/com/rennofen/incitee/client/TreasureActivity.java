/*
 * Shows one treasure that the caller hands in through the static treasure field. The screen is
 * filled from that object at once, and then background queries complete it: the voting summary, an
 * optional check that the treasure is still published, and a check whether the current user owns
 * its shop. Each user action either starts another screen, passing data through that screen's
 * static fields, or runs an Operation in one of the inner AsyncTask executors. Each executor runs
 * its operation off the UI thread, turns an exception into a null or empty result, and then
 * updates this screen or opens the next one on the UI thread. Buying chains three steps: a loyalty
 * card query, an optional agreement screen and the purchase registration.
 */
package com.rennofen.incitee.client;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.rennofen.incitee.client.dialog.CCProgressDialog;
import com.rennofen.incitee.client.gis.coordinate.util.DistanceCalculator;
import com.rennofen.incitee.client.images.UILManager;
import com.rennofen.incitee.client.location.service.LocationService;
import com.rennofen.incitee.client.location.service.LocationServiceImpl;
import com.rennofen.incitee.client.loyalty.operation.QueryUserLoyaltyCardOp;
import com.rennofen.incitee.client.loyalty.service.LoyaltyCardService;
import com.rennofen.incitee.client.loyalty.service.LoyaltyCardServiceImpl;
import com.rennofen.incitee.client.operation.Operation;
import com.rennofen.incitee.client.promotions.service.PromotionService;
import com.rennofen.incitee.client.promotions.service.PromotionServiceImpl;
import com.rennofen.incitee.client.purchase.model.PurchaseAndLoyalty;
import com.rennofen.incitee.client.purchase.operation.PurchaseRegisterAndLoyaltyOp;
import com.rennofen.incitee.client.security.service.SecurityService;
import com.rennofen.incitee.client.security.service.SecurityServiceImpl;
import com.rennofen.incitee.client.shops.operation.IsShopsOwnedByCurrentUserOp;
import com.rennofen.incitee.client.toast.RichToast;
import com.rennofen.incitee.client.treasures.operation.DeleteOp;
import com.rennofen.incitee.client.treasures.operation.SearchTreasureByIdOp;
import com.rennofen.incitee.client.utils.RatingStatistics;
import com.rennofen.incitee.client.votes.operation.QueryVotesOp;
import com.rennofen.incitee.client.votes.operation.QueryVotingSummaryOp;
import com.rennofen.tastyclient.resolvers.DefaultURIResolver;
import com.rennofen.tastyclient.security.UserData;
import com.rennofen.tastyclient.test.model.LoyaltyCard;
import com.rennofen.tastyclient.test.model.Promotion;
import com.rennofen.tastyclient.test.model.Purchase;
import com.rennofen.tastyclient.test.model.Shop;
import com.rennofen.tastyclient.test.model.Treasure;
import com.rennofen.tastyclient.test.model.Vote;
import com.rennofen.tastyclient.test.model.VotingSummary;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Screen for a single treasure. The caller must set treasure, and isWalked when needed, before
 * starting it, because onCreate reads these static fields and not intent extras.
 */
public class TreasureActivity extends RichSherlockActivity {

    /**
     * Input for the whole screen, read by onCreate, drawTreasure, reloadTreasure and every action.
     * It must be non-null when the activity is created: otherwise onCreate fails at getId and its
     * catch closes the screen with the treasure error.
     */
    public static Treasure treasure;
    /** The treasure this screen was opened with; onStart hands it back to the static field. */
    private Treasure shownTreasure;
    /**
     * When true, reloadTreasure also fetches the treasure again by id and closes the screen if it
     * is missing or not published. Being static, the value stays as last set for every later
     * instance of this screen.
     */
    public static Boolean isWalked = false;
    private TextView shortTitleView;
    private TextView shortDescriptionView;
    private TextView distanceView;
    private TextView legalNoticeView;
    private ImageView imageView;
    private RatingBar imageRatingBar;
    private TextView numRatings;
    private RatingBar userVoteRatingBar;
    private LinearLayout userVoteRatingLayout;
    private TextView userVoteText;
    private TextView notVotedYet;
    private TextView commentsView;
    private LinearLayout commentsLayout;
    private Button purchaseButton;
    private View purchaseSeparator;
    private LinearLayout viewShopLayout;
    private TextView viewShopText;
    private LinearLayout navigateLayout;
    private TextView navigateText;
    private LinearLayout shareLayout;
    private TextView shareText;
    private LinearLayout informLayout;
    private TextView informText;
    private LinearLayout adminLayout;
    private TextView adminText;
    private ImageView promotionImageView;
    private ImageView sponsorImageView;
    private TextView promotionNameView;
    private TextView promotionURLView;
    private LinearLayout treasureSwipeHint;
    private ScrollView scrollView;
    private LinearLayout ratingLayout;
    /**
     * Holder for the treasure's coordinates, reused across calls; drawTreasure fills latitude and
     * longitude before each distance computation. The provider string only labels the Location.
     */
    private Location treasureLocation;
    /**
     * Supplies the user's current position; drawTreasure shows a dash as the distance when it has
     * none.
     */
    private LocationService locationService;
    /**
     * Used in drawTreasure to decide, through hasSEI, whether the promotion shows the partner link
     * and the purchase controls.
     */
    private PromotionService promotionService;
    /**
     * Used after the loyalty card query to decide, through hasSEI, whether the purchase agreement
     * can be skipped.
     */
    private LoyaltyCardService loyaltyCardService;
    /**
     * Built once in onCreate; reloadTreasure sets its input to the current treasure before each
     * run.
     */
    private Operation<Treasure, VotingSummary> votingSummaryOperation;
    /**
     * Latest summary received from the server. It is null until the first VotingSummaryExecutor
     * finishes; until then comments() shows the no-comments toast and vote() hands null to the
     * vote dialog.
     */
    private VotingSummary votingSummary;
    /**
     * Answers whether the user is anonymous and provides the local user for the owner check and
     * for purchases.
     */
    private SecurityService securityService;
    /**
     * Runs only when isWalked is true; its input is the treasure id as a String.
     */
    private Operation<String, Treasure> queryTreasureByIdOperation;
    /**
     * Request codes told apart in onActivityResult. COMMENT_ACTIVITY marks the vote dialog, whose
     * return reloads the voting data; AGREEMENT_ACTIVITY marks the purchase agreement, whose OK
     * result starts the purchase.
     */
    private static final int COMMENT_ACTIVITY = 3033337;
    private static final int AGREEMENT_ACTIVITY = 46833;
    /**
     * Base address read from the resource properties in onCreate; share() appends the public
     * detail path to it.
     */
    private String apiServerEndpoint = null;
    /**
     * Points at the newest dialog built by createAdminDialog, so a successful delete can dismiss
     * it.
     */
    private Dialog adminDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("TreasureActivity.onCreate", "init");
        // Any exception while building the screen lands in the catch below, which logs it, shows
        // the treasure error and closes the screen. That includes a null treasure or an unreadable
        // properties resource.
        try {
            super.onCreate(savedInstanceState);
            // Window features must be requested before setContentView. This feature provides the
            // title bar spinner that the executors switch on and off.
            requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
            setContentView(R.layout.treasure);
            // The action bar colour comes from a parameter string, so it must be in a form
            // Color.parseColor accepts; otherwise the exception reaches the catch.
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(Parameters.BAR_BACKGROUND_COLOR)));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setIcon(R.drawable.incitee_logo2);
            
            //endpoint
            Properties prop = new Properties();
            // The properties file is looked up through the class loader of DefaultURIResolver, so
            // it must be on that loader's path. If no stream is found, load fails and control goes
            // to the catch.
            InputStream propStream = DefaultURIResolver.class.getClassLoader().getResourceAsStream(
                    Parameters.RESOURCE_URI_FILE);
            prop.load(propStream);
            propStream.close();
            // A missing key leaves the endpoint null; share() concatenates it as is.
            apiServerEndpoint = prop.getProperty(Parameters.API_SERVER_ENDPOINT);

            // Security service
            securityService = new SecurityServiceImpl(this);
            // Services instantiation
            locationService = new LocationServiceImpl(this);
            promotionService = new PromotionServiceImpl(this);
            loyaltyCardService = new LoyaltyCardServiceImpl(this);
            votingSummaryOperation = new QueryVotingSummaryOp(this);
            queryTreasureByIdOperation = new SearchTreasureByIdOp(this);

            treasureSwipeHint = (LinearLayout) findViewById(R.id.treasureSwipeHint);
            scrollView = (ScrollView) findViewById(R.id.treasureScroll);
            // The gesture listener is attached as soon as the scroll view is found, so the first
            // scroll already hides the swipe hint.
            setScrollListener();

            promotionImageView = (ImageView) findViewById(R.id.treasurePromotionImage);
            // Promotion views start hidden; drawTreasure shows only those the treasure's promotion
            // fills.
            promotionImageView.setVisibility(View.GONE);

            promotionNameView = (TextView) findViewById(R.id.treasurePromotionName);
            promotionNameView.setTypeface(boldTypeface);
            promotionNameView.setVisibility(View.GONE);
            
            promotionURLView = (TextView) findViewById(R.id.treasurePromotionURL);
            promotionURLView.setTypeface(regularTypeface);
            promotionURLView.setVisibility(View.GONE);

            shortTitleView = (TextView) findViewById(R.id.treasureShortTitle);
            shortTitleView.setTypeface(boldTypeface);

            shortDescriptionView = (TextView) findViewById(R.id.treasureShortDescription);
            shortDescriptionView.setTypeface(regularTypeface);

            distanceView = (TextView) findViewById(R.id.treasureDistance);
            distanceView.setTypeface(regularTypeface);

            legalNoticeView = (TextView) findViewById(R.id.treasureLegalNotice);
            legalNoticeView.setTypeface(regularTypeface);

            imageView = (ImageView) findViewById(R.id.treasureImage);
            // First use of treasure in onCreate, so a null treasure fails here. The id is stored
            // as the view's tag.
            imageView.setTag(treasure.getId());
            // Captured so that onStart can restore the shared static field when this screen
            // returns to the front.
            shownTreasure = treasure;
            // The listener stays registered, so fitImage runs on every layout pass of the tree.
            // That includes the pass after the image loader sets the bitmap, and so the loaded
            // image gets scaled to the screen width.
            imageView.getViewTreeObserver()
                    .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            fitImage();
                        }
                    });

            imageRatingBar = (RatingBar) findViewById(R.id.treasureRating);
            // Not focusable, and prepareListeners also makes this bar consume every touch, so it
            // only displays the average.
            imageRatingBar.setFocusable(false);
            imageRatingBar.setFocusableInTouchMode(false);

            numRatings = (TextView) findViewById(R.id.treasureNumRatings);
            numRatings.setTypeface(boldTypeface);
            ratingLayout = (LinearLayout) findViewById(R.id.treasureRatingLayout);
            // Same pattern as the image: relocateRatingBar runs after each layout pass and
            // re-measures the layout's height.
            ratingLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            relocateRatingBar();
                        }
                    });
            // INVISIBLE, not GONE, so the layout keeps its height and relocateRatingBar can
            // measure it before drawVotingSummary makes it visible.
            ratingLayout.setVisibility(View.INVISIBLE);

            userVoteRatingBar = (RatingBar) findViewById(R.id.treasureUserVoteRating);
            userVoteRatingBar.setFocusable(false);
            userVoteRatingBar.setFocusableInTouchMode(false);
            userVoteRatingLayout = (LinearLayout) findViewById(R.id.treasureUserVoteLayout);

            userVoteText = (TextView) findViewById(R.id.treasureUserVoteText);
            userVoteText.setTypeface(boldTypeface);

            notVotedYet = (TextView) findViewById(R.id.treasureNotVotedYet);
            notVotedYet.setTypeface(regularTypeface);
            // Shown by drawVotingSummary only when all five vote counts are zero.
            notVotedYet.setVisibility(View.GONE);

            commentsView = (TextView) findViewById(R.id.treasureComments);
            commentsView.setTypeface(boldTypeface);
            commentsLayout = (LinearLayout) findViewById(R.id.treasureCommentsLayout);

            purchaseSeparator = findViewById(R.id.treasurePurchaseSeparator);
            // The purchase controls stay hidden unless drawTreasure finds a promotion accepted by
            // hasSEI and the user is not anonymous.
            purchaseSeparator.setVisibility(View.GONE);

            purchaseButton = (Button) findViewById(R.id.treasurePurchase);
            purchaseButton.setTypeface(regularTypeface);
            purchaseButton.setVisibility(View.GONE);

            shareLayout = (LinearLayout) findViewById(R.id.treasureShareLayout);
            shareText = (TextView) findViewById(R.id.treasureShare);
            shareText.setTypeface(boldTypeface);

            viewShopLayout = (LinearLayout) findViewById(R.id.treasureViewShopLayout);
            viewShopText = (TextView) findViewById(R.id.treasureViewShop);
            viewShopText.setTypeface(boldTypeface);

            navigateLayout = (LinearLayout) findViewById(R.id.treasureNavigateLayout);
            navigateText = (TextView) findViewById(R.id.treasureNavigate);
            navigateText.setTypeface(boldTypeface);

            informLayout = (LinearLayout) findViewById(R.id.treasureInformLayout);
            informText = (TextView) findViewById(R.id.treasureInform);
            informText.setTypeface(boldTypeface);
            
            adminLayout = (LinearLayout) findViewById(R.id.treasureAdminLayout);
            adminText = (TextView) findViewById(R.id.treasureAdmin);
            adminText.setTypeface(boldTypeface);
            // Hidden until IsShopOwnerExecutor reports that the user owns the treasure's shop.
            adminLayout.setVisibility(View.GONE);
            
            sponsorImageView = (ImageView) findViewById(R.id.treasureSponsorImage);
            sponsorImageView.setVisibility(View.GONE);

            treasureLocation = new Location("gps");

            // Order matters: listeners first, then a synchronous draw from the object already
            // held, then the background queries that refine it.
            prepareListeners();

            drawTreasure();

            // Launches different backends
            reloadTreasure();

        } catch (Exception e) {
            Log.e("TreasureActivity.onCreate", "Error: " + e.getMessage());
            showActivityErrorAndClose(getString(R.string.errorTreasure));
        }
        Log.d("TreasureActivity.onCreate", "end");
    }

    /**
     * Hides the swipe hint as soon as the user scrolls the page. Every touch on the scroll view
     * goes to the gesture detector, and the listener returns the detector's answer. Because
     * onScroll returns false, scroll touches are not consumed and the ScrollView still scrolls as
     * usual.
     */
    private void setScrollListener() {
        SimpleOnGestureListener simpleListener = new SimpleOnGestureListener() {

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                treasureSwipeHint.setVisibility(View.GONE);
                return false;
            }
        };
        final GestureDetector gestureDetector = new GestureDetector(simpleListener);
        OnTouchListener gestureListener = new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        };
        scrollView.setOnTouchListener(gestureListener);
    }

    /** Creates the menu items */
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds a single action-bar item with id Menu.FIRST, which onMenuItemSelected maps to
        // share(). It is shown in the bar with its text when there is room.
        menu.add(Menu.NONE, Menu.FIRST, Menu.FIRST, getString(R.string.share)).setIcon(
                R.drawable.abs__ic_menu_share_holo_dark)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        return true;
    }

    /**
     * Handles the share item and the home button; home finishes this screen. Any other id returns
     * false, so it is reported as not handled.
     */
    public boolean onMenuItemSelected(int featureId, com.actionbarsherlock.view.MenuItem item) {
        boolean handled = true;
        int itemId = item.getItemId();

        switch (itemId) {
        case Menu.FIRST:
            share();
            break;
        case android.R.id.home:
            finish();
            break;
        default:
            handled = false;
            break;
        }

        return handled;
    }

    /**
     * Later treasure screens are handed their treasure through the same static field, so it is set
     * back to this screen's own when the user comes back to it.
     */
    @Override
    protected void onStart() {
        super.onStart();
        treasure = shownTreasure;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The vote dialog returns under COMMENT_ACTIVITY, so any return from it reloads the
        // summary and the user's score, whatever the result code.
        if (requestCode == COMMENT_ACTIVITY) {
            reloadTreasure();
        }
        if (requestCode == AGREEMENT_ACTIVITY) {
            // Only an accepted agreement starts the purchase; any other result leaves nothing
            // started.
            if (resultCode == RESULT_OK) {
                doPurchase();
            }
        }
    }

    /**
     * Add click listeners and other interactions to the components
     */
    private void prepareListeners() {
        if (promotionImageView != null) {
            promotionImageView.setOnClickListener(new OnClickListener() {

                public void onClick(View view) {
                    showPromotionInfo();
                }
            });
        }
        if (promotionURLView != null) {
            promotionURLView.setOnClickListener(new OnClickListener() {

                public void onClick(View view) {
                    showPromotionInfo();
                }
            });
        }
        if (treasureSwipeHint != null) {
            // Touching the hint itself also hides it and consumes the touch.
            treasureSwipeHint.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    treasureSwipeHint.setVisibility(View.GONE);
                    return true;
                }
            });
        }
        if (imageRatingBar != null) {
            imageRatingBar.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Consuming every touch keeps the average bar's stars from moving under the
                    // finger.
                    return true; // Disable voting by image rating
                }
            });
        }
        if (userVoteRatingBar != null) {
            // The user's own bar consumes every touch, so its stars never change by touch. Lifting
            // the finger calls vote(), which opens the vote dialog or the login message.
            userVoteRatingBar.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        vote();
                    }
                    return true;
                }
            });
        }
        if (userVoteRatingLayout != null) {
            // The surrounding layout claims only the lift event and returns false for every other
            // action.
            userVoteRatingLayout.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    boolean res = false;
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        vote();
                        res = true;
                    }
                    return res;
                }
            });
        }
        if (adminLayout != null) {
            adminLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    admin();
                }
            });
        }
        if (commentsLayout != null) {
            commentsLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    comments();
                }
            });
        }
        // Purchase starts with the loyalty card query, not with the purchase;
        // CheckLoyaltyCardOpExecutor picks the next step.
        if (purchaseButton != null) {
            purchaseButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    checkLoyaltyCard();
                }
            });
        }
        if (shareLayout != null) {
            shareLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    share();
                }
            });
        }
        // The shop row does nothing when the treasure has no shop; see shopDetail.
        if (viewShopLayout != null) {
            viewShopLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    shopDetail();
                }
            });
        }
        if (navigateLayout != null) {
            navigateLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    navigate();
                }
            });
        }
        if (informLayout != null) {
            informLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    inform();
                }
            });
        }
    }

    /**
     * Fills the screen from the static treasure with no server queries, apart from the image loads
     * it starts. When treasure is null it draws nothing.
     */
    private void drawTreasure() {
        if (treasure != null) {
            // The shop name goes into the title only when both the shop and its name are present.
            // The HTML font wrapper draws the title text in white.
            if (treasure.getShop() != null && treasure.getShop().getName() != null) {
                getSupportActionBar().setTitle(
                        Html.fromHtml("<font color='#ffffff'>" + getString(R.string.treasure) + " - "
                                + treasure.getShop().getName() + "</font>"));
            }
            shortTitleView.setText(treasure.getShortTitle());
            // Update the ABS Subtitle
            getSupportActionBar().setSubtitle(
                    Html.fromHtml("<font color='#ffffff'>" + treasure.getShortTitle() + "</font>"));
            Promotion promotion = treasure.getPromo();

            if (promotion != null) {
                // A promotion with an icon URL shows that icon, loaded with the same options as
                // the treasure list. A promotion without one shows its name instead, in its own
                // colour when one is set.
                if (promotion.getIconURL() != null) {
                    DisplayImageOptions imageOptionsPromo = UILManager.getTreasureListDIO();
                    ImageLoader imageLoaderPromo = UILManager.getUILInstance(this);
                    imageLoaderPromo.displayImage(promotion.getIconURL().trim(), promotionImageView,
                            imageOptionsPromo);
                    promotionImageView.setVisibility(View.VISIBLE);
                } else {
                    promotionNameView.setText(promotion.getName());
                    promotionNameView.setVisibility(View.VISIBLE);
                    if (promotion.getColor() != null) {
                        try {
                            // The code prefixes '#', so the stored colour is read as hex digits
                            // alone; for example "ff8800" becomes "#ff8800". A value parseColor
                            // rejects is logged and the name keeps its default colour.
                            int color = Color.parseColor("#" + promotion.getColor());
                            promotionNameView.setTextColor(color);
                        } catch (Exception e) {
                            Log.e("TreasureActivity.drawTreasure",
                                    "Error setting promotion color: " + e.getStackTrace());
                        }
                    }
                }
                // The sponsor image is independent of the icon-or-name choice above and is shown
                // whenever its URL is present.
                if (promotion.getSponsorImgURL() != null) {
                    DisplayImageOptions imageOptionsPromo = UILManager.getTreasureListDIO();
                    ImageLoader imageLoaderPromo = UILManager.getUILInstance(this);
                    imageLoaderPromo.displayImage(promotion.getSponsorImgURL().trim(),
                            sponsorImageView, imageOptionsPromo);
                    sponsorImageView.setVisibility(View.VISIBLE);
                }
                try {
                    // hasSEI takes a list, so the single promotion is wrapped in a one-element
                    // list. When it holds, the partner link appears, and for a non-anonymous user
                    // the purchase button and its separator appear too. An exception is logged and
                    // leaves all three hidden.
                    List<Promotion> promotions = new ArrayList<Promotion>();
                    promotions.add(promotion);
                    if (promotionService.hasSEI(promotions)) {
                        promotionURLView.setText(Html
                                .fromHtml("<u>http://www.promo-partner.example</u>"));
                        promotionURLView.setVisibility(View.VISIBLE);
                        if (!securityService.isAnonymousUser()) {
                            purchaseButton.setVisibility(View.VISIBLE);
                            purchaseSeparator.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                    Log.e("TreasureActivity.drawTreasure",
                            "Error searching for partner promotion: " + e.getMessage());
                }
            } else {
                promotionNameView.setVisibility(View.GONE);
            }

            shortDescriptionView.setText(treasure.getShortDescription());

            treasureLocation.setLatitude(treasure.getLatitude());
            treasureLocation.setLongitude(treasure.getLongitude());
            // Without a current location the distance reads "@ -"; otherwise DistanceCalculator
            // supplies the distance together with its unit.
            String unit = "-";
            Location currentLocation = locationService.getCurrentLocation();
            if (currentLocation != null) {
                unit = DistanceCalculator.getDistanceAndUnitsImprecise(this,
                        locationService.getCurrentLocation(), treasureLocation, false);
            }
            distanceView.setText("@ " + unit);

            // The shop row keeps its layout text unless the shop name is known.
            if (treasure.getShop() != null && treasure.getShop().getName() != null) {
                viewShopText.setText(getString(R.string.treasureViewMoreShop) + " "
                        + treasure.getShop().getName());
            }

            DisplayImageOptions imageOptions = UILManager.getTreasureListDIO();
            ImageLoader imageLoader = UILManager.getUILInstance(this);
            // The main image loads asynchronously; once it is set, the layout listener from
            // onCreate scales it to the screen width.
            imageLoader.displayImage(treasure.getIconURL().trim(), imageView, imageOptions);
        }
    }

    /**
     * Opens the partner page in whatever app handles ACTION_VIEW. It is reached from the promotion
     * icon and from the link text.
     */
    private void showPromotionInfo() {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("http://www.promo-partner.example"));
        startActivity(i);
    }

    /**
     * Stores the summary for vote() and comments(), then shows the comment count, the vote total,
     * the average and the user's score. Example: counts 2, 0, 1, 0, 3 give a total of 6, shown as
     * "(6)", and notVotedYet stays hidden; with all five at zero it is shown. A null summary
     * changes nothing.
     */
    private void drawVotingSummary(VotingSummary votingSummary) {
        if (votingSummary != null) {
            this.votingSummary = votingSummary;
            final int rating1 = this.votingSummary.getNumVotes1();
            final int rating2 = this.votingSummary.getNumVotes2();
            final int rating3 = this.votingSummary.getNumVotes3();
            final int rating4 = this.votingSummary.getNumVotes4();
            final int rating5 = this.votingSummary.getNumVotes5();
            int numComments = votingSummary.getNumComments();
            commentsView.setText(getString(R.string.viewComments) + " (" + numComments + ")");
            if (rating1 + rating2 + rating3 + rating4 + rating5 == 0) {
                notVotedYet.setVisibility(View.VISIBLE);
            } else {
                notVotedYet.setVisibility(View.GONE);
            }
            // The rating layout becomes visible only here, once the first summary has arrived.
            ratingLayout.setVisibility(View.VISIBLE);
            numRatings.setText("(" + (rating1 + rating2 + rating3 + rating4 + rating5) + ")");
            imageRatingBar.setRating(RatingStatistics.mean(rating1, rating2, rating3, rating4, rating5));
            // A user score of zero or below leaves the user bar as it was, so this call sets no
            // stars for a user who has not voted.
            if (votingSummary.getUserScore() > 0) {
                userVoteRatingBar.setRating(votingSummary.getUserScore());
            }
        }
    }

    /**
     * Resizes the image (if present) to fit to the current screen width
     */
    private void fitImage() {
        // Scales the displayed bitmap to the full display width, not the view's width, keeping its
        // aspect ratio. If there is no drawable or bitmap yet, which is the case before the image
        // loader delivers, it does nothing.
        if (imageView != null) {
            BitmapDrawable drawable = (BitmapDrawable) imageView.getDrawable();
            if (drawable != null) {
                // Fit the image
                try {
                    Bitmap bitmap = drawable.getBitmap();
                    if (bitmap != null) {
                        int oldWidth = bitmap.getWidth();
                        int oldHeight = bitmap.getHeight();

                        DisplayMetrics metrics = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(metrics);
                        // The width comes from the default display's metrics, so the image spans
                        // the whole screen width.
                        int newWidth = metrics.widthPixels;

                        // Calculates the new height proportional to the new width. The ratio must
                        // be the same as the
                        // original image
                        int newHeight = (int) (((double) newWidth / oldWidth) * oldHeight);

                        // Example: a 400x300 bitmap on a 1080-pixel-wide screen gives 1080/400 =
                        // 2.7, and 2.7 x 300 = 810, so the result is 1080x810. The double division
                        // keeps the fraction, where integer division would give 2 and a height of
                        // 600.
                        Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight,
                                false);
                        // Setting the new bitmap causes another layout pass and so another
                        // fitImage call, which scales to the same width again. Any failure during
                        // scaling is only logged.
                        imageView.setImageBitmap(resizedBitmap);
                    }
                } catch (Exception e) {
                    Log.e("TreasureActivity.fitImage", "Error: " + e.getMessage());
                }
            }
        }
    }

    /**
     * Pulls the rating layout up by its own height through a negative top margin, so it overlaps
     * the bottom of the view laid out before it. Example: a layout 48 pixels tall gets a top
     * margin of -48. The margin is recomputed from the current height on each layout pass, so
     * repeated calls give the same value while the height is unchanged.
     */
    private void relocateRatingBar() {
        if (ratingLayout != null) {
            int ratingLayoutHeight = ratingLayout.getHeight();
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ratingLayout
                    .getLayoutParams();
            params.setMargins(0, -ratingLayoutHeight, 0, 0);
            ratingLayout.setLayoutParams(params);
        }
    }

    /**
     * Starts up to three background tasks for the current treasure and returns at once. Their
     * results land in the executors' onPostExecute in whatever order they finish. It is called
     * from onCreate and again after the vote dialog returns.
     */
    public void reloadTreasure() {
        if (treasure != null) {
            votingSummaryOperation.setInput(treasure);
            // No progress dialog is passed, so only the title bar spinner shows while the summary
            // loads.
            VotingSummaryExecutor votingSummaryExecutorTask = new VotingSummaryExecutor(null);
            votingSummaryExecutorTask.execute(votingSummaryOperation);
            if (isWalked) {
                queryTreasureByIdOperation.setInput(treasure.getId());
                QueryTreasureByIdExecutor queryTreasureByIdExecutorTask = new QueryTreasureByIdExecutor();
                queryTreasureByIdExecutorTask.execute(queryTreasureByIdOperation);
            }
            try {
                UserData user = securityService.retrieveLocalUser();
                // The ownership check runs only for CUSTOMER users. A failure reading the local
                // user is logged, skips the check and leaves the admin entry hidden.
                if (UserData.USER_TYPES.CUSTOMER == user.getUserType()) {
                    IsShopsOwnedByCurrentUserOp isOwnerOperation = new IsShopsOwnedByCurrentUserOp(
                            this);
                    isOwnerOperation.setInput(treasure.getShop());
                    IsShopOwnerExecutor isOwnerExecutorTask = new IsShopOwnerExecutor(null);
                    isOwnerExecutorTask.execute(isOwnerOperation);
                }

            } catch (Exception e) {
                Log.e("TreasureActivity.onCreate: Error retrieving local user: ", e.getStackTrace()
                        .toString());
            }
        }
    }

    /**
     * First step of buying. Queries the user's loyalty cards with the fixed input "1", and
     * CheckLoyaltyCardOpExecutor then chooses between the agreement screen and an immediate
     * purchase. It uses the activity's progressDialog while the query runs.
     */
    private void checkLoyaltyCard() {
        Operation<String, List<LoyaltyCard>> loyaltyCardOperation = new QueryUserLoyaltyCardOp(this);
        loyaltyCardOperation.setInput("1");
        CheckLoyaltyCardOpExecutor searchExecutorTask = new CheckLoyaltyCardOpExecutor(progressDialog);
        searchExecutorTask.execute(loyaltyCardOperation);
    }

    /**
     * A non-anonymous user gets the terms dialog for the treasure's promotion, handed over as a
     * one-element static list. Its OK result comes back through onActivityResult to doPurchase. An
     * anonymous user gets the login message with the buy text instead. Any exception is swallowed,
     * so a failure here shows nothing.
     */
    private void showPurchaseAgreement() {
        Log.d("TreasureActivity", "Treasure purchase");
        Intent loginIntent = new Intent(this, LoginMessageDialog.class);
        try {
            if (!securityService.isAnonymousUser()) {
                List<Promotion> promotionList = new ArrayList<Promotion>();
                promotionList.add(treasure.getPromo());
                Intent agreementIntent = new Intent(this, TosPromotionDialog.class);
                TosPromotionDialog.promotionList = promotionList;
                startActivityForResult(agreementIntent, AGREEMENT_ACTIVITY);
            } else {
                LoginMessageDialog.title = getString(R.string.loginDialogTitle);
                LoginMessageDialog.message = getString(R.string.loginDialogMessageBuy);
                startActivity(loginIntent);
            }
        } catch (Exception e) {
            // Do nothing
        }
    }

    /**
     * Builds a Purchase from the treasure, its shop and the local user, and registers it in the
     * background; RegisterPurchaseExecutor reports the outcome. It is reached both from the
     * agreement result and straight from the loyalty card check, so it checks for an anonymous
     * user itself. Any exception is swallowed.
     */
    private void doPurchase() {
        Log.d("TreasureActivity", "Treasure dopurchase");
        Intent loginIntent = new Intent(this, LoginMessageDialog.class);
        try {
            if (!securityService.isAnonymousUser()) {

                Purchase purchase = new Purchase();
                purchase.setShop(treasure.getShop());
                purchase.setTreasure(treasure);
                purchase.setUser(securityService.retrieveLocalUser());

                Operation<Purchase, PurchaseAndLoyalty> registerPurchaseOperation = new PurchaseRegisterAndLoyaltyOp(
                        this);

                registerPurchaseOperation.setInput(purchase);

                RegisterPurchaseExecutor registerPurchaseExecutor = new RegisterPurchaseExecutor(
                        progressDialog);
                registerPurchaseExecutor.execute(registerPurchaseOperation);
            } else {
                LoginMessageDialog.title = getString(R.string.loginDialogTitle);
                LoginMessageDialog.message = getString(R.string.loginDialogMessageBuy);
                startActivity(loginIntent);
            }
        } catch (Exception e) {
            // Do nothing
        }
    }

    /**
     * Offers a plain-text link through the system chooser; both the menu item and the share row
     * call this. The path is appended with no separator, so an endpoint ending in "/" with id 42
     * gives text ending in "/public/detail/42/".
     */
    private void share() {
        Log.d("TreasureActivity", "Treasure share");
        
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, apiServerEndpoint + "public/detail/"
                + treasure.getId() + "/");
        startActivity(Intent.createChooser(share, getString(R.string.share)));
        
    }

    /**
     * Hands the shop to ShopDetailActivity through its static field; does nothing when the
     * treasure has no shop.
     */
    private void shopDetail() {
        if (treasure.getShop() != null) {
            ShopDetailActivity.shop = treasure.getShop();
            Intent intent = new Intent(this, ShopDetailActivity.class);
            startActivity(intent);
        }
    }

    /**
     * A non-anonymous user gets the vote dialog, with the treasure and the latest summary passed
     * through static fields (the summary is null if it has not arrived). The dialog is started
     * under COMMENT_ACTIVITY so its return reloads the summary. An anonymous user sees the login
     * message with the vote text. Exceptions are swallowed.
     */
    private void vote() {
        Intent voteIntent = new Intent(this, TreasureVoteDialog.class);
        Intent loginIntent = new Intent(this, LoginMessageDialog.class);
        try {
            if (!securityService.isAnonymousUser()) {
                TreasureVoteDialog.treasure = treasure;
                TreasureVoteDialog.votingSummary = votingSummary;
                startActivityForResult(voteIntent, COMMENT_ACTIVITY);
            } else {
                LoginMessageDialog.title = getString(R.string.loginDialogTitle);
                LoginMessageDialog.message = getString(R.string.loginDialogMessageVote);
                startActivity(loginIntent);
            }
        } catch (Exception e) {
            // Do nothing
        }
    }

    /**
     * Fetches the comments only when a summary has arrived and reports at least one. Before the
     * summary loads, or with zero comments, a short info toast says there are none.
     */
    private void comments() {
        if (votingSummary != null && votingSummary.getNumComments() > 0) {
            Operation<Treasure, List<Vote>> commentsOperation = new QueryVotesOp(this);
            commentsOperation.setInput(treasure);
            TreasureCommentsExecutor treasureCommentsExecutor = new TreasureCommentsExecutor(
                    progressDialog);
            treasureCommentsExecutor.execute(commentsOperation);
        } else {
            RichToast.showToast(this, getString(R.string.nocomments),
                    getResources().getDrawable(R.drawable.infow), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Hands the treasure's shop to the map dialog through its static field and opens it.
     */
    private void navigate() {
        MapShopDialog.shop = treasure.getShop();
        Intent intent = new Intent(this, MapShopDialog.class);
        startActivity(intent);
    }

    /**
     * Hands the treasure to InformTreasureActivity through its static field and opens it.
     */
    private void inform() {
        InformTreasureActivity.treasure = treasure;
        Intent intent = new Intent(this, InformTreasureActivity.class);
        startActivity(intent);
    }

    private void admin() {
        createAdminDialog();
    }

    /**
     * Builds a new full-screen dialog on each tap of the admin row, from the admintreasuredialog
     * layout, with modify, copy and delete entries. adminDialog is pointed at the newest one,
     * which is what DeleteTreasureExecutor dismisses.
     */
    private void createAdminDialog() {
        final Dialog dialog = new Dialog(this, R.style.ActivityDialog);
        adminDialog = dialog;
        dialog.setTitle(getString(R.string.adminTreasureDialogTitle));
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflate the admin dialog layout
        View layout = inflater.inflate(R.layout.admintreasuredialog, null);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Options (buttons)
        TextView buttonModify = (TextView) layout.findViewById(R.id.adminTreasureDialogModify);
        buttonModify.setTypeface(regularTypeface);
        buttonModify.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                modifyTreasure();
            }
        });
        TextView buttonCopy = (TextView) layout.findViewById(R.id.adminTreasureDialogCopy);
        buttonCopy.setTypeface(regularTypeface);
        buttonCopy.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                copyTreasure();
            }
        });
        TextView buttonDelete = (TextView) layout.findViewById(R.id.adminTreasureDialogDelete);
        buttonDelete.setTypeface(regularTypeface);
        buttonDelete.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                deleteTreasure();
            }
        });
        dialog.setContentView(layout);
        dialog.show();
    }
    
    /**
     * CopyModifyActivity receives the treasure and an action code through static fields. Modify
     * passes MODIFY and copy passes COPY.
     */
    private void modifyTreasure() {
        CopyModifyActivity.treasure = treasure;
        CopyModifyActivity.action = CopyModifyActivity.MODIFY;
        Intent intent = new Intent(this, CopyModifyActivity.class);
        startActivity(intent);
    }
    
    private void copyTreasure() {
        CopyModifyActivity.treasure = treasure;
        CopyModifyActivity.action = CopyModifyActivity.COPY;
        Intent intent = new Intent(this, CopyModifyActivity.class);
        startActivity(intent);
    }
    
    /**
     * Asks for confirmation first. Only the positive button runs DeleteOp, using the activity's
     * progressDialog; the negative button just closes the question.
     */
    private void deleteTreasure() {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.adminTreasureDialogDeleteConfirmTitle))
                .setMessage(getString(R.string.adminTreasureDialogDeleteConfirmText))
                .setPositiveButton(getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Operation<Treasure, Boolean> deleteOperation = new DeleteOp(
                                        TreasureActivity.this);
                                deleteOperation.setInput(treasure);
                                DeleteTreasureExecutor deleteTreasureExecutor = new DeleteTreasureExecutor(
                                        progressDialog);
                                deleteTreasureExecutor.execute(deleteOperation);
                            }
                        }).setNegativeButton(getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
    }

    /**
     * Loads the voting summary off the UI thread. The progress dialog is shown only when one was
     * given, while the title bar spinner is switched on and off unconditionally. A null result,
     * from a failure or from the operation itself, leaves the screen as drawn.
     */
    public class VotingSummaryExecutor extends
            AsyncTask<Operation<Treasure, VotingSummary>, Integer, VotingSummary> {

        private final ProgressDialog progressDialog;

        public VotingSummaryExecutor(ProgressDialog progressDialog) {
            this.progressDialog = progressDialog;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog != null) {
                progressDialog.show();
            }
            getSherlock().setProgressBarIndeterminateVisibility(true);

        }

        @Override
        protected VotingSummary doInBackground(Operation<Treasure, VotingSummary>... backends) {
            VotingSummary output = null;

            // Only the first operation passed to execute is run. An exception is logged and the
            // result stays null.
            if (backends[0] != null) {
                Operation<Treasure, VotingSummary> backend = backends[0];
                if (backend != null) {
                    try {
                        output = backend.execute();
                    } catch (Exception e) {
                        Log.e("VotingSummaryExecutor.doInBackground", "Error " + e.getMessage());
                    }
                }
            }
            return output;
        }

        @Override
        protected void onPostExecute(VotingSummary result) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            getSherlock().setProgressBarIndeterminateVisibility(false);
            if (result != null) {
                drawVotingSummary(result);
            }
        }
    }

    /**
     * Loads the votes and opens CommentListActivity with them through its static field. The
     * spinner is switched on in the constructor, which runs on the thread that creates the task;
     * comments() creates it on the UI thread.
     */
    public class TreasureCommentsExecutor extends
            AsyncTask<Operation<Treasure, List<Vote>>, Integer, List<Vote>> {

        private final CCProgressDialog progressDialog;

        public TreasureCommentsExecutor(CCProgressDialog progressDialog) {
            this.progressDialog = progressDialog;
            getSherlock().setProgressBarIndeterminateVisibility(true);
        }

        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog != null) {
                progressDialog.show();
            }
        }

        @Override
        protected List<Vote> doInBackground(Operation<Treasure, List<Vote>>... backends) {
            // Starts as an empty list, so if the operation throws, the comment screen still opens
            // with no entries. Only a null returned by the operation itself skips opening it.
            List<Vote> output = new ArrayList<Vote>();

            if (backends[0] != null) {
                Operation<Treasure, List<Vote>> backend = backends[0];
                if (backend != null) {
                    try {
                        output = backend.execute();
                    } catch (Exception e) {
                        Log.e("TreasureCommentsExecutor.doInBackground", "Error " + e.getMessage());
                    }
                }
            }
            return output;
        }

        @Override
        protected void onPostExecute(List<Vote> result) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            getSherlock().setProgressBarIndeterminateVisibility(false);
            if (result != null) {
                CommentListActivity.voteList = result;
                Intent intent = new Intent(TreasureActivity.this, CommentListActivity.class);
                startActivity(intent);
            }
        }
    }

    /**
     * Registers the purchase in the background. On success it shows a message made of two string
     * resources around the shop name, for example "<purchaseMessage1> <shop name>
     * <purchaseMessage2>". A null result, including one caused by an exception, shows the generic
     * error toast.
     */
    public class RegisterPurchaseExecutor extends
            AsyncTask<Operation<Purchase, PurchaseAndLoyalty>, Purchase, PurchaseAndLoyalty> {

        private final CCProgressDialog progressDialog;

        public RegisterPurchaseExecutor(CCProgressDialog progressDialog) {
            this.progressDialog = progressDialog;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog != null) {
                progressDialog.show();
            }
        }

        @Override
        protected PurchaseAndLoyalty doInBackground(
                Operation<Purchase, PurchaseAndLoyalty>... backends) {
            PurchaseAndLoyalty output = null;

            if (backends[0] != null) {
                Operation<Purchase, PurchaseAndLoyalty> backend = backends[0];
                if (backend != null) {
                    try {
                        output = backend.execute();
                    } catch (Exception e) {
                        Log.e("RegisterPurchaseExecutor.doInBackground", "Error " + e.getMessage());
                    }
                }
            }
            return output;
        }

        @Override
        protected void onPostExecute(PurchaseAndLoyalty result) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            if (result != null) {
                Message1Dialog.title = TreasureActivity.this.getString(R.string.success);
                Message1Dialog.message = TreasureActivity.this
                        .getString(R.string.purchaseMessage1)
                        + " "
                        + treasure.getShop().getName()
                        + " "
                        + TreasureActivity.this.getString(R.string.purchaseMessage2);
                Intent intent = new Intent(TreasureActivity.this, Message1Dialog.class);
                TreasureActivity.this.startActivity(intent);
            } else {
                RichToast.showToast(TreasureActivity.this, TreasureActivity.this.getString(R.string.genericError),
                        TreasureActivity.this.getResources().getDrawable(R.drawable.crossw), Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    /**
     * Decides the next purchase step once the card query finishes. The agreement is skipped only
     * when the list is non-empty and loyaltyCardService.hasSEI accepts it. A null or empty list, a
     * failed query or an exception from hasSEI all lead to showPurchaseAgreement.
     */
    public class CheckLoyaltyCardOpExecutor extends
            AsyncTask<Operation<String, List<LoyaltyCard>>, String, List<LoyaltyCard>> {

        private final CCProgressDialog progressDialog;

        public CheckLoyaltyCardOpExecutor(CCProgressDialog progressDialog) {
            this.progressDialog = progressDialog;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog != null) {
                progressDialog.show();
            }
            getSherlock().setProgressBarIndeterminateVisibility(true);
        }

        @Override
        protected List<LoyaltyCard> doInBackground(Operation<String, List<LoyaltyCard>>... backends) {
            List<LoyaltyCard> output = null;

            if (backends[0] != null) {
                Operation<String, List<LoyaltyCard>> backend = backends[0];
                if (backend != null) {
                    try {
                        output = backend.execute();
                    } catch (Exception e) {
                        Log.e("CheckLoyaltyCardOpExecutor.doInBackground", "Error " + e.getMessage());
                    }
                }
            }
            return output;

        }

        @Override
        protected void onPostExecute(List<LoyaltyCard> result) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            getSherlock().setProgressBarIndeterminateVisibility(false);
            boolean showAgreement = true;
            try {
                if (result != null && result.size() > 0) {
                    // Example: one card that hasSEI accepts makes showAgreement false, so
                    // doPurchase runs at once.
                    showAgreement = !loyaltyCardService.hasSEI(result);
                }
            } catch (Exception e) {
                Log.e("CheckLoyaltyCardOpExecutor.onPostExecute", "Error " + e.getMessage());
            }

            if (showAgreement) {
                showPurchaseAgreement();
            } else {
                doPurchase();
            }
        }
    }

    /**
     * Runs DeleteOp in the background; only a TRUE result counts as deleted. A null result from a
     * failure, or false, shows the not-deleted toast and keeps the screen and the admin dialog
     * open.
     */
    public class DeleteTreasureExecutor extends
            AsyncTask<Operation<Treasure, Boolean>, Integer, Boolean> {

        private final CCProgressDialog progressDialog;

        public DeleteTreasureExecutor(CCProgressDialog progressDialog) {
            this.progressDialog = progressDialog;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog != null) {
                progressDialog.show();
            }
        }

        @Override
        protected Boolean doInBackground(Operation<Treasure, Boolean>... backends) {
            Boolean output = null;

            if (backends[0] != null) {
                Operation<Treasure, Boolean> backend = backends[0];
                if (backend != null) {
                    try {
                        output = backend.execute();
                    } catch (Exception e) {
                        Log.e("DeleteTreasureExecutor.doInBackground", "Error " + e.getMessage());
                    }
                }
            }
            return output;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (result!=null && result) {
                RichToast.showToast(TreasureActivity.this, TreasureActivity.this
                        .getString(R.string.treasureDeleted), TreasureActivity.this
                        .getResources().getDrawable(R.drawable.checkw), Toast.LENGTH_SHORT).show();
                // The delete started from the admin dialog, which would be left showing.
                adminDialog.dismiss();
                // Closing this screen after a confirmed delete leaves it no longer showing the
                // treasure.
                finish();
            } else {
                RichToast.showToast(TreasureActivity.this, TreasureActivity.this
                        .getString(R.string.treasureNotDeleted), TreasureActivity.this
                        .getResources().getDrawable(R.drawable.crossw), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Runs the ownership query without showing any dialog or spinner. Only a TRUE result reveals
     * the admin entry; null from a failure, or false, leaves it hidden.
     */
    public class IsShopOwnerExecutor extends AsyncTask<Operation<Shop, Boolean>, Shop, Boolean> {

        private final CCProgressDialog progressDialog;

        public IsShopOwnerExecutor(CCProgressDialog progressDialog) {
            this.progressDialog = progressDialog;
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Operation<Shop, Boolean>... backends) {
            Boolean output = null;

            if (backends[0] != null) {
                Operation<Shop, Boolean> backend = backends[0];
                if (backend != null) {
                    try {
                        output = backend.execute();
                    } catch (Exception e) {
                        Log.e("IsShopOwnerExecutor.doInBackground", "Error " + e.getMessage());
                    }
                }
            }
            return output;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result != null && result) {
                adminLayout.setVisibility(View.VISIBLE);
            }
        }
    }
    
    /**
     * Reads the treasure again by id, only when isWalked is set. A missing result, or one whose
     * state is set and differs from PUBLISHED, shows the unpublished message and closes this
     * screen. A result with no state keeps the screen open, and the fetched treasure is never used
     * to redraw it.
     */
    public class QueryTreasureByIdExecutor extends AsyncTask<Operation<String, Treasure>, String, Treasure> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Treasure doInBackground(Operation<String, Treasure>... backends) {
            Treasure output = null;

            if (backends[0] != null) {
                Operation<String, Treasure> backend = backends[0];
                if (backend != null) {
                    try {
                        output = backend.execute();
                    } catch (Exception e) {
                        Log.e("QueryTreasureByIdExecutor.doInBackground", "Error " + e.getMessage());
                    }
                }
            }
            return output;

        }

        @Override
        protected void onPostExecute(Treasure result) {
            if (result != null) {
                if (result.getState() != null
                        && result.getState().intValue() != Treasure.TreasureState.PUBLISHED.value()) {
                    Message1Dialog.title = TreasureActivity.this.getString(R.string.treasureUnpublishedTitle);
                    Message1Dialog.message = TreasureActivity.this.getString(R.string.treasureUnpublishedText);
                    Intent intent = new Intent(TreasureActivity.this, Message1Dialog.class);
                    // The message screen is started before finish, so it appears as this screen
                    // goes away.
                    TreasureActivity.this.startActivity(intent);
                    TreasureActivity.this.finish();
                }
                
            } else {
                Message1Dialog.title = TreasureActivity.this.getString(R.string.treasureUnpublishedTitle);
                Message1Dialog.message = TreasureActivity.this.getString(R.string.treasureUnpublishedText);
                Intent intent = new Intent(TreasureActivity.this, Message1Dialog.class);
                TreasureActivity.this.startActivity(intent);
                TreasureActivity.this.finish();
            }
        }
    }
}
