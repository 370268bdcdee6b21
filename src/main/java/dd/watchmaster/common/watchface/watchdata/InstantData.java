/*
 * Holds the watch's live state in one lazily created shared instance: sensor readings, battery
 * levels, weather, screen shape and ambient screen status. newInstanceIfNeed restores that
 * instance from SharedPreferences as Gson JSON on first use, and save writes it back under the
 * same preference name and key. getInstance only creates an empty instance. The shape and status
 * fields decide, through isShapeVisibility and isScreenVisibility, whether a BaseWatchObject is
 * shown in the current mode.
 */
package dd.watchmaster.common.watchface.watchdata;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;

import dd.watchmaster.common.weather.WeatherInfo;

import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 시계의 현재 상태를 저장하는 변수들로 구성
 */
public class InstantData {
    /**
     * Gson serializes every non-static field here, so all the state below, weather included, is
     * part of the JSON that save stores.
     */
    public boolean isLowBitAmbient = false;
    public boolean useBitmapCache = true;
    public float sensorCompass;
    public int sensorStepCounter;
    public int sensorHeartRate;
    public List<WeatherInfo> weatherForecast;
    public int globalBatteryWatch = 0;
    public int globalBatteryPhone = 0;
    public int globalActive = 1;
    public int globalBatteryStatusPhone;
    public int globalBatteryStatusWatch;

    public enum ScreenStatus {
        normal, amb_full, amb_gray, time_only;

        /**
         * A null array means the object sets no ambient restriction and matches every status. An
         * empty array matches none. Each status pairs with one AmbientMode: normal with amb_none
         * and time_only with amb_time.
         */
        public boolean contain(BaseWatchObject.AmbientMode[] ambientModes) {
            if (ambientModes == null) {
                return true;
            }
            for (BaseWatchObject.AmbientMode mode : ambientModes) {
                if (this == normal && mode == BaseWatchObject.AmbientMode.amb_none ||
                        this == amb_full && mode == BaseWatchObject.AmbientMode.amb_full ||
                        this == amb_gray && mode == BaseWatchObject.AmbientMode.amb_gray ||
                        this == time_only && mode == BaseWatchObject.AmbientMode.amb_time) {
                    return true;
                }
            }
            return false;
        }
    }

    public enum ScreenShape {square, round}

    public WeatherInfo weatherCurrent = null;
    public ScreenShape currentScreenShape = ScreenShape.round;

    /**
     * Holds the shared instance. newInstanceIfNeed or getInstance fills it on demand, not class
     * loading.
     */
    private static class InstanceHolder {
        private static InstantData instance = null;
    }

    public ScreenStatus currentScreenStatus = ScreenStatus.normal;

    /**
     * Loads only while no instance exists, so once getInstance has created an empty one, the
     * stored JSON is no longer read. An empty or missing preference falls through to a new default
     * instance.
     */
    public static InstantData newInstanceIfNeed(Context context) {
        if (InstanceHolder.instance == null) {
            String name = InstantData.class.getClass().getName();
            String gsonStr = context.getSharedPreferences(name, Context.MODE_PRIVATE).getString(name, null);

            if (StringUtils.isNotEmpty(gsonStr)) {
                try {
                    InstanceHolder.instance = new Gson().fromJson(gsonStr, InstantData.class);
                } catch (JsonSyntaxException e) {
                    // The raw JSON is kept on the exception so callers can see which text failed
                    // to parse.
                    throw new JsonSyntaxDataException(e, gsonStr);
                }
            }
        }
        if (InstanceHolder.instance == null) {
            InstanceHolder.instance = new InstantData();
        }
        return InstanceHolder.instance;
    }

    public static InstantData getInstance() {
        if (InstanceHolder.instance == null) {
            InstanceHolder.instance = new InstantData();
        }
        return InstanceHolder.instance;
    }

    public void save(Context context) {
        String json = new Gson().toJson(this);

        String name = InstantData.class.getClass().getName();
        SharedPreferences prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);

        // commit writes synchronously and returns a success flag, which this method does not use.
        prefs.edit().putString(name, json).commit();
    }

    public void setCurrentScreenShape(ScreenShape currentScreenShape) {
        this.currentScreenShape = currentScreenShape;
    }

    public void setUseBitmapCache(boolean bool) {
        useBitmapCache = bool;
    }

    /**
     * Hides an object only when it is tagged for the other shape. On a round screen an object with
     * the square option is hidden, and one with neither option is shown.
     */
    public boolean isShapeVisibility(BaseWatchObject baseWatchObject) {
        boolean isShape = true;
        switch (currentScreenShape) {
            case round:
                if (baseWatchObject.hasOption(BaseWatchObject.Option.square))
                    isShape = false;
                break;
            case square:
                if (baseWatchObject.hasOption(BaseWatchObject.Option.round))
                    isShape = false;
                break;
        }
        return isShape;
    }

    /**
     * An object with no ambient modes is always visible. Otherwise a null currentScreenStatus
     * hides it.
     */
    public boolean isScreenVisibility(BaseWatchObject baseWatchObject) {
        if (baseWatchObject.getAmbientModes() == null) {
            return true;
        }

        if (currentScreenStatus != null) {
            return currentScreenStatus.contain(baseWatchObject.getAmbientModes());
        }
        return false;
    }

    public boolean isCurrentRound() {
        return currentScreenShape == ScreenShape.round;
    }

    public void setBattery(int watchBattery, int phoneBattery){
        globalBatteryWatch = watchBattery;
        globalBatteryPhone = phoneBattery;
    }

    public void setBatteryStatus(int watchBatteryStatus, int phoneBatteryStatus){
        globalBatteryStatusPhone = phoneBatteryStatus;
        globalBatteryStatusWatch = watchBatteryStatus;
    }

    public void setWeatherCurrent(WeatherInfo weatherCurrent) {
        this.weatherCurrent = weatherCurrent;
    }

    public void setWeatherForecast(List<WeatherInfo> weatherForecast) {
        this.weatherForecast = weatherForecast;
    }

    public WeatherInfo getWeatherCurrent() {
        return weatherCurrent;
    }

    /**
     * ScreenStatus 값을 설정하고 이전값이 다르면 true, 아니면 false
     */
    public boolean setCurrentScreenStatus(ScreenStatus screenStatus) {
        boolean isChange = currentScreenStatus != screenStatus;

        currentScreenStatus = screenStatus;
        return isChange;
    }

    public ScreenStatus getCurrentScreenStatus() {
        return currentScreenStatus;
    }

    /**
     * Returns amb_gray as soon as any object accepts it. Because contain returns true for null
     * modes, one object without ambient modes is enough. With no objects or a null watchData, the
     * result is amb_full.
     */
    public ScreenStatus getDefaultAmbientScreenStatus(WatchData watchData) {
        if (watchData != null) {
            for (BaseWatchObject watchObject : watchData.getObjectList()) {
                if (ScreenStatus.amb_gray.contain(watchObject.ambientModes)) {
                    return ScreenStatus.amb_gray;
                }
            }
        }
        return ScreenStatus.amb_full;
    }

    public boolean hasGrayAmbientStatus(WatchData watchData) {
        return hasAmbientStatus(watchData, ScreenStatus.amb_gray);
    }

    /**
     * Runs the same scan as getDefaultAmbientScreenStatus for any status, with the same null-modes
     * rule, so any watch data holding an unrestricted object returns true.
     */
    public boolean hasAmbientStatus(WatchData watchData, ScreenStatus status) {
        if (watchData != null) {
            for (BaseWatchObject watchObject : watchData.getObjectList()) {
                if (status.contain(watchObject.ambientModes)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isLowBitAmbient() {
        return isLowBitAmbient;
    }

    public void setIsLowBitAmbient(boolean isLowBitAmbient) {
        this.isLowBitAmbient = isLowBitAmbient;
    }

    /**
     * Extends JsonParseException, so handlers that catch that Gson type also catch this one.
     */
    public static class JsonSyntaxDataException extends JsonParseException {
        private String jsonStr;

        public JsonSyntaxDataException(Throwable cause, String jsonStr) {
            super(cause);
            this.jsonStr = jsonStr;
        }

        public String getJsonString() {
            return jsonStr;
        }
    }
}
