/*
 * Runs the watch face under Robolectric as a JUnit test, stepping the engine through the calls a
 * Wear host makes. The steps are: create, shape and properties, visibility and watch battery, then
 * ambient on and off with a minute tick, and finally destruction. Phone messages are injected
 * through CommonWatchListenerService so that they take the same broadcast path as on a device.
 * After each stage that changes the picture, write renders a 400-pixel square frame to a PNG under
 * target/. Queued broadcasts and handler messages only run when the main looper is idled, so the
 * test idles it after each delivery.
 */
package dd.watchdesigner;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.WindowInsets;

import com.google.android.gms.wearable.MessageEvent;
import com.google.gson.Gson;

import dd.watchdesigner.service.WatchFaceService;
import dd.watchmaster.common.util.MessageKey;
import dd.watchmaster.common.util.SendMsg;
import dd.watchmaster.common.weather.WeatherInfo;
import dd.watchmaster.common.wear.service.CommonWatchFaceService;
import dd.watchmaster.common.wear.service.CommonWatchListenerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Start command of the watch face (mvn -B -o test -Dtest=WatchFaceLauncher): creates
 * WatchFaceService, plays the Wear host for its engine and writes the frames it draws as PNGs under
 * target/.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchFaceLauncher {
    private static final int SIZE = 400;

    @Test
    public void run() throws Exception {
        WatchFaceService service = Robolectric.setupService(WatchFaceService.class);
        // onCreateEngine also stores the engine in the service's static field, so setNewWatchFace
        // could reach it during the run.
        CommonWatchFaceService.Engine engine = service.onCreateEngine();
        // The test calls onCreate itself with the engine's own surface holder, as the host would
        // after creating the engine.
        engine.onCreate(engine.getSurfaceHolder());
        System.out.println("watch face: engine created, face \"" + WatchDataHolder.getInstance().getWatchData(service).getTitle() + "\"");

        engine.onApplyWindowInsets(new WindowInsets.Builder().setRound(true).build());
        Bundle properties = new Bundle();
        properties.putBoolean(CommonWatchFaceService.PROPERTY_LOW_BIT_AMBIENT, false);
        properties.putBoolean(CommonWatchFaceService.PROPERTY_BURN_IN_PROTECTION, false);
        engine.onPropertiesChanged(properties);
        engine.onVisibilityChanged(true);
        // A level of 82 on a scale of 100 gives the 82 percent that batteryReceiver computes.
        service.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 82).putExtra(BatteryManager.EXTRA_SCALE, 100));
        // Runs the queued main-looper work, the battery broadcast delivery and the first redraw
        // message, before the first frame is drawn.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("watch face: round insets, properties, visible, watch battery 82%");

        write(engine, "watchface-normal.png");

        engine.onAmbientModeChanged(true);
        write(engine, "watchface-ambient.png");

        // Leaving ambient mode restarts the per-second redraw chain; onTimeTick then redraws and
        // asks the request tasks to run.
        engine.onAmbientModeChanged(false);
        engine.onTimeTick();
        System.out.println("watch face: ambient off, time tick");

        // the phone's battery and weather, relayed as the Wear host relays messages
        CommonWatchListenerService listener = Robolectric.setupService(CommonWatchListenerService.class);
        SendMsg battery = new SendMsg(MessageKey.MSG_DATA_PHONE_BATTERY_PATH);
        battery.put("battery", 75);
        battery.put("status", 2);
        listener.onMessageReceived(message(battery));
        WeatherInfo weather = new WeatherInfo();
        // Only the temperature is set, so the reading carries the defaults: CLEAR, its day icon
        // and Celsius.
        weather.setTemp(-7);
        SendMsg cur = new SendMsg(MessageKey.MSG_DATA_WEATHER_CUR);
        cur.put("weather", new Gson().toJson(weather));
        listener.onMessageReceived(message(cur));
        // The relayed broadcasts reach the engine's messageReceiver only when the looper is idled,
        // so both messages are applied before the next frame.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("watch face: phone battery 75 and weather -7 delivered");
        write(engine, "watchface-messages.png");

        // Hiding the face first removes its pending redraw message; the engine is then destroyed
        // before its service.
        engine.onVisibilityChanged(false);
        engine.onDestroy();
        service.onDestroy();
        System.out.println("watch face: engine destroyed");
    }

    private static void write(CommonWatchFaceService.Engine engine, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        engine.onDraw(new Canvas(bitmap), new Rect(0, 0, SIZE, SIZE));
        // The path is relative to the working directory, which under Maven is the module
        // directory, so frames land in its target folder.
        File file = new File("target", name);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("watch face: " + (engine.isInAmbientMode() ? "ambient" : "interactive") + " frame written to " + file.getAbsolutePath());
    }

    private static MessageEvent message(final SendMsg msg) {
        // A minimal MessageEvent that takes its path and bytes from the SendMsg, with request id 0
        // and a fixed source node id.
        return new MessageEvent() {
            @Override
            public int getRequestId() {
                return 0;
            }

            @Override
            public String getPath() {
                return msg.getPath();
            }

            @Override
            public byte[] getData() {
                return msg.getData();
            }

            @Override
            public String getSourceNodeId() {
                return "phone";
            }
        };
    }
}
