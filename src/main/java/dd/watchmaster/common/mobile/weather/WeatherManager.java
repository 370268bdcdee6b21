/*
 * Fetches current and forecast weather for the device's position and turns it into WeatherInfo
 * objects handed to a WeatherCallbck. A single shared instance holds the weather clients, a Google
 * Play services client and a LocationManager; initWeatherClient must have built the
 * GoogleApiClient before any location lookup, because updateLocation uses it. Each update first
 * resolves a longitude and latitude (fused location first, then LocationManager last-known fixes),
 * then queries Weather Underground when that client exists and falls back to OpenWeatherMap on a
 * provider error. The static createInfo methods and getIconCode turn library models and icon
 * strings into this app's values.
 */
package dd.watchmaster.common.mobile.weather;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.WeatherConfig;
import com.survivingwithandroid.weather.lib.exception.WeatherLibException;
import com.survivingwithandroid.weather.lib.exception.WeatherProviderInstantiationException;
import com.survivingwithandroid.weather.lib.model.CurrentWeather;
import com.survivingwithandroid.weather.lib.model.DayForecast;
import com.survivingwithandroid.weather.lib.model.Weather;
import com.survivingwithandroid.weather.lib.model.WeatherForecast;
import com.survivingwithandroid.weather.lib.provider.IProviderType;
import com.survivingwithandroid.weather.lib.provider.openweathermap.OpenweathermapProviderType;
import com.survivingwithandroid.weather.lib.provider.wunderground.WeatherUndergroundProviderType;
import com.survivingwithandroid.weather.lib.request.WeatherRequest;

import dd.watchmaster.common.Logg;
import dd.watchmaster.common.mobile.ConfigManager;
import dd.watchmaster.common.mobile.Pref;
import dd.watchmaster.common.weather.WeatherCons;
import dd.watchmaster.common.weather.WeatherInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

public class WeatherManager {
    /**
     * Created eagerly when the class loads; getInstance returns this one object, so the clients
     * and location state below are shared by every caller.
     */
    private static WeatherManager instance = new WeatherManager();

    public static WeatherManager getInstance() {
        return instance;
    }

    /**
     * Built by every successful initWeatherClient call; stays null until the config is loaded or
     * if the provider cannot be instantiated.
     */
    WeatherClient openWeatherMapClient;
    /**
     * Non-null only when the "useApiWunderground" config flag was true at the last init; its
     * presence makes Weather Underground the primary provider in both request methods.
     */
    WeatherClient wundergroundClient = null;
    /**
     * Replaced by a new, unconnected client on each initWeatherClient call; it is connected on
     * demand in updateLocation and disconnected after each location lookup.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Fetched lazily from the system service the first time the LocationManager fallback runs,
     * then reused.
     */
    LocationManager locationManager;

    /**
     * Does nothing until ConfigManager reports loaded, so on an early first call every field stays
     * null and callers see no client.
     */
    public synchronized void initWeatherClient(Context context) {
        if (ConfigManager.getInsatnce().isLoaded() == false) {
            return;
        }

        // When the flag is false, wundergroundClient keeps its previous value rather than being
        // reset to null.
        if (ConfigManager.getInsatnce().getBoolean("useApiWunderground")) {
            wundergroundClient = createWeatherClient(context, true);
        }

        openWeatherMapClient = createWeatherClient(context, false);

        mGoogleApiClient = new GoogleApiClient.Builder(context).addApi(LocationServices.API).build();
    }

    /**
     * Builds one provider client with a fixed configuration; returns null instead of throwing when
     * the library cannot instantiate the provider.
     */
    private WeatherClient createWeatherClient(Context context, boolean isWunderGround) {
        WeatherConfig weatherConfig = new WeatherConfig();
        // The unit system is read once here, so later changes to the metric preference only reach
        // the clients on the next initWeatherClient call.
        weatherConfig.unitSystem = Pref.isWeatherSystemMetric() ? WeatherConfig.UNIT_SYSTEM.M : WeatherConfig.UNIT_SYSTEM.I;
        weatherConfig.lang = "en";
        // Limits results and forecast days to 3 each for both providers.
        weatherConfig.maxResult = 3;
        weatherConfig.numDays = 3;

        IProviderType providerType;
        if (isWunderGround) {
            weatherConfig.ApiKey = ConfigManager.getInsatnce().getString("keyApiWunderground");
            providerType = new WeatherUndergroundProviderType();
        } else {
            weatherConfig.ApiKey = ConfigManager.getInsatnce().getString("keyApiOpenweather");
            providerType = new OpenweathermapProviderType();
        }

        WeatherClient weatherClient = null;
        try {
            weatherClient = new WeatherClient.ClientBuilder().attach(context)
                    .httpClient(WeatherOkHttp3Client.class)
                    .provider(providerType)
                    .config(weatherConfig)
                    .build();
        } catch (WeatherProviderInstantiationException e) {
            // The failure is only printed; weatherClient stays null and callers treat that as "no
            // client".
            e.printStackTrace();
        }

        return weatherClient;
    }

    /**
     * Resolves the location, fetches the forecast and reports one WeatherInfo per forecast day
     * through callbck.
     */
    public synchronized void updateForecastWeather(final Context context, final WeatherCallbck callbck) {
        // With the Weather Underground flag off, wundergroundClient stays null, so this
        // re-initialises on every call and rebuilds both the OpenWeatherMap and Google API
        // clients.
        if (wundergroundClient == null || openWeatherMapClient == null) {
            initWeatherClient(context);
        }

        // Both clients are required here; if either is still missing the method returns without
        // calling callbck at all.
        if (wundergroundClient != null && openWeatherMapClient != null) {
            updateLocation(context, new LocationCallback() {
                @Override
                public void onSuccess(double lng, double lat) {
                    requestForecasetWeather(context, lng, lat, new WeatherClient.ForecastWeatherEventListener() {
                        @Override
                        public void onWeatherRetrieved(WeatherForecast weather) {
                            // A null forecast or day list is dropped silently: neither onSuccess
                            // nor onError is called.
                            if (weather != null && weather.getForecast() != null) {
                                if (callbck != null) {
                                    ArrayList<WeatherInfo> list = new ArrayList<>();
                                    for (DayForecast dayForecast : weather.getForecast()) {
                                        // Each DayForecast goes through createInfo(DayForecast),
                                        // which sets the target date and daily min and max on top
                                        // of the day's weather.
                                        WeatherInfo info = createInfo(dayForecast);
                                        list.add(info);
                                    }
                                    callbck.onSuccess(list);
                                }
                            }
                        }

                        @Override
                        public void onWeatherError(WeatherLibException wle) {
                            wle.printStackTrace();
                            if (callbck != null) {
                                callbck.onError(wle);
                            }
                        }

                        @Override
                        public void onConnectionError(Throwable t) {
                            t.printStackTrace();
                            if (callbck != null) {
                                callbck.onError(t);
                            }
                        }
                    });
                }

                @Override
                public void onError(Throwable t) {
                    t.printStackTrace();
                    if (callbck != null) {
                        callbck.onError(t);
                    }
                }
            });
        }

    }
    /**
     * Same flow as updateCurrentWeather's forecast counterpart, but only the OpenWeatherMap client
     * is required and the result is a one-element list.
     */
    public synchronized void updateCurrentWeather(final Context context, final WeatherCallbck callbck) {
        Logg.v("updateCurrentWeather");
        if (openWeatherMapClient == null) {
            initWeatherClient(context);
        }

        if (openWeatherMapClient != null) {
            updateLocation(context, new LocationCallback() {
                @Override
                public void onSuccess(double lng, double lat) {
                    Logg.v("updateCurrentWeather location : " + lng + "/" + lat);
                    requestCurrentWeather(context, lng, lat, new WeatherClient.WeatherEventListener() {
                        @Override
                        public void onWeatherRetrieved(CurrentWeather currentWeather) {
                            // A null result or a result without weather ends here without
                            // notifying callbck.
                            if (currentWeather == null) return;
                            if (currentWeather.weather == null) return;
                            Weather weather = currentWeather.weather;
                            WeatherInfo info = createInfo(weather);
                            Logg.v("updateCurrentWeather success : " + info);
                            if (callbck != null) {
                                callbck.onSuccess(Arrays.asList(info));
                            }
                        }

                        @Override
                        public void onWeatherError(WeatherLibException wle) {
                            wle.printStackTrace();
                            if (callbck != null) {
                                callbck.onError(wle);
                            }
                        }

                        @Override
                        public void onConnectionError(Throwable t) {
                            t.printStackTrace();
                            if (callbck != null) {
                                callbck.onError(t);
                            }
                        }
                    });
                }

                @Override
                public void onError(Throwable t) {
                    t.printStackTrace();
                    if (callbck != null) {
                        callbck.onError(t);
                    }
                }
            });
        }
    }

    /**
     * Picks the provider: OpenWeatherMap directly when no Weather Underground client exists,
     * otherwise Weather Underground first with a retry on OpenWeatherMap.
     */
    private void requestCurrentWeather(Context context, final double lng, final double lat, final WeatherClient.WeatherEventListener weatherEventListener) {
        if (wundergroundClient == null) {
            Log.i("PJS", "[WM] requestCurrentWeather openweathermap location : " + lng + ", " + lat);
            openWeatherMapClient
                    .getCurrentCondition(new WeatherRequest(lng, lat), weatherEventListener);
        } else {
            Log.i("PJS", "[WM] requestCurrentWeather wunderground location : " + lng + ", " + lat);
            wundergroundClient
                    .getCurrentCondition(new WeatherRequest(lng, lat), new WeatherClient.WeatherEventListener() {
                        @Override
                        public void onWeatherRetrieved(CurrentWeather weather) {
                            weatherEventListener.onWeatherRetrieved(weather);
                        }

                        @Override
                        public void onWeatherError(WeatherLibException wle) {
                            // A provider-level WeatherLibException triggers the fallback; the
                            // caller's listener then receives the OpenWeatherMap result or error
                            // instead.
                            Log.i("PJS", "[WM] requestCurrentWeather openweathermap location : " + lng + ", " + lat);
                            wle.printStackTrace();
                            openWeatherMapClient
                                    .getCurrentCondition(new WeatherRequest(lng, lat), weatherEventListener);
                        }

                        @Override
                        public void onConnectionError(Throwable t) {
                            // Connection errors are not retried on the other provider; they go
                            // straight to the caller.
                            weatherEventListener.onConnectionError(t);
                        }
                    });
        }
    }

    /**
     * Forecast twin of requestCurrentWeather with the same provider choice and fallback rules.
     */
    private void requestForecasetWeather(Context context, final double lng, final double lat, final WeatherClient.ForecastWeatherEventListener weatherEventListener) {
        if (wundergroundClient == null) {
            Log.i("PJS", "[WM] requestForecasetWeather openweathermap location : " + lng + ", " + lat);
            openWeatherMapClient
                    .getForecastWeather(new WeatherRequest(lng, lat), weatherEventListener);
        } else {
            Log.i("PJS", "[WM] requestForecasetWeather wunderground location : " + lng + ", " + lat);

            wundergroundClient
                    .getForecastWeather(new WeatherRequest(lng, lat), new WeatherClient.ForecastWeatherEventListener() {
                        @Override
                        public void onWeatherRetrieved(WeatherForecast weather) {
                            weatherEventListener.onWeatherRetrieved(weather);
                        }

                        @Override
                        public void onWeatherError(WeatherLibException wle) {
                            Log.i("PJS", "[WM] requestForecasetWeather openweathermap location : " + lng + ", " + lat);
                            openWeatherMapClient
                                    .getForecastWeather(new WeatherRequest(lng, lat), weatherEventListener);
                        }

                        @Override
                        public void onConnectionError(Throwable t) {
                            // As with current weather, a connection failure skips the fallback
                            // provider.
                            weatherEventListener.onConnectionError(t);
                        }
                    });
        }
    }

    /**
     * Either fine or coarse permission is enough; the check returns false only when both are
     * denied.
     */
    public boolean checkLocationPermision(Context context) {
        return (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Reports a longitude/latitude pair or an error to locationCallback; the result may arrive
     * synchronously or later from a background connect or a location update.
     */
    private void updateLocation(final Context context, final LocationCallback locationCallback) {
        if (!checkLocationPermision(context)) {
            Log.e("Weather", "Denyed Location Permission");
            // Fails fast with ERROR_LOCATION_PERMISSION before touching Google Play services or
            // LocationManager.
            locationCallback.onError(new WeatherException(ERROR_LOCATION_PERMISSION));
            return;
        }
        // blockingConnect must not run on the main thread, so an unconnected client is connected
        // on a pool thread and the lookup continues in onPostExecute on the main thread.
        if (!mGoogleApiClient.isConnected()) {
            new AsyncTask<Void, Void, ConnectionResult>() {
                @Override
                protected ConnectionResult doInBackground(Void... params) {
                    // Waits at most 5 seconds; a timeout or failure leaves the client unconnected,
                    // which onPostExecute checks rather than inspecting the ConnectionResult.
                    return mGoogleApiClient.blockingConnect(5, TimeUnit.SECONDS);
                }

                @Override
                protected void onPostExecute(ConnectionResult connectionResult) {
                    super.onPostExecute(connectionResult);

                    if (mGoogleApiClient.isConnected()) {
                        updateLocationFromGMS(context, locationCallback);
                    } else {
                        // When Play services cannot connect, only cached LocationManager fixes are
                        // used.
                        updateLocationFromLocationManager(context, locationCallback);
                    }

                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            updateLocationFromGMS(context, locationCallback);
        }
    }
    /**
     * Uses the fused provider's cached fix when there is one; otherwise requests one low-power
     * update and lets the listener report it.
     */
    private void updateLocationFromGMS(final Context context, final LocationCallback locationCallback) {
        Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        // Tracks who owns the disconnect: this method when the answer was produced synchronously,
        // the listener while a pending update is outstanding.
        boolean needDisconnect = true;
        if (lastLocation != null) {
            // The callback takes longitude first, then latitude.
            locationCallback
                    .onSuccess(lastLocation.getLongitude(), lastLocation.getLatitude());
        } else {
            try {
                // the listener disconnects once an update arrives
                needDisconnect = false;
                // Low-power priority favours coarse, battery-cheap fixes; no interval or count is
                // set, so the listener stops updates itself after the first delivery.
                LocationRequest locationRequest = LocationRequest.create().setPriority(LocationRequest.PRIORITY_LOW_POWER);
                final LocationListener listener = new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        // A null update falls back to LocationManager's cached fixes, so the
                        // callback still receives exactly one answer from this listener.
                        if (location != null) {
                            locationCallback
                                    .onSuccess(location.getLongitude(), location.getLatitude());
                        } else {
                            updateLocationFromLocationManager(context, locationCallback);
                        }
                        // Removal is skipped when the client is no longer connected, and an
                        // IllegalStateException from removal is ignored so that disconnect below
                        // still runs.
                        if (mGoogleApiClient.isConnected()) {
                            try {
                                LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
                            }catch (IllegalStateException e){

                            }
                        }
                        mGoogleApiClient.disconnect();
                    }
                };
                PendingResult<Status> pendingResult = LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, locationRequest, listener);
                // This waits up to 5 seconds for the update request. Any exception from the
                // request or the wait (it throws on the UI thread) falls back to the last-known
                // LocationManager fix; the listener is removed first, so only the fallback reports.
                try {
                    pendingResult.await(5,TimeUnit.SECONDS);
                } catch (final Exception e) {
                    LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, listener);
                    throw e;
                }
            } catch (final Exception e) {
                // Control returns here only after the request failed or the wait threw, with the
                // listener removed, so this method takes back the disconnect.
                needDisconnect = true;
                updateLocationFromLocationManager(context, locationCallback);
            }
        }
        if (needDisconnect) {
            mGoogleApiClient.disconnect();
        }
    }


    /**
     * Tries the GPS, network and passive providers' last-known fixes in that order and reports the
     * first one found; it never requests a fresh fix.
     */
    private void updateLocationFromLocationManager(Context context, LocationCallback locationCallback) {
        if (locationManager == null) {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }
        Location location;
        location = locationManager
                .getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null) {
            location = locationManager
                    .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        if (location == null) {
            location = locationManager
                    .getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
        }
        // A fix whose latitude or longitude is exactly 0 counts as not found; for example a fix at
        // latitude 0.0 and longitude 30.5 reports ERROR_LOCATION_NOTFOUND.
        if (location != null && (location.getLatitude() != 0 && location.getLongitude() != 0)) {
            locationCallback.onSuccess(location.getLongitude(), location.getLatitude());
        } else {
            locationCallback.onError(new WeatherException(ERROR_LOCATION_NOTFOUND));
        }
    }

    /**
     * Builds the day's WeatherInfo from its weather, then overrides target date and daily
     * temperatures with the forecast-specific values.
     */
    public static WeatherInfo createInfo(DayForecast dayForecast) {
        WeatherInfo info = createInfo(dayForecast.weather);
        info.setTargetDate(dayForecast.timestamp);
        // The int casts truncate toward zero, e.g. a min of -3.6 becomes -3 and a max of 21.7
        // becomes 21.
        info.setMinTemp((int) dayForecast.forecastTemp.min);
        info.setMaxTemp((int) dayForecast.forecastTemp.max);
        // refreshForNan runs again because the fields set above replace values already processed
        // inside createInfo(Weather).
        return info.refreshForNan();
    }


    /**
     * Maps the library's condition code, chooses a day or night icon from sunrise and sunset, and
     * copies temperatures, humidity, wind, pressure, rain and snow.
     */
    public static WeatherInfo createInfo(Weather weather) {
        WeatherInfo info = new WeatherInfo();
        // WeatherCons.getCode translates the library's numeric condition code into this app's
        // weather code, whose day and night icons are used below.
        info.setWeatherCode(WeatherCons.getCode(weather.currentCondition.getWeatherCode().getCode()));

        // If either sunrise or sunset is 0, no icon code is set and the info keeps its default.
        if (weather.location.getSunrise() != 0 && weather.location.getSunset() != 0) {
            long sunrize = weather.location.getSunrise();
            long sunset = weather.location.getSunset();
            Date curDate = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            // %2d pads with a space rather than a zero, so 9:05 becomes " 9: 5" before parsing.
            String curTimeText = String.format("%2d:%2d", curDate.getHours(), curDate.getMinutes());
            // Stays 0 if parsing fails, which places the current time before any positive sunrise
            // and so selects the night icon.
            long curTime = 0;
            try {
                // Parsing an HH:mm string yields a time on the epoch date in the default time
                // zone, so only the time of day matters in the comparison below.
                curTime = sdf.parse(curTimeText).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // epoch-second timestamps are reduced to a time of day to compare with curTime
            if (sunrize > 15 * 60 * 60 * 1000) {
                try {
                    // The threshold is 15 hours in milliseconds (54,000,000); an epoch-second
                    // value such as 1,500,000,000 exceeds it, is multiplied by 1000 to
                    // milliseconds and reduced to the same time-of-day form as curTime.
                    sunrize = sdf.parse(sdf.format(new Date(sunrize * 1000))).getTime();
                    sunset = sdf.parse(sdf.format(new Date(sunset * 1000))).getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            // Both bounds are exclusive, so a time equal to sunrise or sunset gets the night icon.
            if (sunrize < curTime && curTime < sunset) {
                info.setIconCode(info.getWeatherCode().getDayIcon());
            } else {
                info.setIconCode(info.getWeatherCode().getNightIcon());
            }

        }
        // Temperatures are truncated to whole degrees by the int casts, in the units the client
        // was configured with.
        info.setTemp((int) weather.temperature.getTemp());
        info.setMinTemp((int) weather.temperature.getMinTemp());
        info.setMaxTemp((int) weather.temperature.getMaxTemp());
        info.setHumidity(weather.currentCondition.getHumidity());
        info.setWindSpeed(weather.wind.getSpeed());
        info.setWindDir(weather.wind.getDeg());
        info.setPressure(weather.currentCondition.getPressure());
        // Only the first rain entry is used.
        info.setRain(weather.rain[0].getAmmount());
        info.setSnow(weather.snow.getAmmount());
        // Celsius is inferred from the current metric preference rather than from the client that
        // fetched the data.
        info.setIsCelsius(Pref.isWeatherSystemMetric());
        return info.refreshForNan();
    }


    /**
     * Maps an icon string to a signed number: "NNd" strings give +NN and "NNn" strings give -NN,
     * e.g. "10n" returns -10.
     */
    public static int getIconCode(String icon) {
        // Anything unmatched, including null (StringUtils.equals is null-safe), returns this
        // default of 1, the same value as "01d".
        int ret = 1;
        if (StringUtils.equals(icon, "01d")) ret = 1;
        else if (StringUtils.equals(icon, "02d")) ret = 2;
        else if (StringUtils.equals(icon, "03d")) ret = 3;
        else if (StringUtils.equals(icon, "04d")) ret = 4;

        else if (StringUtils.equals(icon, "09d")) ret = 9;
        else if (StringUtils.equals(icon, "10d")) ret = 10;
        else if (StringUtils.equals(icon, "11d")) ret = 11;
        else if (StringUtils.equals(icon, "13d")) ret = 13;
        else if (StringUtils.equals(icon, "50d")) ret = 50;


        else if (StringUtils.equals(icon, "01n")) ret = -1;
        else if (StringUtils.equals(icon, "02n")) ret = -2;
        else if (StringUtils.equals(icon, "03n")) ret = -3;
        else if (StringUtils.equals(icon, "04n")) ret = -4;

        else if (StringUtils.equals(icon, "09n")) ret = -9;
        else if (StringUtils.equals(icon, "10n")) ret = -10;
        else if (StringUtils.equals(icon, "11n")) ret = -11;
        else if (StringUtils.equals(icon, "13n")) ret = -13;
        else if (StringUtils.equals(icon, "50n")) ret = -50;

        return ret;
    }

    /**
     * Error codes carried by WeatherException; permission and not-found are the ones raised by the
     * location steps here.
     */
    public static int ERROR_LOCATION_NOTFOUND = 1;
    public static int ERROR_LOCATION_PERMISSION = 2;
    public static int ERROR_CONNECTING = 3;
    public static int ERROR_WEATHER_LIB = 4;
    public static int ERROR_INVALID = 5;

    /**
     * An inner (non-static) class, so creating one requires a WeatherManager instance;
     * getErrorCode returns one of the ERROR_ constants passed in.
     */
    public class WeatherException extends Exception {
        int errorCode;

        public WeatherException(int errorCode) {
            this.errorCode = errorCode;
        }

        public int getErrorCode() {
            return this.errorCode;
        }
    }

    /**
     * onSuccess receives one entry for current weather and one per forecast day; onError receives
     * location, provider or connection failures.
     */
    public interface WeatherCallbck {
        void onSuccess(List<WeatherInfo> weatherInfos);

        void onError(Throwable throwable);
    }

    /**
     * Results are given longitude first, then latitude, and that order is kept when building each
     * WeatherRequest.
     */
    public interface LocationCallback {
        void onSuccess(double lng, double lat);

        void onError(Throwable t);
    }
}
