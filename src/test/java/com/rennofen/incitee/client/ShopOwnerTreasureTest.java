/*
 * Robolectric tests that walk a shop owner through creating a treasure on the create tab, hitting
 * form errors, and copying, modifying and cancelling a treasure from its detail screen, then check
 * the treasure list tab. Every test begins by resetting the static action and treasure of
 * MainTreasureCreateFragment, which survive between tests in one process, and then launches
 * MainActivity. Outcomes are read from the Message1Dialog activity that the form starts
 * (shownMessage) and from the list fragment's adapter (listed, waitForListed). Views are driven by
 * clicks, and the main looper is advanced a few frames at a time so that dialogs, layouts and
 * posted callbacks settle before assertions.
 */
package com.rennofen.incitee.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.rennofen.incitee.client.fragments.MainTreasureCreateFragment;
import com.rennofen.tastyclient.test.model.Treasure;


/** A shop owner creates, copies, modifies and cancels treasures (issue 8). */
public class ShopOwnerTreasureTest extends AppTestBase {

	/**
	 * Fragment tags of the create and list tabs. selectTab uses them to pick a tab, and
	 * findFragmentByTag uses them to reach the fragment's view or adapter.
	 */
	private static final String CREATE = "MainTreasureCreateFragment";
	private static final String LIST = "MainTreasureListFragment";

	@Test
	public void createsTreasureWithPictureThatAppearsNearItsShop() throws Exception {
		MainActivity main = logIn();
		View form = openCreateTab(main);
		// The seed owner has two shops and fifteen categories. Of the three promotion entries,
		// index 0 is rejected with captureErrorPromo, as uploadShowsTheFirstErrorOfTheForm shows.
		assertEquals(2, ((Spinner) form.findViewById(R.id.captureShop)).getCount());
		assertEquals(15, ((Spinner) form.findViewById(R.id.captureCategoryForm)).getCount());
		assertEquals(3, ((Spinner) form.findViewById(R.id.capturePromo)).getCount());

		fill(form, "Tarta de queso", "Porción gratis con el café", 1);
		takePicture(main, form);
		// Without the agreement ticked, upload stops with errorAgreement.
		form.findViewById(R.id.captureAgree).performClick();
		form.findViewById(R.id.captureUpload).performClick();
		assertEquals(main.getString(R.string.captureUploadingSuccess), shownMessage(main));

		selectTab(main, LIST);
		Treasure created = waitForListed(main, "Tarta de queso").get(0);
		// The new treasure belongs to shop 1 and carries that shop's seed latitude.
		assertEquals("1", created.getShop().getId());
		assertEquals(40.4169, created.getLatitude(), 1e-9);
		assertTrue(created.getIconURL().contains("/media/treasures/"));
		// captureExpires was never clicked, so no expiration date is stored.
		assertNull(created.getExpirationDate());
	}

	@Test
	public void uploadShowsTheFirstErrorOfTheForm() throws Exception {
		MainActivity main = logIn();
		View form = openCreateTab(main);
		// Each click fixes one more field, so the messages show the order in which the form is
		// checked: title, promotion, image, agreement, then expiry before now.
		form.findViewById(R.id.captureUpload).performClick();
		assertEquals(main.getString(R.string.captureErrorTitle), shownMessage(main));

		fill(form, "Tarta de queso", "Porción gratis", 0);
		form.findViewById(R.id.captureUpload).performClick();
		assertEquals(main.getString(R.string.captureErrorPromo), shownMessage(main));

		fill(form, "Tarta de queso", "Porción gratis", 1);
		form.findViewById(R.id.captureUpload).performClick();
		assertEquals(main.getString(R.string.captureErrorImage), shownMessage(main));

		takePicture(main, form);
		form.findViewById(R.id.captureUpload).performClick();
		assertEquals(main.getString(R.string.errorAgreement), shownMessage(main));

		form.findViewById(R.id.captureAgree).performClick();
		// Clicking captureExpires makes the expiry date pickable, and the date is then set to
		// yesterday.
		form.findViewById(R.id.captureExpires).performClick();
		pickDate(form, R.id.captureExpireDate, -1);
		form.findViewById(R.id.captureUpload).performClick();
		assertEquals(main.getString(R.string.captureErrorExpirationBeforeNow), shownMessage(main));
	}

	@Test
	public void aPictureThatCannotBeReadLeavesNoneToUpload() throws Exception {
		MainActivity main = logIn();
		View form = openCreateTab(main);
		fill(form, "Tarta de queso", "Porción gratis", 1);
		takePicture(main, form);
		// A second chooser answer points at a file that was never written. The earlier good
		// picture is dropped rather than kept, so upload reports captureErrorImage.
		form.findViewById(R.id.captureTakePicture).performClick();
		File gone = new File(context().getCacheDir(), "gone.jpg");
		shadowOf(main).receiveResult(waitForStarted(main), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(gone)));
		form.findViewById(R.id.captureAgree).performClick();
		form.findViewById(R.id.captureUpload).performClick();
		assertEquals(main.getString(R.string.captureErrorImage), shownMessage(main));
	}

	@Test
	public void anOpenDatePickerComesBackWithTheRestoredScreen() throws Exception {
		// This test builds its own controller instead of calling logIn(), so it resets the static
		// fragment state itself.
		MainTreasureCreateFragment.action = MainTreasureCreateFragment.CREATE;
		MainTreasureCreateFragment.treasure = null;
		Intent intent = logIn("tienda@example.com", "tienda123");
		ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class, intent).setup();
		View form = openCreateTab(first.get());
		// As in the modify test, capturePublishNow is clicked before the publish date button is
		// used to open its picker.
		form.findViewById(R.id.capturePublishNow).performClick();
		form.findViewById(R.id.capturePublishDate).performClick();
		frames();
		// Android ends the process behind the screen and restores the screen from its saved state.
		Bundle saved = new Bundle();
		// State is saved into the Bundle before the old activity is torn down. The new controller
		// is set up from the same login intent and that Bundle.
		first.saveInstanceState(saved).pause().stop().destroy();
		MainActivity restored = Robolectric.buildActivity(MainActivity.class, intent).setup(saved).get();
		frames();
		// The picker checked here is the latest dialog after the restore, and it must be showing
		// on the restored screen.
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		assertTrue(picker.isShowing());
		// Two days ahead gives a date that no default could show. For example, that day formatted
		// as dd/MM/yy must appear on the restored form's button, which proves the picker's result
		// reaches the new fragment.
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_YEAR, 2);
		picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		frames();
		form = restored.getSupportFragmentManager().findFragmentByTag(CREATE).getView();
		assertEquals(new SimpleDateFormat("dd/MM/yy").format(day.getTime()),
				((TextView) form.findViewById(R.id.capturePublishDate)).getText().toString());
	}

	@Test
	public void ownerCancelsTreasureAndItLeavesTheList() throws Exception {
		MainActivity main = logIn();
		TreasureActivity detail = openTreasure(main, "Menú del día 9 €");
		adminOption(detail, R.id.adminTreasureDialogDelete);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Deleting finishes the detail screen and shows a custom toast whose text sits in
		// richToastText.
		waitUntilFinishing(detail);
		TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.richToastText);
		assertEquals(detail.getString(R.string.treasureDeleted), toast.getText().toString());

		selectTab(main, LIST);
		// A count of 0 waits until the treasure has left the list. Because waitForListed also
		// requires another seed treasure to be present, an empty list that is still loading does
		// not pass.
		waitForListed(main, "Menú del día 9 €", 0);
		assertEquals(1, listed(main, "Napolitanas a mitad de precio").size());
	}

	@Test
	public void copyTakesTheNewPictureAndKeepsTheOriginal() throws Exception {
		MainActivity main = logIn();
		TreasureActivity detail = openTreasure(main, "Menú del día 9 €");
		// The copy option starts CopyModifyActivity, whose create fragment is prefilled from the
		// chosen treasure.
		CopyModifyActivity copy = launch(adminOption(detail, R.id.adminTreasureDialogCopy));
		// For CopyModifyActivity the form also waits for the existing picture to load, so the
		// title is already filled.
		View form = waitForForm(copy, CREATE);
		assertEquals("Menú del día 9 €", ((EditText) form.findViewById(R.id.captureTitleForm)).getText().toString());

		takePicture(copy, form);
		form.findViewById(R.id.captureAgree).performClick();
		form.findViewById(R.id.captureUpload).performClick();
		assertEquals(copy.getString(R.string.captureUploadingSuccess), shownMessage(copy));

		selectTab(main, LIST);
		// The original and the copy share the title; different icon URLs show that the copy
		// uploaded the new picture while the original kept its own.
		List<Treasure> both = waitForListed(main, "Menú del día 9 €", 2);
		assertNotEquals(both.get(0).getIconURL(), both.get(1).getIconURL());
	}

	@Test
	public void modifyReplacesTheOriginalKeepingItsDates() throws Exception {
		MainActivity main = logIn();
		View form = openCreateTab(main);
		fill(form, "Tarta de queso", "Porción gratis", 1);
		form.findViewById(R.id.capturePublishNow).performClick();
		// The publish date is set to yesterday, which gives the modified treasure a past date that
		// it must keep.
		pickDate(form, R.id.capturePublishDate, -1);
		// Expiry is enabled but left at its default date.
		form.findViewById(R.id.captureExpires).performClick();
		takePicture(main, form);
		form.findViewById(R.id.captureAgree).performClick();
		form.findViewById(R.id.captureUpload).performClick();
		assertEquals(main.getString(R.string.captureUploadingSuccess), shownMessage(main));
		selectTab(main, LIST);
		Treasure original = waitForListed(main, "Tarta de queso").get(0);
		Date published = original.getPublishingDate(), expires = original.getExpirationDate();
		String icon = original.getIconURL();
		// 86400000 ms is one day, and the integer division floors. For example, 1.2 days of
		// milliseconds divides to 1, so the publish date is between one and two days ago.
		assertEquals(1, (System.currentTimeMillis() - published.getTime()) / 86400000);

		TreasureActivity detail = openTreasure(main, "Tarta de queso");
		CopyModifyActivity modify = launch(adminOption(detail, R.id.adminTreasureDialogModify));
		// No new picture is taken here, so the upload must reuse the existing icon.
		form = waitForForm(modify, CREATE);
		((EditText) form.findViewById(R.id.captureTitleForm)).setText("Tarta de queso casera");
		form.findViewById(R.id.captureAgree).performClick();
		form.findViewById(R.id.captureUpload).performClick();
		assertEquals(modify.getString(R.string.captureUploadingSuccess), shownMessage(modify));

		selectTab(main, LIST);
		Treasure modified = waitForListed(main, "Tarta de queso casera").get(0);
		// The old title is gone, so the modify replaced the treasure rather than adding a copy.
		assertTrue(listed(main, "Tarta de queso").isEmpty());
		assertEquals(icon, modified.getIconURL());
		assertEquals(published, modified.getPublishingDate());
		assertEquals(expires, modified.getExpirationDate());
	}

	@Test
	public void modifyWhosePictureFailsToUploadKeepsTheOriginal() throws Exception {
		MainActivity main = logIn();
		TreasureActivity detail = openTreasure(main, "Menú del día 9 €");
		CopyModifyActivity modify = launch(adminOption(detail, R.id.adminTreasureDialogModify));
		View form = waitForForm(modify, CREATE);
		takePicture(modify, form);
		form.findViewById(R.id.captureAgree).performClick();
		// From here the picture upload is made to fail, before the upload click.
		failOn("/api/v1/treasure-image/");
		form.findViewById(R.id.captureUpload).performClick();
		// The failed upload reports captureUploadingError, and the original stays listed under its
		// own title.
		assertEquals(modify.getString(R.string.captureUploadingError), shownMessage(modify));

		selectTab(main, LIST);
		waitForListed(main, "Menú del día 9 €");
	}

	// ------------------------------------------------------------------ the user's steps

	/** Logs the seed shop owner in through LoginActivity and opens the MainActivity it starts. */
	private MainActivity logIn() throws Exception {
		// As in a new process: an earlier test's copy or modify leaves its treasure here.
		MainTreasureCreateFragment.action = MainTreasureCreateFragment.CREATE;
		MainTreasureCreateFragment.treasure = null;
		return launch(logIn("tienda@example.com", "tienda123"));
	}

	/**
	 * Selects each tab whose tag matches; if none matches, the current tab stays selected.
	 */
	private static void selectTab(SherlockFragmentActivity activity, String tag) {
		ActionBar bar = activity.getSupportActionBar();
		for (int i = 0; i < bar.getTabCount(); i++) {
			if (tag.equals(bar.getTabAt(i).getTag())) {
				bar.getTabAt(i).select();
			}
		}
	}

	private View openCreateTab(MainActivity main) throws Exception {
		selectTab(main, CREATE);
		return waitForForm(main, CREATE);
	}

	/** Waits until the form's shops and promotions are in and its picture, if any, has loaded. */
	private static View waitForForm(final FragmentActivity activity, String tag) throws Exception {
		// The fragment must already exist, or getView is called on null.
		final View form = activity.getSupportFragmentManager().findFragmentByTag(tag).getView();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				Spinner promo = (Spinner) form.findViewById(R.id.capturePromo);
				Drawable image = ((ImageView) form.findViewById(R.id.captureImage)).getDrawable();
				// The form is ready when the promotion spinner is shown and filled and upload is
				// enabled. In CopyModifyActivity it also needs the existing treasure's picture
				// decoded into a BitmapDrawable; other activities skip that check.
				return promo.getVisibility() == View.VISIBLE && promo.getCount() > 0
						&& form.findViewById(R.id.captureUpload).isEnabled()
						&& (CopyModifyActivity.class != activity.getClass()
								|| image instanceof BitmapDrawable && ((BitmapDrawable) image).getBitmap() != null);
			}
		});
		return form;
	}

	private static void fill(View form, String title, String description, int promo) {
		((EditText) form.findViewById(R.id.captureTitleForm)).setText(title);
		((EditText) form.findViewById(R.id.captureDescriptionForm)).setText(description);
		((Spinner) form.findViewById(R.id.capturePromo)).setSelection(promo);
		// Frames pass so that the spinner's selection callback runs before the next step.
		frames();
	}

	/** Taps the picture button and answers the chooser with a small JPEG file. */
	private static void takePicture(Activity activity, View form) throws Exception {
		form.findViewById(R.id.captureTakePicture).performClick();
		Intent chooser = waitForStarted(activity);
		// The picture button starts a chooser, and its result is answered directly.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// A 40×30 red bitmap written as a JPEG at quality 90 gives a small, real image file that
		// the app can decode.
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		File file = new File(context().getCacheDir(), "picture.jpg");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		// The button's text changes to captureChangePicture only once the picture has been
		// accepted.
		assertEquals(activity.getString(R.string.captureChangePicture),
				((TextView) form.findViewById(R.id.captureTakePicture)).getText().toString());
	}

	/** Opens the date picker of a button and moves its day by the given number of days. */
	private static void pickDate(View form, int button, int days) throws Exception {
		form.findViewById(button).performClick();
		frames();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar day = Calendar.getInstance();
		// days may be negative, as in -1 for yesterday; Calendar.add carries across month and year
		// ends.
		day.add(Calendar.DAY_OF_YEAR, days);
		picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		frames();
	}

	/** The text of the Message1Dialog that the activity starts next. */
	private static String shownMessage(Activity activity) throws Exception {
		Intent intent = waitForStarted(activity);
		// The form reports both success and errors by starting Message1Dialog, which is launched
		// here so its text can be read.
		assertEquals(Message1Dialog.class.getName(), intent.getComponent().getClassName());
		Message1Dialog dialog = launch(intent);
		return ((TextView) dialog.findViewById(R.id.message1DialogMessage)).getText().toString();
	}

	private TreasureActivity openTreasure(MainActivity main, String title) throws Exception {
		waitForListed(main, title);
		// The list is only read once waitForListed has seen the title.
		ListView list = ((ListFragment) main.getSupportFragmentManager().findFragmentByTag(LIST)).getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (title.equals(((Treasure) list.getAdapter().getItem(i)).getShortTitle())) {
				// ListView children cover only the visible rows, so the child index is offset by
				// the first visible position. For example, item 5 with first visible position 3 is
				// child 2.
				list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, i);
				break;
			}
		}
		return launch(waitForStarted(main));
	}

	/** Opens the admin panel of the treasure's owner and taps an option; returns the next Intent started, if any. */
	private static Intent adminOption(final TreasureActivity detail, int option) throws Exception {
		// The click waits until treasureAdminLayout is visible on the detail screen.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return detail.findViewById(R.id.treasureAdminLayout).getVisibility() == View.VISIBLE;
			}
		});
		detail.findViewById(R.id.treasureAdminLayout).performClick();
		ShadowDialog.getLatestDialog().findViewById(option).performClick();
		// This may be null for options such as delete, which open a confirmation dialog instead of
		// starting an activity.
		return shadowOf(detail).getNextStartedActivity();
	}

	private static List<Treasure> waitForListed(MainActivity main, String title) throws Exception {
		return waitForListed(main, title, 1);
	}

	private static List<Treasure> waitForListed(final MainActivity main, final String title, final int count)
			throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Requiring another seed treasure to be listed once keeps a list that is still
				// loading from matching a count of 0.
				return listed(main, title).size() == count && listed(main, "2x1 en cafés").size() == 1;
			}
		});
		return listed(main, title);
	}

	private static List<Treasure> listed(MainActivity main, String title) {
		// The adapter is null before the fragment has loaded, and the loop then returns an empty
		// list.
		ListAdapter adapter = ((ListFragment) main.getSupportFragmentManager().findFragmentByTag(LIST)).getListAdapter();
		List<Treasure> found = new ArrayList<Treasure>();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (title.equals(((Treasure) adapter.getItem(i)).getShortTitle())) {
				found.add((Treasure) adapter.getItem(i));
			}
		}
		return found;
	}

	private static void waitUntilFinishing(final Activity activity) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return activity.isFinishing();
			}
		});
	}

	/** Lets a few frames pass, so that views lay out and post their callbacks. */
	private static void frames() {
		// Ten steps of 16 ms advance the main looper's clock about 160 ms, so delayed posts run as
		// well as immediate ones.
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		}
	}
}
