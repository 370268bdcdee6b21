/*
 * Shared helpers for the wear side: a broadcast action name, logging that runs only when the
 * common DEBUG flag is set, the private "pref" preferences file, and toasts that callers on any
 * thread can request.
 */
package dd.watchmaster.common.wear;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import dd.watchmaster.common.Logg;
import dd.watchmaster.common.wear.service.CommonWatchFaceService;

/**
 * Constants
 */
public class Cons {

    public static String ACTION_CURRENT_WEATHER_RECEIVED = "action_current_weather_received";

    public static void log(String log) {
        if (dd.watchmaster.common.Cons.DEBUG) {
            Logg.v(log);
        }
    }


    public static SharedPreferences getPref(Context context) {
        return context.getSharedPreferences("pref", Context.MODE_PRIVATE);
    }

    public static void toast(final CommonWatchFaceService watchFaceService, final String s) {
        Handler handler = new Handler(Looper.getMainLooper());
        // A toast must be shown on the main thread, so the call is posted to the main looper.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(watchFaceService, s, Toast.LENGTH_LONG).show();
            }
        });

    }
}
