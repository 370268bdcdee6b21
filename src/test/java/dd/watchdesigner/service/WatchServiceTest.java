/*
 * Drives WatchService end to end in Robolectric. Requests reach it either as start intents or as
 * messages handed to relay. Each test then waits on the service's own log lines, treating a line
 * that contains 'dropped' and a message path as proof that the service built that message. setUp
 * creates one service per test and tearDown destroys it. tearDown also puts the round-screen flags
 * back, because Pref and InstantData keep static state across tests. Several tests also check that
 * watch.json was unpacked into the face folder.
 */
package dd.watchdesigner.service;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import dd.watchdesigner.Cons;
import dd.watchdesigner.Pref;
import dd.watchdesigner.moderntimes.R;
import dd.watchdesigner.ui.MainActivity;
import dd.watchmaster.common.util.MessageKey;
import dd.watchmaster.common.util.SendMsg;
import dd.watchmaster.common.watchface.ClockWidgetUtil;
import dd.watchmaster.common.watchface.watchdata.Custom;
import dd.watchmaster.common.watchface.watchdata.InstantData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static dd.watchmaster.common.wear.service.CommonWatchFaceServiceTest.relay;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WatchServiceTest {
    private Application app;
    private ServiceController<WatchService> service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // create() only runs onCreate; each test then delivers its own commands through start or
        // its own messages through relay.
        service = Robolectric.buildService(WatchService.class).create();
    }

    @After
    public void tearDown() {
        service.destroy();
        // static state outlives the test
        Pref.isRound = true;
        InstantData.getInstance().setCurrentScreenShape(InstantData.ScreenShape.round);
    }

    private void start(Intent intent) {
        // Uses flags 0 and start id 1 for every intent; the service already exists from setUp, so
        // this only delivers onStartCommand.
        service.withIntent(intent).startCommand(0, 1);
    }

    /** Runs the main looper until the service logged a line containing every part (Play services fail fast). */
    private String awaitLog(String... parts) throws InterruptedException {
        // 750 rounds of at least 20 ms of sleep give a ceiling of roughly 15 seconds before the
        // AssertionError below.
        for (int i = 0; i < 750; i++) {
            // Idling first lets main-thread work posted by background tasks run and log before the
            // scan.
            shadowOf(Looper.getMainLooper()).idle();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WatchService")) {
                // A line matches only if it contains every part, in any order; the first match in
                // log order is returned.
                boolean all = true;
                for (String part : parts)
                    all &= item.msg.contains(part);
                if (all)
                    return item.msg;
            }
            // The real sleep lets work on other threads advance between scans.
            Thread.sleep(20);
        }
        throw new AssertionError("no log with " + String.join(", ", parts));
    }

    private File faceDir() {
        // The folder name joins project and file name with a semicolon, under the directory
        // ClockWidgetUtil reports as current.
        return new File(ClockWidgetUtil.getCurrentDir(app), Cons.getProjectName() + ";" + Cons.getFileName());
    }

    @Test
    public void mainScreenStartsReachTheService() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // Clicking the dot row triggers its action. The loop then replays each service intent
        // MainActivity queued, in order, into the test's service, since Robolectric only records
        // started services.
        main.findViewById(R.id.pager_indicator).performClick();
        Intent started;
        while ((started = shadowOf(main).getNextStartedService()) != null)
            start(started);

        // wear_install asks the watch to apply the bundled face
        String dropped = awaitLog("dropped", MessageKey.MSG_REQUEST_APPLY_WATCHFACE.getPath());
        // The dropped message must name the bundled face and carry a size field; the message text
        // itself is the failure detail.
        assertTrue(dropped, dropped.contains("\"projectName\":\"moderntimes\"") && dropped.contains("\"fileName\":\"1\"") && dropped.contains("\"size\":"));
        assertTrue(new File(faceDir(), "watch.json").isFile());
        // the dot row's weather action: no location permission, so nothing to send
        awaitLog("current weather not sent", "WeatherException");
    }

    @Test
    public void configureWithoutWatchIsDroppedAndTheServiceKeepsWorking() throws Exception {
        // The root is titled Modern Times and has one child, color=blue; its JSON is what the
        // configure intent carries.
        Custom sent = new Custom("Modern Times");
        sent.getChildList().add(new Custom("color", "blue"));
        start(new Intent(app, WatchService.class).setAction("configure")
                .putExtra("configure", sent.getJson()).putExtra("fileName", "1").putExtra("projectName", "moderntimes"));
        // The log must hold both the configure path and the blue value, showing the service passed
        // the sent JSON along.
        awaitLog("dropped", MessageKey.MSG_REQUEST_CONFIGURE.getPath(), "blue");

        // the watch's choice comes back and is saved for the customize screens
        Custom chosen = new Custom("Modern Times");
        chosen.getChildList().add(new Custom("color", "red"));
        SendMsg msg = new SendMsg(MessageKey.MSG_REQUEST_CONFIGURE);
        msg.put("configure", chosen.getJson());
        relay(msg);

        // The same key now carries red, so the settings saved under the root title must change
        // from blue to red; the null default makes a missing key fail the equals.
        assertEquals("red", Custom.getCustomizationData(app, "Modern Times").getValue("color", null));
    }

    @Test
    public void weatherRequestWithoutLocationPermissionSendsNothing() throws Exception {
        relay(new SendMsg(MessageKey.MSG_REQUEST_WEATHER_CUR));
        awaitLog("current weather not sent", "WeatherException");
    }

    @Test
    public void batteryRequestAnswersWithTheStickyBatteryState() throws Exception {
        // A sticky broadcast stays available after it is sent, so the service can read it when the
        // request arrives. Level 21 of scale 50 is 42 percent, and BATTERY_STATUS_CHARGING is 2;
        // these are the two values the log must show.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 21)
                .putExtra(BatteryManager.EXTRA_SCALE, 50).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));

        relay(new SendMsg(MessageKey.MSG_REQUEST_PHONE_BATTERY));

        awaitLog("dropped", MessageKey.MSG_DATA_PHONE_BATTERY_PATH.getPath(), "\"battery\":42", "\"status\":2");
    }

    @Test
    public void faceRequestPutsTheZippedFace() throws Exception {
        SendMsg msg = new SendMsg(MessageKey.MSG_REQUEST_WATCHFACE);
        msg.put("fileName", "1");
        msg.put("projectName", "moderntimes");
        relay(msg);

        // The reply must be on a path containing /watchface and mention ldw, projectName and
        // fileName, and the face folder must exist with its watch.json.
        awaitLog("dropped", "/watchface", "ldw", "projectName", "fileName");
        assertTrue(new File(faceDir(), "watch.json").isFile());
    }

    @Test
    public void applyResultStoresTheShapeAndPutsARenderedPreview() throws Exception {
        SendMsg msg = new SendMsg(MessageKey.MSG_RESULT_APPLY_WATCHFACE);
        msg.put("fileName", "1");
        msg.put("projectName", "moderntimes");
        msg.put("needPreview", true);
        // isRound false ends up in Pref, which is why tearDown sets it back to true.
        msg.put("isRound", false);
        relay(msg);

        assertFalse(Pref.isRound(app));
        // With needPreview true, a preview message carrying preview and title fields is expected.
        awaitLog("dropped", MessageKey.MSG_DATA_PREVIEW.getPath(), "preview", "title");
    }
}
