package dd.watchmaster.common.weather;

/**
 * The conditions a face shows, each with its day and night icon code (the night code is the
 * negative of the day code, as in WeatherManager.getIconCode).
 */
public enum WeatherCons {
    CLEAR(1),
    FEW_CLOUDS(2),
    CLOUDS(3),
    OVERCAST(4),
    SHOWERS(9),
    RAIN(10),
    THUNDER(11),
    SNOW(13),
    MIST(50);

    private int dayIcon;

    WeatherCons(int dayIcon) {
        this.dayIcon = dayIcon;
    }

    public int getDayIcon() {
        return dayIcon;
    }

    public int getNightIcon() {
        return -dayIcon;
    }

    /**
     * Maps weatherlib's WeatherCode.getCode() values onto the conditions. Codes not listed (wind,
     * cold, not available...) give CLEAR.
     */
    public static WeatherCons getCode(int weatherlibCode) {
        switch (weatherlibCode) {
            case 29: // partly cloudy night
            case 30: // partly cloudy day
            case 44: // partly cloudy
                return FEW_CLOUDS;
            case 27: // mostly cloudy night
            case 28: // mostly cloudy day
                return CLOUDS;
            case 26: // cloudy
                return OVERCAST;
            case 8:  // freezing drizzle
            case 9:  // drizzle
            case 11: // showers
            case 40: // scattered showers
                return SHOWERS;
            case 6:  // mixed rain and sleet
            case 10: // freezing rain
            case 12: // heavy showers
            case 17: // hail
            case 35: // mixed rain and hail
                return RAIN;
            case 0:  // tornado
            case 1:  // tropical storm
            case 2:  // hurricane
            case 3:  // severe thunderstorms
            case 4:  // thunderstorms
            case 37: // isolated thunderstorms
            case 38: // scattered thunderstorms
            case 39: // scattered thunderstorms
            case 45: // thundershowers
            case 47: // isolated thundershowers
                return THUNDER;
            case 5:  // mixed rain and snow
            case 7:  // mixed snow and sleet
            case 13: // snow flurries
            case 14: // light snow showers
            case 15: // blowing snow
            case 16: // snow
            case 18: // sleet
            case 41: // heavy snow
            case 42: // scattered snow showers
            case 46: // snow showers
                return SNOW;
            case 19: // dust
            case 20: // foggy
            case 21: // haze
            case 22: // smoky
                return MIST;
            default: // 31-34 clear/sunny/fair and the rest
                return CLEAR;
        }
    }
}
