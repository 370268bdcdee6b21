/*
 * Tests FaceUtil's turning of "|"-separated gravity names into OR'd flags, and its checks for a
 * face folder and its preview under ClockWidgetUtil's current directory.
 */
package dd.watchmaster.common.wear;

import static org.junit.Assert.*;

import android.content.Context;
import android.view.Gravity;

import dd.watchmaster.common.watchface.ClockWidgetUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FaceUtilTest {

    @Test
    public void getGravityOrsTheNamedFlags() {
        assertEquals(Gravity.LEFT | Gravity.BOTTOM, FaceUtil.getGravity("left|bottom"));
        // The protect names give 1 and 4, so together they OR to 5.
        assertEquals(1 | 4, FaceUtil.getGravity("protect_status_bar|protect_whole_screen"));
        assertEquals(0, FaceUtil.getGravity("top"));
    }

    @Test
    public void getGravityOfNothingIsMinusOne() {
        // Null and empty both give -1, which is kept apart from the 0 that "top" yields.
        assertEquals(-1, FaceUtil.getGravity(null));
        assertEquals(-1, FaceUtil.getGravity(""));
    }

    @Test
    public void faceAndPreviewExistence() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertFalse(FaceUtil.isExist(context, "faceutil", "1"));

        // The folder name is the project and file name joined by ";"; the folder alone makes the
        // face exist, but the preview needs preview.png inside it.
        File face = new File(ClockWidgetUtil.getCurrentDir(context), "faceutil;1");
        face.mkdirs();
        assertTrue(FaceUtil.isExist(context, "faceutil", "1"));
        assertFalse(FaceUtil.isPreviewExist(context, "faceutil", "1"));

        new File(face, "preview.png").createNewFile();
        assertTrue(FaceUtil.isPreviewExist(context, "faceutil", "1"));
    }
}
