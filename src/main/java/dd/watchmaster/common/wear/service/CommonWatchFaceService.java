/*
 * Runs the watch face: the host creates an Engine, and its onCreate builds the phone client,
 * FaceManager and sensors, loads the face, registers three receivers and connects in the
 * background. Once connected, it listens for data items and starts the per-face requests for
 * battery and weather. Phone messages arrive as broadcasts, are decoded into SendMsg and are
 * applied to the painter in onMessage. The painter is then redrawn on each host callback, on every
 * second while the face is interactive, and on each minute tick. The static engine field lets
 * setNewWatchFace reach the live engine, so it can reload the face and rebuild the painter and the
 * request list.
 */
package dd.watchmaster.common.wear.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.view.SurfaceHolder;
import android.view.WindowInsets;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.Wearable;
import com.google.gson.Gson;

import dd.watchdesigner.WatchDataHolder;
import dd.watchmaster.common.util.MessageKey;
import dd.watchmaster.common.util.SendMsg;
import dd.watchmaster.common.watchface.AmbientManager;
import dd.watchmaster.common.watchface.ClockWidgetPainter;
import dd.watchmaster.common.watchface.WearSensorManager;
import dd.watchmaster.common.watchface.watchdata.Custom;
import dd.watchmaster.common.watchface.watchdata.InstantData;
import dd.watchmaster.common.watchface.watchdata.WatchData;
import dd.watchmaster.common.weather.WeatherInfo;
import dd.watchmaster.common.wear.Cons;
import dd.watchmaster.common.wear.FaceManager;
import dd.watchmaster.common.wear.RequestMessageTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * The watch face: draws the current face (WatchDataHolder) with one ClockWidgetPainter and applies
 * what the host and the phone send to it. The phone is reached through a GoogleApiClient that is
 * connected off the main thread; nothing is sent while it is not connected.
 */
public abstract class CommonWatchFaceService extends CanvasWatchFaceService {
    /**
     * Upper bound for blockingConnect in onCreate; after it the task ends with an unsuccessful
     * result and no listener or requests are set up.
     */
    private static final long CONNECT_TIMEOUT_MS = 30 * 1000;
    private static final long INTERACTIVE_UPDATE_RATE_MS = 1000;
    /**
     * Intervals handed to RequestMessageTask, one per kind of request that loadWatchFace creates.
     */
    private static final long BATTERY_INTERVAL_MS = 5 * 60 * 1000;
    private static final long WEATHER_CUR_INTERVAL_MS = 30 * 60 * 1000;
    private static final long WEATHER_FORE_INTERVAL_MS = 60 * 60 * 1000;

    /**
     * Holds the most recently created engine; onDestroy clears it only if it still points to the
     * engine being destroyed.
     */
    private static Engine engine;

    public abstract boolean isMenuAvailable();

    public abstract void startMenuActivity();

    public static Engine getEngine() {
        return engine;
    }

    @Override
    public Engine onCreateEngine() {
        engine = new Engine();
        return engine;
    }

    public void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(200);
    }

    /**
     * Makes the face folder the current one, reloads it and the painter, and redraws when asked.
     */
    public void setNewWatchFace(String folder, boolean redraw) {
        Cons.log("setNewWatchFace " + folder);
        // commit writes synchronously, so the new folder is stored before the holder is reset.
        Cons.getPref(this).edit().putString("current_watchface", folder).commit();
        WatchDataHolder.getInstance().reset(this);
        // With no live engine, only the stored folder and the reset holder change; nothing is
        // loaded or drawn here.
        if (engine != null) {
            engine.loadWatchFace();
            if (redraw)
                engine.invalidate();
        }
    }

    public class Engine extends CanvasWatchFaceService.Engine implements DataApi.DataListener {
        private static final int MSG_UPDATE_TIME = 0;

        private WatchData watchData;
        private ClockWidgetPainter painter;
        private WearSensorManager sensorManager;
        private GoogleApiClient googleApiClient;
        private FaceManager faceManager;
        private final ArrayList<RequestMessageTask> requestTasks = new ArrayList<>();

        /**
         * Assumed round until onApplyWindowInsets reports the real shape; kept here so that a
         * reload can pass it to the new painter.
         */
        private boolean round = true;
        private boolean lowBitAmbient;
        private boolean burnInProtection;
        private boolean visible;
        /**
         * Percentages that batteryReceiver and phone battery messages fill in; both are passed to
         * the painter together.
         */
        private int watchBattery;
        private int phoneBattery;

        // Redraws every second while the face is visible and interactive (the second hand).
        private final Handler updateTimeHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                invalidate();
                if (visible && !isInAmbientMode()) {
                    // The delay aligns the next redraw to a whole second: at 12,300 ms past a
                    // second boundary, 12300 % 1000 = 300, so the next message comes after 700 ms.
                    // The chain stops once the face is hidden or ambient.
                    sendEmptyMessageDelayed(MSG_UPDATE_TIME, INTERACTIVE_UPDATE_RATE_MS - System.currentTimeMillis() % INTERACTIVE_UPDATE_RATE_MS);
                }
            }
        };

        private final BroadcastReceiver messageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                SendMsg msg = SendMsg.from(intent.getByteArrayExtra("data"));
                Cons.log("watchface message " + intent.getStringExtra("path"));
                // FaceManager gets every message, even one that did not decode; only decoded
                // messages go on to onMessage.
                faceManager.onMessageReceived(msg);
                if (msg != null) {
                    onMessage(msg);
                }
            }
        };

        private final BroadcastReceiver configReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The configuration JSON arrives under "newJson" and is applied the same way as a
                // MSG_REQUEST_CONFIGURE message.
                applyConfigure(intent.getStringExtra("newJson"));
            }
        };

        private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                // Integer percent, truncated: a level of 41 on a scale of 50 gives 4100 / 50 = 82.
                watchBattery = level * 100 / scale;
                painter.setBatteryLevel(watchBattery, phoneBattery);
                invalidate();
            }
        };

        @Override
        public void onCreate(SurfaceHolder holder) {
            super.onCreate(holder);
            googleApiClient = new GoogleApiClient.Builder(CommonWatchFaceService.this)
                    .addApi(Wearable.API)
                    .build();
            faceManager = new FaceManager(CommonWatchFaceService.this, googleApiClient);
            sensorManager = new WearSensorManager(CommonWatchFaceService.this);
            loadWatchFace();

            // Phone messages relayed by CommonWatchListenerService arrive here and go to
            // messageReceiver.
            register(messageReceiver, new IntentFilter(CommonWatchListenerService.ACTION_MESSAGE));
            register(configReceiver, new IntentFilter(getPackageName() + ".ACTION.update_config"));
            // Battery-changed is a sticky broadcast, so the current level is delivered soon after
            // registering rather than only at the next change.
            register(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

            // blockingConnect waits, so it runs on the thread pool: the serial AsyncTask queue and
            // the main thread stay free when the phone (or Play services) cannot be reached.
            new AsyncTask<Void, Void, ConnectionResult>() {
                @Override
                protected ConnectionResult doInBackground(Void... voids) {
                    return googleApiClient.blockingConnect(CONNECT_TIMEOUT_MS, TimeUnit.MILLISECONDS);
                }

                @Override
                protected void onPostExecute(ConnectionResult result) {
                    Cons.log("watchface connect " + result);
                    // Only a successful connection adds the data listener and starts the requests;
                    // otherwise requestData later finds the client unconnected and sends nothing.
                    if (result.isSuccess() && googleApiClient.isConnected()) {
                        Wearable.DataApi.addListener(googleApiClient, Engine.this);
                        requestData();
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        private void register(BroadcastReceiver receiver, IntentFilter filter) {
            // RECEIVER_NOT_EXPORTED exists from API 33, and with it only this app's broadcasts and
            // system broadcasts reach the receivers. Older versions use the two-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(receiver, filter);
            }
        }

        /**
         * Takes the current face from WatchDataHolder (the bundled face on the first run) and
         * builds its painter, keeping the screen shape, properties and ambient state.
         */
        void loadWatchFace() {
            watchData = WatchDataHolder.getInstance().getWatchDataIfNeed(CommonWatchFaceService.this, null, sensorManager);
            // A fresh painter is built for each load, so the settings kept in this engine's fields
            // are copied onto it below. The window-inset and property callbacks may have run
            // before this reload.
            painter = new ClockWidgetPainter(CommonWatchFaceService.this, watchData);
            AmbientManager ambientManager = painter.getAmbientManager();
            ambientManager.setRound(round);
            ambientManager.setLowBitAmbient(lowBitAmbient);
            ambientManager.setBurnInProtection(burnInProtection);
            // customs, their visibility with the painter's ambient manager, shape and sensors
            WatchDataHolder.getInstance().init(CommonWatchFaceService.this, ambientManager, sensorManager);
            painter.setAmbientMode(isInAmbientMode());
            painter.setBatteryLevel(watchBattery, phoneBattery);

            // Dropping the previous face's tasks stops requests that the new face does not need;
            // each need flag adds one task with its own interval.
            requestTasks.clear();
            String title = watchData.getTitle();
            if (watchData.needBattery())
                requestTasks.add(new RequestMessageTask(CommonWatchFaceService.this, googleApiClient, MessageKey.MSG_REQUEST_PHONE_BATTERY, BATTERY_INTERVAL_MS, title));
            if (watchData.needCurrentWeather())
                requestTasks.add(new RequestMessageTask(CommonWatchFaceService.this, googleApiClient, MessageKey.MSG_REQUEST_WEATHER_CUR, WEATHER_CUR_INTERVAL_MS, title));
            if (watchData.needForecastWeather())
                requestTasks.add(new RequestMessageTask(CommonWatchFaceService.this, googleApiClient, MessageKey.MSG_REQUEST_WEATHER_FORE, WEATHER_FORE_INTERVAL_MS, title));
            requestData();
        }

        /**
         * Asks the phone for what the face shows, each request at its own pace. Only when
         * connected: SendMessageTask waits on the client and would hold the AsyncTask queue.
         */
        private void requestData() {
            if (googleApiClient.isConnected()) {
                for (RequestMessageTask task : requestTasks) {
                    // Each task is asked on every call, from loading, connecting and each minute
                    // tick; the interval given at construction is how RequestMessageTask sets each
                    // request's pace.
                    task.sendTask(false);
                }
            }
        }

        private void onMessage(SendMsg msg) {
            MessageKey key = msg.getKey();
            // Keys not listed here are left to FaceManager, which already received the message.
            if (key == MessageKey.MSG_REQUEST_CONFIGURE) {
                applyConfigure(msg.getString("configure"));
            } else if (key == MessageKey.MSG_DATA_PHONE_BATTERY_PATH) {
                phoneBattery = msg.getInt("battery");
                painter.setBatteryLevel(watchBattery, phoneBattery);
                painter.setBatteryStatus(msg.getInt("status"));
                invalidate();
            } else if (key == MessageKey.MSG_DATA_WEATHER_CUR) {
                painter.setWeatherCurrent(new Gson().fromJson(msg.getString("weather"), WeatherInfo.class));
                invalidate();
            } else if (key == MessageKey.MSG_DATA_WEATHER_FORE) {
                // The forecast is sent as a JSON array of WeatherInfo and is turned into a
                // fixed-size list for the painter.
                painter.setWeatherForecast(Arrays.asList(new Gson().fromJson(msg.getString("weather"), WeatherInfo[].class)));
                invalidate();
            }
        }

        /**
         * Copies the values of a configuration (a Custom root whose children are the customs) onto
         * the face's customs by key, saves them and redraws.
         */
        private void applyConfigure(String json) {
            Custom configure = new Gson().fromJson(json, Custom.class);
            // Matches by key across all of the face's customs: a new value whose key no custom has
            // is ignored, and every custom with a matching key takes the value.
            for (Custom newCustom : configure.getChildList()) {
                for (Custom custom : watchData.customs) {
                    if (custom.getKey().equals(newCustom.getKey())) {
                        custom.setValue(newCustom.getValue());
                    }
                }
            }
            // The saved root is rebuilt from the face's complete custom list, so customs the
            // configuration left out are saved with their current values.
            Custom root = new Custom(watchData.getTitle());
            root.getChildList().addAll(watchData.customs);
            root.save(CommonWatchFaceService.this);
            // Visibility is recomputed because the new values can show or hide customs.
            Custom.updateCustomVisibility(watchData, painter.getAmbientManager());
            invalidate();
        }

        public AmbientManager getAmbientManager() {
            return painter.getAmbientManager();
        }

        @Override
        public void onDraw(Canvas canvas, Rect bounds) {
            try {
                // The painter renders a bitmap for the given bounds, and it is drawn at their
                // top-left corner. An exception only skips that frame's bitmap and is printed, so
                // one bad frame does not end the engine.
                canvas.drawBitmap(painter.getWidgetImage(bounds), bounds.left, bounds.top, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onAmbientModeChanged(boolean inAmbientMode) {
            super.onAmbientModeChanged(inAmbientMode);
            painter.setAmbientMode(inAmbientMode);
            invalidate();
            // Restarts the per-second redraws when leaving ambient mode and stops them when
            // entering it.
            updateTimer();
        }

        @Override
        public void onPropertiesChanged(Bundle properties) {
            super.onPropertiesChanged(properties);
            lowBitAmbient = properties.getBoolean(PROPERTY_LOW_BIT_AMBIENT, false);
            burnInProtection = properties.getBoolean(PROPERTY_BURN_IN_PROTECTION, false);
            painter.getAmbientManager().setLowBitAmbient(lowBitAmbient);
            painter.getAmbientManager().setBurnInProtection(burnInProtection);
            // InstantData is a shared singleton, so the low-bit flag and, below, the screen shape
            // are mirrored there for code that does not hold this engine.
            InstantData.getInstance().setIsLowBitAmbient(lowBitAmbient);
            watchData.onPropertiesChanged(lowBitAmbient, burnInProtection);
        }

        @Override
        public void onApplyWindowInsets(WindowInsets insets) {
            super.onApplyWindowInsets(insets);
            round = insets.isRound();
            painter.getAmbientManager().setRound(round);
            InstantData.getInstance().setCurrentScreenShape(round ? InstantData.ScreenShape.round : InstantData.ScreenShape.square);
        }

        @Override
        public void onTimeTick() {
            super.onTimeTick();
            // The host calls onTimeTick each minute, so this redraws the face and gives every
            // request task a chance to run.
            invalidate();
            requestData();
        }

        /**
         * A tap runs the function of the tapable object under it; a tap that no object takes
         * opens the menu when the face has one.
         */
        @Override
        public void onTapCommand(int tapType, int x, int y, long eventTime) {
            if (tapType == TAP_TYPE_TAP) {
                // The face's event count only changes when a tap reached an object, so an
                // unchanged count means the tap fell on empty space.
                int eventCount = watchData.eventCount;
                watchData.onSingleTap(x, y, eventTime);
                if (watchData.eventCount == eventCount && isMenuAvailable()) {
                    startMenuActivity();
                }
                invalidate();
            }
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            this.visible = visible;
            if (visible)
                invalidate();
            updateTimer();
        }

        private void updateTimer() {
            // Any pending message is removed first, so restarting never leaves two redraw chains
            // running.
            updateTimeHandler.removeMessages(MSG_UPDATE_TIME);
            if (visible && !isInAmbientMode()) {
                updateTimeHandler.sendEmptyMessage(MSG_UPDATE_TIME);
            }
        }

        /**
         * Data items from the phone (face packages, previews) while the client is connected.
         */
        @Override
        public void onDataChanged(DataEventBuffer dataEvents) {
            for (DataEvent event : dataEvents) {
                faceManager.onDataChanged(event);
            }
            // The buffer must be released after the loop, once every event has been passed to
            // FaceManager.
            dataEvents.release();
        }

        @Override
        public void onDestroy() {
            updateTimeHandler.removeMessages(MSG_UPDATE_TIME);
            unregisterReceiver(messageReceiver);
            unregisterReceiver(configReceiver);
            unregisterReceiver(batteryReceiver);
            sensorManager.unregisterAll();
            // The data listener was only added after a successful connect, so it is only removed
            // while connected; disconnect still runs in both cases.
            if (googleApiClient.isConnected()) {
                Wearable.DataApi.removeListener(googleApiClient, this);
            }
            googleApiClient.disconnect();
            if (engine == this)
                engine = null;
            super.onDestroy();
        }
    }
}
