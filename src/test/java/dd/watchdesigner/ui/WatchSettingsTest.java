/*
 * Tests the watch settings chain, from the list of customs to one custom's options to the preview
 * with OK and Cancel, against a freshly chosen copy of the bundled face. setUp points the
 * current_watchface preference at that copy and resets WatchDataHolder, whose WatchData every
 * screen reads and the tests edit or inspect. walk fills the screen and intent fields by tapping
 * through, so a test can then act on the preview and pass results back along toDetail and
 * toPreview. Opening the preview already changes the held value; OK, Cancel or leaving decide
 * whether the change stays.
 */
package dd.watchdesigner.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.wearable.view.WearableListView;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;

import dd.watchdesigner.Cons;
import dd.watchdesigner.WatchDataHolder;
import dd.watchdesigner.moderntimes.R;
import dd.watchmaster.common.watchface.ClockWidgetUtil;
import dd.watchmaster.common.watchface.watchdata.Custom;
import dd.watchmaster.common.watchface.watchdata.WatchData;

import static dd.watchdesigner.ui.WatchSettingsLauncher.awaitBroadcast;
import static dd.watchdesigner.ui.WatchSettingsLauncher.rowAt;
import static dd.watchdesigner.ui.WatchSettingsLauncher.settle;
import static dd.watchdesigner.ui.WatchSettingsLauncher.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WatchSettingsTest {
    private Application app;
    private WatchData watchData;
    /**
     * The screens and the intents between them are set by walk or by a test, so later steps can
     * hand results back in reverse order.
     */
    private CustomActivity list;
    private CustomDetailActivity detail;
    /**
     * The controller is kept so a test can drive the preview through pause, stop and restart,
     * which the activity object alone cannot do.
     */
    private ActivityController<PreviewActivity> previewScreen;
    private PreviewActivity preview;
    private Intent toDetail;
    private Intent toPreview;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The holder outlives a test and reset keeps held data unless a face folder is chosen:
        // choose this test's copy of the bundled face.
        ClockWidgetUtil.copyAssets(app, ClockWidgetUtil.getCurrentDir(app));
        // The folder name is project;file, the same form WatchServiceTest uses to find the
        // unpacked face.
        Cons.getPref(app).edit().putString("current_watchface", Cons.getProjectName() + ";" + Cons.getFileName()).commit();
        WatchDataHolder.getInstance().reset(app);
        // Kept so tests can add to the held customs and read the face title that names the saved
        // settings.
        watchData = WatchDataHolder.getInstance().getWatchData(app);
    }

    /** List -> the custom titled customTitle -> its option optionKey -> preview, by taps. */
    private void walk(String customTitle, String optionKey) {
        list = Robolectric.buildActivity(CustomActivity.class).setup().get();
        settle();
        // Matches by title; passing a null key never matches, because equals(null) is false.
        toDetail = tapRow(list, R.id.wearable_list, customTitle, null);
        detail = Robolectric.buildActivity(CustomDetailActivity.class, toDetail).setup().get();
        settle();
        toPreview = tapRow(detail, R.id.wearable_list, null, optionKey);
        previewScreen = Robolectric.buildActivity(PreviewActivity.class, toPreview).setup();
        preview = previewScreen.get();
        settle();
    }

    private static Intent tapRow(Activity activity, int listId, String title, String key) {
        WearableListView list = (WearableListView) activity.findViewById(listId);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            Custom c = (Custom) rowAt(list, i).getTag();
            // Either match selects the row: the list is searched by title and the options by key,
            // with null passed for the other.
            if (c.getTitle().equals(title) || c.getKey().equals(key)) {
                tap(activity, rowAt(list, i));
                return shadowOf(activity).getNextStartedActivity();
            }
        }
        // The message joins both arguments, one of them null, for example 'no row Colornull'.
        throw new AssertionError("no row " + title + key);
    }

    private String heldValue(String key) {
        // Looks the key up in the holder's current data on each call and returns null when the
        // face has no such custom.
        for (Custom c : WatchDataHolder.getInstance().getWatchData(app).customs)
            if (c.getKey().equals(key))
                return c.getValue();
        return null;
    }

    @Test
    public void listShowsTheTitledCustoms() {
        // A custom built from only a key and a value must not show up among the rows.
        watchData.customs.add(new Custom("untitled", "x"));
        CustomActivity activity = Robolectric.buildActivity(CustomActivity.class).setup().get();
        settle();
        WearableListView rows = (WearableListView) activity.findViewById(R.id.wearable_list);
        ArrayList<String> titles = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++)
            titles.add(((Custom) rowAt(rows, i).getTag()).getTitle());
        assertEquals(Arrays.asList("Ambient Mode", "Color", "Time Format"), titles);
    }

    @Test
    public void rowOpensItsOptionsAtTheCurrentOneAndAnOptionOpensThePreview() {
        list = Robolectric.buildActivity(CustomActivity.class).setup().get();
        settle();
        toDetail = tapRow(list, R.id.wearable_list, "Time Format", null);
        assertEquals(CustomDetailActivity.class.getName(), toDetail.getComponent().getClassName());
        assertEquals("timeformat", toDetail.getStringExtra("key"));
        assertEquals("24h", toDetail.getStringExtra("value"));

        detail = Robolectric.buildActivity(CustomDetailActivity.class, toDetail).setup().get();
        settle();
        WearableListView options = (WearableListView) detail.findViewById(R.id.wearable_list);
        // The option under the list's centre is the one the list opened on, here the current 24h.
        View central = options.findChildViewUnder(options.getWidth() / 2f, options.getHeight() / 2f);
        assertEquals("24h", ((Custom) central.getTag()).getKey());

        toPreview = tapRow(detail, R.id.wearable_list, null, "12h");
        assertEquals(PreviewActivity.class.getName(), toPreview.getComponent().getClassName());
        assertEquals("timeformat", toPreview.getStringExtra("key"));
        // oldValue and newValue carry both sides of the change; the cancel test below shows the
        // old value coming back.
        assertEquals("24h", toPreview.getStringExtra("oldValue"));
        assertEquals("12h", toPreview.getStringExtra("newValue"));
    }

    @Test
    public void okSavesBroadcastsAndClosesTheChain() throws Exception {
        walk("Color", "blue");
        // screen off and on again before OK
        previewScreen.pause().stop().restart().start().resume();
        // OK after the lifecycle round trip must still save and broadcast.
        tap(preview, preview.findViewById(R.id.ok));
        Intent broadcast = awaitBroadcast(app, app.getPackageName() + ".ACTION.update_config");
        assertNotNull(broadcast);
        assertEquals("blue", Custom.getCustomizationData(app, watchData.getTitle()).getValue("color", null));
        // The broadcast JSON equals the value stored under key json in preferences named after the
        // face title.
        assertEquals(app.getSharedPreferences(watchData.getTitle(), 0).getString("json", null), broadcast.getStringExtra("newJson"));

        assertTrue(preview.isFinishing());
        // Each result passed back must finish its receiver as well, so one OK closes the whole
        // chain.
        shadowOf(detail).receiveResult(toPreview, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        assertTrue(detail.isFinishing());
        shadowOf(list).receiveResult(toDetail, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        assertTrue(list.isFinishing());
    }

    @Test
    public void cancelAndLeavingWithoutOkRestoreTheOldValue() {
        walk("Color", "blue");
        // Opening the preview already applies blue to the held data, while red is the value from
        // before.
        assertEquals("blue", heldValue("color"));
        tap(preview, preview.findViewById(R.id.cancel));
        assertEquals("red", heldValue("color"));
        assertTrue(preview.isFinishing());
        // Cancel must both restore red and report RESULT_CANCELED to the screen below.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(preview).getResultCode());

        // The same intent opens a second preview, which applies blue again.
        ActivityController<PreviewActivity> again = Robolectric.buildActivity(PreviewActivity.class, toPreview).setup();
        settle();
        assertEquals("blue", heldValue("color"));
        // Back followed by pause and stop, with no OK, must also restore red.
        again.get().onBackPressed();
        again.pause().stop();
        assertEquals("red", heldValue("color"));
    }
}
