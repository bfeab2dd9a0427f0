// Stand-in for the Facebook SDK's install ping to Facebook's ad attribution service, which no
// machine here reaches: it logs the ping instead of sending it.
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class Settings {
    public static void publishInstallAsync(Context context, String applicationId) {
        // Logs on the caller's thread; the SDK's call is asynchronous.
        Log.i("Facebook", "publishInstall " + context.getPackageName() + " " + applicationId);
    }
}
