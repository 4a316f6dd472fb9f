package com.fenlerio.sleekapp.activity.activityDialog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.UNWifiApp;
import com.fenlerio.sleekapp.presenter.EmergencyStatusPresenter;
import com.fenlerio.sleekapp.view.DataView;
import com.fenlerio.sleekapp.model.BaseResponse;
import com.fenlerio.sleekapp.model.Country;
import com.fenlerio.sleekapp.model.EmergencyEvents;
import com.fenlerio.sleekapp.model.IncidentAlert;
import com.fenlerio.sleekapp.model.User;
import com.fenlerio.sleekapp.utils.ui.CustomFontTextView;

/**
 * Countdown dialog. When about 11 seconds have passed, it sends the current safe/SOS choice
 * through the presenter unless the dialog was closed first. The user can switch the choice during
 * the countdown. After a successful update, the status button becomes "view alert" and reports
 * RESULT_OK to the caller.
 */
public class DialogActivity2 extends Activity implements View.OnClickListener,
    DataView<BaseResponse> {

  private CustomFontTextView counterView, statusView, innerMsgView, policeView, ambulanceView, fireView;
  private ImageView progressView;
  private IncidentAlert incidentAlert;
  private EmergencyEvents emergencyEvents;
  /**
   * 2 means safe; any other value, including 0 when no extras were passed, shows SOS.
   */
  private int selectedState;

  /**
   * The timer is cancelled only at destroy, so this flag is what keeps onFinish from sending an
   * update after back or close.
   */
  private boolean dismissed;

  private CountDownTimer countDownTimer;

  EmergencyStatusPresenter presenter;

  /**
   * Starts the count down.
   */
  private void startCountdown() {
    countDownTimer = new CountDownTimer(11000, 1000) {
      @Override
      public void onFinish() {
        if (!dismissed) {
          statusView.setVisibility(View.GONE);
          counterView.setText(String.valueOf(0));
          // The update is sent only when both extras are present. Otherwise the counter stops at 0
          // and no request or result follows.
          if (null != emergencyEvents && null != incidentAlert) {
            progressView.setVisibility(View.VISIBLE);
            showLoadingAnimation(progressView);
            counterView.setText(getResources().getString(R.string.count_down_end_msg));
            // selectedState is read at finish time, so a switch made during the countdown is what
            // gets sent.
            presenter.updateEmergencyStatus(emergencyEvents, selectedState);
          }
        }
      }

      @Override
      public void onTick(long millisUntilFinished) {
        // Integer division rounds down. The first tick comes just under 11000 ms and shows 10, and
        // later ticks count down from there.
        counterView.setText(String.valueOf(millisUntilFinished / 1000));
      }
    }.start();
  }

  /**
   * Binds the views.
   */
  private void bindViews() {
    // counter
    counterView = (CustomFontTextView) findViewById(R.id.textViewCounter);
    // inner msg
    innerMsgView = (CustomFontTextView) findViewById(R.id.textViewInnerMsg);
    // bottom msg
    statusView = (CustomFontTextView) findViewById(R.id.textViewSelectStatus);
    // police no
    policeView = (CustomFontTextView) findViewById(R.id.textViewPoliceNumber);
    // ambulance no
    ambulanceView = (CustomFontTextView) findViewById(R.id.textViewAmbulanceNumber);
    // fire no
    fireView = (CustomFontTextView) findViewById(R.id.textViewFireNumber);
    // click listener
    statusView.setOnClickListener(this);
    progressView = (ImageView) findViewById(R.id.imageViewProgress);
    // close
    ImageView imageViewClose = (ImageView) findViewById(R.id.imageViewClose);
    imageViewClose.setOnClickListener(this);
    // police no
    LinearLayout policeNo = (LinearLayout) findViewById(R.id.linearPolice);
    policeNo.setOnClickListener(this);
    // ambulance no
    LinearLayout linearlayoutambulance = (LinearLayout) findViewById(R.id.linearAmbulance);
    linearlayoutambulance.setOnClickListener(this);
    // fire no
    LinearLayout linearFire = (LinearLayout) findViewById(R.id.linearFire);
    linearFire.setOnClickListener(this);
    // level title
    CustomFontTextView textViewLevelTitle = (CustomFontTextView) findViewById(R.id.textViewLevelTitle);
    // level sub bold title
    CustomFontTextView textViewLevelSubBoldTitle = (CustomFontTextView) findViewById(R.id.textViewLevelSubBoldTitle);
    // top msg
    CustomFontTextView textViewTopMsg = (CustomFontTextView) findViewById(R.id.textViewTopMsg);
    // country
    CustomFontTextView textViewCountry = (CustomFontTextView) findViewById(R.id.textViewCountry);
    // setting text wrt to incident alert.
    textViewLevelTitle.setText(incidentAlert.getLevelName());
    textViewLevelSubBoldTitle.setText(incidentAlert.getSummary());
    textViewTopMsg.setText(incidentAlert.getReport());

    // get the country of the alert's first ISO code
    Country country = Country.mapCountryWithISO(this).get(incidentAlert.getCountryISOList().get(0));
    // Only the first ISO code of the alert picks the country and its emergency numbers.
    textViewCountry.setText(country.getName() + " " + getResources().getString(R.string.emergency_text));

    policeView.setText(country.getPolice());
    ambulanceView.setText(country.getAmbulance());
    fireView.setText(country.getFire());

    // The countdown starts before the presenter is injected below. Its first use in onFinish comes
    // about 11 seconds later, after injection.
    startCountdown();
    // Sets the initial button and message from the state passed in by the caller.
    updateStatusButton();
    // inject dependency
    getApp().getComponent().inject(this);
    // set view
    presenter.setView(this);
  }


  /**Updates the registered user's status.
   *
   * @param statusText text status incident
   */
  private void updateUserStatus(String statusText) {
    User response = getApp().getRegisteredUser();
    response.setUserMarkedAs(statusText);
    // set the user incident alert
    response.setIncidentAlert(incidentAlert);

    // The stored user now carries both the new marked status and this alert.
    response.update(response, this, getApp());
  }


  /**
   * Updates the status button.
   */
  private void updateStatusButton() {
    if (selectedState == 2) {
      // change  the button to sos
      innerMsgView.setText(getResources().getString(R.string.selected_safe));
      innerMsgView.setTextColor(ContextCompat.getColor(this, R.color.meter_green));
      statusView.setText(getResources().getString(R.string.change_to_sos));
      statusView.setBackgroundResource(R.drawable.round_corner_inbox_red);
    } else {
      // change the button to safe
      innerMsgView.setText(getResources().getString(R.string.selected_sos));
      innerMsgView.setTextColor(ContextCompat.getColor(this, R.color.red_color));
      statusView.setText(getResources().getString(R.string.change_to_safe));
      statusView.setBackgroundResource(R.drawable.round_corner);
    }
  }


  /**Calls to emergency support contact numbers.
   *
   * @param emeContact emergency contact number.
   */
  protected void callSupport(String emeContact) {
    // ACTION_DIAL only opens the dialer with the number filled in. It does not place the call.
    Intent intent = new Intent(Intent.ACTION_DIAL);
    intent.setData(Uri.parse("tel:" + emeContact));
    startActivity(intent);
  }


  /**Returns the UNWifi application context.
   *
   * @return UNWifi application context.
   */
  protected UNWifiApp getApp() {
    return (UNWifiApp) this.getApplicationContext();
  }

  @Override
  public void onBackPressed() {
    // If the status button shows view alert, report it to the caller.
    if (!statusView.getText().toString().isEmpty() && statusView.getText().toString().equalsIgnoreCase(getResources().getString(R.string.view_alert))) {
      setResult(RESULT_OK, null);
    } else {
      // send back that no action performed
      setResult(RESULT_CANCELED, null);
    }
    // Set before finish so a countdown that is still running does nothing when it ends.
    dismissed = true;
    finish();
  }

  @Override
  public void onClick(View v) {

    switch (v.getId()) {
      case R.id.textViewSelectStatus:
        // if the status is view alert then send it's response back
        if (!statusView.getText().toString().isEmpty() && statusView.getText().toString().equalsIgnoreCase(getResources().getString(R.string.view_alert))) {
          setResult(RESULT_OK, null);
          finish();
        }
        // change the state of mark safe to sos
        else {
          // Switches between SOS (1) and safe (2); an initial 0 becomes 1.
          if (selectedState == 1) {
            selectedState = 2;
          } else {
            selectedState = 1;
          }
          updateStatusButton();
        }
        break;
      case R.id.imageViewClose:
        // Close behaves the same as back, including the result sent and the dismissed flag.
        onBackPressed();
        break;
      case R.id.linearPolice:
        // make a call to police emergency number
        callSupport(policeView.getText().toString().trim());
        break;
      case R.id.linearAmbulance:
        // make a call to ambulance and health care emergency number
        callSupport(ambulanceView.getText().toString().trim());
        break;
      case R.id.linearFire:
        // make a call to fire emergency number
        callSupport(fireView.getText().toString().trim());
        break;
      default:
        break;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.dialog_select_alert);
    this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    Bundle stateBundle = this.getIntent().getExtras();
    if (null != stateBundle) {
      // getInt gives 0 when "state" is missing.
      selectedState = stateBundle.getInt("state");
    }
    // get the incident alert from intent
    incidentAlert = getIntent().getParcelableExtra("incident_alert_data");
    emergencyEvents = getIntent().getParcelableExtra("EMERGENCY_EVENTS_DATA");
    bindViews();
  }

  @Override
  protected void onDestroy() {
    if (null != countDownTimer) {
      countDownTimer.cancel();
    }
    super.onDestroy();
  }

  @Override
  public void provideData(BaseResponse response) {
    // A null response leaves the screen as it is.
    if (null != response) {
      if (response.getSuccess()) {
        statusView.setVisibility(View.VISIBLE);
        counterView.setText(getString(R.string.contacts_notified));
        // change status button name to view alert.
        statusView.setText(getString(R.string.view_alert));
        statusView.setBackgroundResource(R.drawable.round_corner);
        // The user's stored status changes only after the server reports success.
        if (selectedState == 2) {
          innerMsgView.setText(getResources().getString(R.string.marked_safe));
          innerMsgView.setTextColor(ContextCompat.getColor(this, R.color.meter_green));
          updateUserStatus(getResources().getString(R.string.inbox_safe));
        } else {
          innerMsgView.setText(getResources().getString(R.string.marked_sos));
          innerMsgView.setTextColor(ContextCompat.getColor(this, R.color.red_color));
          updateUserStatus(getResources().getString(R.string.inbox_sos));
        }
      }else{
        // On failure the dialog closes without calling setResult, so the caller receives
        // RESULT_CANCELED.
        showToast(getResources().getString(R.string.update_emergency_status));
        finish();
      }
    }
  }


  /**
   * Shows animation when view is loading.
   *
   * @param imageView image view to animate
   */
  public void showLoadingAnimation(ImageView imageView) {
    // One full turn about the view's centre each second, repeated until hideLoadingView clears it.
    RotateAnimation animation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    animation.setRepeatCount(Animation.INFINITE);
    animation.setDuration(1000);
    imageView.setAnimation(animation);
  }

  /**Stops and hides the progress animation.*/
  @Override
  public void hideLoadingView() {
    progressView.clearAnimation();
    progressView.setVisibility(View.GONE);
  }


  /**Returns this activity.*/
  @Override
  public Activity getCurrentActivity() {
    return this;
  }


  /**No loading view is shown here.*/
  @Override
  public void showLoadingView() { }

  @Override
  public void webserviceFailure() {
    showToast(getResources().getString(R.string.something_wrong));
    finish();
  }


  /**
   * Shows toast with provided message.
   *
   * @param message message to show
   */
  protected void showToast(String message) {
    getApp().showToast(message);
  }
}
