/*
 * Bridges weatherlib's listener-based API to asynchronous OkHttp calls. Each supported request
 * builds the provider's URL, enqueues it on one process-wide OkHttp client, and lets a
 * BodyCallback subclass turn the body into the provider's model object. Results and failures are
 * both posted to a main-looper handler, so callers never run on OkHttp's worker thread. The
 * unsupported operations answer at once on the caller's own thread.
 */
package dd.watchmaster.common.mobile.weather;

import android.location.Criteria;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.exception.WeatherLibException;
import com.survivingwithandroid.weather.lib.model.CurrentWeather;
import com.survivingwithandroid.weather.lib.model.WeatherForecast;
import com.survivingwithandroid.weather.lib.request.Params;
import com.survivingwithandroid.weather.lib.request.WeatherProviderFeature;
import com.survivingwithandroid.weather.lib.request.WeatherRequest;
import com.survivingwithandroid.weather.lib.response.GenericResponseParser;

import java.io.IOException;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The weatherlib client WeatherManager builds (ClientBuilder instantiates it by class): fetches the
 * provider's query URLs with OkHttp 3 and hands the body to the provider's parser. Listeners are
 * called on the main thread. An HTTP error status or an unparsable body goes to onWeatherError, a
 * network failure to onConnectionError. Only current weather and the daily forecast are supported.
 */
public class WeatherOkHttp3Client extends WeatherClient {
    /**
     * One static client shared by all instances, so its connection and thread pools are reused
     * across requests.
     */
    private static OkHttpClient okHttpClient = new OkHttpClient();
    /**
     * Every listener call goes through this handler. Because it is bound to the main looper, the
     * client can be built on any thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Reads the body on OkHttp's thread and passes it to parse; results come back on the main
     * thread through the listener methods.
     */
    private abstract class BodyCallback implements Callback {
        /**
         * Typed as the common listener base, so onConnectionError and onWeatherError work for both
         * request kinds.
         */
        private final WeatherClientListener listener;

        BodyCallback(WeatherClientListener listener) {
            this.listener = listener;
        }

        /**
         * Runs on OkHttp's thread. Implementations parse the body, post their own result, and
         * throw WeatherLibException for a body the provider cannot parse.
         */
        abstract void parse(String body) throws WeatherLibException;

        @Override
        public void onFailure(Call call, final IOException e) {
            // The IOException is passed on unchanged and reaches the listener on the main thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onConnectionError(e);
                }
            });
        }

        @Override
        public void onResponse(Call call, Response response) {
            try {
                // A status outside 200 to 299 becomes a WeatherLibException with the code and URL.
                // A 404, for example, therefore reaches onWeatherError without being parsed.
                if (!response.isSuccessful()) {
                    throw new WeatherLibException("HTTP " + response.code() + " " + call.request().url());
                }
                // string() reads the whole body into memory.
                parse(response.body().string());
            } catch (final WeatherLibException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onWeatherError(e);
                    }
                });
            } catch (final IOException e) {
                // Reading the body can fail partway; that case goes to onFailure, so the listener
                // gets onConnectionError just as for a failed request.
                onFailure(call, e);
            } finally {
                // The response is closed on every path, including errors, which releases its
                // connection back to the client.
                response.close();
            }
        }
    }

    @Override
    public void getCurrentCondition(WeatherRequest request, final WeatherEventListener listener) {
        // The provider held by WeatherClient builds the query URL from the request.
        String url = provider.getQueryCurrentWeatherURL(request);
        okHttpClient.newCall(new Request.Builder().url(url).build()).enqueue(new BodyCallback(listener) {
            @Override
            void parse(String body) throws WeatherLibException {
                // Parsing finishes before posting, so only the finished model object is handed to
                // the main thread.
                final CurrentWeather weather = provider.getCurrentCondition(body);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onWeatherRetrieved(weather);
                    }
                });
            }
        });
    }

    @Override
    public void getForecastWeather(WeatherRequest request, final ForecastWeatherEventListener listener) {
        String url = provider.getQueryForecastWeatherURL(request);
        okHttpClient.newCall(new Request.Builder().url(url).build()).enqueue(new BodyCallback(listener) {
            @Override
            void parse(String body) throws WeatherLibException {
                // The forecast follows the same path as the current weather: parse first, then
                // post the finished object.
                final WeatherForecast forecast = provider.getForecastWeather(body);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onWeatherRetrieved(forecast);
                    }
                });
            }
        });
    }

    @Override
    public void getCurrentCondition(String cityId, WeatherEventListener listener) {
        // The city-id forms wrap the id in a WeatherRequest and reuse the request-based path.
        getCurrentCondition(new WeatherRequest(cityId), listener);
    }

    @Override
    public void getForecastWeather(String cityId, ForecastWeatherEventListener listener) {
        getForecastWeather(new WeatherRequest(cityId), listener);
    }

    // Not used by the app: city search, hourly and historical weather, images and provider
    // features report that they are not supported.

    private static WeatherLibException unsupported() {
        // A new exception is built for each call, with this class's simple name in the message.
        return new WeatherLibException("not supported by " + WeatherOkHttp3Client.class.getSimpleName());
    }

    @Override
    public void searchCity(String pattern, CityEventListener listener) {
        // Reported synchronously on the calling thread, unlike fetched results, which are posted.
        listener.onWeatherError(unsupported());
    }

    @Override
    public void searchCity(double lon, double lat, CityEventListener listener) {
        listener.onWeatherError(unsupported());
    }

    @Override
    public void searchCityByLocation(Criteria criteria, CityEventListener listener) {
        listener.onWeatherError(unsupported());
    }

    @Override
    protected void searchCityByLocation(Location location, CityEventListener listener) {
        listener.onWeatherError(unsupported());
    }

    @Override
    public void getHourForecastWeather(String cityId, HourForecastWeatherEventListener listener) {
        listener.onWeatherError(unsupported());
    }

    @Override
    public void getHourForecastWeather(WeatherRequest request, HourForecastWeatherEventListener listener) {
        listener.onWeatherError(unsupported());
    }

    @Override
    public void getHistoricalWeather(String cityId, Date start, Date end, HistoricalWeatherEventListener listener) {
        listener.onWeatherError(unsupported());
    }

    @Override
    public void getHistoricalWeather(WeatherRequest request, Date start, Date end, HistoricalWeatherEventListener listener) {
        listener.onWeatherError(unsupported());
    }

    @Override
    public void getDefaultProviderImage(String icon, WeatherImageListener listener) {
        listener.onWeatherError(unsupported());
    }

    @Override
    public void getWeatherImage(String cityId, Params params, WeatherImageListener listener) {
        listener.onWeatherError(unsupported());
    }

    @Override
    public void getImage(String url, WeatherImageListener listener) {
        listener.onWeatherError(unsupported());
    }

    @Override
    public <T extends WeatherProviderFeature, S> void getProviderWeatherFeature(WeatherRequest request, T feature, GenericResponseParser<S> parser, GenericRequestWeatherEventListener<S> listener) {
        listener.onWeatherError(unsupported());
    }
}
