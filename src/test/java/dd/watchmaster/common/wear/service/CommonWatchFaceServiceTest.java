/*
 * Drives WatchFaceService's engine through its callbacks, feeds it phone messages through relay,
 * then checks pixels of frames drawn into 400x400 bitmaps. Each test gets a new service and
 * engine, with WatchDataHolder reset and the engine visible on a round screen; teardown destroys
 * the engine and clears WatchData.tempCalendar, which pins the time a frame shows. After each
 * relay or broadcast the main looper is idled, so posted work is done before the asserts.
 * awaitTaskQueue shows that background work queued by apply and data events comes to an end.
 */
package dd.watchmaster.common.wear.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.WindowInsets;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataItemAsset;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;
import com.google.gson.Gson;

import dd.watchdesigner.WatchDataHolder;
import dd.watchdesigner.service.WatchFaceService;
import dd.watchmaster.common.util.MessageKey;
import dd.watchmaster.common.util.SendMsg;
import dd.watchmaster.common.watchface.AmbientManager;
import dd.watchmaster.common.watchface.ClockWidgetUtil;
import dd.watchmaster.common.watchface.watchdata.Custom;
import dd.watchmaster.common.watchface.watchdata.WatchData;
import dd.watchmaster.common.weather.WeatherInfo;
import dd.watchmaster.common.wear.Cons;
import dd.watchmaster.common.wear.FaceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The watch face driven as the Wear host drives it; the phone's messages arrive through
 * CommonWatchListenerService. The bundled face "Modern Times" (400x400): red or blue ring, hands
 * around the centre, phone battery arc, current temperature, a tapable dot switching the colour.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonWatchFaceServiceTest {
    /**
     * Bounds passed to onDraw; they match the frame bitmap, so pixel coordinates are face
     * coordinates.
     */
    private static final Rect BOUNDS = new Rect(0, 0, 400, 400);
    private WatchFaceService service;
    private CommonWatchFaceService.Engine engine;

    @Before
    public void setUp() {
        service = Robolectric.setupService(WatchFaceService.class);
        // the holder outlives a test; this test's app starts from the bundled face
        WatchDataHolder.getInstance().reset(service);
        // onCreate gets the surface holder first; insets and visibility follow, so the engine
        // knows it is round and visible before any frame is drawn.
        engine = service.onCreateEngine();
        engine.onCreate(engine.getSurfaceHolder());
        engine.onApplyWindowInsets(new WindowInsets.Builder().setRound(true).build());
        engine.onVisibilityChanged(true);
    }

    @After
    public void tearDown() {
        engine.onDestroy();
        // tempCalendar is static, so leaving it set would pin the time for later tests.
        WatchData.tempCalendar = null;
    }

    /**
     * Calls onDraw straight into a bitmap rather than through invalidate, which draws only on a
     * valid surface.
     */
    private Bitmap frame() {
        Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        engine.onDraw(new Canvas(bitmap), BOUNDS);
        return bitmap;
    }

    private static boolean isWhite(int pixel) {
        // A threshold rather than exact white, so lightly shaded pixels on a hand still count.
        return Color.red(pixel) > 230 && Color.green(pixel) > 230 && Color.blue(pixel) > 230;
    }

    /** The host's part: a message from the other side, relayed as the listener service does. */
    public static void relay(SendMsg msg) {
        // Path and data are read once into finals so the anonymous MessageEvent can return them.
        final byte[] data = msg.getData();
        final String path = msg.getPath();
        // A new listener service handles each message.
        Robolectric.setupService(CommonWatchListenerService.class).onMessageReceived(new MessageEvent() {
            public int getRequestId() { return 1; }
            public String getPath() { return path; }
            public byte[] getData() { return data; }
            public String getSourceNodeId() { return "node"; }
        });
        // Runs the work the listener posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void frameDrawsTheFaceWithHandsAtTheSetTime() {
        Calendar cal = Calendar.getInstance();
        // At 03:00:00 the hour hand points right and the minute hand up, so (285, 200), 85 px
        // right of the centre, is on the hour hand and its mirror (115, 200) is not.
        cal.set(2026, Calendar.JANUARY, 5, 3, 0, 0);
        WatchData.tempCalendar = cal;
        Bitmap three = frame();
        // (200, 12) is 188 px above the centre, on the ring.
        assertEquals(Color.rgb(229, 57, 53), three.getPixel(200, 12)); // red ring
        assertTrue(isWhite(three.getPixel(285, 200)));                 // hour hand at 3
        assertFalse(isWhite(three.getPixel(115, 200)));

        // At 9:00 the hand swaps sides, so the two samples swap results.
        cal.set(Calendar.HOUR_OF_DAY, 9);
        Bitmap nine = frame();
        assertTrue(isWhite(nine.getPixel(115, 200)));
        assertFalse(isWhite(nine.getPixel(285, 200)));
    }

    @Test
    public void configureMessageSetsSimpleDigitalAmbient() {
        Custom configure = new Custom("Modern Times");
        // The configuration is a Custom named after the face, with one child per setting; getJson
        // is sent as the "configure" field.
        configure.getChildList().add(new Custom("ambient", AmbientManager.Ambient.simple_digital.name()));
        SendMsg msg = new SendMsg(MessageKey.MSG_REQUEST_CONFIGURE);
        msg.put("configure", configure.getJson());
        relay(msg);

        // The message must have stored the setting where getCustomizationData reads it.
        assertEquals("simple_digital", Custom.getCustomizationData(service, "Modern Times").getValue("ambient", null));
        engine.onAmbientModeChanged(true);
        Bitmap ambient = frame();
        Bitmap expected = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        // The expected frame is drawn by a separate AmbientManager in simple_digital mode; sameAs
        // needs every pixel equal, so the ambient frame must be exactly that drawing.
        AmbientManager simpleDigital = new AmbientManager(service);
        simpleDigital.setAmbientMode(AmbientManager.Ambient.simple_digital);
        simpleDigital.draw(new Canvas(expected));
        assertTrue(ambient.sameAs(expected));

        // an ambient left unset falls back to the face's gray
        configure.getChildList().set(0, new Custom("ambient", null));
        msg.put("configure", configure.getJson());
        relay(msg);
        // The engine's own AmbientManager is checked, not just the stored setting.
        assertEquals(AmbientManager.Ambient.gray, engine.getAmbientManager().getAmbient());
    }

    @Test
    public void batteryAndWeatherMessagesShowOnTheFace() {
        // 3:00:00 keeps the hands off the arc's end at 9 o'clock
        Calendar cal = Calendar.getInstance();
        cal.set(2026, Calendar.JANUARY, 5, 3, 0, 0);
        WatchData.tempCalendar = cal;
        Bitmap before = frame();
        // Phone battery 75 with status 2.
        SendMsg battery = new SendMsg(MessageKey.MSG_DATA_PHONE_BATTERY_PATH);
        battery.put("battery", 75);
        battery.put("status", 2);
        relay(battery);
        WeatherInfo weather = new WeatherInfo();
        weather.setTemp(-7);
        SendMsg current = new SendMsg(MessageKey.MSG_DATA_WEATHER_CUR);
        current.put("weather", new Gson().toJson(weather));
        relay(current);
        Bitmap after = frame();

        // the arc runs three quarters round, from 12 to 9 o'clock
        assertEquals(Color.rgb(67, 160, 71), after.getPixel(44, 200));
        // The sample must change, so the arc was not already drawn before the message.
        assertFalse(before.getPixel(44, 200) == after.getPixel(44, 200));
        // The 100x26 strip from (150, 62) holds the temperature; the -7 reading must change at
        // least one pixel there.
        Bitmap temperatureBefore = Bitmap.createBitmap(before, 150, 62, 100, 26);
        assertFalse(temperatureBefore.sameAs(Bitmap.createBitmap(after, 150, 62, 100, 26)));
    }

    @Test
    public void applyFaceMessageMakesTheBundledFaceCurrentWithoutHoldingTheTaskQueue() throws Exception {
        SendMsg msg = new SendMsg(MessageKey.MSG_REQUEST_APPLY_WATCHFACE);
        msg.put("projectName", "moderntimes");
        msg.put("fileName", "1");
        relay(msg);
        // The applied face is stored as project and file name joined by ";".
        assertEquals("moderntimes;1", Cons.getPref(service).getString("current_watchface", null));

        // no phone: the answer to the phone must not hold the serial AsyncTask queue
        assertTrue(awaitTaskQueue());
    }

    @Test
    public void faceAndPreviewThatCannotBeFetchedLeaveNoFolderBehind() throws Exception {
        Cons.getPref(service).edit().putString("current_watchface", "moderntimes;1").commit();
        // The GoogleApiClient is built but never connected, so assets in the events cannot be
        // fetched.
        FaceManager faceManager = new FaceManager(service, new GoogleApiClient.Builder(service).addApi(Wearable.API).build());
        // A face event and a preview event for project "other", file "2", each with a one-byte
        // asset.
        faceManager.onDataChanged(dataEvent("/watchface", "ldw"));
        faceManager.onDataChanged(dataEvent(MessageKey.MSG_DATA_PREVIEW.getPath(), "preview"));
        // Waits for the background work the events queued, then checks that the title was stored
        // while no "other;2" folder is left.
        assertTrue(awaitTaskQueue());

        assertEquals("Other", FaceManager.getPref(service).getString("project_other_title", null));
        assertFalse(new File(ClockWidgetUtil.getCurrentDir(service), "other;2").exists());
    }

    /**
     * Builds a changed DataEvent by hand: PutDataMapRequest supplies the URI, data bytes and asset
     * keys, which the anonymous DataItem and DataEvent return.
     */
    private static DataEvent dataEvent(String path, String assetKey) {
        PutDataMapRequest request = PutDataMapRequest.create(path);
        request.getDataMap().putAsset(assetKey, Asset.createFromBytes(new byte[] {1}));
        request.getDataMap().putString("projectName", "other");
        request.getDataMap().putString("fileName", "2");
        request.getDataMap().putString("title", "Other");
        final PutDataRequest put = request.asPutDataRequest();
        final Map<String, DataItemAsset> assets = new HashMap<>();
        // Each asset key gets a DataItemAsset with that key and the id "id" plus the key.
        for (final String key : put.getAssets().keySet()) {
            assets.put(key, new DataItemAsset() {
                public String getId() { return "id" + key; }
                public String getDataItemKey() { return key; }
                public DataItemAsset freeze() { return this; }
                public boolean isDataValid() { return true; }
            });
        }
        final DataItem item = new DataItem() {
            public Uri getUri() { return put.getUri(); }
            public byte[] getData() { return put.getData(); }
            public Map<String, DataItemAsset> getAssets() { return assets; }
            public DataItem setData(byte[] data) { return this; }
            public DataItem freeze() { return this; }
            public boolean isDataValid() { return true; }
        };
        return new DataEvent() {
            public int getType() { return DataEvent.TYPE_CHANGED; }
            public DataItem getDataItem() { return item; }
            public DataEvent freeze() { return this; }
            public boolean isDataValid() { return true; }
        };
    }

    /** Runs the serial AsyncTask queue up to here and the results it posted, if within 5 s. */
    private static boolean awaitTaskQueue() throws InterruptedException {
        final AtomicBoolean ran = new AtomicBoolean();
        // execute() uses the serial executor, so this marker runs only after every task queued on
        // it earlier has finished.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                ran.set(true);
                return null;
            }
        }.execute();
        // At most 100 rounds of 50 ms, 5 s in all; idling the main looper between sleeps lets
        // earlier tasks that wait on the main thread go on.
        for (int i = 0; i < 100 && !ran.get(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One more idle runs the results the finished tasks posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        return ran.get();
    }

    @Test
    public void updateConfigRedrawsWithTheNewValue() {
        Custom blue = new Custom("Modern Times");
        blue.getChildList().add(new Custom("color", "blue"));
        // The broadcast action is the package name plus ".ACTION.update_config", with the new JSON
        // in "newJson".
        service.sendBroadcast(new Intent(service.getPackageName() + ".ACTION.update_config").putExtra("newJson", blue.getJson()));
        shadowOf(Looper.getMainLooper()).idle();

        int ring = frame().getPixel(200, 12);
        // Blue outweighing red shows the ring turned blue without fixing its exact shade.
        assertTrue(Color.blue(ring) > Color.red(ring));
        assertEquals("blue", Custom.getCustomizationData(service, "Modern Times").getValue("color", null));
    }

    @Test
    public void tapOnTheDotSwitchesTheColour() {
        // The face starts with the red ring.
        assertEquals(Color.rgb(229, 57, 53), frame().getPixel(200, 12));
        // (200, 342) is 142 px below the centre, where the dot sits; a plain tap there must switch
        // the ring to blue.
        engine.onTapCommand(CommonWatchFaceService.TAP_TYPE_TAP, 200, 342, 0);
        int ring = frame().getPixel(200, 12);
        assertTrue(Color.blue(ring) > Color.red(ring));
    }
}
