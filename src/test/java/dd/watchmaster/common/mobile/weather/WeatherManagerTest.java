/*
 * Tests WeatherManager against a local stub WeatherServer rather than the real weather services.
 * setUp starts the stub on a free port, points the JVM's HTTP proxy properties at it, clears the
 * clients the singleton manager kept, and plants a granted GPS location. Each test calls the
 * manager with a shared callback and pumps the main looper until result or error is set. The
 * values are then checked against WeatherServer.compute for the same coordinates and time.
 * tearDown stops the stub, clears the proxy properties and switches Wunderground back off, because
 * these settings would otherwise outlast the test.
 */
package dd.watchmaster.common.mobile.weather;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.survivingwithandroid.weather.lib.provider.openweathermap.OpenweathermapCodeProvider;

import dd.watchmaster.common.mobile.ConfigManager;
import dd.watchmaster.common.weather.WeatherCons;
import dd.watchmaster.common.weather.WeatherInfo;
import dd.watchmaster.stub.weather.WeatherServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.time.Instant;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WeatherManagerTest {
    private static final double LAT = 37.5665;
    private static final double LON = 126.978;

    private Application app;
    private WeatherServer server;
    /**
     * One singleton serves every test, which is why setUp nulls its cached clients and location
     * manager.
     */
    private WeatherManager manager = WeatherManager.getInstance();
    private List<WeatherInfo> result;
    private Throwable error;

    private final WeatherManager.WeatherCallbck callback = new WeatherManager.WeatherCallbck() {
        @Override
        public void onSuccess(List<WeatherInfo> weatherInfos) {
            result = weatherInfos;
        }

        @Override
        public void onError(Throwable throwable) {
            error = throwable;
        }
    };

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Port 0 lets the system pick a free port; getPort() reports the one actually chosen.
        server = WeatherServer.start(0);
        // HTTP connections that honour the standard proxy properties now go to the stub on
        // loopback.
        System.setProperty("http.proxyHost", InetAddress.getLoopbackAddress().getHostAddress());
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        // the singleton outlives each test's application: drop what it kept from an earlier one
        manager.openWeatherMapClient = null;
        manager.wundergroundClient = null;
        manager.locationManager = null;

        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(LAT);
        location.setLongitude(LON);
        location.setTime(System.currentTimeMillis());
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        // The forecast test turns Wunderground on through the stored config, so it is switched off
        // again here.
        ConfigManager.getInsatnce().setConfig(new JSONObject().put("useApiWunderground", false));
    }

    /** Runs the main looper until the callback is called (Play services fail, then LocationManager). */
    private void await() throws InterruptedException {
        // Bounded at 750 polls of 20 ms, roughly 15 s. The loop stops as soon as either callback
        // field is set.
        for (int i = 0; i < 750 && result == null && error == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void currentWeatherComesFromTheServerForTheDeviceLocation() throws Exception {
        manager.updateCurrentWeather(app, callback);
        await();

        assertNull(error);
        assertEquals(1, result.size());
        // Computed for the same coordinates at about the same moment. The temperature is compared
        // with a tolerance of 1.0.
        WeatherServer.Day day = WeatherServer.compute(LAT, LON, Instant.now());
        WeatherInfo info = result.get(0);
        assertEquals(day.temp, info.getTemp(), 1.0);
        // day or night icon by local time; the condition is the server's
        int weatherlibCode = new OpenweathermapCodeProvider().getWeatherCode(String.valueOf(day.id)).getCode();
        assertEquals(WeatherCons.getCode(weatherlibCode).getDayIcon(), Math.abs(info.getIconCode()));
        assertEquals(day.humidity, info.getHumidity(), 0.001);
    }

    @Test
    public void forecastFallsBackFromWundergroundToOpenWeatherMap() throws Exception {
        // With Wunderground on, the forecast must still arrive, matching the OpenWeatherMap-style
        // stub data.
        ConfigManager.getInsatnce().setConfig(new JSONObject().put("useApiWunderground", true));

        manager.updateForecastWeather(app, callback);
        await();

        assertNull(error);
        // weatherlib's lat/lon forecast URL carries no cnt: the provider's default of 7 days
        assertEquals(7, result.size());
        // Element 1 of the result is tomorrow: the stub is asked for now plus 86 400 s.
        WeatherServer.Day tomorrow = WeatherServer.compute(LAT, LON, Instant.now().plusSeconds(24 * 60 * 60));
        assertEquals(tomorrow.date, result.get(1).getTargetDate());
        assertEquals(tomorrow.max, result.get(1).getMaxTemp(), 1.0);
    }

    @Test
    public void withoutLocationPermissionTheCallerGetsPermissionError() {
        // Both fine and coarse location are denied.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);

        // No await(): the permission error is expected to arrive during the call itself.
        manager.updateCurrentWeather(app, callback);

        assertNull(result);
        // The error must be a WeatherException; any other type fails the test at the cast.
        assertEquals(WeatherManager.ERROR_LOCATION_PERMISSION, ((WeatherManager.WeatherException) error).getErrorCode());
    }

    @Test
    public void unreachableServerGivesError() throws Exception {
        // Stopping the stub before the request leaves the proxy unreachable, so only onError may
        // be called.
        server.stop();

        manager.updateCurrentWeather(app, callback);
        await();

        assertNull(result);
        assertNotNull(error);
    }
}
