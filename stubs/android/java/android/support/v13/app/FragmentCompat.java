// Stand-in for android.support.v13.app.FragmentCompat (support-v13, which no registry serves):
// only requestPermissions, the member the app calls.
package android.support.v13.app;

import android.app.Fragment;
import android.os.Build;

public class FragmentCompat {

    /**
     * From M on the fragment asks the platform, and the answer comes back to the fragment's
     * onRequestPermissionsResult. Before M permissions are granted at install and no app fragment
     * takes the library's pre-M callback, so nothing is asked.
     */
    public static void requestPermissions(Fragment fragment, String[] permissions, int requestCode) {
        if (Build.VERSION.SDK_INT >= 23) {
            fragment.requestPermissions(permissions, requestCode);
        }
    }

    private FragmentCompat() {
    }
}
