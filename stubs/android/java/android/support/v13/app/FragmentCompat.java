// Stand-in for android.support.v13.app.FragmentCompat (support-v13, which no registry serves):
// only requestPermissions, the member the app calls.
package android.support.v13.app;

import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

public class FragmentCompat {

    /**
     * Receives the result of {@link #requestPermissions} on platforms before M, where
     * {@link Fragment} has no onRequestPermissionsResult of its own.
     */
    public interface OnRequestPermissionsResultCallback {
        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }

    /**
     * From M on the fragment asks the platform, and the answer comes back to the fragment's
     * onRequestPermissionsResult. Before M permissions are granted at install, so the current
     * state is posted to the fragment if it implements {@link OnRequestPermissionsResultCallback}.
     */
    public static void requestPermissions(final Fragment fragment, final String[] permissions,
            final int requestCode) {
        if (Build.VERSION.SDK_INT >= 23) {
            fragment.requestPermissions(permissions, requestCode);
        } else if (fragment instanceof OnRequestPermissionsResultCallback) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    final int[] grantResults = new int[permissions.length];
                    final PackageManager packageManager = fragment.getActivity().getPackageManager();
                    final String packageName = fragment.getActivity().getPackageName();
                    for (int i = 0; i < permissions.length; i++) {
                        grantResults[i] = packageManager.checkPermission(permissions[i], packageName);
                    }
                    ((OnRequestPermissionsResultCallback) fragment).onRequestPermissionsResult(
                            requestCode, permissions, grantResults);
                }
            });
        }
    }

    private FragmentCompat() {
    }
}
