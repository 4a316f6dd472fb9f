/*
 * Shows an impact-selection dialog for an incident alert and asks the registered user to choose
 * between safe and SOS. onCreate reads the alert and the optional emergency events from the
 * intent, and bindViews then fills the texts. Either choice opens DialogActivity2 with request
 * code 3 and a state value. onActivityResult finishes this dialog once DialogActivity2 returns,
 * and passes RESULT_OK on to this dialog's caller only when DialogActivity2 returned it.
 */
package com.fenlerio.sleekapp.activity.activityDialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.UNWifiApp;
import com.fenlerio.sleekapp.model.EmergencyEvents;
import com.fenlerio.sleekapp.model.IncidentAlert;
import com.fenlerio.sleekapp.model.User;
import com.fenlerio.sleekapp.utils.ui.CustomFontTextView;

public class DialogActivity1 extends Activity implements View.OnClickListener {

  /**
   * Read from the launching intent in onCreate. bindViews uses it without a null check, so the
   * intent is expected to carry it.
   */
  private IncidentAlert incidentAlert;
  /**
   * May be null. It is forwarded to DialogActivity2 only when present.
   */
  private EmergencyEvents emergencyEvents;


  /**
   * Binds the views.
   */
  private void bindViews() {

    User loginResponse = getRegisteredUser();
    CustomFontTextView textViewAskMsg = (CustomFontTextView) findViewById(R.id.textViewAskMsg);
    CustomFontTextView textViewSafe = (CustomFontTextView) findViewById(R.id.textViewSafe);
    textViewSafe.setOnClickListener(this);
    CustomFontTextView textViewSos = (CustomFontTextView) findViewById(R.id.textViewSos);
    textViewSos.setOnClickListener(this);
    ImageView imageViewClose = (ImageView) findViewById(R.id.imageViewClose);
    imageViewClose.setOnClickListener(this);
    CustomFontTextView textViewLevelTitle = (CustomFontTextView) findViewById(R.id.textViewLevelTitle);
    CustomFontTextView textViewLevelSubBoldTitle = (CustomFontTextView) findViewById(R.id.textViewLevelSubBoldTitle);
    CustomFontTextView textViewTopMsg = (CustomFontTextView) findViewById(R.id.textViewTopMsg);
    // The level_4_ask_text string is used as a format pattern with the user's first name as its
    // argument.
    textViewAskMsg.setText(String.format(getString(R.string.level_4_ask_text),loginResponse.getFirstName()));
    textViewLevelTitle.setText(incidentAlert.getLevelName());
    textViewLevelSubBoldTitle.setText(incidentAlert.getSummary());
    textViewTopMsg.setText(incidentAlert.getReport());
  }


  /**Returns registered user object.
   *
   * @return user object.
   */
  protected User getRegisteredUser() {
    return getApp().getRegisteredUser();
  }

  /**Returns the UNWifi application context.
   *
   * @return UNWifi application context.
   */
  protected UNWifiApp getApp() {
    return (UNWifiApp) this.getApplicationContext();
  }

  /**
   * Request code 3 is the only code this class uses, for both the safe and the SOS launch. Any
   * other result code still finishes this dialog without setting a result, so the caller sees the
   * default RESULT_CANCELED.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // incident with impact status alert screen
    if (requestCode == 3) {
      // if the user has chosen view alert button value is success
      if (resultCode == RESULT_OK) {
        // send the result back
        setResult(RESULT_OK, null);
        finish();
      } else
        finish();
    }
  }

  @Override
  public void onClick(View v) {

    switch (v.getId()) {
      case R.id.textViewSafe:
        // goto popup dialog2 with state marked safe
        Intent intent1 = new Intent(this, DialogActivity2.class);
        intent1.putExtra("incident_alert_data", incidentAlert);
        if (null != emergencyEvents) {
          intent1.putExtra("EMERGENCY_EVENTS_DATA", emergencyEvents);
        }
        // State 2 means safe. DialogActivity2 treats 2 as safe and every other value as SOS.
        intent1.putExtra("state", 2);
        startActivityForResult(intent1, 3);
        break;
      case R.id.textViewSos:
        // goto popup dialog with state marked sos
        Intent intent2 = new Intent(this, DialogActivity2.class);
        intent2.putExtra("incident_alert_data", incidentAlert);
        if (null != emergencyEvents) {
          intent2.putExtra("EMERGENCY_EVENTS_DATA", emergencyEvents);
        }
        // State 1 means SOS.
        intent2.putExtra("state", 1);
        startActivityForResult(intent2, 3);
        break;
      case R.id.imageViewClose:
        // Finishes without calling setResult, so the caller receives RESULT_CANCELED.
        finish();
        break;
      default:
        break;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Must come before setContentView, because Android rejects window features requested after
    // content is added.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.dialog_select_impact);
    // Makes the dialog window span the full screen width while its height wraps the content.
    this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    // get the incident alert from intent
    incidentAlert = getIntent().getParcelableExtra("incident_alert_data");
    emergencyEvents = getIntent().getParcelableExtra("EMERGENCY_EVENTS_DATA");

    // Runs after the extras are read, because bindViews reads incidentAlert.
    bindViews();
  }
}
