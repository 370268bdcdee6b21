/*
 * Runs the phone's weather requests by hand inside Robolectric and prints what would be sent to
 * the watch. The test first plants a GPS last-known location and grants location permission. It
 * then asks WeatherManager for the current weather, and for the forecast only when Wunderground is
 * switched on. After each request it pumps the main looper until the callback fires, then prints
 * the WeatherInfo list and the encoded SendMsg.
 */
package dd.watchmaster.common.mobile.weather;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.gson.Gson;

import dd.watchmaster.common.mobile.ConfigManager;
import dd.watchmaster.common.util.MessageKey;
import dd.watchmaster.common.util.SendMsg;
import dd.watchmaster.common.weather.WeatherInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Weather run (not part of the test run): the phone's weather path for a given location, printing
 * the MSG_DATA_WEATHER_CUR / MSG_DATA_WEATHER_FORE messages the phone sends to the watch. The JVM
 * reaches the weather server through -Dhttp.proxyHost / -Dhttp.proxyPort (see README).
 *
 *   mvn -B test -Dtest=WeatherLauncher -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=8089 \
 *       -Dweather.lat=37.5665 -Dweather.lon=126.978 [-Dweather.useApiWunderground=true]
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherLauncher {
    /**
     * Written by the callback from callback(), which resets both fields before each request.
     * Without that reset, the wait for the forecast would stop at once on the result left over
     * from the current-weather request.
     */
    private List<WeatherInfo> result;
    private Throwable error;

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Boolean.getBoolean is true only when the system property holds the text "true".
        if (Boolean.getBoolean("weather.useApiWunderground")) {
            ConfigManager.getInsatnce().setConfig(new JSONObject().put("useApiWunderground", true));
        }
        Location location = new Location(LocationManager.GPS_PROVIDER);
        // Falls back to the default coordinates when the properties are absent; a malformed value
        // throws NumberFormatException.
        location.setLatitude(Double.parseDouble(System.getProperty("weather.lat", "37.5665")));
        location.setLongitude(Double.parseDouble(System.getProperty("weather.lon", "126.978")));
        // Shadowed location manager and permission let WeatherManager get a location with no real
        // provider.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        System.out.println("location: lat " + location.getLatitude() + ", lon " + location.getLongitude()
                + ", proxy " + System.getProperty("http.proxyHost") + ":" + System.getProperty("http.proxyPort"));

        WeatherManager.getInstance().updateCurrentWeather(app, callback());
        print(MessageKey.MSG_DATA_WEATHER_CUR, true);
        // Reads the flag back from ConfigManager rather than from the system property, so the
        // forecast step follows the stored config.
        if (ConfigManager.getInsatnce().getBoolean("useApiWunderground")) {
            WeatherManager.getInstance().updateForecastWeather(app, callback());
            print(MessageKey.MSG_DATA_WEATHER_FORE, false);
        } else {
            System.out.println(MessageKey.MSG_DATA_WEATHER_FORE + ": none, WeatherManager fetches forecasts"
                    + " only with useApiWunderground on (-Dweather.useApiWunderground=true)");
        }
    }

    private WeatherManager.WeatherCallbck callback() {
        result = null;
        error = null;
        return new WeatherManager.WeatherCallbck() {
            @Override
            public void onSuccess(List<WeatherInfo> weatherInfos) {
                result = weatherInfos;
            }

            @Override
            public void onError(Throwable throwable) {
                error = throwable;
            }
        };
    }

    private void print(MessageKey key, boolean current) throws InterruptedException {
        // Polls at most 1000 times with 20 ms sleeps, roughly 20 s plus idle time. idle() runs the
        // tasks posted to the main looper, which is where the callback can fire.
        for (int i = 0; i < 1000 && result == null && error == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // On a timeout error is still null as well, so the line prints "no weather (null)".
        if (result == null) {
            System.out.println(key + ": no weather (" + error + ")");
            return;
        }
        for (WeatherInfo info : result) {
            System.out.println("  " + info);
        }
        SendMsg msg = new SendMsg(key);
        // The current-weather message carries only the first WeatherInfo, as a JSON object. The
        // forecast message carries the whole list, as a JSON array.
        msg.put("weather", new Gson().toJson(current ? result.get(0) : result));
        // The message bytes are decoded with the platform's default charset.
        System.out.println(key + " " + key.getPath() + " " + new String(msg.getData()));
    }
}
