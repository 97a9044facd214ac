/*
 * Builds a form for creating, copying or modifying a treasure tied to one of the user's shops, and
 * sends it through an upload operation. The host must set the shared static fields (context,
 * treasure, typefaces, action, activity and dialog references) before onCreateView runs, because
 * view setup reads them directly. reload copies the current treasure into the widgets, fills the
 * category spinner on the calling thread and starts a background shop query. Picking a shop starts
 * a promotion query, and each finished query re-enables the form. The upload button checks the
 * form in doUpload and runs a copy, modify or create operation in the background, chosen by
 * action. The nested dialog fragments edit the publish and expiry dates in place.
 */
package com.rennofen.incitee.client.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.actionbarsherlock.ActionBarSherlock;
import com.actionbarsherlock.app.SherlockFragment;
import com.rennofen.incitee.client.MainActivity;
import com.rennofen.incitee.client.Message1Dialog;
import com.rennofen.incitee.client.Parameters;
import com.rennofen.incitee.client.PictureLoaderActivity;
import com.rennofen.incitee.client.R;
import com.rennofen.incitee.client.categories.service.CategoryService;
import com.rennofen.incitee.client.categories.service.CategoryServiceImpl;
import com.rennofen.incitee.client.dialog.CCProgressDialog;
import com.rennofen.incitee.client.images.UILManager;
import com.rennofen.incitee.client.operation.Operation;
import com.rennofen.incitee.client.promotions.operation.QueryShopPromotionsOp;
import com.rennofen.incitee.client.services.ServiceException;
import com.rennofen.incitee.client.shops.operation.SearchOwnedShopsOp;
import com.rennofen.incitee.client.toast.RichToast;
import com.rennofen.incitee.client.treasures.operation.TreasureCopyOp;
import com.rennofen.incitee.client.treasures.operation.TreasureModifyOp;
import com.rennofen.incitee.client.treasures.operation.TreasureUploadOp;
import com.rennofen.incitee.client.treasures.operation.model.UploadInput;
import com.rennofen.incitee.client.treasures.service.TreasureUploadService;
import com.rennofen.incitee.client.treasures.service.TreasureUploadServiceImpl;
import com.rennofen.incitee.client.utils.ImageUtils;
import com.rennofen.tastyclient.test.model.Category;
import com.rennofen.tastyclient.test.model.Promotion;
import com.rennofen.tastyclient.test.model.Shop;
import com.rennofen.tastyclient.test.model.Treasure;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * The fragment rebuilds its widgets and listeners in onCreateView. Its instance fields carry over
 * through setRetainInstance, and most collaborators are static fields it shares with the host.
 */
public class MainTreasureCreateFragment extends SherlockFragment
{
	// Definitions

	public static final String TAG = "MainTreasureCreateFragment";

	/**
	 * Used by services, operations, adapters and dialogs. onCreateView reads it at once, so it
	 * must be set before the view is created.
	 */
	public static Context context;
	/**
	 * The treasure the form edits, shared statically with the host. onCreateView sets it to null
	 * in CREATE mode, and doUpload writes the form values into it.
	 */
	public static Treasure treasure;

	public static Typeface boldTypeface;
	public static Typeface regularTypeface;

	/**
	 * Starts the picture flow when the picture button is tapped. A successful result comes back to
	 * onActivityResult under CAMERA_REQUEST.
	 */
	public static PictureLoaderActivity pictureLoaderActivity;

	/**
	 * Holds CREATE, COPY or MODIFY. It decides the upload button label, the operation doUpload
	 * runs, and whether the three-part promotion description can appear. Any other value is
	 * handled like CREATE in both the label and the operation choice.
	 */
	public static int action = 0;

	public static final int CREATE = 0;
	public static final int COPY = 1;
	public static final int MODIFY = 2;

	/**
	 * isFragmentVisible uses it to see which tab is showing. When it is null, the executors never
	 * show the progress dialog or the action bar spinner.
	 */
	public static MainActivity mainActivity;

	/**
	 * Request code that onActivityResult matches before it treats a result as a new picture.
	 */
	public static final int CAMERA_REQUEST = 64338;

	/**
	 * Set in onActivityResult once a picture result arrives. Only then does doUpload attach the
	 * bitmap, so a copy or modify without a new picture sends the treasure data alone.
	 */
	private boolean imageChanged = false;

	/**
	 * The executors toggle its indeterminate progress indicator only while this fragment's tab is
	 * showing.
	 */
	public static ActionBarSherlock abSherlock;

	/**
	 * One dialog shared by every executor this fragment starts.
	 */
	public static CCProgressDialog progressDialog;

	// Components

	private CategoryService categoryService;

	private TreasureUploadService treasureUploadService;

	protected TextView shopTitle;

	protected Spinner shopForm;

	protected TextView titleTitle;

	protected EditText titleForm;

	protected TextView descriptionTitle;

	protected EditText descriptionForm;

	/**
	 * These three fields replace descriptionForm only in CREATE mode, for the promotion whose id
	 * matches Parameters.SUMAEINTEGRA_PROMOTION_ID. doUpload joins them into one description.
	 */
	protected EditText description1Form;

	protected EditText description2Form;

	protected EditText description3Form;

	protected TextView description1Title;

	protected TextView description2Title;

	protected TextView description3Title;

	protected TextView expireDateTimeTitle;

	protected TextView categoryTitle;

	protected Spinner categoryForm;

	protected ImageView imageView;

	protected ProgressBar progressBar;

	/**
	 * When checked, the publish date row is hidden and doUpload does not copy publishDate into the
	 * treasure.
	 */
	protected CheckBox publishNow;

	protected Button publishDateForm;

	protected Button publishTimeForm;

	protected LinearLayout publishDateTime;

	/**
	 * When checked, the expiry row is hidden. Only when it is unchecked does doUpload copy
	 * expireDate into the treasure.
	 */
	protected CheckBox expires;

	protected Button expireDateForm;

	protected Button expireTimeForm;

	protected LinearLayout expireDateTime;

	protected CheckBox agree;

	protected TextView agree2;

	protected TextView agreePromotion;

	protected Spinner promoForm;

	protected TextView promoTitle;

	protected TextView publishDateTimeTitle;

	protected Button takePictureButton;

	protected Button uploadButton;

	// Variables

	protected Date publishDate = new Date();

	/**
	 * onCreateView and fillForm default it to one day after the publish time or now. The expiry
	 * picker fragments replace it or change it in place.
	 */
	protected Date expireDate = new Date();

	/**
	 * Both formats use the device's default locale and time zone. "dd/MM/yy" gives two digits each
	 * for day, month and year. "HH:mm" is a 24-hour clock, matching the time pickers' 24-hour
	 * mode.
	 */
	protected DateFormat dateFormat = new SimpleDateFormat("dd/MM/yy");

	protected DateFormat timeFormat = new SimpleDateFormat("HH:mm");

	/**
	 * The spinner listeners update these selections and doUpload reads them. reload seeds shop and
	 * category from the treasure so the spinners can reselect the same items by id.
	 */
	protected Shop selectedShop = null;

	protected Promotion selectedPromo = null;

	protected Category selectedCategory = null;

	// Methods

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Keeps this instance across configuration changes. The dates, selections and imageChanged
		// survive while onCreateView rebuilds the widgets.
		this.setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.capture, null);

		// The default expiry is one day after publishDate. Adding to DAY_OF_YEAR rolls the month
		// and year over, so the last day of a year moves to the first day of the next.
		Calendar cal = Calendar.getInstance();
		cal.setTime(this.publishDate);
		cal.add(Calendar.DAY_OF_YEAR, 1);
		expireDate = cal.getTime();

		// A treasure exists while the widgets are set up, even though CREATE mode clears it again
		// further down.
		if (treasure == null)
		{
			treasure = new Treasure();
		}

		// Both services are built again on each view creation, using the shared static context.
		categoryService = new CategoryServiceImpl(context);
		treasureUploadService = new TreasureUploadServiceImpl(context);

		// Shop spinner

		shopTitle = (TextView) v.findViewById(R.id.captureShopTitle);
		shopTitle.setTypeface(boldTypeface);

		shopForm = (Spinner) v.findViewById(R.id.captureShop);

		// Promo spinner

		promoTitle = (TextView) v.findViewById(R.id.capturePromotionTitle);
		promoTitle.setTypeface(boldTypeface);
		// The promotion title and spinner stay hidden until fillPromoSpinner gets a non-null
		// result.
		promoTitle.setVisibility(View.GONE);

		promoForm = (Spinner) v.findViewById(R.id.capturePromo);
		promoForm.setVisibility(View.GONE);

		// Title

		titleTitle = (TextView) v.findViewById(R.id.captureTitle);
		titleTitle.setTypeface(boldTypeface);

		titleForm = (EditText) v.findViewById(R.id.captureTitleForm);
		titleForm.setTypeface(regularTypeface);

		// Description

		description1Title = (TextView) v.findViewById(R.id.captureDescription1Title);
		description1Title.setTypeface(boldTypeface);
		// The three labelled description pairs start hidden. fillPromoSpinner swaps them with the
		// single description field when the special promotion is chosen.
		description1Title.setVisibility(View.GONE);

		description1Form = (EditText) v.findViewById(R.id.captureDescription1Form);
		description1Form.setTypeface(regularTypeface);
		description1Form.setVisibility(View.GONE);

		description2Title = (TextView) v.findViewById(R.id.captureDescription2Title);
		description2Title.setTypeface(boldTypeface);
		description2Title.setVisibility(View.GONE);

		description2Form = (EditText) v.findViewById(R.id.captureDescription2Form);
		description2Form.setTypeface(regularTypeface);
		description2Form.setVisibility(View.GONE);

		description3Title = (TextView) v.findViewById(R.id.captureDescription3Title);
		description3Title.setTypeface(boldTypeface);
		description3Title.setVisibility(View.GONE);

		description3Form = (EditText) v.findViewById(R.id.captureDescription3Form);
		description3Form.setTypeface(regularTypeface);
		description3Form.setVisibility(View.GONE);

		descriptionTitle = (TextView) v.findViewById(R.id.captureDescription);
		descriptionTitle.setTypeface(boldTypeface);

		descriptionForm = (EditText) v.findViewById(R.id.captureDescriptionForm);
		descriptionForm.setTypeface(regularTypeface);

		// Category

		categoryTitle = (TextView) v.findViewById(R.id.captureCategory);
		categoryTitle.setTypeface(boldTypeface);

		categoryForm = (Spinner) v.findViewById(R.id.captureCategoryForm);

		// Image

		imageView = (ImageView) v.findViewById(R.id.captureImage);

		progressBar = (ProgressBar) v.findViewById(R.id.captureProgress);

		// Publish date

		publishNow = (CheckBox) v.findViewById(R.id.capturePublishNow);
		// Publishing now is the default, so the date row is hidden. fillForm later unchecks this
		// box if the treasure has a stored publishing date.
		publishNow.setChecked(true);
		publishNow.setTypeface(regularTypeface);

		publishDateTimeTitle = (TextView) v.findViewById(R.id.capturePublishDateTimeTitle);
		publishDateTimeTitle.setTypeface(boldTypeface);
		publishDateTimeTitle.setVisibility(View.GONE);

		publishDateTime = (LinearLayout) v.findViewById(R.id.capturePublishDateTime);
		publishDateTime.setVisibility(View.GONE);

		publishDateForm = (Button) v.findViewById(R.id.capturePublishDate);
		publishDateForm.setTypeface(regularTypeface);
		// The date and time buttons show the formatted values; tapping them opens the matching
		// picker.
		publishDateForm.setText(dateFormat.format(publishDate));

		publishTimeForm = (Button) v.findViewById(R.id.capturePublishTime);
		publishTimeForm.setTypeface(regularTypeface);
		publishTimeForm.setText(timeFormat.format(publishDate));

		// Expire date

		expires = (CheckBox) v.findViewById(R.id.captureExpires);
		expires.setChecked(true);
		expires.setTypeface(regularTypeface);

		expireDateTimeTitle = (TextView) v.findViewById(R.id.captureExpireDateTimeTitle);
		expireDateTimeTitle.setTypeface(boldTypeface);
		expireDateTimeTitle.setVisibility(View.GONE);

		expireDateTime = (LinearLayout) v.findViewById(R.id.captureExpireDateTime);
		expireDateTime.setVisibility(View.GONE);

		expireDateForm = (Button) v.findViewById(R.id.captureExpireDate);
		expireDateForm.setTypeface(regularTypeface);
		expireDateForm.setText(dateFormat.format(expireDate));

		expireTimeForm = (Button) v.findViewById(R.id.captureExpireTime);
		expireTimeForm.setTypeface(regularTypeface);
		expireTimeForm.setText(timeFormat.format(expireDate));

		// Agreement

		agree = (CheckBox) v.findViewById(R.id.captureAgree);
		agree.setTypeface(regularTypeface);

		agree2 = (TextView) v.findViewById(R.id.captureAgree2);
		agree2.setTypeface(regularTypeface);
		// The underline makes the label read as a link. Tapping it opens the service agreement
		// page through ACTION_VIEW.
		agree2.setText(Html.fromHtml(
				"<u>" + getString(R.string.captureAgree2) + "</u>"));

		agreePromotion = (TextView) v.findViewById(R.id.captureAgreePromotion);
		agreePromotion.setTypeface(regularTypeface);
		// Hidden until the special promotion is chosen in CREATE mode.
		agreePromotion.setVisibility(View.GONE);

		// Buttons

		takePictureButton = (Button) v.findViewById(R.id.captureTakePicture);
		takePictureButton.setTypeface(regularTypeface);

		uploadButton = (Button) v.findViewById(R.id.captureUpload);
		uploadButton.setTypeface(regularTypeface);

		// The button label follows action, so the same screen serves copy, modify and create.
		if (action == COPY)
		{
			uploadButton.setText(getString(R.string.createCopy));
		}
		else if (action == MODIFY)
		{
			uploadButton.setText(getString(R.string.createModify));
		}
		else
		{
			uploadButton.setText(getString(R.string.createCreate));
		}

		progressBar.setVisibility(View.GONE);

		// Every input starts disabled. enableAll is reached in this class only through the
		// executors' onPostExecute, so the form becomes usable once a query finishes.
		disableAll();
		prepareListeners();

		// In CREATE mode the treasure is dropped here, so reload is skipped and the widgets keep
		// the defaults set above.
		if (action == CREATE)
		{
			treasure = null;
		}

		// For COPY and MODIFY, reload loads the host's treasure into the form and starts the shop
		// query.
		if (treasure != null)
		{
			reload();
		}

		return v;
	}

	// Fragment visibility

	private boolean isFragmentVisible()
	{
		// Compares the showing tab's tag with TAG, ignoring case. A null activity, tab or tag
		// gives false, which stops the executors from showing progress while another tab is on
		// screen.
		boolean output = false;
		if (mainActivity != null)
		{
			Fragment currentFragment = mainActivity.getShowingTab();
			if (currentFragment != null)
			{
				String fragmentName = currentFragment.getTag();
				output = TAG.equalsIgnoreCase(fragmentName);
			}
		}
		return output;
	}

	// Reload images

	public void reload()
	{
		// Makes sure a treasure exists before its fields are read below.
		if (treasure == null)
		{
			treasure = new Treasure();
		}

		// Shop and category are taken from the treasure only when present, so a selection made
		// earlier survives when the treasure lacks one.
		if (treasure.getShop() != null)
		{
			selectedShop = treasure.getShop();
		}

		if (treasure.getCategory() != null)
		{
			selectedCategory = treasure.getCategory();
		}

		// Reload image

		if (treasure.getIconURL() != null)
		{
			// The icon URL is trimmed before loading. The image loader fills imageView using the
			// treasure list display options.
			DisplayImageOptions imageOptions = UILManager
					.getTreasureListDIO();
			UILManager
					.getUILInstance(context)
					.displayImage(
							treasure.getIconURL().trim(),
							imageView,
							imageOptions);
			imageView.setVisibility(View.VISIBLE);
			// Once a picture is shown, the button offers to change it rather than take one.
			this.takePictureButton.setText(this.getString(R.string.captureChangePicture));
		}
		else
		{
			// With no icon the view is emptied, so doUpload sees no bitmap unless a new picture is
			// taken.
			imageView.setImageBitmap(null);
		}

		// Reload form

		fillForm();
		// fillForm and fillCategorySpinner run on the calling thread. The shop list arrives later
		// through the executor, which fills the shop spinner and re-enables the form.
		fillCategorySpinner();

		SearchOwnedShopsOp ownedShopsOperation = new SearchOwnedShopsOp(
				context);
		ownedShopsOperation.setInput("1");

		// ShopQueryOpExecutor.onPostExecute picks the entry that matches selectedShop by id, or
		// the first entry if none matches.
		ShopQueryOpExecutor shopLoadExecutor = new ShopQueryOpExecutor(
				progressDialog);
		shopLoadExecutor.execute(ownedShopsOperation);
	}

	/**
	 * Resets every text and date widget from the treasure. It runs on reload and after a
	 * successful upload. It always unchecks the agreement box, so each upload needs a fresh tick.
	 */
	private void fillForm()
	{
		// Fill text fields

		if (treasure.getShortTitle() != null)
		{
			titleForm.setText(treasure.getShortTitle());
		}
		else
		{
			titleForm.setText("");
		}

		if (treasure.getShortDescription() != null)
		{
			descriptionForm.setText(treasure.getShortDescription());
		}
		else
		{
			descriptionForm.setText("");
		}

		// A stored publishing date is copied into a new Date, so picker edits change this copy and
		// not the treasure's own object. The date row becomes visible and publishNow is unchecked.
		if (treasure.getPublishingDate() != null)
		{
			// Publish date

			publishDate = new Date(treasure.getPublishingDate().getTime());
			publishDateForm.setText(dateFormat.format(treasure
					.getPublishingDate()));

			// Publish time

			publishTimeForm.setText(timeFormat.format(treasure
					.getPublishingDate()));

			publishDateTime.setVisibility(View.VISIBLE);
			publishNow.setChecked(false);
		}
		else
		{
			// With no stored date, the form shows the current time and goes back to publishing
			// now.
			publishDate = new Date();
			publishDateForm.setText(dateFormat.format(publishDate));
			publishTimeForm.setText(timeFormat.format(publishDate));
			publishDateTime.setVisibility(View.GONE);
			publishNow.setChecked(true);
		}

		if (treasure.getExpirationDate() != null)
		{
			// Expire date

			expireDate = new Date(treasure.getExpirationDate().getTime());
			expireDateForm.setText(dateFormat.format(treasure
					.getExpirationDate()));

			// Expire time

			expireTimeForm.setText(timeFormat.format(treasure
					.getExpirationDate()));

			expireDateTime.setVisibility(View.VISIBLE);
			expires.setChecked(false);
		}
		else
		{
			// With no stored expiry, the default is now plus one day, matching the default in
			// onCreateView.
			Calendar cal = Calendar.getInstance();
			cal.setTime(new Date());
			cal.add(Calendar.DAY_OF_YEAR, 1);
			expireDate = cal.getTime();
			expireDateForm.setText(dateFormat.format(expireDate));
			expireTimeForm.setText(timeFormat.format(expireDate));
			expireDateTime.setVisibility(View.GONE);
			expires.setChecked(true);
		}

		progressBar.setVisibility(View.GONE);

		agree.setChecked(false);
	}

	/**
	 * Attaches click handlers to the controls. Each handler is skipped if its view is null.
	 */
	private void prepareListeners()
	{
		if (takePictureButton != null)
		{
			takePictureButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					// Needs pictureLoaderActivity to be set by the host. The picture comes back
					// through onActivityResult.
					pictureLoaderActivity.startPictureActivity();
				}
			});
		}

		if (uploadButton != null)
		{
			uploadButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					upload();
				}
			});
		}

		if (publishNow != null)
		{
			publishNow.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					// The checkbox state drives both the row and its title: checked hides them,
					// unchecked shows them.
					if (publishNow.isChecked())
					{
						publishDateTime.setVisibility(View.GONE);
						publishDateTimeTitle.setVisibility(View.GONE);
					}
					else
					{
						publishDateTime.setVisibility(View.VISIBLE);
						publishDateTimeTitle.setVisibility(View.VISIBLE);
					}
				}
			});
		}

		if (expires != null)
		{
			expires.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					// Same toggle as publishNow, applied to the expiry row and title.
					if (expires.isChecked())
					{
						expireDateTime.setVisibility(View.GONE);
						expireDateTimeTitle.setVisibility(View.GONE);
					}
					else
					{
						expireDateTime.setVisibility(View.VISIBLE);
						expireDateTimeTitle.setVisibility(View.VISIBLE);
					}
				}
			});
		}

		if (publishDateForm != null)
		{
			publishDateForm.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					// Pickers are shown with the child fragment manager so that getParentFragment
					// inside the picker returns this form. All four pickers use the tag
					// "DatePicker".
					DialogFragment publishFragment = new PublishDatePickerFragment();
					publishFragment.show(getChildFragmentManager(), "DatePicker");
				}
			});
		}

		if (publishTimeForm != null)
		{
			publishTimeForm.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					DialogFragment publishFragment = new PublishTimePickerFragment();
					publishFragment.show(getChildFragmentManager(), "DatePicker");
				}
			});
		}

		if (expireDateForm != null)
		{
			expireDateForm.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					DialogFragment expireFragment = new ExpireDatePickerFragment();
					expireFragment.show(getChildFragmentManager(), "DatePicker");
				}
			});
		}

		if (expireTimeForm != null)
		{
			expireTimeForm.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					DialogFragment expireFragment = new ExpireTimePickerFragment();
					expireFragment.show(getChildFragmentManager(), "DatePicker");
				}
			});
		}

		if (agree2 != null)
		{
			agree2.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Opens the service agreement page in whatever app handles ACTION_VIEW for
					// that address.
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse("http://www.app-vendor.example/service_agreement.html"));
					startActivity(i);

				}
			});
		}

		if (agreePromotion != null)
		{
			agreePromotion.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					agreePromotion();
				}
			});
		}
	}

	/**
	 * Opens the promotion partner's page through ACTION_VIEW. The agreePromotion label's click
	 * handler calls it.
	 */
	private void agreePromotion()
	{
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse("http://www.promo-partner.example"));
		startActivity(i);
	}

	/**
	 * Turns off every input while data loads or an upload runs. agreePromotion is the only control
	 * checked for null first.
	 */
	public void disableAll()
	{
		shopForm.setEnabled(false);
		promoForm.setEnabled(false);
		categoryForm.setEnabled(false);
		titleForm.setEnabled(false);
		descriptionForm.setEnabled(false);
		takePictureButton.setEnabled(false);
		uploadButton.setEnabled(false);
		imageView.setEnabled(false);
		publishNow.setEnabled(false);
		publishDateForm.setEnabled(false);
		publishTimeForm.setEnabled(false);
		expires.setEnabled(false);
		expireDateForm.setEnabled(false);
		expireTimeForm.setEnabled(false);
		progressBar.setEnabled(false);
		agree.setEnabled(false);
		agree2.setEnabled(false);

		if (agreePromotion != null)
		{
			agreePromotion.setEnabled(false);
		}
	}

	/**
	 * Mirror of disableAll, called by each executor when it finishes.
	 */
	public void enableAll()
	{
		shopForm.setEnabled(true);
		promoForm.setEnabled(true);
		categoryForm.setEnabled(true);
		titleForm.setEnabled(true);
		descriptionForm.setEnabled(true);
		takePictureButton.setEnabled(true);
		uploadButton.setEnabled(true);
		imageView.setEnabled(true);
		publishNow.setEnabled(true);
		publishDateForm.setEnabled(true);
		publishTimeForm.setEnabled(true);
		expires.setEnabled(true);
		expireDateForm.setEnabled(true);
		expireTimeForm.setEnabled(true);
		progressBar.setEnabled(true);
		agree.setEnabled(true);
		agree2.setEnabled(true);

		if (agreePromotion != null)
		{
			agreePromotion.setEnabled(true);
		}
	}

	/**
	 * Loads the returned picture into imageView. A camera result carries a bitmap in the "data"
	 * extra. Otherwise the intent's URI is opened through the content resolver and decoded.
	 */
	private void processImage(Intent data)
	{
		if (data != null)
		{
			try
			{
				// The view is hidden first and shown again only once a bitmap is set, so a failed
				// load leaves it hidden.
				imageView.setVisibility(View.GONE);

				// The previous bitmap is let go, not recycled: it may be the image loader's cached
				// one. If loading fails, the view holds no picture to upload.
				if (imageView.getDrawable() != null)
				{
					if (((BitmapDrawable) imageView.getDrawable()).getBitmap() != null)
					{
						imageView.setImageBitmap(null);
					}
				}

				Bitmap bitmap;

				if (data.getExtras() != null)
				{
					// The extras path assumes a "data" bitmap. If that entry is missing, bitmap is
					// null and nothing is shown.
					bitmap = (Bitmap) data.getExtras().get("data");
				}
				else
				{
					// decodeStream returns null for data it cannot decode. In that case the view
					// stays hidden and no toast appears.
					Uri targetUri = data.getData();
					InputStream in = context.getContentResolver().openInputStream(targetUri);
					bitmap = BitmapFactory.decodeStream(in);
					in.close();
				}

				if (bitmap != null)
				{
					try
					{
						// If cropping throws, the assignment does not happen and bitmap keeps the
						// uncropped picture, which is still displayed.
						bitmap = ImageUtils.cropBitmap(bitmap);
					}
					catch (Exception e)
					{
						Log.e("TreasureUploadOpExecutor.processImage",
								"Error crop: " + e.getMessage());
					}

					// If cropBitmap returns null, the view stays empty and hidden.
					if (bitmap != null)
					{
						imageView.setImageBitmap(bitmap);
						imageView.setVisibility(View.VISIBLE);
						this.takePictureButton.setText(this.getString(R.string.captureChangePicture));
					}
				}
			}
			catch (Exception e)
			{
				// Any failure while opening, reading or casting shows a short parse-error toast,
				// and the view stays hidden.
				RichToast
						.showToast(
								context,
								context.getString(R.string.captureParseError),
								context.getResources().getDrawable(
										R.drawable.crossw),
								Toast.LENGTH_SHORT)
						.show();
			}
		}
		else
		{
			// A result with no intent data shows the no-picture toast.
			RichToast
					.showToast(
							context,
							context.getString(R.string.captureNoPicDialogText),
							context.getResources().getDrawable(
									R.drawable.crossw),
							Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Goes through the protected doUpload, so a subclass can replace the upload step.
	 */
	private void upload()
	{
		doUpload();
	}

	protected void doUpload()
	{
		// The title is copied before any check, so the treasure holds it even if an error stops
		// the upload.
		treasure.setShortTitle(titleForm.getText().toString());

		// Only in CREATE mode, with the promotion whose id matches
		// Parameters.SUMAEINTEGRA_PROMOTION_ID, is the description built from the three labelled
		// fields. For example, titles A, B, C with inputs x, y, z give "A x", "B y" and "C z"
		// joined by a blank line (\r\n\r\n).
		if (MainTreasureCreateFragment.action == MainTreasureCreateFragment.CREATE
				&& selectedPromo != null
				&& Parameters.SUMAEINTEGRA_PROMOTION_ID.equalsIgnoreCase(selectedPromo.getId()))
		{
			String shortDescription = null;

			// If any of the three fields returns null text, the description is stored as null.
			if (description1Form.getText() != null
					&& description2Form.getText() != null
					&& description3Form.getText() != null)
			{
				shortDescription = description1Title.getText() + " "
						+ description1Form.getText();
				shortDescription += "\r\n\r\n"
						+ description2Title.getText() + " "
						+ description2Form.getText();
				shortDescription += "\r\n\r\n"
						+ description3Title.getText() + " "
						+ description3Form.getText();
			}

			treasure.setShortDescription(shortDescription);
		}
		else
		{
			treasure.setShortDescription(descriptionForm.getText().toString());
		}

		// The category may still be null if the category spinner never reported a selection.
		treasure.setCategory(selectedCategory);

		// Without a shop, the error dialog opens and nothing below is copied into the treasure.
		if (selectedShop == null)
		{
			// Message1Dialog reads its title and message from static fields, so both are set just
			// before the activity starts.
			Message1Dialog.title = this.getString(R.string.error);
			Message1Dialog.message = context.getString(R.string.captureErrorShop);
			Intent intent = new Intent(context, Message1Dialog.class);
			startActivity(intent);
		}
		else
		{
			treasure.setShop(selectedShop);
			// The treasure's location is taken from the chosen shop, not entered in the form.
			treasure.setLatitude(selectedShop.getLatitude());
			treasure.setLongitude(selectedShop.getLongitude());

			// A promotion whose id is "0" is not attached. In that case the treasure's promotion
			// is left untouched.
			if(selectedPromo != null && !"0".equalsIgnoreCase(selectedPromo.getId()))
			{
				treasure.setPromo(selectedPromo);
			}

			// The dates are copied only when their checkboxes are unchecked. Otherwise the
			// treasure's own fields are left as they are.
			if (!publishNow.isChecked())
			{
				treasure.setPublishingDate(publishDate);
			}

			if (!expires.isChecked())
			{
				treasure.setExpirationDate(expireDate);
			}

			// Check errors

			List<String> errors = treasureUploadService.checkTreasure(treasure);

			// The image and agreement errors are added after the service's own list. Only the
			// first error is shown, so service errors are reported before these two.
			if (((BitmapDrawable) imageView.getDrawable()).getBitmap() == null)
			{
				errors.add(this.getString(R.string.captureErrorImage));
			}

			if (!agree.isChecked())
			{
				errors.add(this.getString(R.string.errorAgreement));
			}

			// Either one error dialog opens or the upload starts, never both.
			if (errors != null && errors.size() > 0)
			{
				// Display only first error

				Iterator<String> itErrors = errors.iterator();

				if (itErrors.hasNext())
				{
					Message1Dialog.title = this.getString(R.string.error);
					Message1Dialog.message = itErrors.next();
					Intent intent = new Intent(context, Message1Dialog.class);
					startActivity(intent);
				}
			}
			else
			{
				UploadInput treasureUpload = new UploadInput();
				treasureUpload.setTreasure(treasure);

				// The bitmap is sent only after a new picture arrived. A loaded icon is not
				// uploaded again.
				if (imageChanged)
				{
					treasureUpload
							.setTreasureImage(((BitmapDrawable) imageView.getDrawable())
									.getBitmap());
				}

				Operation<UploadInput, Boolean> treasureOperation = null;

				// COPY and MODIFY pick their own operations. Every other action value falls back
				// to the create operation.
				if (action == COPY)
				{
					treasureOperation = new TreasureCopyOp(context);
				}
				else if (action == MODIFY)
				{
					treasureOperation = new TreasureModifyOp(context);
				}
				else
				{
					treasureOperation = new TreasureUploadOp(context);
				}

				if (treasureOperation != null)
				{
					treasureOperation.setInput(treasureUpload);

					// The executor disables the form, runs the operation off the UI thread and
					// reports success or failure in a dialog.
					TreasureUploadOpExecutor treasureUploadExecutor = new TreasureUploadOpExecutor(
							progressDialog);
					treasureUploadExecutor.execute(treasureOperation);
				}
			}
		}
	}

	/**
	 * Binds the shop array to shopForm; a null array leaves the spinner as it was. Each selection
	 * clears selectedPromo and starts a promotion query for that shop, and its result refills the
	 * promotion spinner.
	 */
	private void fillShopSpinner(Shop[] shopArray, int itemSelected)
	{
		if (shopArray != null)
		{
			ArrayAdapter<Shop> adapter = new ArrayAdapter<Shop>(context,
					android.R.layout.simple_spinner_item, shopArray);

			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			shopForm.setAdapter(adapter);
			shopForm.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
			{
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id)
				{
					selectedShop = (Shop) parent.getItemAtPosition(position);
					selectedPromo = null;

					// Load promotions

					QueryShopPromotionsOp queryShopPromotionsOperation = new QueryShopPromotionsOp(
							context);
					queryShopPromotionsOperation.setInput(selectedShop);

					PromoQueryOpExecutor promoLoadExecutor = new PromoQueryOpExecutor(
							progressDialog);
					promoLoadExecutor.execute(queryShopPromotionsOperation);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent)
				{
					selectedPromo = null;
				}

			});

			// The listener is attached before the selection is set, so the preselected shop is
			// reported to it and its promotions load.
			shopForm.setSelection(itemSelected);
		}
	}

	/**
	 * Shows and fills the promotion spinner. In CREATE mode, choosing the special promotion
	 * switches to the three labelled description fields and shows its agreement link. Any other
	 * promotion restores the single description field. In COPY and MODIFY mode the layout is left
	 * unchanged.
	 */
	private void fillPromoSpinner(Promotion[] promoArray, int itemSelected)
	{
		if (promoArray != null)
		{
			promoTitle.setVisibility(View.VISIBLE);
			promoForm.setVisibility(View.VISIBLE);

			ArrayAdapter<Promotion> adapter = new ArrayAdapter<Promotion>(
					context, android.R.layout.simple_spinner_item, promoArray);

			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			promoForm.setAdapter(adapter);
			promoForm.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
			{
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id)
				{
					selectedPromo = (Promotion) parent
							.getItemAtPosition(position);

					if (action == CREATE)
					{
						if (Parameters.SUMAEINTEGRA_PROMOTION_ID.equalsIgnoreCase(selectedPromo.getId()))
						{
							// The link text is the agreement string followed by the promotion's
							// name, underlined to read as a link.
							agreePromotion.setVisibility(View.VISIBLE);

							agreePromotion.setText(Html.fromHtml(
									"<u>"
											+ getString(R.string.captureAgreePromotion)
											+ " "
											+ selectedPromo.getName() + "</u>"));

							description1Title.setVisibility(View.VISIBLE);
							description1Form.setVisibility(View.VISIBLE);

							description2Title.setVisibility(View.VISIBLE);
							description2Form.setVisibility(View.VISIBLE);

							description3Title.setVisibility(View.VISIBLE);
							description3Form.setVisibility(View.VISIBLE);

							descriptionTitle.setVisibility(View.GONE);
							descriptionForm.setVisibility(View.GONE);
						}
						else
						{
							agreePromotion.setVisibility(View.GONE);

							description1Title.setVisibility(View.GONE);
							description1Form.setVisibility(View.GONE);

							description2Title.setVisibility(View.GONE);
							description2Form.setVisibility(View.GONE);

							description3Title.setVisibility(View.GONE);
							description3Form.setVisibility(View.GONE);

							descriptionTitle.setVisibility(View.VISIBLE);
							descriptionForm.setVisibility(View.VISIBLE);
						}
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent)
				{
				}

			});

			// itemSelected comes from PromoQueryOpExecutor, which matches the previous
			// selectedPromo by id.
			promoForm.setSelection(itemSelected);
		}
	}

	/**
	 * Loads categories from the category service on the calling thread, then reselects
	 * selectedCategory by case-insensitive id. A ServiceException leaves the spinner as it was.
	 */
	private void fillCategorySpinner()
	{
		try
		{
			List<Category> categoryList = categoryService.retrieveCategories();
			Category[] categories = categoryList
					.toArray(new Category[categoryList.size()]);

			if (categories != null)
			{
				ArrayAdapter<Category> adapter = new ArrayAdapter<Category>(
						context, android.R.layout.simple_spinner_item,
						categories);

				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				categoryForm.setAdapter(adapter);
				categoryForm.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
				{
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id)
					{
						selectedCategory = (Category) parent.getItemAtPosition(position);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent)
					{
					}

				});
			}

			// With no matching id, the spinner stays on its first entry.
			if (selectedCategory != null)
			{
				for (int i = 0; i < categories.length; i++)
				{
					if (categories[i].getId().equalsIgnoreCase(
							selectedCategory.getId()))
					{
						categoryForm.setSelection(i);
						break;
					}
				}
			}

		}
		catch (ServiceException e)
		{
		}
	}

	/**
	 * Retrieve image from camera.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only a successful result with CAMERA_REQUEST is handled. imageChanged is set before
		// decoding, so it stays true even if processImage shows no picture.
		if (resultCode == Activity.RESULT_OK)
		{
			if (requestCode == CAMERA_REQUEST)
			{
				imageChanged = true;
				processImage(data);
			}
		}
	}

	// *******************************************************************
	// Inner classes for date and time pickers
	// *******************************************************************

	public static class PublishDatePickerFragment extends DialogFragment implements
			DatePickerDialog.OnDateSetListener
	{
		/**
		 * Opens on the current publishDate. getParentFragment returns the form because the form
		 * shows this dialog through its child fragment manager.
		 */
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState)
		{
			MainTreasureCreateFragment form = (MainTreasureCreateFragment) getParentFragment();
			// Use the selected publish date as the default date in the picker
			Calendar cal = Calendar.getInstance();
			cal.setTime(form.publishDate);
			int year = cal.get(Calendar.YEAR);
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);

			// Create a new instance of DatePickerDialog and return it
			return new DatePickerDialog(getActivity(), this, year, month, day);
		}

		/**
		 * Only year, month and day change. The calendar starts from publishDate, so the chosen
		 * time of day is kept. The month is zero-based in both DatePicker and Calendar, so it
		 * passes through unchanged.
		 */
		@Override
		public void onDateSet(DatePicker view, int year, int month, int day)
		{
			MainTreasureCreateFragment form = (MainTreasureCreateFragment) getParentFragment();
			Calendar cal = Calendar.getInstance();
			cal.setTime(form.publishDate);
			cal.set(year, month, day);
			form.publishDate = cal.getTime();

			form.publishDateForm.setText(form.dateFormat.format(form.publishDate));
		}
	}

	public static class PublishTimePickerFragment extends DialogFragment implements
			TimePickerDialog.OnTimeSetListener
	{
		/**
		 * Opens on publishDate's hour and minute in 24-hour mode, matching timeFormat.
		 */
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState)
		{
			MainTreasureCreateFragment form = (MainTreasureCreateFragment) getParentFragment();
			// Use the selected publish time as the default time in the picker
			Calendar cal = Calendar.getInstance();
			cal.setTime(form.publishDate);
			int hour = cal.get(Calendar.HOUR_OF_DAY);
			int minute = cal.get(Calendar.MINUTE);

			// Create a new instance of TimePickerDialog and return it
			return new TimePickerDialog(getActivity(), this, hour, minute,
					true);
		}

		/**
		 * Hours and minutes are set on the existing Date in place. The date and seconds stay as
		 * they were.
		 */
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute)
		{
			MainTreasureCreateFragment form = (MainTreasureCreateFragment) getParentFragment();
			form.publishDate.setHours(hourOfDay);
			form.publishDate.setMinutes(minute);

			form.publishTimeForm.setText(form.timeFormat.format(form.publishDate));
		}
	}

	public static class ExpireDatePickerFragment extends DialogFragment implements
			DatePickerDialog.OnDateSetListener
	{
		/**
		 * Same as the publish date picker, but works on expireDate.
		 */
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState)
		{
			MainTreasureCreateFragment form = (MainTreasureCreateFragment) getParentFragment();
			// Use the selected expire date as the default date in the picker
			Calendar cal = Calendar.getInstance();
			cal.setTime(form.expireDate);
			int year = cal.get(Calendar.YEAR);
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);

			// Create a new instance of DatePickerDialog and return it
			return new DatePickerDialog(getActivity(), this, year, month, day);
		}

		/**
		 * Keeps expireDate's time of day and replaces only its calendar date.
		 */
		@Override
		public void onDateSet(DatePicker view, int year, int month, int day)
		{
			MainTreasureCreateFragment form = (MainTreasureCreateFragment) getParentFragment();
			Calendar cal = Calendar.getInstance();
			cal.setTime(form.expireDate);
			cal.set(year, month, day);
			form.expireDate = cal.getTime();

			form.expireDateForm.setText(form.dateFormat.format(form.expireDate));
		}
	}

	public static class ExpireTimePickerFragment extends DialogFragment implements
			TimePickerDialog.OnTimeSetListener
	{
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState)
		{
			MainTreasureCreateFragment form = (MainTreasureCreateFragment) getParentFragment();
			// Use the selected expire time as the default time in the picker
			Calendar cal = Calendar.getInstance();
			cal.setTime(form.expireDate);
			int hour = cal.get(Calendar.HOUR_OF_DAY);
			int minute = cal.get(Calendar.MINUTE);

			// Create a new instance of TimePickerDialog and return it
			return new TimePickerDialog(getActivity(), this, hour, minute,
					true);
		}

		/**
		 * Changes expireDate's hour and minute in place and refreshes the time button.
		 */
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute)
		{
			MainTreasureCreateFragment form = (MainTreasureCreateFragment) getParentFragment();
			form.expireDate.setHours(hourOfDay);
			form.expireDate.setMinutes(minute);

			form.expireTimeForm.setText(form.timeFormat.format(form.expireDate));
		}
	}

	// *******************************************************************
	// Inner asynchronous operation calls
	// *******************************************************************

	public class ShopQueryOpExecutor extends
			AsyncTask<Operation<String, List<Shop>>, String, List<Shop>>
	{
		/**
		 * Shown during the query. Because the executor is an inner, non-static class, it also
		 * reaches the fragment's fields and methods.
		 */
		private final CCProgressDialog progressDialog;

		public ShopQueryOpExecutor(CCProgressDialog progressDialog)
		{
			this.progressDialog = progressDialog;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

			// Progress is shown only while this tab is visible.
			if (isFragmentVisible())
			{
				if (this.progressDialog != null)
				{
					progressDialog.show();
				}

				if (abSherlock != null)
				{
					abSherlock.setProgressBarIndeterminateVisibility(true);
				}
			}
		}

		/**
		 * Runs only the first operation passed. Any exception is logged and turns into a null
		 * result.
		 */
		@Override
		protected List<Shop> doInBackground(
				Operation<String, List<Shop>>... backends)
		{
			List<Shop> output = null;

			if (backends[0] != null)
			{
				Operation<String, List<Shop>> backend = backends[0];

				if (backend != null)
				{
					try
					{
						output = backend.execute();
					}
					catch (Exception e)
					{
						Log.e("ShopQueryOpExecutor.doInBackground", "Error "
								+ e.getMessage());
					}
				}
			}

			return output;
		}

		@Override
		protected void onPostExecute(List<Shop> result)
		{
			if (isFragmentVisible())
			{
				if (this.progressDialog != null)
				{
					progressDialog.dismiss();
				}

				if (abSherlock != null)
				{
					abSherlock.setProgressBarIndeterminateVisibility(false);
				}
			}

			// A null result skips filling the spinner, but the form is still enabled below.
			if (result != null)
			{
				Shop[] shopArray = result.toArray(new Shop[result
						.size()]);

				// Index of the shop to preselect. If selectedShop's id matches the third entry,
				// selected becomes 2. With no match or no selection, the first shop is used.
				int selected = 0;

				if (selectedShop != null)
				{
					for (int i = 0; i < shopArray.length; i++)
					{
						if (shopArray[i].getId().equalsIgnoreCase(
								selectedShop.getId()))
						{
							selected = i;
							break;
						}
					}
				}

				fillShopSpinner(shopArray, selected);
			}

			// Re-enabling here, whatever the result, is what first makes the form usable after
			// reload.
			enableAll();
		}
	}

	public class PromoQueryOpExecutor extends
			AsyncTask<Operation<Shop, List<Promotion>>, Shop, List<Promotion>>
	{
		private final CCProgressDialog progressDialog;

		public PromoQueryOpExecutor(CCProgressDialog progressDialog)
		{
			this.progressDialog = progressDialog;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

			// Only the spinner is hidden while promotions load. promoTitle keeps its current
			// visibility.
			promoForm.setVisibility(View.GONE);

			if (isFragmentVisible())
			{
				if (this.progressDialog != null)
				{
					progressDialog.show();
				}

				if (abSherlock != null)
				{
					abSherlock.setProgressBarIndeterminateVisibility(true);
				}
			}
		}

		@Override
		protected List<Promotion> doInBackground(
				Operation<Shop, List<Promotion>>... backends)
		{
			List<Promotion> output = null;

			if (backends[0] != null)
			{
				Operation<Shop, List<Promotion>> backend = backends[0];

				if (backend != null)
				{
					try
					{
						// Runs the promotion query for the shop given to the operation. Errors are
						// logged and give a null result.
						output = backend.execute();
					}
					catch (Exception e)
					{
						Log.e("ShopQueryOpExecutor.doInBackground", "Error "
								+ e.getMessage());
					}
				}
			}

			return output;
		}

		@Override
		protected void onPostExecute(List<Promotion> result)
		{
			if (isFragmentVisible())
			{
				if (this.progressDialog != null)
				{
					progressDialog.dismiss();
				}

				if (abSherlock != null)
				{
					abSherlock.setProgressBarIndeterminateVisibility(false);
				}
			}

			if (result != null)
			{
				Promotion[] promoArray = result
						.toArray(new Promotion[result.size()]);

				int selected = 0;

				// The shop listener clears selectedPromo before starting this query, so on that
				// path the first promotion is selected.
				if (selectedPromo != null)
				{
					for (int i = 0; i < promoArray.length; i++)
					{
						if (promoArray[i].getId().equalsIgnoreCase(
								selectedPromo.getId()))
						{
							selected = i;
							break;
						}
					}
				}

				fillPromoSpinner(promoArray, selected);
			}

			// The form is enabled again whether or not promotions came back.
			enableAll();
		}
	}

	public class TreasureUploadOpExecutor extends
			AsyncTask<Operation<UploadInput, Boolean>, Integer, Boolean>
	{
		private final CCProgressDialog progressDialog;

		public TreasureUploadOpExecutor(CCProgressDialog progressDialog)
		{
			this.progressDialog = progressDialog;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

			// Disabling every input keeps the upload button from being tapped again while the
			// operation runs.
			disableAll();

			if (isFragmentVisible())
			{
				if (this.progressDialog != null)
				{
					progressDialog.show();
				}

				if (abSherlock != null)
				{
					abSherlock.setProgressBarIndeterminateVisibility(true);
				}
			}
		}

		@Override
		protected Boolean doInBackground(
				Operation<UploadInput, Boolean>... backends)
		{
			Boolean output = null;
			if (backends[0] != null)
			{
				Operation<UploadInput, Boolean> backend = backends[0];
				if (backend != null)
				{
					try
					{
						output = backend.execute();
					}
					catch (Exception e)
					{
						Log.e("TreasureUploadOpExecutor.doInBackground",
								"Error " + e.getMessage());
					}
				}
			}

			return output;
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			// Inputs come back before the result dialog, so the user can retry after an error.
			enableAll();

			if (isFragmentVisible())
			{
				if (this.progressDialog != null)
				{
					progressDialog.dismiss();
				}

				if (abSherlock != null)
				{
					abSherlock.setProgressBarIndeterminateVisibility(false);
				}
			}

			if (result != null)
			{
				// On success the form is reset from the treasure, which unchecks the agreement,
				// and a success dialog opens.
				if (result.booleanValue())
				{
					fillForm();
					Message1Dialog.title = getString(R.string.success);
					Message1Dialog.message = getString(R.string.captureUploadingSuccess);
					Intent intent = new Intent(context, Message1Dialog.class);
					startActivity(intent);
				}
				else
				{
					Message1Dialog.title = getString(R.string.error);
					Message1Dialog.message = getString(R.string.captureUploadingError);
					Intent intent = new Intent(context, Message1Dialog.class);
					startActivity(intent);
				}
			}
			else
			{
				// A null result, from an exception or an operation that returned null, shows the
				// same error as false.
				Message1Dialog.title = getString(R.string.error);
				Message1Dialog.message = getString(R.string.captureUploadingError);
				Intent intent = new Intent(context, Message1Dialog.class);
				startActivity(intent);
			}
		}
	}
}
