/*
 * Turns a list of denied runtime permissions into a prompt that sends the user to this app's
 * system settings page. handleDeniedPermissions keeps only the phone-state and storage-write
 * permissions that can no longer be requested from the app and builds a newline-separated label
 * list. It then passes the list to openPermissionsInSettings, which shows an OK/Cancel dialog in
 * the app's fonts. setView must be called before either method.
 */
package com.fenlerio.sleekapp.presenter;

import android.Manifest;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;

import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.UNWifiApp;
import com.fenlerio.sleekapp.utils.DialogUtils;
import com.fenlerio.sleekapp.view.ActivityCallbacks;

import java.util.ArrayList;

public class PermissionsPresenter {
    private ActivityCallbacks view;

    PermissionsPresenter() {
    }

    public UNWifiApp getApp() {
        return ((UNWifiApp) view.getCurrentActivity().getApplicationContext());
    }

    public void handleDeniedPermissions(ArrayList<String> deniedPermissions) {
        // Collects one label per qualifying permission, so a permission repeated in the input adds
        // its label twice.
        String permissionsToEnable = "";
        // only permissions denied with "don't ask again" must be enabled from settings
        for (String permission : deniedPermissions) {
            // Example: input [READ_PHONE_STATE, CAMERA] with no rationale for the phone permission
            // yields "Phone\n", while CAMERA matches neither check and is ignored.
            if (permission.equals(Manifest.permission.READ_PHONE_STATE) && !ActivityCompat.shouldShowRequestPermissionRationale
                    (view.getCurrentActivity(), Manifest.permission.READ_PHONE_STATE)) {
                permissionsToEnable += "Phone\n";
            }
            if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && !ActivityCompat.shouldShowRequestPermissionRationale
                    (view.getCurrentActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                permissionsToEnable += "Storage\n";
            }
        }
        // An empty input, or one whose permissions can still be requested normally, shows no
        // dialog.
        if (!permissionsToEnable.equals("")) {
            openPermissionsInSettings(permissionsToEnable);
        }
    }

    public void openPermissionsInSettings(String permissionList) {
        Typeface fontRegular = getApp().getTypeface(view.getCurrentActivity(), view.getCurrentActivity().getString(R.string.publico_regular_chubb));
        Typeface fontBold = getApp().getTypeface(view.getCurrentActivity(), view.getCurrentActivity().getString(R.string.publico_bold_chubb));
        new DialogUtils.AlertDialogBuilder().createAlertDialog(view.getCurrentActivity())
                .setAlertMessage("To access all features of app, please enable these permissions from settings.\n\n" + permissionList)
                .setAlertTitle("App Permissions")
                .setTitleTypeFace(fontBold)
                .setMessageTypeFace(fontRegular)
                .setButtonTypeFace(fontRegular)
                .showOKCancelDialog(new DialogUtils.OkCancelListener() {
                    @Override
                    public void cancelButtonClick() {

                    }

                    @Override
                    public void okButtonClick() {
                        // The package URI names this app, so ACTION_APPLICATION_DETAILS_SETTINGS
                        // opens its own details page, where permissions can be granted.
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", view.getCurrentActivity().getPackageName(), null);
                        intent.setData(uri);
                        view.getCurrentActivity().startActivity(intent);
                    }
                });
    }

    public void setView(ActivityCallbacks view) {
        this.view = view;
    }
}
