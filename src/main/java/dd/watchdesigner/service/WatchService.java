/*
 * Runs on the phone as a long-lived service that serves the watch. Phone screens start it with an
 * action, and the watch's messages arrive as local broadcasts that are decoded into SendMsg and
 * dispatched by key. Replies go out as small messages through send, or as data items carrying
 * assets through putDataItem. Both pass through whenConnected, which connects the shared
 * GoogleApiClient on demand and drops the job if no watch is reachable. getFaceDir finds or
 * restores the bundled face, and zip packs it. The size is announced with the install request,
 * while the packed face itself is sent from the MSG_REQUEST_WATCHFACE case. Weather replies come
 * later, from WeatherManager callbacks.
 */
package dd.watchdesigner.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;
import com.google.gson.Gson;

import dd.watchdesigner.Cons;
import dd.watchdesigner.Pref;
import dd.watchmaster.common.mobile.weather.WeatherManager;
import dd.watchmaster.common.util.MessageKey;
import dd.watchmaster.common.util.SendMessageTask;
import dd.watchmaster.common.util.SendMsg;
import dd.watchmaster.common.watchface.ClockWidgetPainter;
import dd.watchmaster.common.watchface.ClockWidgetUtil;
import dd.watchmaster.common.watchface.watchdata.Custom;
import dd.watchmaster.common.watchface.watchdata.InstantData;
import dd.watchmaster.common.watchface.watchdata.WatchData;
import dd.watchmaster.common.wear.FaceManager;
import dd.watchmaster.common.wear.service.CommonWatchListenerService;
import dd.watchmaster.common.weather.WeatherInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The phone's side of the watch protocol: the actions "wear_install", "weather" and "configure"
 * from the phone screens, and the watch's requests relayed by CommonWatchListenerService.
 */
public class WatchService extends Service {
    private static final String TAG = "WatchService";
    /**
     * How long, in seconds, a background connect may block before the waiting job is dropped.
     */
    private static final long CONNECT_TIMEOUT_SECONDS = 10;

    /**
     * Built once in onCreate and shared by every reply. whenConnected connects it lazily, and
     * onDestroy disconnects it.
     */
    private GoogleApiClient mGoogleApiClient;

    /**
     * Receives the watch messages that the listener service rebroadcasts. The payload bytes under
     * "data" are turned back into a SendMsg and handled on the main thread.
     */
    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onMessageReceived(SendMsg.from(intent.getByteArrayExtra("data")));
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        mGoogleApiClient = new GoogleApiClient.Builder(this).addApi(Wearable.API).build();
        IntentFilter filter = new IntentFilter(CommonWatchListenerService.ACTION_MESSAGE);
        // the relay is this app's own service, so the receiver need not be exported
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(messageReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(messageReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // a sticky restart brings no intent
        String action = intent == null ? null : intent.getAction();
        Cons.log("WatchService action " + action);
        // Announces the face to the watch with its names and the byte size of its zipped folder.
        // The zip built here is used only for its length; the zipped bytes themselves are sent
        // only from the MSG_REQUEST_WATCHFACE case.
        if ("wear_install".equals(action)) {
            try {
                SendMsg msg = new SendMsg(MessageKey.MSG_REQUEST_APPLY_WATCHFACE);
                msg.put("fileName", Cons.getFileName());
                msg.put("projectName", Cons.getProjectName());
                msg.put("size", zip(getFaceDir()).length);
                send(msg);
            } catch (IOException e) {
                Log.e(TAG, "wear_install", e);
            }
        } else if ("weather".equals(action)) {
            sendCurrentWeather();
            sendForecastWeather();
        } else if ("configure".equals(action)) {
            SendMsg msg = new SendMsg(MessageKey.MSG_REQUEST_CONFIGURE);
            msg.put("configure", intent.getStringExtra("configure"));
            msg.put("fileName", intent.getStringExtra("fileName"));
            msg.put("projectName", intent.getStringExtra("projectName"));
            send(msg);
        }
        // START_STICKY lets the system restart the service after it is killed, which is why a null
        // intent is handled above.
        return START_STICKY;
    }

    private void onMessageReceived(SendMsg msg) {
        // Ignores messages that could not be decoded or that carry no key, so the switch never
        // sees a null key.
        if (msg == null || msg.getKey() == null)
            return;
        Cons.log("WatchService message " + msg.getPath());
        switch (msg.getKey()) {
            case MSG_REQUEST_PHONE_BATTERY: {
                // Passing a null receiver only reads the last sticky battery broadcast; nothing is
                // registered.
                Intent battery = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                SendMsg newMsg = new SendMsg(MessageKey.MSG_DATA_PHONE_BATTERY_PATH);
                // Scales the level to a percentage. For example, level 45 with scale 50 gives 45 *
                // 100 / 50 = 90. Multiplying before dividing stops integer division from
                // truncating the result to 0.
                newMsg.put("battery", battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100));
                newMsg.put("status", battery.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN));
                send(newMsg);
                break;
            }
            case MSG_REQUEST_WEATHER_CUR:
                sendCurrentWeather();
                break;
            case MSG_REQUEST_WEATHER_FORE:
                sendForecastWeather();
                break;
            case MSG_REQUEST_WATCHFACE:
                try {
                    PutDataMapRequest request = PutDataMapRequest.create(MessageKey.MSG_DATA_WATCHFACE.getPath());
                    // The zipped face folder travels as an asset under "ldw", so it goes through
                    // the data layer with putDataItem rather than as a message.
                    request.getDataMap().putAsset("ldw", Asset.createFromBytes(zip(getFaceDir())));
                    request.getDataMap().putString("projectName", Cons.getProjectName());
                    request.getDataMap().putString("fileName", Cons.getFileName());
                    putDataItem(request);
                } catch (IOException e) {
                    Log.e(TAG, "watchface", e);
                }
                break;
            case MSG_RESULT_APPLY_WATCHFACE:
                // Stores the reported shape before rendering, because sendPreview chooses round or
                // square from Pref.isRound.
                Pref.setRound(this, msg.getBoolean("isRound"));
                if (msg.getBoolean("needPreview")) {
                    try {
                        // A failure while rendering the preview is only logged, so it does not
                        // escape the message handler.
                        sendPreview();
                    } catch (Exception e) {
                        Log.e(TAG, "preview", e);
                    }
                }
                break;
            case MSG_REQUEST_CONFIGURE:
                // Parses a configuration sent back from the watch into a Custom and saves it on
                // the phone.
                new Gson().fromJson(msg.getString("configure"), Custom.class).save(this);
                break;
            default:
                break;
        }
    }

    /**
     * Fetches the current weather and sends only the first entry of the result as JSON. On error,
     * only a warning is logged and nothing is sent.
     */
    private void sendCurrentWeather() {
        WeatherManager.getInstance().updateCurrentWeather(this, new WeatherManager.WeatherCallbck() {
            @Override
            public void onSuccess(List<WeatherInfo> weatherInfos) {
                SendMsg msg = new SendMsg(MessageKey.MSG_DATA_WEATHER_CUR);
                msg.put("weather", new Gson().toJson(weatherInfos.get(0)));
                send(msg);
            }

            @Override
            public void onError(Throwable throwable) {
                Log.w(TAG, "current weather not sent: " + throwable);
            }
        });
    }

    /**
     * Unlike the current weather, the whole forecast list is serialized as one JSON array.
     */
    private void sendForecastWeather() {
        WeatherManager.getInstance().updateForecastWeather(this, new WeatherManager.WeatherCallbck() {
            @Override
            public void onSuccess(List<WeatherInfo> weatherInfos) {
                SendMsg msg = new SendMsg(MessageKey.MSG_DATA_WEATHER_FORE);
                msg.put("weather", new Gson().toJson(weatherInfos));
                send(msg);
            }

            @Override
            public void onError(Throwable throwable) {
                Log.w(TAG, "weather forecast not sent: " + throwable);
            }
        });
    }

    /**
     * Renders the bundled face, as the user customized it, for the watch's face list.
     */
    private void sendPreview() throws Exception {
        // Each setup step changes the data or the shared screen-shape state that the painter
        // reads, so all of them come before getWidgetImage draws.
        WatchData data = ClockWidgetUtil.getWidgetData(this, getFaceDir());
        ClockWidgetPainter painter = new ClockWidgetPainter(this, data);
        Custom.getCustomizationFull(this, data, Cons.getFileName());
        Custom.updateCustomVisibility(data, painter.getAmbientManager());
        InstantData.getInstance().setCurrentScreenShape(Pref.isRound ? InstantData.ScreenShape.round : InstantData.ScreenShape.square);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The image covers the face's full declared width and height. PNG is lossless, so the
        // quality value of 100 has no effect.
        painter.getWidgetImage(new Rect(0, 0, data.getWidth(), data.getHeight())).compress(Bitmap.CompressFormat.PNG, 100, png);

        PutDataMapRequest request = PutDataMapRequest.create(MessageKey.MSG_DATA_PREVIEW.getPath());
        request.getDataMap().putAsset("preview", Asset.createFromBytes(png.toByteArray()));
        request.getDataMap().putString("projectName", Cons.getProjectName());
        request.getDataMap().putString("fileName", Cons.getFileName());
        request.getDataMap().putString("title", data.getTitle());
        putDataItem(request);
    }

    /**
     * The bundled face's folder under the faces folder, copied from the assets when missing.
     */
    private File getFaceDir() {
        File dir = ClockWidgetUtil.getCurrentDir(this);
        // Names the folder as project and file joined by ';', which here gives "moderntimes;1".
        File face = new File(dir, Cons.getProjectName() + ";" + Cons.getFileName());
        if (!face.exists())
            ClockWidgetUtil.copyAssets(this, dir);
        return face;
    }

    /**
     * The folder's files as one flat zip, the form the watch unpacks.
     */
    private static byte[] zip(File dir) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zout = new ZipOutputStream(bytes);
        // Packs only plain files at the top level, each under its bare name. Subfolders are
        // skipped, so the archive is flat.
        for (File file : dir.listFiles()) {
            if (!file.isFile())
                continue;
            zout.putNextEntry(new ZipEntry(file.getName()));
            FileInputStream in = new FileInputStream(file);
            try {
                FaceManager.copyFile(in, zout);
            } finally {
                // Each input file is closed even if the copy throws. The zip stream is closed
                // after the last entry so that its central directory is written before the bytes
                // are taken.
                in.close();
            }
            zout.closeEntry();
        }
        zout.close();
        return bytes.toByteArray();
    }

    private void send(final SendMsg msg) {
        whenConnected(msg.getJson(), new Runnable() {
            @Override
            public void run() {
                // Hands the delivery to SendMessageTask together with the now connected client.
                new SendMessageTask(WatchService.this, mGoogleApiClient).execute(msg);
            }
        });
    }

    private void putDataItem(final PutDataMapRequest request) {
        // The label made of the path and data keys appears only in the log line written when the
        // job is dropped.
        whenConnected(request.getUri().getPath() + " " + request.getDataMap().keySet(), new Runnable() {
            @Override
            public void run() {
                // The returned pending result is not awaited.
                Wearable.DataApi.putDataItem(mGoogleApiClient, request.asPutDataRequest());
            }
        });
    }

    /**
     * Runs the job on the main thread once the client is connected. The blocking connect runs on
     * the thread pool, not on the app's serial AsyncTask queue, so a watch that cannot be reached
     * (no Play services, no paired watch) holds up no other task: the job is logged and dropped.
     */
    private void whenConnected(final String what, final Runnable job) {
        // When the client is already connected, the job runs at once on the calling thread.
        if (mGoogleApiClient.isConnected()) {
            job.run();
            return;
        }
        new AsyncTask<Void, Void, ConnectionResult>() {
            @Override
            protected ConnectionResult doInBackground(Void... params) {
                return mGoogleApiClient.blockingConnect(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS);
            }

            @Override
            protected void onPostExecute(ConnectionResult result) {
                // Connection state is checked again here. A failed or timed-out connect logs the
                // result's error code together with the label.
                if (mGoogleApiClient.isConnected())
                    job.run();
                else
                    Log.w(TAG, "no watch reachable (" + result.getErrorCode() + "), dropped " + what);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the receiver registered in onCreate before the client is disconnected.
        unregisterReceiver(messageReceiver);
        mGoogleApiClient.disconnect();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound; returning null refuses binding.
        return null;
    }
}
