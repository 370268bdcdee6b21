/*
 * One weather reading as a plain Gson-serialized bean: fields keep the values set on them, and
 * there are defaults for the condition (CLEAR), its day icon and Celsius. setWeatherCode also
 * resets the icon, so callers that know day from night call setIconCode after it. refreshForNan
 * must run before serializing readings that may hold NaN. The two static factories build fixed
 * sample readings whose dates are in seconds.
 */
package dd.watchmaster.common.weather;

import java.util.ArrayList;
import java.util.List;

/**
 * One weather reading (current or one forecast day). Sent to the watch as Gson JSON in the
 * MSG_DATA_WEATHER_* messages and saved with InstantData.
 */
public class WeatherInfo {
    /**
     * Defaults mean a reading that only sets a temperature still has a condition and an icon, for
     * example CLEAR and its day icon 1.
     */
    private WeatherCons weatherCode = WeatherCons.CLEAR;
    private int iconCode = WeatherCons.CLEAR.getDayIcon();
    /**
     * The sample factories store seconds since the epoch here (milliseconds / 1000).
     */
    private long targetDate;
    private int temp;
    private int minTemp;
    private int maxTemp;
    private float humidity;
    private float windSpeed;
    private float windDir;
    private float pressure;
    private float rain;
    private float snow;
    /**
     * Defaults to Celsius; toString prints C or F from it.
     */
    private boolean isCelsius = true;

    public WeatherCons getWeatherCode() {
        return weatherCode;
    }

    /**
     * Also takes the condition's day icon, until setIconCode tells day from night (forecast days
     * keep it).
     */
    public void setWeatherCode(WeatherCons weatherCode) {
        this.weatherCode = weatherCode;
        // The icon is overwritten here, so calling setWeatherCode after setIconCode would discard
        // a night icon.
        this.iconCode = weatherCode.getDayIcon();
    }

    public int getIconCode() {
        return iconCode;
    }

    public void setIconCode(int iconCode) {
        this.iconCode = iconCode;
    }

    public long getTargetDate() {
        return targetDate;
    }

    public void setTargetDate(long targetDate) {
        this.targetDate = targetDate;
    }

    public int getTemp() {
        return temp;
    }

    public void setTemp(int temp) {
        this.temp = temp;
    }

    public int getMinTemp() {
        return minTemp;
    }

    public void setMinTemp(int minTemp) {
        this.minTemp = minTemp;
    }

    public int getMaxTemp() {
        return maxTemp;
    }

    public void setMaxTemp(int maxTemp) {
        this.maxTemp = maxTemp;
    }

    public float getHumidity() {
        return humidity;
    }

    public void setHumidity(float humidity) {
        this.humidity = humidity;
    }

    public void setWindSpeed(float windSpeed) {
        this.windSpeed = windSpeed;
    }

    public void setWindDir(float windDir) {
        this.windDir = windDir;
    }

    public float getPressure() {
        return pressure;
    }

    public void setPressure(float pressure) {
        this.pressure = pressure;
    }

    public void setRain(float rain) {
        this.rain = rain;
    }

    public void setSnow(float snow) {
        this.snow = snow;
    }

    public boolean isCelsius() {
        return isCelsius;
    }

    public void setIsCelsius(boolean isCelsius) {
        this.isCelsius = isCelsius;
    }

    /**
     * Values a provider leaves out come as NaN; they become 0 (Gson cannot write NaN).
     */
    public WeatherInfo refreshForNan() {
        // Float.isNaN is needed because NaN compares unequal to everything, itself included, so an
        // == check would never match.
        if (Float.isNaN(humidity)) humidity = 0;
        if (Float.isNaN(windSpeed)) windSpeed = 0;
        if (Float.isNaN(windDir)) windDir = 0;
        if (Float.isNaN(pressure)) pressure = 0;
        if (Float.isNaN(rain)) rain = 0;
        if (Float.isNaN(snow)) snow = 0;
        // Returns the same instance so the call can be chained before serializing.
        return this;
    }

    /**
     * Sample weather for the phone's preview.
     */
    public static WeatherInfo getDummyCurrent() {
        WeatherInfo info = new WeatherInfo();
        info.setWeatherCode(WeatherCons.FEW_CLOUDS);
        // Seconds, the same unit as the forecast dates below.
        info.setTargetDate(System.currentTimeMillis() / 1000);
        info.setTemp(22);
        info.setMinTemp(17);
        info.setMaxTemp(26);
        info.setHumidity(55);
        info.setWindSpeed(3.5f);
        info.setWindDir(180);
        info.setPressure(1013);
        return info;
    }

    /**
     * Three sample forecast days, starting today.
     */
    public static List<WeatherInfo> getDummyForecast() {
        WeatherCons[] codes = {WeatherCons.CLEAR, WeatherCons.CLOUDS, WeatherCons.RAIN};
        int[] minTemps = {16, 15, 13};
        int[] maxTemps = {25, 23, 19};
        long now = System.currentTimeMillis() / 1000;
        List<WeatherInfo> list = new ArrayList<>();
        for (int i = 0; i < codes.length; i++) {
            WeatherInfo info = new WeatherInfo();
            info.setWeatherCode(codes[i]);
            // Each day adds 86,400 seconds: the third entry (i = 2) is now + 172,800.
            info.setTargetDate(now + i * 24 * 60 * 60);
            info.setMinTemp(minTemps[i]);
            info.setMaxTemp(maxTemps[i]);
            // Integer average, truncated: (16 + 25) / 2 = 41 / 2 = 20, and (13 + 19) / 2 = 16.
            info.setTemp((minTemps[i] + maxTemps[i]) / 2);
            info.setHumidity(60);
            info.setPressure(1010);
            list.add(info);
        }
        return list;
    }

    @Override
    public String toString() {
        return "WeatherInfo{" + weatherCode + ", icon=" + iconCode + ", date=" + targetDate
                + ", temp=" + temp + " (" + minTemp + "~" + maxTemp + ")" + (isCelsius ? "C" : "F")
                + ", humidity=" + humidity + ", wind=" + windSpeed + "/" + windDir
                + ", pressure=" + pressure + ", rain=" + rain + ", snow=" + snow + "}";
    }
}
