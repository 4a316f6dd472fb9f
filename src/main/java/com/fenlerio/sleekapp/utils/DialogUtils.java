/*
 * Builds and shows support-library alert dialogs with the app's fonts and a text size taken from
 * an integer resource. The static showSimpleAlertDialog and showCloseAlertDialog methods build,
 * show and style a one-button dialog in a single call. AlertDialogBuilder instead collects the
 * message, title, fonts, button labels and cancelability across chained calls before showing. In
 * every path the fonts and sizes are applied after show, because the message, button and title
 * views can only be found once the dialog has been shown.
 */
package com.fenlerio.sleekapp.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.support.v7.widget.DialogTitle;
import android.util.TypedValue;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.UNWifiApp;

public class DialogUtils {
  /**
   * Shows a one-button dialog whose OK button only dismisses it, and the dialog stays cancelable.
   * A null title removes the title area, and the given typeface is used for both the message and
   * the button.
   */
  public static void showSimpleAlertDialog(Context context, String alertMessage, String alertTitle,
    Typeface typeface) {
    android.support.v7.app.AlertDialog.Builder alertBuilder =
      new android.support.v7.app.AlertDialog.Builder(context);
    if (alertTitle != null) {
      alertBuilder.setTitle(alertTitle);
    }
    alertBuilder.setMessage(alertMessage);
    alertBuilder.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
      }
    });
    android.support.v7.app.AlertDialog dialog = alertBuilder.create();
    // requestWindowFeature must run before show, because the window content is set up when the
    // dialog is first shown.
    if(alertTitle == null) {
      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
    dialog.show();
    // The size is read as an integer and applied in sp units, so it scales with the user's font
    // setting.
    int textSize = context.getResources().getInteger(R.integer.toast_msg_text_size);
    TextView messageTextView = (TextView) dialog.findViewById(android.R.id.message);
    Button buttonTextView = (Button) dialog.findViewById(android.R.id.button1);
    messageTextView.setTypeface(typeface);
    buttonTextView.setTypeface(typeface);
    messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    buttonTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    // Only a titled dialog has an alertTitle view to restyle. The title always uses the bold app
    // typeface from UNWifiApp, not the typeface passed in.
    if (alertTitle != null) {
      DialogTitle title = (DialogTitle) dialog.findViewById(R.id.alertTitle);
      Typeface titleFont = ((UNWifiApp) context.getApplicationContext())
          .getTypeface(context, context.getString(R.string.publico_bold_chubb));
      title.setTypeface(titleFont);
      title.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    }
  }

  /**
   * Like the first overload, except the dialog cannot be cancelled by back press or an outside
   * touch. The OK button is therefore the only way out, and callback runs before the dismiss.
   * callback must not be null, because it is called without a check.
   */
  public static void showSimpleAlertDialog(Context context, String alertMessage, String alertTitle,
    final OkCallback callback, Typeface typeface) {
    android.support.v7.app.AlertDialog.Builder alertBuilder =
        new android.support.v7.app.AlertDialog.Builder(context);
    if (alertTitle != null) {
      alertBuilder.setTitle(alertTitle);
    }
    alertBuilder.setMessage(alertMessage);
    alertBuilder.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int id) {
        callback.okButtonClick();
        dialog.dismiss();
      }
    });
    android.support.v7.app.AlertDialog dialog = alertBuilder.create();
    dialog.setCancelable(false);
    if(alertTitle == null) {
      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
    dialog.show();
    int textSize = context.getResources().getInteger(R.integer.toast_msg_text_size);
    TextView messageTextView = (TextView) dialog.findViewById(android.R.id.message);
    Button buttonTextView = (Button) dialog.findViewById(android.R.id.button1);
    messageTextView.setTypeface(typeface);
    buttonTextView.setTypeface(typeface);
    messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    buttonTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    if (alertTitle != null) {
      DialogTitle title = (DialogTitle) dialog.findViewById(R.id.alertTitle);
      Typeface titleFont = ((UNWifiApp) context.getApplicationContext())
          .getTypeface(context, context.getString(R.string.publico_bold_chubb));
      title.setTypeface(titleFont);
      title.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    }
  }

  /**
   * Same layout as the other overloads, but the button label comes from buttonMessage and the
   * dialog stays cancelable. As a result, callback runs only when the button is pressed, not when
   * the dialog is dismissed another way.
   */
  public static void showCloseAlertDialog(Context context, String alertMessage, String alertTitle,
    Typeface typeface, String buttonMessage, final OkCallback callback) {
    android.support.v7.app.AlertDialog.Builder alertBuilder =
        new android.support.v7.app.AlertDialog.Builder(context);
    if (alertTitle != null) {
      alertBuilder.setTitle(alertTitle);
    }
    alertBuilder.setMessage(alertMessage);
    alertBuilder.setPositiveButton(buttonMessage, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int id) {
        callback.okButtonClick();
        dialog.dismiss();
      }
    });
    android.support.v7.app.AlertDialog dialog = alertBuilder.create();
    if(alertTitle == null) {
      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
    dialog.show();
    int textSize = context.getResources().getInteger(R.integer.toast_msg_text_size);
    TextView messageTextView = (TextView) dialog.findViewById(android.R.id.message);
    Button buttonTextView = (Button) dialog.findViewById(android.R.id.button1);
    messageTextView.setTypeface(typeface);
    buttonTextView.setTypeface(typeface);
    messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    buttonTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    if (alertTitle != null) {
      DialogTitle title = (DialogTitle) dialog.findViewById(R.id.alertTitle);
      Typeface titleFont = ((UNWifiApp) context.getApplicationContext())
          .getTypeface(context, context.getString(R.string.publico_bold_chubb));
      title.setTypeface(titleFont);
      title.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    }
  }

  /**
   * Single-method callback used by the static helpers for their only button.
   */
  public interface OkCallback {
    void okButtonClick();
  }

  /**
   * Chained builder in which createAlertDialog must be called first. Every setter and show method
   * uses the support builder that it creates, and would otherwise hit a null field. Each setter
   * returns this, so calls chain and end in showOKDialog or showOKCancelDialog.
   */
  public static class AlertDialogBuilder {

    private android.support.v7.app.AlertDialog.Builder alertBuilder;
    /**
     * Default button labels, used unless setOKButtonName or setCancelButtonName replace them.
     */
    private String okButtonText = "OK";
    private String cancelButtonText = "Cancel";
    private String neutralButtonText = "Can't Say";
    private Typeface titleTypeface = null;
    private Typeface messageTypeface = null;
    private Typeface buttonTypeface = null;
    private int textSize;
    private boolean cancelable;

    /**
     * Creates the support builder and reads the text size. It then loads fonts from assets, each
     * path being the fonts directory string joined with a file name: the bold file for the title
     * and the regular file for the message. Buttons reuse the message font, and the dialog starts
     * out cancelable.
     */
    public AlertDialogBuilder createAlertDialog(Context context) {
      this.alertBuilder = new android.support.v7.app.AlertDialog.Builder(context);
      this.textSize = context.getResources().getInteger(R.integer.toast_msg_text_size);
      AssetManager assetManager = context.getAssets();
      String typefacePath = context.getString(R.string.fonts_directory_name);
      this.titleTypeface = Typeface.createFromAsset(assetManager, typefacePath + context.getString(R.string.publico_bold_chubb));
      this.messageTypeface = Typeface.createFromAsset(assetManager, typefacePath + context.getString(R.string.publico_regular_chubb));
      this.buttonTypeface = messageTypeface;
      this.cancelable = true;
      return this;
    }

    /**
     * This overload passes styled text to the support builder as is.
     */
    public AlertDialogBuilder setAlertMessage(CharSequence message) {
      this.alertBuilder.setMessage(message);
      return this;
    }

    public AlertDialogBuilder setAlertMessage(String message) {
      this.alertBuilder.setMessage(message);
      return this;
    }

    public AlertDialogBuilder setAlertTitle(String alertTitle) {
      this.alertBuilder.setTitle(alertTitle);
      return this;
    }

    /**
     * Passing null to any of the three typeface setters makes the show methods skip restyling that
     * part, so its text size also stays at the default.
     */
    public AlertDialogBuilder setTitleTypeFace(Typeface typeface) {
      this.titleTypeface = typeface;
      return this;
    }

    public AlertDialogBuilder setMessageTypeFace(Typeface typeface) {
      this.messageTypeface = typeface;
      return this;
    }

    public AlertDialogBuilder setButtonTypeFace(Typeface typeface) {
      this.buttonTypeface = typeface;
      return this;
    }

    public AlertDialogBuilder setOKButtonName(String OKButtonName) {
      this.okButtonText = OKButtonName;
      return this;
    }

    public AlertDialogBuilder setCancelButtonName(String cancelButtonName) {
      this.cancelButtonText = cancelButtonName;
      return this;
    }

    public AlertDialogBuilder setCancelable(boolean value) {
      this.cancelable = value;
      return this;
    }

    /**
     * Adds OK and Cancel buttons that notify the listener, if there is one, and then dismiss the
     * dialog; with a null listener both buttons just close it. When cancelable, a back press or an
     * outside touch closes the dialog without any callback.
     */
    public void showOKCancelDialog(final OkCancelListener listener) {
      this.alertBuilder.setPositiveButton(this.okButtonText, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          if(listener != null) {
            listener.okButtonClick();
          }
          dialog.dismiss();
        }
      });
      this.alertBuilder.setNegativeButton(cancelButtonText, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          if(listener != null) {
            listener.cancelButtonClick();
          }
          dialog.dismiss();
        }
      });
      android.support.v7.app.AlertDialog dialog = this.alertBuilder.create();
      dialog.setCancelable(this.cancelable);
      dialog.show();
      if (buttonTypeface != null) {
        Button positiveButton = (Button) dialog.findViewById(android.R.id.button1);
        Button negativeButton = (Button) dialog.findViewById(android.R.id.button2);
        Button neutralButton = (Button) dialog.findViewById(android.R.id.button3);
        positiveButton.setTypeface(this.buttonTypeface);
        negativeButton.setTypeface(this.buttonTypeface);
        neutralButton.setTypeface(this.buttonTypeface);

        positiveButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.textSize);
        negativeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.textSize);
        neutralButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.textSize);
      }
      if(this.titleTypeface != null) {
        DialogTitle title = (DialogTitle) dialog.findViewById(R.id.alertTitle);
        title.setTypeface(this.titleTypeface);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.textSize);
      }
      if(this.messageTypeface != null) {
        TextView messageTextView = (TextView) dialog.findViewById(android.R.id.message);
        messageTextView.setTypeface(this.messageTypeface);
        messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.textSize);
      }
    }

    /**
     * Shows a single OK button that calls the listener, if there is one, before dismissing. The
     * cancel label set on this builder is not used here.
     */
    public void showOKDialog(final OkListener listener) {
      this.alertBuilder.setPositiveButton(this.okButtonText, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          if(listener != null) {
            listener.okButtonClick();
          }
          dialog.dismiss();
        }
      });
      android.support.v7.app.AlertDialog dialog = this.alertBuilder.create();
      dialog.setCancelable(this.cancelable);
      dialog.show();
      if (buttonTypeface != null) {
        Button positiveButton = (Button) dialog.findViewById(android.R.id.button1);
        Button negativeButton = (Button) dialog.findViewById(android.R.id.button2);
        Button neutralButton = (Button) dialog.findViewById(android.R.id.button3);
        positiveButton.setTypeface(this.buttonTypeface);
        negativeButton.setTypeface(this.buttonTypeface);
        neutralButton.setTypeface(this.buttonTypeface);

        positiveButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.textSize);
        negativeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.textSize);
        neutralButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.textSize);
      }
      if(this.titleTypeface != null) {
        DialogTitle title = (DialogTitle) dialog.findViewById(R.id.alertTitle);
        title.setTypeface(this.titleTypeface);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.textSize);
      }
      if(this.messageTypeface != null) {
        TextView messageTextView = (TextView) dialog.findViewById(android.R.id.message);
        messageTextView.setTypeface(this.messageTypeface);
        messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.textSize);
      }
    }

  }

  /**
   * Listener for the OK button of AlertDialogBuilder.showOKDialog.
   */
  public interface OkListener {
    void okButtonClick();
  }

  /**
   * Extends OkListener so a single object can answer both buttons of showOKCancelDialog.
   */
  public interface OkCancelListener extends OkListener {
    void cancelButtonClick();
  }

}
