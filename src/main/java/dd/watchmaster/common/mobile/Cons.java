/*
 * Holds shared constants and opens the app-private "watchmaster" SharedPreferences. Opening them
 * needs ContextProvider to be initialized first.
 */
package dd.watchmaster.common.mobile;

import android.content.Context;
import android.content.SharedPreferences;

public class Cons {
    public static final String WUNDERGROUND_API_KEY = "YOUR_WUNDERGROUND_API_KEY";
    public static final String OPENWEATHERMAP_API_KEY = "YOUR_OPENWEATHERMAP_API_KEY";

    public static SharedPreferences getPref(){
        return ContextProvider.getContext().getSharedPreferences("watchmaster", Context.MODE_PRIVATE);
    }
}
