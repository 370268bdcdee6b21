package dd.watchmaster.common.mobile.weather;

import com.survivingwithandroid.weather.lib.provider.openweathermap.OpenweathermapProviderType;
import com.survivingwithandroid.weather.lib.provider.wunderground.WeatherUndergroundProviderType;

/**
 * The provider types WeatherManager builds its clients with: weatherlib's own OpenWeatherMap and
 * Weather Underground types under the names WeatherManager uses.
 */
public class WeatherProviderTypeFactory {

    public static class OpenWeatherMapProviderType extends OpenweathermapProviderType {
    }

    public static class WunderGroundProviderType extends WeatherUndergroundProviderType {
    }
}
