/*
 * Shows a simple SOS-alert message dialog. The titles come from string resources, the second one
 * colored green. The body text comes from the launching intent's "message" extra. The cross button
 * is hidden, and the OK button only finishes the activity without setting a result.
 */
package com.fenlerio.sleekapp.activity.activityDialog;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.utils.ui.CustomFontButton;
import com.fenlerio.sleekapp.utils.ui.CustomFontTextView;

public class DialogActivity3 extends Activity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Must come before setContentView, because Android rejects window features requested after
    // content is added.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.sos_alert_dialog_layout);
    this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    CustomFontButton okButton = (CustomFontButton) findViewById(R.id.okButton);
    okButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        finish();
      }
    });

    CustomFontTextView titleText1View = (CustomFontTextView) this.findViewById(R.id.dialogTitle1);
    CustomFontTextView titleText2View = (CustomFontTextView) this.findViewById(R.id.dialogTitle2);
    CustomFontTextView dialogContentTextView = (CustomFontTextView) this.findViewById(R.id.dialogContentTextView);

    titleText1View.setText(getString(R.string.chubb));
    titleText2View.setText(getString(R.string.sos_alert));
    titleText2View.setTextColor(ContextCompat.getColor(this, R.color.colorGreen));

    // Whatever string the caller put under "message" is shown as the dialog body.
    dialogContentTextView.setText(getIntent().getStringExtra("message"));
    findViewById(R.id.crossButton).setVisibility(View.GONE);
  }
}
