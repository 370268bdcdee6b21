/*
 * Builds the activity to its resumed state and drains the main looper so posted work has run. It
 * then prints the captions through the same tile ids the main screen tests use and renders the
 * decor view to a file.
 */
package dd.watchdesigner.ui;

import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;

import dd.watchdesigner.moderntimes.R;

import static org.robolectric.Shadows.shadowOf;

/**
 * Start command of the phone app: runs MainActivity as the launcher would, prints what the main
 * screen shows and writes target/phone-main.png. Run with mvn -B test -Dtest=PhoneAppLauncher.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneAppLauncher {

    @Test
    public void launch() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Idling after setup lets work posted during creation finish before anything is read or
        // drawn.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println(((Toolbar) activity.findViewById(R.id.header_toolbar)).getTitle());
        for (int id : new int[]{R.id.mainItem_LT_layout, R.id.mainItem_RT_layout, R.id.mainItem_LB_layout, R.id.mainItem_RB_layout}) {
            System.out.println("  tile: " + ((TextView) activity.findViewById(id).findViewById(R.id.itemTitleTextView)).getText());
        }
        screenshot(activity.getWindow().getDecorView(), "phone-main.png");
    }

    static void screenshot(View view, String name) throws Exception {
        // The bitmap takes the view's laid-out size; an unlaid view has zero width and height, and
        // createBitmap throws on that.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new android.graphics.Canvas(bitmap));
        // This is a relative path resolved against the working directory, so the target folder
        // must already exist.
        File file = new File("target", name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote " + file.getPath());
    }
}
