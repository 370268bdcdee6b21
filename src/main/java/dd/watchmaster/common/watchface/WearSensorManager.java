/*
 * Turns step-counter, heart-rate and compass sensors on only when the current watch face refers to
 * them, and publishes their readings into the InstantData singleton that formulas read.
 * setWatchData must be called first: it stores the WatchData that needSensor, updateCompass and
 * onAmbientModeChanged use, and it registers the listeners. Step events drive heart sensing: more
 * than 25 steps within one clock minute start a 5-second heart reading, which the main-looper
 * handler ends, and a new reading waits at least 60 seconds after the last one stopped.
 * updateMinutes rolls the daily step count over, updateRealtime smooths the compass, and
 * onAmbientModeChanged stops sensors when entering ambient mode and restarts them when leaving it.
 */
package dd.watchmaster.common.watchface;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import dd.watchmaster.common.watchface.watchdata.BaseWatchObject;
import dd.watchmaster.common.watchface.watchdata.InstantData;
import dd.watchmaster.common.watchface.watchdata.TextImageWatchObject;
import dd.watchmaster.common.watchface.watchdata.TextWatchObject;
import dd.watchmaster.common.watchface.watchdata.WatchData;

import java.util.Calendar;

public class WearSensorManager {

    private static final long HEART_SENSING_DURATION = 5 * 1000;
    private static final long MIN_HEART_SENSING_DELAY = 60 * 1000;
    /**
     * Steps within one clock minute above which heart sensing starts, so 26 or more steps trigger
     * it.
     */
    private static final int RUNNING_STEP_PER_MIN = 25;

    /**
     * A private preferences file named after the simple class name, holding one step total per
     * weekday key.
     */
    private final SharedPreferences pref;
    private final SensorManager mSensorManager;

    private boolean mStepSensorEnabled;
    public int lastMinStep;
    private final Sensor mStepCounterSensor;
    /**
     * Steps counted since this object was created or since the last day rollover in updateMinutes,
     * built from differences of the cumulative sensor value.
     */
    private int mStepCounter;
    /**
     * The last raw cumulative reading. A value of 0 means none has been seen yet, so the next
     * reading only sets the baseline.
     */
    private long mStepLast;
    /**
     * Starts at 0, which no Calendar.DAY_OF_WEEK value equals, so the first updateMinutes call
     * with steps enabled treats the day as new.
     */
    private int lastDayOfWeek;


    private boolean mMagneticSensorEnabled;
    /**
     * The displayed heading, with -1 marking that no reading has arrived yet. mCompassCurrent
     * holds the latest raw heading.
     */
    private float mCompassLast = -1;
    private float mCompassCurrent;
    private final Sensor mMagneticSensor;
    private final Sensor mAccelerometerSensor;

    private boolean mHeartSensorEnabled;
    private Sensor mHeartRateSensor = null;
    private int mHeartRate;
    /**
     * Start time of the running heart reading, or 0 when none runs. mLastHeartRateSensing is when
     * the last reading stopped; it is 0 before any reading, so the first request passes the
     * 60-second gap.
     */
    private long mStartHeartRateSensor;
    private long mLastHeartRateSensing;

    private WatchData watchData;

    private SensorEventListener mMagneticSensorListener = new SensorEventListener()
    {
        private float[] mR = new float[9];
        private float[] mGravity;
        private float[] mMagnetic;
        private float[] mOrientation = new float[3];

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {}

        @Override
        public void onSensorChanged(SensorEvent event) {
            switch (event.sensor.getType()) {
                case Sensor.TYPE_ACCELEROMETER:
                    // The values are copied because the same event array may be reused for later
                    // events.
                    mGravity = event.values.clone();
                    break;
                case Sensor.TYPE_MAGNETIC_FIELD:
                    mMagnetic = event.values.clone();
                    break;
                default:
                    return;
            }

            // A heading needs both an accelerometer and a magnetic reading, so nothing is computed
            // until each has arrived at least once.
            if (mGravity == null || mMagnetic == null) {
                return;
            }

            SensorManager.getRotationMatrix(mR, null, mGravity, mMagnetic);
            SensorManager.getOrientation(mR, mOrientation);

            float angleR = mOrientation[0]; // radian
            // The azimuth from getOrientation, in radians, is turned into 0 to 360 degrees and
            // then mirrored. An azimuth of -90 degrees gives 270, so the stored heading is 90.
            float angleD = (float)(Math.toDegrees(angleR) + 360.0d) % 360.0f;

            mCompassCurrent = 360 - angleD;

            // Only the first reading is published here. After that, updateCompass or
            // onAmbientModeChanged moves the shown value.
            if (mCompassLast == -1) {
                mCompassLast = mCompassCurrent;
                InstantData.getInstance().sensorCompass = mCompassCurrent;
            }
        }
    };

    private SensorEventListener mHeartRateListener = new SensorEventListener() {

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) { }

        @Override
        public void onSensorChanged(SensorEvent event) {
            float rate = event.values[0];

            if(0.0f < rate) // skip non-positive readings
            {
                // Truncated to whole beats, e.g. 72.8 gives 72.
                mHeartRate = (int)rate;
                InstantData.getInstance().sensorHeartRate = mHeartRate;
            }
        }
    };

    /**
     * -1 until the first step event. After that it holds the minute of the hour in which the
     * current per-minute window started.
     */
    public int lastMin = -1;
    private SensorEventListener mStepCounterListener = new SensorEventListener()
    {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) { }

        @Override
        public void onSensorChanged(SensorEvent event)
        {
            float value = event.values[0];

            int step = (int)value;
            Calendar cal = Calendar.getInstance();
            // TYPE_STEP_COUNTER reports a cumulative total, so only the difference from the
            // previous reading is added: 5000 followed by 5030 adds 30.
            if (mStepLast == 0)
            {
                mStepLast = step;
            }
            else
            {
                long diff = step - mStepLast;

                mStepCounter += diff;
                mStepLast = step;
            }

            // Published only when the raw total is positive.
            if(0.0f < value) {
                InstantData.getInstance().sensorStepCounter = mStepCounter;
            }

            int min = cal.get(Calendar.MINUTE);
            if(lastMin == -1)
            {
                lastMin = min;
            }

            // Steps since the window began are compared with the limit. With lastMinStep 100 and
            // mStepCounter 130, the gap of 30 exceeds 25 and heart sensing is requested. Each
            // further event in the same minute asks again, and registerHeartRate enforces the
            // 60-second spacing.
            if (lastMin == min) // same minute
            {
                if (mStepCounter - lastMinStep > RUNNING_STEP_PER_MIN)
                {
                    registerHeartRate();
                }
            }
            else // new minute
            {
                // On a minute change the window restarts from the current count. lastMinStep
                // starts at 0, so the first window compares the whole count.
                lastMin = min;
                lastMinStep = mStepCounter;
            }
        }
    };

    public void registerHeartRate() {
        if (mHeartSensorEnabled &&
                System.currentTimeMillis() - mLastHeartRateSensing > MIN_HEART_SENSING_DELAY &&
                mHeartRateSensor != null)
        {
            mStartHeartRateSensor = System.currentTimeMillis();
            mSensorManager.registerListener(mHeartRateListener, mHeartRateSensor, SensorManager.SENSOR_DELAY_NORMAL);
            // Message 0 ends this run through timeOutHandler after 5 seconds, unless
            // unregisterHeartRateSensor removes the message first.
            timeOutHandler.sendEmptyMessageDelayed(0, HEART_SENSING_DURATION);
        }
    }

    Handler timeOutHandler = new Handler(Looper.getMainLooper(), new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            // A start time of 0 means the run has already ended, so a late message does nothing.
            if(mStartHeartRateSensor > 0)
                unregisterHeartRateSensor();
            return false;
        }
    });

    /**
     * Clearing mHeartSensorEnabled means no further heart reading starts until setWatchData
     * computes the flag again, e.g. when leaving ambient mode. Recording the stop time starts the
     * 60-second gap.
     */
    public void unregisterHeartRateSensor() {
        if(mHeartRateSensor != null) {
            timeOutHandler.removeMessages(0);
            mSensorManager.unregisterListener(mHeartRateListener);
            mHeartSensorEnabled = false;
            mStartHeartRateSensor= 0;
            mLastHeartRateSensing = System.currentTimeMillis();
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
    public WearSensorManager(Context context) {
        // The heart sensor is looked up only when BODY_SENSORS is granted; otherwise it stays null
        // and every heart-rate path is skipped. getDefaultSensor returns null when a sensor type
        // is absent.
        pref = context.getSharedPreferences(getClass().getSimpleName(), Context.MODE_PRIVATE);
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

        // check "body sensors" - it is permission
        if(context.getPackageManager().checkPermission(Manifest.permission.BODY_SENSORS,
                context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
            mHeartRateSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_HEART_RATE);
        }
        mStepCounterSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        mMagneticSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        mAccelerometerSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    public void setWatchData(WatchData watchData) {
        this.watchData = watchData;
        // Heart sensing is triggered from step events, so wanting the heart rate forces the step
        // sensor on.
        mStepSensorEnabled = needSensor("sensor_step_counter");
        mHeartSensorEnabled = needSensor("sensor_heart_rate");
        if(mHeartSensorEnabled)
            mStepSensorEnabled = true;

        mMagneticSensorEnabled = needSensor("sensor_compass");

        if (mStepSensorEnabled)
            mSensorManager.registerListener(mStepCounterListener, mStepCounterSensor, SensorManager.SENSOR_DELAY_NORMAL);
        if (mMagneticSensorEnabled) {
            mSensorManager.registerListener(mMagneticSensorListener, mMagneticSensor, SensorManager.SENSOR_DELAY_NORMAL);
            mSensorManager.registerListener(mMagneticSensorListener, mAccelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void unregisterAll() {
        if (mStepSensorEnabled && mStepCounterSensor != null) {
            mSensorManager.unregisterListener(mStepCounterListener);
            mStepSensorEnabled = false;
        }

        if(mHeartSensorEnabled) {
            unregisterHeartRateSensor();
        }

        if (mMagneticSensorEnabled) {
            mSensorManager.unregisterListener(mMagneticSensorListener);
            mMagneticSensorEnabled = false;
        }
    }

    /**
     * A plain substring test on each object's text and rotation strings, so "sensor_step_counter"
     * also matches "sensor_step_counter_distance". Objects of other types are checked on rotation
     * only. The scan stops at the first hit.
     */
    private boolean needSensor(String str) {
        boolean isNeedSensor = false;

        for (BaseWatchObject object : watchData.getObjectList()) {
            String text = null;
            if (object instanceof TextWatchObject) {
                text = ((TextWatchObject)object).getText();
            } else if(object instanceof TextImageWatchObject) {
                text = ((TextImageWatchObject)object).getText();
            }

            if (!TextUtils.isEmpty(text) && text.contains(str)) {
                isNeedSensor = true;
                break;
            }

            if (!TextUtils.isEmpty(object.getRotation()) && object.getRotation().contains(str)) {
                isNeedSensor = true;
                break;
            }
        }
        return isNeedSensor;
    }

    public void updateMinutes() {
        if (mStepSensorEnabled) {
            // When the weekday changes, the finished day's count is saved under sensor_step_ plus
            // that day's number, e.g. sensor_step_2 for Monday, and counting restarts at 0. commit
            // writes synchronously.
            int dayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
            if (lastDayOfWeek != dayOfWeek) {
                pref.edit().putLong("sensor_step_" + lastDayOfWeek, mStepCounter).commit();
                lastDayOfWeek = dayOfWeek;
                mStepCounter = 0;
            }
        }
    }

    public void onAmbientModeChanged(boolean inAmbientMode) {
        if (!inAmbientMode) {
            // Re-registers whatever sensors the face needs and snaps the shown heading to the
            // latest reading, so smoothing starts from the current direction rather than a stale
            // one.
            setWatchData(watchData);
            mCompassLast = mCompassCurrent;
            InstantData.getInstance().sensorCompass = mCompassLast;
        } else {
            // Entering ambient mode stops every sensor listener.
            unregisterAll();
        }
    }

    public void updateRealtime() {
        if (mMagneticSensorEnabled)
            updateCompass();
    }

    /**
     * With update_realtime, the displayed heading moves a tenth of the gap toward the reading on
     * each call. Example: from 100 toward 200, the step is 10, so 110 is shown. When the shorter
     * way crosses north, the step is a tenth of that way and the value wraps past 359 to 0 or
     * below 0 to 359.
     */
    public void updateCompass() {

        if (watchData.hasOption(WatchData.Option.update_realtime)) {
            float smaller = Math.min(mCompassCurrent, mCompassLast);
            float larger = Math.max(mCompassCurrent, mCompassLast);

            // distance across the 0/360 boundary vs. direct distance
            float diffFull = ( (smaller + 360) - larger);
            float diffOri = larger - smaller;

            float step = (larger - smaller) / 10f;
            if (diffFull > diffOri) {
                if (mCompassCurrent > mCompassLast) {
                    mCompassLast += step;
                } else {
                    mCompassLast -= step;
                }
            } else {
                // Example: shown 350, reading 10. diffFull of 20 is shorter than diffOri of 340,
                // so the step is 2. Since the reading is the smaller value, the shown heading
                // rises to 352, and it wraps to 0 once it passes 359.
                step = diffFull / 10f;
                if (mCompassCurrent < mCompassLast) {
                    mCompassLast += step;
                    if (mCompassLast > 359) {
                        mCompassLast = 0;
                    }
                } else {
                    mCompassLast -= step;
                    if (mCompassLast < 0) {
                        mCompassLast = 359;
                    }
                }
            }

            InstantData.getInstance().sensorCompass = mCompassLast;
        } else {
            // Without update_realtime the raw heading is shown at once.
            InstantData.getInstance().sensorCompass = mCompassCurrent;
        }
    }

    /**
     * A debug summary of the heart rate, the step count, steps this minute against the limit, and
     * the shown and raw headings.
     */
    public String getDataString() {
        return "h: "+mHeartRate+", s: "+mStepCounter
                +", "+(mStepCounter - lastMinStep) + " > " + RUNNING_STEP_PER_MIN
                +", c: "+InstantData.getInstance().sensorCompass+" c: "+mCompassCurrent;
    }

}
