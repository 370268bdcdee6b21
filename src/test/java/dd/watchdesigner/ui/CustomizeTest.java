/*
 * Exercises the phone customize flow. CustomizeListActivity lists Ambient Mode followed by the
 * face's customs and their current choice, and a row opens CustomizePreviewActivity. Choosing an
 * option there saves it, checks its box and sends a configure intent to WatchService. The face
 * loads asynchronously, so openList polls until the list has an adapter and then lays it out so
 * rows exist as children. Tests share static state on Cons: setUp clears customItemParent, while
 * painter and customItem carry data across screens.
 */
package dd.watchdesigner.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.CountDownLatch;

import dd.watchdesigner.Cons;
import dd.watchdesigner.moderntimes.R;
import dd.watchdesigner.service.WatchService;
import dd.watchmaster.common.watchface.watchdata.Custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CustomizeTest {

    @Before
    public void setUp() {
        // customItemParent is static and is read back after the preview runs, so each test starts
        // without the previous test's value.
        Cons.customItemParent = null;
    }

    @Test
    public void listShowsAmbientModeAndTheFaceCustomsWithTheirChoice() throws Exception {
        // paused and resumed while the face is still loading (the task queue held)
        final CountDownLatch hold = new CountDownLatch(1);
        // This task blocks the AsyncTask executor until the latch opens, so the activity's own
        // loading work waits behind it during the pause and resume.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    hold.await();
                } catch (InterruptedException e) {
                }
                return null;
            }
        }.execute();
        Robolectric.buildActivity(CustomizeListActivity.class).setup().pause().resume();
        // Opening the latch lets the queued load run; openList then waits for it to finish.
        hold.countDown();

        ListView list = openList().findViewById(R.id.list);

        assertEquals("Ambient Mode", rowText(list, 0, R.id.title));
        assertEquals("Color", rowText(list, 1, R.id.title));
        assertEquals("Red", rowText(list, 1, R.id.description));
        assertEquals("Time Format", rowText(list, 2, R.id.title));
        assertEquals("24 Hour", rowText(list, 2, R.id.description));
    }

    @Test
    public void choosingSavesChecksRedrawsAndSendsTheConfiguration() throws Exception {
        CustomizeListActivity listActivity = openList();
        ListView list = listActivity.findViewById(R.id.list);
        // Clicking row 1, the Color custom, only starts the preview screen; nothing is saved yet.
        list.performItemClick(list.getChildAt(1), 1, 0);
        Intent next = shadowOf(listActivity).getNextStartedActivity();
        assertEquals(CustomizePreviewActivity.class.getName(), next.getComponent().getClassName());

        // The recorded intent is passed on so the preview starts exactly as the list asked.
        CustomizePreviewActivity preview = Robolectric.buildActivity(CustomizePreviewActivity.class, next).setup().get();
        // Idling lets the preview's posted work fill its option list before rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView choices = preview.findViewById(R.id.list);
        assertEquals("Blue", rowText(choices, 1, R.id.title));
        choices.performItemClick(choices.getChildAt(1), 1, 0);
        shadowOf(Looper.getMainLooper()).idle();

        // The lookup uses the shared painter's widget data, so it reads the same store the preview
        // wrote to.
        Custom saved = Custom.getCustomizationData(preview, Cons.painter.getWidgetData());
        assertEquals("blue", saved.getChild("color").getValue());
        assertTrue(((CheckBox) choices.getChildAt(1).findViewById(R.id.checkbox)).isChecked());
        Intent service = shadowOf(preview).getNextStartedService();
        assertEquals(WatchService.class.getName(), service.getComponent().getClassName());
        assertEquals("configure", service.getAction());
        // The extra must equal the JSON of the whole parent custom, not only the changed child.
        assertEquals(Cons.customItemParent.getJson(), service.getStringExtra("configure"));

        // Back on the list, the row shows the new choice.
        ActivityController<CustomizeListActivity> back = Robolectric.buildActivity(CustomizeListActivity.class).setup();
        // Pausing and resuming makes the list refresh from saved data, so row 1's description
        // changes from Red to Blue.
        back.pause().resume();
        assertEquals("Blue", rowText((ListView) back.get().findViewById(R.id.list), 1, R.id.description));
    }

    @Test
    public void tapOnThePreviewRunsTheFaceFunctionUnderIt() throws Exception {
        ListView list = openList().findViewById(R.id.list);
        // customItem is set by hand to row 1's custom, so the preview is built without an intent.
        Cons.customItem = (Custom) list.getAdapter().getItem(1);
        CustomizePreviewActivity preview = Robolectric.buildActivity(CustomizePreviewActivity.class).setup().get();
        // 100 ms of main-looper time lets the preview lay out, so the width read below is not
        // zero.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        View shown = preview.findViewById(R.id.preview_holder).findViewById(R.id.preview);
        // The count is read before the tap so the check is relative to whatever the face already
        // had.
        int events = Cons.painter.getWidgetData().eventCount;

        // the face's tap dot sits at (200, 342) of its 400 units
        float x = 200f * shown.getWidth() / 400, y = 342f * shown.getWidth() / 400;
        shown.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event comes 150 ms after the down, at the same point, so the view sees a press
        // without movement.
        shown.dispatchTouchEvent(MotionEvent.obtain(0, 150, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals(events + 1, Cons.painter.getWidgetData().eventCount);
    }

    private static CustomizeListActivity openList() throws InterruptedException {
        CustomizeListActivity activity = Robolectric.setupActivity(CustomizeListActivity.class);
        ListView list = activity.findViewById(R.id.list);
        // Waits up to 20 s for the adapter. If it never appears, the list is returned without one
        // and the caller's reads fail.
        long end = System.currentTimeMillis() + 20000;
        while (list.getAdapter() == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            // Each idle lets a finished load's main-thread callback set the adapter.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // An explicit 480 by 800 measure and layout gives the list child views, which getChildAt
        // and performItemClick rely on.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return activity;
    }

    private static String rowText(ListView list, int position, int id) {
        // Builds a fresh row from the adapter with no recycled view, so the text reflects current
        // data even for rows not laid out.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }
}
