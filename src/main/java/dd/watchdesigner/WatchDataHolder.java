/*
 * Keeps one process-wide WatchData for the watch face. The data is loaded lazily from the folder
 * named by the "current_watchface" preference, or else from the first folder that
 * ClockWidgetUtil.copyAssets returns. init loads the data if it is absent, attaches the saved or
 * full customization list, applies the ambient visibility rules, records the screen shape in
 * InstantData and hands the data to the sensor manager. getWatchData never loads and throws when
 * nothing is loaded, so callers that may run first use getWatchDataIfNeed. reset drops the data
 * and rebuilds it, which is how a new preference value takes effect.
 */
package dd.watchdesigner;

import android.content.Context;
import android.text.TextUtils;

import dd.watchmaster.common.watchface.AmbientManager;
import dd.watchmaster.common.watchface.ClockWidgetUtil;
import dd.watchmaster.common.watchface.WearSensorManager;
import dd.watchmaster.common.watchface.watchdata.BaseWatchObject;
import dd.watchmaster.common.watchface.watchdata.Custom;
import dd.watchmaster.common.watchface.watchdata.InstantData;
import dd.watchmaster.common.watchface.watchdata.WatchData;

import java.io.File;

public class WatchDataHolder {

    /**
     * Holder idiom: the JVM creates the instance the first time getInstance touches this class,
     * with no explicit locking.
     */
    private static class InstanceHolder {
        private static WatchDataHolder instance = new WatchDataHolder();
    }

    public static WatchDataHolder getInstance() {
        return InstanceHolder.instance;
    }

    private WatchData watchData;


    public WatchData getWatchData(Context context) {
        if (watchData == null)
            throw new NullPointerException("WatchData is NULL");
        return watchData;
    }

    public WatchData getWatchDataIfNeed(Context context, AmbientManager ambientManager, WearSensorManager sensorManager) {
        if (watchData == null) {
            init(context, ambientManager, sensorManager);
        }
        return watchData;
    }

    public void init(Context context, AmbientManager ambientManager, WearSensorManager sensorManager) {

        if(watchData==null)
            loadWatchData(context);

        if (watchData != null) {

            Custom custom = Custom.getCustomizationData(context, watchData);
            if (custom == null)
                custom = Custom.getCustomizationFull(context, watchData, "");
            if (custom != null) {
                watchData.customs = custom.getChildList();
                if (ambientManager != null) {
                    Custom.updateCustomVisibility(watchData, ambientManager);
                }
            }
            // A null ambient manager, as passed by reset and by the UI screens, always records a
            // square shape.
            if (ambientManager != null && ambientManager.isRound())
                InstantData.getInstance().currentScreenShape = InstantData.ScreenShape.round;
            else
                InstantData.getInstance().currentScreenShape = InstantData.ScreenShape.square;

            if (sensorManager != null)
                sensorManager.setWatchData(watchData);
        }
    }

    private void loadWatchData(Context context) {
        String folder = Cons.getPref(context).getString("current_watchface", "");
        if (!TextUtils.isEmpty(folder)) {
            File dir = new File(ClockWidgetUtil.getCurrentDir(context), folder);
            if (dir.exists())
                watchData = ClockWidgetUtil.getWidgetData(context, dir);
        }
        if (watchData == null) {
            //init default watchface
            File dir = ClockWidgetUtil.getCurrentDir(context);
            watchData = ClockWidgetUtil.getWidgetData(context, ClockWidgetUtil.copyAssets(context, dir).get(0));
            watchData.setContext(context);
        }

        if (watchData != null) {
            watchData.setContext(context);
            for (BaseWatchObject obj : watchData.getObjectList()) {
                obj.setWatchData(watchData);
            }
        }
    }

    /**
     * The explicit load runs because watchData is null here; init then finds it set and skips a
     * second load, using only its customization and shape steps.
     */
    public void reset(Context context) {
        watchData = null;
        loadWatchData(context);
        this.init(context, null, null);
    }
}
