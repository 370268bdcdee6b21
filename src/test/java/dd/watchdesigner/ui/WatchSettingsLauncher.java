/*
 * Walks the three watch settings screens in order and prints what each shows, leaving layout and
 * touch handling to Robolectric. Each screen is built from the intent the previous one recorded:
 * CustomActivity, then CustomDetailActivity, then PreviewActivity. Results are then passed back by
 * hand in reverse order, since separately built activities do not receive them on their own. The
 * static helpers settle, rowAt, tap and awaitBroadcast are also used by WatchSettingsTest. Every
 * tap ends with settle, so layout and posted work have run before the next step.
 */
package dd.watchdesigner.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.wearable.view.WearableListView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import dd.watchdesigner.WatchDataHolder;
import dd.watchdesigner.moderntimes.R;
import dd.watchmaster.common.watchface.watchdata.Custom;

import static org.robolectric.Shadows.shadowOf;

/**
 * Start command of the watch settings screens (mvn -B -o test -Dtest=WatchSettingsLauncher):
 * CustomActivity lists the face's customs, a tap on "Color" opens its options, a tap on the first
 * option not chosen opens the preview, OK saves and broadcasts the configuration. Screenshots go to
 * target/watch-settings-*.png. The system's part (window insets, layout, touch) is Robolectric's.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchSettingsLauncher {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();

        CustomActivity custom = Robolectric.buildActivity(CustomActivity.class).setup().get();
        settle();
        screenshot(custom, "watch-settings-1-list.png");
        WearableListView list = (WearableListView) custom.findViewById(R.id.wearable_list);
        System.out.println("== CustomActivity rows:");
        // A value of -1 means no row titled Color was found, in which case rowAt below gets -1 and
        // finds no view holder.
        int colorRow = -1;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = rowAt(list, i);
            // Each row view carries its Custom as its tag, which is how rows are matched to data
            // here and in WatchSettingsTest.
            Custom c = (Custom) row.getTag();
            System.out.println("  " + i + ": " + ((TextView) row.findViewById(R.id.name)).getText() + " = " + c.getValue());
            if ("Color".equals(c.getTitle()))
                colorRow = i;
        }
        tap(custom, rowAt(list, colorRow));
        Intent toDetail = shadowOf(custom).getNextStartedActivity();
        System.out.println("tapped Color -> " + toDetail.getComponent().getShortClassName() + " " + toDetail.getExtras());

        CustomDetailActivity detail = Robolectric.buildActivity(CustomDetailActivity.class, toDetail).setup().get();
        settle();
        screenshot(detail, "watch-settings-2-options.png");
        WearableListView options = (WearableListView) detail.findViewById(R.id.wearable_list);
        // The value extra is the key of the current option, and each option's key is compared with
        // it to mark the current one.
        String current = toDetail.getStringExtra("value");
        int choice = -1;
        System.out.println("== CustomDetailActivity options:");
        for (int i = 0; i < options.getAdapter().getItemCount(); i++) {
            View row = rowAt(options, i);
            Custom c = (Custom) row.getTag();
            System.out.println("  " + i + ": " + c.getTitle() + (c.getKey().equals(current) ? "  (current)" : ""));
            // Picks the first option whose key differs from the current one, so the walk always
            // changes the value; with current red and options red, blue, that is blue.
            if (choice < 0 && !c.getKey().equals(current))
                choice = i;
        }
        View row = rowAt(options, choice);
        tap(detail, row);
        Intent toPreview = shadowOf(detail).getNextStartedActivity();
        System.out.println("tapped " + ((Custom) row.getTag()).getTitle() + " -> " + toPreview.getComponent().getShortClassName() + " " + toPreview.getExtras());

        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, toPreview).setup().get();
        // A longer idle than settle's 20 ms gives the preview more main-looper time before it is
        // drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        screenshot(preview, "watch-settings-3-preview.png");
        tap(preview, preview.findViewById(R.id.ok));
        // The action is the package name plus .ACTION.update_config; null means it was not seen
        // within the wait.
        Intent broadcast = awaitBroadcast(app, app.getPackageName() + ".ACTION.update_config");
        System.out.println("OK -> broadcast " + (broadcast == null ? "none" : broadcast.getAction() + " newJson=" + broadcast.getStringExtra("newJson")));
        // The settings are saved under the face title, read from the same holder the screens use.
        String title = WatchDataHolder.getInstance().getWatchData(app).getTitle();
        Custom saved = Custom.getCustomizationData(app, title);
        System.out.println("saved under '" + title + "': " + toDetail.getStringExtra("key") + " = " + saved.getValue(toDetail.getStringExtra("key"), null));

        ShadowActivity previewShadow = shadowOf(preview);
        // Results go back in reverse order of launch, preview to detail and then detail to list,
        // each with the code and intent the child set.
        shadowOf(detail).receiveResult(toPreview, previewShadow.getResultCode(), previewShadow.getResultIntent());
        shadowOf(custom).receiveResult(toDetail, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        System.out.println("finished: preview " + preview.isFinishing() + ", detail " + detail.isFinishing() + ", list " + custom.isFinishing());
    }

    /** Runs what is due on the main looper and the next frame (layout, draw). */
    static void settle() {
        // This is 20 ms of simulated looper time, not real time, so messages and frame callbacks
        // due within it run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Brings the row of the position to the centre and returns it. */
    static View rowAt(WearableListView list, int position) {
        // Scrolling first attaches the row, because findViewHolderForAdapterPosition only finds
        // rows that are currently laid out.
        list.scrollToPosition(position);
        settle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A finger down and up on the middle of the view, through the activity's window. */
    static void tap(Activity activity, View view) {
        int[] xy = new int[2];
        // Window coordinates suit Activity.dispatchTouchEvent, which hands the event to the
        // window; a 100-pixel-wide view at x 40 is touched at 90.
        view.getLocationInWindow(xy);
        float x = xy[0] + view.getWidth() / 2f;
        float y = xy[1] + view.getHeight() / 2f;
        // Down and up share one down time, and the 50 ms gap keeps the gesture a plain tap.
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    /**
     * PreviewActivity connects GoogleApiClient on an AsyncTask first (it fails: no Play services)
     * and broadcasts in onPostExecute; waits for that at most 10 s.
     */
    static Intent awaitBroadcast(Application app, String action) throws InterruptedException {
        // 200 rounds with 50 ms of real sleep make the roughly 10-second ceiling; each idle lets a
        // posted onPostExecute run first.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // The list holds every broadcast sent so far in the test, so a match sent before this
            // call also counts.
            List<Intent> sent = shadowOf(app).getBroadcastIntents();
            for (Intent intent : sent)
                if (action.equals(intent.getAction()))
                    return intent;
            Thread.sleep(50);
        }
        // Returns null rather than throwing, so the launcher can print none while
        // WatchSettingsTest asserts non-null itself.
        return null;
    }

    static void screenshot(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // Draws the decor view the same way as PhoneAppLauncher.screenshot, but closes the stream
        // in finally instead of try-with-resources.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target", name);
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        System.out.println("screenshot " + file);
    }
}
