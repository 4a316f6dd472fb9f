/*
 * Stand-in for the device's toast, for the app's target SDK (28): Toast.makeText gives a toast whose view is a
 * LinearLayout holding the message TextView, as the device's transient_notification layout does. Robolectric's own
 * ShadowToast gives no view, which the app's toast styling (UNWifiApp.prepareAndShowToast) reads. Registered for every
 * run in src/test/resources/robolectric.properties.
 */
package stubs.device;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

@Implements(Toast.class)
public class DeviceToast extends ShadowToast {

    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast = new Toast(context);
        LinearLayout layout = new LinearLayout(context);
        TextView message = new TextView(context);
        message.setId(android.R.id.message);
        message.setText(text);
        layout.addView(message);
        toast.setView(layout);
        toast.setText(text);
        toast.setDuration(duration);
        return toast;
    }
}
