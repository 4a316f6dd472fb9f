/*
 * Stand-in for the device's side of Retrofit's platform: on Android (a Dalvik VM) Retrofit delivers every enqueued
 * call's callback on the main thread, where the app's callbacks touch views, dialogs and toasts. Under Robolectric the
 * JVM is not Dalvik, so Retrofit would call back on OkHttp's threads; this shadow gives it the device's main-thread
 * executor instead. Registered for every run in src/test/resources/robolectric.properties; a test (or the start's
 * driver) idles the main looper to let the answers in.
 */
package stubs.device;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "retrofit2.Platform", isInAndroidSdk = false)
public class DeviceRetrofitPlatform {

    @Implementation
    protected Executor defaultCallbackExecutor() {
        Handler handler = new Handler(Looper.getMainLooper());
        return handler::post;
    }
}
