/*
 * Hosts the app's screens as fragments in one container, with a toolbar and a side drawer. Screens
 * open through changeFragment, which checks login and network, sets toolbar flags, then replaces
 * the fragment and pushes it on the back stack. invalidateOptionsMenu then makes
 * onCreateOptionsMenu show the buttons that the first true flag calls for. A screen picked in the
 * drawer is held as pending and shown once the drawer has closed. The activity also refreshes
 * account details, logs out, asks for location and storage permissions on each resume until that
 * is settled, and turns local SOS broadcasts into alert dialogs.
 */
package com.fenlerio.sleekapp.activity;

import android.Manifest.permission;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.CoordinatorLayout;
import android.support.v13.app.FragmentCompat;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.fendatro.smartconnect.connection.ConnectionManager;
import com.fendatro.smartconnect.connection.Network2;
import com.fendatro.smartconnect.connection.NetworkProfile;
import com.fendatro.smartconnect.SmartConnectManager;
import com.fendatro.smartconnect.SmartConnectException;
import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.UNWifiApp;
import com.fenlerio.sleekapp.activity.activation.ActivationCompleteFragment;
import com.fenlerio.sleekapp.activity.activation.CustomiseMessageFragment;
import com.fenlerio.sleekapp.activity.activation.EmergencyContactsFragment;
import com.fenlerio.sleekapp.activity.activation.EditCustomiseMessageFragment;
import com.fenlerio.sleekapp.activity.activation.NominateContactFragment;
import com.fenlerio.sleekapp.activity.activation.SosSettingsFragment;
import com.fenlerio.sleekapp.activity.activation.TripsListFragment;
import com.fenlerio.sleekapp.activity.activityDialog.DialogActivity3;
import com.fenlerio.sleekapp.activity.activityDialog.DialogActivity4;
import com.fenlerio.sleekapp.activity.adapter.MenuExpandableAdapter;
import com.fenlerio.sleekapp.fragments.AboutFragment;
import com.fenlerio.sleekapp.fragments.AcceptableUsePolicyFragment;
import com.fenlerio.sleekapp.fragments.ChangePasswordFragment;
import com.fenlerio.sleekapp.fragments.EmergencyNumbersFragment;
import com.fenlerio.sleekapp.fragments.FaqFragment;
import com.fenlerio.sleekapp.fragments.HelpAndSupportFragment;
import com.fenlerio.sleekapp.fragments.TermsFragment;
import com.fenlerio.sleekapp.fragments.about.AboutPagerFragment;
import com.fenlerio.sleekapp.fragments.contact.ContactFragment;
import com.fenlerio.sleekapp.fragments.emergencycontact.AddEmergencyContactFragment;
import com.fenlerio.sleekapp.fragments.emergencycontact.AddTripFragment;
import com.fenlerio.sleekapp.fragments.filter.FilterFragment;
import com.fenlerio.sleekapp.fragments.filter.SosAlertDetailFragment;
import com.fenlerio.sleekapp.fragments.home.HomeDashboardFragment;
import com.fenlerio.sleekapp.fragments.home.sos.SosHomeFragment;
import com.fenlerio.sleekapp.fragments.home.wifihome.ClaimWifiPassFragment;
import com.fenlerio.sleekapp.fragments.home.wifihome.WifiHomeFragment;
import com.fenlerio.sleekapp.fragments.alerts.AlertMessageDetailFragment;
import com.fenlerio.sleekapp.fragments.alerts.SosAlertInboxFragment;
import com.fenlerio.sleekapp.fragments.sosvoucher.SosAlertsFragment;
import com.fenlerio.sleekapp.fragments.shop.ShopFragment;
import com.fenlerio.sleekapp.fragments.shop.ShoppingCartFragment;
import com.fenlerio.sleekapp.fragments.HowItWorksFragment;
import com.fenlerio.sleekapp.fragments.filter.SosAlertBoardFragment;
import com.fenlerio.sleekapp.fragments.MyWifiFragment;
import com.fenlerio.sleekapp.fragments.HotspotLocatorFragment;
import com.fenlerio.sleekapp.fragments.PrivacyPolicyFragment;
import com.fenlerio.sleekapp.fragments.SettingsFragment;
import com.fenlerio.sleekapp.fragments.UpdateAccountFragment;
import com.fenlerio.sleekapp.fragments.shop.WifiShopFragment;
import com.fenlerio.sleekapp.fragments.support.ContactSupportFragment;
import com.fenlerio.sleekapp.fragments.settings.GlobalWifiSettingsFragment;
import com.fenlerio.sleekapp.model.CountryMenu;
import com.fenlerio.sleekapp.model.Filter;
import com.fenlerio.sleekapp.model.GetAccountHolderResponse;
import com.fenlerio.sleekapp.model.LoginResponse;
import com.fenlerio.sleekapp.model.User;
import com.fenlerio.sleekapp.service.IPassActivationService;
import com.fenlerio.sleekapp.service.WifiService;
import com.fenlerio.sleekapp.utils.DialogUtils;
import com.fenlerio.sleekapp.utils.DateUtils;
import com.fenlerio.sleekapp.utils.AppPreferences;
import com.fenlerio.sleekapp.utils.SleekApiService;
import com.fenlerio.sleekapp.utils.ipass.IPassConnectionManager;
import com.fenlerio.sleekapp.utils.ui.CustomFontTextView;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for all eight toolbar buttons; onClick branches on the view id.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    private Toolbar toolbar;
    private CustomFontTextView toolbarTitleTextView;
    private ExpandableListView sideMenuList;
    private DrawerLayout drawerLayout;
    /**
     * These toolbar buttons are all hidden by resetMenuButtons, and only those that match the
     * active layout flag are shown again.
     */
    private FrameLayout homeButton, menuButton, crossButton, inboxButton;

    public static boolean sAppInForeground = false;

    public CustomFontTextView userNameTextView;
    /**
     * When true, tapping the cross restores the default toolbar and page colours before leaving.
     * resetMenuFlags clears it, so a screen must set it after its toolbar has been changed.
     */
    public boolean isCrossIconActive = false;
    /**
     * Screen chosen from the drawer, shown by drawerListener once the drawer has closed; it only
     * counts while hasPendingFragment is true.
     */
    private Fragment pendingFragment;
    private String pendingTitle;
    /**
     * Request code for logins started from guarded screens and from the drawer. A successful
     * result closes the drawer and rebuilds the home screen.
     */
    public final int REQUEST_LOGIN = 1;
    /**
     * Request code for the login started from the alert inbox button. On success the same home
     * reset runs, without closing the drawer.
     */
    public final int REQUEST_LOGIN_FOR_INBOX = 2;
    /**
     * Set by a drawer pick whose title differs from the current one and cleared each time the
     * drawer opens, so closing the drawer without a new pick changes nothing.
     */
    private boolean hasPendingFragment;
    private FrameLayout backButton;
    private FrameLayout secondBackButton;
    private FrameLayout alertInboxButton;
    /**
     * Toolbar layout flags. Several may be true at once; onCreateOptionsMenu tests them in a fixed
     * order and uses only the first true one. resetMenuFlags clears them all before each change.
     */
    public boolean isBackIconShown;
    public boolean isBackAndCrossShown;
    public boolean isCloseMenuShown;
    public boolean isBackButtonOnly;
    public boolean isHomeAndCrossShown;
    public boolean isOnlyBackIconShown;
    public boolean isInboxAndMenuShown;
    public View toolbarSeparatorView;
    private CoordinatorLayout mainLayout;
    /**
     * Home-screen flag, checked first in onCreateOptionsMenu, so it outranks every other layout
     * flag.
     */
    public boolean isHomeScreen;
    /**
     * Set for screens that need the network and for a few others; it outranks the back-icon and
     * cross flags in onCreateOptionsMenu.
     */
    public boolean isNetworkScreen;

    /**
     * Ties drawer navigation to the drawer's movement, so the fragment swap happens only after the
     * drawer has fully closed.
     */
    private DrawerLayout.DrawerListener drawerListener = new DrawerLayout.DrawerListener() {
        @Override
        public void onDrawerClosed(View view) {
            //show the pending fragment once the drawer has closed
            if (hasPendingFragment) {
                // The flag is not cleared here; the next onDrawerOpened clears it, and because a
                // drawer must open before it can close again, the same pending screen is not shown
                // twice.
                changeFragment(pendingFragment, pendingTitle);
            }
        }

        @Override
        public void onDrawerOpened(View view) {
            //used to dismiss the keyboard when drawer is opened
            hasPendingFragment = false;
            getAppInstance().hideKeyboard(MainActivity.this);
        }

        @Override
        public void onDrawerSlide(View view, float v) {
        }

        @Override
        public void onDrawerStateChanged(int i) {
        }
    };
    private FrameLayout secondMenuButton;
    /**
     * When the current screen sets this, back, the second back button and the cross clear the
     * whole back stack and open home instead of popping one entry. resetMenuFlags clears it.
     */
    public boolean isReturnToHome;
    public boolean isExtraFlagSet;
    /**
     * Guards the permission request made in onResume. It is turned off once both permissions are
     * granted or while the denied-permissions dialog is up, and turned on again when the user
     * leaves for app settings.
     */
    private boolean isPermissionCheckEnabled = true;
    /**
     * Request code shared by requestLocationAndStoragePermissions and onRequestPermissionsResult.
     */
    int REQUEST_PERMISSIONS=121;
    /**
     * Receives SOS_BROADCAST local broadcasts (registered in onCreate, unregistered in onDestroy)
     * and opens an alert dialog activity that carries the broadcast's message.
     */
    private BroadcastReceiver sosBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // general_alert is tested first, so a broadcast that has both extras opens only
            // DialogActivity3, and one that has neither opens nothing.
            if (intent.hasExtra("general_alert")) {
                Intent alertIntent = new Intent(MainActivity.this, DialogActivity3.class);
                alertIntent.putExtra("message", intent.getStringExtra("message"));
                startActivity(alertIntent);
            } else if (intent.hasExtra("emergency_alert")) {
                Intent alertIntent = new Intent(MainActivity.this, DialogActivity4.class);
                alertIntent.putExtra("message", intent.getStringExtra("message"));
                startActivity(alertIntent);
            }
        }
    };

    /**
     * Takes resolved colour ints, not resource ids; the cross button and userOnHome pass the
     * default black toolbar and white page.
     */
    public void changeAppBackground(int toolBarColor, int mainLayoutColor) {
        mainLayout.setBackgroundColor(mainLayoutColor);
        toolbar.setBackgroundColor(toolBarColor);
    }

    /**
     * The main navigation step. The guard checks run in order, login first and then network, and
     * either failure returns without pushing anything. After that, each matching instanceof group
     * sets one flag. The toolbar text is also used as the fragment tag and as the back-stack name,
     * and onRequestPermissionsResult relies on that tag to find screens by their title.
     */
    public void changeFragment(Fragment fragment, String toolbarText) {
        // Clearing first means no flag from the previous screen survives, including isReturnToHome
        // and isCrossIconActive.
        resetMenuFlags();
        if (fragment instanceof MyWifiFragment ||
                fragment instanceof ShoppingCartFragment ||
                fragment instanceof SosAlertsFragment ||
                fragment instanceof SosSettingsFragment ||
                fragment instanceof TripsListFragment ||
                fragment instanceof SettingsFragment ||
                fragment instanceof SosAlertInboxFragment) {
            // With no login response, the login activity starts and this screen is dropped. After
            // a successful login, onLoginCompleted opens home, not the screen that was asked for.
            if (getAppInstance().getLoginResponse() == null) {
                startActivityForResult(new Intent(MainActivity.this, LoginActivity.class), REQUEST_LOGIN);
                return;
            }
        }

        if (fragment instanceof HomeDashboardFragment) {
            isHomeScreen = true;
        }

        // Network-bound screens: when offline, a toast is shown and no transaction runs.
        if (fragment instanceof HotspotLocatorFragment ||
                fragment instanceof SosAlertBoardFragment ||
                fragment instanceof AddEmergencyContactFragment ||
                fragment instanceof MyWifiFragment ||
                fragment instanceof SosAlertsFragment ||
                fragment instanceof SosSettingsFragment ||
                fragment instanceof ShopFragment) {
            if (!((UNWifiApp) getApplication()).isNetworkAvailable()) {
                ((UNWifiApp) getApplication()).showToast(getString(R.string.internet_connection_msg));
                return;
            } else {
                isNetworkScreen = true;
            }
        }
        // A second group that marks network screens without any connectivity check; screens listed
        // in both groups just set the same flag twice.
        if (fragment instanceof HotspotLocatorFragment ||
                fragment instanceof ShopFragment ||
                fragment instanceof AboutPagerFragment ||
                fragment instanceof WifiHomeFragment ||
                fragment instanceof SosHomeFragment||
                fragment instanceof SosAlertsFragment) {
            isNetworkScreen = true;
        }

        // Information and settings screens get the second back button plus the menu button, unless
        // a higher-ranked flag is also true.
        if (fragment instanceof SettingsFragment ||
                fragment instanceof HelpAndSupportFragment ||
                fragment instanceof UpdateAccountFragment ||
                fragment instanceof FaqFragment ||
                fragment instanceof ChangePasswordFragment ||
                fragment instanceof AboutFragment ||
                fragment instanceof PrivacyPolicyFragment ||
                fragment instanceof FilterFragment ||
                fragment instanceof SosAlertInboxFragment ||
                fragment instanceof EmergencyNumbersFragment ||
                fragment instanceof ContactFragment ||
                fragment instanceof TermsFragment ||
                fragment instanceof AcceptableUsePolicyFragment ||
                fragment instanceof ContactSupportFragment) {
            isBackIconShown = true;
        }

        if (fragment instanceof ClaimWifiPassFragment) {
            isBackButtonOnly = true;
        }
        // Example: SosSettingsFragment has already set isNetworkScreen above. Because
        // onCreateOptionsMenu tests isNetworkScreen before isOnlyBackIconShown, its toolbar shows
        // home and menu, not the lone back icon.
        if (fragment instanceof EmergencyContactsFragment ||
                fragment instanceof WifiShopFragment ||
                fragment instanceof GlobalWifiSettingsFragment ||
                fragment instanceof TripsListFragment ||
                fragment instanceof SosSettingsFragment ||
                fragment instanceof SosAlertDetailFragment ||
                fragment instanceof CustomiseMessageFragment ||
                fragment instanceof EditCustomiseMessageFragment) {
            isOnlyBackIconShown = true;
        }

        if (fragment instanceof ShoppingCartFragment) {
            isHomeAndCrossShown = true;
        }

        if (fragment instanceof AlertMessageDetailFragment) {
            isInboxAndMenuShown = true;
        }
        // Two AddTripFragment classes from different packages are both matched here.
        // AddEmergencyContactFragment also sets isNetworkScreen, which outranks this flag in
        // onCreateOptionsMenu.
        if (fragment instanceof HowItWorksFragment ||
                fragment instanceof NominateContactFragment ||
                fragment instanceof AddEmergencyContactFragment ||
                fragment instanceof AddTripFragment ||
                fragment instanceof com.fenlerio.sleekapp.activity.activation.AddTripFragment ||
                fragment instanceof ActivationCompleteFragment) {
            isBackAndCrossShown = true;
        }

        // Makes onCreateOptionsMenu run again, so the new flags reach the toolbar buttons.
        invalidateOptionsMenu();
        toolbarTitleTextView.setText(toolbarText);
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // replace removes whatever is in the container. Because the tag is the toolbar text, two
        // screens with the same title share a tag.
        fragmentTransaction.replace(R.id.container, fragment, toolbarText);
        // Each screen adds one back-stack entry; moveToPreviousFragment finishes the activity when
        // only one entry remains.
        fragmentTransaction.addToBackStack(toolbarText);
        // Allows the commit even after the activity state has been saved, for example when it is
        // reached from drawer or background-task callbacks; a transaction committed that way can
        // be lost if the activity is restored.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Retitles the toolbar for a screen that manages its own content and shows home and menu
     * through isNetworkScreen, without a fragment transaction.
     */
    public void changeToolBar(String toolbarText) {
        resetMenuFlags();
        isNetworkScreen = true;
        invalidateOptionsMenu();
        toolbarTitleTextView.setText(toolbarText);
    }

    /**
     * Changes only the title; flags and buttons stay as they are. The title is also how
     * onRequestPermissionsResult finds the settings and help screens, so renaming those screens
     * changes that lookup.
     */
    public void changeToolBarTitle(String toolbarText) {
        toolbarTitleTextView.setText(toolbarText);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v instanceof EditText) {
                int[] location = new int[2];
                v.getLocationOnScreen(location);
                if (!isEventInsideView(v, event)) {
                    v.clearFocus();
                    // Turning focusable off and then focusable-in-touch-mode on removes focus but
                    // still lets a later tap focus the field.
                    v.setFocusable(false);
                    v.setFocusableInTouchMode(true);
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        }

        return super.dispatchTouchEvent(event);
    }

    /**
     * Compares raw screen coordinates with the view's on-screen box, with the edges counted as
     * inside. Example: a view at (100, 200) sized 300 by 50 covers x from 100 to 400 and y from
     * 200 to 250, so a touch at (400, 250) is inside and one at (401, 250) is not.
     */
    public boolean isEventInsideView(View v, MotionEvent event) {
        int[] location = new int[2];
        v.getLocationOnScreen(location);

        return location[0] <= event.getRawX()
                && location[1] <= event.getRawY()
                && location[0] + v.getWidth() >= event.getRawX()
                && location[1] + v.getHeight() >= event.getRawY();
    }

    /**
     * Public entry point; it always starts as a first attempt, so one 401 may still lead to a
     * re-login.
     */
    public void getAccountHolderData() {
        getAccountHolderData(false);
    }

    /**
     * Fetches the account holder details for the logged-in user. The request is signed: a private
     * hash key is built from the login's identifier, token, the current timestamp and the user
     * hash key, and the same timestamp is sent with the call. Only the two hashing exceptions are
     * caught here.
     */
    private void getAccountHolderData(final boolean isRetry) {
        final UNWifiApp app = (UNWifiApp) getApplication();
        SleekApiService sleekApiService = app.getRetroFitClient().create(SleekApiService.class);
        String timeStamp = DateUtils.getTimeStamp();
        try {
            // The login response is used without a null check, so this must only run while a user
            // is logged in.
            LoginResponse loginResponse = app.getLoginResponse();
            String privateHashKey = app.getPrivateHashKey(loginResponse.getIdentifierForServer(), loginResponse.getTokenId(), timeStamp, loginResponse.getUserHashKey());
            JSONObject json = buildTokenJson(loginResponse);
            RequestBody body = RequestBody.create(MediaType.parse("application/json"), json.toString());

            Call<GetAccountHolderResponse> call = sleekApiService.getAccountHolder(timeStamp, "YOUR_API_KEY", privateHashKey, loginResponse.getTokenId(), body);
            call.enqueue(new Callback<GetAccountHolderResponse>() {
                @Override
                public void onResponse(Call<GetAccountHolderResponse> call, Response<GetAccountHolderResponse> response) {
                    //on a first 401 log in again with the stored identifier and retry once
                    if (response.code() == 401 && !isRetry) {
                        app.loginWithIdentifier(MainActivity.this, new UNWifiApp.LoginCallback() {
                            @Override
                            public void loginSuccess() {
                                app.hideLoader();
                                getAccountHolderData(true);
                            }

                            @Override
                            public void loginFail() {
                                app.hideLoader();
                                app.showToast(getString(R.string.something_wrong));
                            }
                        });
                    } else {
                        // Only a body whose response code is 0 updates the drawer name and the
                        // stored user; other bodies and an empty body just hide the loader.
                        if (response.body() != null) {
                            if (response.body().getResponseCode() == 0) {
                                //save the account holder details
                                userNameTextView.setText(response.body().getFirstName() + " " + response.body().getLastName());
                                saveAccountHolder(response.body());
                            }
                        }
                        app.hideLoader();
                    }
                }

                @Override
                public void onFailure(Call<GetAccountHolderResponse> call, Throwable t) {
                    // Network failures are silent apart from hiding the loader.
                    app.hideLoader();
                }
            });
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the request body {"token": token id}; a JSONException leaves the object empty.
     */
    private JSONObject buildTokenJson(LoginResponse loginResponse) {
        JSONObject json = new JSONObject();
        try {
            json.put("token", loginResponse.getTokenId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Must run after setContentView, because it looks up every view by id. It also registers the
     * drawer listener, builds the side menu, and wires all eight toolbar buttons to onClick.
     */
    public void initComponents() {
        toolbarTitleTextView = (CustomFontTextView) findViewById(R.id.toolbarTitleTextView);
        userNameTextView = (CustomFontTextView) findViewById(R.id.usersNametextView);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerLayout.addDrawerListener(drawerListener);
        // Shows the user's name only when a registered user exists; otherwise the layout's own
        // text stays.
        if (((UNWifiApp) getApplication()).getRegisteredUser() != null) {
            userNameTextView.setText(((UNWifiApp) getApplication()).getRegisteredUser().getFirstName() + " " + ((UNWifiApp) getApplication()).getRegisteredUser().getLastName());
        }
        mainLayout = (CoordinatorLayout) findViewById(R.id.main_layout);
        backButton = (FrameLayout) findViewById(R.id.backButton);

        // The action bar's title is blanked because the title is drawn in toolbarTitleTextView
        // instead.
        getSupportActionBar().setTitle("");
        sideMenuList = (ExpandableListView) findViewById(R.id.menuList);
        updateSideBarMenu();

        secondBackButton = (FrameLayout) findViewById(R.id.backButton2);
        homeButton = (FrameLayout) findViewById(R.id.homeButton);
        alertInboxButton = (FrameLayout) findViewById(R.id.alertInboxMenu);
        menuButton = (FrameLayout) findViewById(R.id.menuButton);
        secondMenuButton = (FrameLayout) findViewById(R.id.menuButton2);
        crossButton = (FrameLayout) findViewById(R.id.crossButton);
        inboxButton = (FrameLayout) findViewById(R.id.inboxButton);
        toolbarSeparatorView = findViewById(R.id.toolBarSeparatorView);

        backButton.setOnClickListener(this);
        secondBackButton.setOnClickListener(this);
        homeButton.setOnClickListener(this);
        alertInboxButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);
        secondMenuButton.setOnClickListener(this);
        crossButton.setOnClickListener(this);
        inboxButton.setOnClickListener(this);
    }

    /**
     * With exactly one entry left, the activity finishes instead of popping, so the container is
     * never left empty after back.
     */
    public void moveToPreviousFragment() {
        if (getFragmentManager().getBackStackEntryCount() == 1) {
            finish();
        } else {
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_LOGIN) {
            if (resultCode == RESULT_OK) {
                // A login started from the drawer leaves the drawer open, so it is closed before
                // home is rebuilt.
                if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    drawerLayout.closeDrawer(GravityCompat.START);
                }
                onLoginCompleted();
            }
        } else if (requestCode == REQUEST_LOGIN_FOR_INBOX) {
            if (resultCode == RESULT_OK) {
                onLoginCompleted();
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (isReturnToHome) {
            goToHome();
        } else {
            closeDrawerOrGoBack();
        }
    }

    @Override
    public void onClick(View view) {
        // The keyboard is hidden before any toolbar action so it does not stay up over the next
        // screen.
        getAppInstance().hideKeyboard(this);
        switch (view.getId()) {
            case R.id.backButton:
                moveToPreviousFragment();
                break;

            // Only backButton2 and the cross honour isReturnToHome; backButton and inboxButton
            // always pop one entry.
            case R.id.backButton2:
                if (isReturnToHome) {
                    goToHome();
                } else {
                    moveToPreviousFragment();
                }
                break;

            case R.id.inboxButton:
                moveToPreviousFragment();
                break;

            case R.id.homeButton:
                changeFragment(new HomeDashboardFragment(), getString(R.string.home_toolbar_title));
                break;

            // Logged-in users go straight to the inbox. Others log in first, and on success they
            // land on home rather than the inbox.
            case R.id.alertInboxMenu:
                if (((UNWifiApp) getApplication()).getLoginResponse() != null) {
                    changeFragment(new SosAlertInboxFragment(), getString(R.string.alert_message_inbox));
                } else {
                    Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                    // The from_my_wifi string resource is sent as an extra key set to true for the
                    // login screen.
                    intent.putExtra(getString(R.string.from_my_wifi), true);
                    startActivityForResult(intent, REQUEST_LOGIN_FOR_INBOX);
                }
                break;

            case R.id.menuButton2:
                openDrawer();
                break;

            case R.id.menuButton:
                openDrawer();
                break;

            case R.id.crossButton:
                // isCrossIconActive asks for the default black toolbar, white page and visible
                // separator to be restored before the screen is left.
                if (isCrossIconActive) {
                    changeAppBackground(ContextCompat.getColor(this, R.color.chubb_black), ContextCompat.getColor(this, R.color.colorWhite));
                    toolbarSeparatorView.setVisibility(View.VISIBLE);
                }
                if (isReturnToHome) {
                    goToHome();
                } else {
                    moveToPreviousFragment();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initComponents();
        Intent intent = getIntent();
        if (intent.hasExtra(getString(R.string.shop_product_completed))) {
            changeFragment(new MyWifiFragment(), getString(R.string.mywifi_toolbar_title));
        } else if (intent.hasExtra(getString(R.string.registration_completed))) {
            // When registration came from the shop, no fragment is pushed here, but the side menu
            // and the name are still refreshed for the new user.
            if (!intent.getBooleanExtra(getString(R.string.from_shop), false)) {
                changeFragment(new HomeDashboardFragment(), getString(R.string.home_toolbar_title));
            }
            updateSideBarMenu();
            // getRegisteredUser is used directly here, without a null check.
            userNameTextView.setText(((UNWifiApp) getApplication()).getRegisteredUser().getFirstName() + " " + ((UNWifiApp) getApplication()).getRegisteredUser().getLastName());
        } else if (intent.getBooleanExtra("open_hotspot_screen", false)) {
            changeFragment(new HotspotLocatorFragment(), getString(R.string.locate_a_hotspot_toolbar_title));
        } else if (intent.getBooleanExtra("open_emergency_contacts_screen", false)) {
            changeFragment(new AddEmergencyContactFragment(), getString(R.string.activate_sos_alerts));
        } else if (intent.getBooleanExtra("open_my_sos_alerts_screen", false)) {
            // Arguments are set before changeFragment, so they are in place when the transaction
            // attaches the fragment.
            SosAlertsFragment sosAlertsFragment = new SosAlertsFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("show_sos_vouchers", true);
            sosAlertsFragment.setArguments(bundle);
            changeFragment(sosAlertsFragment, getString(R.string.my_sos_sub_menu_title));
        } else if (intent.getBooleanExtra("open_my_vouchers_screen", false)) {
            MyWifiFragment myWifiFragment = new MyWifiFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("show_wifi_vouchers", true);
            myWifiFragment.setArguments(bundle);
            changeFragment(myWifiFragment, getString(R.string.mywifi_toolbar_title));
        } else if (intent.getBooleanExtra("show_alert_inbox", false)) {
            SosAlertInboxFragment currentFragment = new SosAlertInboxFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("refresh_home", true);
            currentFragment.setArguments(bundle);
            changeFragment(currentFragment, getString(R.string.alert_message_inbox));
        } else {
            changeFragment(new HomeDashboardFragment(), getString(R.string.home_toolbar_title));
        }

        // Starts the Wi-Fi service only when a subscription is stored and the service is not
        // already running.
        startWifiServiceIfSubscribed();

        //listen for SOS alert broadcasts
        LocalBroadcastManager.getInstance(this).registerReceiver(sosBroadcastReceiver, new IntentFilter("SOS_BROADCAST"));
        //check for a major app update
        getAppInstance().checkForMajorAppUpdate(MainActivity.this);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        resetMenuButtons();
        if (isHomeScreen) {
            alertInboxButton.setVisibility(View.VISIBLE);
            menuButton.setVisibility(View.VISIBLE);
        } else if (isNetworkScreen) {
            homeButton.setVisibility(View.VISIBLE);
            menuButton.setVisibility(View.VISIBLE);
        } else if (isBackIconShown) {
            secondBackButton.setVisibility(View.VISIBLE);
            menuButton.setVisibility(View.VISIBLE);
        } else if (isBackAndCrossShown) {
            secondBackButton.setVisibility(View.VISIBLE);
            crossButton.setVisibility(View.VISIBLE);
        } else if (isHomeAndCrossShown) {
            homeButton.setVisibility(View.VISIBLE);
            crossButton.setVisibility(View.VISIBLE);
        } else if (isCloseMenuShown) {
            secondMenuButton.setVisibility(View.VISIBLE);
            crossButton.setVisibility(View.VISIBLE);
        } else if (isBackButtonOnly) {
            backButton.setVisibility(View.VISIBLE);
        } else if (isOnlyBackIconShown) {
            secondBackButton.setVisibility(View.VISIBLE);
        } else if (isInboxAndMenuShown) {
            inboxButton.setVisibility(View.VISIBLE);
            menuButton.setVisibility(View.VISIBLE);
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        //unregister the SOS broadcast receiver
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(sosBroadcastReceiver);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        //request the permissions through the settings or help and support fragment when it is shown
        if (toolbarTitleTextView.getText().toString().equals(getString(R.string.settings_toolbar_title))) {
            FragmentCompat.requestPermissions(getFragmentManager().findFragmentByTag(getString(R.string.settings_toolbar_title)), permissions, requestCode);
        } else if (toolbarTitleTextView.getText().toString().equals(getString(R.string.help_and_support_toolbar_title))) {
            FragmentCompat.requestPermissions(getFragmentManager().findFragmentByTag(getString(R.string.help_and_support_toolbar_title)), permissions, requestCode);
        }


        //start wifi scan and check permission for location
        if (requestCode == REQUEST_PERMISSIONS) {

            ArrayList<String> deniedPermissions = new ArrayList<>();

            // Walks permissions and results in pairs; only the two requested permissions are
            // tracked, and a denial of either one adds it to the list.
            for (int i = 0; i < grantResults.length; i++) {
                if (permissions[i].equals(permission.ACCESS_COARSE_LOCATION) && grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    deniedPermissions.add(permission.ACCESS_COARSE_LOCATION);
                }
                if (permissions[i].equals(permission.WRITE_EXTERNAL_STORAGE) && grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    deniedPermissions.add(permission.WRITE_EXTERNAL_STORAGE);
                }
            }

            if (!deniedPermissions.isEmpty()) {
                //list the permissions that were permanently denied
                String message = "";
                // A permission counts as denied for good when it is still not granted and the
                // system would no longer show a rationale. Example: location denied for good and
                // storage granted gives a message of a newline plus the location string. If both
                // are denied but can still be asked, the message stays empty and no dialog
                // appears.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission.ACCESS_COARSE_LOCATION) && ActivityCompat.checkSelfPermission(this, permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    message = message + "\n" + getString(R.string.location);
                }
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission.WRITE_EXTERNAL_STORAGE) && ActivityCompat.checkSelfPermission(this, permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    message = message + "\n" + getString(R.string.storage);
                }

                if (!message.equals("")) {
                    showPermissionDeniedDialog(message);
                }
            } else {
                //all permissions granted: stop asking and scan for networks
                isPermissionCheckEnabled = false;
                try {
                    SmartConnectManager.getConnectionManager().startScanForNetworks();
                } catch (SmartConnectException e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent("location_permissions_granted");
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isPermissionCheckEnabled) {
            requestLocationAndStoragePermissions();
        }
    }

    public void openDrawer() {
        drawerLayout.openDrawer(GravityCompat.START);
    }

    /**
     * GONE rather than INVISIBLE, so hidden buttons take no toolbar space.
     */
    public void resetMenuButtons() {
        backButton.setVisibility(View.GONE);
        secondBackButton.setVisibility(View.GONE);
        alertInboxButton.setVisibility(View.GONE);
        menuButton.setVisibility(View.GONE);
        secondMenuButton.setVisibility(View.GONE);
        crossButton.setVisibility(View.GONE);
        homeButton.setVisibility(View.GONE);
        inboxButton.setVisibility(View.GONE);
    }

    /**
     * Clears every layout flag plus isReturnToHome, isCrossIconActive and isExtraFlagSet. Every
     * toolbar change starts here, so flags never stack across screens.
     */
    public void resetMenuFlags() {
        isHomeScreen = false;
        isNetworkScreen = false;
        isBackIconShown = false;
        isBackAndCrossShown = false;
        isCloseMenuShown = false;
        isBackButtonOnly = false;
        isHomeAndCrossShown = false;
        isOnlyBackIconShown = false;
        isInboxAndMenuShown = false;
        isReturnToHome = false;
        isCrossIconActive = false;
        isExtraFlagSet = false;
    }

    /**
     * Like the other show helpers below, this retitles the toolbar and switches its layout for a
     * screen already shown, without a fragment transaction. Each helper clears all flags first, so
     * a caller that needs isReturnToHome must set it afterwards.
     */
    public void showBackAndCrossIconOnToolBar(String toolbarTitle) {
        resetMenuFlags();
        isBackAndCrossShown = true;
        invalidateOptionsMenu();
        toolbarTitleTextView.setText(toolbarTitle);
    }

    public void showBackIconOnToolBar(String toolbarTitle) {
        resetMenuFlags();
        isBackIconShown = true;
        invalidateOptionsMenu();
        toolbarTitleTextView.setText(toolbarTitle);
    }

    public void showHomeAndCrossIconOnToolBar(String toolbarTitle) {
        resetMenuFlags();
        isHomeAndCrossShown = true;
        invalidateOptionsMenu();
        toolbarTitleTextView.setText(toolbarTitle);
    }

    public void showInboxAndMenuIconOnToolBar(String toolbarTitle) {
        resetMenuFlags();
        isInboxAndMenuShown = true;
        invalidateOptionsMenu();
        toolbarTitleTextView.setText(toolbarTitle);
    }

    public void showOnlyBackIconOnToolBar(String toolbarTitle) {
        resetMenuFlags();
        isOnlyBackIconShown = true;
        invalidateOptionsMenu();
        toolbarTitleTextView.setText(toolbarTitle);
    }

    public void updateSideBarMenu() {
        // Rebuilds the drawer adapter from a fresh menu item list, so items that depend on login
        // state change after login and logout.
        MenuExpandableAdapter expandableListAdapter = new MenuExpandableAdapter(MainActivity.this, com.fenlerio.sleekapp.model.Menu.getMenuItemList(MainActivity.this)) {
            @Override
            public void onMenuItemClicked(com.fenlerio.sleekapp.model.Menu menuItem, int position) {
                //toggle the sub menu on click
                if (menuItem.isHasSubMenu()) {
                    if (sideMenuList.isGroupExpanded(position)) {
                        sideMenuList.collapseGroup(position);
                    } else {
                        sideMenuList.expandGroup(position);
                    }
                } else {
                    if (menuItem.isLogoutMenu()) {
                        // Logout asks for confirmation first; the drawer stays open until
                        // logoutUser finishes.
                        showLogoutConfirmation();
                    } else if (menuItem.isLoginMenu()) {
                        // The drawer is closed and the login activity started; the result comes
                        // back through onActivityResult under REQUEST_LOGIN.
                        closeDrawerOrGoBack();
                        startActivityForResult(new Intent(MainActivity.this, LoginActivity.class), REQUEST_LOGIN);
                    } else {
                        if (menuItem.getScreen() != null) {
                            // Settings needs a login here as well; without one, the login activity
                            // starts and the drawer stays open.
                            if ((menuItem.getScreen() instanceof SettingsFragment) && getAppInstance().getLoginResponse() == null) {
                                startActivityForResult(new Intent(MainActivity.this, LoginActivity.class), REQUEST_LOGIN);
                                return;
                            } else {
                                // Picking the screen already shown (same toolbar title) sets no
                                // pending fragment, so the drawer just closes.
                                if (!toolbarTitleTextView.getText().toString().equals(menuItem.getToolbarTitle())) {
                                    hasPendingFragment = true;
                                    pendingFragment = menuItem.getScreen();
                                    pendingTitle = menuItem.getToolbarTitle();
                                }
                            }
                        }
                        // Closing the drawer fires onDrawerClosed, which opens the pending
                        // fragment; then every group is collapsed, so the next open starts folded.
                        closeDrawerOrGoBack();
                        if (sideMenuList.getAdapter() != null) {
                            for (int i = 0; i < sideMenuList.getAdapter().getCount(); i++) {
                                sideMenuList.collapseGroup(i);
                            }
                        }
                    }
                }
            }

            @Override
            public void onSubMenuItemClicked(com.fenlerio.sleekapp.model.Menu.SubMenu subMenuItem) {
                if (subMenuItem.getScreen() != null) {
                    // Sub-items that need a login start the login activity and return without
                    // closing the drawer.
                    if ((subMenuItem.getScreen() instanceof MyWifiFragment || subMenuItem.getScreen() instanceof ShoppingCartFragment || subMenuItem.getScreen() instanceof SosAlertsFragment) && getAppInstance().getLoginResponse() == null) {
                        startActivityForResult(new Intent(MainActivity.this, LoginActivity.class), REQUEST_LOGIN);
                        return;
                    } else {
                        // As with top-level items, the pending screen is set only when its title
                        // differs from the current one, and it opens when the drawer closes below.
                        if (!toolbarTitleTextView.getText().toString().equals(subMenuItem.getToolbarTitle())) {
                            hasPendingFragment = true;
                            pendingFragment = subMenuItem.getScreen();
                            pendingTitle = subMenuItem.getToolbarTitle();
                        }
                    }
                }
                closeDrawerOrGoBack();
            }
        };

        sideMenuList.setAdapter(expandableListAdapter);
    }

    private void showLogoutConfirmation() {
        Typeface typeface = getAppInstance().getTypeface(MainActivity.this, getString(R.string.publico_regular_chubb));
        // OK runs logoutUser; cancel just dismisses the dialog and leaves the drawer open.
        new DialogUtils.AlertDialogBuilder().createAlertDialog(this)
                .setAlertMessage(getString(R.string.logout_sure))
                .setMessageTypeFace(typeface)
                .setButtonTypeFace(typeface)
                .showOKCancelDialog(new DialogUtils.OkCancelListener() {
                    @Override
                    public void okButtonClick() {
                        logoutUser();
                    }

                    @Override
                    public void cancelButtonClick() {
                    }
                });
    }

    /**
     * Maps the server response to a User. Example: a date of birth of "1990-05-17T00:00:00"
     * becomes "17/05/90". The title goes through the reverse title map, and the country through
     * the country list keyed by ISO3 code.
     */
    private void saveAccountHolder(GetAccountHolderResponse data) {
        String firstName = data.getFirstName();
        String lastName = data.getLastName();
        String dob = DateUtils.convertDateFormat(data.getDateOfBirth(), "yyyy-MM-dd'T'HH:mm:ss", "dd/MM/yy");
        String email = data.getEmailAddress();
        String phoneNumber = data.getMobilePhone();
        User user = new User();
        user.setFirstName(firstName);
        user.setLastName(lastName);
        user.setDob(dob);
        user.setEmail(email);
        user.setPhoneNumber(phoneNumber);

        LinkedHashMap<String, CountryMenu> countryMenus = ((UNWifiApp) getApplication()).prepareCountriesModelData(false);
        user.setTitle(((UNWifiApp) getApplication()).getReverseTitleData().get(data.getTitle()));
        user.setCountry(countryMenus.get(data.getCountryCodeIso3()).getCountryName());
        user.setCurrency(data.getPreferredCurrency());
        user.setAddress1(data.getAddressLine1());
        user.setAddress2(data.getAddressLine2());
        user.setSuburb(data.getSuburb());
        user.setState(data.getState());

        user.setPostcode(data.getPostcode());
        // For a user logged in by preferences, the details are written to preferences; otherwise
        // they are kept only on the app object.
        if (AppPreferences.checkIfUserLoggedIn(getBaseContext())) {
            AppPreferences.storeRegisteredUserInfo(MainActivity.this, user);
        } else {
            ((UNWifiApp) getApplication()).setRegisteredUser(user);
        }
    }

    //tell the user which permissions to enable in the app settings
    private void showPermissionDeniedDialog(String storage) {
        // Checks are paused while the dialog is up, so onResume does not ask again. The parameter
        // carries the newline-separated permission names added to the message. Pressing OK opens
        // this app's details page in system settings and re-enables checks, so the request runs
        // again when the user returns.
        isPermissionCheckEnabled = false;
        DialogUtils.showSimpleAlertDialog(MainActivity.this, getString(R.string.permissions_msg) + storage, getString(R.string.app_permissions), new DialogUtils.OkCallback() {
            @Override
            public void okButtonClick() {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", getPackageName(), null));
                MainActivity.this.startActivity(intent);
                isPermissionCheckEnabled = true;
            }
        }, ((UNWifiApp) getApplication()).getTypeface(this, getString(R.string.publico_regular_chubb)));
    }

    private void logoutUser() {
        // Runs the teardown in an AsyncTask: a progress dialog that cannot be cancelled comes
        // first, clean-up runs in doInBackground, and the screen reset runs in onPostExecute on
        // the main thread.
        new AsyncTask<Void, Void, Void>() {
            ProgressDialog progressDialog = new ProgressDialog(MainActivity.this);

            @Override
            protected void onPreExecute() {
                //show a progress dialog while logging out
                progressDialog.setMessage(getString(R.string.logging_out));
                progressDialog.setCancelable(false);
                progressDialog.show();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                //Reset Ipass Authentication flag on logout
                User registeredUser = ((UNWifiApp) getApplication()).getRegisteredUser();
                if (registeredUser != null) {
                    AppPreferences.setIPassAuthenticationFlag(getBaseContext(), registeredUser.getEmail(), false);
                }

                //Disconnect Wifi before Suspending the Smart Connect Manager
                try {
                    //disconnect from the active network if it is an IPASS network
                    ConnectionManager connectionManager = IPassConnectionManager.getInstance(MainActivity.this).getSMCConnManager();
                    Network2 networkInfo = connectionManager.getActiveNetwork();
                    if (networkInfo instanceof NetworkProfile) {
                        if (((NetworkProfile) networkInfo).isIpassNetwork()) {
                            connectionManager.disconnect((NetworkProfile) networkInfo);
                        }
                    }
                    SmartConnectManager.suspend();
                } catch (SmartConnectException e) {
                    e.printStackTrace();
                }

                // Clears stored data and the in-memory login and user, so getLoginResponse is null
                // afterwards and guarded screens ask for a login again.
                AppPreferences.removeStoredData(MainActivity.this);
                ((UNWifiApp) getApplication()).setLoginResponse(null);
                ((UNWifiApp) getApplication()).setRegisteredUser(null);
                // Empties the back stack, including the first entry, before onPostExecute pushes
                // home.
                getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                // Both background services are stopped, and location updates end, since they
                // belong to the logged-in user.
                stopService(new Intent(MainActivity.this, WifiService.class));
                stopService(new Intent(MainActivity.this, IPassActivationService.class));
                getAppInstance().stopLocationUpdates(MainActivity.this);
                getAppInstance().updateWidget();

                // The shared caches on the connection manager, the cart and the home fragments are
                // emptied, so the next user starts with none of this user's data.
                IPassConnectionManager.reset();
                ShoppingCartFragment.sosProducts.clear();
                ShoppingCartFragment.wifiProducts.clear();
                ShoppingCartFragment.cartProducts.clear();

                SosHomeFragment.sosResponse = null;
                WifiHomeFragment.subscriptionsResponse = null;

                // Both filter keys are reset to the default filter.
                AppPreferences.saveFilterDetails(MainActivity.this, Filter.getDefaultFilterObject(), "filter_details_for_user");
                AppPreferences.saveFilterDetails(MainActivity.this, Filter.getDefaultFilterObject(), "filter_details");
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Home is pushed onto the emptied stack, the drawer name goes back to the default
                // string, and the menu is rebuilt with the logged-out items.
                changeFragment(new HomeDashboardFragment(), getString(R.string.home_toolbar_title));
                userNameTextView.setText(getString(R.string.chubb));
                updateSideBarMenu();
                // Logout is picked from the drawer, which is normally still open here, so this
                // closes it.
                closeDrawerOrGoBack();
                ((UNWifiApp) getApplication()).showToast(getString(R.string.logout_successful_msg));
                // The dialog is dismissed last, after the screen and menu have been reset.
                progressDialog.dismiss();
            }
        }.execute();
    }

    /**
     * An open drawer is closed first; only when it is already closed does a screen pop. The drawer
     * menu handlers rely on this to close the drawer.
     */
    private void closeDrawerOrGoBack() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            moveToPreviousFragment();
        }
    }

    /**
     * Empties the whole back stack and pushes home, so home is the only entry and the next back
     * finishes the activity.
     */
    private void goToHome() {
        getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        changeFragment(new HomeDashboardFragment(), getString(R.string.home_toolbar_title));
    }

    /**
     * Rebuilds home rather than the screen that asked for a login, then sets the name, location
     * updates, menu and widget for the logged-in user. getRegisteredUser is used directly, without
     * a null check.
     */
    private void onLoginCompleted() {
        getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        changeFragment(new HomeDashboardFragment(), getString(R.string.home_toolbar_title));
        userNameTextView.setText(((UNWifiApp) getApplication()).getRegisteredUser().getFirstName() + " " + ((UNWifiApp) getApplication()).getRegisteredUser().getLastName());
        getAppInstance().startLocationUpdates(MainActivity.this);
        updateSideBarMenu();
        getAppInstance().enableWidget();
    }

    private void startWifiServiceIfSubscribed() {
        // Nothing starts when no subscription is stored, and a service that is already running is
        // not started again.
        if (AppPreferences.isSubscriptionAvailable(MainActivity.this)) {
            if (!((UNWifiApp) getApplication()).isServiceRunning(WifiService.class)) {
                startService(new Intent(this, WifiService.class));
            }
        }
    }

    private void requestLocationAndStoragePermissions() {
        // Both permissions are asked for in one call; the results come back in
        // onRequestPermissionsResult under REQUEST_PERMISSIONS.
        ActivityCompat.requestPermissions(this, new String[]{permission.ACCESS_COARSE_LOCATION, permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSIONS);
    }

    /**
     * Casts the application context to the app class, which holds the login state, the loader and
     * the keyboard helpers used throughout.
     */
    private UNWifiApp getAppInstance() {
        return (UNWifiApp) getApplicationContext();
    }

    /**
     * Restores the home toolbar (inbox and menu buttons, home title, default colours) without a
     * fragment transaction.
     */
    public void userOnHome() {
        resetMenuFlags();
        isHomeScreen = true;
        invalidateOptionsMenu();
        toolbarTitleTextView.setText(getString(R.string.home_toolbar_title));
        changeAppBackground(ContextCompat.getColor(MainActivity.this, R.color.chubb_black), ContextCompat.getColor(MainActivity.this, R.color.colorWhite));
    }
}
