/*
 * Shows a one-tab screen for copying or editing a treasure, with a MainTreasureCreateFragment
 * doing the form work. The caller must set the static treasure and action before starting the
 * activity. onCreate copies both into the fragment's static fields, builds the tab, creates the
 * fragment hidden and then fades it in. The activity also acts as the fragment's picture loader:
 * startPictureActivity opens a gallery-or-camera chooser, and onActivityResult passes the outcome
 * back to the fragment under the fragment's own request code.
 */
package com.rennofen.incitee.client;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;
import com.rennofen.incitee.client.fragments.MainTreasureCreateFragment;
import com.rennofen.incitee.client.security.service.SecurityService;
import com.rennofen.incitee.client.security.service.SecurityServiceImpl;
import com.rennofen.tastyclient.security.UserData;
import com.rennofen.tastyclient.test.model.Treasure;

import java.util.ArrayList;
import java.util.List;

public class CopyModifyActivity extends RichSherlockFragmentActivity implements ActionBar.TabListener, PictureLoaderActivity {
    /**
     * Read once in onCreate, so it must be set before launch; a null value makes onCreate show an
     * error and close the screen.
     */
    public static Treasure treasure = null;
    /**
     * Defaults to MODIFY; any value other than COPY or MODIFY gives the tab the plain create
     * label.
     */
    public static int action = CopyModifyActivity.MODIFY;
    public static final int COPY   = 1;
    public static final int MODIFY = 2;

    /**
     * Request code of the picture chooser; onActivityResult forwards only results that carry it.
     */
    public static final int CAMERA_ACTIVITY = 64339;

    private SecurityService securityService = null;

    private UserData user = null;

    private MainTreasureCreateFragment mainTreasureCreateFragment = null;

    private ActionBar.Tab tabCreation      = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, because window features cannot be requested once the
        // content is set.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        setContentView(R.layout.main);

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(Parameters.BAR_BACKGROUND_COLOR)));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setIcon(R.drawable.incitee_logo2);
        try {

            securityService = new SecurityServiceImpl(this);

            // Retrieve local security data
            user = securityService.retrieveLocalUser();

            if (treasure == null) {
                // Here we have only problems !!
                showActivityErrorAndClose(getString(R.string.errorTreasure));
                // Returning here stops the rest of setup from using the null treasure.
                return;
            }

            getSupportActionBar().setTitle(Html.fromHtml("<font color='#ffffff'>" + treasure.getShortTitle() + "</font>"));

            // The fragment reads these static values, so they are assigned before createFragments
            // builds or reuses it.
            MainTreasureCreateFragment.treasure = treasure;

            MainTreasureCreateFragment.action = action;

            getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
            // Creation tab
            tabCreation = getSupportActionBar().newTab();
            tabCreation.setTag("MainTreasureCreateFragment");
            if (action == COPY) {
                tabCreation.setText(getString(R.string.createCopy));
            } else if (action == MODIFY) {
                tabCreation.setText(getString(R.string.createModify));
            } else {
                tabCreation.setText(getString(R.string.createCreate));
            }
            tabCreation.setTabListener(this);
            // Adding the tab as selected can invoke onTabSelected, but mainTreasureCreateFragment
            // is still null at that point, so the listener skips it; the first show comes from the
            // explicit call below.
            getSupportActionBar().addTab(tabCreation, true);

            createFragments();

            showFragment(mainTreasureCreateFragment);

        } catch (Exception e) {
            // Any failure during setup, including one from the security service, ends in the
            // generic loading error and closes the screen.
            showActivityErrorAndClose(getString(R.string.errorLoading));
        }
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return false;
    }

    /**
     * Pushes this activity's context, Sherlock helper, typefaces and progress dialog into the
     * fragment's static fields, along with itself as picture loader. It runs before the fragment
     * is created or reused, so the fragment sees the current activity instance.
     */
    public void initializeFragments() {
        MainTreasureCreateFragment.context         = this;
        MainTreasureCreateFragment.abSherlock      = getSherlock();
        MainTreasureCreateFragment.regularTypeface = regularTypeface;
        MainTreasureCreateFragment.boldTypeface    = boldTypeface;
        MainTreasureCreateFragment.progressDialog  = progressDialog;
        MainTreasureCreateFragment.pictureLoaderActivity = this;
    }

    private void createFragments() {
        initializeFragments();

        android.support.v4.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        // After the activity is recreated the fragment manager may already hold the fragment under
        // this tag, so it is reused instead of adding a second copy.
        mainTreasureCreateFragment = (MainTreasureCreateFragment) getSupportFragmentManager().
                findFragmentByTag("MainTreasureCreateFragment");
        if (mainTreasureCreateFragment == null) {
            MainTreasureCreateFragment.context = this;
            mainTreasureCreateFragment = new MainTreasureCreateFragment();
            ft.add(R.id.fragment_container, mainTreasureCreateFragment, "MainTreasureCreateFragment");
        }
        // A new fragment and a reused one both start hidden; showFragment then reveals it with the
        // fade animation.
        ft.hide(mainTreasureCreateFragment);

        ft.commit();
    }

    /**
     * Uses its own transaction so the show gets the fade in/out animation; a null fragment is
     * ignored.
     */
    private void showFragment(Fragment fragmentIn) {
        if (fragmentIn != null) {
            android.support.v4.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
            ft.show(fragmentIn).commit();
        }
    }

    @Override
    public void startPictureActivity() {
        // Builds one explicit capture intent per activity that answers ACTION_IMAGE_CAPTURE; for
        // example, two camera apps give two entries.
        final List<Intent> cameraIntents = new ArrayList<Intent>();
        final Intent captureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);

        final PackageManager packageManager = getPackageManager();
        final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
        for(final ResolveInfo res : listCam) {
            final String packageName = res.activityInfo.packageName;
            final Intent intent = new Intent(captureIntent);
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(packageName);
            cameraIntents.add(intent);
        }

        final Intent galeryIntent = new Intent();
        galeryIntent.setType("image/*");
        galeryIntent.setAction(Intent.ACTION_GET_CONTENT);

        // The gallery GET_CONTENT intent is the chooser's main target and the camera intents are
        // added as initial entries, so with no camera app only content pickers are offered.
        final Intent chooserIntent = Intent.createChooser(galeryIntent, "Select Source");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[]{}));

        startActivityForResult(chooserIntent, CAMERA_ACTIVITY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The chooser was started from this activity, so its result is handed to the fragment by
        // hand, under the request code the fragment accepts.
        if (requestCode == CAMERA_ACTIVITY && mainTreasureCreateFragment != null) {
            mainTreasureCreateFragment.onActivityResult(MainTreasureCreateFragment.CAMERA_REQUEST, resultCode, data);
        }
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        // Disables the fragment's controls, shows it and reloads it; the null check covers calls
        // made before createFragments has run.
        if (mainTreasureCreateFragment != null) {
            mainTreasureCreateFragment.disableAll();
            showFragment(mainTreasureCreateFragment);
            mainTreasureCreateFragment.reload();
        }
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
        // Repeats the onTabSelected steps, so tapping the single tab again reloads the form.
        if (mainTreasureCreateFragment != null) {
            mainTreasureCreateFragment.disableAll();
            showFragment(mainTreasureCreateFragment);
            mainTreasureCreateFragment.reload();
        }
    }

}
