/*
 * Prepares the app-wide weather configuration when the process starts. It hands the application to
 * ContextProvider, then stores a configuration only when ConfigManager has none loaded yet. That
 * configuration holds the weather API keys from the common mobile Cons, with Wunderground turned
 * off.
 */
package dd.watchdesigner;

import android.app.Application;

import dd.watchmaster.common.mobile.ConfigManager;
import dd.watchmaster.common.mobile.ContextProvider;

import org.json.JSONException;
import org.json.JSONObject;

public class WatchDesignerApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // ConfigManager reads its preferences through ContextProvider when the class loads.
        ContextProvider.intialize(this);
        // Keeps any configuration that ConfigManager already reports as loaded instead of
        // overwriting it.
        if (!ConfigManager.getInsatnce().isLoaded()) {
            try {
                JSONObject config = new JSONObject();
                config.put("keyApiOpenweather", dd.watchmaster.common.mobile.Cons.OPENWEATHERMAP_API_KEY);
                config.put("keyApiWunderground", dd.watchmaster.common.mobile.Cons.WUNDERGROUND_API_KEY);
                config.put("useApiWunderground", false);
                ConfigManager.getInsatnce().setConfig(config);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
