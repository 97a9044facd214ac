/*
 * Shows the signed-in user's profile screen and runs its actions as background tasks. onCreate
 * builds the disconnect operation and the security and notification services from the static
 * context. onCreateView then loads the local user and, only when that user is not anonymous, binds
 * the rows, starts the loyalty card query and attaches touch handlers. Each row handler either
 * starts another activity, handing it data through that activity's static fields, or launches one
 * of the inner AsyncTask executors. Each executor runs one Operation off the UI thread, then on
 * the UI thread switches rows off and on and shows progress only while isFragmentVisible holds.
 */
package com.rennofen.incitee.client.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.ActionBarSherlock;
import com.actionbarsherlock.app.SherlockFragment;
import com.rennofen.incitee.client.LoyaltyCardListDialog;
import com.rennofen.incitee.client.MainActivity;
import com.rennofen.incitee.client.Message1Dialog;
import com.rennofen.incitee.client.NotificationListActivity;
import com.rennofen.incitee.client.PurchaseUserListActivity;
import com.rennofen.incitee.client.R;
import com.rennofen.incitee.client.ShopOwnedListDialog;
import com.rennofen.incitee.client.Splash;
import com.rennofen.incitee.client.dialog.CCProgressDialog;
import com.rennofen.incitee.client.loyalty.operation.QueryUserLoyaltyCardOp;
import com.rennofen.incitee.client.notifications.service.NotificationService;
import com.rennofen.incitee.client.notifications.service.NotificationServiceImpl;
import com.rennofen.incitee.client.operation.Operation;
import com.rennofen.incitee.client.preferences.ThreesurePreferenceManager;
import com.rennofen.incitee.client.security.operation.DisconnectUserOp;
import com.rennofen.incitee.client.security.operation.ResendPasswordOp;
import com.rennofen.incitee.client.security.service.SecurityService;
import com.rennofen.incitee.client.security.service.SecurityServiceImpl;
import com.rennofen.incitee.client.services.ServiceException;
import com.rennofen.incitee.client.shops.operation.SearchOwnedShopsOp;
import com.rennofen.incitee.client.toast.RichToast;
import com.rennofen.tastyclient.security.UserData;
import com.rennofen.tastyclient.test.model.LoyaltyCard;
import com.rennofen.tastyclient.test.model.Shop;

import java.util.List;

public class MainProfileFragment extends SherlockFragment {

    /**
     * isFragmentVisible compares this value, ignoring case, with the tag of the fragment the
     * activity reports as showing, so spinners and dialogs appear only if this fragment was added
     * under this tag.
     */
    public static final String TAG = "MainProfileFragment";

    private LinearLayout purchasesUserLayout;
    private TextView purchasesUserText;
    private LinearLayout fidelizationLayout;
    private View fidelizationSeparator;
    private View purchasesUserSeparator;
    private CheckBox backgroundSearchView;
    private LinearLayout disconnectLayout;
    private TextView disconnectText;
    private LinearLayout shopsLayout;
    private LinearLayout changePasswordLayout;
    private TextView changePasswordText;
    private TextView shopsText;
    private LinearLayout notificationsLayout;
    private TextView notificationsText;
    private TextView userName;
    private TextView userNumber;
    private TextView fidelizationText;

    /**
     * Built in onCreateView only for customer users, but the shops row handler replaces it with a
     * fresh SearchOwnedShopsOp on every tap, so each search runs a new operation with input "1".
     */
    protected Operation<String, List<Shop>> shopListOperation;
    private Operation<UserData, UserData> disconnectOperation;
    private SecurityService securityService;
    private NotificationService notificationService;

    /**
     * Static fonts shared by all instances and applied to the text views in onCreateView; nothing
     * in this class assigns them.
     */
    public static Typeface regularTypeface;
    public static Typeface boldTypeface;

    /**
     * Static and shared; every operation, service, intent and preference call here uses it rather
     * than getActivity(), and this class never assigns it, so it has to hold a context before
     * onCreate runs.
     */
    public static Context context;
    public static MainActivity mainActivity;
    /**
     * Static and possibly null; the executors check for null before show and dismiss. Only the
     * change password and disconnect tasks receive it, while the shop and loyalty tasks get null
     * and rely on the action bar spinner alone.
     */
    public static CCProgressDialog progressDialog;
    public static ActionBarSherlock abSherlock;
    /**
     * Request code that onActivityResult requires, together with RESULT_OK, before it starts the
     * disconnect task.
     */
    public static final int LOGOUT = 60607;

    /**
     * Loaded in onCreateView; feeds the header, the customer check, the change password email and
     * the disconnect input.
     */
    private UserData user;
    /**
     * Set only when the loyalty query returns a non-empty list, and handed to
     * LoyaltyCardListDialog when its row is tapped.
     */
    private List<LoyaltyCard> loyaltyCardList = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps its operations, user and loyaltyCardList across configuration
        // changes; onCreate is not called again then, but onCreateView is, so views are rebound
        // and the loyalty query runs again.
        setRetainInstance(true);
        // Built once from the static context; onActivityResult reuses this same operation for
        // every logout, only changing its input.
        disconnectOperation = new DisconnectUserOp(context);
        securityService = new SecurityServiceImpl(context);
        notificationService = new NotificationServiceImpl(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        // Inflated with no parent, so the fragment container attaches the returned view itself.
        View v = inflater.inflate(R.layout.main_profile_fragment, null);

        // The outer catch swallows any exception from binding, so a failing service or missing
        // view still returns a partly set up view; methods such as enableListeners then assume the
        // fields were bound.
        try {
            try {
                // If retrieval throws, user keeps its previous value: null on first creation, or
                // the earlier user when the instance was retained.
                user = securityService.retrieveLocalUser();
            } catch (ServiceException e) {
            }
            // Anonymous users get the bare inflated layout: no views bound, no query started and
            // no listeners attached.
            if (!securityService.isAnonymousUser()) {
                // Stays 0 when the service is null or throws, which falls through to the plain
                // label.
                int numNotifications = 0;
                try {
                    if (notificationService != null) {
                        numNotifications = notificationService
                                .retrieveLocalNumUnreadNotifications();
                    }
                } catch (Exception e) {
                }
                disconnectLayout = (LinearLayout) v.findViewById(R.id.profileDisconnectLayout);
                disconnectText = (TextView) v.findViewById(R.id.profileDisconnectText);
                disconnectText.setTypeface(regularTypeface);
                changePasswordLayout = (LinearLayout) v
                        .findViewById(R.id.profileChangePasswordLayout);
                changePasswordText = (TextView) v.findViewById(R.id.profileChangePasswordText);
                changePasswordText.setTypeface(regularTypeface);
                shopsLayout = (LinearLayout) v.findViewById(R.id.profileShopsLayout);
                shopsText = (TextView) v.findViewById(R.id.profileShopsText);
                shopsText.setTypeface(regularTypeface);
                fidelizationSeparator = v.findViewById(R.id.profileFidelizationSeparator);
                // The loyalty and purchases rows start hidden; only a non-empty loyalty query
                // result makes them visible.
                fidelizationSeparator.setVisibility(View.GONE);
                fidelizationLayout = (LinearLayout) v.findViewById(R.id.profileFidelizationLayout);
                fidelizationLayout.setVisibility(View.GONE);
                fidelizationText = (TextView) v.findViewById(R.id.profileFidelizationText);
                fidelizationText.setTypeface(regularTypeface);
                purchasesUserSeparator = v.findViewById(R.id.profilePurchasesUserSeparator);
                purchasesUserSeparator.setVisibility(View.GONE);
                purchasesUserLayout = (LinearLayout) v
                        .findViewById(R.id.profilePurchasesUserLayout);
                purchasesUserLayout.setVisibility(View.GONE);
                purchasesUserText = (TextView) v.findViewById(R.id.profilePurchasesUserText);
                purchasesUserText.setTypeface(regularTypeface);
                notificationsLayout = (LinearLayout) v
                        .findViewById(R.id.profileNotificationsLayout);
                notificationsText = (TextView) v.findViewById(R.id.profileNotificationsText);
                notificationsText.setTypeface(regularTypeface);
                // With 3 unread notifications the label is the messages string followed by " (3)";
                // with 0 it is the string alone.
                if (numNotifications > 0) {
                    notificationsText.setText(getString(R.string.messages) + " (" + numNotifications + ")");
                } else{
                    notificationsText.setText(getString(R.string.messages));
                }
                userName = (TextView) v.findViewById(R.id.profileName);
                userName.setTypeface(boldTypeface);
                userNumber = (TextView) v.findViewById(R.id.profileNumber);
                userNumber.setTypeface(regularTypeface);
                backgroundSearchView = (CheckBox) v.findViewById(R.id.profileBackgroundSearch);
                backgroundSearchView.setTypeface(regularTypeface);
                // The checkbox starts from the stored preference; its touch handler writes changes
                // back.
                boolean backgroundSearch = ThreesurePreferenceManager.getBackgroundSearch(context);
                backgroundSearchView.setChecked(backgroundSearch);

                // Only CUSTOMER users keep the shops row; a null user hides it as well.
                if (user != null && UserData.USER_TYPES.CUSTOMER == user.getUserType()) {
                    shopListOperation = new SearchOwnedShopsOp(context);
                    shopListOperation.setInput("1");
                } else {
                    shopsLayout.setVisibility(View.GONE);
                }

                // The disconnect row is hidden when the session is not stored locally.
                if (!securityService.isLocallyStored() || securityService.isAnonymousUser()) {
                    disconnectLayout.setVisibility(View.GONE);
                }

                if (user != null) {
                    userName.setText(user.getUsername());
                    // The user's id is appended to the label string; id 42 gives the label
                    // followed by "42".
                    userNumber.setText(getString(R.string.commentListUser) + user.getId());
                }

                // Loyalty card retrieve
                loyaltyCardList = null;

                Operation<String, List<LoyaltyCard>> loyaltyCardOperation =
                        new QueryUserLoyaltyCardOp(context);
                // Same input value the shop search uses.
                loyaltyCardOperation.setInput("1");
                // Given no dialog, so while loading only the action bar spinner shows, and only if
                // this tab is visible.
                QueryLoyaltyCardOpExecutor searchExecutorTask =
                        new QueryLoyaltyCardOpExecutor(null);
                // execute runs onPreExecute right away on this thread, disabling the rows and
                // hiding the loyalty and purchases rows before the query itself starts.
                searchExecutorTask.execute(loyaltyCardOperation);

                prepareListeners();
                // This re-enables the rows straight after the query's onPreExecute disabled them,
                // so they can be tapped while the query is still running.
                enableListeners();
            }
        }catch(Exception e){
        }
        return v;
    }

    /**
     * Covers the notifications, disconnect, loyalty and shops rows and the checkbox; the change
     * password and purchases rows are left as they are. It dereferences the bound fields directly,
     * so it relies on onCreateView having bound them.
     */
    private void enableListeners() {
        notificationsLayout.setEnabled(true);
        notificationsLayout.setClickable(true);
        disconnectLayout.setEnabled(true);
        disconnectLayout.setClickable(true);
        fidelizationLayout.setEnabled(true);
        fidelizationLayout.setClickable(true);
        shopsLayout.setEnabled(true);
        shopsLayout.setClickable(true);
        backgroundSearchView.setEnabled(true);
    }

    /**
     * Unlike enableListeners it leaves the checkbox alone, and it also skips the change password
     * and purchases rows, so those stay usable while a task runs.
     */
    private void disableListeners() {
        notificationsLayout.setEnabled(false);
        notificationsLayout.setClickable(false);
        disconnectLayout.setEnabled(false);
        disconnectLayout.setClickable(false);
        fidelizationLayout.setEnabled(false);
        fidelizationLayout.setClickable(false);
        shopsLayout.setEnabled(false);
        shopsLayout.setClickable(false);
    }

    /**
     * Each handler acts only on ACTION_UP and returns true there; every other action returns false
     * and is left to the view's own touch handling. The null checks skip rows that onCreateView
     * never bound.
     */
    private void prepareListeners() {

        if (fidelizationLayout != null) {
            fidelizationLayout.setOnTouchListener(new OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    boolean output = false;
                    final int action = event.getAction();
                    if (action == MotionEvent.ACTION_UP) {
                        // LoyaltyCardListDialog reads the list from its static field, so it is set
                        // before the activity starts; the row is visible only after a non-empty
                        // result set loyaltyCardList.
                        LoyaltyCardListDialog.loyaltyCardList = loyaltyCardList;
                        Intent intent = new Intent(context, LoyaltyCardListDialog.class);
                        startActivity(intent);
                        output = true;
                    }
                    return output;
                };
            });
        }

        if (purchasesUserLayout != null) {
            purchasesUserLayout.setOnTouchListener(new OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    boolean output = false;
                    final int action = event.getAction();
                    if (action == MotionEvent.ACTION_UP) {
                        purchasesUser();
                        output = true;
                    }
                    return output;
                };
            });
        }

        if (disconnectLayout != null) {
            disconnectLayout.setOnTouchListener(new OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    boolean output = false;
                    final int action = event.getAction();
                    if (action == MotionEvent.ACTION_UP) {
                        disconnect();
                        output = true;
                    }
                    return output;
                };
            });
        }
        
        if (changePasswordLayout != null) {
            changePasswordLayout.setOnTouchListener(new OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    boolean output = false;
                    final int action = event.getAction();
                    if (action == MotionEvent.ACTION_UP) {
                        changePassword();
                        output = true;
                    }
                    return output;
                };
            });
        }

        if (shopsLayout != null) {
            shopsLayout.setOnTouchListener(new OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    boolean output = false;
                    final int action = event.getAction();
                    if (action == MotionEvent.ACTION_UP) {
                        // A new operation on every tap, so repeated taps never reuse one that has
                        // already executed.
                        shopListOperation = new SearchOwnedShopsOp(context);
                        shopListOperation.setInput("1");
                        // Given no dialog, so progress shows only through the action bar spinner,
                        // which its constructor turns on.
                        ShopOwnedSearchOpExecutor searchExecutorTask =
                                new ShopOwnedSearchOpExecutor(null);
                        searchExecutorTask.execute(shopListOperation);
                        output = true;
                    }
                    return output;
                };
            });
        }
        if (notificationsLayout != null) {
            notificationsLayout.setOnTouchListener(new OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    boolean output = false;
                    final int action = event.getAction();
                    if (action == MotionEvent.ACTION_UP) {
                        notifications();
                        output = true;
                    }
                    return output;
                };
            });
        }
        if (backgroundSearchView != null) {
            backgroundSearchView.setOnTouchListener(new OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    boolean output = false;
                    final int action = event.getAction();
                    if (action == MotionEvent.ACTION_UP) {
                        // Returning true on ACTION_UP keeps the event from the CheckBox's own
                        // onTouchEvent, so it does not toggle itself; the state is flipped and
                        // saved here instead.
                        if (backgroundSearchView.isChecked()) {
                            backgroundSearchView.setChecked(false);
                            ThreesurePreferenceManager.setBackgroundSearch(context, false);
                        } else {
                            backgroundSearchView.setChecked(true);
                            ThreesurePreferenceManager.setBackgroundSearch(context, true);
                        }
                        output = true;
                    }
                    return output;
                };
            });
        }
    }

    /**
     * False when mainActivity is null or reports no showing tab; otherwise true only when that
     * tab's fragment tag equals TAG ignoring case.
     */
    private boolean isFragmentVisible() {
        boolean output = false;
        if (mainActivity != null) {
            Fragment currentFragment = mainActivity.getShowingTab();
            if (currentFragment != null) {
                String fragmentName = currentFragment.getTag();
                output = TAG.equalsIgnoreCase(fragmentName);
            }
        }
        return output;
    }

    private void purchasesUser() {
        Intent intent = new Intent(context, PurchaseUserListActivity.class);
        startActivity(intent);
    }

    private void disconnect() {
        // Only shows the activity's logout dialog; the disconnect task is started later, from
        // onActivityResult.
        mainActivity.showLogoutDialog();
    }

    private void notifications() {
        Intent intentNotifications = new Intent(context, NotificationListActivity.class);
        startActivity(intentNotifications);
    }

    /**
     * The username is used as the email address; when user or its username is null nothing
     * happens. The UserData sent carries only that email.
     */
    private void changePassword(){
        String email = null;
        if(this.user != null){
            email = this.user.getUsername();
        }
        if(email != null){
            UserData user = new UserData();
            user.setEmail(email);
            ResendPasswordOp changePasswordOperation = new ResendPasswordOp(context);
            changePasswordOperation.setInput(user);
            ChangePasswordOpExecutor changePasswordExecutor = new ChangePasswordOpExecutor(progressDialog);
            changePasswordExecutor.execute(changePasswordOperation);
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any other request code or result is ignored; user may be null if its retrieval failed in
        // onCreateView.
        if (requestCode == LOGOUT && resultCode == Activity.RESULT_OK) {
            disconnectOperation.setInput(user);
            DisconnectExecutor disconnectExecutorTask =
                    new DisconnectExecutor(progressDialog);
            disconnectExecutorTask.execute(disconnectOperation);
        }
    }
    
    /**
     * Runs the password resend operation and reports the outcome in a Message1Dialog.
     */
    public class ChangePasswordOpExecutor extends
            AsyncTask<Operation<UserData, Boolean>, Integer, Boolean> {

        private final CCProgressDialog progressDialog;

        public ChangePasswordOpExecutor(CCProgressDialog progressDialog) {
            this.progressDialog = progressDialog;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog != null) {
                progressDialog.show();
            }
            // Unlike the other executors this one calls abSherlock without a null check and
            // whether or not the tab is showing.
            abSherlock.setProgressBarIndeterminateVisibility(true);
        }

        /**
         * Only the first operation is run; an exception is logged and leaves the result null.
         */
        protected Boolean doInBackground(Operation<UserData, Boolean>... backends) {
            Boolean output = null;
            if (backends[0] != null) {
                Operation<UserData, Boolean> backend = backends[0];
                if (backend != null) {
                    try {
                        output = backend.execute();
                    } catch (Exception e) {
                        Log.e("LoginOpExecutor.doInBackground", "Error " + e.getMessage());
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
            abSherlock.setProgressBarIndeterminateVisibility(false);
            // A null result, from an exception, is treated like false and shows the error message.
            if(result != null && result){
                // Message1Dialog reads its static title and message, so both are set before the
                // activity starts.
                Message1Dialog.title = getString(R.string.success);
                Message1Dialog.message = getString(R.string.profileChangePasswordMessageOk);
                Intent intent = new Intent(context, Message1Dialog.class);
                startActivity(intent);
            } else{
                Message1Dialog.title = getString(R.string.error);
                Message1Dialog.message = getString(R.string.profileChangePasswordMessageNOk);
                Intent intent = new Intent(context, Message1Dialog.class);
                startActivity(intent);
            }
        }
    }
    
    /**
     * Runs the disconnect operation and, on success, restarts the app flow from Splash.
     */
    public class DisconnectExecutor extends
            AsyncTask<Operation<UserData, UserData>, UserData, UserData> {

        private final CCProgressDialog progressDialog;

        public DisconnectExecutor(CCProgressDialog progressDialog) {
            this.progressDialog = progressDialog;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Disables the rows so repeated taps cannot start more tasks while the disconnect
            // runs.
            disableListeners();
            if (isFragmentVisible()) {
                if (progressDialog != null) {
                    progressDialog.show();
                }
                if (abSherlock != null) {
                    abSherlock.setProgressBarIndeterminateVisibility(true);
                }
            }
        }

        /**
         * Only the first operation runs; a thrown exception is logged and yields null, which
         * onPostExecute treats as failure.
         */
        protected UserData doInBackground(Operation<UserData, UserData>... backends) {
            UserData output = null;
            if (backends[0] != null) {
                Operation<UserData, UserData> backend = backends[0];
                if (backend != null) {
                    try {
                        output = backend.execute();
                    } catch (Exception e) {
                        Log.e("BackEndExecutor.doInBackground", "Error " + e.getMessage());
                    }
                }
            }
            return output;
        }

        @Override
        protected void onPostExecute(UserData result) {
            // Rows are re-enabled whatever the outcome, so after a failure the user can try again.
            enableListeners();
            if (isFragmentVisible()) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (abSherlock != null) {
                    abSherlock.setProgressBarIndeterminateVisibility(false);
                }
            }
            // A non-null result opens Splash and finishes the host activity; null leaves the
            // profile screen in place.
            if (result != null) {
                Intent intent = new Intent(context, Splash.class);
                startActivity(intent);
                getActivity().finish();
            }
        }
    }

    /**
     * Runs the owned shop search and opens ShopOwnedListDialog with the results, or shows a toast
     * when there are none.
     */
    public class ShopOwnedSearchOpExecutor extends
            AsyncTask<Operation<String, List<Shop>>, String, List<Shop>> {

        private final ProgressDialog progressDialog;

        public ShopOwnedSearchOpExecutor(ProgressDialog progressDialog) {
            this.progressDialog = progressDialog;
            // The spinner is turned on here, before onPreExecute and whether or not this tab is
            // visible; onPostExecute turns it off unconditionally at its end.
            abSherlock.setProgressBarIndeterminateVisibility(true);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            disableListeners();
            if (isFragmentVisible()) {
                if (progressDialog != null) {
                    progressDialog.show();
                }
                if (abSherlock != null) {
                    abSherlock.setProgressBarIndeterminateVisibility(true);
                }
            }
        }

        /**
         * Only the first operation runs; an exception is logged and returns null, which leads to
         * the not found toast.
         */
        protected List<Shop> doInBackground(Operation<String, List<Shop>>... backends) {
            List<Shop> output = null;
            if (backends[0] != null) {
                Operation<String, List<Shop>> backend = backends[0];
                if (backend != null) {
                    try {
                        output = backend.execute();
                    } catch (Exception e) {
                        Log.e("BackEndExecutor.doInBackground", "Error " + e.getMessage());
                    }
                }
            }
            return output;
        }

        @Override
        protected void onPostExecute(List<Shop> result) {
            enableListeners();
            if (isFragmentVisible()) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (abSherlock != null) {
                    abSherlock.setProgressBarIndeterminateVisibility(false);
                }
            }
            // A null result from a failed search and an empty list both end in the shops not found
            // toast.
            if (result != null && result.size() > 0) {
                // ShopOwnedListDialog reads its static shopList, so the list is set before the
                // activity starts.
                ShopOwnedListDialog.shopList = result;
                Intent intent = new Intent(context, ShopOwnedListDialog.class);
                startActivity(intent);
            } else {
                RichToast.showToast(context, getString(R.string.shopsNotFound),
                        getResources().getDrawable(R.drawable.crossw), Toast.LENGTH_SHORT)
                        .show();
            }
            abSherlock.setProgressBarIndeterminateVisibility(false);
        }
    }

    /**
     * Runs the loyalty card query and decides whether the loyalty and purchases rows are shown.
     */
    public class QueryLoyaltyCardOpExecutor extends
            AsyncTask<Operation<String, List<LoyaltyCard>>, String, List<LoyaltyCard>> {

        private final ProgressDialog progressDialog;

        public QueryLoyaltyCardOpExecutor(ProgressDialog progressDialog) {
            this.progressDialog = progressDialog;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            disableListeners();
            // Both rows are hidden while loading, so stale rows from a retained instance cannot be
            // tapped before the new result arrives.
            fidelizationSeparator.setVisibility(View.GONE);
            fidelizationLayout.setVisibility(View.GONE);
            purchasesUserSeparator.setVisibility(View.GONE);
            purchasesUserLayout.setVisibility(View.GONE);
            if (isFragmentVisible()) {
                if (progressDialog != null) {
                    progressDialog.show();
                }
                if (abSherlock != null) {
                    abSherlock.setProgressBarIndeterminateVisibility(true);
                }
            }
        }

        /**
         * Only the first operation runs; an exception is logged and returns null.
         */
        protected List<LoyaltyCard> doInBackground(Operation<String, List<LoyaltyCard>>... backends) {
            List<LoyaltyCard> output = null;
            if (backends[0] != null) {
                Operation<String, List<LoyaltyCard>> backend = backends[0];
                if (backend != null) {
                    try {
                        output = backend.execute();
                    } catch (Exception e) {
                        Log.e("BackEndExecutor.doInBackground", "Error " + e.getMessage());
                    }
                }
            }
            return output;
        }

        @Override
        protected void onPostExecute(List<LoyaltyCard> result) {
            enableListeners();
            if (isFragmentVisible()) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (abSherlock != null) {
                    abSherlock.setProgressBarIndeterminateVisibility(false);
                }
            }
            // Null, from a failed query, or an empty list hides both rows, here on the UI thread,
            // and leaves loyaltyCardList as it was.
            if (result != null && result.size() > 0) {
                loyaltyCardList = result;
                fidelizationSeparator.setVisibility(View.VISIBLE);
                fidelizationLayout.setVisibility(View.VISIBLE);
                purchasesUserSeparator.setVisibility(View.VISIBLE);
                purchasesUserLayout.setVisibility(View.VISIBLE);
            } else {
                fidelizationSeparator.setVisibility(View.GONE);
                fidelizationLayout.setVisibility(View.GONE);
                purchasesUserSeparator.setVisibility(View.GONE);
                purchasesUserLayout.setVisibility(View.GONE);
            }
        }
    }

}
