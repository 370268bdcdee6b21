/*
 * Stores the weather unit choice in shared preferences; metric (true) is assumed until it is set.
 */
package dd.watchmaster.common.mobile;

public class Pref {

    public static void setWeatherSystemMetric(boolean isCelcius){
        Cons.getPref().edit().putBoolean("weather_system", isCelcius).commit();
    }

    public static boolean isWeatherSystemMetric(){
        return Cons.getPref().getBoolean("weather_system",true);
    }
}
