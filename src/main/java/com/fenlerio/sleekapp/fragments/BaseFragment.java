/*
 * Supplies the shared helpers that the app's fragments build on: UNWifiApp state (login response,
 * registered user, dependency component), connectivity and GPS checks, a reusable loading dialog,
 * toasts, toolbar changes, navigation through MainActivity, and intents for dialing, email,
 * sharing, the browser and settings. The context field is set in onAttach and cleared in onDetach,
 * so any helper that uses it works only while the fragment is attached. The toolbar and navigation
 * helpers cast that context to MainActivity and need that activity as the host.
 */
package com.fenlerio.sleekapp.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.widget.CardView;
import android.view.View;

import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.UNWifiApp;
import com.fenlerio.sleekapp.activity.MainActivity;
import com.fenlerio.sleekapp.activity.RetryActivity;
import com.fenlerio.sleekapp.di.AppComponent;
import com.fenlerio.sleekapp.fragments.filter.SosAlertDetailFragment;
import com.fenlerio.sleekapp.fragments.emergencycontact.AddEmergencyContactFragment;
import com.fenlerio.sleekapp.model.Country;
import com.fenlerio.sleekapp.model.IncidentAlert;
import com.fenlerio.sleekapp.model.LoginResponse;
import com.fenlerio.sleekapp.model.User;
import com.fenlerio.sleekapp.service.IPassActivationService;
import com.fenlerio.sleekapp.utils.DialogUtils;
import com.fenlerio.sleekapp.utils.NetworkUtils;

import io.nlopez.smartlocation.SmartLocation;

import java.util.ArrayList;
import java.util.List;

public class BaseFragment extends Fragment {

    protected CardView cardView;
    /**
     * Set by whichever onAttach overload the platform calls; it is null before attach and after
     * detach.
     */
    protected Context context;
    /**
     * Created lazily by showLoadingView and reused for every later show; it stays null until then.
     */
    private ProgressDialog loadingDialog;

    protected void callSupport(String contactNumber) {
        final Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + contactNumber));
        startActivity(intent);
    }

    protected void changeFragment(Fragment fragment, String tabName) {
        ((MainActivity) context).changeFragment(fragment, tabName);
    }

    /**
     * Returns the connectivity state and also shows the no-connection toast when offline, so a
     * caller can simply return on false.
     */
    protected boolean checkIfInternetAvailable() {
        boolean isNetworkAvailable;
        if (internetAvailable()) {
            isNetworkAvailable = true;
        } else {
            isNetworkAvailable = false;
            showNetNotAvailable();
        }
        return isNetworkAvailable;
    }

    protected void emailSupport(String email) {
        final Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:"+email));
        startActivity(intent);
    }

    protected UNWifiApp getApp() {
        return (UNWifiApp) context.getApplicationContext();
    }

    protected AppComponent getComponent() {
        return getApp().getComponent();
    }

    /**
     * Copies the full country list and removes each country tagged on a view, leaving the ones not
     * yet chosen. For example, a full list A, B, C with one view tagged B gives A, C. Each view's
     * tag must be a Country, and each view removes one equal entry.
     */
    protected List<Country> getCountries(ArrayList<View> countrySection) {
        List<Country> countries = new ArrayList<>(Country.getCountries(context));
        if (!countrySection.isEmpty()) {
            for (View countryItem : countrySection) {
                countries.remove((Country) countryItem.getTag());
            }
        }
        return countries;
    }

    /**
     * Does the same filtering, but edits retrievedList itself and returns that same list, so the
     * caller's own list loses the tagged countries.
     */
    protected List<Country> getCountries(ArrayList<View> countrySection, List<Country> retrievedList) {
        if (!countrySection.isEmpty()) {
            for (View countryItem : countrySection) {
                retrievedList.remove((Country) countryItem.getTag());
            }
        }
        return retrievedList;
    }

    public Activity getCurrentActivity() {
        return getActivity();
    }

    protected LoginResponse getLoginResponse() {
        return getApp().getLoginResponse();
    }

    protected User getRegisteredUser() {
        return getApp().getRegisteredUser();
    }

    /**
     * The directory string and the font name are joined with no separator added, so any separator
     * has to be inside one of them.
     */
    protected Typeface getTypeface(Context context, String fontName) {
        return Typeface.createFromAsset(context.getAssets(), context.getString(R.string.fonts_directory_name) + fontName);
    }

    protected boolean gpsEnabled() {
        return SmartLocation.with(context).location().state().isGpsAvailable();
    }

    protected void hideKeyboard() {
        getApp().hideKeyboard(context);
    }

    /**
     * Expects showLoadingView to have run first, because the dialog is only created there.
     */
    public void hideLoadingView() {
        if (isAdded()) {
            loadingDialog.dismiss();
        }
    }

    protected boolean internetAvailable() {
        return NetworkUtils.isConnected(context);
    }

    protected boolean internetNotAvailable() {
        return !NetworkUtils.isConnected(context);
    }

    /**
     * Older platforms call only the Activity overload, so both overloads store the context.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * After this point, helpers called from a late callback meet a null context.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
    }

    protected void openDeviceSettings() {
        startActivity(new Intent(Settings.ACTION_SETTINGS));
    }

    /**
     * Appends the powered-by text after a blank line; for example, "Hi" becomes "Hi", two
     * newlines, then that text. It uses getActivity, so an attached activity is required.
     */
    protected void openShareIntent(String shareMessage, String chooserTitle) {
        final Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        final String shortDescription = shareMessage +
                "\n\n" + getString(R.string.powered_by_text);
        sendIntent.putExtra(Intent.EXTRA_TEXT, shortDescription);
        getActivity().startActivity(Intent.createChooser(sendIntent, chooserTitle));
    }

    /**
     * Same as the overload above, plus EXTRA_SUBJECT for apps such as mail clients that read a
     * subject.
     */
    protected void openShareIntent(String subject, String shareMessage, String chooserTitle) {
        final Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        final String shortDescription = shareMessage +
                "\n\n" + getString(R.string.powered_by_text);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        sendIntent.putExtra(Intent.EXTRA_TEXT, shortDescription);
        getActivity().startActivity(Intent.createChooser(sendIntent, chooserTitle));
    }

    protected void openSleekInBrowser() {
        final Intent webIntent = new Intent(Intent.ACTION_VIEW);
        webIntent.setData(Uri.parse(getString(R.string.sleek_website_url)));
        startActivity(webIntent);
    }

    protected void showAlreadyHaveSOSSubscriptionDialog() {
        new DialogUtils.AlertDialogBuilder()
                .createAlertDialog(context)
                .setAlertMessage(getString(R.string.already_have_sos))
                .showOKDialog(null);
    }

    protected void showAlreadyHaveWiFiSubscriptionDialog() {
        new DialogUtils.AlertDialogBuilder()
                .createAlertDialog(context)
                .setAlertMessage(getString(R.string.already_have_wifi_pass))
                .showOKDialog(null);
    }

    protected void showBackAndCrossIcon(String title) {
        ((MainActivity) context).showBackAndCrossIconOnToolBar(title);
    }

    protected void showBackAndSideBarIcon(String title) {
        ((MainActivity) context).showBackIconOnToolBar(title);
    }

    protected void showBackIconOnly(String title) {
        ((MainActivity) context).showOnlyBackIconOnToolBar(title);
    }

    protected void showHomeAndSideBarIcon(String title) {
        ((MainActivity) context).changeToolBar(title);
    }

    /**
     * Does nothing when the fragment is not added. The dialog cannot be cancelled, so only
     * hideLoadingView closes it.
     */
    public void showLoadingView() {
        if (isAdded()) {
            if (loadingDialog == null) {
                loadingDialog = new ProgressDialog(context);
                loadingDialog.setMessage(getString(R.string.please_wait_msg));
                loadingDialog.setCancelable(false);
            }
            loadingDialog.show();
        }
    }

    protected void showNetNotAvailable() {
        showToast(getString(R.string.internet_connection_msg));
    }

    /**
     * The message travels through a static field on RetryActivity rather than in the intent, so
     * the last value set before that screen reads it wins.
     */
    protected void showRetryActivity(String errorMessage) {
        RetryActivity.retryMessage = errorMessage;
        Intent retryIntent = new Intent(context, RetryActivity.class);
        startActivity(retryIntent);
    }

    /**
     * Passes the alert as a parcelable under the key incident_alert_data, and
     * SosAlertDetailFragment must read it with that same key.
     */
    protected void showSOSDetailOnMap(IncidentAlert incidentAlert) {
        SosAlertDetailFragment sosAlertDetailFragment = new SosAlertDetailFragment();
        final Bundle arguments = new Bundle();
        arguments.putParcelable("incident_alert_data", incidentAlert);
        sosAlertDetailFragment.setArguments(arguments);
        changeFragment(sosAlertDetailFragment, getString(R.string.sos_alert));
    }

    protected void showToast(String message) {
        getApp().showToast(message);
    }

    protected void startActivation() {
        changeFragment(new AddEmergencyContactFragment(), getString(R.string.activate_sos_alerts));
    }

    protected void startWiFiPassActivation() {
        final Intent serviceIntent = new Intent(context, IPassActivationService.class);
        context.startService(serviceIntent);
    }

    /**
     * Logged in means only that UNWifiApp holds a login response; nothing else is checked.
     */
    protected boolean userLoggedIn() {
        return getLoginResponse() != null;
    }

    /**
     * Skips the toast once the fragment is no longer added to its activity.
     */
    public void webserviceFailure() {
        if (isAdded()) {
            showToast(getString(R.string.something_wrong));
        }
    }
}
