/*
 * Expands watch-face text templates. Each [token] is replaced by a date or time piece taken from
 * the shared WatchData calendar, and then each {formula} is evaluated and replaced by its number.
 * Plain decimal literals are parsed in Java. Other formulas go to a native evaluator, which the
 * static block loads and initialises with an ordered list of variable names. Before each native
 * evaluation a double array whose slots follow that order is refilled from WatchData and the
 * InstantData singleton. The public entry point is synchronized because the array and the
 * formatter cache are static and shared.
 */
package dd.watchmaster.common.watchface;

import android.os.BatteryManager;
import android.text.TextUtils;
import android.util.LruCache;

import com.bradsbrain.simpleastronomy.MoonPhaseFinder;

import dd.watchmaster.common.watchface.watchdata.InstantData;
import dd.watchmaster.common.watchface.watchdata.WatchData;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExpressionUtil {
    private static final String FORE_WEATHER_CONDITION = "forecast_weather_condition_";
    private static final String FORE_WEATHER_MIN_TEMP = "forecast_weather_min_temperature_";
    private static final String FORE_WEATHER_MAX_TEMP = "forecast_weather_max_temperature_";
    /**
     * Formatters keyed by their pattern text, up to 128 patterns. A pattern is built once with
     * Locale.US and reused on later calls.
     */
    private static transient LruCache<String, SimpleDateFormat> dateFormatCache = new LruCache<>(128);
    /**
     * Non-greedy, so "[a] and [b]" yields a and b as separate matches. An empty pair [] does not
     * match and stays in the text.
     */
    private static transient Pattern textPattern = Pattern.compile("\\[(.+?)\\]");
    /**
     * The same matching for {formula} spans, which are evaluated only after all [token] spans have
     * been replaced.
     */
    private static transient Pattern patternFormula = Pattern.compile("\\{(.+?)\\}");

    static{
        // Must run before nativeExpressionInit, the first native call.
        System.loadLibrary("Expression");

        // The position of each name is its variable index in the native evaluator: name i is read
        // from element i of the array filled by getVariableValues. Adding or reordering a name needs
        // the same change there and in the array size below.
        Object[] variableNames = new Object[]{
                "millis",
                "pi",
                "active",
                "battery_phone",
                "battery_watch",

                "sensor_step_counter",
                "sensor_step_counter_distance",
                "sensor_heart_rate",
                "sensor_compass",
                "time_screen_on_count",

                "time_screen_on",
                "event_time",
                "event_x",
                "event_y",
                "event_count",
                "tap_count",

                "battery_status_phone",
                "battery_status_watch",
                "battery_charging",
                "battery_full",

                "battery_discharging",
                "current_weather_condition",
                "current_weather_temperature",
                "current_weather_min_temperature",
                "current_weather_max_temperature",
                "weather_celfah",
        };

        nativeExpressionInit(variableNames);
        variableValues = new double[26];
    }

    public static native void nativeExpressionInit(Object[] variableNames);
    public static native double nativeExpressionExcute(String expressionString, double[] variableValues);
    public native void nativeExpressionDestroy();

    /**
     * Declared without an initializer, so the array assigned in the static block is kept.
     * getVariableValues overwrites it in place, and those writes are reached only through the
     * synchronized parseText.
     */
    private static double[] variableValues;

    /**
     * The angle MoonPhaseFinder computes for the current moment of the watch calendar.
     */
    public static double moonPhase()
    {
        return MoonPhaseFinder.getMoonAngle(WatchData.getCalendar());
    }

    /**
     * Brackets are expanded before braces, so a token can feed a formula: "{[H1]*10}" at 14:05
     * becomes "{1*10}" before evaluation. Each matcher walks the text as it was when the matcher
     * was created, while String.replace swaps every copy of a span. A repeated token is therefore
     * handled at its first match, and later matches find nothing left to replace. Tokens not named
     * below go to SimpleDateFormat, and a pattern it rejects throws IllegalArgumentException out
     * of this method.
     */
    public static synchronized String parseText(WatchData watchData, String text)
    {
        if (text.contains("["))
        {
            Matcher matches = textPattern.matcher(text);
            while (matches.find())
            {
                String subDate = matches.group(1);
                // Picks a suffix from the last digit of the day of month. Any [th] still left
                // after the switch becomes "th", e.g. for days ending in 0 or 4 to 9 and for the
                // 11th to 13th.
                if (subDate.equals("th"))
                {
                    int dateNum = WatchData.getCalendar().get(Calendar.DAY_OF_MONTH);
                    // Days 10 to 19 map to 0, so the 11th to 13th fall to default. Otherwise the
                    // last digit chooses the suffix: 21 gives 1 and "st", 22 gives "nd", 23 gives
                    // "rd".
                    switch (dateNum / 10 == 1 ? 0 : dateNum % 10)
                    {
                        case 1: text = text.replace("[th]", "st");
                            break;
                        // Execution continues into case 3, but by then no [th] remains, so "nd"
                        // stands.
                        case 2: text = text.replace("[th]", "nd");
                        case 3: text = text.replace("[th]", "rd"); break;
                        default:
                            break;
                    }
                    text = text.replace("[th]", "th");
                }
                else if(subDate.equals("dual_time_city") || subDate.equals("dual_time_city_3letter"))
                {
                    // These two tokens are left in the text unchanged.
                    continue;
                }
                else if(subDate.equals("week"))
                {
                    // Calendar numbering, where Sunday is 1 and Saturday is 7.
                    text = text.replace("[week]", String.valueOf(WatchData.getCalendar().get(Calendar.DAY_OF_WEEK)));
                }
                else if(subDate.equals("max_month"))
                {
                    // The number of days in the calendar's current month, e.g. 29 for February of
                    // a leap year.
                    text = text.replace("[max_month]", String.valueOf(WatchData.getCalendar().getActualMaximum(Calendar.DAY_OF_MONTH)));
                }
                else if(subDate.equals("yesterday"))
                {
                    // The shared calendar is moved back a day and restored at once. The restore
                    // must follow the read, or later tokens and other callers would see the wrong
                    // date. Across a month start, 1 March gives 28 or 29.
                    WatchData.getCalendar().add(Calendar.DAY_OF_MONTH, -1);
                    int yesterday = WatchData.getCalendar().get(Calendar.DAY_OF_MONTH);
                    WatchData.getCalendar().add(Calendar.DAY_OF_MONTH, 1);
                    text = text.replace("[yesterday]", String.valueOf(yesterday));
                }
                else if(subDate.equals("tomorrow"))
                {
                    // The same shift in the other direction: 31 January gives 1.
                    WatchData.getCalendar().add(Calendar.DAY_OF_MONTH, 1);
                    int tomorrow = WatchData.getCalendar().get(Calendar.DAY_OF_MONTH);
                    WatchData.getCalendar().add(Calendar.DAY_OF_MONTH, -1);
                    text = text.replace("[tomorrow]", String.valueOf(tomorrow));
                }
                else if(subDate.equals("d1"))
                {
                    // The two-digit day is split into characters: day 5 gives "05", so d1 is 0 and
                    // d2 is 5.
                    text = text.replace("[d1]", String.format("%02d", WatchData.getCalendar().get(Calendar.DAY_OF_MONTH)).substring(0, 1));
                }
                else if(subDate.equals("d2"))
                {
                    text = text.replace("[d2]", String.format("%02d", WatchData.getCalendar().get(Calendar.DAY_OF_MONTH)).substring(1, 2));
                }
                else if(subDate.equals("h1"))
                {
                    // Calendar.HOUR runs 0 to 11, and only hour 0 yields "00", which becomes "12",
                    // so noon and midnight show 1 and 2. At 15:00 HOUR is 3, so "03" gives h1 0
                    // and h2 3.
                    text = text.replace("[h1]", String.format("%02d", WatchData.getCalendar().get(Calendar.HOUR)).replace("00", "12").substring(0, 1));
                }
                else if(subDate.equals("h2"))
                {
                    text = text.replace("[h2]", String.format("%02d", WatchData.getCalendar().get(Calendar.HOUR)).replace("00", "12").substring(1, 2));
                }
                else if(subDate.equals("k1"))
                {
                    // k is the hour 1 to 24, midnight being 24: hour 0 gives "2" and "4".
                    text = text.replace("[k1]", String.format("%02d", (WatchData.getCalendar().get(Calendar.HOUR_OF_DAY) + 23) % 24 + 1).substring(0, 1));
                }
                else if(subDate.equals("k2"))
                {
                    text = text.replace("[k2]", String.format("%02d", (WatchData.getCalendar().get(Calendar.HOUR_OF_DAY) + 23) % 24 + 1).substring(1, 2));
                }
                else if(subDate.equals("H1"))
                {
                    // Hour of day 0 to 23: 09:00 gives 0 and 9.
                    text = text.replace("[H1]", String.format("%02d", WatchData.getCalendar().get(Calendar.HOUR_OF_DAY)).substring(0, 1));
                }
                else if(subDate.equals("H2"))
                {
                    text = text.replace("[H2]", String.format("%02d", WatchData.getCalendar().get(Calendar.HOUR_OF_DAY)).substring(1, 2));
                }
                else if(subDate.equals("M1"))
                {
                    // The month 1 to 12 (Calendar.MONTH counts from 0), zero-padded to two digits.
                    text = text.replace("[M1]", String.format("%02d", WatchData.getCalendar().get(Calendar.MONTH) + 1).substring(0, 1));
                }
                else if(subDate.equals("M2"))
                {
                    text = text.replace("[M2]", String.format("%02d", WatchData.getCalendar().get(Calendar.MONTH) + 1).substring(1, 2));
                }
                else if(subDate.equals("m1"))
                {
                    // Minutes are padded the same way: minute 7 gives 0 and 7.
                    text = text.replace("[m1]", String.format("%02d", WatchData.getCalendar().get(Calendar.MINUTE)).substring(0, 1));
                }
                else if(subDate.equals("m2"))
                {
                    text = text.replace("[m2]", String.format("%02d", WatchData.getCalendar().get(Calendar.MINUTE)).substring(1, 2));
                }
                else
                {
                    SimpleDateFormat formatter;
                    // A cache miss builds the formatter with Locale.US, so month and day names
                    // come out in English whatever the device locale.
                    if(dateFormatCache.get(subDate)!=null){
                        formatter = dateFormatCache.get(subDate);
                    }
                    else
                    {
                        formatter = new SimpleDateFormat(subDate, Locale.US);
                        dateFormatCache.put(subDate, formatter);
                    }

                    // Every copy of the bracketed pattern gets the formatted current time, e.g.
                    // [HH:mm] at 9:05 gives 09:05.
                    text = text.replace("[" + subDate + "]", formatter.format(WatchData.getCalendar().getTime()));
                }
            }
        }

        if(text.contains("{"))
        {
            Matcher matchesFormula = patternFormula.matcher(text);
            while (matchesFormula.find())
            {
                String formula = matchesFormula.group(1);

                // Whole numbers print without ".0": 12.0 becomes "12", while 3.14 stays as it is.
                String result = String.valueOf(parseFormula(watchData, formula));
                if (result.endsWith(".0"))
                    result = result.replace(".0", "");
                text = text.replace("{" + formula + "}", result);
            }
        }

        return text;
    }

    /**
     * An empty formula gives 0. A plain decimal literal is parsed directly, skipping the native
     * evaluator, and anything else is evaluated natively with freshly filled variables. Every
     * result is rounded to two decimals, e.g. 3.14159 gives 3.14.
     */
    private static double parseFormula(WatchData watchData, String formula) {

        double resultFormula = 0;
        if(TextUtils.isEmpty(formula))
        {
            return resultFormula;
        }

        if(isDouble(formula))
        {
            resultFormula = Double.valueOf(formula);
        }
        else
        {
            resultFormula = nativeExpressionExcute(formula, getVariableValues(watchData));
        }

        resultFormula = resultRound(resultFormula, -2);
        return resultFormula;
    }

    /**
     * Slot i holds the variable at position i in the names passed to nativeExpressionInit. Values
     * come from the InstantData singleton, the given WatchData and the shared calendar, and each
     * call overwrites the same static array.
     */
    private static double[] getVariableValues(WatchData watchData) {
        variableValues[0] = getMillis();
        variableValues[1] = Math.PI;
        variableValues[2] = InstantData.getInstance().globalActive;
        variableValues[3] = InstantData.getInstance().globalBatteryPhone;
        variableValues[4] = InstantData.getInstance().globalBatteryWatch;
        variableValues[5] = InstantData.getInstance().sensorStepCounter;
        // Distance is steps times 0.006, e.g. 1000 steps give 6.
        variableValues[6] = InstantData.getInstance().sensorStepCounter * 0.006; //step counter distance;
        variableValues[7] = InstantData.getInstance().sensorHeartRate;
        variableValues[8] = InstantData.getInstance().sensorCompass;
        variableValues[9] = watchData.timeScreenOnCount;
        // Elapsed milliseconds since the screen-on and event timestamps stored in WatchData,
        // measured with the system clock rather than the watch calendar.
        variableValues[10] = System.currentTimeMillis() - watchData.timeScreenOn;
        variableValues[11] = System.currentTimeMillis() - watchData.eventTime;
        variableValues[12] = watchData.eventX;
        variableValues[13] = watchData.eventY;
        variableValues[14] = watchData.eventCount;
        variableValues[15] = watchData.tapCount;
        variableValues[16] = InstantData.getInstance().globalBatteryStatusPhone;
        variableValues[17] = InstantData.getInstance().globalBatteryStatusWatch;

        // Fixed BatteryManager status codes, so a formula can compare battery_status_phone or
        // battery_status_watch with battery_charging, battery_full or battery_discharging.
        variableValues[18] = BatteryManager.BATTERY_STATUS_CHARGING;
        variableValues[19] = BatteryManager.BATTERY_STATUS_FULL;
        variableValues[20] = BatteryManager.BATTERY_STATUS_DISCHARGING;

        // Without current weather, the condition is 0, the temperatures are 20, 15 and 25, and the
        // unit is Celsius. With weather, values are rounded to one decimal.
        variableValues[21] = InstantData.getInstance().weatherCurrent!=null ? resultRound(InstantData.getInstance().weatherCurrent.getIconCode()) : 0;

        variableValues[22] = InstantData.getInstance().weatherCurrent!=null ? resultRound(InstantData.getInstance().weatherCurrent.getTemp()) : 20;
        variableValues[23] = InstantData.getInstance().weatherCurrent!=null ? resultRound(InstantData.getInstance().weatherCurrent.getMinTemp()) : 15;
        variableValues[24] = InstantData.getInstance().weatherCurrent!=null ? resultRound(InstantData.getInstance().weatherCurrent.getMaxTemp()) : 25;
        variableValues[25] = InstantData.getInstance().weatherCurrent!=null ? (InstantData.getInstance().weatherCurrent.isCelsius() ? 0 : 1) : 0; //celsius = 0, fahrenheit = 1;

        return variableValues;
    }

    private static long getMillis() {
        return WatchData.getCalendar().getTimeInMillis();
    }


    /**
     * Rounds to the nearest step at the place set by fixed: -1 keeps one decimal and -2 keeps two,
     * while a positive value rounds to tens, hundreds and so on. With -2 the base is 100, so 1.236
     * times 100 is 123.6, Math.round gives 124, and dividing by 100 gives 1.24. With 2 the base is
     * 0.01, so 1234 becomes 1200.
     */
    public static double resultRound(double arg, int fixed)
    {
        double base = Math.pow(10, -fixed);
        double resultFormula = Math.round(arg * base);
        resultFormula = resultFormula / base;
        return resultFormula;
    }

    /**
     * Keeps one decimal: 21.46 gives 21.5.
     */
    private static double resultRound(double arg)
    {
        return resultRound(arg, -1);
    }

    /**
     * Fixes the radix at 10.
     */
    private static boolean isDouble(String str){
        return isDouble(str, 10);
    }

    /**
     * Accepts an optional leading minus and decimal digits, with one '.' allowed anywhere except the
     * first or last position. "-1.5" and "12" pass; "-", ".5", "5.", "1.2.3" and "" fail.
     */
    private static boolean isDouble(String str, int radix) {
        if (!str.isEmpty()) {
            for (int i = 0; i < str.length(); i++) {
                if (i == 0 && str.charAt(i) == '-') {
                    if (str.length() == 1)
                        return false;
                    else
                        continue;
                }
                if(i > 0 && str.charAt(i) == '.')
                {
                    // An earlier '.' makes indexOf smaller than i, so a second dot fails the
                    // check.
                    if(i == str.length() - 1 || str.indexOf('.') < i)
                        return false;
                    else
                        continue;
                }
                // Character.digit returns -1 for any character that is not a digit in the radix.
                if (Character.digit(str.charAt(i), radix) < 0) return false;
            }
        } else return false;
        return true;
    }

}
