/*
 * Writes verbose log lines under the single tag "WatchMaster".
 */
package dd.watchmaster.common;

import android.util.Log;

public class Logg {
    private static final String TAG = "WatchMaster";

    public static void v(String msg) {
        Log.v(TAG, msg);
    }
}
