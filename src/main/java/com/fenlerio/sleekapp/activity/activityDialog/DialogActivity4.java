/*
 * Shows an SOS-alert dialog that reuses DialogActivity3's layout with red styling and an update
 * button. The body text comes from the "message" extra. OK opens MainActivity in a fresh task with
 * the show_alert_inbox extra when the app holds a login response. Otherwise it shows a
 * please-login toast and finishes. The cross button here stays visible and only finishes.
 */
package com.fenlerio.sleekapp.activity.activityDialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.UNWifiApp;
import com.fenlerio.sleekapp.activity.MainActivity;
import com.fenlerio.sleekapp.utils.ui.CustomFontButton;
import com.fenlerio.sleekapp.utils.ui.CustomFontTextView;

public class DialogActivity4 extends Activity {

  /**
   * Returns the UNWifi application context.
   *
   * @return UNWifi application context.
   */
  protected UNWifiApp getApp() {
    return (UNWifiApp) this.getApplicationContext();

  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.sos_alert_dialog_layout);
    this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    CustomFontButton okButton = (CustomFontButton) findViewById(R.id.okButton);
    okButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View view) {
        // A non-null login response is the only check for whether navigation is allowed.
        if (null != getApp().getLoginResponse()) {
          Intent i = new Intent(DialogActivity4.this, MainActivity.class);
          // NEW_TASK together with CLEAR_TASK removes the current task's activities, this dialog
          // included, and starts MainActivity as the root of a new task. That is why this branch
          // needs no finish call.
          i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
              | Intent.FLAG_ACTIVITY_CLEAR_TASK);
          // Passes true under the show_alert_inbox key for MainActivity to read.
          i.putExtra("show_alert_inbox", true);
          startActivity(i);
        } else {
          getApp().showToast(getString(R.string.please_login));
          finish();
        }
      }
    });

    CustomFontTextView titleText1View = (CustomFontTextView) this.findViewById(R.id.dialogTitle1);
    CustomFontTextView titleText2View = (CustomFontTextView) this.findViewById(R.id.dialogTitle2);
    CustomFontTextView dialogContentTextView = (CustomFontTextView) this.findViewById(R.id.dialogContentTextView);

    titleText1View.setText(getString(R.string.chubb));
    titleText2View.setText(getString(R.string.sos_alert));
    okButton.setText(getString(R.string.update_sos_status));
    titleText2View.setTextColor(ContextCompat.getColor(this, R.color.red_color));
    // Replaces the OK button's background with the red rounded drawable to match the red title.
    okButton.setBackground(ContextCompat.getDrawable(this, R.drawable.round_corner_red_2));

    dialogContentTextView.setText(getIntent().getStringExtra("message"));
    findViewById(R.id.crossButton).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        finish();
      }
    });
  }
}
